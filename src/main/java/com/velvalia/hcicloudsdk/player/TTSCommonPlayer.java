/*
 * Owns one text-to-speech playback session and its state machine. init calls
 * HciCloudTts.hciTtsInit only while a static count is 0. play builds a fresh RingBuffer and
 * SynthTask, binds the CommonPlayer to them and starts a PlayerThread. stop completes the buffer,
 * cancels the player and synthesizer, and joins the thread. pause and resume only switch
 * playerState, which the player thread polls. The thread reaches the buffer and synthesizer
 * through the protected getters and reports to the listener through the notify methods.
 */
package com.velvalia.hcicloudsdk.player;

import android.content.Context;
import android.media.AudioManager;

import com.velvalia.hcicloudsdk.android.tts.player.AndroidPlayer;
import com.velvalia.hcicloudsdk.api.tts.HciCloudTts;
import com.velvalia.hcicloudsdk.common.HciErrorCode;
import com.velvalia.hcicloudsdk.common.tts.TtsConfig;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * States move NOT_INIT to IDLE on init, IDLE to PLAYING on play, PLAYING to PAUSE and back on
 * pause and resume, and back to IDLE when the player thread ends; ERROR is set only when releasing
 * the engine fails.
 */
public class TTSCommonPlayer {
	/* 设备启动错误 */
	public static final int DEVICE_ERROR_START_DEVICE_FAIL = 0;
	/* 设备操作错误 */
	public static final int DEVICE_ERROR_OPERATE_DEVICE_FAIL = 1;
	/*
	 * 播放器的状态定义
	 */
	// 播放器尚未初始化
	public static final int PLAYER_STATE_NOT_INIT = 0;
	// 播放器进入空闲状态
	public static final int PLAYER_STATE_IDLE = 1;
	// 播放器进入播放状态
	public static final int PLAYER_STATE_PLAYING = 2;
	// 播放器进入暂停状态
	public static final int PLAYER_STATE_PAUSE = 3;
	// 播放器错误状态
	public static final int PLAYER_STATE_ERROR = 4;

	/* 播放音频模式 */
	public static final int PLAYER_FLAG_SPEAKER = 0;
	public static final int PLAYER_FLAG_BLUETOOTH_HEADSET = 1;

	/* 播放停止的模式 */
	public static final int PLAYER_STOP_FLAG_NORMAL = 0;
	public static final int PLAYER_STOP_FLAG_PROMPT = 1;

	/**
	 * The state starts as NOT_INIT, so play, pause, resume, stop and release all throw until init
	 * succeeds.
	 */
	public TTSCommonPlayer(CommonPlayer player) {
		this.player = player;
		playerState = PLAYER_STATE_NOT_INIT;
	}

	private CommonPlayer player = null;

	public enum PlayerEvent {
		/*
		 * 通知部件播放已开始
		 */
		PLAYER_EVENT_BEGIN,

		/*
		 * 通知部件播放已暂停
		 */
		PLAYER_EVENT_PAUSE,

		/*
		 * 通知部件播放已恢复
		 */
		PLAYER_EVENT_RESUME,

		/*
		 * 通知部件当前播放进度，其中包含了进度描述信息，参考{@link PlaybackProgress}
		 */
		PLAYER_EVENT_PROGRESS,

		/*
		 * 通知部件播放进入缓冲状态（缓冲区暂无可读数据时）
		 */
		PLAYER_EVENT_BUFFERING,

		/*
		 * 通知部件播放结束
		 */
		PLAYER_EVENT_END,

		/*
		 * 通知引擎发生错误
		 */
		PLAYER_EVENT_ENGINE_ERROR,

		/*
		 * 通知设备错误
		 */
		PLAYER_EVENT_DEVICE_ERROR,
	}

	/**
	 * PROMPT is the default, so unless it is changed the player waits 150 ms at completion instead
	 * of writing a silence tail.
	 */
	private int stopFlag = TTSCommonPlayer.PLAYER_STOP_FLAG_PROMPT;// 播放停顿的模式
	
	public int getPlayerState(){
		return playerState;
	}
	
	public int getPlayerStopFlag(){
		return stopFlag;
	}
	
	private Context context = null;

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置播放停顿模式
	 * 
	 * @param flag
	 *            {@link TTSCommonPlayer#PLAYER_STOP_FLAG_NORMAL}为正常停顿
	 *            {@link TTSCommonPlayer#PLAYER_STOP_FLAG_PROMPT}为提示音停顿
	 */
	public void setPlayerStopFlag(int flag) {
		stopFlag = flag;
	}

	private int routeFlag = PLAYER_FLAG_SPEAKER;

	/**
	 * 设置播放输出数据通道
	 * 
	 * @param flag
	 *            {@link TTSCommonPlayer#PLAYER_FLAG_SPEAKER} 为外置扬声器播放
	 *            {@link TTSCommonPlayer#PLAYER_FLAG_BLUETOOTH_HEADSET}为 蓝牙耳机播放
	 */
	public void setPlayerRouteFlag(int flag) {
		// Unknown flags are rejected. A valid flag is stored only when the platform player is an
		// AndroidPlayer, so on other platforms routeFlag keeps its default of SPEAKER.
		if (flag != PLAYER_FLAG_BLUETOOTH_HEADSET && flag != PLAYER_FLAG_SPEAKER) {
			//未能识别的播放模式
			throw new IllegalArgumentException("error route flag:" + flag);
		}
		
		if (player instanceof AndroidPlayer) {
			((AndroidPlayer) player).setRouteFlag(flag);
			this.routeFlag = flag;
			CloudLog.d("TTSCommonPlayer", "set player flag OK!");
		}
	}

	
	/**
	 * The format is read from the current synthesizer's config on each call, so it is null before
	 * play creates one and after stop clears it; PcAudioPlayer reads it during init, which play
	 * calls after the synthesizer is set.
	 */
	public String getAudioFormat(){
		String audioFormat = null;
		
		if (synthesizer != null) {
			TtsConfig synthConfig = new TtsConfig();
			synthConfig.parseStringConfig(synthesizer.getConfig());
			audioFormat = synthConfig.getParam("audioFormat");
		}
		
		return audioFormat;
	}
	
	/**
	 * 播放器初始化
	 * 
	 * @param engineConfig 引擎参数
	 * @param listener 播放进度回调函数监听器
	 */
	public void init(String engineConfig, TTSPlayerListener listener) {
		initConfig = engineConfig;
		this.listener = listener;
		
		int result = -1;
		// initCount is static, so only the first instance calls hciTtsInit and later ones only
		// increment the count. On failure the count is not incremented, so a later init tries
		// again.
		if (initCount == 0) {
			result = HciCloudTts.hciTtsInit(initConfig);
			if (result == 0) {
				playerState = PLAYER_STATE_IDLE;
				initCount++;
				
			} else {
				playerState = PLAYER_STATE_NOT_INIT;
				
				notifyError(PlayerEvent.PLAYER_EVENT_ENGINE_ERROR, result);
			}
		} else {
			// 引擎已由其他实例初始化
			playerState = PLAYER_STATE_IDLE;
			initCount++;
			
		}
		
		return;
	}

	/**
	 * 播放器反初始化
	 * 
	 */
	public void release() {
		if (getPlayerState() == PLAYER_STATE_NOT_INIT) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u8fd8\u6ca1\u6709\u521d\u59cb\u5316\uff01");
		}
		
		// 播放时，中断播放
		if (canStop()) {
			stop();
		}
		
		// Only the instance holding the last count calls hciTtsRelease. On a failure other than
		// the retried code, the count is kept and the state becomes ERROR; other instances just
		// decrement the count.
		if (initCount == 1) {
			// 调用合成反初始化，返回码为18时等待后重试
			int result = HciCloudTts.hciTtsRelease();
			while (result == HciErrorCode.HCI_ERR_ACTIVE_SESSION_EXIST) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				result = HciCloudTts.hciTtsRelease();
			}
			
			if (result == 0) {
				playerState = PLAYER_STATE_NOT_INIT;
				
				initCount--;
			} else {
				playerState = PLAYER_STATE_ERROR;
				notifyError(PlayerEvent.PLAYER_EVENT_ENGINE_ERROR, result);
			}
		} else {
			playerState = PLAYER_STATE_NOT_INIT;
			initCount--;
		}
		
		// Dropping the CommonPlayer means a new TTSCommonPlayer is needed to play after release.
		synthesizer = null;
		
		player = null;
		buffer = null;
	}

	/**
	 * 开始进行播放 <br/>
	 * 若要开始播放，播放器必须处于初始化状态，否则将抛出IllegalStateException异常，表示起当前状态下不允许调用此API
	 * 
	 */
	public void play(String text, String config) {
		CloudLog.i("TTSCommonPlayer", "user start play");
		// Every state other than IDLE is rejected, with separate messages for NOT_INIT and PAUSE.
		if (getPlayerState() == PLAYER_STATE_NOT_INIT) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u8fd8\u6ca1\u6709\u521d\u59cb\u5316\uff01");
		}
		
		if (getPlayerState() == PLAYER_STATE_PAUSE) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u5904\u4e8e\u6682\u505c\u72b6\u6001");
		}
		
		if (getPlayerState() != PLAYER_STATE_IDLE) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u5df2\u7ecf\u5f00\u59cb\u64ad\u653e\u4e86\uff01");
		}

		// Without a context the audio route is left as it is. With one, Bluetooth SCO is started
		// for the headset flag and is otherwise stopped if it is on.
		if (context != null) {
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (routeFlag == PLAYER_FLAG_BLUETOOTH_HEADSET) {
				manager.startBluetoothSco();
				CloudLog.i("TTSCommonPlayer", "start bluetooth headset");
			} else {
				if (manager.isBluetoothScoOn()) {
					manager.stopBluetoothSco();
				}
			}
		} else {
			CloudLog.w("TTSCommonPlayer", "context is null");
		}
		
		// A new 16384-byte buffer is made for each play; reset follows allocate because only reset
		// marks it running.
		buffer = new RingBuffer();
		buffer.allocate(16 * 1024);
		buffer.reset();
		
		// The synthesizer is set up before player.init, which reads the audio format from it
		// through getAudioFormat.
		synthesizer = new SynthTask();
		synthesizer.setResultBuffer(buffer);
		
		synthesizer.setConfig(config);
		synthesizer.setText(text);
		synthesizer.markRecording();
		
		// CommonPlayer.init fetches the buffer through getBuffer, so this must come after the
		// buffer is created. The state becomes PLAYING only after the thread has started.
		player.init(this);
		playThread = new PlayerThread(this);
		playThread.start();
		playerState = PLAYER_STATE_PLAYING;
		
		return;
	}

	/**
	 * 暂停播放 <br/>
	 * 若要暂停播放，播放器必须处于非初始化状态，否则将抛出IllegalStateException异常，表示起当前状态下不允许调用此API
	 */
	public void pause() {
		CloudLog.i("TTSCommonPlayer", "user pause");
		
		if (getPlayerState() == PLAYER_STATE_NOT_INIT) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u8fd8\u6ca1\u6709\u521d\u59cb\u5316\uff01");
		}
		
		// 只有播放时才允许暂停
		if (getPlayerState() != PLAYER_STATE_PLAYING) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u6ca1\u6709\u64ad\u653e\uff01");
		}

		// Only the state changes; on its next pass the player thread sees it, flushes and polls
		// until resume.
		playerState = PLAYER_STATE_PAUSE;
		
		notifyEvent(PlayerEvent.PLAYER_EVENT_PAUSE);
		
		return;
	}

	/**
	 * 恢复播放 <br/>
	 * 若要恢复播放，播放器必须处于非初始化状态，否则将抛出IllegalStateException异常，表示起当前状态下不允许调用此API
	 */
	public void resume() {
		CloudLog.i("TTSCommonPlayer", "user resume");
		if (getPlayerState() == PLAYER_STATE_NOT_INIT) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u8fd8\u6ca1\u6709\u521d\u59cb\u5316\uff01");
		}
		
		// 只有暂停时才允许恢复成播放状态
		if (getPlayerState() != PLAYER_STATE_PAUSE) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u6ca1\u6709\u6682\u505c\uff01");
		}

		// Setting PLAYING ends the thread's 50 ms polling, after which it calls play on the device
		// again.
		playerState = PLAYER_STATE_PLAYING;
		
		notifyEvent(PlayerEvent.PLAYER_EVENT_RESUME);
		
		return;
	}

	/**
	 * True for PLAYING and PAUSE, the two states set while a player thread is running.
	 */
	public boolean canStop() {
		if (playerState == PLAYER_STATE_PAUSE || playerState == PLAYER_STATE_PLAYING) {
			return true;
		}

		return false;
	}

	/**
	 * 中断播放<br/>
	 * <p>调用后等待播放线程退出才返回。
	 * 若要中断播放，播放器必须处于播放或暂停状态，否则将抛出IllegalStateException异常，表示起当前状态下不允许调用此API
	 */

	public void stop() {
		CloudLog.i("TTSCommonPlayer", "user stop play");
		if (getPlayerState() == PLAYER_STATE_NOT_INIT) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u8fd8\u6ca1\u6709\u521d\u59cb\u5316\uff01");
		}

		// 只有播放和暂停时，允许中断播放
		if (!canStop()) {
			throw new IllegalStateException("\u64ad\u653e\u5668\u6ca1\u6709\u64ad\u653e\uff01");
		}

		// complete makes the next read return STOP and wakes a blocked writer, cancel clears the
		// loop flag, and synthesizer.stop ends production. join then waits for the thread, which
		// sets IDLE and sends END before it exits.
		buffer.complete();
		player.cancel();
		synthesizer.stop();
		
		try {
			playThread.join();
			playThread = null;
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The buffer and synthesizer are dropped only after the join, because the thread uses both
		// until it exits.
		buffer = null;
		synthesizer = null;
		
		return;
	}

	private int playerState;

	private TTSPlayerListener listener;

	/* --- internal methods --- */
	protected final void notifyEvent(PlayerEvent event) {
		// All three notify methods do nothing when no listener has been given through init.
		if (listener != null) {
			listener.onPlayerEventStateChange(event);
		}
	}

	protected final void notifyProgress(PlayerEvent event, int current, int total) {
		if (listener != null) {
			listener.onPlayerEventProgressChange(event, current, total);
		}
	}
	
	protected final void notifyError(PlayerEvent event, int errorCode) {
		if (listener != null) {
			listener.onPlayerEventPlayerError(event, errorCode);
		}
	}
	
	/* 原始的音源数据 */
	private RingBuffer buffer = null;
	
	/* 合成任务，向缓冲区写入合成结果 */
	private SynthTask synthesizer = null;
	/* 播放线程 */
	private PlayerThread playThread;
	/* 初始化参数 */
	private String initConfig;
	/* 用于跟踪初始化的次数 */
	private static int initCount = 0;

	/**
	 * These getters are used by CommonPlayer during init and run, and return null outside a play.
	 */
	protected final RingBuffer getBuffer() {
		return buffer;
	}

	protected final SynthTask getSynthesizer() {
		return synthesizer;
	}
	
	protected final CommonPlayer getPlayer() {
		return player;
	}
	
	/**
	 * The player thread calls this to return to IDLE when playback ends.
	 */
	protected final void setPlayerState(int state) {
		playerState = state;
	}
	
}
