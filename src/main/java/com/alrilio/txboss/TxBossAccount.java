package com.alrilio.txboss;

import android.content.Context;

import com.alrilio.txboss.account.api.BindAccountTask;
import com.alrilio.txboss.account.api.CheckUsernameTask;
import com.alrilio.txboss.account.api.GetDeviceInfoTask;
import com.alrilio.txboss.account.api.GetUserInfoTask;
import com.alrilio.txboss.account.api.InitAccountTask;
import com.alrilio.txboss.account.api.InstalledAppStatisticsTask;
import com.alrilio.txboss.account.api.LoginTask;
import com.alrilio.txboss.account.api.LogoutTask;
import com.alrilio.txboss.account.api.ModifyPasswordTask;
import com.alrilio.txboss.account.api.RefreshVerifyCodeTask;
import com.alrilio.txboss.account.api.RegisterTask;
import com.alrilio.txboss.account.api.RegistSmsVerifyCodeTask;
import com.alrilio.txboss.account.api.ResetPasswordTask;
import com.alrilio.txboss.account.api.RetrievePasswordSmsTask;
import com.alrilio.txboss.account.api.UpdateUserInfoTask;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.entity.TxUser;
import com.alrilio.txboss.account.listener.BindListener;
import com.alrilio.txboss.account.listener.CheckUsernameListener;
import com.alrilio.txboss.account.listener.GetDeviceInfoListener;
import com.alrilio.txboss.account.listener.GetUserInfoListener;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.account.listener.LoginListener;
import com.alrilio.txboss.account.listener.LogoutListener;
import com.alrilio.txboss.account.listener.ModifyPasswordListener;
import com.alrilio.txboss.account.listener.RefreshVerifyCodeListener;
import com.alrilio.txboss.account.listener.RegisterListener;
import com.alrilio.txboss.account.listener.ResetPasswordListener;
import com.alrilio.txboss.account.listener.SmsVerifyCodeListener;
import com.alrilio.txboss.account.listener.StatisticsInstalledAppListener;
import com.alrilio.txboss.account.listener.UpdateUserInfoListener;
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
	
	public static final String SERVER_ADDRESS_TYPE_RPODUCATION = "producation";
	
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
		
		TxBossBilling.merchantCode = null;
		TxBossBilling.merchantKey = null;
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
				|| SERVER_ADDRESS_TYPE_TEST251.equals(serverAddressType) || SERVER_ADDRESS_TYPE_RPODUCATION.equals(serverAddressType))) {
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
			
			TxBossBilling.merchantCode = "YOUR_TEST_MERCHANT_CODE";
			TxBossBilling.merchantKey = "YOUR_TEST_MERCHANT_KEY";
		} else if (SERVER_ADDRESS_TYPE_TEST251.equals(serverAddressType)) {
			accountServerAddress = "http://10.0.1.251:10000";
			TxBossAccount.billingServerAddress = "http://10.0.1.251:12000";
			
			TxBossBilling.merchantCode = "YOUR_TEST_MERCHANT_CODE";
			TxBossBilling.merchantKey = "YOUR_TEST_MERCHANT_KEY";
		} else if (SERVER_ADDRESS_TYPE_TEST96.equals(serverAddressType)) {
			accountServerAddress = "http://10.0.0.96:10000";
			TxBossAccount.billingServerAddress = "http://10.0.0.96:12000";
			
			TxBossBilling.merchantCode = "YOUR_TEST96_MERCHANT_CODE";
			TxBossBilling.merchantKey = "YOUR_TEST96_MERCHANT_KEY";
		} else if (SERVER_ADDRESS_TYPE_RPODUCATION.equals(serverAddressType)) {
			accountServerAddress = "http://account.service.example:10000";
			TxBossAccount.billingServerAddress = "http://account.service.example:12000";
			
			TxBossBilling.merchantCode = "YOUR_MERCHANT_CODE";
			TxBossBilling.merchantKey = "YOUR_MERCHANT_KEY";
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
	
	/**
	 * 
	 * 通过账号登录，账号用户名或注册时的手机号码均可以<br>
	 * 
	 * @param username 账号用户名或手机注册号码，不能为空
	 * @param password 账户登录密码，不能为空
	 * @param vcode 验证码，根据实际情况传递
	 * @param listener 登录监听器，不能为空
	 */
	public static void login(String username, String password, int vcode, LoginListener listener) {
		new LoginTask(context, accountServerAddress, username, password, vcode, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 获取用于注册的短信验证码<br>
	 * 
	 * @param mdn 安卓手机注册号码，不能为空
	 * @param listener 短信验证码监听器，不能为空
	 */
	public static void getSmsVerifyCodeForRegister(String mdn, SmsVerifyCodeListener listener) {
		new RegistSmsVerifyCodeTask(context, accountServerAddress, mdn, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 获取用于绑定账号的短信验证码<br>
	 * 
	 * @param mdn 安卓手机注册号码，不能为空
	 * @param listener 短信验证码监听器，不能为空
	 */
	public static void getSmsVerifyCodeForBind(String mdn, SmsVerifyCodeListener listener) {
		getSmsVerifyCodeForRegister(mdn, listener);
	}

	/**
	 * 
	 * 调用该方法，检查用户名是否存在<br>
	 * 
	 * @param username 用户名，不能为空
	 * @param listener 检查用户名监听器，不能为空
	 */
	public static void checkUsernameIsExist(String username, CheckUsernameListener listener) {
		new CheckUsernameTask(context, accountServerAddress, username, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，注册账号<br>
	 * 
	 * @param mdn 安卓手机注册号码，不能为空<br>
	 * 注：获取用于该手机的短信验证码，请调用getSmsVerifyCodeForRegister
	 * @param username 用户名，不能为空<br>
	 * 注：可通过checkUsernameIsExist方法检查用户名是否存在
	 * @param password 用户密码，不能为空
	 * @param smsVerifyCode 短信验证码
	 * @param listener 注册监听器，不能为空
	 */
	public static void register(String mdn, String username, String password, int smsVerifyCode, RegisterListener listener) {
		new RegisterTask(context, accountServerAddress, mdn, username, password, smsVerifyCode, appType, getHeaders(), appId, listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，通过账号绑定手机<br>
	 * 
	 * @param mdn 安卓手机注册号码，不能为空<br>
	 * 注：获取用于该手机的短信验证码，请调用getSmsVerifyCodeForBind
	 * @param username 用户名
	 * @param password 用户密码
	 * @param smsVerifyCode 短信验证码
	 * @param listener 绑定接口监听器，不能为空
	 */
	public static void bind(String mdn, String username, String password, int smsVerifyCode, BindListener listener) {
		new BindAccountTask(context, accountServerAddress, mdn, username, password, smsVerifyCode, appType, getHeaders(), listener).startTask();
	}

	/**
	 * 
	 * 调用该方法，获取找回密码，用户重置密码需要的短信验证码<br>
	 * 
	 * @param username 用户名，不能为空
	 * @param mdn 安卓手机注册号码，不能为空
	 * @param listener 短信验证码监听器，不能为空
	 */
	public static void getSmsVerifyCodeForResetPassword(String username, String mdn, SmsVerifyCodeListener listener) {
		new RetrievePasswordSmsTask(context, accountServerAddress, username, mdn, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，重置账号密码<br>
	 * 
	 * @param mdn 安卓手机注册号码，不能为空
	 * @param username 用户名
	 * @param newPassword 新密码
	 * @param verifyCode 短信验证码
	 * @param listener 重置密码接口监听器，不能为空
	 */
	public static void resetPassword(String mdn, String username, String newPassword, int verifyCode, ResetPasswordListener listener) {
		new ResetPasswordTask(context, accountServerAddress, mdn, username, newPassword, verifyCode, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，获取账号信息<br>
	 * 
	 * @param tag 账号信息的标志<br>
	 * 例如：base信息、wealth信息等
	 *  另外可通过<br>
	 *  TYPE_BASE--base信息<br>
	 *  TYPE_IDENTIFICATION--标志信息<br>
	 *  TYPE_ACTION--行为信息<br>
	 *  TYPE_APPLICATION--应用信息<br>
	 *  TYPE_WEALTH--财富信息<br>
	 *  TYPE_EXTRA--额外信息<br>
	 *  TYPE_DEVICE--设备信息<br>
	 *  TYPE_ALL--全部信息<br>
	 *  某一各类或组合来控制获取
	 *  例如，TYPE_BASE | TYPE_APPLICATION--base信息与应用信息
	 * @param listener 获取账号信息监听器，不能为空
	 */
	public static void getUserInfo(int tag, GetUserInfoListener listener) {
		new GetUserInfoTask(context, accountServerAddress, tag, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，修改账号登录密码<br>
	 * 
	 * @param oldPassword 原登录密码，不能为空
	 * @param newPassword 新登录密码，不能为空
	 * @param listener 修改密码接口监听器，不能为空
	 */
	public static void modifyPassword(String oldPassword, String newPassword, ModifyPasswordListener listener) {
		new ModifyPasswordTask(context, accountServerAddress, oldPassword, newPassword, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，修改账号信息<br>
	 * 
	 * @param txUser 修改的账号信息，不能为空
	 * @param listener 修改信息的接口监听器，不能为空
	 */
	public static void updateUserInfo(TxUser txUser, UpdateUserInfoListener listener) {
		new UpdateUserInfoTask(context, accountServerAddress, txUser, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，统计账号安装列表<br>
	 * 
	 * @param installedAppList 已安装的App列表，不能为空，包名
	 * @param listener 统计接口监听器，不能为空
	 */
	public static void statisticsInstalledApp(List<String> installedAppList, StatisticsInstalledAppListener listener) {
		new InstalledAppStatisticsTask(context, accountServerAddress, installedAppList, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，获取android设备的信息<br>
	 * 
	 * @param internalModelId 机型编号
	 * @param brand 品牌，不能为空
	 * @param model 类型，不能为空
	 * @param listener 获取设备接口监听器，不能为空
	 */
	public static void getDeviceInfo(int internalModelId, String brand, String model, GetDeviceInfoListener listener) {
		new GetDeviceInfoTask(context, accountServerAddress, internalModelId, brand, model, getHeaders(), listener).startTask();
	}

	/**
	 * 
	 * 调用该方法，登出账号<br>
	 * 
	 * @param listener 登出接口监听器，不能为空
	 */
	public static void logout(LogoutListener listener) {
		new LogoutTask(context, accountServerAddress, getHeaders(), listener).startTask();
	}
	
	/**
	 * 
	 * 调用该方法，刷新图片验证码<br>
	 * 
	 * @param listener 图片验证码刷新监听器，不能为空
	 */
	public static void refreshImageVerifyCode(RefreshVerifyCodeListener listener) {
		new RefreshVerifyCodeTask(context, accountServerAddress, getHeaders(), listener).startTask();
	}
}
