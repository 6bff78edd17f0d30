/*
 * Wraps one shared TTS player in a lazily created singleton that speaks text with a fixed local
 * voice and reports start and end to one optional TtsListener. init builds and initialises the
 * player once, and records success in isInited until release clears it. play, pause, resume and
 * stop each read the player's current state and act only where that state allows it; play stops a
 * playing or paused player and tries again. The isStopCalled flag is set by stop and read by the
 * player's end event, which lets ttsEnd tell a finished utterance from an interrupted one.
 */
package com.velvalia.hcicloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velvalia.Utils.DownloadTask;
import com.velvalia.hcicloudsdk.android.tts.player.TTSPlayer;
import com.velvalia.hcicloudsdk.common.tts.TtsConfig;
import com.velvalia.hcicloudsdk.common.tts.TtsInitParam;
import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;
import com.velvalia.hcicloudsdk.player.TTSPlayerListener;

import java.io.File;

public class HciCloudTTSController {
	private static final String TAG = HciCloudTTSController.class
			.getSimpleName();

	private static HciCloudTTSController ttsManager;

	/**
	 * Null until init runs, so play, pause, resume and stop need init first; isPlaying and release
	 * check for null.
	 */
	private TTSPlayer ttsPlayer;

	/**
	 * True after a successful init and false again after release, so repeated init calls reuse the
	 * existing player.
	 */
	private boolean isInited;
	/**
	 * Set by stop and cleared by playText and by the end event; the end event reports success only
	 * while it is false.
	 */
	private boolean isStopCalled = false;

	public static final String CAP_KEY = "tts.local.wangjing.n6";
	/**
	 * Voice data directory under DownloadTask.DOWNLOAD_PATH.
	 */
	public static final String TTS_DATA_PATH = DownloadTask.DOWNLOAD_PATH
			+ File.separator + "TTS";

	/**
	 * Only one listener is held: setTtsListener replaces any earlier one, and null turns
	 * notifications off.
	 */
	private TtsListener ttsListener;

	/**
	 * 私有化构造方法
	 */
	private HciCloudTTSController() {
	}

	// 播放器状态：0 空闲，1 就绪，2 播放中，3 暂停，4 出错
	public boolean isPlaying() {
		// Returns false when the player was never created, instead of throwing.
		return ttsPlayer != null
				&& ttsPlayer.getPlayerState() == TTSCommonPlayer.PLAYER_STATE_PLAYING;
	}

	/**
	 * 获取对象
	 */
	public static HciCloudTTSController getInstance() {
		if (ttsManager == null) {
			ttsManager = new HciCloudTTSController();
		}
		return ttsManager;
	}

	private Context context;

	public boolean init(Context context) {
		this.context = context;

		// A failed init leaves isInited false, so the next call runs initTTSPlayer again with a
		// new player.
		boolean isInitSucceed = isInited;

		// 若此前未初始化，进行TTS初始化
		if (!isInitSucceed) {
			// 初始化TTS播放器
			isInitSucceed = initTTSPlayer();
		}

		// 初始化成功，设置初始化标识
		if (isInitSucceed) {
			isInited = true;
			Log.i(TAG, "TTS初始化成功");
		} else {
			Log.e(TAG, "TTS初始化失败");
		}

		return isInitSucceed;
	}

	/**
	 * TTS播放器初始化
	 */
	private boolean initTTSPlayer() {
		boolean isInitSucceed;

		// 创建TTS播放器
		ttsPlayer = new TTSPlayer();

		// 获取初始化参数
		TtsInitParam ttsInitParam = new TtsInitParam();
		// Initialises only the CAP_KEY capability, which playText also uses as capKey, with data
		// from TTS_DATA_PATH.
		ttsInitParam.addParam("initCapKeys", CAP_KEY);
		ttsInitParam.addParam("dataPath", TTS_DATA_PATH);
		ttsInitParam.addParam("fileFlag", "none");

		// 初始化TTS播放器
		ttsPlayer.init(ttsInitParam.getStringConfig(), ttsPlayerListener);
		ttsPlayer.setPlayerStopFlag(TTSCommonPlayer.PLAYER_STOP_FLAG_NORMAL);

		// 判断播放器初始化是否成功（处于空闲状态和出错状态即为失败）
		int ttsPlayerState = ttsPlayer.getPlayerState();
		// Success is judged from the state after init: not-initialised or error means failure, and
		// any other state counts as success.
		switch (ttsPlayerState) {
		case TTSCommonPlayer.PLAYER_STATE_NOT_INIT:
		case TTSCommonPlayer.PLAYER_STATE_ERROR:
			Log.e(TAG, "TTS播放器初始化失败");
			isInitSucceed = false;
			break;

		default:
			isInitSucceed = true;
			Log.i(TAG, "TTS播放器初始化成功");
			break;
		}

		return isInitSucceed;
	}

	// TTS播放器事件监听器实现
	private TTSPlayerListener ttsPlayerListener = new TTSPlayerListener() {

		@Override
		public void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent event) {

			switch (event) {
			case PLAYER_EVENT_END:
				// 播放完毕
				boolean isPlayedToEnd = !isStopCalled;
				isStopCalled = false;
				notifyTtsEnd(isPlayedToEnd, null);
				break;

			default:
				break;
			}
		}

		@Override
		public void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, int currPos,
				int totalLen) {
		}

		@Override
		public void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent event, int errorCode) {

			// Every player error ends the utterance as failed, with a message naming the kind of
			// error and its code.
			switch (event) {
			case PLAYER_EVENT_DEVICE_ERROR:
				notifyTtsEnd(false, "播放器错误: " + errorCode);
				break;

			case PLAYER_EVENT_ENGINE_ERROR:
				notifyTtsEnd(false, "TTS引擎错误: " + errorCode);
				break;

			default:
				notifyTtsEnd(false, "其他错误: " + errorCode);
				break;
			}
		}
	};

	// 播放音频
	private void playText(String text) {
		// Cleared before starting so an earlier stop cannot mark this utterance as interrupted;
		// the listener gets ttsStart before the player is asked to play.
		isStopCalled = false;
		// 通知开始播放
		notifyTtsStart(text);

		TtsConfig ttsConfig = new TtsConfig();
		ttsConfig.addParam("capKey", CAP_KEY);
		// 设置音频编码格式
		ttsConfig.addParam("audioFormat", "pcm16k16bit");
		ttsConfig.addParam("volume", "9");
		ttsConfig.addParam("engMode", "auto");

		ttsPlayer.play(text, ttsConfig.getStringConfig());

	}

	/**
	 * TTS播放器播放
	 */
	public void play(String text) {

		// Null or empty text is ignored, and the listener is not notified.
		if (TextUtils.isEmpty(text)) {
			return;
		}

		int ttsPlayerState = ttsPlayer.getPlayerState();
		switch (ttsPlayerState) {
		case TTSCommonPlayer.PLAYER_STATE_NOT_INIT:
			notifyTtsEnd(false, "TTS播放器未初始化，请重试");
			break;

		case TTSCommonPlayer.PLAYER_STATE_PAUSE:
			// This stops the player and retries; the recursion ends once the state after stop() is
			// 1 (ready). stop() marks the interrupted utterance's end as not successful.
			stop();
			play(text);
			break;

		// Only an idle player starts speaking directly.
		case TTSCommonPlayer.PLAYER_STATE_IDLE:
			playText(text);
			break;

		// A playing player is stopped first, which sets isStopCalled, and the call then repeats
		// against whatever state stop leaves.
		case TTSCommonPlayer.PLAYER_STATE_PLAYING:
			stop();
			play(text);
			break;

		case TTSCommonPlayer.PLAYER_STATE_ERROR:
			notifyTtsEnd(false, "TTS播放器异常，请重试");
			break;

		// Unknown states are only logged, and the listener gets no ttsEnd.
		default:
			Log.w(TAG, "无效的TTS播放器状态: " + ttsPlayerState);
			break;
		}
	}

	/**
	 * TTS播放暂停
	 */
	public boolean pause() {

		// Returns true for a playing or already paused player, and false for not-initialised,
		// idle, error or unknown states.
		boolean ret = false;
		int ttsPlayerState = ttsPlayer.getPlayerState();
		switch (ttsPlayerState) {
		case TTSCommonPlayer.PLAYER_STATE_NOT_INIT:
		case TTSCommonPlayer.PLAYER_STATE_IDLE:
		case TTSCommonPlayer.PLAYER_STATE_ERROR:
			break;

		case TTSCommonPlayer.PLAYER_STATE_PLAYING:
			// Only a playing player is paused; an already paused one falls through and returns true.
			ttsPlayer.pause();
		case TTSCommonPlayer.PLAYER_STATE_PAUSE:
			ret = true;
			break;

		default:
			Log.w(TAG, "无效的TTS播放器状态: " + ttsPlayerState);
			break;
		}
		return ret;
	}

	/**
	 * TTS播放恢复
	 */
	public boolean resume() {

		boolean ret = false;
		int ttsPlayerState = ttsPlayer.getPlayerState();
		switch (ttsPlayerState) {
		case TTSCommonPlayer.PLAYER_STATE_NOT_INIT:
		case TTSCommonPlayer.PLAYER_STATE_IDLE:
		case TTSCommonPlayer.PLAYER_STATE_ERROR:
			break;

		case TTSCommonPlayer.PLAYER_STATE_PAUSE:
			// Falls through, so a resumed player and one already playing both return true; every
			// other state returns false.
			ttsPlayer.resume();
		case TTSCommonPlayer.PLAYER_STATE_PLAYING:
			ret = true;
			break;

		default:
			Log.w(TAG, "无效的TTS播放器状态: " + ttsPlayerState);
			break;
		}
		return ret;
	}

	/**
	 * TTS播放停止
	 */
	public void stop() {

		int ttsPlayerState = ttsPlayer.getPlayerState();
		switch (ttsPlayerState) {
		case TTSCommonPlayer.PLAYER_STATE_NOT_INIT:
		case TTSCommonPlayer.PLAYER_STATE_IDLE:
		case TTSCommonPlayer.PLAYER_STATE_ERROR:
			break;

		case TTSCommonPlayer.PLAYER_STATE_PAUSE:
		case TTSCommonPlayer.PLAYER_STATE_PLAYING:
			// Set before ttsPlayer.stop() so that an end event arriving after it is reported as
			// not successful.
			isStopCalled = true;
			ttsPlayer.stop();
			break;

		default:
			Log.w(TAG, "无效的TTS播放器状态: " + ttsPlayerState);
			break;
		}
	}

	/**
	 * 释放TTS播放器占用的资源
	 */
	public void release() {
		// Releases only a player that got past the not-initialised state; isInited is cleared
		// either way, so the next init builds a new player.
		if (ttsPlayer != null
				&& ttsPlayer.getPlayerState() != TTSCommonPlayer.PLAYER_STATE_NOT_INIT) {
			ttsPlayer.release();
		}
		isInited = false;
	}

	public void setTtsListener(TtsListener ttsListener) {
		this.ttsListener = ttsListener;
	}

	private void notifyTtsStart(String text) {
		if (ttsListener != null) {
			ttsListener.ttsStart(text);
		}
	}

	/**
	 * errorMsg is null when the player's end event closes an utterance, and a message in every
	 * other case.
	 */
	private void notifyTtsEnd(boolean isSuccess, String errorMsg) {
		if (ttsListener != null) {
			ttsListener.ttsEnd(isSuccess, errorMsg);
		}
	}

	/**
	 * Callbacks come from playText, play and the player listener, and ttsEnd's isSuccess is true
	 * only for an end event that stop() did not cause.
	 */
	public interface TtsListener {
		public void ttsStart(String text);

		public void ttsEnd(boolean isSuccess, String errorMsg);
	}
}
