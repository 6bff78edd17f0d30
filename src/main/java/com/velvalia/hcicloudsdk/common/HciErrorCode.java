package com.velvalia.hcicloudsdk.common;

/**
 * HciCloud 错误码对照表
 *
 */
public class HciErrorCode {

	/**
	 * 无错误。
	 */
	public static final int HCI_ERR_NONE = 0;

	/**
	 * 未知错误。
	 */
	public static final int HCI_ERR_UNKNOWN = -1;

	/**
	 * 输入参数错误，例如某些十分必须的参数为空或错误的值等。
	 */
	public static final int HCI_ERR_PARAM_INVALID = 1;

	/**
	 * 内存不足错误，例如内存不足无法分配新的内存或结果对象空间等。
	 */
	public static final int HCI_ERR_OUT_OF_MEMORY = 2;

	/**
	 * 配置错误，例如无法读取资源文件或配置文件等。
	 */
	public static final int HCI_ERR_CONFIG_INVALID = 3;

	/**
	 * 配置错误，缺失CapKey参数错误。
	 */
	public static final int HCI_ERR_CONFIG_CAPKEY_MISSING = 4;

	/**
	 * 配置错误，CapKey 和SessionId 不匹配。
	 */
	public static final int HCI_ERR_CONFIG_CAPKEY_NOT_MATCH = 5;

	/**
	 * 配置错误，缺少资源文件路径的配置参数。
	 */
	public static final int HCI_ERR_CONFIG_DATAPATH_MISSING = 6;

	/**
	 * 配置错误，配置的能力不存在。，例如不存在的发音人或TTS引擎。
	 */
	public static final int HCI_ERR_CONFIG_UNSUPPORT = 7;

	/**
	 * 网络连接错误，服务端无应答，通常为客户端网络不通或服务端地址无法连接。
	 */
	public static final int HCI_ERR_SERVICE_CONNECT_FAILED = 8;

	/**
	 * 网络连接超时，服务端未在一定时间内应答。
	 */
	public static final int HCI_ERR_SERVICE_TIMEOUT = 9;

	/**
	 * 网络连接错误，服务端发送错误数据，通常数服务端返回的数据格式不符合HciCloud定义的协议。
	 */
	public static final int HCI_ERR_SERVICE_DATA_INVALID = 10;

	/**
	 * 网络连接错误，服务端无应答，通常为客户端网络不通或服务端地址无法连接。
	 */
	public static final int HCI_ERR_SERVICE_RESPONSE_FAILED = 11;

	/**
	 * 能力初始化错误，能力Key不存在。
	 */
	public static final int HCI_ERR_CAPKEY_NOT_FOUND = 12;

	/**
	 * 能力初始化错误，能力Key 不是本地能力。
	 */
	public static final int HCI_ERR_NOT_LOCAL_CAPKEY = 13;

	/**
	 * Session 错误，Session未初始化。
	 */
	public static final int HCI_ERR_SESSION_INVALID = 16;

	/**
	 * Session 错误，Session太多。
	 */
	public static final int HCI_ERR_TOO_MANY_SESSION = 17;

	/**
	 * 启动错误，还有会话未完全结束，重复启动SDK。
	 */
	public static final int HCI_ERR_ACTIVE_SESSION_EXIST = 18;

	/**
	 * 启动日志失败。
	 */
	public static final int HCI_ERR_START_LOG_FAILED = 19;

	/**
	 * 数据错误，输入的数据过大。
	 */
	public static final int HCI_ERR_DATA_SIZE_TOO_LARGE = 20;

	/**
	 * 初始化错误，加载功能的动态库时出错。
	 */
	public static final int HCI_ERR_LOAD_CODEC_DLL = 21;

	/**
	 * 初始化错误，加载动态库中的部分函数出错。
	 */
	public static final int HCI_ERR_LOAD_FUNCTION_FROM_DLL = 23;

	/**
	 * 由于本地资源缺失（动态库或配置资源）导致的初始化错误。
	 */
	public static final int HCI_ERR_LOCAL_LIB_MISSING = 14;

	/**
	 * HciCLoudUrl 未初始化：需要外部传入HciCloudUrl。
	 */
	public static final int HCI_ERR_URL_MISSING = 15;

	/**
	 * 功能无法支持：由于底层动态库文件中没有对应功能函数接口，或内部接口返回错误(需查看日志)。
	 */
	public static final int HCI_ERR_UNSUPPORT = 22;

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * HciCloudSys 未初始化：需要先调用 HciCloudSys::hciInit() 函数。
	 */
	public static final int HCI_ERR_SYS_NOT_INIT = 100;

	/**
	 * HciCloudSys 错误：HciCloudSys 已经初始化。
	 */
	public static final int HCI_ERR_SYS_ALREADY_INIT = 101;

	/**
	 * HciCloudSys 配置错误：授权文件路径缺失。
	 */
	public static final int HCI_ERR_SYS_CONFIG_AUTHPATH_MISSING = 102;

	/**
	 * HCiCloudSys 配置错误：云服务地址缺失
	 */
	public static final int HCI_ERR_SYS_CONFIG_CLOUDURL_MISSING = 103;

	/**
	 * HCiCloudSys 配置错误：用户ID参数缺失
	 */
	public static final int HCI_ERR_SYS_CONFIG_USERID_MISSING = 104;

	/**
	 * HCiCloudSys 配置错误：密码缺失。
	 */
	public static final int HCI_ERR_SYS_CONFIG_PASSWORD_MISSING = 105;

	/**
	 * HCiCloudSys 配置错误：平台ID参数缺失。
	 */
	public static final int HCI_ERR_SYS_CONFIG_PLATFORMID_MISSING = 106;

	/**
	 * HCiCloudSys 配置错误：开发者ID参数未初始化或错误。
	 */
	public static final int HCI_ERR_SYS_CONFIG_DEVELOPERID_MISSING = 107;

	/**
	 * HCiCloudSys 配置错误：开发者密码参数缺失或错误。
	 */
	public static final int HCI_ERR_SYS_CONFIG_DEVELOPERKEY_MISSING = 108;

	/**
	 * HCiCloudSys 配置错误：应用编号参数缺失。
	 */
	public static final int HCI_ERR_SYS_CONFIG_APPNO_MISSING = 109;

	/**
	 * HciCloudSys 内部错误：用户信息无法生成，可能由于密码错误。
	 */
	public static final int HCI_ERR_SYS_USERINFO_INVALID = 110;

	/**
	 * HciCloudSys 错误：授权文件错误，可能因为版本不匹配。
	 */
	public static final int HCI_ERR_SYS_AUTHFILE_INVALID = 111;

	/**
	 * HciCloudSys 网络错误：验证授权，网络连接或服务未应答。
	 */
	public static final int HCI_ERR_SYS_CHECKAUTH_RESPONSE_FAILED = 112;

	/**
	 * HciCloudSys 网络错误：向服务端注册,网络连接或服务未应答。
	 */
	public static final int HCI_ERR_SYS_REGISTER_RESPONSE_FAILED = 113;

	/**
	 * HciCloudSys 属性错误：当前属性正在使用，修改属性时失败。
	 */
	public static final int HCI_ERR_SYS_USING = 114;

	/**
	 * HCiCLoudSys 配置错误：Android APP APP_KEY 参数缺失或错误。
	 */
	public static final int HCI_ERR_SYS_CONFIG_APPKEY_MISSING = 115;

	//TTS能力的错误码，5xx格式

	/**
	 * TTS错误码：TTS 未初始化。
	 */
	public static final int HCI_ERR_TTS_NOT_INIT = 500;

	/**
	 * TTS 错误码：TTS 已经初始化。
	 */
	public static final int HCI_ERR_TTS_ALREADY_INIT = 501;

	/**
	 * TTS 错误码：TTS 会话正在忙状态。
	 */
	public static final int HCI_ERR_TTS_SESSION_BUSY = 502;

	/**
	 * TTS 错误码：TTS 引擎会话加载失败，错误发音人，资源不全或不存在等。
	 */
	public static final int HCI_ERR_TTS_ENGINE_SESSION_START_FAILED = 503;

	/**
	 * TTS 错误码：TTS 引擎合成数据错误。
	 */
	public static final int HCI_ERR_TTS_ENGINE_FAILED = 504;

	//NLU能力的错误码，6xx格式

	/**
	 * NLU 错误码：NLU 未初始化
	 */
	public static final int HCI_ERR_NLU_NOT_INIT = 600;

	/**
	 * NLU 错误码：NLU 已经初始化
	 */
	public static final int HCI_ERR_NLU_ALREADY_INIT = 601;

	//ASR能力的错误码，2xx格式

	/**
	 * ASR 错误：ASR 未初始化。
	 */
	public static final int HCI_ERR_ASR_NOT_INIT = 200;

	/**
	 * ASR 错误：ASR 已经初始化。
	 */
	public static final int HCI_ERR_ASR_ALREADY_INIT = 201;

	/**
	 * ASR 错误：不存在正在识别的会话，无法进行语法确认。
	 */
	public static final int HCI_ERR_ASR_CONFIRM_NO_TASK = 202;

	/**
	 * ASR 错误：参数错误，配置参数的检测标志无效。
	 */
	public static final int HCI_ERR_ASR_PARAM_CHECK_FLAG_INVALID = 203;

	/**
	 * ASR 错误：加载的语法文件数据太大。
	 */
	public static final int HCI_ERR_ASR_GRAMMAR_DATA_TOO_LARGE = 204;

	/**
	 * ASR 错误：ASR 引擎未初始化
	 */
	public static final int HCI_ERR_ASR_ENGINE_NOT_INIT = 205;

	/**
	 * ASR 错误：ASR 引擎初始化失败。
	 */
	public static final int HCI_ERR_ASR_ENGINE_INIT_FAILED = 206;

	/**
	 * ASR 错误：ASR 打开语法文件失败
	 */
	public static final int HCI_ERR_ASR_OPEN_GRAMMAR_FILE = 207;

	/**
	 * ASR 错误：ASR 加载语法数据失败
	 */
	public static final int HCI_ERR_ASR_LOAD_GRAMMAR_FAILED = 208;

	/**
	 * ASR 错误：ASR 引擎失败。
	 */
	public static final int HCI_ERR_ASR_ENGINE_FAILED = 209;

	/**
	 * ASR 错误：ASR 语法 ID 无效。
	 */
	public static final int HCI_ERR_ASR_GRAMMAR_ID_INVALID = 210;

	/**
	 * ASR 错误：ASR 实时识别等待，通常为上一次识别未结束。
	 */
	public static final int HCI_ERR_ASR_REALTIME_WAITING = 211;

	/**
	 * ASR 错误：ASR 语法定制超过上限。
	 */
	public static final int HCI_ERR_ASR_GRAMMAR_OVERLOAD = 212;

	/**
	 * ASR 正在使用语法不能被删除。
	 */
	public static final int HCI_ERR_ASR_GRAMMAR_USING = 213;

	/**
	 * ASR 错误：ASR 实时识别已经结束。
	 */
	public static final int HCI_ERR_ASR_REALTIME_END = 214;

	/**
	 * ASR 错误：ASR 词表上传为空
	 */
	public static final int HCI_ERR_ASR_UPLOAD_NO_DATA = 215;


	//手写识别 3xx

	/**
	 * HWR 错误：HWR 未初始化。
	 */
	public static final int HCI_ERR_HWR_NOT_INIT = 300;

	/**
	 * HWR 错误：HWR 已经初始化。
	 */
	public static final int HCI_ERR_HWR_ALREADY_INIT = 301;

	/**
	 * HWR 错误：不存在正在使用的手写识别会话。
	 */
	public static final int HCI_ERR_HWR_CONFIRM_NO_TASK = 302;

	/**
	 * HWR 错误：HWR 引擎初始化失败。
	 */
	public static final int HCI_ERR_HWR_ENGINE_INIT_FAILED = 303;

	/**
	 * HWR 错误：HWR 引擎故障。
	 */
	public static final int HCI_ERR_HWR_ENGINE_FAILED = 304;

	/**
	 * HWR错误：HWR 上传数据为空。
	 */
	public static final int HCI_ERR_HWR_UPLOAD_NO_DATA = 305;

	/**
	 * HWR 错误：HWR 引擎会话启动失败。
	 */
	public static final int HCI_ERR_HWR_ENGINE_SESSION_START_FAILED = 306;

	/**
	 * HWR 错误：HWR 引擎未初始化。
	 */
	public static final int HCI_ERR_HWR_ENGINE_NOT_INIT = 307;

	/**
	 * HWR 错误：HWR 配置参数错误，缺失UserLangType 子参数。
	 */
	public static final int HCI_ERR_HWR_CONFIG_SUBLANG_MISSING = 308;

	/**
	 * HWR 错误：HWR 错误，参与识别的领域太多。
	 */
	public static final int HCI_ERR_HWR_TOO_MANY_DOMAIN = 309;

	// OCR 识别 4xx

	/**
	 * OCR 错误：OCR 未初始化。
	 */
	public static final int HCI_ERR_OCR_NOT_INIT = 400;

	/**
	 * OCR 错误：OCR 已经初始化。
	 */
	public static final int HCI_ERR_OCR_ALREADY_INIT = 401;

	/**
	 * OCR 错误：OCR引擎初始化失败。
	 */
	public static final int HCI_ERR_OCR_ENGINE_INIT_FAILED = 402;

	/**
	 * OCR 错误：OCR 引擎故障。
	 */
	public static final int HCI_ERR_OCR_ENGINE_FAILED = 403;

	/**
	 * OCR 错误：OCR 引擎未初始化。
	 */
	public static final int HCI_ERR_OCR_ENGINE_NOT_INIT = 404;

	/**
	 * OCR 错误：OCR 加载图像数据错误。
	 */
	public static final int HCI_ERR_OCR_LOAD_IMAGE = 405;

	/**
	 * OCR 错误：OCR 保存图像数据错误。
	 */
	public static final int HCI_ERR_OCR_SAVE_IMAGE = 406;

	/**
	 * OCR 错误：图像未设置。
	 */
	public static final int HCI_ERR_OCR_IMAGE_NOT_SET = 407;

	//MIND能力的错误码，7xx格式

	/**
	 * MIND(智能理解服务)错误：AgentServer 未初始化。
	 */
	public static final int HCI_ERR_MIND_NOT_INIT = 700;

	/**
	 * MIND(智能理解服务)错误：AgentServer 不存在正在进行的会话。
	 */
	public static final int HCI_ERR_MIND_CONFIRM_NO_TASK = 702;

	/**
	 * MIND(智能理解服务)错误：AgentServer 未找到可以提供服务的Agent 服务。
	 */
	public static final int HCI_ERR_MIND_SOLUTION_MISS =703;

	/**
	 * MIND(智能理解)错误：已启动AgentServer。
	 */
	public static final int HCI_ERR_MIND_ALREADY_INIT = 701;
}
