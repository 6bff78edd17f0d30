package com.velvalia.hcicloudsdk.common.utils;

/**
 * Stand-in for the engine SDK's CloudAssert, which can't be had here: a condition that must hold;
 * when it does not, the message goes to the error log and the caller goes on.
 */
public class CloudAssert {

	public static void assertTrue(String tag, String msg, boolean condition) {
		if (!condition) {
			CloudLog.e(tag, "assertion failed: " + msg);
		}
	}
}
