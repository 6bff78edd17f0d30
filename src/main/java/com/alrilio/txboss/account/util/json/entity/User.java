/*
 * Holds one user record as a plain mutable bean: integer txid and txidType, plus string mdn,
 * username, creating app id, creating channel and creation time. Each field is read and written
 * only through its getter and setter pair, with no checks, so nulls and any int values pass
 * through unchanged.
 */
package com.alrilio.txboss.account.util.json.entity;

public class User {
	private int txid;
	private String mdn;
	private String username;
	private int txidType;
	private String createAppId;
	private String createAppChannel;
	/**
	 * createTime is kept as text and never parsed, so its format is whatever the setter received.
	 */
	private String createTime;

	public int getTxid() {
		return txid;
	}

	public void setTxid(int txid) {
		this.txid = txid;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getTxidType() {
		return txidType;
	}

	public void setTxidType(int txidType) {
		this.txidType = txidType;
	}

	public String getCreateAppId() {
		return createAppId;
	}

	public void setCreateAppId(String createAppId) {
		this.createAppId = createAppId;
	}

	public String getCreateAppChannel() {
		return createAppChannel;
	}

	public void setCreateAppChannel(String createAppChannel) {
		this.createAppChannel = createAppChannel;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
