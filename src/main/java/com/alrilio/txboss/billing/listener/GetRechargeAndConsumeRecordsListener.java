/*
 * Callback for the records query; on success it receives only the item list, with no code or
 * message.
 */
package com.alrilio.txboss.billing.listener;

import com.alrilio.txboss.billing.entity.TopUpAndConsumeItem;
import com.alrilio.txboss.listener.BaseListener;

import java.util.List;

/**
 * 充值消费记录
 *
 */
public interface GetRechargeAndConsumeRecordsListener extends BaseListener {
	public void onSuccess(List<TopUpAndConsumeItem> items);
}
