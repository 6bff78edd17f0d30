/*
 * Lists every error the library can report, each with a Chinese message meant for display.
 * toString returns that message rather than the constant name, and code() returns the constant's
 * ordinal, so each numeric code is fixed only by declaration order.
 */
package com.alrilio.txboss.error;

public enum TxError {

	/**
	 * UNDEFINE is declared first, so its code is 0 and SDK_NOT_INITED is 1; inserting, removing or
	 * reordering any constant shifts the code of every constant after it.
	 */
	UNDEFINE("未知错误"),SDK_NOT_INITED("由于网络原因，SDK未初始化。请您确保网络通畅并重启应用。"), MISS_CONTEXT("缺少context")

	, MISS_INIT_LISTENER("需要设置一个InitListener")

	, MISS_ACCOUNT("账号不能是空")

	, MISS_PASSWORD("密码不能是空") , MISS_LOGIN_LISTENER("需要设置一个LoginListener")

	, MISS_PHONE_NUMBER("手机号码不能是空") , MISS_SMS_VERIFY_CODE_LISTENER("需要设置一个SMSVerifyCodeListener")

	, MISS_USERNAME("用户名不能是空") , MISS_VERIFY_USERNAME_LISTENER("需要设置一个VerifyUserNameListener") , MISS_REGISTER_LISTENER("需要设置一个RegisterListener") , MISS_BIND_LISTENER("需要设置一个BindListener") , MISS_VERIFY_CODE("验证码不能是空") , MISS_RESET_PASSWORD_LISTENER(
					"需要设置一个ResetPasswordListener") , MISS_GET_USERINFO_LISTENER("需要设置一个GetUserInfoListener") , MISS_MODIFY_PASSWORD_LISTENER("需要设置一个ModifyPasswordListener") ,

	MISS_NEW_PASSWORD("新密码不能是空") , MISS_OLD_PASSWORD("旧密码不能是空")

	, MISS_UPDATE_USERINFO_LISTENER("需要设置一个UpdateUserInfoListener")

	, MISS_LOGOUT_LISTENER("需要设置一个LogoutListener") , MISS_REFRESH_VERIFY_CODE_LISTENER("需要设置一个RefreshVerifyCodeListener") , CONNECT_NET_FAIL("网络连接失败") , BIND_FAIL("绑定失败") , LOGIN_FAIL("登陆失败") , LOGOUT_FAIL("退出失败") , MODIFY_PASSWORD_FAIL("密码修改失败")

	, RESET_PASSWORD_FAIL("密码重置失败")

	, GET_DEVICE_INFO_FAIL("获取设备信息失败")

	, GET_USER_INFO_FAIL("获取用户信息失败")

	, REFRESH_FAIL("刷新失败")

	, MISS_USER_INFO("缺少用户信息") , UPDATE_USER_INFO_FAIL("更新用户信息失败") , REGISTER_FAIL("注册失败") , GET_SMS_VERIFY_CODE_FAIL("获取短信码失败") , STATISTICS_INSTALLED_APP_FAIL("统计已安装运用失败") , VERIFY_FAIL("验证失败") , INIT_FAIL("初始化失败") , MISS_URL("URL不能为空") , MISS_LICENCE_VERIFY("licenceVerify不能为空") , GENERATE_RECHARGE_ORDER_FAIL("生成充值订单失败") , QUERY_RECHARGE_AND_CONSUME_RECORDS_FAIL("获取充值和消费记录失败") , QUERY_ORDER_INFO_FAIL("查询订单信息失败") , MISS_RECHARGE_CHANNEL_PRICE_LISTENER("需要设置一个RechargeChannelPriceListener回调") , QUERY_RECHARGE_CHANNEL_PRICE_FAIL("查询充值渠道的定价信息失败") , MISS_GENERATE_RECHARGE_ORDERS_LISTENER("需要设置一个GenerateRechargeOrdersListener回调") , MISS_GET_RECHARGE_AND_CONSUME_RECORDS_LISTENER("需要设置一个GetRechargeAndConsumeRecordsListener回调") , MISS_GET_ORDER_INFO_LISTENER(
					"需要设置一个GetOrderInfoListener回调") , MISS_RECHARGE_LISTENER("需要设置一个RechargeListener回调") , MISS_VENDOR("设备厂商不能为空") , MISS_MODEL("设备类型不能为空") , MISS_APP_LIST("APP列表不能为空") , MISS_GET_DEVICE_INFO_LISTENER("需要设置一个GetDeviceInfoListener回调") , CHARGE_POINT_UNMATCH_CHARGE_CHANNEL("计费点与充值渠道不匹配") , MISS_ACTIVITY("activity不能为空") , SERVER_ADDRESS_TYPE_UNDEFINE("服务地址类型未定义");

	/**
	 * Set once by the constructor and not changed afterwards.
	 */
	private String message;

	TxError(String message) {
		this.message = message;
	}

	@Override
	public final String toString() {
		return message;
	}

	/**
	 * Uses ordinal(), so MISS_CONTEXT gives 2; codes are not stored anywhere and stay stable only
	 * while the declaration order does.
	 */
	public final int code() {
		return this.ordinal();
	}

}
