/*
 * Holds the price list reply: alongside the JSONResponseBase fields, a Data block with a result
 * code, a message and the list of ChargePrice entries.
 */
package com.alrilio.txboss.billing.json;

import com.alrilio.txboss.billing.entity.ChargePrice;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.List;

public class JSONRechargeChannelPriceResponse extends JSONResponseBase {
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
		 * Null until set; setChargePrice stores the given list itself, so later changes to that
		 * list show through.
		 */
		private List<ChargePrice> chargePrice;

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

		public List<ChargePrice> getChargePrice() {
			return chargePrice;
		}

		public void setChargePrice(List<ChargePrice> chargePrice) {
			this.chargePrice = chargePrice;
		}
	}
}
