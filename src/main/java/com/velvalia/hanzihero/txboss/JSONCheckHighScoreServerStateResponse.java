/*
 * Holds the reply to the high-score switch query: a nested data object with a result code, a
 * message and the open status. The nested object and its fields are filled through their setters
 * when the reply is parsed.
 */
package com.velvalia.hanzihero.txboss;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONCheckHighScoreServerStateResponse extends JSONResponseBase {
	private Data data;

	public class Data {
		private int code;
		private String message;
		// 开关状态：1开启，2关闭
		private int openStatus;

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

		public int getOpenStatus() {
			return openStatus;
		}

		public void setOpenStatus(int openStatus) {
			this.openStatus = openStatus;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
