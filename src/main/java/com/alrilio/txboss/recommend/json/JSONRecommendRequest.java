/*
 * Builds the recommend-page request body: toJSON sets the API version, the current time in
 * milliseconds and the app's package name, then fastjson serializes the object through its
 * getters.
 */
package com.alrilio.txboss.recommend.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 推荐页请求
 */
public class JSONRecommendRequest extends JSONRequestBase {
	private Params params = new Params();

	/**
	 * An inner, non-static class, so each Params belongs to a request instance, which the field
	 * initializer supplies.
	 */
	public class Params extends BaseParams {
		private String packageName;

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static String toJSON(Context context) {
		JSONRecommendRequest jsonRequest = new JSONRecommendRequest();
		jsonRequest.setApiVersion("V2.0");
		jsonRequest.setTimestamp(System.currentTimeMillis());
		jsonRequest.getParams().setPackageName(context.getPackageName());
		return JSON.toJSONString(jsonRequest);
	}
}
