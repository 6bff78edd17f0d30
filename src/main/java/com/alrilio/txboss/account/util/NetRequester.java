/*
 * Sends one HTTP request and reads the whole reply body as UTF-8 text. Settings are held in fields
 * by the chained setters until requestText runs, and the method defaults to POST, the only
 * RequestMethod value. Thread interruption is checked before connecting and again after reading,
 * so a cancelled worker gets InterruptedException instead of a result.
 */
package com.alrilio.txboss.account.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求<br>
 * HttpURLConnection 按 JVM 的 http.proxyHost / http.proxyPort 设置走代理。
 */
public class NetRequester {

	public enum RequestMethod {
		POST
	}

	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	private String url;
	private RequestMethod requestMethod = RequestMethod.POST;
	private String postBody;
	private Map<String, String> headers;

	public NetRequester setUrl(String url) {
		this.url = url;
		return this;
	}

	public NetRequester setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}

	public NetRequester setPostBody(String postBody) {
		this.postBody = postBody;
		return this;
	}

	public NetRequester setHeaders(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * 发出请求，返回回应的文本(UTF-8)
	 */
	public String requestText() throws IOException, InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		URL target = new URL(url);
		if (target.getPath().isEmpty()) {
			// 地址不带路径时请求根路径"/"
			target = new URL(target, "/");
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(requestMethod.name());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// The body is measured in UTF-8 bytes, not chars, for the fixed-length mode; "汉"
			// counts as 3. Content-Type is set after the caller's headers, so it replaces any
			// Content-Type they passed.
			if (postBody != null) {
				byte[] body = postBody.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// HttpURLConnection throws IOException here for 4xx and 5xx status codes, so an error
			// reply never comes back as text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			in.close();
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			return text.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection either way.
			conn.disconnect();
		}
	}
}
