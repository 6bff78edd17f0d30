package com.velvalia.hcicloudsdk.common;

/**
 * Stand-in for the engine SDK's AuthExpireTime, which can't be had here: the expiry of the engine
 * licence in seconds since 1970, as HciCloudSys.hciGetAuthExpireTime finds it (0 = none found).
 */
public class AuthExpireTime {

	private long expireTime;

	public long getExpireTime() {
		return expireTime;
	}
}
