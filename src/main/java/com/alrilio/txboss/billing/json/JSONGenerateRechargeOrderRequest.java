/*
 * Builds the JSON body of the create-order command. The Builder fixes API version V2.0 and command
 * id 3008, then collects the inherited txid, eid and token plus the app id, money and channel id.
 * toJSON stamps the time and serializes the request with fastjson.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 生成订单
 * 
 */
public class JSONGenerateRechargeOrderRequest extends JSONRequestBase {
	/**
	 * Created eagerly so the Builder can write straight into its fields; replacing it through
	 * setParams drops any values already set on the old object.
	 */
	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static class Builder {

		/**
		 * Each Builder has one request, and every setter changes it in place, so calling toJSON
		 * twice gives the same content with a fresh timestamp.
		 */
		private JSONGenerateRechargeOrderRequest request = new JSONGenerateRechargeOrderRequest();

		public Builder() {
			request.apiVersion = "V2.0";
			request.cmdid = 3008;
		}

		public Builder setTxid(int txid) {
			request.setTxid(txid);
			return this;
		}

		public Builder setEid(int eid) {
			request.setEid(eid);
			return this;
		}

		public Builder setToken(String token) {
			request.setToken(token);
			return this;
		}

		public Builder setAppId(int appId) {
			request.params.appId = appId;
			return this;
		}

		public Builder setMoney(int money) {
			request.params.money = money;
			return this;
		}

		public Builder setChargeChannelId(int chargeChannelId) {
			request.params.chargeChannelId = chargeChannelId;
			return this;
		}

		public String toJSON() {
			request.timestamp = System.currentTimeMillis();
			return JSON.toJSONString(request);
		}
	}

	public class Params {
		private int appId;
		private int money;
		private int chargeChannelId;

		public int getAppId() {
			return appId;
		}

		public void setAppId(int appId) {
			this.appId = appId;
		}

		public int getMoney() {
			return money;
		}

		public void setMoney(int money) {
			this.money = money;
		}

		public int getChargeChannelId() {
			return chargeChannelId;
		}

		public void setChargeChannelId(int chargeChannelId) {
			this.chargeChannelId = chargeChannelId;
		}
	}
}
