/*
 * Runs one ASR session on its own thread from recording to result. start opens the session and
 * must come before run, which otherwise asserts and returns. run reads chunks from the recorder:
 * with config realtime=yes it streams each chunk to hciAsrRecog and asks for a final result on
 * stop; otherwise it feeds chunks through voice check and recognizes the collected voice once.
 * Other threads steer it through state (stop, cancel) and the finished flag. After recognition,
 * run keeps the session open for confirm until finish is called, and then stops it.
 */
package com.velvalia.hcicloudsdk.recorder;

import static com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder.RecorderEvent.*;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.HciErrorCode;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder.RecorderEvent;

/**
 * Records and recognizes on its own thread. Listener callbacks and state changes happen only while
 * active, so cancel suppresses further callbacks.
 */
final class RecognizeRunner implements Runnable {

	/**
	 * RUNNING feeds audio, STOP ends input and fetches the result, CANCEL ends without reporting a
	 * result.
	 */
	private static final int PARAM_REALTIME_MODE_STATE_RUNNING = 0;
	private static final int PARAM_REALTIME_MODE_STATE_STOP = 1;
	private static final int PARAM_REALTIME_MODE_STATE_CANCEL = 2;

	/** Log标签 */
	private String logTag = "RecognizeThread ";

	/**
	 * Written by stop and cancel from the caller and by run itself; read once per chunk in the
	 * loops.
	 */
	private int state = PARAM_REALTIME_MODE_STATE_RUNNING;
	private boolean finished = false;
	/**
	 * Set by the constructor and cleared only by cancel.
	 */
	private boolean active = false;

	// 识别需要的参数
	private Session session;
	private String recogConfig;
	private String extraParam;
	private AudioRecorderInterface recorder;
	private byte[] audioData;

	private ASRCommonRecorder listener;

	public RecognizeRunner(ASRCommonRecorder asrRecorder, AudioRecorderInterface recorder) {
		if (asrRecorder == null || recorder == null) {
			// The assertion runs only when an argument is null; both fields are assigned anyway.
			CloudAssert.assertNotNull(logTag, "param is not null", asrRecorder, recorder);
		}

		this.listener = asrRecorder;
		this.recorder = recorder;

		this.active = true;
	}

	public final int start(String recogConfig, String extraParam) {
		CloudLog.i(logTag, "init() start");

		if (recogConfig == null) {
			CloudAssert.assertNotNull(logTag, "recogConfig is not null", recogConfig);
		}

		CloudLog.v(logTag, "recogConfig: " + recogConfig);

		this.recogConfig = recogConfig;
		this.extraParam = extraParam;

		session = new Session();
		// This code goes back to the caller; run goes on with the session whatever it was.
		int ret = HciCloudAsr.hciAsrSessionStart(recogConfig, session);
		CloudLog.d(logTag, "session start: id " + session.getSessionId());

		// The session id is appended so that all later logs of this runner name their session.
		logTag += session.getSessionId();

		CloudLog.i(logTag, "init() stop");
		return ret;
	}

	public final void stop() {
		CloudLog.d(logTag, "stop() invoke");
		// run acts on this at its next chunk, not immediately.
		state = PARAM_REALTIME_MODE_STATE_STOP;
	}

	public final void cancel() {
		CloudLog.d(logTag, "cancel() invoke");
		// active is cleared before state changes, so callbacks are already suppressed when run
		// sees CANCEL.
		active = false;
		state = PARAM_REALTIME_MODE_STATE_CANCEL;
	}

	public final void confirm(String result) {
		CloudLog.i(logTag, "confirm() start");

		// Uses the session that stays open until finish lets run stop it; a nonzero code is only
		// logged.
		int ret = HciCloudAsr.hciAsrConfirm(session, result);
		if (ret != 0) {
			CloudLog.e(logTag, "confirm error: " + ret);
		}
		CloudLog.i(logTag, "confirm() end");
	}

	/**
	 * Lets run stop the session; until then confirm can still use it.
	 */
	public final void finish() {
		finished = true;
	}

	@Override
	public final void run() {
		if (recogConfig == null) {
			CloudAssert.assertTrue(logTag, "mRecogConfig is NULL", false);
			return;
		}

		AsrConfig config = new AsrConfig();
		config.parseStringConfig(recogConfig);

		String realtimeParam = config.getParam("realtime");
		// Only the exact value "yes" selects streaming; any other or missing value goes to
		// non-realtime mode.
		if ("yes".equals(realtimeParam)) {
			CloudLog.i(logTag, "realtime mode");
			CloudLog.i(logTag, "recogWithRealtimeMode() start");

			// 初始化录音机
			int recordSize = openRecorder();
			// Zero or less skips the loop; openRecorder has already reported a -1 failure to the
			// listener.
			if (recordSize > 0) {
				CloudLog.v(logTag, "Realtime Mode ~ recog config: " + recogConfig);

				AsrRecogResult result = new AsrRecogResult();
				audioData = new byte[recordSize];

				boolean stop = false;

				// 通知开始录音
				notifyState(RECORDER_EVENT_BEGIN_RECORD);
				CloudLog.i(logTag, "record & recognize start");

				int ret = 0;
				while (!stop) {
					int dataSize = recorder.read(audioData, 0, audioData.length);

					// -1 is the recorder's end-of-data signal, e.g. BufferedAudioRecorder after a
					// device read error.
					if (dataSize == -1) {
						notifyEvent(RECORDER_EVENT_DEVICE_ERROR, ASRCommonRecorder.DEVICE_ERROR_READ_DATA_FAIL);
						closeRecorder();
						break;
					} else if ((dataSize == 0) && (state == PARAM_REALTIME_MODE_STATE_CANCEL)) {
						closeRecorder();
						break;
					} else if ((dataSize != 0) || (state != PARAM_REALTIME_MODE_STATE_RUNNING)) {
						// An exact-size copy, so the engine and meter get only the bytes read.
						byte[] b = new byte[dataSize];
						System.arraycopy(audioData, 0, b, 0, dataSize);

						// 录音波形
						feedAudio(b);

						// 送入引擎识别
						switch (state) {
						case PARAM_REALTIME_MODE_STATE_RUNNING: // 送入引擎识别
							CloudLog.d(logTag, "-->recognize");
							ret = HciCloudAsr.hciAsrRecog(session, b, recogConfig, extraParam, result);
							// Only 211 and 214 keep the loop alive; any other code is reported as
							// an engine error and stops it and the recorder.
							if (ret == HciErrorCode.HCI_ERR_ASR_REALTIME_WAITING) {
								// 继续送入语音
								break;
							}
							if (ret == HciErrorCode.HCI_ERR_ASR_REALTIME_END) {
								// 引擎要求结束，转入停止状态获取最终结果
								CloudLog.i(logTag, "engine return stop signature...");
								// The next chunk, even an empty one, takes the STOP branch, which
								// fetches the final result.
								state = PARAM_REALTIME_MODE_STATE_STOP;
								break;
							}
							CloudLog.e(logTag, "Realtime Mode : recognize Error, Code: " + ret);
							notifyEvent(RECORDER_EVENT_ENGINE_ERROR, ret);
							closeRecorder();
							stop = true;
							break;
						case PARAM_REALTIME_MODE_STATE_STOP:
							CloudLog.d(logTag, "-->recognize");
							// 通知开始识别
							notifyState(RECORDER_EVENT_BEGIN_RECOGNIZE);

							// The loop ends after this branch whatever the engine returns.
							stop = true;

							// 停止录音
							closeRecorder();

							// 获取最终识别结果
							CloudLog.i(logTag, "Realtime Mode: recog start");
							// After the chunks were streamed, this call with no audio gives the
							// result that is reported as final.
							ret = HciCloudAsr.hciAsrRecog(session, null, recogConfig, extraParam, result);
							CloudLog.i(logTag, "Realtime Mode: recog stop");

							CloudLog.v(logTag, "duration: " + 0L);

							// 更新录音机状态
							if (active) {
								listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_IDLE);
							}

							// A cancel during the final call switches state, which drops the
							// result.
							if (state == PARAM_REALTIME_MODE_STATE_STOP) {
								if (ret == 0) {
									CloudLog.i(logTag, "Realtime Mode : recognize success ");
									listener.notifyRecogResult(RECORDER_EVENT_RECOGNIZE_COMPLETE, result);
								} else {
									CloudLog.w(logTag, "Realtime Mode : recognize Error, Code: " + ret);
									notifyEvent(RECORDER_EVENT_ENGINE_ERROR, ret);
								}
							}
							break;
						case PARAM_REALTIME_MODE_STATE_CANCEL:
							CloudLog.d(logTag, "-->recognize");

							// Cancel closes the recorder and reports no result.
							stop = true;
							// 停止录音
							closeRecorder();

							if (active) {
								listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_IDLE);
							}
							break;
						}
					}// else: dataSize为0，且状态为PARAM_REALTIME_MODE_STATE_RUNNING
				}

				CloudLog.i(logTag, "recogWithRealtimeMode() stop : ");
			}
		} else {
			CloudLog.i(logTag, "non-realtime mode");
			this.recogNonRealtime();
		}

		// Keeps the session open for confirm until finish() is called, polling once a second.
		while (!finished) {
			try {
				Thread.sleep(1000);
				CloudLog.d(logTag, "wait for finish...");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Reached after every path above, including failures, once finish has been called; the
		// return code is only logged.
		int ret = HciCloudAsr.hciAsrSessionStop(session);

		CloudLog.i(logTag, "session stop id: " + session.getSessionId() + " return:" + ret);

	}

	/**
	 * 通知事件信息
	 */
	private void notifyEvent(RecorderEvent e, int errorCode) {
		// An error also sets the listener to idle, and both are skipped after cancel.
		if (active) {

			listener.notifyError(e, errorCode);
			// 更新录音机状态
			listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_IDLE);
		}
	}

	/**
	 * 通知状态改变
	 */
	private void notifyState(RecorderEvent eventType) {
		CloudLog.d(logTag, "notify state: " + eventType.name());

		if (active) {
			// Only BEGIN_RECORD and BEGIN_RECOGNIZE also change the recorder state; four other
			// events just notify, and any other event asserts.
			switch (eventType) {
			case RECORDER_EVENT_BEGIN_RECORD:
				listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_RECORDING);
				listener.notifyEvent(RECORDER_EVENT_BEGIN_RECORD);
				break;
			case RECORDER_EVENT_BEGIN_RECOGNIZE:
				listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_RECOGING);
				// 通知状态
				listener.notifyEvent(RECORDER_EVENT_BEGIN_RECOGNIZE);
				break;
			case RECORDER_EVENT_END_RECORD:
			case RECORDER_EVENT_VOICE_BUFFER_FULL:
			case RECORDER_EVENT_NO_VOICE_INPUT:
			case RECORDER_EVENT_HAVING_VOICE:
				listener.notifyEvent(eventType);
				break;
			default:
				CloudAssert.assertTrue(logTag, "error argment in method notifyRecorderStateChanged()", false);
				break;
			}
		}
	}

	/** 填充音频波形 */
	private void feedAudio(byte[] audioData) {
		if (active) {
			// Gives a level from 0 to 10 for this chunk, sent to the listener with the raw bytes.
			int size = VolumeMeter.computeVolume(audioData, 16);
			listener.notifyRecording(audioData, size);
		}
	}

	/**
	 * Starts the recorder using the config's audioFormat and returns the chunk size, or -1 after a
	 * failed init or an IllegalStateException on start, each reported as a device error.
	 */
	private int openRecorder() {
		CloudLog.i(logTag, "init recorder");

		// 根据识别配置获取音频参数
		AsrConfig config = new AsrConfig();
		config.parseStringConfig(recogConfig);
		String audioFormat = config.getParam("audioFormat");

		int minSize = recorder.initRecorder(audioFormat);

		int ret = minSize;
		if (minSize == -1) {
			// 设备出错
			notifyEvent(RECORDER_EVENT_DEVICE_ERROR, ASRCommonRecorder.DEVICE_ERROR_INIT_RECORDER_FAIL);
		} else {
			try {
				// 开始录音
				recorder.startRecorder();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// 设备出错
				notifyEvent(RECORDER_EVENT_DEVICE_ERROR, ASRCommonRecorder.DEVICE_ERROR_START_RECORDER_FAIL);
				ret = -1;
			}
		}
		return ret;
	}

	private void closeRecorder() {
		// Stop comes before release, so recording has ended before the device is freed.
		recorder.stopRecorder();
		recorder.releaseRecorder();
	}

	/**
	 * Feeds chunks through voice check until it reports an end, a full buffer or no voice, then
	 * recognizes the voice data it returned.
	 */
	private void recogNonRealtime() {
		CloudLog.i(logTag, "recogWithNonRealtimeMode() start");

		int minSize = openRecorder();

		if (minSize > 0) {
			CloudLog.v(logTag, "non-Realtime Mode ~ recog config: " + recogConfig);
			VoiceCheckResult vcResult = new VoiceCheckResult();
			// 开始语音检测
			int ret = HciCloudAsr.hciAsrVoiceCheck(session, HciCloudAsr.CHECK_FLAG_BEGIN, new byte[10], recogConfig, vcResult);
			if (ret == 0) {
				boolean stop = false;
				// Cleared on read error, cancel, engine error and no-voice exits, so recognition
				// runs only when the loop ended some other way.
				boolean voiceChecked = true;

				byte[] voice = null;
				audioData = new byte[minSize];

				// 通知开始录音
				notifyState(RECORDER_EVENT_BEGIN_RECORD);

				CloudLog.i(logTag, "voice check begin");

				while (!stop) {
					int dataSize = recorder.read(audioData, 0, audioData.length);

					if (dataSize == -1) {
						notifyEvent(RECORDER_EVENT_DEVICE_ERROR, ASRCommonRecorder.DEVICE_ERROR_READ_DATA_FAIL);
						voiceChecked = false;
						break;
					} else if ((dataSize == 0) && (state == PARAM_REALTIME_MODE_STATE_CANCEL)) {
						voiceChecked = false;
						break;
					} else if ((dataSize == 0) && (state == PARAM_REALTIME_MODE_STATE_RUNNING)) {
						// Zero bytes while RUNNING polls again without calling voice check.
						continue;
					}

					byte[] chunk;
					// A zero count reaches here only in STOP state; the END call then gets 10 zero
					// bytes, since no bytes are copied.
					if (dataSize == 0) {
						chunk = new byte[10];
					} else {
						chunk = new byte[dataSize];
					}

					System.arraycopy(audioData, 0, chunk, 0, dataSize);

					// 录音波形
					feedAudio(chunk);

					// 语音检测
					vcResult = new VoiceCheckResult();
					// Each chunk gets a fresh result object, so a state from an earlier chunk
					// isn't read again.
					if (state == PARAM_REALTIME_MODE_STATE_RUNNING) {
						CloudLog.d(logTag, "-->recognize");
						// 继续送入语音
						ret = HciCloudAsr.hciAsrVoiceCheck(session, HciCloudAsr.CHECK_FLAG_PROGRESS, chunk, recogConfig, vcResult);

						if (ret != 0) {
							stop = true;
							voiceChecked = false;
							notifyEvent(RECORDER_EVENT_ENGINE_ERROR, ret);
							break;
						}
					} else if (state == PARAM_REALTIME_MODE_STATE_STOP) {
						CloudLog.d(logTag, "-->stop");

						// 结束送入语音
						ret = HciCloudAsr.hciAsrVoiceCheck(session, HciCloudAsr.CHECK_FLAG_END, chunk, recogConfig, vcResult);

						if (ret != 0) {
							voiceChecked = false;
							notifyEvent(RECORDER_EVENT_ENGINE_ERROR, ret);
							break;
						}
					} else if (state == PARAM_REALTIME_MODE_STATE_CANCEL) {
						CloudLog.d(logTag, "-->cancel");

						stop = true;
						voiceChecked = false;

						break;
					}

					CloudLog.d(logTag, "non-realtime mode,current state: " + vcResult.getVoiceCheckState());
					// States 1 and 4 end recording, 2 means the voice buffer is full, 3 notifies
					// voice present, and 5 aborts as no input; 0 and others keep reading.
					switch (vcResult.getVoiceCheckState()) {
					case 0:
						break;
					case 1:
					case 4:
						// 通知录音结束
						notifyState(RECORDER_EVENT_END_RECORD);
						voice = vcResult.getVoiceData();
						// 更新状态
						state = PARAM_REALTIME_MODE_STATE_STOP;
						stop = true;
						break;
					case 2:
						CloudLog.d(logTag, "buff full");

						// 通知语音包内存满
						notifyState(RECORDER_EVENT_VOICE_BUFFER_FULL);
						voice = vcResult.getVoiceData();
						// 更新状态
						state = PARAM_REALTIME_MODE_STATE_STOP;
						stop = true;
						break;
					case 3:
						// 通知状态
						notifyState(RECORDER_EVENT_HAVING_VOICE);
						break;
					case 5:
						// 通知状态并停止录音
						notifyState(RECORDER_EVENT_NO_VOICE_INPUT);
						voice = null;
						voiceChecked = false;
						stop = true;
						break;
					default:
						break;
					}
				}

				CloudLog.i(logTag, "voice check end");
				// Every exit from the loop reaches this line, so the device is freed before
				// recognition starts.
				closeRecorder();

				// A null or empty voice buffer is reported as no voice input instead of being
				// recognized.
				if (voiceChecked) {
					CloudLog.i(logTag, "recognize begin");

					// 将有效的语音包送入引擎识别
					if (voice == null || voice.length <= 0) {
						// 通知状态
						notifyState(RECORDER_EVENT_NO_VOICE_INPUT);

						// 更新状态
						if (active) {
							listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_IDLE);
						}
					} else {
						// 通知状态
						notifyState(RECORDER_EVENT_BEGIN_RECOGNIZE);

						// 语音识别
						AsrRecogResult result = new AsrRecogResult();

						// Recognizes the whole collected utterance in one call.
						ret = HciCloudAsr.hciAsrRecog(session, voice, recogConfig, extraParam, result);

						CloudLog.v(logTag, "recognize error code: " + ret);

						// 更新状态
						if (active) {
							listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_IDLE);
						}

						if (ret == 0) {
							// A cancel during recognition drops the result; errors still go
							// through notifyEvent, which is muted by cancel.
							if (state != PARAM_REALTIME_MODE_STATE_CANCEL) {
								// 通知状态
								listener.notifyRecogResult(RECORDER_EVENT_RECOGNIZE_COMPLETE, result);
							}
						} else {
							// 通知错误
							notifyEvent(RECORDER_EVENT_ENGINE_ERROR, ret);
						}
					}
				} else {
					// 更新状态
					if (active) {
						listener.setRecorderState(ASRCommonRecorder.RECORDER_STATE_IDLE);
					}
				}

				CloudLog.i(logTag, "recogWithNonRealtimeMode() stop ");
			} else {
				notifyEvent(RECORDER_EVENT_ENGINE_ERROR, ret);
				closeRecorder();
			}
		}
	}
}
