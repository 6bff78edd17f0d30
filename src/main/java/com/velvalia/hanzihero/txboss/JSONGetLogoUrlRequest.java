/*
 * Builds the JSON for the logo URL query. toJSON fills the common request fields from protocol
 * constants, the UserInfo singleton's ids and the saved token, puts the requested location ids
 * into params, and serializes everything with fastjson.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

import java.util.List;

public class JSONGetLogoUrlRequest extends JSONRequestBase {
	private Params params;

	public JSONGetLogoUrlRequest() {
		// Params is created here, so toJSON can set its fields without a null check.
		params = new Params();
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public class Params extends BaseParams {
		private List<Integer> locationId;

		public List<Integer> getLocationId() {
			return locationId;
		}

		public void setLocationId(List<Integer> locationId) {
			this.locationId = locationId;
		}
	}

	public static String toJSON(Context context, List<Integer> locationId) {
		PreferenceHelper prefHelper = PreferenceHelper.getInstance(context);

		JSONGetLogoUrlRequest jsonRequest = new JSONGetLogoUrlRequest();
		jsonRequest.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
		jsonRequest.cmdid = TxBossProtocolConst.GET_LOGO_URL_CMDID;
		// The ids are read from the UserInfo singleton's current values, not from the ids stored
		// through PreferenceHelper.
		jsonRequest.eid = UserInfo.getInstance().eId;
		jsonRequest.txid = UserInfo.getInstance().txId;
		jsonRequest.oamid = 0;
		jsonRequest.timestamp = System.currentTimeMillis();
		jsonRequest.token = prefHelper.getToken();
		jsonRequest.params.setLocationId(locationId);
		return JSON.toJSONString(jsonRequest);
	}
}
