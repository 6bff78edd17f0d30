/*
 * Builds the JSON body of the recharge-and-consumption records query, command 3005 at API version
 * V2.0. The Builder fills the inherited txid, eid and token, then an operation type and a search
 * time window. toJSON stamps the current time and serializes with fastjson.
 */
package com.alrilio.txboss.billing.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

/**
 * 充值消费记录
 * 
 */
public class JSONRechargeAndConsumeRecordsRequest extends JSONRequestBase {
	private Params params = new Params();

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public static class Builder {

		/**
		 * Starts null and is set in the constructor, so every setter and toJSON can rely on a
		 * request existing.
		 */
		private JSONRechargeAndConsumeRecordsRequest request = null;

		public Builder() {
			request = new JSONRechargeAndConsumeRecordsRequest();
			request.apiVersion = "V2.0";
			request.cmdid = 3005;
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

		public Builder setOperateType(int operateType) {
			request.params.operateType = operateType;
			return this;
		}

		/**
		 * Times pass through as strings with no parsing or check; unset ones stay null, which
		 * fastjson leaves out of the output by default.
		 */
		public Builder setStartTime(String startTime) {
			request.params.searchStartTime = startTime;
			return this;
		}

		public Builder setEndTime(String endTime) {
			request.params.searchEndTime = endTime;
			return this;
		}

		public String toJSON() {
			request.timestamp = System.currentTimeMillis();
			return JSON.toJSONString(request);
		}
	}

	public class Params {
		private int operateType;
		private String searchStartTime;
		private String searchEndTime;

		public int getOperateType() {
			return operateType;
		}

		public void setOperateType(int operateType) {
			this.operateType = operateType;
		}

		public String getSearchStartTime() {
			return searchStartTime;
		}

		public void setSearchStartTime(String searchStartTime) {
			this.searchStartTime = searchStartTime;
		}

		public String getSearchEndTime() {
			return searchEndTime;
		}

		public void setSearchEndTime(String searchEndTime) {
			this.searchEndTime = searchEndTime;
		}
	}
}
