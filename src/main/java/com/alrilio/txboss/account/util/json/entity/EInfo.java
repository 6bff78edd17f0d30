/*
 * Carries the device identifier: newInstance reads Settings.Secure.ANDROID_ID once through the
 * context's content resolver, and the setter can replace it afterwards.
 */
package com.alrilio.txboss.account.util.json.entity;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public class EInfo {
	private String android_id;

	/**
	 * 初始化设备标识
	 */
	final public static EInfo newInstance(Context context) {
		EInfo info = new EInfo();
		info.android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return info;
	}

	public String getAndroid_id() {
		return android_id;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}
}
