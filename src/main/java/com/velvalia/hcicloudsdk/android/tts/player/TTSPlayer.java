/*
 * Builds the shared TTSCommonPlayer on a new AndroidPlayer for each instance.
 */
package com.velvalia.hcicloudsdk.android.tts.player;

import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

/**
 * Android上的TTS播放器：通过AudioTrack播放合成的音频
 */
public class TTSPlayer extends TTSCommonPlayer {

	public TTSPlayer() {
		super(new AndroidPlayer());
	}
}
