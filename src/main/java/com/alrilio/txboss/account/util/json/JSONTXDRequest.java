/*
 * Builds the request with cmdid 1001, which sends the app channel and two device descriptions
 * built from a Context. The static toJSON fixes txid, eid and oamid at 0 and token at an empty
 * string, and stamps the current time. It then serializes with fastjson and removes angle brackets
 * from the text. Each call builds a new request, so calls share no state.
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.util.json.entity.ETypeInfo;
import com.alrilio.txboss.account.util.json.entity.EInfo;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONTXDRequest extends JSONRequestBase {
	private Params params = new JSONTXDRequest.Params();
	public class Params{
		private EInfo einfo;
		private ETypeInfo etypeinfo;
	    private int appChannel;

		public int getAppChannel() {
			return appChannel;
		}

		public void setAppChannel(int appChannel) {
			this.appChannel = appChannel;
		}

		public EInfo getEinfo() {
			return einfo;
		}

		public void setEinfo(EInfo einfo) {
			this.einfo = einfo;
		}

		public ETypeInfo getEtypeinfo() {
			return etypeinfo;
		}

		public void setEtypeinfo(ETypeInfo etypeinfo) {
			this.etypeinfo = etypeinfo;
		}
	}
	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}
	
	public static String toJSON(Context context, int appChannel){
			JSONTXDRequest jsonRequest = new JSONTXDRequest();
			jsonRequest.setApiVersion("V2.0");
			jsonRequest.setCmdid(1001);
			jsonRequest.setTxid(0);
			jsonRequest.setEid(0);
			jsonRequest.setOamid(0);
			jsonRequest.setTimestamp(System.currentTimeMillis());
			jsonRequest.setToken("");
			jsonRequest.getParams().setAppChannel(appChannel);
			jsonRequest.getParams().setEinfo(EInfo.newInstance(context));
			jsonRequest.getParams().setEtypeinfo(ETypeInfo.newInstance(context));
			String json = JSON.toJSONString(jsonRequest);
			// Every < and > anywhere in the text is deleted rather than escaped. A device value
			// written as a<b> therefore reaches the server as ab.
			json = json.replaceAll("[<>]", "");
			return json;

	}
}
