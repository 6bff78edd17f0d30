package com.velvalia.hcicloudsdk.common.tts;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

/**
 * Stand-in for the speech engine SDK's TtsInitParam, which can't be had here: the parameters of
 * HciCloudTts.hciTtsInit (initCapKeys, dataPath, fileFlag).
 */
public class TtsInitParam extends ParamProcessor {
}
