/*
 * Builds the JSON body for the delete-my-score command. toJSON fills the same header fields as the
 * other requests, with DELETE_MY_SCORE_CMDID selecting the operation, and Params adds nothing
 * beyond BaseParams.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONDeleteMyScoreRequest extends JSONRequestBase {
	private Params params;

	public JSONDeleteMyScoreRequest() {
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

		JSONDeleteMyScoreRequest jsonRequest = new JSONDeleteMyScoreRequest();
		jsonRequest.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
		jsonRequest.cmdid = TxBossProtocolConst.DELETE_MY_SCORE_CMDID;
		jsonRequest.eid = UserInfo.getInstance().eId;
		jsonRequest.txid = UserInfo.getInstance().txId;
		jsonRequest.oamid = 0;
		jsonRequest.timestamp = System.currentTimeMillis();
		// The token is read from PreferenceHelper for this context on each call and sent
		// unchanged.
		jsonRequest.token = prefHelper.getToken();
		return JSON.toJSONString(jsonRequest);
	}
}
