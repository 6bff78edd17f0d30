/*
 * Exposes static billing calls that each build a task object and start it against the billing
 * server, passing state read from TxBossAccount's package-visible static fields (context,
 * billingServerAddress, appId, headers), which TxBossAccount.init fills and release clears.
 * Recharges run in two steps: generateRechargeOrder starts a RechargeOrderTask, and only its
 * onSuccess callback starts the payment task. The order's error and fail callbacks are forwarded
 * to the caller's RechargeListener. merchantCode and merchantKey go to both the order task and the
 * payment tasks.
 */
package com.alrilio.txboss;

import android.app.Activity;
import android.os.Handler;

import com.velvalia.charge.alipay.AlipayCharge;
import com.alrilio.txboss.billing.listener.GenerateRechargeOrderListener;
import com.alrilio.txboss.billing.listener.GetRechargeAndConsumeRecordsListener;
import com.alrilio.txboss.billing.listener.RechargeChannelPriceListener;
import com.alrilio.txboss.billing.listener.RechargeListener;
import com.alrilio.txboss.billing.recharge.AlipayRechargeTask;
import com.alrilio.txboss.billing.recharge.ChannelPriceTask;
import com.alrilio.txboss.billing.recharge.DirectRechargeTask;
import com.alrilio.txboss.billing.recharge.RechargeOrderTask;
import com.alrilio.txboss.billing.recharge.RechargeRecordsTask;
import com.alrilio.txboss.error.TxError;

/**
 * 计费相关API<br>
 * 
 * 使用前提：必须先调用TxBossAccount的init进行初始化
 * 
 * @see #getRechargeChannelInfo(RechargeChannelPriceListener)
 * @see #getRechargeAndConsumeRecords(GetRechargeAndConsumeRecordsListener)
 * @see #getRechargeRecords(GetRechargeAndConsumeRecordsListener)
 * @see #getConsumeRecords(GetRechargeAndConsumeRecordsListener)
 * @see #smsRecharge(ChargeChannel, int, RechargeListener)
 * @see #alipayRecharge(Activity, int, RechargeListener)
 * 
 */
public class TxBossBilling {

	/**
	 * 目前支付类型
	 *
	 */
	public enum ChargeChannel {

		/**
		 * 计费点为未定义
		 */
		UNDEFINE(0),
		
		/**
		 * 移动营业厅
		 */
		CHINA_MOBILE(1),
		
		/**
		 * 电信营业厅
		 */
		CHINA_TELECOM(2),
		
		/**
		 * 联通营业厅
		 */
		CHINA_UNION(3),
		
		/**
		 * 支付宝支付
		 */
		ALIPAY(4);
		
		/**
		 * Each constant carries the numeric code that getCode hands to RechargeOrderTask; for
		 * example, ALIPAY sends 4.
		 */
		ChargeChannel(int code) {
			this.code = code;
		}
		
		private int code;
		
		public final int getCode() {
			return code;
		}
		
	}
	
	/**
	 * Only the ordinal is sent to RechargeRecordsTask, so ALL is 0, RECHARGE is 1 and CONSUME is
	 * 2. Reordering these constants changes the value sent.
	 */
	private enum RecordType {
		ALL,
		RECHARGE,
		CONSUME
	}
	
	static String merchantCode = null;
	
	static String merchantKey = null;
	/**
	 * 
	 * 充值渠道信息查询<br>
	 * 
	 * @param listener 充值渠道信息监听器，不能为空
	 */
	public static void getRechargeChannelInfo(RechargeChannelPriceListener listener) {
		// Every request reads the static fields at call time, so it uses whatever server and
		// headers the latest init chose.
		new ChannelPriceTask(TxBossAccount.context, TxBossAccount.billingServerAddress, TxBossAccount.headers, listener).startTask();
	}
	
	/**
	 * 
	 * 生成充值订单信息<br>
	 * 
	 * 充值渠道参考{@link ChargeChannel}
	 * 
	 * @param channel 订单生成渠道
	 * @param telephoneNo 充值号码
	 * @param listener 充值订单生成信息监听器，不能为空
	 */
	private static void generateRechargeOrder(ChargeChannel channel, int telephoneNo, GenerateRechargeOrderListener listener) {
		// channel.getCode() dereferences the channel, so a null channel throws
		// NullPointerException here, before any task is created.
		new RechargeOrderTask(TxBossAccount.context, TxBossAccount.billingServerAddress, TxBossAccount.appId, channel.getCode(), telephoneNo, merchantCode, merchantKey,
				TxBossAccount.headers, listener).startTask();
	}

	/**
	 * 
	 * 获取充值消费记录<br>
	 * 
	 * 查询充值和消费记录
	 * 
	 * @param listener 获取充值消费记录监听器，不能为空
	 */
	public static void getRechargeAndConsumeRecords(GetRechargeAndConsumeRecordsListener listener) {
		// All three record queries share one task type and differ only in the record-type ordinal
		// passed.
		new RechargeRecordsTask(TxBossAccount.context, TxBossAccount.billingServerAddress, RecordType.ALL.ordinal(), TxBossAccount.headers, listener).startTask();
	}
	
	/**
	 * 
	 * 获取充值记录<br>
	 * 
	 * 查询充值记录
	 * 
	 * @param listener 获取充值记录监听器，不能为空
	 */
	public static void getRechargeRecords(GetRechargeAndConsumeRecordsListener listener) {
		new RechargeRecordsTask(TxBossAccount.context, TxBossAccount.billingServerAddress, RecordType.RECHARGE.ordinal(), TxBossAccount.headers, listener).startTask();
	}
	
	/**
	 * 
	 * 获取消费记录<br>
	 * 
	 * 查询消费记录
	 * 
	 * @param listener 获取消费记录监听器，不能为空
	 */
	public static void getConsumeRecords(GetRechargeAndConsumeRecordsListener listener) {
		new RechargeRecordsTask(TxBossAccount.context, TxBossAccount.billingServerAddress, RecordType.CONSUME.ordinal(), TxBossAccount.headers, listener).startTask();
	}

	/**
	 * 
	 * 短信充值：生成充值订单成功后发起充值<br>
	 * 
	 * @param chargeChannel 订单生成渠道
	 * @param telephoneNo 充值号码
	 * @param listener 充值监听，不能为空
	 */
	public static void smsRecharge(ChargeChannel chargeChannel,
			final int telephoneNo, final RechargeListener listener) {
		// The listener is used only inside the order callbacks, so checking it here makes a
		// missing listener fail at call time.
		if (null == listener) {
			throw new NullPointerException(TxError.MISS_RECHARGE_LISTENER.toString());
		}
		
		generateRechargeOrder(chargeChannel, telephoneNo, new GenerateRechargeOrderListener () {

			@Override
			public void onRechargeError(int transactionCode) {
				listener.onRechargeError(transactionCode);
			}
			
			@Override
			public void onSdkError(TxError txError) {
				listener.onGenerateOrderSdkError(txError);
			}
			
			@Override
			public void onFail(int responseCode, String responseMessage) {
				listener.onGenerateOrderFail(responseCode, responseMessage);
			}
			
			// The server-returned paymentTelephoneNo and the caller's telephoneNo both go into
			// DirectRechargeTask; standardPayUrl is not read.
			@Override
			public void onSuccess(int transactionCode, String standardPayUrl,
					int paymentTelephoneNo) {
				new DirectRechargeTask(TxBossAccount.context, merchantCode, merchantKey, paymentTelephoneNo, telephoneNo, listener).startTask();
			}
			
		});
	}
	
	/**
	 * 
	 * 支付宝充值：生成充值订单成功后，在主线程检测安全支付服务并发起支付<br>
	 * 
	 * @param activity 调用支付宝，不能为空，参考{@link android.app.Activity}
	 * @param transactionCode 支付项目编号
	 * @param listener 支付宝支付监听，不能为空
	 */
	public static void alipayRecharge(final Activity activity, final int transactionCode, final RechargeListener listener) {
		if (null == activity) {
			throw new NullPointerException(TxError.MISS_ACTIVITY.toString());
		}
		
		if (null == listener) {
			throw new NullPointerException(TxError.MISS_RECHARGE_LISTENER.toString());
		}
		
		// The caller's transactionCode fills generateRechargeOrder's telephoneNo parameter, and
		// the same value is passed again to AlipayRechargeTask.
		generateRechargeOrder(ChargeChannel.ALIPAY, transactionCode, new GenerateRechargeOrderListener () {

			@Override
			public void onRechargeError(int transactionCode) {
				listener.onRechargeError(transactionCode);
			}
			
			@Override
			public void onSdkError(TxError txError) {
				listener.onGenerateOrderSdkError(txError);
			}
			
			@Override
			public void onFail(int responseCode, String responseMessage) {
				listener.onGenerateOrderFail(responseCode, responseMessage);
			}
			
			// The parameter is named orderTransactionCode, so the Runnable's transactionCode still
			// refers to the outer final argument.
			@Override
			public void onSuccess(int orderTransactionCode, String standardPayUrl,
					final int paymentTelephoneNo) {
				// The handler is bound to the activity's main looper, so the detection and payment
				// below run on the main thread.
				Handler handler = new Handler(activity.getMainLooper());
				Runnable runable = new Runnable() {
					
					@Override
					public void run() {
						int result = AlipayCharge.detectSaftyPaymentService(activity, true);
						// Only a result of 0 starts the payment. Any other result ends the flow
						// here without calling the listener.
						if (0 == result) {
							new AlipayRechargeTask(activity, merchantCode, merchantKey, paymentTelephoneNo, transactionCode, listener).start2();
						}
					}
				};
				
				handler.post(runable);
			}
			
		});
	}

}
