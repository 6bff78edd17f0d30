/*
 * Receives the result of a ServerConnector request: the request type constant and the values
 * parsed from the response.
 */
package com.velvalia.net;

/**
 * 网络通讯回调类
 */
public interface ConnectionCallBack {
	public void serverReturnSucceed(int type, ServiceReturnInfo info);
	public void serverReturnFailed(int type, ServiceReturnInfo info);
}
