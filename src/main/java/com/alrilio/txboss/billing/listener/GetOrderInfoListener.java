/*
 * Callback for the order lookup, handing back the reply's code, message and OrderInfo on success.
 */
package com.alrilio.txboss.billing.listener;

import com.alrilio.txboss.billing.entity.OrderInfo;
import com.alrilio.txboss.listener.BaseListener;

/**
 * 得到订单信息
 * 
 */
public interface GetOrderInfoListener extends BaseListener {
	public void onSuccess(int code, String message, OrderInfo orderInfo);
}
