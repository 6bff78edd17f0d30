package com.velvalia.hcicloudsdk.common.tts;

/**
 * Stand-in for the speech engine SDK's TtsSynthResult, which can't be had here: one piece of a
 * synthesis, the text it speaks and its audio. Made by the engine's native hciTtsSynth.
 */
public class TtsSynthResult {

	private final String currentSynthText;
	private final byte[] voiceData;
	private final boolean hasMoreData;

	public TtsSynthResult(String currentSynthText, byte[] voiceData, boolean hasMoreData) {
		this.currentSynthText = currentSynthText;
		this.voiceData = voiceData;
		this.hasMoreData = hasMoreData;
	}

	public String getCurrentSynthText() {
		return currentSynthText;
	}

	public byte[] getVoiceData() {
		return voiceData;
	}

	public boolean isHasMoreData() {
		return hasMoreData;
	}
}
