/*
 * Holds one account bound to the device: two integer ids and a type, read and written through
 * plain getters and setters.
 */
package com.alrilio.txboss.account.entity;

/**
 * 设备绑定的账号
 */
public class BindUserInfo {
	private int txid;
	private int eid;
	// 账号类型，1为已绑定
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
