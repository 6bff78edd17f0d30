/*
 * Holds the header fields shared by JSON responses plus an optional nested Error carrying a code
 * and message, all exposed through plain getters and setters. getError returns null unless an
 * Error has been set.
 */
package com.alrilio.txboss.account.util.json;

/**
 * JSON响应基类
 * 
 */
public class JSONResponseBase {
	protected String apiVersion;
	protected int    cmdid;
	protected long   timestamp;
	protected Error  error;
	
	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * Declared as an inner, non-static class, so an Error can only be created through an enclosing
	 * JSONResponseBase instance.
	 */
	public class Error {
		private int    code;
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

}
