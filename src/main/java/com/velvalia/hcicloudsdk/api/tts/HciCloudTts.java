/*
 * Exposes the text-to-speech engine to Java as static native methods, plus the string values that
 * go into its configuration strings. The static block runs once, when the class is initialised,
 * and loads the native libraries that back those methods, so it runs before any of them can be
 * called. The Javadoc gives the call order: hciTtsInit, then hciTtsSessionStart (which fills in
 * the Session), then hciTtsSynth with that Session and a callback, then hciTtsSessionStop, and
 * hciTtsRelease last. The Java class keeps no state of its own; the only thing passed between
 * calls is the Session object.
 */
package com.velvalia.hcicloudsdk.api.tts;

import com.velvalia.hcicloudsdk.api.HciLibPath;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.tts.ITtsSynthCallback;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * TTS API类，调用HciCloud的TTS，将需要合成的文字信息转化为音频信息。
 */

public class HciCloudTts {

    /**
     * TTS配置参数项：文件标示，设置后会对相应的文件进行Auth校验
     */
    public static final String HCI_TTS_FILE_FLAG_ANDROID_SO = "android_so";
    /**
     * TTS配置参数项：不设置 AuthFlag参数，获取的Tts能力为默认值
     */
    public static final String HCI_TTS_FILE_FLAG_NONE = "none";

    /**
     * TTS配置参数项：语言选择
     */
    public static final String TTS_CAP_PROP_LANG = "lang";
    /**
     * TTS配置参数项：领域
     */
    public static final String TTS_CAP_PROP_DOMAIN = "domain";
    /**
     * TTS配置参数项：音色选择
     */
    public static final String TTS_CAP_PROP_SPEAKER = "speaker";
    /**
     * TTS配置参数项：性别
     */
    public static final String TTS_CAP_PROP_GENDER = "gender";

    /**
     * 发音人风格：极清（Limpid）
     */
    public static final String HCI_TTS_VOICE_STYLE_CLEAR = "clear";
    /**
     * 发音人风格：平实（Plain）
     */
    public static final String HCI_TTS_VOICE_STYLE_PLAIN = "plain";
    /**
     * 使用 标准／常规 发音人的风格（Normal）
     */
    public static final String HCI_TTS_VOICE_STYLE_NORMAL = "normal";
    /**
     * 发音人风格：生动（Vivid）
     */
    public static final String HCI_TTS_VOICE_STYLE_VIVID = "vivid";

    /**
     * TTS配置参数项：文字数字－－读数字成电话号码类型，例如读成： 一二三四五
     */
    public static final String HCI_TTS_DIGIT_MODE_TELEGRAM = "telegram";
    /**
     * TTS配置参数项：文字数字－－读数字成数字方式， 例如读成：一万二千三百四十五
     */
    public static final String HCI_TTS_DIGIT_MODE_NUMBER = "number";
    /**
     * TTS配置参数项：文字数字－－根据情况自动配置电话号码或数字方式
     */
    public static final String HCI_TTS_DIGIT_MODE_AUTO_TELEGRAM = "auto_telegram";
    /**
     * TTS配置参数项：文字数字－－根据情况自动配置成数字方式或电话号码方式
     */
    public static final String HCI_TTS_DIGIT_MODE_AUTO_NUMBER = "auto_number";

    /**
     * TTS配置参数项：英文读音设置－－按英文单词方式读音
     */
    public static final String HCI_TTS_ENG_MODE_ENGLISH = "english";
    /**
     * TTS配置参数项：英文读音设置－－按字母形式读音开启该模式，例如 HCI 读成 ei ch ai
     */
    public static final String HCI_TTS_ENG_MODE_LETTER = "letter";
    /**
     * TTS配置参数项：英文读音设置－－根据实际情况按独立英文词或字母方式，例如 TTS 读成 tts，CCTV 读成 ci ci ti vi
     */
    public static final String HCI_TTS_ENG_MODE_AUTO = "auto";

    /**
     * TTS配置参数项：标点符号设置 - 朗读关键词，不朗读标点符号
     */
    public static final String HCI_TTS_PUNC_MODE_OFF = "off";
    /**
     * TTS配置参数项：标点符号设置 - 朗读关键词 + 停顿、语调控制
     */
    public static final String HCI_TTS_PUNC_MODE_ON = "on";
    /**
     * TTS配置参数项：标点符号设置 - 符号原读，即将标点符号按照名称进行原读
     */
    public static final String HCI_TTS_PUNC_MODE_OFF_RTN = "off_rtn";
    /**
     * TTS配置参数项：标点符号设置 - 符号原读 + 停顿、语调控制
     */
    public static final String HCI_TTS_PUNC_MODE_ON_RTN = "on_rtn";

    /**
     * TTS配置参数项：编码设置 - 不设置编码
     */
    public static final String HCI_TTS_ENCODE_NONE = "none";
    /**
     * TTS配置参数项：编码设置 - 使用OPUS编码
     */
    public static final String HCI_TTS_ENCODE_OPUS = "opus";

    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。自动选择输出音频格式。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_AUTO = "auto";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。16K采样率16位PCM音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_PCM_16K16BIT = "pcm16k16bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。16K采样率8位PCM音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_PCM_16K8BIT = "pcm16k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。11K采样率16位PCM音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_PCM_11K16BIT = "pcm11k16bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。11K采样率8位PCM音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_PCM_11K8BIT = "pcm11k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。8K采样率16位PCM音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_PCM_8K16BIT = "pcm8k16bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。8K采样率8位PCM音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_PCM_8K8BIT = "pcm8k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。8K采样率8位alaw音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_ALAW_8K8BIT = "alaw8k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。16K采样率8位alaw音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_ALAW_16K8BIT = "alaw16k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。8K采样率8位ulaw音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_ULAW_8K8BIT = "ulaw8k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。16K采样率8位ulaw音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_ULAW_16K8BIT = "ulaw16k8bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。8K采样率4位VOX压缩格式音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_VOX_8K4BIT = "vox8k4bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。6K采样率4位VOX压缩格式音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_VOX_6K4BIT = "vox6k4bit";
    /**
     * TTS配置参数项：音频格式(输出音频格式选择)。MP3格式音频。
     */
    public static final String HCI_TTS_AUDIO_FORMAT_MP3 = "mp3";

    static{

        // The core libraries share one try block, so the first failed load skips the rest of this
        // block. A failed load throws UnsatisfiedLinkError, which is an Error and not an
        // Exception, so this handler does not catch it and it ends class initialisation. The
        // optional loads below catch Throwable and therefore only log.
        try {
            //load lib from custom path
            if (HciLibPath.getTtsLibPath() != null) {
                // HciLibPath.getTtsLibPath() is called a second time here, and the loop uses the
                // array returned by this call.
                String[] paths = HciLibPath.getTtsLibPath();
                for (int i = 0; i < paths.length; i++) {
                    // System.load needs an absolute file name, unlike loadLibrary. The libraries
                    // load in the order they appear in the array, which plays the same role as the
                    // fixed order in the else branch.
                    System.load(paths[i]);
                }
            } else {
                //android should be ended with "so"
                //so load library should be set without "lib" and ".so"
                System.loadLibrary("curl");
                // loadLibrary takes the bare name and the platform maps it to a file. For example,
                // "hci_sys" resolves to libhci_sys.so. The order curl, hci_sys, hci_tts,
                // hci_tts_jni is the order in which they are loaded.
                System.loadLibrary("hci_sys");
                System.loadLibrary("hci_tts");
                System.loadLibrary("hci_tts_jni");
            }
        } catch (Exception e) {
            // After this handler the initialiser goes on to the optional loads. If a native
            // method's binding was never loaded, calling that method later throws
            // UnsatisfiedLinkError.
            e.printStackTrace();
        }

        // Each optional library has its own try block, so a missing one does not stop the ones
        // after it. These are always loaded by name with loadLibrary, even when custom paths were
        // used above.
        try {
            System.loadLibrary("jtopus");
        } catch (Throwable e) {
            // The only effect of a missing optional library is a warning through CloudLog. Class
            // initialisation still succeeds.
            CloudLog.w("HciCloudTts", "libjtopus.so not exist!");
        }

        // Loaded on the same terms as jtopus: if it is missing, only a warning is logged.
        try {
            System.loadLibrary("jtspeex");
        } catch (Throwable e) {
            CloudLog.w("HciCloudTts", "libjtspeex.so not exist!");
        }

        // The cloud synth library is optional too. The class still initialises when only some of
        // the synth libraries below are packaged.
        try {
            System.loadLibrary("hci_tts_cloud_synth");
        } catch (Throwable e) {
            CloudLog.w("HciCloudTts", "libhci_tts_cloud_synth.so not exist!");
        }

        // The local synth libraries are tried one after another, and each is independent of the
        // others.
        try {
            System.loadLibrary("hci_tts_local_synth");
        } catch (Throwable e) {
            CloudLog.w("HciCloudTts", "libhci_tts_local_synth.so not exist!");
        }

        try {
            // Loaded by name in the same way. If the file is absent, the catch below logs it and
            // the next load still runs.
            System.loadLibrary("hci_tts_local_n4_synth");
        } catch (Throwable e) {
            CloudLog.w("HciCloudTts", "libhci_tts_local_n4_synth.so not exist!");
        }

        try {
            System.loadLibrary("hci_tts_local_n6_synth");
        } catch (Throwable e) {
            CloudLog.w("HciCloudTts", "libhci_tts_local_n6_synth.so not exist!");
        }

        try {
            // The hyphen is part of the name as written, so the file looked up is
            // libhci_tts_local_n6-v5_synth.so. This matches the text of the warning.
            System.loadLibrary("hci_tts_local_n6-v5_synth");
        } catch (Throwable e) {
            CloudLog.w("HciCloudTts", "libhci_tts_local_n6-v5_synth.so not exist!");
        }
    }

    /**
     * 初始化TTS引擎。可以调用 hciTtsSessionStart()函数来进行TTS会话。
     * 
     * @param initConfig 详细请参考开发手册“TTS初始化配置参数项”
     * @return 错误码
     */
    public final static native int hciTtsInit(String initConfig);

    /**
     * 逆初始化TTS引擎。调用次函数后，将不能继续调用任何TTS接口， 直到再次调用 hciTtsInit()。
     * 
     * @return 错误码
     */
    public final static native int hciTtsRelease();

    /**
     * 得到TTS会话句柄。
     * 
     * @param capkey 请参考开发手册“TTS配置参数项”
     * @param sessionInfo 传入一个Session对象，函数会为其中的字符串ID赋值。
     * @return 错误码
     */
    public final static native int hciTtsSessionStart(String capkey,
                                                      Session sessionInfo);

    /**
     * 合成指定的文字，输出为音频文件。
     * 
     * @param sessionInfo Session对象，hciTtsSessionStart()传出的。
     * @param text 待合成音频的文字。
     * @param ttsConfig TTS配置参数，请参考开发手册中的“TTS 合成”。
     * @param callback 音频回调函数，不能为空。
     * @return 错误码
     */
    public final static native int hciTtsSynth(Session sessionInfo,
                                               String text, String ttsConfig, ITtsSynthCallback callback);

    /**
     * 释放TTS的会话句柄。
     * 
     * @param sessionInfo Session对象，hciTtsSessionStart()传出的。
     * @return 错误码
     */
    public final static native int hciTtsSessionStop(Session sessionInfo);
}
