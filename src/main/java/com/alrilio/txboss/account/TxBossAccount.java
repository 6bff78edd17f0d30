/*
 * Static entry point for an account SDK. init or debugInit runs first: it stores the context,
 * picks a base URL and builds a shared request header from the appId, a random nonce and a session
 * key, which is the MD5 of the nonce plus the licence. Each later operation throws if its listener
 * is null, reports other input problems through a response handler, then starts a worker thread.
 * The worker turns its inputs into a JSON request and posts it with Util.post to the base URL and
 * header, and the handler passes the result to the listener. Each operation has its own static
 * thread field, so a repeat call while that thread is alive does nothing. release joins the
 * workers and clears the context and URL.
 */
package com.alrilio.txboss.account;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alrilio.txboss.account.handler.BindResponseHandler;
import com.alrilio.txboss.account.handler.InitResponseHandler;
import com.alrilio.txboss.account.handler.LoginResponseHandler;
import com.alrilio.txboss.account.handler.LogoutResponseHandler;
import com.alrilio.txboss.account.handler.ModifyPasswordResponseHandler;
import com.alrilio.txboss.account.handler.ResetPasswordResponseHandler;
import com.alrilio.txboss.account.handler.UserInfoResponseHandler;
import com.alrilio.txboss.account.handler.RefreshVerifyCodeResponseHandler;
import com.alrilio.txboss.account.handler.RegisterResponseHandler;
import com.alrilio.txboss.account.handler.SmsVerifyCodeResponseHandler;
import com.alrilio.txboss.account.handler.UpdateUserInfoResponseHandler;
import com.alrilio.txboss.account.handler.CheckUsernameResponseHandler;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.entity.TxUser;
import com.alrilio.txboss.account.listener.BindListener;
import com.alrilio.txboss.account.listener.CheckUsernameListener;
import com.alrilio.txboss.account.listener.GetUserInfoListener;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.account.listener.LoginListener;
import com.alrilio.txboss.account.listener.LogoutListener;
import com.alrilio.txboss.account.listener.ModifyPasswordListener;
import com.alrilio.txboss.account.listener.RefreshVerifyCodeListener;
import com.alrilio.txboss.account.listener.RegisterListener;
import com.alrilio.txboss.account.listener.ResetPasswordListener;
import com.alrilio.txboss.account.listener.SmsVerifyCodeListener;
import com.alrilio.txboss.account.listener.UpdateUserInfoListener;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.account.util.json.JSONBindRequest;
import com.alrilio.txboss.account.util.json.JSONLoginRequest;
import com.alrilio.txboss.account.util.json.JSONLogoutRequest;
import com.alrilio.txboss.account.util.json.JSONPasswordChangeRequest;
import com.alrilio.txboss.account.util.json.JSONPasswordResetRequest;
import com.alrilio.txboss.account.util.json.JSONQueryUserInfoRequest;
import com.alrilio.txboss.account.util.json.JSONRefreshVerifyCodeRequest;
import com.alrilio.txboss.account.util.json.JSONRegistVerifyCodeRequest;
import com.alrilio.txboss.account.util.json.JSONRegisterRequest;
import com.alrilio.txboss.account.util.json.JSONRetrievePasswordVerifyCodeRequest;
import com.alrilio.txboss.account.util.json.JSONTXDRequest;
import com.alrilio.txboss.account.util.json.JSONUpdateUserInfoRequest;
import com.alrilio.txboss.account.util.json.JSONVerifyUserNameRequest;
import com.alrilio.txboss.account.util.json.entity.UserBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so the context, URL, header and thread fields are shared by every
 * caller and every worker thread in the process.
 */
public final class TxBossAccount {

	/**
	 * Log tag for logInfo; it is the fully qualified class name.
	 */
	private static final String TAG = TxBossAccount.class.getName();

	/**
	 * Server address types accepted by init; each of the three maps to exactly one base URL there,
	 * and any other string is rejected.
	 */
	public static final String SERVER_ADDRESS_TYPE_TEST = "test";
	public static final String SERVER_ADDRESS_TYPE_PRODUCTION = "producation";
	public static final String SERVER_ADDRESS_TYPE_TEST1 = "test1";

	/**
	 * Service flags, each a distinct power of two, so several can be OR-ed into one int and tested
	 * with a bitwise AND.
	 */
	public static final int TYPE_IDENTIFICATION = 0x00000001; // 认证服务
	public static final int TYPE_BASE = 0x00000002; // 基础服
	public static final int TYPE_ACTION = 0x00000004; // 行为服务
	public static final int TYPE_APPLICATION = 0x00000008; // 应用服务
	public static final int TYPE_WEALTH = 0x00000010; // 财富服务
	public static final int TYPE_EXTRA = 0x00000020; // 附加服务
	public static final int TYPE_DEVICE = 0x00000040; // 设备识别方案
	/**
	 * The OR of all seven flags: 0x01|0x02|0x04|0x08|0x10|0x20|0x40 = 0x7F, which is 127.
	 */
	public static final int TYPE_ALL = TYPE_IDENTIFICATION | TYPE_BASE | TYPE_ACTION | TYPE_APPLICATION | TYPE_WEALTH | TYPE_EXTRA | TYPE_DEVICE; // 全服务

	/**
	 * Null until init or debugInit succeeds and again after release; every operation except init
	 * checks it and reports SDK_NOT_INITED when it is null.
	 */
	private static Context context;
	/**
	 * One worker thread per operation, set when a request starts and set back to null by the
	 * worker after Util.post returns; a non-null, live value blocks new calls to the same
	 * operation.
	 */
	private static Thread initThread;
	private static Thread loginThread;
	private static Thread logoutThread;
	private static Thread bindThread;
	private static Thread smsRegisterThread;
	private static Thread smsResetPasswordThread;
	private static Thread spareThread;
	private static Thread refreshVerifyCodeThread;
	private static Thread registerThread;
	private static Thread resetPasswordThread;
	private static Thread userInfoThread;
	private static Thread modifyPasswordThread;
	private static Thread updateUserInfoThread;
	/**
	 * Copied in by init and debugInit; appType goes into the init, register and bind requests, and
	 * appId only into the register request.
	 */
	private static int appId;
	private static int appType;
	private static Thread idleThread;
	private static Thread checkUsernameThread;
	/**
	 * Target of every post except debugInit's own; set by init or debugInit and cleared by
	 * release.
	 */
	private static String baseUrl;
	/**
	 * Rebuilt on every init or debugInit call and sent with every post; release does not clear it.
	 */
	private static Map<String, String> header;

	/**
	 * Replaces the whole map, so each init produces a fresh nonce and session key. The licence
	 * itself is never put in the header; only the MD5 of nonce followed by licence is sent.
	 */
	private static void buildHeader(int appId, String verifyLicence) {
		header = new HashMap<String, String>();
		header.put("appId", appId+"");
		String nonceStr = Util.randomString();
		String sessionKey = Util.MD5(nonceStr + verifyLicence);
		// Only the appId and nonce are logged; the licence and session key are not.
		logInfo("appId="+appId);
		logInfo("nonceStr="+nonceStr);
		header.put("nonceStr", nonceStr);
		header.put("sessionKey", sessionKey);
	}

	/**
	 * Returns the same map instance the workers post with, so entries changed through it affect
	 * later requests; it is null before the first init.
	 */
	public static Map<String, String> getHeader() {
		return header;
	}

	/**
	 * Blocks the caller until each running worker finishes, one thread after another in this
	 * order. Called on the main thread, it therefore waits for any network posts still in
	 * progress. The header, appId and appType stay set. Until init runs again, every operation
	 * reports SDK_NOT_INITED.
	 */
	public static void release() {
		waitForThread(bindThread);
		bindThread = null;

		waitForThread(initThread);
		initThread = null;

		waitForThread(loginThread);
		loginThread = null;

		waitForThread(logoutThread);
		logoutThread = null;

		waitForThread(smsRegisterThread);
		smsRegisterThread = null;

		waitForThread(smsResetPasswordThread);
		smsResetPasswordThread = null;

		waitForThread(modifyPasswordThread);
		modifyPasswordThread = null;

		waitForThread(resetPasswordThread);
		resetPasswordThread = null;

		waitForThread(spareThread);
		spareThread = null;

		waitForThread(userInfoThread);
		userInfoThread = null;

		waitForThread(refreshVerifyCodeThread);
		refreshVerifyCodeThread = null;

		waitForThread(registerThread);
		registerThread = null;

		waitForThread(idleThread);
		idleThread = null;

		waitForThread(updateUserInfoThread);
		updateUserInfoThread = null;

		waitForThread(checkUsernameThread);
		checkUsernameThread = null;

		context = null;
		baseUrl = null;
	}

	/**
	 * A thread that is null or already finished is skipped.
	 */
	private static void waitForThread(Thread thread) {
		if (thread != null && thread.isAlive()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// An interrupt is printed and the wait ends early, so release goes on to the next
				// thread without that one having finished.
				e.printStackTrace();
			}
		}
	}

	/**
	 * SDK初始化接口
	 * <p/>
	 * <b>注意</b>:该接口必须在其余接口调用前完成初始化
	 * 
	 * @param context
	 *            应用当前的context,<b>不能为空</b>
	 * @param serverAddressType
	 *            服务器地址类型,<b>不能为空</b><br/>
	 *            testing:请使用SERVER_ADDRESS_TYPE_TEST<br/>
	 *            producation:请使用SERVER_ADDRESS_TYPE_PRODUCTION
	 * @param appId
	 *            应用标识
	 * @param verifyLicence
	 *            应用licence,<b>不能为空</b>
	 * @param appType
	 *            应用类型
	 * @param listener
	 *            接口回调<br/>
	 *            注：该listener不能为null
	 */
	public static void init(Context context, String serverAddressType, int appId, String verifyLicence, int appType, InitListener listener) {

		// Checks run in order: context, address type, listener, licence. Each failure throws
		// rather than calling the listener.
		if (context == null) {
			throw new NullPointerException(TxError.MISS_CONTEXT.toString());
		}

		// 地址校验
		if (!(SERVER_ADDRESS_TYPE_TEST.equals(serverAddressType) || SERVER_ADDRESS_TYPE_PRODUCTION.equals(serverAddressType) || SERVER_ADDRESS_TYPE_TEST1.equals(serverAddressType))) {
			throw new IllegalArgumentException(TxError.SERVER_ADDRESS_TYPE_UNDEFINE.toString());
		}

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_INIT_LISTENER.toString());
		}

		if (verifyLicence == null) {
			throw new NullPointerException(TxError.MISS_LICENCE_VERIFY.toString());
		}

		// Shared state is assigned only after every check passes, so a rejected call leaves the
		// earlier configuration as it was.
		TxBossAccount.context = context;

		// The three branches match the three types accepted above, so baseUrl is always set here.
		if (SERVER_ADDRESS_TYPE_TEST.equals(serverAddressType)) {
			baseUrl = "http://10.0.1.250:10000";
		} else if (SERVER_ADDRESS_TYPE_PRODUCTION.equals(serverAddressType)) {
			baseUrl = "http://auth.service.example:10000";
		} else if (SERVER_ADDRESS_TYPE_TEST1.equals(serverAddressType)) {
			baseUrl = "http://10.0.0.96:10000";
		}

		TxBossAccount.appId = appId;
		TxBossAccount.appType = appType;

		// The header is built before the bound check, so later operations have a header even when
		// init returns early.
		buildHeader(appId, verifyLicence);

		// If the preference store says the device is already bound, the listener is told through
		// onAlreadyBound on this thread and no request is sent.
		if (PreferenceHelper.getInstance(context).isBinded()) {
			new InitResponseHandler(context, new Handler(), listener).onAlreadyBound();
			return;
		}

		// If an earlier init is still running, this call updates context, URL and header but sends
		// nothing, and this listener is never called.
		if (initThread == null || !initThread.isAlive()) {

			// Created on the calling thread, so new Handler() uses that thread's Looper; Android
			// throws if the calling thread has no Looper.
			final InitResponseHandler handler = new InitResponseHandler(context, new Handler(), listener);

			// The request body is built on the calling thread before the worker starts, unlike
			// most operations below, which build it inside the worker.
			final String json = JSONTXDRequest.toJSON(context, appType);

			initThread = new Thread() {
				public void run() {
					logInfo("create txd:" + baseUrl);
					logInfo("create txd:" + json);
					Util.post(baseUrl, header, json, handler);

					// The worker clears its own field once the post returns, so a later init can
					// start a new request.
					initThread = null;
				};
			};
			initThread.start();
		}
	}

	/**
	 * Debug toolkit 用于测试的接口调用
	 * 
	 * @param context
	 * @param url
	 * @param appId
	 * @param verifyLicence
	 * @param appType
	 * @param listener
	 */
	public static void debugInit(Context context, String url, int appId, String verifyLicence, int appType, InitListener listener) {

		// Same flow as init, but the URL comes straight from the caller, the licence is not
		// checked for null and there is no already-bound shortcut.
		if (context == null) {
			throw new NullPointerException(TxError.MISS_CONTEXT.toString());
		}

		if (url == null) {
			throw new NullPointerException(TxError.MISS_URL.toString());
		}

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_INIT_LISTENER.toString());
		}

		TxBossAccount.context = context;

		baseUrl = url;

		TxBossAccount.appId = appId;
		TxBossAccount.appType = appType;

		buildHeader(appId, verifyLicence);

		if (initThread == null || !initThread.isAlive()) {

			final InitResponseHandler handler = new InitResponseHandler(context, new Handler(), listener);

			final String json = JSONTXDRequest.toJSON(context, appType);

			initThread = new Thread() {
				public void run() {
					logInfo("create txd:" + url);
					logInfo("create txd:" + json);
					// Posts to the captured url argument rather than the baseUrl field, so a later
					// init that changes baseUrl does not redirect this request.
					Util.post(url, header, json, handler);

					initThread = null;
				};
			};
			initThread.start();
		}
	}

	/**
	 * 登录接口
	 * 
	 * @param account
	 *            账号
	 * @param password
	 *            密码
	 * @param loginType
	 *            登录类型
	 * @param listener
	 *            接口回调<br/>
	 *            注：该listener不能为null
	 */
	public static void login(final String account, final String password, final int loginType, LoginListener listener) {
		// Only a null listener throws; every other problem is reported through the handler's
		// onError on the calling thread.
		if (listener == null) {
			throw new NullPointerException(TxError.MISS_LOGIN_LISTENER.toString());
		}

		// A call made while a login is still running is ignored, and its listener is never
		// notified.
		if (loginThread == null || !loginThread.isAlive()) {

			// The handler is built before the context check because it carries the error reports;
			// at this point it may receive a null context.
			final LoginResponseHandler handler = new LoginResponseHandler(context, account, password, new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			if (account == null || account.length() == 0) {
				handler.onError(TxError.MISS_ACCOUNT.code(), TxError.MISS_ACCOUNT.toString());
				return;
			}

			if (password == null || password.length() == 0) {
				handler.onError(TxError.MISS_PASSWORD.code(), TxError.MISS_PASSWORD.toString());
				return;
			}

			loginThread = new Thread() {
				public void run() {
					// The JSON is built on the worker thread from the static context as it stands
					// when the worker runs.
					String json = JSONLoginRequest.toJSON(context, account, password, loginType);
					logInfo("login:" + baseUrl);
					Util.post(baseUrl, header, json, handler);

					loginThread = null;
				};
			};
			loginThread.start();
		}
	}

	/**
	 * 发送验证码接口
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @param listener
	 *            接口回调 <br>
	 *            注：该listener不能为null
	 */
	public static void getSmsVerifyCodeForRegister(final String phoneNumber, SmsVerifyCodeListener listener) {
		if (listener == null) {
			throw new NullPointerException(TxError.MISS_SMS_VERIFY_CODE_LISTENER.toString());
		}

		// Shares its thread field with getSmsVerifyCodeForBind, so a request for either purpose
		// blocks the other until it finishes.
		if (smsRegisterThread == null || !smsRegisterThread.isAlive()) {

			final SmsVerifyCodeResponseHandler handler = new SmsVerifyCodeResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			if (phoneNumber == null || phoneNumber.length() == 0) {
				handler.onError(TxError.MISS_PHONE_NUMBER.code(), TxError.MISS_PHONE_NUMBER.toString());
				return;
			}

			smsRegisterThread = new Thread() {
				public void run() {

					String json = JSONRegistVerifyCodeRequest.toJSON(context, phoneNumber);
					logInfo("obtainRegistVerifyCode:" + baseUrl);
					logInfo("obtainRegistVerifyCode:" + json);
					Util.post(baseUrl, header, json, handler);

					smsRegisterThread = null;
				};
			};
			smsRegisterThread.start();
		}
	}

	/**
	 * 获取绑定验证码(与获取注册验证码相同)
	 * 
	 * @param phoneNumber
	 * @param listener
	 */
	public static void getSmsVerifyCodeForBind(String phoneNumber, SmsVerifyCodeListener listener) {
		// Delegates unchanged, so bind and register codes use the same request, handler and
		// thread.
		getSmsVerifyCodeForRegister(phoneNumber, listener);
	}

	/**
	 * 验证用户名是否存在
	 * 
	 * @param userName
	 *            用户名
	 * @param listener
	 *            验证接口的回调 <br/>
	 *            注：该listener不能为null
	 */
	public static void checkUsernameIsExist(final String userName, CheckUsernameListener listener) {
		if (listener == null) {
			throw new NullPointerException(TxError.MISS_VERIFY_USERNAME_LISTENER.toString());
		}

		if (checkUsernameThread == null || !checkUsernameThread.isAlive()) {

			final CheckUsernameResponseHandler handler = new CheckUsernameResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			if (userName == null || userName.length() == 0) {
				handler.onError(TxError.MISS_USERNAME.code(), TxError.MISS_USERNAME.toString());
				return;
			}

			checkUsernameThread = new Thread() {
				public void run() {

					// The body is built from the username alone; no context is passed to the JSON
					// builder.
					String json = JSONVerifyUserNameRequest.toJSON(userName);
					logInfo("verifyUserName:" + baseUrl);
					logInfo("verifyUserName:" + json);
					Util.post(baseUrl, header, json, handler);

					checkUsernameThread = null;
				};
			};
			checkUsernameThread.start();
		}
	}

	/**
	 * 注册
	 * 
	 * @param phoneNumber
	 * @param username
	 * @param verifyCode
	 * @param registerType
	 *            注册类别
	 * @param listener
	 *            实现注册回调 <br/>
	 *            注：该listener不能为null
	 */
	public static void register(String phoneNumber, String username, String verifyCode, int registerType, RegisterListener listener) {

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_REGISTER_LISTENER.toString());
		}

		if (registerThread == null || !registerThread.isAlive()) {

			// The handler also receives the verify code, so it can use it when the response comes
			// back.
			final RegisterResponseHandler handler = new RegisterResponseHandler(context, verifyCode, new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			if (phoneNumber == null || phoneNumber.length() == 0) {
				handler.onError(TxError.MISS_PHONE_NUMBER.code(), TxError.MISS_PHONE_NUMBER.toString());
				return;
			}

			if (username == null || username.length() == 0) {
				handler.onError(TxError.MISS_USERNAME.code(), TxError.MISS_USERNAME.toString());
				return;
			}

			if (verifyCode == null || verifyCode.length() == 0) {
				handler.onError(TxError.MISS_PASSWORD.code(), TxError.MISS_PASSWORD.toString());
				return;
			}

			// Final copies let the anonymous thread class capture the parameters.
			final String finalPhoneNumber = phoneNumber;
			final String finalUsername = username;
			final String finalVerifyCode = verifyCode;
			final int finalRegisterType = registerType;

			registerThread = new Thread() {
				public void run() {

					// The only request that carries both appId and appType.
					String json = JSONRegisterRequest.toJSON(context, finalPhoneNumber, finalUsername, finalVerifyCode, finalRegisterType, appId, appType);
					logInfo("retist:" + baseUrl);
					Util.post(baseUrl, header, json, handler);

					registerThread = null;
				};
			};
			registerThread.start();
		}
	}

	/**
	 * 绑定接口
	 * 
	 * @param mobile
	 *            手机号码
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param bindType
	 *            绑定类型
	 * @param listener
	 *            绑定回调<br/>
	 *            注：该listener不能为null
	 */
	public static void bind(String mobile, String username, String password, int bindType, BindListener listener) {

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_BIND_LISTENER.toString());
		}

		if (bindThread == null || !bindThread.isAlive()) {

			// The handler also receives the password, so it can use it when the response comes
			// back.
			final BindResponseHandler handler = new BindResponseHandler(context, password, new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			if (mobile == null || mobile.length() == 0) {
				handler.onError(TxError.MISS_PHONE_NUMBER.code(), TxError.MISS_PHONE_NUMBER.toString());
				return;
			}

			if (username == null || username.length() == 0) {
				handler.onError(TxError.MISS_USERNAME.code(), TxError.MISS_USERNAME.toString());
				return;
			}

			if (password == null || password.length() == 0) {
				handler.onError(TxError.MISS_PASSWORD.code(), TxError.MISS_PASSWORD.toString());
				return;
			}

			bindThread = new Thread() {
				public void run() {

					// The parameters are used directly in the anonymous class, which relies on
					// them being effectively final (Java 8 or later).
					String json = JSONBindRequest.toJSON(context, mobile, username, password, appType, bindType);
					logInfo("bind:" + baseUrl);
					Util.post(baseUrl, header, json, handler);

					bindThread = null;
				};
			};
			bindThread.start();
		}
	}

	/**
	 * 获取找回密码验证码接口 服务类别:账户服务
	 * 
	 * @param username
	 * @param phoneNumber
	 * @param listener
	 *            <b>注</b>：该listener不能为null
	 */
	public static void getSmsVerifyCodeForResetPassword(final String username, final String phoneNumber, SmsVerifyCodeListener listener) {
		if (listener == null) {
			throw new NullPointerException(TxError.MISS_SMS_VERIFY_CODE_LISTENER.toString());
		}

		if (smsResetPasswordThread == null || !smsResetPasswordThread.isAlive()) {

			final SmsVerifyCodeResponseHandler handler = new SmsVerifyCodeResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			// The phone number is checked before the username, so with both missing the error is
			// MISS_PHONE_NUMBER; resetPassword checks them the other way round.
			if (phoneNumber == null || phoneNumber.length() == 0) {
				handler.onError(TxError.MISS_PHONE_NUMBER.code(), TxError.MISS_PHONE_NUMBER.toString());
				return;
			}

			if (username == null || username.length() == 0) {
				handler.onError(TxError.MISS_USERNAME.code(), TxError.MISS_USERNAME.toString());
				return;
			}

			smsResetPasswordThread = new Thread() {
				public void run() {

					String json = JSONRetrievePasswordVerifyCodeRequest.toJSON(context, username, phoneNumber);
					logInfo("obtainRetrievePasswordVerifyCode:" + baseUrl);
					logInfo("obtainRetrievePasswordVerifyCode:" + json);
					Util.post(baseUrl, header, json, handler);

					smsResetPasswordThread = null;
				};
			};
			smsResetPasswordThread.start();
		}
	}

	/**
	 * 接口介绍：找回密码接口 服务类别:账户服务
	 * 
	 * @param username
	 * @param phoneNumber
	 * @param resetPassword
	 * @param resetPasswordType
	 * @param listener
	 */
	public static void resetPassword(String username, String phoneNumber, String resetPassword, int resetPasswordType, ResetPasswordListener listener) {

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_RESET_PASSWORD_LISTENER.toString());
		}

		if (resetPasswordThread == null || !resetPasswordThread.isAlive()) {

			final ResetPasswordResponseHandler handler = new ResetPasswordResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			// The username is checked first here, so with both missing the error is MISS_USERNAME.
			if (username == null || username.length() == 0) {
				handler.onError(TxError.MISS_USERNAME.code(), TxError.MISS_USERNAME.toString());
				return;
			}

			if (phoneNumber == null || phoneNumber.length() == 0) {
				handler.onError(TxError.MISS_PHONE_NUMBER.code(), TxError.MISS_PHONE_NUMBER.toString());
				return;
			}

			if (resetPassword == null || resetPassword.length() == 0) {
				handler.onError(TxError.MISS_PASSWORD.code(), TxError.MISS_PASSWORD.toString());
				return;
			}

			final String finalUsername = username;
			final String finalPhoneNumber = phoneNumber;
			final String finalResetPassword = resetPassword;
			final int finalResetPasswordType = resetPasswordType;

			resetPasswordThread = new Thread() {
				public void run() {

					String json = JSONPasswordResetRequest.toJSON(context, finalUsername, finalPhoneNumber, finalResetPassword, finalResetPasswordType);
					logInfo("passwordReset:" + baseUrl);
					Util.post(baseUrl, header, json, handler);

					resetPasswordThread = null;
				};
			};
			resetPasswordThread.start();
		}
	}

	/**
	 * 获取用户信息接口 服务类别:账户服务
	 * 
	 * @param authWay
	 * @param listener
	 *            <b>注</b>：该listener不能为null
	 */
	public static void getUserInfo(int authWay, GetUserInfoListener listener) {
		if (listener == null) {
			throw new NullPointerException(TxError.MISS_GET_USERINFO_LISTENER.toString());
		}

		if (userInfoThread == null || !userInfoThread.isAlive()) {

			final UserInfoResponseHandler handler = new UserInfoResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			// authWay is not validated; whatever int is given goes into the request.
			final int finalAuthWay = authWay;

			userInfoThread = new Thread() {
				public void run() {
					String json = JSONQueryUserInfoRequest.toJSON(context, finalAuthWay);
					logInfo("queryUserInfo:" + baseUrl);
					logInfo("queryUserInfo:" + json);
					Util.post(baseUrl, header, json, handler);

					userInfoThread = null;
				};
			};
			userInfoThread.start();
		}
	}

	/**
	 * 修改密码接口
	 * 
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 * @param listener
	 *            接口回调<br/>
	 *            注：该listener不能为null
	 */
	public static void modifyPassword(String oldPassword, String newPassword, ModifyPasswordListener listener) {

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_MODIFY_PASSWORD_LISTENER.toString());
		}

		if (modifyPasswordThread == null || !modifyPasswordThread.isAlive()) {

			// The handler also receives the new password, so it can use it when the response comes
			// back.
			final ModifyPasswordResponseHandler handler = new ModifyPasswordResponseHandler(context, newPassword, new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			if (oldPassword == null || oldPassword.length() == 0) {
				handler.onError(TxError.MISS_OLD_PASSWORD.code(), TxError.MISS_OLD_PASSWORD.toString());
				return;
			}

			if (newPassword == null || newPassword.length() == 0) {
				handler.onError(TxError.MISS_NEW_PASSWORD.code(), TxError.MISS_NEW_PASSWORD.toString());
				return;
			}

			final String finalOldPassword = oldPassword;
			final String finalNewPassword = newPassword;

			modifyPasswordThread = new Thread() {
				public void run() {

					String json = JSONPasswordChangeRequest.toJSON(context, finalOldPassword, finalNewPassword);
					logInfo("passwordChange:" + baseUrl);
					Util.post(baseUrl, header, json, handler);

					modifyPasswordThread = null;
				};
			};
			modifyPasswordThread.start();
		}

	}

	/**
	 * 更新用户基本信息
	 * 
	 * @param user
	 * @param listener
	 */
	public static void updateUserInfo(TxUser user, UpdateUserInfoListener listener) {

		if (listener == null) {
			// Unlike the other operations, the message is a literal string rather than a TxError
			// value.
			throw new NullPointerException("需要设置一个UpdateUserInfoListener");
		}

		if (updateUserInfoThread == null || !updateUserInfoThread.isAlive()) {

			final UpdateUserInfoResponseHandler handler = new UpdateUserInfoResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			// A null user returns quietly: no request is sent and the listener is not called.
			if (user == null) {
				return;
			}

			// Only these six fields are copied from TxUser into UserBase. The copy is made on the
			// calling thread, so later changes to user do not change the request.
			final UserBase userBase = new UserBase();
			userBase.setDateOfBirth(user.getDateOfBirth());
			userBase.setEmail(user.getEmail());
			userBase.setGender(user.getGender());
			userBase.setQqNumber(user.getQqNumber());
			userBase.setSinaWeibo(user.getSinaWeibo());
			userBase.setUserRealName(user.getUserRealName());

			updateUserInfoThread = new Thread() {
				public void run() {

					String json = JSONUpdateUserInfoRequest.toJSON(context, userBase);
					logInfo("passwordChange:" + baseUrl);
					logInfo("passwordChange:" + json);
					Util.post(baseUrl, header, json, handler);

					updateUserInfoThread = null;
				};
			};
			updateUserInfoThread.start();
		}

	}

	/**
	 * 登出接口
	 * 
	 * @param listener
	 *            当注销时，返回注销结果
	 */
	public static void logout(LogoutListener listener) {

		if (listener == null) {
			throw new NullPointerException(TxError.MISS_LOGOUT_LISTENER.toString());
		}

		if (logoutThread == null || !logoutThread.isAlive()) {

			// Logout sends only the context-derived body; no user input is checked.
			final LogoutResponseHandler handler = new LogoutResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			logoutThread = new Thread() {
				public void run() {

					String json = JSONLogoutRequest.toJSON(context);
					logInfo("logout:" + baseUrl);
					logInfo("logout:" + json);
					Util.post(baseUrl, header, json, handler);

					logoutThread = null;
				};
			};
			logoutThread.start();
		}
	}

	/**
	 * 刷新图片验证码
	 * 
	 * @param listener
	 */
	public static void refreshImageVerifyCode(RefreshVerifyCodeListener listener) {
		if (listener == null) {
			throw new NullPointerException(TxError.MISS_REFRESH_VERIFY_CODE_LISTENER.toString());
		}

		if (refreshVerifyCodeThread == null || !refreshVerifyCodeThread.isAlive()) {

			final RefreshVerifyCodeResponseHandler handler = new RefreshVerifyCodeResponseHandler(new Handler(), listener);

			if (context == null) {
				handler.onError(TxError.SDK_NOT_INITED.code(), TxError.SDK_NOT_INITED.toString());
				return;
			}

			// Like logout, there is no input beyond the listener, so the only early failure is
			// SDK_NOT_INITED.
			refreshVerifyCodeThread = new Thread() {
				public void run() {
					String json = JSONRefreshVerifyCodeRequest.toJSON(context);
					logInfo("refreshVerifyCode:" + baseUrl);
					logInfo("refreshVerifyCode:" + json);
					Util.post(baseUrl, header, json, handler);

					refreshVerifyCodeThread = null;
				};
			};
			refreshVerifyCodeThread.start();
		}
	}

	/**
	 * All diagnostics go to Log.i under TAG. The login, register, bind, reset-password and
	 * modify-password requests log only the URL, while the other requests also log their JSON
	 * body.
	 */
	private static void logInfo(String message) {
		Log.i(TAG, message);
	}
}
