package com.velvalia.hcicloudsdk.api;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.AuthExpireTime;
import com.velvalia.hcicloudsdk.common.CapabilityItem;
import com.velvalia.hcicloudsdk.common.CheckUpdateResult;
import com.velvalia.hcicloudsdk.common.CheckUpdateResultItem;
import com.velvalia.hcicloudsdk.common.HciErrorCode;
import com.velvalia.hcicloudsdk.common.InitParam;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the speech/handwriting engine SDK's HciCloudSys, which can't be had here: the
 * engine's system part (init, licence, capabilities, resource check).
 * <p>
 * The licence check stays in force: no licence file ships and this stand-in holds no key to
 * verify one, so hciGetAuthExpireTime finds none; hciCheckAuth stands for the licence server,
 * which accepts no key and always refuses; and a capability is only granted by a licence, so
 * hciGetCapability finds none.
 * <p>
 * The resources of a local speech capability K are the files K.front.dat and K.voice.dat (the
 * native speech engine, stubs/native/hci_tts_jni.c, looks for the same names). hciCheckUpdate lists
 * those missing under the given folder, to be downloaded from BASE/voicelib/FILE, where BASE is the
 * JVM's http proxy (http.proxyHost/http.proxyPort, the loopback stand-in server) when it is set,
 * else the cloudUrl given to hciInit: the game downloads them with a client that ignores the
 * proxy, so the URLs this stand-in hands out point at the stand-in server itself.
 */
public class HciCloudSys {

	private static boolean isInited;

	private static String cloudUrl;

	public static int hciInit(String config, Context context) {
		if (isInited) {
			return HciErrorCode.HCI_ERR_SYS_ALREADY_INIT;
		}
		if (config == null || context == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}

		InitParam param = new InitParam();
		param.parseStringConfig(config);
		if (param.getParam("authPath") == null) {
			return HciErrorCode.HCI_ERR_SYS_CONFIG_AUTHPATH_MISSING;
		}
		if (param.getParam("cloudUrl") == null) {
			return HciErrorCode.HCI_ERR_SYS_CONFIG_CLOUDURL_MISSING;
		}
		if (param.getParam("developerKey") == null) {
			return HciErrorCode.HCI_ERR_SYS_CONFIG_DEVELOPERKEY_MISSING;
		}
		if (param.getParam("appKey") == null) {
			return HciErrorCode.HCI_ERR_SYS_CONFIG_APPKEY_MISSING;
		}

		cloudUrl = param.getParam("cloudUrl");
		isInited = true;
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static int hciRelease() {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_SYS_NOT_INIT;
		}
		isInited = false;
		return HciErrorCode.HCI_ERR_NONE;
	}

	/** No valid licence file can be found, so the expiry stays unset (0). */
	public static int hciGetAuthExpireTime(AuthExpireTime authExpireTime) {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_SYS_NOT_INIT;
		}
		if (authExpireTime == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}
		return HciErrorCode.HCI_ERR_SYS_AUTHFILE_INVALID;
	}

	/** The licence server accepts no developer/app key: always refused. */
	public static int hciCheckAuth() {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_SYS_NOT_INIT;
		}
		return HciErrorCode.HCI_ERR_SYS_USERINFO_INVALID;
	}

	/** Without a licence no capability is granted. */
	public static int hciGetCapability(String capKey, CapabilityItem capabilityItem) {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_SYS_NOT_INIT;
		}
		if (capKey == null || capabilityItem == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}
		return HciErrorCode.HCI_ERR_CAPKEY_NOT_FOUND;
	}

	public static int hciCheckUpdate(String capKey, String saveParentPath,
			CheckUpdateResult checkUpdateResult) {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_SYS_NOT_INIT;
		}
		if (capKey == null || saveParentPath == null || checkUpdateResult == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}
		if (!capKey.startsWith("tts.local.")) {
			return HciErrorCode.HCI_ERR_CAPKEY_NOT_FOUND;
		}

		ArrayList<CheckUpdateResultItem> missing = new ArrayList<CheckUpdateResultItem>();
		for (String part : new String[] { ".front.dat", ".voice.dat" }) {
			String fileName = capKey + part;
			if (!new File(saveParentPath, fileName).exists()) {
				missing.add(new CheckUpdateResultItem(fileName, downloadBase() + "/voicelib/" + fileName,
						true));
			}
		}
		checkUpdateResult.setUpdateItemList(missing);
		return HciErrorCode.HCI_ERR_NONE;
	}

	private static String downloadBase() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		return host == null || port == null ? cloudUrl : "http://" + host + ":" + port;
	}
}
