/*
 * Builds the JSON body of the order-lookup command, id 3020 at API version V2.0. The Builder sets
 * the inherited txid, eid and token fields directly, plus the order id, and toJSON stamps the
 * current time before fastjson serializes the request.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 获取订单信息
 * 
 */
public class JSONGetOrderInfoRequest extends JSONRequestBase {
	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static class Builder {

		private JSONGetOrderInfoRequest request = new JSONGetOrderInfoRequest();

		public Builder() {
			request.apiVersion = "V2.0";
			request.cmdid = 3020;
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

		/**
		 * If this is never called, the order id stays 0 and 0 is sent.
		 */
		public Builder setOrderId(int orderId) {
			request.params.orderId = orderId;
			return this;
		}

		public String toJSON() {
			request.timestamp = System.currentTimeMillis();
			return JSON.toJSONString(request);
		}
	}

	public class Params {
		private int orderId;

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}
	}
}
