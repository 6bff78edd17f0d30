/*
 * Drives speech recognition as a state machine over the RECORDER_STATE_* values. init starts the
 * ASR engine, and start launches a RecognizeRunner on a new thread that reads from the wrapped
 * audio recorder. stopAndRecog hands the end of recording to the runner, confirm passes a chosen
 * text to it on a background thread, cancel resets to idle and release shuts the engine down. Each
 * public call checks recorderState first and throws IllegalStateException when the call does not
 * fit, so the calls go init, start, then stopAndRecog or cancel, and finally release. The runner
 * is given this recorder, and the caller hears events, results and errors only through the
 * ASRRecorderListener passed to init.
 */
package com.velvalia.hcicloudsdk.recorder;

import android.util.Log;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.HciErrorCode;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * 录音识别管理类
 * 
 */
public class ASRCommonRecorder {
	/**
	 * Events delivered to the listener. Of these, this class itself only sends
	 * RECORDER_EVENT_ENGINE_ERROR.
	 */
	public enum RecorderEvent {
		RECORDER_EVENT_BEGIN_RECORD, // 开始录音
		RECORDER_EVENT_HAVING_VOICE, // 传送音频
		RECORDER_EVENT_NO_VOICE_INPUT, // 未检测到音频输入
		RECORDER_EVENT_VOICE_BUFFER_FULL, // 音频数据超长
		RECORDER_EVENT_END_RECORD, // 录音结束
		RECORDER_EVENT_BEGIN_RECOGNIZE, // 开始识别
		RECORDER_EVENT_RECOGNIZE_COMPLETE, // 识别结果
		RECORDER_EVENT_ENGINE_ERROR, // 识别引擎错误
		RECORDER_EVENT_DEVICE_ERROR // 硬件设备错误
	}
	
	public static final int DEVICE_ERROR_INIT_RECORDER_FAIL = 0;
	public static final int DEVICE_ERROR_START_RECORDER_FAIL = 1;
	public static final int DEVICE_ERROR_READ_DATA_FAIL = 2;

	/**
	 * start proceeds only from IDLE or ERROR, and stopAndRecog only from RECORDING or ERROR.
	 * confirm acts from IDLE or ERROR and returns early from CONFIRM.
	 */
	public static final int RECORDER_STATE_NOT_INIT = 0;
	public static final int RECORDER_STATE_IDLE = 1;
	public static final int RECORDER_STATE_RECORDING = 2;
	public static final int RECORDER_STATE_RECOGING = 3;
	public static final int RECORDER_STATE_CONFIRM = 4;
	public static final int RECORDER_STATE_ERROR = 5;

	private AudioRecorderInterface audioRecorder;

	private ASRRecorderListener listener = null;

	private Thread recogThread;

	/**
	 * Holds the current runner. Each start finishes the previous runner before replacing it.
	 */
	RecognizeRunner recogTask;

	/**
	 * cancel sets recogFinished, and init and start clear it. init sets initCalled and start
	 * clears it.
	 */
	private boolean recogFinished = false;
	private boolean initCalled = false;

	private int recorderState = RECORDER_STATE_NOT_INIT;

	public ASRCommonRecorder(AudioRecorderInterface audioRecorder) {
		// The given recorder is wrapped in a BufferedAudioRecorder, and both the runners and
		// finalize use that wrapper.
		this.audioRecorder = new BufferedAudioRecorder(audioRecorder);
	}

	public int getRecorderState() {
		return this.recorderState;
	}

	protected final void setRecorderState(int recorderState) {
		this.recorderState = recorderState;
	}

	/**
	 * 录音机初始化，初始化引擎
	 * 
	 * @param initParam
	 *            引擎初始化参数
	 * @param listener
	 *            监听器
	 */
	public void init(String initParam, ASRRecorderListener listener) {
		final String TAG = "ASRCommonRecorder";
		CloudLog.i(TAG, "init() start");

		// The flags are reset before the state check, so they change even when init throws.
		this.initCalled = true;
		this.recogFinished = false;

		// init may run again from IDLE, for example to re-initialise after a cancel.
		if (this.recorderState != RECORDER_STATE_NOT_INIT
				&& this.recorderState != RECORDER_STATE_IDLE) {
			throw new IllegalStateException("错误的录音机初始化状态："
					+ this.recorderState);
		}

		this.listener = listener;
		if (this.listener == null) {
			throw new IllegalArgumentException("ASRRecorderListener 对象为空");
		}

		CloudLog.v(TAG, "initParam: " + initParam);

		// A failed engine init leaves the state unchanged and is reported only through the
		// listener.
		int initStatus = HciCloudAsr.hciAsrInit(initParam);

		if (initStatus == 0) {
			this.recorderState = RECORDER_STATE_IDLE;
			CloudLog.v(TAG, "recorder init succeed!");
		} else if (initStatus == HciErrorCode.HCI_ERR_ASR_ALREADY_INIT) {
			// 引擎已初始化
			CloudLog.v(TAG, "recorder has already init!");
			// An engine that is already initialised still puts the recorder in IDLE, but the
			// listener also receives this status as an engine error.
			recorderState = RECORDER_STATE_IDLE;

			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, initStatus);
		} else {
			CloudLog.v(TAG, "recorder init failed! errorCode: " + initStatus);

			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, initStatus);
		}

		CloudLog.i(TAG, "init() stop");
	}

	/**
	 * 开始录音并识别
	 */
	public void start(String recogConfig, String sessionConfig) {
		final String TAG = "ASRCommonRecorder";
		CloudLog.i(TAG, "start() start");
		CloudLog.v(TAG, "recogConfig: " + recogConfig);

		if (recorderState == RECORDER_STATE_NOT_INIT) {
			CloudLog.e(TAG, "RECORDER_STATE_NOT_INIT");
			throw new IllegalStateException("录音机未初始化！");
		}

		if (recorderState == RECORDER_STATE_RECORDING) {
			Log.e(TAG, "RECORDER_STATE_RECORDING");
			throw new IllegalStateException("录音机正在录音！");
		}

		if (recorderState == RECORDER_STATE_RECOGING) {
			throw new IllegalStateException("录音机正在识别！");
		}

		if (recorderState == RECORDER_STATE_CONFIRM) {
			throw new IllegalStateException("录音机正在确认结果！");
		}

		if (recogTask != null) {
			recogTask.finish();
		}

		recogTask = new RecognizeRunner(this, audioRecorder);

		CloudLog.d(TAG, "start current recorder thread: " + recogTask.hashCode());

		// The runner's start takes both configs. The thread starts only when it returns 0;
		// otherwise the error goes to the listener and no runner is kept.
		int errorCode = recogTask.start(recogConfig, sessionConfig);

		if (errorCode == 0) {
			recogThread = new Thread(recogTask);

			// 启动识别线程
			recogThread.start();
		} else {
			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);

			recogTask = null;
		}

		// If cancel ran after the last init, cancel is called again here. That cancels the runner
		// just started and sets the state to IDLE.
		if (this.initCalled == true && this.recogFinished == true) {
			 CloudLog.i(TAG, "recognize has finished");
			 cancel();
		}

		// Both flags are cleared, so the check above fires at most once after each init.
		this.recogFinished = false;
		this.initCalled = false;

		CloudLog.i(TAG, "start() stop");
	}

	public void cancel() {
		final String TAG = "ASRCommonRecorder";
		CloudLog.i(TAG, " cancel() start");

		// Before init there is nothing to cancel. Otherwise the state always ends as IDLE, even
		// when there is no runner.
		if (recorderState != RECORDER_STATE_NOT_INIT) {
			// 录音机状态重置为初始状态
			// ASR_RECORDER_STATE_IDLE 状态是可以再次调用识别接口的状态。
			this.recogFinished = true;

			if (recogTask != null) {
				// The runner stays in recogTask after cancel and finish, so a later start finishes
				// it again before replacing it.
				recogTask.cancel();
				recogTask.finish();
				CloudLog.d(TAG, "cancel : current recog thread: " + recogTask.hashCode());
			} else {
				CloudLog.d(TAG, "audioRecorder is null");
			}

			this.recorderState = RECORDER_STATE_IDLE;
		}

		CloudLog.i(TAG, " cancel() stop");
	}

	public void stopAndRecog() {
		final String TAG = "ASRCommonRecorder";
		CloudLog.i(TAG, " stopAndRecog() begin");
		if (recorderState == RECORDER_STATE_NOT_INIT) {
			throw new IllegalStateException("录音机未初始化！");
		}

		if (recorderState == RECORDER_STATE_IDLE) {
			throw new IllegalStateException("录音机未开始录音！");
		}

		if (recorderState == RECORDER_STATE_RECOGING) {
			throw new IllegalStateException("录音机正在识别！");
		}

		if (recorderState == RECORDER_STATE_CONFIRM) {
			throw new IllegalStateException("录音机正在确认结果！");
		}

		// Hands the end of recording to the runner started by start.
		recogTask.stop();
		CloudLog.i(TAG, " stopAndRecog() end");
	}

	public void confirm(final String text) {
		final String TAG = "ASRCommonRecorder";
		CloudLog.i(TAG, " confirm() begin");
		if (recorderState == RECORDER_STATE_NOT_INIT) {
			throw new IllegalStateException("录音机未初始化！");
		}

		if (recorderState == RECORDER_STATE_RECORDING) {
			throw new IllegalStateException("录音机正在录音！");
		}

		if (recorderState == RECORDER_STATE_RECOGING) {
			throw new IllegalStateException("录音机正在识别！");
		}

		if (recorderState == RECORDER_STATE_CONFIRM) {
			return;
		}

		CloudLog.i(TAG, " confirmAsync() start");
		// CONFIRM holds only while the thread is created and started. The state returns to IDLE
		// right after, without waiting for the runner's confirm.
		recorderState = RECORDER_STATE_CONFIRM;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// recogTask is read when the thread runs, so the confirm goes to whichever runner
				// is current at that moment.
				if (recogTask != null) {
					recogTask.confirm(text);
				}

			}
		});

		thread.start();

		recorderState = RECORDER_STATE_IDLE;
		CloudLog.i(TAG, " confirmAsync() end");
		CloudLog.i(TAG, " confirm() end");
	}

	/**
	 * 释放录音机
	 */
	public void release() {
		final String TAG = "ASRCommonRecorder";
		CloudLog.i(TAG, " release() start");
		if (recorderState == RECORDER_STATE_NOT_INIT) {
			throw new IllegalStateException("录音机未初始化！");
		}

		// Any runner is cancelled before the engine is released.
		cancel();

		// 释放，引擎忙(18)时等待重试
		int uninitStatus = HciCloudAsr.hciAsrRelease();
		// While the engine reports an active session, release is retried with a 200 ms sleep after
		// each retry. For example, replies of busy, busy and then 0 give three release calls and
		// two sleeps.
		while (uninitStatus == HciErrorCode.HCI_ERR_ACTIVE_SESSION_EXIST) {
			uninitStatus = HciCloudAsr.hciAsrRelease();

			CloudLog.v(TAG, "wait for release...");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// A failed release leaves the ERROR state, from which start and stopAndRecog still
		// proceed.
		if (uninitStatus != 0) {
			CloudLog.e(TAG, "release error: " + uninitStatus) ;
			recorderState = RECORDER_STATE_ERROR;
			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, uninitStatus);

		} else {
			recorderState = RECORDER_STATE_NOT_INIT;
			CloudLog.d(TAG, "AsrRecorder release succeed");
		}
		CloudLog.i(TAG, " release() stop");
	}

	protected final void notifyEvent(RecorderEvent eventType) {
		if (listener != null) {
			listener.onRecorderEventStateChange(eventType);
		}
	}

	/**
	 * The listener gets the state-change event first and then the result.
	 */
	protected final void notifyRecogResult(RecorderEvent eventType,
			AsrRecogResult recogResult) {
		if (listener != null) {
			listener.onRecorderEventStateChange(eventType);
			listener.onRecorderEventRecogFinsh(eventType, recogResult);
		}
	}

	protected final void notifyError(RecorderEvent eventType, int errorCode) {
		if (listener != null) {
			listener.onRecorderEventError(eventType, errorCode);
		}
	}

	protected final void notifyRecording(byte[] buffer, int len) {
		if (listener != null) {
			listener.onRecorderRecording(buffer, len);
		}
	}

	/**
	 * 加载语法
	 */
	public int LoadGrammar(String sessionInfo, String resType, AsrGrammarId grammarId) {
		// Passes straight through to the engine and returns its status, with no state check.
		// UnLoadGrammar works the same way.
		return HciCloudAsr.hciAsrLoadGrammar(sessionInfo, resType, grammarId);
	}

	/**
	 * 卸载语法
	 */
	public int UnLoadGrammar(AsrGrammarId grammarId) {
		return HciCloudAsr.hciAsrUnloadGrammar(grammarId);
	}

	/**
	 * The wrapped device is released when the object is garbage collected, separately from
	 * release().
	 */
	@Override
	protected void finalize() throws Throwable {
		if (audioRecorder != null) {
			CloudLog.d("ASRCommonRecorder", "release recorder device");
			audioRecorder.releaseRecorder();
		}
		
		super.finalize();
	}
}
