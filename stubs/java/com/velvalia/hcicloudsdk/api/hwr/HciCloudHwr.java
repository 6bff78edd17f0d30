package com.velvalia.hcicloudsdk.api.hwr;

import com.velvalia.hcicloudsdk.common.HciErrorCode;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.hwr.HwrConfig;
import com.velvalia.hcicloudsdk.common.hwr.HwrInitParam;
import com.velvalia.hcicloudsdk.common.hwr.HwrPenScriptResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the handwriting engine SDK's HciCloudHwr, which can't be had here: init, sessions
 * and recognition of one written character.
 * <p>
 * The recogniser reads the pen points (x,y pairs; (-1,0) ends a stroke, (-1,-1) ends the
 * character), counts the strokes, and proposes the characters of STROKES written with that many
 * strokes, then those with one stroke fewer and more, and so on, up to the candNum asked for.
 * Brush drawing (pen script) is a capability that only a licence grants, and none is found.
 */
public class HciCloudHwr {

	/** Common characters by their number of strokes (row n: n strokes), best known first. */
	private static final String[] STROKES = {
			"",
			"一乙",
			"二十人八入七九了力几儿刀又",
			"三大小山口上下土女子工千川门马个么广飞",
			"木水火日月天王五六中手牛少文方心见开车不毛长",
			"白石田目生四本半出左右头电主立正去禾用皮他",
			"羊米竹耳虫自舌色衣老年字好红早有多网",
			"我你花李走足身言豆里来兵男",
			"雨林鱼金果青明国学京空河",
			"星春香面音美草秋食重",
			"高家爱笑桌海原班",
			"雪蛋眼黄船得第",
			"朝森景答黑道" };

	private static final int DEFAULT_CAND_NUM = 10;

	private static boolean isInited;

	private static List<String> initCapKeys;

	private static final Set<Integer> openSessions = new HashSet<Integer>();

	private static int lastSessionId;

	public static synchronized int hciHwrInit(String config) {
		if (isInited) {
			return HciErrorCode.HCI_ERR_HWR_ALREADY_INIT;
		}
		HwrInitParam param = new HwrInitParam();
		param.parseStringConfig(config);
		if (param.getParam(HwrInitParam.PARAM_KEY_DATA_PATH) == null) {
			return HciErrorCode.HCI_ERR_CONFIG_DATAPATH_MISSING;
		}
		String capKeys = param.getParam(HwrInitParam.PARAM_KEY_INIT_CAP_KEYS);
		if (capKeys == null) {
			return HciErrorCode.HCI_ERR_CONFIG_CAPKEY_MISSING;
		}
		initCapKeys = Arrays.asList(capKeys.split(";"));
		isInited = true;
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static synchronized int hciHwrRelease() {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_HWR_NOT_INIT;
		}
		openSessions.clear();
		isInited = false;
		return HciErrorCode.HCI_ERR_NONE;
	}

	/** A session that is still open is closed and opened again under a new id. */
	public static synchronized int hciHwrSessionStart(String config, Session session) {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_HWR_NOT_INIT;
		}
		if (session == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}
		HwrConfig cfg = new HwrConfig();
		cfg.parseStringConfig(config);
		String capKey = cfg.getParam("capKey");
		if (capKey == null) {
			return HciErrorCode.HCI_ERR_CONFIG_CAPKEY_MISSING;
		}
		if (!initCapKeys.contains(capKey)) {
			return HciErrorCode.HCI_ERR_CONFIG_CAPKEY_NOT_MATCH;
		}
		openSessions.remove(session.getSessionId());
		session.setSessionId(++lastSessionId);
		openSessions.add(session.getSessionId());
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static synchronized int hciHwrSessionStop(Session session) {
		if (session == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}
		if (!openSessions.remove(session.getSessionId())) {
			return HciErrorCode.HCI_ERR_SESSION_INVALID;
		}
		session.setSessionId(0);
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static synchronized int hciHwrRecog(Session session, short[] strokes, String config,
			HwrRecogResult recogResult) {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_HWR_NOT_INIT;
		}
		if (session == null || !openSessions.contains(session.getSessionId())) {
			return HciErrorCode.HCI_ERR_SESSION_INVALID;
		}
		if (strokes == null || recogResult == null) {
			return HciErrorCode.HCI_ERR_PARAM_INVALID;
		}
		HwrConfig cfg = new HwrConfig();
		cfg.parseStringConfig(config);
		int candNum = DEFAULT_CAND_NUM;
		if (cfg.getParam("candNum") != null) {
			try {
				candNum = Integer.parseInt(cfg.getParam("candNum"));
			} catch (NumberFormatException e) {
				return HciErrorCode.HCI_ERR_CONFIG_INVALID;
			}
		}

		// count the strokes: a stroke is a run of points closed by (-1,0), (-1,-1) or the end
		int strokeCount = 0;
		boolean inStroke = false;
		for (int i = 0; i + 1 < strokes.length; i += 2) {
			short x = strokes[i];
			short y = strokes[i + 1];
			if (x == -1 && (y == 0 || y == -1)) {
				if (inStroke) {
					strokeCount++;
				}
				inStroke = false;
				if (y == -1) {
					break;
				}
			} else {
				inStroke = true;
			}
		}
		if (inStroke) {
			strokeCount++;
		}

		ArrayList<HwrRecogResultItem> items = new ArrayList<HwrRecogResultItem>();
		if (strokeCount > 0) {
			int row = Math.min(strokeCount, STROKES.length - 1);
			// rows by distance from the counted one: row, row-1, row+1, row-2, ...
			for (int d = 0; d < STROKES.length && items.size() < candNum; d++) {
				int[] rows = d == 0 ? new int[] { row } : new int[] { row - d, row + d };
				for (int r : rows) {
					if (r < 1 || r >= STROKES.length) {
						continue;
					}
					String chars = STROKES[r];
					for (int c = 0; c < chars.length() && items.size() < candNum; c++) {
						items.add(new HwrRecogResultItem(String.valueOf(chars.charAt(c))));
					}
				}
			}
		}
		recogResult.setResultItemList(items);
		return HciErrorCode.HCI_ERR_NONE;
	}

	/** Brush drawing is not granted without a licence. */
	public static int hciHwrPenScript(String config, int x, int y,
			HwrPenScriptResult penScriptResult) {
		if (!isInited) {
			return HciErrorCode.HCI_ERR_HWR_NOT_INIT;
		}
		return HciErrorCode.HCI_ERR_CAPKEY_NOT_FOUND;
	}
}
