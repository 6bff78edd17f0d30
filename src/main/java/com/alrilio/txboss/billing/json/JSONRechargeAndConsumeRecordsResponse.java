/*
 * Holds the records reply: alongside the JSONResponseBase fields, its Data block carries the list
 * of recharge and consumption items.
 */
package com.alrilio.txboss.billing.json;

import com.alrilio.txboss.billing.entity.TopUpAndConsumeItem;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.List;

public class JSONRechargeAndConsumeRecordsResponse extends JSONResponseBase {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		/**
		 * Null until set; setItems keeps the given list itself, not a copy.
		 */
		private List<TopUpAndConsumeItem> items;

		public List<TopUpAndConsumeItem> getItems() {
			return items;
		}

		public void setItems(List<TopUpAndConsumeItem> items) {
			this.items = items;
		}
	}
}
