/*
 * Loads the native speech recognition libraries when the class is first initialized and exposes
 * the recognizer as static native methods for setup and release, sessions, recognition, voice
 * checking, result confirmation, history upload and grammar loading and unloading, each returning
 * an int code. The string constants give the names of grammar types, audio encodings, audio
 * formats, file flags and capability property keys. Because every method body lives in the loaded
 * libraries, none of them can run unless the static block has loaded the binding library.
 */
package com.velvalia.hcicloudsdk.api.asr;

import com.velvalia.hcicloudsdk.api.HciLibPath;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

public class HciCloudAsr {
	private static final String tag = HciCloudAsr.class.getSimpleName();

	// 语法类型：id、jsgf、jtg、wordlist
	public static final String HCI_ASR_GRAMMAR_TYPE_ID = "id";
	public static final String HCI_ASR_GRAMMAR_TYPE_JSGF = "jsgf";
	public static final String HCI_ASR_GRAMMAR_TYPE_JTG = "jtg";
	public static final String HCI_ASR_GRAMMAR_TYPE_WORD_LIST = "wordlist";

	// 编码方式：speex、opus、 jtdsr、ulaw、alaw、none
	public static final String HCI_ASR_ENCODE_SPEEX = "speex";
	public static final String HCI_ASR_ENCODE_OPUS = "opus";
	public static final String HCI_ASR_ENCODE_JTDSR = "jtdsr";
	public static final String HCI_ASR_ENCODE_ULAW = "ulaw";
	public static final String HCI_ASR_ENCODE_ALAW = "alaw";
	public static final String HCI_ASR_ENCODE_NONE = "none";

	// 音频格式：pcm8k16bit、ulaw8k8bit、pcm16k16bit、alaw16k8bit、ulaw16k8bit、alaw8k8bit
	public static final String HCI_ASR_AUDIO_FORMAT_PCM_8K16BIT = "pcm8k16bit";
	public static final String HCI_ASR_AUDIO_FORMAT_ULAW_8K8BIT = "ulaw8k8bit";
	public static final String HCI_ASR_AUDIO_FORMAT_PCM_16K16BIT = "pcm16k16bit";
	public static final String HCI_ASR_AUDIO_FORMAT_ALAW_16K8BIT = "alaw16k8bit";
	public static final String HCI_ASR_AUDIO_FORMAT_ULAW_16K8BIT = "ulaw16k8bit";
	public static final String HCI_ASR_AUDIO_FORMAT_ALAW_8K8BIT = "alaw8k8bit";

	// 文件标记：android_so、none
	public static final String HCI_ASR_FILE_FLAG_ANDROID_SO = "android_so";
	public static final String HCI_ASR_FILE_FLAG_NONE = "none";

	static {
		try {
			// When HciLibPath supplies explicit paths, each is loaded by absolute file path in
			// array order; otherwise the core libraries are loaded by name from the app's library
			// path in the fixed order below.
			if (HciLibPath.getAsrLibPath() != null) {
				String[] libs = HciLibPath.getAsrLibPath();
				for (int i = 0; i < libs.length; i++) {
					System.load(libs[i]);
				}
			} else {
				System.loadLibrary("curl");
				System.loadLibrary("jtz");
				System.loadLibrary("hci_sys");
				System.loadLibrary("hci_asr");
				System.loadLibrary("hci_asr_jni");
			}
		} catch (Exception e) {
			// An Exception thrown while loading is printed rather than rethrown, so class
			// initialization goes on to the optional libraries.
			e.printStackTrace();
		}

		// Each optional library is loaded in its own try that catches Throwable, so a missing one,
		// which raises UnsatisfiedLinkError, only logs a warning and the remaining ones are still
		// tried.
		try {
			System.loadLibrary("hci_asr_cloud_recog");
		} catch (Throwable e) {
			CloudLog.w(tag, "libhci_asr_cloud_recog.so not exist");
		}

		try {
			System.loadLibrary("hci_asr_local_recog");
		} catch (Throwable e) {
			CloudLog.w(tag, "libhci_asr_local_recog.so not exist");
		}

		try {
			System.loadLibrary("jtopus");
		} catch (Throwable e) {
			CloudLog.w(tag, "libjtopus.so not exist");
		}

		try {
			System.loadLibrary("jtspeex");
		} catch (Throwable e) {
			CloudLog.w(tag, "libjtspeex.so not exist");
		}
	}

	// hciAsrVoiceCheck对音频数据进行语音检测，并返回检测结果
	public static final native int hciAsrVoiceCheck(Session session, int flag, byte[] in_param, String cap_key,
			VoiceCheckResult check_result);

	// hciAsrInit函数对识别进行初始化
	public static final native int hciAsrInit(String config);

	// hciAsrRelease函数完成语音识别的相关资源释放
	public static final native int hciAsrRelease();

	// hciAsrSessionStart函数开始一次语音识别的会话
	public static final native int hciAsrSessionStart(String sessionParam, Session sessionHandle);

	// hciAsrSessionStop结束一次语音识别的会话
	public static final native int hciAsrSessionStop(Session sessionHandle);

	// hciAsrConfirm对识别结果进行确认
	public static final native int hciAsrConfirm(Session session, String in_param);

	// hciAsrRecog对指定音频数据进行识别处理
	public static final native int hciAsrRecog(Session session, byte[] data, String audioFormat, String in_param,
			AsrRecogResult recogResult);

	// hciAsrUploadUserHistory上传用户历史数据
	public static final native int hciAsrUploadUserHistory();

	// hciAsrLoadGrammar加载指定语法，并返回语法对应的句柄
	public static final native int hciAsrLoadGrammar(String context, String in_param, AsrGrammarId grammar_id);

	// hciAsrUnloadGrammar卸载指定语法
	public static final native int hciAsrUnloadGrammar(AsrGrammarId grammar_id);

	// 能力属性键
	public static final String ASR_CAP_PROP_LANG = "lang";
	public static final String ASR_CAP_PROP_MODE = "mode";
	public static final String ASR_CAP_PROP_DOMAIN = "domain";

	/**
	 * Named for the begin, progress and end stages of a voice check; the values 0, 1 and 2 fit the
	 * int flag parameter of hciAsrVoiceCheck.
	 */
	public static final int CHECK_FLAG_BEGIN = 0;
	public static final int CHECK_FLAG_PROGRESS = 1;
	public static final int CHECK_FLAG_END = 2;
}
