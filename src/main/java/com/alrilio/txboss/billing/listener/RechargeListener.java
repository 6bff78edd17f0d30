/*
 * Callbacks for a whole recharge flow: success, failure and error of the recharge, plus order
 * creation failing either by server code and message or by an SDK TxError.
 */
package com.alrilio.txboss.billing.listener;

import com.alrilio.txboss.error.TxError;

public interface RechargeListener {
	/**
	 * 充值成功
	 */
	public void onRechargeSuccess();

	/**
	 * 充值失败
	 */
	public void onRechargeFail();

	/**
	 * 充值错误
	 */
	public void onRechargeError(int cancelChannel);

	/****
	 * 生成订单失败
	 */
	public void onGenerateOrderFail(int code, String message);

	/****
	 * 生成订单时SDK出错
	 */
	public void onGenerateOrderSdkError(TxError error);

}
