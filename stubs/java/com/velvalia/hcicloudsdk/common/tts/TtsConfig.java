package com.velvalia.hcicloudsdk.common.tts;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

/**
 * Stand-in for the speech engine SDK's TtsConfig, which can't be had here: the parameters of a
 * synthesis (capKey, audioFormat, volume, engMode).
 */
public class TtsConfig extends ParamProcessor {
}
