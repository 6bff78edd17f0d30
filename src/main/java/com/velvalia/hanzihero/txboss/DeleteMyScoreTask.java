/*
 * Asks the ranking server to delete this user's score. doInBackground posts the request built by
 * JSONDeleteMyScoreRequest, parses the reply and returns whether it succeeded.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

public class DeleteMyScoreTask extends AlriLioSDKTask {
	public static final String TAG = DeleteMyScoreTask.class.getSimpleName();

	public DeleteMyScoreTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSucceed = false;
		String postBody = JSONDeleteMyScoreRequest.toJSON(context);
		String url = "http://ranking.example:15000";
		String response = Util.post(url, postBody, TxBossAccount.getHeaders());
		Log.i(TAG, url);
		Log.i(TAG, response + "");

		JSONDeleteMyScoreResponse jsonResponse = JSON.parseObject(response,
				JSONDeleteMyScoreResponse.class);
		if (jsonResponse != null) {
			JSONDeleteMyScoreResponse.Data data = jsonResponse.getData();
			JSONResponseBase.Error error = jsonResponse.getError();
			if (data != null) {
				// Success means a data block with code 0. Any other code, a missing data block or
				// a reply that parses to null returns false, and the server message is logged
				// whenever data is present.
				if (data.getCode() == 0) {
					// 删除成绩成功
					isSucceed = true;
				}
				Log.i(TAG, data.getMessage() + "");
			} else {
				Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
			}
		}
		return isSucceed;
	}
}
