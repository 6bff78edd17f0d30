/*
 * Holds the header fields shared by JSON requests as protected fields with plain getters and
 * setters, so subclasses can add their own payload. Nothing is validated or defaulted: the int
 * fields start at 0, the timestamp at 0L and the strings at null until set.
 */
package com.alrilio.txboss.account.util.json;

/**
 * JSON 请求基类
 * 
 */
public class JSONRequestBase {
	protected String apiVersion;
	// 请求命令符
	protected int    cmdid;
	protected int    txid;
	protected int    eid;
	protected int    oamid;
	/**
	 * The only long field here, so it can hold values beyond the int range used by the ids.
	 */
	protected long   timestamp;
	protected String token;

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

	public int getTxid() {
		return txid;
	}

	public void setTxid(int txid) {
		this.txid = txid;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public int getOamid() {
		return oamid;
	}

	public void setOamid(int oamid) {
		this.oamid = oamid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
