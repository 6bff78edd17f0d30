/*
 * Plays synthesized PCM speech on Android through an AudioTrack, as the device-level backend of
 * CommonPlayer. init reads the player's audio format, sizes the buffers and builds the track on
 * the speaker or call stream chosen by routeFlag, then hands the player to the superclass. play,
 * write, flush and stop all act on the track built there and do nothing while none exists.
 */
package com.velvalia.hcicloudsdk.android.tts.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.player.CommonPlayer;
import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

public final class AndroidPlayer extends CommonPlayer {

	private String logTag = "CommonPlayer";

	// 底层播放器
	private AudioTrack audioTrack = null;

	/**
	 * Both start at -1 so the first init never matches the cached pair and always queries a buffer
	 * size.
	 */
	private int sampleRate = -1;
	private int encoding = -1;
	private int size = 0;
	// 0代表扬声器 其他代表听筒
	private int routeFlag = TTSCommonPlayer.PLAYER_FLAG_SPEAKER;

	@Override
	public final void init(TTSCommonPlayer player) {
		int curSampleRate = 16000;
		int curEncoding = AudioFormat.ENCODING_PCM_16BIT;

		String audioFormat = player.getAudioFormat();

		CloudLog.i(logTag, "init() start");

		// 获取采样率，量化精度
		if ("pcm8k8bit".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 8000;
			curEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm8k16bit".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 8000;
			curEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm16k8bit".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 16000;
			curEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm16k16bit".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 16000;
			curEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm11k8bit".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 11000;
			curEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm11k16bit".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 11000;
			curEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("auto".equalsIgnoreCase(audioFormat)) {
			curSampleRate = 16000;
			curEncoding = AudioFormat.ENCODING_PCM_16BIT;
		}

		// The minimum buffer is queried only when rate or encoding changed; two inits with
		// pcm8k16bit query the platform once and reuse size.
		if (encoding != curEncoding || sampleRate != curSampleRate) {
			// 获取audioTrack最小缓冲区大小
			size = AudioTrack.getMinBufferSize(curSampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, curEncoding);

			CloudLog.v(logTag, "invoke getMinBufferSize~~return: " + size);

			encoding = curEncoding;
			sampleRate = curSampleRate;
		}

		// The read buffer gets one minimum buffer while the track gets four, so a minimum of 1024
		// bytes gives a 4096-byte track buffer.
		super.initReadBuffer(size);

		// STREAM_MUSIC:扬声器输出
		if (routeFlag == TTSCommonPlayer.PLAYER_FLAG_SPEAKER) {
			this.audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					curSampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					curEncoding,
					size << 2, // 创建一个4*size大小的缓冲区
					AudioTrack.MODE_STREAM); // 流模式
			CloudLog.i(logTag, "speak mode");
		} else {
			// STREAM_VOICE_CALL:听筒输出
			this.audioTrack = new AudioTrack(
					AudioManager.STREAM_VOICE_CALL,
					curSampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					curEncoding,
					size << 2,
					AudioTrack.MODE_STREAM);
			CloudLog.i(logTag, "headset mode voice call");
		}

		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
				AudioTrack.getMaxVolume()); // 设置喇叭的左右音量

		CloudLog.i(logTag, "init() stop");

		super.init(player);
	}

	public final void setRouteFlag(int flag) {
		routeFlag = flag;
	}

	@Override
	public final void play() {
		if (audioTrack != null)
			audioTrack.play();
	}

	@Override
	public final int write(byte[] samples, int offsetInBytes, int sizeInBytes) {
		if (audioTrack != null) {
			int ret = audioTrack.write(samples, offsetInBytes, sizeInBytes); // 将数据写入设备

			// Progress is updated after every write, and the platform's return value, bytes
			// written or a negative error code, passes through unchanged.
			calcProgress();

			return ret;
		}

		return 0;
	}

	@Override
	public final void stop() {
		if (audioTrack != null) {
			// The track is released in every case, so init must run again before the next play.
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
			}
			audioTrack.release();
		}
	}

	@Override
	protected final void flush() {
		// Pausing keeps unplayed data in the track, so a later play resumes from it.
		if (audioTrack != null)
			audioTrack.pause();
	}

}
