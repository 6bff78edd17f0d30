/*
 * Queries the server for recharge channel prices as a BackgroundTask and reports the result to a
 * RechargeChannelPriceListener. The constructor checks its inputs and sets enabled only when both
 * context and url are present. execute builds a JSON request from the stored txid, eid and token,
 * posts it with NetRequester and parses the reply with fastjson. A data block goes to onSuccess
 * with code, message and charge price. A server error block goes to onFail, and an empty reply or
 * a network failure goes to onSdkError.
 */
package com.alrilio.txboss.billing.recharge;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.billing.json.JSONRechargeChannelPriceRequest;
import com.alrilio.txboss.billing.json.JSONRechargeChannelPriceResponse;
import com.alrilio.txboss.billing.listener.RechargeChannelPriceListener;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * @说明: 获取充值渠道价格的任务
 */

public class ChannelPriceTask extends BackgroundTask {
	private static String LOG_TAG = ChannelPriceTask.class.getName();

	private String url;
	private Map<String, String> headers;
	private RechargeChannelPriceListener listener;
	private Context context;

	public ChannelPriceTask(Context context, String url,
			Map<String, String> headers, RechargeChannelPriceListener listener) {
		// A missing listener throws at once because every other failure path reports through it.
		if (listener == null)
			throw new NullPointerException(
					TxError.MISS_RECHARGE_CHANNEL_PRICE_LISTENER.toString());

		// With no context or url the error goes to the listener and the constructor returns before
		// storing any field or setting enabled to true.
		if (context == null || url == null) {
			listener.onSdkError(TxError.SDK_NOT_INITED);
			return;
		}

		this.context = context;
		this.url = url;
		this.headers = headers;
		this.listener = listener;
		this.enabled = true;
	}

	@Override
	protected final void execute() {
		PreferenceHelper preferenceHelper = PreferenceHelper
				.getInstance(context);
		// Uses getTXID and getEID rather than the login variants that the order and records tasks
		// read.
		String jsonStr = new JSONRechargeChannelPriceRequest.Builder()
				.setTxid(preferenceHelper.getTXID())
				.setEid(preferenceHelper.getEID())
				.setToken(preferenceHelper.getToken()).toJSON();
		try {
			String text = new NetRequester()
					.setUrl(url)
					.setRequestMethod(NetRequester.RequestMethod.POST)
					.setPostBody(jsonStr)
					.setHeaders(headers).requestText();

			String urlMessage = "url:" + url;
			String bodyMessage = "post body:" + jsonStr;
			String responseMessage = "response:" + text;

			JSONRechargeChannelPriceResponse response = JSON.parseObject(text,
					JSONRechargeChannelPriceResponse.class);
			if (response == null) {
				listener.onSdkError(TxError.QUERY_RECHARGE_CHANNEL_PRICE_FAIL);
			} else {
				JSONRechargeChannelPriceResponse.Data data = response.getData();
				JSONResponseBase.Error error = response.getError();
				if (data != null) {
					listener.onSuccess(data.getCode(), data.getMessage(),
							data.getChargePrice());
				} else if (error != null) {
					listener.onFail(error.getCode(), error.getMessage());
				} else {
					listener.onSdkError(TxError.QUERY_RECHARGE_CHANNEL_PRICE_FAIL);
				}
			}
		} catch (InterruptedException | IOException e) {
			listener.onSdkError(TxError.CONNECT_NET_FAIL);
		}
	}
}
