package com.velvalia.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the speech/handwriting engine SDK's ParamProcessor, which can't be had here: a
 * config is a list of key=value pairs, written as one string "key=value,key=value" that the engine
 * calls take. A key added again replaces its earlier value.
 */
public class ParamProcessor {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public String getStringConfig() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** Reads a string made by getStringConfig back into the pairs; null or "" gives none. */
	public void parseStringConfig(String config) {
		params.clear();
		if (config == null) {
			return;
		}
		for (String pair : config.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}
}
