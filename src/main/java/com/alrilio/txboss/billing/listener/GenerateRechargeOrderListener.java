/*
 * Callback for order creation: onSuccess gets the code, the message and the new order id.
 */
package com.alrilio.txboss.billing.listener;

import com.alrilio.txboss.listener.BaseListener;

/**
 * 生成订单响应
 */
public interface GenerateRechargeOrderListener extends BaseListener {

	/**
	 * 充值错误
	 */
	public void onRechargeError(int cancelChannel);

	public void onSuccess(int code, String message, int ordeId);
}
