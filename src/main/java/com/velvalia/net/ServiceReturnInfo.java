package com.velvalia.net;

import com.velvalia.util.debug.JTLog;

import java.util.HashMap;

public class ServiceReturnInfo {
	private HashMap<String, String> xmlHashMap;
	public ServiceReturnInfo() {
		xmlHashMap = new HashMap<String, String>();
	}
	
	protected void reset() {
		xmlHashMap.clear();
	}
	
	public void put(String key, String value) {
		JTLog.d("ServiceReturn", "put: key -> " + key + " value -> " + value);
		xmlHashMap.put(key, value);
	}
	
	protected void put(String[] key, String value) {
		String key2 = "";
		for(String s : key) {
			key2 += s + "_";
		}
		assert key2.length() != 0;
		key2 = key2.substring(0, key2.length() - 1);
		
		JTLog.e("ServiceReturn", "put: key -> " + key2 + " value -> " + value);
		xmlHashMap.put(key2, value);
	}
	
	public String get(String key) {
		return xmlHashMap.get(key);
	}
	
	/** 响应xml中的服务器时间 */
	public String getTimeCurrent(){
		return get(KEY_SERVER_TIME);
	}

	
	/** XML标签参数名： */
	protected static final String KEY_SERVER_TIME 				= "TimeCurrent";
	protected static final String KEY_MESSAGE					= "message";
	protected static final String KEY_PRODUCT					= "product";
	protected static final String KEY_PRODUCT_VERSION			= "product_version";
	protected static final String KEY_DESCRIPTION				= "desc";
	protected static final String KEY_PRODUCT_FORCE_UPDATE		= "product_force_update";
	protected static final String KEY_DOWNLOAD_URL				= "download_url";
}
