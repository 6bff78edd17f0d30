/*
 * Holds the create-order reply: besides the JSONResponseBase fields, a Data block with a result
 * code, a message and the new order's id.
 */
package com.alrilio.txboss.billing.json;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONGenerateRechargeOrderResponse extends JSONResponseBase {
	/**
	 * Null until setData is called; Data is non-static, so each one needs an enclosing response
	 * instance.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		private int code;
		private String message;
		private int orderId;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}
	}
}
