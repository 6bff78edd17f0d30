package com.alrilio.txboss.json;

/**
 * JSON 请求基类<br>
 * 公共字段(apiVersion, cmdid, txid, eid, oamid, timestamp, token)及其读写方法见
 * {@link com.alrilio.txboss.account.util.json.JSONRequestBase}，此类再加上各请求 params 的基类。
 */
public class JSONRequestBase extends com.alrilio.txboss.account.util.json.JSONRequestBase {

	/**
	 * 请求参数基类，各请求的 Params 继承它
	 */
	public static class BaseParams {
	}
}
