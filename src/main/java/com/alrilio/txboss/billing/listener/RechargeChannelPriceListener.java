/*
 * Callback for the price list query, receiving the reply's code, message and list of ChargePrice
 * entries on success.
 */
package com.alrilio.txboss.billing.listener;

import com.alrilio.txboss.billing.entity.ChargePrice;
import com.alrilio.txboss.listener.BaseListener;

import java.util.List;

/**
 * 充值价格列表
 * 
 */
public interface RechargeChannelPriceListener extends BaseListener {
	public void onSuccess(int code, String message,
			List<ChargePrice> chargePrice);

}
