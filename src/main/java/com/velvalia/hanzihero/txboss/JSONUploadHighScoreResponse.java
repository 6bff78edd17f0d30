/*
 * Holds an upload reply whose Data carries only a status code and a message, like the logo reply
 * without the image list.
 */
package com.velvalia.hanzihero.txboss;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONUploadHighScoreResponse extends JSONResponseBase {
	private Data data;

	/**
	 * Non-static inner class, tied to its enclosing response.
	 */
	public class Data {
		private int code;
		private String message;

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
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
