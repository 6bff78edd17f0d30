/*
 * Builds the JSON body for the high-score switch query. toJSON fills the common header fields on a
 * fresh request and serializes it with fastjson, and the Params block adds no fields beyond
 * BaseParams.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONCheckHighScoreServerStateRequest extends JSONRequestBase {
	private Params params;

	public JSONCheckHighScoreServerStateRequest() {
		params = new Params();
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public class Params extends BaseParams {
	}

	public static String toJSON(Context context) {
		PreferenceHelper prefHelper = PreferenceHelper.getInstance(context);

		JSONCheckHighScoreServerStateRequest jsonRequest = new JSONCheckHighScoreServerStateRequest();
		jsonRequest.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
		jsonRequest.cmdid = TxBossProtocolConst.CHECK_HIGH_SCORE_SERVER_STATE_CMDID;
		// Identity is read from the shared UserInfo instance at call time, so it must already be
		// set. oamid is always 0, and the timestamp is the current epoch time in milliseconds.
		jsonRequest.eid = UserInfo.getInstance().eId;
		jsonRequest.txid = UserInfo.getInstance().txId;
		jsonRequest.oamid = 0;
		jsonRequest.timestamp = System.currentTimeMillis();
		jsonRequest.token = prefHelper.getToken();
		return JSON.toJSONString(jsonRequest);
	}
}
