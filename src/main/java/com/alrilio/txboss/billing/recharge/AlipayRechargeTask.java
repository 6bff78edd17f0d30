/*
 * Runs an Alipay recharge on its own thread through the TXCharge SDK and reports the outcome to a
 * RechargeListener. start2 starts a thread that prepares a Looper, initializes the SDK and
 * requests the charge. The thread then blocks in Looper.loop until a success or failure callback
 * quits the loop, and only after that is the SDK uninitialized. The thread handle is static and
 * shared by all instances, so calling start2 while the previous thread is alive returns without
 * doing anything.
 */
package com.alrilio.txboss.billing.recharge;

import android.content.Context;
import android.os.Looper;

import com.velvalia.charge.DoChargeListener;
import com.velvalia.charge.TXCharge;
import com.velvalia.charge.TXResult;
import com.alrilio.txboss.billing.listener.RechargeListener;

/**
 * @说明: 支付宝充值操作
 */
public class AlipayRechargeTask {
	public static final String LOG_TAG = AlipayRechargeTask.class.getName();
	String appId;
	String appKey;
	int sendInfo;
	int chargePointId;
	RechargeListener listener;
	Context context;
	static Thread workerThread;

	public AlipayRechargeTask(Context context, String appId, String appKey,
			int sendInfo, int chargePointId, RechargeListener listener) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.sendInfo = sendInfo;
		this.chargePointId = chargePointId;
		this.listener = listener;
	}

	public final void start2() {
		if (workerThread != null && workerThread.isAlive()) {
			return;
		}

		workerThread = new Thread() {
			@Override
			public final void run() {
				// The Looper is prepared before the charge call so this thread has a message queue
				// for loop to wait on. The quit in each callback is what lets the thread move on
				// to uninitialization.
				Looper.prepare();
				final Looper looper = Looper.myLooper();

				TXResult txResult = new TXResult();
				int result;
				// 计费SDK初始化
				result = TXCharge
						.initChargeSDK(context, appId, appKey, txResult);
				String initMessage = "计费SDK初始化结果：" + result;

				// 支付宝付费
				String paramMessage = "计费参数:[计费点ID:" + chargePointId + ", 发送信息："
						+ sendInfo + "]";
				result = TXCharge.doChargeByAlipay(chargePointId, txResult,
						"" + sendInfo, "测试支付宝支付", new DoChargeListener() {
							@Override
							public final void doChargeSucceedCallBack(int result) {
								listener.onRechargeSuccess();
								looper.quit();
							}

							@Override
							public final void doChargeFailureCallBack(int result) {
								listener.onRechargeFail();
								looper.quit();
							}
						});
				
				// 等待计费回调退出消息循环
				Looper.loop();
				TXCharge.uninitChargeSDK();// SDK反初始化
				String chargeMessage = "计费DOCHARGE 结果：" + result;

				// A nonzero return code from the charge request reaches onRechargeError only after
				// the loop has exited.
				if (result != 0) {
					listener.onRechargeError(result);
				}

				// Clearing the static handle lets a later start2 call launch a fresh thread.
				AlipayRechargeTask.workerThread = null;
			}
		};
		workerThread.start();
	}
}
