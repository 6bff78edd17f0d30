/*
 * Asks the ranking server whether the high-score feature is switched on. doInBackground posts the
 * request built by JSONCheckHighScoreServerStateRequest, parses the reply and returns the flag.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

public class CheckHighScoreServerStateTask extends AlriLioSDKTask {
	public static final String TAG = CheckHighScoreServerStateTask.class
			.getSimpleName();

	public CheckHighScoreServerStateTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isOpen = false;
		String postBody = JSONCheckHighScoreServerStateRequest.toJSON(context);
		String url = "http://ranking.example:15000";
		String response = Util.post(url, postBody, TxBossAccount.getHeaders());
		Log.i(TAG, url);
		// String concatenation turns a null response into the text null instead of passing null to
		// Log.
		Log.i(TAG, response + "");

		JSONCheckHighScoreServerStateResponse jsonResponse = JSON.parseObject(
				response, JSONCheckHighScoreServerStateResponse.class);
		if (jsonResponse != null) {
			JSONCheckHighScoreServerStateResponse.Data data = jsonResponse.getData();
			JSONResponseBase.Error error = jsonResponse.getError();
			if (data != null) {
				if (data.getCode() == 0) {
					// 获取高分榜功能开关
					int openStatus = data.getOpenStatus();
					// Only status 1 yields true. Status 2 and any other value, such as 3, leave
					// the default false, as do a nonzero code, a missing data block or a reply
					// that parses to null.
					switch (openStatus) {
					case 1: //开启：0x01 
						isOpen = true;
						break;
					case 2: // 关闭：0x02
						isOpen = false;
						break;
					default:
						break;
					}
				}
				Log.i(TAG, data.getMessage() + "");
			} else {
				Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
			}
		}
		return isOpen;
	}
}
