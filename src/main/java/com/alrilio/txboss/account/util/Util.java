/*
 * Static helpers: 16-character random strings from SecureRandom, MD5 hex digests, screen size in
 * pixels, and a one-call POST that wraps NetRequester and turns any failure into a logged null.
 */
package com.alrilio.txboss.account.util;

import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

/**
 * 工具类
 */
public final class Util {

	private static final String TAG = Util.class.getName();

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final SecureRandom random = new SecureRandom();

	private Util() {
	}

	/**
	 * 随机字符串(16位字母数字)
	 */
	public static String randomString() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			// Each of the 16 characters is drawn uniformly from the 62 in CHARS.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * MD5，32位小写十六进制
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned so %02x prints exactly two digits;
				// byte -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * POST 请求
	 * 
	 * @param url 地址
	 * @param body 请求体
	 * @param headers 请求头，可为null
	 * @return 回应文本，失败时为null
	 */
	public static String post(String url, String body, Map<String, String> headers) {
		try {
			return new NetRequester().setUrl(url).setRequestMethod(NetRequester.RequestMethod.POST)
					.setPostBody(body).setHeaders(headers).requestText();
		} catch (Exception e) {
			Log.e(TAG, "post " + url + ": " + e);
			return null;
		}
	}
}
