/*
 * Fetches the app's feature switches for TxBossProtocolConst.CHANNEL_ID from the settings server.
 * doInBackground decodes the returned integer bit by bit into mAppSwitchState, and callers read
 * single switches afterwards with getAppSwitchState.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

public class GetAppSwitchStateTask extends AlriLioSDKTask {
	public static final String TAG = GetAppSwitchStateTask.class.getSimpleName();
	/**
	 * All entries are false until a successful run, since a new boolean array starts false and is
	 * written only when code is 0.
	 */
	private boolean[] mAppSwitchState;
	private static final int APP_SWITCH_COUNT = 32;

	public GetAppSwitchStateTask(Context context) {
		super(context);

		mAppSwitchState = new boolean[APP_SWITCH_COUNT];
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSucceed = false;
		String postBody = JSONGetAppSwitchStateRequest.toJSON(context, TxBossProtocolConst.CHANNEL_ID);
		String url = "http://settings.example:16000";
		String response = Util.post(url, postBody, TxBossAccount.getHeaders());
		Log.i(TAG, url);
		Log.i(TAG, response + "");

		JSONGetAppSwitchStateResponse jsonResponse = JSON.parseObject(response,
				JSONGetAppSwitchStateResponse.class);
		if (jsonResponse != null) {
			JSONGetAppSwitchStateResponse.Data data = jsonResponse.getData();
			JSONResponseBase.Error error = jsonResponse.getError();
			if (data != null) {
				if (data.getCode() == 0) {
					isSucceed = true;
					int allState = data.getSwitchState();
					// 每一位对应一项功能开关
					for (int i = 0; i < APP_SWITCH_COUNT; i++) {
						// Bit i of the state picks switch i; for example, a state of 5 (binary
						// 101) turns on switches 0 and 2 and turns off the rest.
						int bitMask = (int) Math.pow(2, i);
						int bitValue = allState & bitMask;
						if (bitValue != 0) {
							mAppSwitchState[i] = true;
						} else {
							mAppSwitchState[i] = false;
						}
					}
				}
				Log.i(TAG, data.getMessage() + "");
			} else {
				Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
			}
		}
		return isSucceed;
	}
	
	/**
	 * 获取游戏中各项功能是否开启
	 * 
	 * @param appSwitchIndex
	 */
	public boolean getAppSwitchState(int appSwitchIndex) {
		// Indices run from 0 to 31; any other index throws ArrayIndexOutOfBoundsException.
		return mAppSwitchState[appSwitchIndex];
	}
}
