package com.velvalia.hcicloudsdk.common.hwr;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

/**
 * Stand-in for the handwriting engine SDK's HwrConfig, which can't be had here: the parameters of a
 * recognition (capKey, candNum, recogRange).
 */
public class HwrConfig extends ParamProcessor {
}
