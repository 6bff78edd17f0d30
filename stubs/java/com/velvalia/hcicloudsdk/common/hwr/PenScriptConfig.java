package com.velvalia.hcicloudsdk.common.hwr;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

/**
 * Stand-in for the handwriting engine SDK's PenScriptConfig, which can't be had here: the
 * parameters of brush drawing (penColor, penMode, penWidth, penSpeed).
 */
public class PenScriptConfig extends ParamProcessor {
}
