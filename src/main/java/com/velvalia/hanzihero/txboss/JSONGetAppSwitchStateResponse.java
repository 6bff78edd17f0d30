/*
 * Holds the reply to the app switch query: a data object with a result code, a message and the
 * switch state. A single switch is read with (getData().getSwitchState() & bit) != 0.
 */
package com.velvalia.hanzihero.txboss;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONGetAppSwitchStateResponse extends JSONResponseBase {
	private Data data;

	public class Data {
		private int code;
		private String message;
		// 每一位对应一项功能开关
		private int switchState;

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

		public int getSwitchState() {
			return switchState;
		}

		public void setSwitchState(int switchState) {
			this.switchState = switchState;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
