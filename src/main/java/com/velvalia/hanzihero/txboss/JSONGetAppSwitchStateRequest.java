/*
 * Builds the JSON body for the app-switch query. toJSON fills the common header fields, stores the
 * channel in the Params block and serializes the whole request with fastjson.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONGetAppSwitchStateRequest extends JSONRequestBase {
	private Params params;

	public JSONGetAppSwitchStateRequest() {
		params = new Params();
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public class Params extends BaseParams {
		/**
		 * Serialized under params through its getter; GetAppSwitchStateTask passes
		 * TxBossProtocolConst.CHANNEL_ID here.
		 */
		private int appChannel;

		public int getAppChannel() {
			return appChannel;
		}

		public void setAppChannel(int appChannel) {
			this.appChannel = appChannel;
		}
	}

	public static String toJSON(Context context, int appChannel) {
		PreferenceHelper prefHelper = PreferenceHelper.getInstance(context);

		JSONGetAppSwitchStateRequest jsonRequest = new JSONGetAppSwitchStateRequest();
		jsonRequest.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
		jsonRequest.cmdid = TxBossProtocolConst.GET_APP_SWITCH_STATE_CMDID;
		jsonRequest.eid = UserInfo.getInstance().eId;
		jsonRequest.txid = UserInfo.getInstance().txId;
		jsonRequest.oamid = 0;
		jsonRequest.timestamp = System.currentTimeMillis();
		jsonRequest.token = prefHelper.getToken();
		// params is created in the constructor, so it is non-null here unless setParams replaced
		// it with null.
		jsonRequest.params.setAppChannel(appChannel);
		return JSON.toJSONString(jsonRequest);
	}
}
