/*
 * Defines the key names accepted in handwriting initialization parameters as public string
 * constants; the class adds no methods, so any parameter handling is inherited from
 * ParamProcessor.
 */
package com.velvalia.hcicloudsdk.common.hwr;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

/**
 * 处理手写初始化参数，支持的参数如下：
 * <ul>
 * <li>dataPath：数据路径</li>
 * <li>fileFlag：文件标记</li>
 * <li>initCapKeys：需要初始化的功能</li>
 * <li>autoUpload：自动上传</li>
 * </ul>
 */
public class HwrInitParam extends ParamProcessor {
	public static final String PARAM_KEY_DATA_PATH = "dataPath";
	public static final String PARAM_KEY_FILE_FLAG = "fileFlag";
	public static final String PARAM_KEY_INIT_CAP_KEYS = "initCapKeys";
	public static final String PARAM_KEY_AUTO_UPLOAD = "autoUpload";
}
