/*
 * Builds the JSON body of the recharge price list query, command 3022 at API version V2.0, from
 * the inherited txid, eid and token; toJSON stamps the current time and serializes with fastjson.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 充值价格列表
 * 
 */
public class JSONRechargeChannelPriceRequest extends JSONRequestBase {
	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static class Builder {

		private JSONRechargeChannelPriceRequest request = new JSONRechargeChannelPriceRequest();

		public Builder() {
			request.apiVersion = "V2.0";
			request.cmdid = 3022;
		}

		public Builder setTxid(int txid) {
			request.txid = txid;
			return this;
		}

		public Builder setEid(int eid) {
			request.eid = eid;
			return this;
		}

		public Builder setToken(String token) {
			request.token = token;
			return this;
		}

		public String toJSON() {
			request.timestamp = System.currentTimeMillis();
			return JSON.toJSONString(request);
		}
	}

	/**
	 * Has no fields, so this command sends no parameters of its own inside params.
	 */
	public class Params {
	}
}
