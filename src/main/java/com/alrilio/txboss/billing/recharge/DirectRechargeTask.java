/*
 * Performs a recharge through the TXCharge SDK's generic doCharge call as a BackgroundTask,
 * reporting to a RechargeListener. execute initializes the SDK and requests the charge, passing
 * sendInfo as a decimal string. It does not wait on a Looper the way the Alipay task does, so
 * uninitialization is left to whichever callback fires.
 */
package com.alrilio.txboss.billing.recharge;

import android.content.Context;

import com.velvalia.charge.DoChargeListener;
import com.velvalia.charge.TXCharge;
import com.velvalia.charge.TXResult;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.billing.listener.RechargeListener;
import com.alrilio.txboss.error.TxError;

/**
 * @说明: 可用于充值的任务
 */

public class DirectRechargeTask extends BackgroundTask {
	private static String LOG_TAG = DirectRechargeTask.class.getName();

	private Context context;
	private String appId;
	private String appKey;
	private int sendInfo;
	private int chargePointId;
	private RechargeListener listener;

	public DirectRechargeTask(Context context, String appId, String appKey,
			int sendInfo, int chargePointId, RechargeListener listener) {
		// Unlike the network tasks, the constructor does not check context, so enabled is set
		// whenever a listener is given.
		if (listener == null)
			throw new NullPointerException(
					TxError.MISS_RECHARGE_LISTENER.toString());

		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.sendInfo = sendInfo;
		this.chargePointId = chargePointId;
		this.listener = listener;
		this.enabled = true;
	}

	@Override
	protected final void execute() {
		int result;
		TXResult txResult = new TXResult();
		// 初始化SDK
		result = TXCharge.initChargeSDK(context, appId, appKey, txResult);
		String initMessage = "计费SDK初始化结果：" + result;

		// 支付
		result = TXCharge.doCharge(chargePointId, txResult, "" + sendInfo,
				new DoChargeListener() {
					@Override
					public final void doChargeSucceedCallBack(int result) {
						listener.onRechargeSuccess();
						TXCharge.uninitChargeSDK();// SDK反初始化
					}

					@Override
					public final void doChargeFailureCallBack(int result) {
						listener.onRechargeFail();
						TXCharge.uninitChargeSDK();// SDK反初始化
					}
				});
		String chargeMessage = "计费DOCHARGE 结果：" + result;

		// A nonzero return code goes to onRechargeError, while a zero return leaves the final
		// outcome to the callbacks.
		if (result != 0) {
			listener.onRechargeError(result);
		}
	}
}
