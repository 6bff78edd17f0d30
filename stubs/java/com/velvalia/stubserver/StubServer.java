/*
 * Stand-in for the game's outside servers, which can't be had here: the account SDK's account
 * server (init), the high-score server, the settings/utils server (app switches, logo list), the
 * recommend-page server, the self-update server, and the download hosts of the logo image, the
 * update package and the voice-library files.
 *
 * One com.sun.net.httpserver server on 127.0.0.1 and a free port. start() also sets the JVM's
 * http.proxyHost/http.proxyPort to it, so HttpURLConnection sends the game's own URLs here; a
 * proxied request keeps its absolute URL, and the reply is chosen by host and path:
 *
 *   account.service.example:10000          POST cmdid 1001 init: the device's bound account list
 *   ranking.example:15000,
 *   highscore.open.alrilio.com:15000       POST cmdid 7001 server state, 7002 upload my score,
 *                                          7003 top list (with startRanking) or my ranking
 *                                          (without), 7007 delete my score
 *   settings.example:16000,
 *   utils.open.alrilio.com:16000           POST cmdid 8001 logo list, 8003 app switches
 *   recommend.open.example:14000           POST the recommend page (HTML)
 *   update.example /api/getVersionInfo     GET ?version=V: the self-update reply (XML)
 *   any host /logo/NAME                    GET a small solid PNG
 *   any host /download/NAME                GET a small package file (a zip) named NAME
 *   any host /voicelib/PATH[?size=N]       GET a file of N bytes (default 65536), the same bytes
 *                                          for the same PATH each time
 *
 * The JSON calls need the SDK's headers (appId, nonceStr, sessionKey) and answer
 * {"error":{code,message}} without them, or for a cmdid the host doesn't serve. Accounts are kept
 * per device (the request's einfo and etypeinfo), scores per account (eid, txid), all in memory.
 */
package com.velvalia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer implements HttpHandler {

	public static final int ERROR_MISSING_HEADERS = 1;
	public static final int ERROR_UNKNOWN_CMDID = 2;
	public static final int ERROR_BAD_REQUEST = 3;

	private static StubServer instance;

	private final HttpServer server;

	private final Map<String, int[]> accounts = new HashMap<String, int[]>();
	private int nextTxid = 100001;
	private int nextEid = 500001;

	private final List<Score> scores = new ArrayList<Score>();

	private boolean highScoreServerOpen = true;
	private int appSwitchState = 1; // bit 0: recommend (out links) allowed
	private String latestVersion = System.getProperty("stubserver.latestVersion");
	private boolean forceUpdate;

	private static final class Score {
		int eid;
		int txid;
		String gameUserName;
		int score;
		int successRate;
		long uploadMillis;
		String uploadTime;
	}

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/**
	 * Starts the server once, points the JVM's http proxy properties at it and returns its port.
	 */
	public static synchronized int start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		int port = instance.server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** http://127.0.0.1:PORT, for download URLs that point at the server itself. */
	public static String baseUrl() {
		return "http://127.0.0.1:" + start();
	}

	private String self() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The version the self-update check offers; null offers none. */
	public static synchronized void setLatestVersion(String version) {
		start();
		instance.latestVersion = version;
	}

	/** Whether the newer version is offered as a forced update (type 2). */
	public static synchronized void setForceUpdate(boolean force) {
		start();
		instance.forceUpdate = force;
	}

	/** The app switch bits that cmdid 8003 answers (bit 0: recommend allowed). */
	public static synchronized void setAppSwitchState(int state) {
		start();
		instance.appSwitchState = state;
	}

	/** Whether cmdid 7001 answers open (1) or closed (2). */
	public static synchronized void setHighScoreServerOpen(boolean open) {
		start();
		instance.highScoreServerOpen = open;
	}

	// ----------------------------------------------------------------------------------------

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			int port = uri.getPort();
			if (host == null) {
				String hostHeader = exchange.getRequestHeaders().getFirst("Host");
				host = hostHeader == null ? "" : hostHeader;
				int colon = host.lastIndexOf(':');
				if (colon > 0) {
					port = Integer.parseInt(host.substring(colon + 1));
					host = host.substring(0, colon);
				}
			}
			if (port == -1) {
				port = 80;
			}
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			String hostPort = host + ":" + port;

			if (path.startsWith("/logo/")) {
				send(exchange, 200, "image/png", png(0x3A7BD5));
			} else if (path.startsWith("/download/")) {
				send(exchange, 200, "application/vnd.android.package-archive", packageFile(path.substring(10)));
			} else if (path.startsWith("/voicelib/")) {
				String size = query(uri).get("size");
				send(exchange, 200, "application/octet-stream",
						fileBytes(path, size == null ? 65536 : Math.min(Integer.parseInt(size), 64 << 20)));
			} else if (host.equals("update.example") && path.equals("/api/getVersionInfo")) {
				send(exchange, 200, "text/xml; charset=UTF-8", updateReply(query(uri).get("version")).getBytes("UTF-8"));
			} else if (hostPort.equals("recommend.open.example:14000")) {
				JSONObject error = checkHeaders(exchange);
				String reply = error != null ? error.toJSONString() : recommendPage(readBody(exchange));
				send(exchange, 200, error != null ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8",
						reply.getBytes("UTF-8"));
			} else if (hostPort.equals("account.service.example:10000")
					|| hostPort.equals("ranking.example:15000") || hostPort.equals("highscore.open.alrilio.com:15000")
					|| hostPort.equals("settings.example:16000") || hostPort.equals("utils.open.alrilio.com:16000")) {
				JSONObject reply = checkHeaders(exchange);
				if (reply == null) {
					reply = answer(port, readBody(exchange));
				}
				send(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes("UTF-8"));
			} else {
				send(exchange, 404, "text/plain", ("no stand-in for " + hostPort + path).getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private static JSONObject checkHeaders(HttpExchange exchange) {
		for (String name : new String[] { "appId", "nonceStr", "sessionKey" }) {
			String value = exchange.getRequestHeaders().getFirst(name);
			if (value == null || value.isEmpty()) {
				return error(ERROR_MISSING_HEADERS, "缺少请求头" + name);
			}
		}
		return null;
	}

	/** The JSON calls, by the port's service and the body's cmdid. */
	private JSONObject answer(int port, String body) {
		JSONObject request;
		try {
			request = JSON.parseObject(body);
		} catch (RuntimeException e) {
			request = null;
		}
		if (request == null) {
			return error(ERROR_BAD_REQUEST, "请求不是JSON");
		}
		int cmdid = request.getIntValue("cmdid");
		int eid = request.getIntValue("eid");
		int txid = request.getIntValue("txid");
		JSONObject params = request.getJSONObject("params");
		if (params == null) {
			params = new JSONObject();
		}
		JSONObject data;
		synchronized (this) {
			if (port == 10000 && cmdid == 1001) {
				data = initAccount(params);
			} else if (port == 15000 && cmdid == 7001) {
				data = ok();
				data.put("openStatus", highScoreServerOpen ? 1 : 2);
			} else if (port == 15000 && cmdid == 7002) {
				data = uploadScore(eid, txid, params);
			} else if (port == 15000 && cmdid == 7003) {
				data = rankingList(eid, txid, params);
			} else if (port == 15000 && cmdid == 7007) {
				for (Iterator<Score> it = scores.iterator(); it.hasNext();) {
					Score s = it.next();
					if (s.eid == eid && s.txid == txid) {
						it.remove();
					}
				}
				data = ok();
			} else if (port == 16000 && cmdid == 8001) {
				data = logoList(params);
			} else if (port == 16000 && cmdid == 8003) {
				data = ok();
				data.put("switchState", appSwitchState);
			} else {
				return error(ERROR_UNKNOWN_CMDID, "未知的cmdid " + cmdid);
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("apiVersion", request.getString("apiVersion"));
		reply.put("cmdid", cmdid);
		reply.put("timestamp", System.currentTimeMillis());
		reply.put("data", data);
		return reply;
	}

	private static JSONObject ok() {
		JSONObject data = new JSONObject();
		data.put("code", 0);
		data.put("message", "ok");
		return data;
	}

	private static JSONObject error(int code, String message) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("message", message);
		JSONObject reply = new JSONObject();
		reply.put("error", error);
		reply.put("timestamp", System.currentTimeMillis());
		return reply;
	}

	/** One account per device, bound (type 1) from its first init on. */
	private JSONObject initAccount(JSONObject params) {
		String device = String.valueOf(params.get("einfo")) + String.valueOf(params.get("etypeinfo"));
		int[] account = accounts.get(device);
		if (account == null) {
			account = new int[] { nextTxid++, nextEid++ };
			accounts.put(device, account);
		}
		JSONObject bind = new JSONObject();
		bind.put("txid", account[0]);
		bind.put("eid", account[1]);
		bind.put("type", 1);
		JSONArray accountList = new JSONArray();
		accountList.add(bind);
		JSONObject data = ok();
		data.put("accountList", accountList);
		return data;
	}

	/**
	 * Keeps the account's better result: a higher score wins, an equal score is decided by
	 * extCompareStrategy ([field, -1 larger wins | 1 smaller wins]); the fields named in
	 * replaceStrategy are taken from every upload.
	 */
	private JSONObject uploadScore(int eid, int txid, JSONObject params) {
		Score upload = new Score();
		upload.eid = eid;
		upload.txid = txid;
		upload.gameUserName = params.getString("gameUserName");
		upload.score = params.getIntValue("score");
		upload.successRate = params.getIntValue("successRate");
		upload.uploadMillis = System.currentTimeMillis();
		upload.uploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(upload.uploadMillis));

		Score old = null;
		for (Score s : scores) {
			if (s.eid == eid && s.txid == txid) {
				old = s;
			}
		}
		if (old == null) {
			scores.add(upload);
		} else {
			int better = Integer.compare(upload.score, old.score);
			JSONArray ext = params.getJSONArray("extCompareStrategy");
			for (int i = 0; better == 0 && ext != null && i < ext.size(); i++) {
				JSONArray rule = ext.getJSONArray(i);
				better = -rule.getIntValue(1) * Long.compare(field(upload, rule.getString(0)), field(old, rule.getString(0)));
			}
			if (better > 0) {
				old.score = upload.score;
				old.successRate = upload.successRate;
				old.uploadMillis = upload.uploadMillis;
				old.uploadTime = upload.uploadTime;
			}
			JSONArray replace = params.getJSONArray("replaceStrategy");
			if (replace != null && replace.contains("gameUserName")) {
				old.gameUserName = upload.gameUserName;
			}
		}
		return ok();
	}

	private static long field(Score s, String name) {
		if ("score".equals(name)) {
			return s.score;
		} else if ("successRate".equals(name)) {
			return s.successRate;
		} else if ("uploadTime".equals(name)) {
			return s.uploadMillis;
		}
		throw new IllegalArgumentException("no field " + name);
	}

	/**
	 * Sorted by rankingAccording; rows stepUp above to stepDown below startRanking, or around the
	 * asking account's own row when startRanking is absent (none when it has no score).
	 */
	private JSONObject rankingList(int eid, int txid, JSONObject params) {
		final JSONArray according = params.getJSONArray("rankingAccording");
		List<Score> sorted = new ArrayList<Score>(scores);
		Collections.sort(sorted, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				for (int i = 0; according != null && i < according.size(); i++) {
					JSONArray rule = according.getJSONArray(i);
					int c = rule.getIntValue(1) * Long.compare(field(a, rule.getString(0)), field(b, rule.getString(0)));
					if (c != 0) {
						return c;
					}
				}
				return 0;
			}
		});
		int stepUp = params.getIntValue("stepUp");
		int stepDown = params.getIntValue("stepDown");
		int center = -1;
		if (params.containsKey("startRanking")) {
			center = params.getIntValue("startRanking");
		} else {
			for (int i = 0; i < sorted.size(); i++) {
				if (sorted.get(i).eid == eid && sorted.get(i).txid == txid) {
					center = i + 1;
				}
			}
		}
		JSONArray rankingList = new JSONArray();
		if (center != -1) {
			for (int r = Math.max(1, center - stepUp); r <= Math.min(sorted.size(), center + stepDown); r++) {
				Score s = sorted.get(r - 1);
				JSONObject row = new JSONObject();
				row.put("ranking", r);
				row.put("gameUserName", s.gameUserName);
				row.put("score", s.score);
				row.put("successRate", s.successRate);
				row.put("uploadTime", s.uploadTime);
				row.put("self", s.eid == eid && s.txid == txid);
				rankingList.add(row);
			}
		}
		JSONObject data = ok();
		data.put("rankingList", rankingList);
		return data;
	}

	/** A logo for each asked location, served by this server (URL without the scheme). */
	private JSONObject logoList(JSONObject params) {
		JSONArray imgList = new JSONArray();
		JSONArray locationIds = params.getJSONArray("locationId");
		for (int i = 0; locationIds != null && i < locationIds.size(); i++) {
			int locationId = locationIds.getIntValue(i);
			JSONObject logo = new JSONObject();
			logo.put("locationId", locationId);
			logo.put("url", self().substring("http://".length()) + "/logo/logo_" + locationId + ".png");
			imgList.add(logo);
		}
		JSONObject data = ok();
		data.put("imgList", imgList);
		return data;
	}

	/** The recommend page: the other packages this server offers, each with its download link. */
	private String recommendPage(String body) {
		JSONObject request = null;
		try {
			request = JSON.parseObject(body);
		} catch (RuntimeException e) {
			// an unreadable body asks for the whole list
		}
		JSONObject params = request == null ? null : request.getJSONObject("params");
		String asking = params == null ? null : params.getString("packageName");
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>精品推荐</title></head><body>");
		html.append("<h1>精品推荐</h1><ul>");
		for (String pkg : new String[] { "com.velvalia.hanzihero", "com.example.sample.reader", "com.example.sample.puzzle" }) {
			if (!pkg.equals(asking)) {
				html.append("<li><a href=\"").append(self()).append("/download/").append(pkg).append(".apk\">")
						.append(pkg).append("</a></li>");
			}
		}
		html.append("</ul></body></html>");
		return html.toString();
	}

	/**
	 * The self-update reply for the asked version: type 1 (2 when forced) with the newer version
	 * and its package when the server's latest version is newer, type 0 when not, type 3 without a
	 * version.
	 */
	private String updateReply(String version) {
		String latest;
		boolean force;
		synchronized (this) {
			latest = latestVersion;
			force = forceUpdate;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info>");
		if (version == null || version.isEmpty()) {
			xml.append("<type>3</type>");
		} else if (latest != null && compareVersions(latest, version) > 0) {
			xml.append("<type>").append(force ? 2 : 1).append("</type>");
			xml.append("<product_version>").append(latest).append("</product_version>");
			xml.append("<url>").append(self()).append("/download/HanziHero_").append(latest).append(".apk</url>");
			xml.append("<changes>").append(version).append(" -&gt; ").append(latest).append("</changes>");
		} else {
			xml.append("<type>0</type>");
			xml.append("<product_version>").append(version).append("</product_version>");
		}
		return xml.append("</info>").toString();
	}

	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = Integer.compare(i < pa.length ? number(pa[i]) : 0, i < pb.length ? number(pb[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// ----------------------------------------------------------------------------------------

	/** A 48x48 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		int size = 48;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A zip holding one text entry that names the package. */
	private static byte[] packageFile(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("stand-in.txt"));
		zip.write(("stand-in package " + name + "\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** size bytes, a pattern seeded by the path, so a file reads the same each time. */
	private static byte[] fileBytes(String path, int size) {
		byte[] bytes = new byte[size];
		int seed = path.hashCode();
		for (int i = 0; i < size; i++) {
			seed = seed * 1103515245 + 12345;
			bytes[i] = (byte) (seed >>> 16);
		}
		return bytes;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> values = new HashMap<String, String>();
		String raw = uri.getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				try {
					values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return values;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
