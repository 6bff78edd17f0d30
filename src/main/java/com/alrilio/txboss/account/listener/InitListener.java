package com.alrilio.txboss.account.listener;

import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.error.TxError;

import java.util.List;

/**
 * 初始化监听器<br>
 * 回调在SDK的工作线程上进行(已绑定时在调用init的线程上)。
 */
public interface InitListener {

	/**
	 * 初始化成功
	 * 
	 * @param code 结果码
	 * @param message 结果信息
	 * @param accountList 设备绑定的账号列表
	 */
	void onSuccess(int code, String message, List<BindUserInfo> accountList);

	/**
	 * 已经绑定过，不再向服务器初始化
	 */
	void onBindedAlready();

	/**
	 * 服务器返回错误
	 */
	void onFail(int code, String message);

	/**
	 * SDK调用异常
	 */
	void onSdkError(TxError error);
}
