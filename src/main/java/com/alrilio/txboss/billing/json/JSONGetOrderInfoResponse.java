/*
 * Holds the order-lookup reply: alongside the JSONResponseBase fields, a Data block with a result
 * code, a message and an OrderInfo describing the order.
 */
package com.alrilio.txboss.billing.json;

import com.alrilio.txboss.billing.entity.OrderInfo;
import com.alrilio.txboss.json.JSONResponseBase;

public class JSONGetOrderInfoResponse extends JSONResponseBase {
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
		/**
		 * Null until setOrderInfo is called, so readers should check it before use.
		 */
		private OrderInfo orderInfo;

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

		public OrderInfo getOrderInfo() {
			return orderInfo;
		}

		public void setOrderInfo(OrderInfo orderInfo) {
			this.orderInfo = orderInfo;
		}
	}
}
