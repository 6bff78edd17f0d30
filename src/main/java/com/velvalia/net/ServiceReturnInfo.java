/*
 * Stores values from a server response as a string map keyed by tag name, and logs every
 * insertion. The array form of put joins its parts with underscores to build one key.
 */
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
		String realKey = "";
		// For parts a and b the loop builds a_b_, and the trailing underscore is cut below; an
		// empty array leaves an empty key, and substring then throws.
		for(String s : key) {
			realKey += s + "_";
		}
		assert realKey.length() != 0;
		realKey = realKey.substring(0, realKey.length() - 1);
		
		JTLog.e("ServiceReturn", "put: key -> " + realKey + " value -> " + value);
		xmlHashMap.put(realKey, value);
	}
	
	public String get(String key) {
		// Returns null for a key that was never stored.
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
