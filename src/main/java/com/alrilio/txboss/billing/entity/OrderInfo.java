/*
 * Mutable holder for an order's two money amounts, its state, and its charge-price, app and tx
 * ids; JSONGetOrderInfoResponse.Data carries one as its orderInfo.
 */
package com.alrilio.txboss.billing.entity;

public class OrderInfo {
	private int txMoney;
	private int rmbMoney;
	private int state;
	private int chargePriceId;
	private int appId;
	private int txId;

	public int getTxMoney() {
		return txMoney;
	}

	public void setTxMoney(int txMoney) {
		this.txMoney = txMoney;
	}

	public int getRmbMoney() {
		return rmbMoney;
	}

	public void setRmbMoney(int rmbMoney) {
		this.rmbMoney = rmbMoney;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The accessors are named Charge_price_id, so bean introspection sees the property as
	 * charge_price_id, not chargePriceId.
	 */
	public int getCharge_price_id() {
		return chargePriceId;
	}

	public void setCharge_price_id(int chargePriceId) {
		this.chargePriceId = chargePriceId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getTxId() {
		return txId;
	}

	public void setTxId(int txId) {
		this.txId = txId;
	}
}
