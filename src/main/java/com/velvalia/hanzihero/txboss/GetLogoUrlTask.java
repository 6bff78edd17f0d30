/*
 * Requests image entries for the given location ids from the settings server. The constructor
 * keeps the id list, and doInBackground sends it through JSONGetLogoUrlRequest and stores the
 * returned image list on success. getLogoList reads that list afterwards.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.List;

public class GetLogoUrlTask extends AlriLioSDKTask {
	public static final String TAG = GetLogoUrlTask.class.getSimpleName();
	private List<Integer> locationId;
	private List<Logo> logoList;

	/**
	 * 获取logo url
	 * @param context
	 * @param locationId
	 */
	public GetLogoUrlTask(Context context, List<Integer> locationId) {
		super(context);
		// Kept by reference, so edits to the caller's list before the task runs change what is
		// sent.
		this.locationId = locationId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSucceed = false;
		String postBody = JSONGetLogoUrlRequest.toJSON(context, locationId);
		String url = "http://settings.example:16000";
		String response = Util.post(url, postBody, TxBossAccount.getHeaders());
		Log.i(TAG, url);
		Log.i(TAG, response + "");

		JSONGetLogoUrlResponse jsonResponse = JSON.parseObject(response,
				JSONGetLogoUrlResponse.class);
		if (jsonResponse != null) {
			JSONGetLogoUrlResponse.Data data = jsonResponse.getData();
			JSONResponseBase.Error error = jsonResponse.getError();
			if (data != null) {
				if (data.getCode() == 0) {
					isSucceed = true;
					// Set only when code is 0, so getLogoList returns null after a failed run or
					// before any run.
					logoList = data.getImgList();
				}
				Log.i(TAG, "" + data.getMessage());
			} else {
				Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
			}
		}
		return isSucceed;
	}

	/**
	 * 获取logo列表
	 * @return
	 */
	public List<Logo> getLogoList() {
		return logoList;
	}
}
