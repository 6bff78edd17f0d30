/*
 * Fetches a user's recharge and consumption records as a BackgroundTask and passes them to a
 * GetRechargeAndConsumeRecordsListener. The constructor enables the task only when context and url
 * are given. execute builds a JSON request from the login txid, eid and token plus operateType,
 * posts it with NetRequester and parses the reply with fastjson. A data block yields its item list
 * through onSuccess, and a server error block goes to onFail. An empty reply or a network failure
 * goes to onSdkError.
 */
package com.alrilio.txboss.billing.recharge;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.billing.json.JSONRechargeAndConsumeRecordsRequest;
import com.alrilio.txboss.billing.json.JSONRechargeAndConsumeRecordsResponse;
import com.alrilio.txboss.billing.listener.GetRechargeAndConsumeRecordsListener;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * @说明: 获取充值与消费记录
 */

public class RechargeRecordsTask extends BackgroundTask {
	private static String LOG_TAG = RechargeRecordsTask.class.getName();

	private String url;
	private Map<String, String> headers;
	private GetRechargeAndConsumeRecordsListener listener;
	private Context context;
	private int operateType;

	public RechargeRecordsTask(Context context, String url, int operateType,
			Map<String, String> headers,
			GetRechargeAndConsumeRecordsListener listener) {
		if (listener == null)
			throw new NullPointerException(
					TxError.MISS_GET_RECHARGE_AND_CONSUME_RECORDS_LISTENER
							.toString());

		// Missing context or url is reported to the listener, and the task is left with no fields
		// stored and enabled not set.
		if (context == null || url == null) {
			listener.onSdkError(TxError.SDK_NOT_INITED);
			return;
		}

		this.context = context;
		this.url = url;
		this.operateType = operateType;
		this.headers = headers;
		this.listener = listener;
		this.enabled = true;
	}

	@Override
	protected final void execute() {
		PreferenceHelper preferenceHelper = PreferenceHelper
				.getInstance(context);
		// The start and end times are fixed literals spanning a century, so callers cannot narrow
		// the range, and only operateType varies between requests.
		String jsonStr = new JSONRechargeAndConsumeRecordsRequest.Builder()
				.setTxid(preferenceHelper.getLoginTXID())
				.setEid(preferenceHelper.getLoginEID())
				.setToken(preferenceHelper.getToken())
				.setOperateType(operateType).setStartTime("1970-01-01 00:00:00")
				.setEndTime("2070-01-01 00:00:00").toJSON();
		try {
			String text = new NetRequester()
					.setUrl(url)
					.setRequestMethod(NetRequester.RequestMethod.POST)
					.setPostBody(jsonStr)
					.setHeaders(headers).requestText();

			String urlMessage = "url:" + url;
			String bodyMessage = "post body:" + jsonStr;
			String responseMessage = "response:" + text;

			JSONRechargeAndConsumeRecordsResponse response = JSON.parseObject(text,
					JSONRechargeAndConsumeRecordsResponse.class);
			if (response == null) {
				listener.onSdkError(TxError.QUERY_RECHARGE_AND_CONSUME_RECORDS_FAIL);
			} else {
				JSONRechargeAndConsumeRecordsResponse.Data data = response.getData();
				JSONResponseBase.Error error = response.getError();
				if (data != null) {
					listener.onSuccess(data.getItems());
				} else if (error != null) {
					listener.onFail(error.getCode(), error.getMessage());
				} else {
					listener.onSdkError(TxError.QUERY_RECHARGE_AND_CONSUME_RECORDS_FAIL);
				}
			}
		} catch (InterruptedException e) {
			listener.onSdkError(TxError.CONNECT_NET_FAIL);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onSdkError(TxError.CONNECT_NET_FAIL);
		}
	}
}
