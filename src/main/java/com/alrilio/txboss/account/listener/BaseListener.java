/*
 * Declares two failure callbacks, each passed an integer code and a text description.
 */
package com.alrilio.txboss.account.listener;

/**
 * 监听器基类接口
 * 
 */
public interface BaseListener {

	void onFail(int errorCode, String desc);

	void onSdkError(int errorCode, String desc);
}
