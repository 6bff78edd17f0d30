/*
 * Creates a recharge order on the server as a BackgroundTask, after checking the charge point
 * locally through the TXCharge SDK. execute initializes the SDK and loads the charge point's info.
 * It stops if that lookup returns nonzero or if the charge point's operator id differs from
 * channelId. Otherwise the charge point's cost becomes the order amount in a JSON request built
 * from the login txid, eid and token, and NetRequester posts it. The parsed reply goes to
 * onSuccess with the order id, to onFail with the server's error, or to onSdkError when the reply
 * is empty or the network fails.
 */
package com.alrilio.txboss.billing.recharge;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.charge.TXCharge;
import com.velvalia.charge.TXChargePoint;
import com.velvalia.charge.TXResult;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.billing.json.JSONGenerateRechargeOrderRequest;
import com.alrilio.txboss.billing.json.JSONGenerateRechargeOrderResponse;
import com.alrilio.txboss.billing.listener.GenerateRechargeOrderListener;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * @说明: 生成充值订单的任务
 */

public class RechargeOrderTask extends BackgroundTask {
	private static String LOG_TAG = RechargeOrderTask.class.getName();

	private String url;
	private Map<String, String> headers;
	private int appId;
	private int channelId;
	private int chargePointId;
	private String sdkAppId;
	private String sdkAppKey;
	private GenerateRechargeOrderListener listener;
	private Context context;

	public RechargeOrderTask(Context context, String url, int appId,
			int channelId, int chargePointId, String sdkAppId,
			String sdkAppKey, Map<String, String> headers,
			GenerateRechargeOrderListener listener) {
		// A null listener throws, since every later error is reported through it.
		if (listener == null)
			throw new NullPointerException(
					TxError.MISS_GENERATE_RECHARGE_ORDERS_LISTENER.toString());

		// Missing context or url is reported to the listener, and the constructor returns before
		// storing anything or setting enabled.
		if (context == null || url == null) {
			listener.onSdkError(TxError.SDK_NOT_INITED);
			return;
		}

		this.context = context;
		this.url = url;
		this.appId = appId;
		this.channelId = channelId;
		this.chargePointId = chargePointId;
		this.sdkAppId = sdkAppId;
		this.sdkAppKey = sdkAppKey;
		this.headers = headers;
		this.listener = listener;
		this.enabled = true;
	}

	@Override
	protected final void execute() {
		int result;
		TXResult txResult = new TXResult();
		// 初始化SDK
		result = TXCharge.initChargeSDK(context, sdkAppId, sdkAppKey, txResult);

		// 获取计费点信息，为获取金额做准备
		TXChargePoint chargePoint = new TXChargePoint();
		// This assignment overwrites the init result, so only the lookup's code decides the early
		// error below.
		result = TXCharge.getChargePointInfo(chargePointId, chargePoint);

		if (result != 0) {
			listener.onRechargeError(result);
			return;
		}

		// For example, a charge point with operator id 2 and a channelId of 3 is rejected before
		// any network request.
		if (chargePoint.getOperatorId() != channelId) {
			listener.onSdkError(TxError.CHARGE_POINT_UNMATCH_CHARGE_CHANNEL);
			return;
		}

		PreferenceHelper preferenceHelper = PreferenceHelper
				.getInstance(context);
		String jsonStr = new JSONGenerateRechargeOrderRequest.Builder()
				.setTxid(preferenceHelper.getLoginTXID())
				.setEid(preferenceHelper.getLoginEID())
				.setToken(preferenceHelper.getToken()).setAppId(appId)
				.setMoney(chargePoint.getCost()).setChargeChannelId(channelId)
				.toJSON();
		try {
			String text = new NetRequester()
					.setUrl(url)
					.setRequestMethod(NetRequester.RequestMethod.POST)
					.setPostBody(jsonStr)
					.setHeaders(headers).requestText();

			String urlMessage = "url:" + url;
			String bodyMessage = "post body:" + jsonStr;
			String responseMessage = "response:" + text;

			JSONGenerateRechargeOrderResponse response = JSON.parseObject(text,
					JSONGenerateRechargeOrderResponse.class);
			// A null parse result covers an empty reply, and a reply with neither data nor error
			// falls to the same SDK error.
			if (response == null) {
				listener.onSdkError(TxError.GENERATE_RECHARGE_ORDER_FAIL);
			} else {
				JSONGenerateRechargeOrderResponse.Data data = response.getData();
				JSONResponseBase.Error error = response.getError();
				if (data != null) {
					listener.onSuccess(data.getCode(), data.getMessage(),
							data.getOrderId());
				} else if (error != null) {
					listener.onFail(error.getCode(), error.getMessage());
				} else {
					listener.onSdkError(TxError.GENERATE_RECHARGE_ORDER_FAIL);
				}
			}
		} catch (InterruptedException | IOException e) {
			listener.onSdkError(TxError.CONNECT_NET_FAIL);
		}
	}
}
