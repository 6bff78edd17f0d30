/*
 * Keeps the device's account binding in one private SharedPreferences file: a bound flag, two
 * integer ids and a token. getInstance builds a new wrapper on each call, but every wrapper opens
 * the same named file, so a value written through one is read by the next.
 */
package com.alrilio.txboss.account.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号信息的本地存储
 */
public class PreferenceHelper {

	/**
	 * Name of the preferences file; changing it leaves earlier saved values behind in the old
	 * file.
	 */
	private static final String PREFERENCES_NAME = "txboss_account";

	private static final String KEY_BINDED = "binded";
	private static final String KEY_TXID = "txid";
	private static final String KEY_EID = "eid";
	private static final String KEY_TOKEN = "token";

	private final SharedPreferences preferences;

	private PreferenceHelper(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 存储在应用的 SharedPreferences 中，每次取用都读写同一份数据
	 */
	public static PreferenceHelper getInstance(Context context) {
		return new PreferenceHelper(context);
	}

	public boolean isBinded() {
		return preferences.getBoolean(KEY_BINDED, false);
	}

	public void setBinded(boolean binded) {
		// commit writes synchronously, so the value is stored once the call returns.
		preferences.edit().putBoolean(KEY_BINDED, binded).commit();
	}

	public void setTXID(int txid) {
		preferences.edit().putInt(KEY_TXID, txid).commit();
	}

	public void setEID(int eid) {
		preferences.edit().putInt(KEY_EID, eid).commit();
	}

	/**
	 * 令牌，未保存时为空串
	 */
	public String getToken() {
		return preferences.getString(KEY_TOKEN, "");
	}
}
