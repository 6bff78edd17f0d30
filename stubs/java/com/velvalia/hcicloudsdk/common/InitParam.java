package com.velvalia.hcicloudsdk.common;

/**
 * Stand-in for the speech/handwriting engine SDK's InitParam, which can't be had here: the parameters of
 * HciCloudSys.hciInit (authPath, cloudUrl, developerKey, appKey, log settings).
 */
public class InitParam extends ParamProcessor {
}
