package com.velvalia.hcicloudsdk.common;

/**
 * Stand-in for the speech/handwriting engine SDK's Session, which can't be had here: the handle of
 * one engine session. The engine's sessionStart call gives it its id (0 = no session).
 */
public class Session {

	private int sessionId;

	public int getSessionId() {
		return sessionId;
	}

	/** Set by the engine's sessionStart and sessionStop calls. */
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
}
