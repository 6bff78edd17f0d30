package com.velvalia.hcicloudsdk.common.tts;

/**
 * Stand-in for the speech engine SDK's ITtsSynthCallback, which can't be had here: HciCloudTts.
 * hciTtsSynth hands each piece of synthesised audio to it; returning false ends the synthesis.
 */
public interface ITtsSynthCallback {

	boolean onSynthFinish(int sessionState, TtsSynthResult result);
}
