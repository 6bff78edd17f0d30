/*
 * Holds the fields shared by the server's JSON replies: an optional error object, the API version,
 * the command id and the reply timestamp, each exposed by a plain getter and setter.
 */
package com.alrilio.txboss.json;

public class JSONResponseBase {

	/**
	 * 错误
	 */
	protected Error error;

	/**
	 * 当前使用的API版本
	 */
	protected String apiVersion;

	/**
	 * cmdid编号
	 */
	protected int cmdid;

	/**
	 * 回复时的时间戳
	 */
	protected long timestamp;

	/**
	 * Returns null when the reply carried no error; the recommendation activity relies on this to
	 * choose between the server's message and a generic failure toast.
	 */
	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public int getCmdid() {
		return cmdid;
	}

	public void setCmdid(int cmdid) {
		this.cmdid = cmdid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 错误类
	 */
	public class Error {

		/**
		 * 错误码
		 */
		private int code;

		/**
		 * 错误提示信息
		 */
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
}
