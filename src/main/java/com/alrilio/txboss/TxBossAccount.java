package com.alrilio.txboss;

import android.content.Context;

import com.alrilio.txboss.account.api.InitAccountTask;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.error.TxError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号相关API<br>
 * 
 * @see #init(Context, String, int, String, int, InitListener)
 * @see #login(String, String, int, LoginListener)
 * @see #getSmsVerifyCodeForRegister(String, SmsVerifyCodeListener)
 * @see #getSmsVerifyCodeForBind(String, SmsVerifyCodeListener)
 * @see #checkUsernameIsExist(String, CheckUsernameListener)
 * @see #register(String, String, String, int, RegisterListener)
 * @see #bind(String, String, String, int, BindListener)
 * @see #getSmsVerifyCodeForResetPassword(String, String, SmsVerifyCodeListener)
 * @see #resetPassword(String, String, String, int, ResetPasswordListener)
 * @see #getUserInfo(int, GetUserInfoListener)
 * @see #modifyPassword(String, String, ModifyPasswordListener)
 * @see #updateUserInfo(TxUser, UpdateUserInfoListener)
 * @see #statisticsInstalledApp(List, StatisticsInstalledAppListener)
 * @see #getDeviceInfo(int, String, String, GetDeviceInfoListener)
 * @see #logout(LogoutListener)
 * @see #refreshImageVerifyCode(RefreshVerifyCodeListener)
 * @see #release()
 * 
 */
public final class TxBossAccount {
	
	/**
	 * This operator will get base info of the account
	 */
	public static final int TYPE_BASE = 0x02;
	
	/**
	 * This operator will get identification of the account
	 */
	public static final int TYPE_IDENTIFICATION = 0x01;
	
	/**
	 * This operator will get all info of the account
	 */
	public static final int TYPE_ALL = 0x7F;
	
	/**
	 * This operator will get action info of the account
	 */
	public static final int TYPE_ACTION = 0x04;
	
	/**
	 * This operator will get application info of the account
	 */
	public static final int TYPE_APPLICATION = 0x08;
	
	/**
	 * This operator will get wealth info of the account
	 */
	public static final int TYPE_WEALTH = 0x10;
	
	/**
	 * This operator will get extra info of the account
	 */
	public static final int TYPE_EXTRA = 0x20;
	
	/**
	 * This operator will get device info of the account
	 */
	public static final int TYPE_DEVICE = 0x40;
	
	public static final String SERVER_ADDRESS_TYPE_PRODUCTION = "producation";
	
	public static final String SERVER_ADDRESS_TYPE_TEST250 = "test250";
	public static final String SERVER_ADDRESS_TYPE_TEST251 = "test251";
	public static final String SERVER_ADDRESS_TYPE_TEST96 = "test96";
	
	private static final String logTag = TxBossAccount.class.getName();
	
	private static String accountServerAddress = null;
	
	static Context context = null;
	
	static int appId = 0;
	
	private static int appType = 0;
	
	static Map<String, String> headers = null;
	
	static String billingServerAddress = null;

	public static Map<String, String> getHeaders() {
		return headers;
	}
	
	/**
	 * 
	 * 账号SDK释放<br>
	 * 
	 */
	public static void release() {
		context = null;
		accountServerAddress = null;
		appId = 0;
		appType = 0;
		headers = null;
	}

	/**
	 * 
	 * 账号SDK初始化<br>
	 * 
	 * @param context 上下文，不能为空
	 * @param serverAddressType 服务器地址类型，不容许为空
	 * @param appId 应用编号，账号系统分配给各个应用的唯一标识
	 * @param appKey 应用秘钥，不能为空
	 * @param appType 应用类型
	 * @param listener 初始化监听器，不能为空
	 */
	public static void init(Context context, String serverAddressType, int appId, String appKey, int appType, InitListener listener) {
		if (null == context) {
			throw new NullPointerException(TxError.MISS_CONTEXT.toString());
		}
		
		if (!(SERVER_ADDRESS_TYPE_TEST250.equals(serverAddressType) || SERVER_ADDRESS_TYPE_TEST96.equals(serverAddressType) 
				|| SERVER_ADDRESS_TYPE_TEST251.equals(serverAddressType) || SERVER_ADDRESS_TYPE_PRODUCTION.equals(serverAddressType))) {
			throw new IllegalArgumentException(TxError.SERVER_ADDRESS_TYPE_UNDEFINE.toString());
		}
		
		if (null == listener) {
			throw new NullPointerException(TxError.MISS_INIT_LISTENER.toString());
		}
		
		if (null == appKey) {
			throw new NullPointerException(TxError.MISS_LICENCE_VERIFY.toString());
		}
		
		TxBossAccount.context = context;
		
		if (SERVER_ADDRESS_TYPE_TEST250.equals(serverAddressType)) {
			accountServerAddress = "http://10.0.1.250:10000";
			TxBossAccount.billingServerAddress = "http://10.0.1.250:12000";
		} else if (SERVER_ADDRESS_TYPE_TEST251.equals(serverAddressType)) {
			accountServerAddress = "http://10.0.1.251:10000";
			TxBossAccount.billingServerAddress = "http://10.0.1.251:12000";
		} else if (SERVER_ADDRESS_TYPE_TEST96.equals(serverAddressType)) {
			accountServerAddress = "http://10.0.0.96:10000";
			TxBossAccount.billingServerAddress = "http://10.0.0.96:12000";
		} else if (SERVER_ADDRESS_TYPE_PRODUCTION.equals(serverAddressType)) {
			accountServerAddress = "http://account.service.example:10000";
			TxBossAccount.billingServerAddress = "http://account.service.example:12000";
		}
		
		TxBossAccount.appId = appId;
		
		TxBossAccount.appType = appType;
		
		headers = new HashMap<String, String>();
		headers.put("appId", appId + "");
		String nonceStr = Util.randomString();
		String sessionKey = Util.MD5(nonceStr + appKey);
		headers.put("nonceStr", nonceStr);
		headers.put("sessionKey", sessionKey);
		
		if (PreferenceHelper.getInstance(context).isBinded()) {
			listener.onBindedAlready();
		} else {
			new InitAccountTask(TxBossAccount.context, accountServerAddress, appType, getHeaders(), listener).startTask();
		}
	}
}
