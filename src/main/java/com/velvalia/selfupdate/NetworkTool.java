package com.velvalia.selfupdate;

import com.velvalia.util.debug.JTLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class NetworkTool {
    private static final String TAG = "NetworkTool";

    /**
     * GETs url over HttpURLConnection (so the JVM's proxy settings apply) and returns the whole
     * body, read into memory; null when the server answers other than 200.
     *
     * @param url
     * @param timeout 连接和读取的超时, ms
     * @return
     * @throws Exception when the connection fails or times out
     */
    public static InputStream getStreamFromNetConnection(String url, int timeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                JTLog.e(TAG, "response code -> " + code + " url -> " + url);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return new ByteArrayInputStream(bos.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
