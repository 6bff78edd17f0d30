/*
 * Checks a remote server for a newer app version, asks the user whether to update, downloads the
 * package to external storage and hands it to the system installer. A single shared instance keeps
 * the most recent Context and a ServiceReturnInfo holder: connectServer fetches an XML reply, and
 * the SAX handler stores each element's text under its tag name, from which "type", "url",
 * "product_version" and "changes" are later read. Network work runs on background threads that
 * report back through Handlers, which show dialogs; pBar, dialog, canDownload, holdInputStream and
 * the static download counters are shared across those threads. checkNewVersionDoInBackground and
 * DownLoadThread can open the package stream early and keep it in holdInputStream, so a later
 * downFile reads from that stream instead of sending a new request.
 */
package com.velvalia.selfupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalia.hanzihero.R;
import com.velvalia.net.ServiceReturnInfo;
import com.velvalia.util.debug.JTLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 软件更新检查
 */
public class UpdateCheck {
    /**
     * Buffers the text of the current element and, at every end tag, stores the buffer under the
     * tag name. The buffer is cleared only at start tags, so a parent element's stored value holds
     * whatever text followed its last child; only leaf elements give meaningful values.
     */
    class SAXHandler {
        private String curKey = "";

        private StringBuffer sb = new StringBuffer();

        DefaultHandler handler = new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                super.startElement(uri, localName, qName, attributes);

                // Clearing here means a leaf element's value holds only its own text.
                sb.setLength(0);

                curKey = qName;
            };

            public void characters(char[] ch, int start, int length) throws SAXException {

                super.characters(ch, start, length);

                String content = new String(ch, start, length);

                // The parser may deliver one element's text in several chunks, so chunks are
                // appended rather than assigned.
                sb.append(content);
            };

            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Falls back to localName when the parser reports an empty qualified name.
                curKey = TextUtils.isEmpty(qName) ? localName : qName;

                // Writes into the outer class's current serviceReturnInfo, so a parse fills
                // whichever holder the caller created just before it; repeated tag names call put
                // again with the same key.
                serviceReturnInfo.put(curKey, sb.toString());
            };

            @Override
            public void endDocument() throws SAXException {
                super.endDocument();

                JTLog.d(TAG, "文档结尾");
            }

            @Override
            public void startDocument() throws SAXException {
                super.startDocument();

                JTLog.d(TAG, "文档开头");
            }
        };

    }

    /** 下载流信息 */
    private InputStream holdInputStream;

    /** 删除HOLD类流信息 */
    public void deleteInputStream() {
        // Only drops the reference, so the next downFile sends its own request instead of reading
        // from the held stream.
        holdInputStream = null;
    }

    /**
     * 实例化SharedPreferences时需要用到
     */
    public final static String SP_UPDATE_INTERVAL = "VoiceDDZ_Update_Interval";

    public final static String KEY_UPDATE_INTERVAL_TIME = "VoiceDDZ_Update_Interval_Time";

    public final static String KEY_UPDATE_LAST_TIME = "VoiceDDZ_Update_Last_Time";

    public final static String KEY_UPDATE_NEXT_TIME = "VoiceDDZ_Update_Next_Time";

    /**
     * One hour in milliseconds (3,600,000), the minimum gap between two background checks.
     */
    public final static long TIME_INTERVAL_MIN = 1000 * 60 * 60L;

    /**
     * 1000*60*60*24 = 86,400,000 still fits in an int, so promoting to long at the final factor
     * gives 259,200,000 without overflow; the 5 and 7 day values work the same way.
     */
    public final static long DAYS_3 = 1000 * 60 * 60 * 24 * 3L;

    public final static long DAYS_5 = 1000 * 60 * 60 * 24 * 5L;

    public final static long DAYS_7 = 1000 * 60 * 60 * 24 * 7L;

    /** 不让更新的时间间隔（9999天） */
    public final static long DAYS_NA = 9999L * 24L * 60L * 60L * 1000L;

    private static final String TAG = "SelfUpdate Info";

    /**
     * Created once by instance(); later calls only swap mContext.
     */
    private static UpdateCheck mInstance = null;

    /**
     * Static and overwritten by every instance() call, so dialogs, preferences and the installer
     * use whichever Context was passed last.
     */
    private static Context mContext = null;

    private ProgressDialog pBar;

    /** 信息交互 */
    private ServiceReturnInfo serviceReturnInfo = new ServiceReturnInfo();

    private Dialog dialog;

    private String newVerName = "";

    private long dataLength = 0;

    /**
     * Values 0 to 5 are the numbers the server sends in the "type" element, as parsed by
     * checkOutByServer.
     */
    private final int UPDATE_RESPONSE_CODE_WRONG_PARAM = 3;

    private final int UPDATE_RESPONSE_CODE_APPLICATION_NOT_FOUND = 4;

    private final int UPDATE_RESPONSE_CODE_OTHER = 5;

    public final static int UPDATE_RESPONSE_CODE_NO_NEW_VERSION = 0; // 没有新版本

    public final static int UPDATE_RESPONSE_CODE_HAS_NEW_VERSION = 1; // 有新版本，可以升级

    private final static int UPDATE_RESPONSE_CODE_HAS_NEW_VERSION_FORCE_UPDATE = 2; // 有新版本，强制升级

    /** 服务器连接错误 */
    private static final int CONNECTION_ERROR = 99;

    private final String DOWNLOAD_PATH = "/sdcard/Velvalia/Download/";

    /** 进行网络连接的尝试次数 */
    private final int NETWORK_CONNECT_TRYING_TIMES = 1;

    /** 更新信息间隔，单位为：毫秒 */
    private long updateInterval = DAYS_7;

    /**
     * Message codes handled by progressHandler; the static byte counts below are written by the
     * download thread and read there.
     */
    private static final int DOWNLOAD_FINISH = 0;

    private static double downloadBytesMax = 0D;

    private static String downloadMaxString = "";

    private static long downloadBytesCount = 0L;

    private static final int DOWNLOAD_ING = 1;

    private static final int DOWNLOAD_SET_MAX = 2;

    private ProgressBar downloadProgress;

    private TextView downloadText;

    public long getUpdateInterval() {
        return updateInterval;
    }

    /**
     * The constructor, and with it the temp-file cleanup, runs only on the first call; each later
     * call still replaces the static Context.
     */
    public static UpdateCheck instance(Context context) {

        mContext = context;

        if (mInstance == null) {
            mInstance = new UpdateCheck(context);
        }

        return mInstance;
    }

    private UpdateCheck(Context context) {

        // A package saved under the version that is now running means that update was installed,
        // so its file can go.
        deleteTempFileWhenUpdateAPK(context);
    }

    /**
     * 删除临时文件
     *
     * @param context
     */
    private void deleteTempFileWhenUpdateAPK(Context context) {
        String curVerName = SelfUpdateConfig.getVerName(context);

        File file = new File(getDownloadAPKPath(curVerName));

        if (!file.exists()) {
            JTLog.e(TAG, "临时文件不存在");
            return;
        }

        boolean isDeleted = file.delete();

        JTLog.e(TAG, "升级成功后，删除临时文件 -> " + (isDeleted ? "成功" : "失败"));
    }

    /**
     * 检查更新，连接服务器时显示等待框
     */
    public void checkUpdate() {

        // A fresh holder keeps values from an earlier reply from leaking into this check.
        serviceReturnInfo = new ServiceReturnInfo();

        new Thread() {
            @Override
            public void run() {
                // The dialog is built on this new thread, so it needs its own Looper; loop() keeps
                // the thread running to dispatch the dialog's events.
                Looper.prepare();

                pBar = new ProgressDialog(mContext);
                pBar.setTitle("正在连接服务器");
                pBar.setMessage("请稍候...");
                pBar.setButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clearing isReceiveResponse makes the worker skip posting its result; the
                        // worker itself keeps running until its network call returns.
                        if (currDownLoadThread != null) {
                            currDownLoadThread.isReceiveResponse = false;
                            currDownLoadThread = null;
                        }

                        pBar.dismiss();
                    }
                });

                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pBar.setCancelable(false);
                pBar.show();

                Looper.loop();
            }

        }.start();

        // Started right after the dialog thread, so the two run concurrently.
        currDownLoadThread = new DownLoadThread(null);
        currDownLoadThread.start();
    }

    /**
     * 手动进行更新，可以对连接服务器阶段进行非阻塞性操作
     *
     * @param handler 属于调用逻辑的Handler
     */
    public void checkUpdate(final Handler handler) {

        serviceReturnInfo = new ServiceReturnInfo();

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                pBar = new ProgressDialog(mContext);
                pBar.setTitle("正在连接服务器");
                pBar.setMessage("请稍候...");
                pBar.setButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (currDownLoadThread != null) {
                            currDownLoadThread.isReceiveResponse = false;
                            currDownLoadThread = null;
                        }

                        pBar.dismiss();
                    }
                });

                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pBar.setCancelable(false);
                pBar.show();

                Looper.loop();
            }

        }.start();

        currDownLoadThread = new DownLoadThread(handler);
        currDownLoadThread.start();
    }

    private Thread checkThread = null;

    /**
     * 后台发现更新
     *
     * @param handler
     */
    public void checkNewVersionDoInBackground(final Handler handler) {

        // Only one background check may run at a time; a second call while one is alive returns at
        // once.
        if (checkThread != null && checkThread.isAlive()) {

            JTLog.e(TAG, "上次的下载未结束");
            return;
        }

        serviceReturnInfo = new ServiceReturnInfo();

        // 上次更新的日期间隔，毫秒为单位
        SharedPreferences checkOutIntervalTimeSP = mContext.getSharedPreferences(SP_UPDATE_INTERVAL, Context.MODE_PRIVATE);
        // Missing keys give lastTime = TIME_INTERVAL_MIN and nextTime = 0; a nextTime of 0 marks
        // that nothing was ever saved.
        final long lastTime = checkOutIntervalTimeSP.getLong(KEY_UPDATE_LAST_TIME, TIME_INTERVAL_MIN);
        final long nextTime = checkOutIntervalTimeSP.getLong(KEY_UPDATE_NEXT_TIME, 0);

        // 如果没有保存过时间间隔，那么不进行更新，创建数据库，并且保存时间
        if (nextTime == 0) {

            SharedPreferences.Editor editor = checkOutIntervalTimeSP.edit();
            editor.putLong(KEY_UPDATE_INTERVAL_TIME, 1);
            editor.putLong(KEY_UPDATE_NEXT_TIME, System.currentTimeMillis());
            editor.commit();

            JTLog.e(TAG, "没有间隔时间数据库，创建，并且不进行升级检查");
            return;
        }

        long currTime = System.currentTimeMillis();

        // Example: lastTime saved at 10:00 and a call at 10:30 gives currTime - 3,600,000 earlier
        // than lastTime, so it returns; a call before the saved nextTime also returns.
        if (currTime - TIME_INTERVAL_MIN < lastTime || currTime < nextTime) {
            JTLog.e(TAG, "检测更新CD中");
            return;
        }

        // 更新上次更新升级时间
        SharedPreferences.Editor editor = checkOutIntervalTimeSP.edit();
        // The stamp is saved before the network call, so a failed check still starts the one-hour
        // wait.
        editor.putLong(KEY_UPDATE_LAST_TIME, currTime);
        editor.commit();

        checkThread = new Thread() {

            @Override
            public synchronized void run() {

                int responseCode = checkOutByServer();

                // Codes 1 and 2 both go on; -1 (no reply) and 0, 3, 4, 5 end the thread without
                // notifying the handler.
                if (responseCode != UPDATE_RESPONSE_CODE_HAS_NEW_VERSION && responseCode != UPDATE_RESPONSE_CODE_HAS_NEW_VERSION_FORCE_UPDATE) {
                    JTLog.e(TAG, "无可用更新!");
                    return;
                }
                {
                    JTLog.e("asdasd", "responseCode -> " + responseCode + "  ininininininini");
                }

                // Sends the package request now but reads nothing; the open stream and its length
                // are kept for downFile.
                String downloadURL = serviceReturnInfo.get("url");

                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(downloadURL);
                    HttpResponse response = client.execute(get);

                    HttpEntity entity = response.getEntity();

                    long length = entity.getContentLength();

                    holdInputStream = entity.getContent();

                    JTLog.e(TAG, "从服务器获取数据完成，数据长度 -> " + length);

                    dataLength = length;

                    // A forced update (code 2) is also reported as 1, so the handler cannot tell
                    // the two apart.
                    handler.sendEmptyMessage(UPDATE_RESPONSE_CODE_HAS_NEW_VERSION);

                } catch (Exception e) {
                    // Any failure here is only logged and the handler gets no message.
                    JTLog.e(TAG, e.getMessage() + "");
                }
            }
        };

        checkThread.start();

    }

    /**
     * 向服务器检测更新
     *
     * @return -1 => 网络连接无响应 0 =>无新版本 1=>有新版本，可升级 2 =>强制升级 3 => 参数错误 4=> 对应应用程序不存在 5 => 未知错误
     */
    private int checkOutByServer() {

        int responseCode = -1;

        // connectServer can return true even when nothing was fetched, so the "type" check is what
        // detects a failed connection. Example: a reply containing <type>1</type> returns 1.
        if (connectServer(NETWORK_CONNECT_TRYING_TIMES) == true && !TextUtils.isEmpty(serviceReturnInfo.get("type"))) {
            String responseCodeStr = serviceReturnInfo.get("type");
            responseCode = Integer.parseInt(responseCodeStr);
        }

        return responseCode;
    }

    /**
     * 连接服务器
     *
     * @return 是否连接成功
     */
    private boolean connectServer() {
        return connectServer(1);
    }

    /**
     * 连接更新服务器
     *
     * @param times 设置连接次数为
     * @return 是否连接成功
     */
    private boolean connectServer(int times) {

        try {
            int tryingTimes = 0;

            String verName = SelfUpdateConfig.getVerName(mContext);

            final String UPDATE_SERVER_URL_BASE = "http://update.example/api/getVersionInfo?key=YOUR_API_KEY&id=YOUR_APP_ID&version={c_v}";

            // The {c_v} placeholder is replaced by the current version name, e.g. "1.0" gives
            // "...&version=1.0".
            String httpURL = UPDATE_SERVER_URL_BASE.replace("{c_v}", verName);

            InputStream responseXML = null;
            // Repeats while no stream was obtained and attempts remain; with times = 1 there is
            // exactly one attempt.
            do {

                try {
                    responseXML = NetworkTool.getStreamFromNetConnection(httpURL, 50000);

                } catch (Exception e) {
                    JTLog.e(TAG, e.getMessage() + "");
                }

                tryingTimes++;

                if (responseXML == null) {
                    JTLog.e(TAG, "网络连接失败，尝试次数 -> " + tryingTimes);
                }

            } while (responseXML == null && tryingTimes < times);

            // Runs even when responseXML is still null; analysisXML catches the resulting parse
            // error, so this method still returns true with an empty holder.
            analysisXML(responseXML);

            StringBuffer sb = new StringBuffer();

            JTLog.e(TAG, "response XML : " + sb);

            // True whenever no exception escapes, which does not mean the server answered.
            return true;
        } catch (Exception e) {
            JTLog.e(TAG, e.getMessage() + "");
        }

        return false;
    }

    /**
     * 解析XML，结果存入serviceReturnInfo
     *
     * @param is 服务器返回的XML流
     * @return 总是返回0
     */

    public int analysisXML(InputStream is) {

        // A new SAXHandler per call, but its writes go to the shared serviceReturnInfo field.
        SAXHandler handler = new SAXHandler();

        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 不解析外部实体
            try {
                // setFeature can throw on parsers that lack the feature; catching it on its own
                // lets parsing go ahead either way.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                JTLog.e(TAG, e.getMessage() + "");
            }
            SAXParser parser = factory.newSAXParser();

            // The DefaultHandler held inside SAXHandler receives the callbacks.
            parser.parse(is, handler.handler);

        } catch (Exception e) {
            JTLog.e(TAG, "read response XML error!");
            JTLog.e(TAG, e.getMessage());
            return 0;
        }
        return 0;
    }

    /*
     * 不需要更新的情况下，显示弹出窗
     */
    private void notNewVersionShow() {

        String verName = SelfUpdateConfig.getVerName(mContext);

        StringBuffer sb = new StringBuffer();
        sb.append("已是最新版,无需更新!");
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle("游戏更新").setMessage(sb.toString())// 设置内容
                .setPositiveButton("确定",// 设置确定按钮
                        null).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /*
     * 新版本更新函数
     */
    private void doNewVersionUpdate() {

        String verName = SelfUpdateConfig.getVerName(mContext);

        final String downloadURL = serviceReturnInfo.get("url");
        newVerName = serviceReturnInfo.get("product_version");

        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append("\n");
        sb.append("发现新版本:");
        sb.append(newVerName);
        sb.append("\n");
        sb.append("是否更新?");
        // 显示提示
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage(sb.toString())// 设置内容
                .setPositiveButton("更新",// 设置确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 若升级包已经存在，可跳过下载
                                File updateGamePath = new File(getDownloadAPKPath(newVerName));

                                // A file at the expected path is reused only when isOwnPackage
                                // accepts it; otherwise it is downloaded again.
                                if (updateGamePath.exists() && isOwnPackage(updateGamePath)) {
                                    install();
                                } else {
                                    downFile(downloadURL);
                                }
                            }
                        })
                .setNegativeButton("暂不更新",// 设置取消按钮
                        null).create();// 创建
        // 显示对话框
        dialog.show();

    }

    /**
     * External storage root plus a fixed prefix and the version, e.g. version "2.1" gives a name
     * ending "_tmp_2.1.apk"; cleanup, download, reuse and install all rely on this one path.
     */
    private String getDownloadAPKPath(String version) {
        return Environment.getExternalStorageDirectory() + "/HanziHero_tmp_" + version + ".apk";
    }

    /**
     * Any app can write to shared storage: a package found there is taken only when it is this
     * app's package with this app's signatures, else it is downloaded again.
     */
    private boolean isOwnPackage(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // getPackageArchiveInfo gives null when the file cannot be read as a package, which the
        // null check turns into false.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        try {
            // Arrays.equals compares the two signature arrays element by element in order, so they
            // must have the same length and matching entries.
            return archive != null && mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Thread downloadThread;

    /**
     * Handlers built with no Looper argument bind to the thread that constructs this object, so
     * the first instance() call must come from a thread with a Looper.
     */
    private Handler netErrorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only a download in progress has set dialog, so the error is shown only for download
            // failures; the progress dialog is replaced by the error dialog.
            if (dialog != null) {
                dialog.cancel();

                dialog = new AlertDialog.Builder(mContext).setTitle("升级失败").setMessage("网络断开，请检查网络设置后再次进行更新操作").setPositiveButton("确定", null).create();
                // 显示对话框
                dialog.show();
            }
        }

    };

    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_ING:

                    // Progress is the byte count cast to int, matching the int maximum set by
                    // DOWNLOAD_SET_MAX.
                    downloadProgress.setProgress((int) downloadBytesCount);

                    double curr = (double) downloadBytesCount / 1024.0D / 1024.0D;

                    String currString = String.valueOf(curr);

                    int currDotIndex = currString.indexOf(".");

                    // Cuts to two decimals without rounding: 1,234,567 bytes is 1.1773... MB, the
                    // dot is at index 1, min(4, length) keeps "1.17", giving "1.17M".
                    currString = currString.substring(0, Math.min(currDotIndex + 3, currString.length())) + "M";

                    downloadText.setText(currString + " / " + downloadMaxString);

                    break;
                case DOWNLOAD_SET_MAX:
                    // arg1 comes from the content length cast to int; when the server sends no
                    // length, getContentLength is negative and that value becomes the maximum.
                    downloadProgress.setMax(msg.arg1);
                    downloadBytesMax = msg.arg1;

                    double max = (double) downloadBytesMax / 1024.0D / 1024.0D;

                    String maxString = String.valueOf(max);

                    int maxDotIndex = maxString.indexOf(".");

                    // Same two-decimal cut as the current size; the result is kept in the static
                    // downloadMaxString for later DOWNLOAD_ING updates.
                    downloadMaxString = maxString.substring(0, Math.min(maxDotIndex + 3, maxString.length())) + "M";

                    downloadText.setText(downloadMaxString);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler connectServerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Both the normal and the forced update code open the same prompt.
            if (msg.what == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION || msg.what == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION_FORCE_UPDATE) {// 有新版本

                // 弹出是否更新提示
                doNewVersionUpdate();
            }

            else if (msg.what == UPDATE_RESPONSE_CODE_NO_NEW_VERSION) {// 没有新版本
                // 提示已是最新版本信息
                notNewVersionShow();
            }

            else if (msg.what == CONNECTION_ERROR) {// 服务器连接错误

                Dialog dialog = new AlertDialog.Builder(mContext).setTitle("网络异常").setMessage("连接服务器无响应").setPositiveButton("确定", null).create();

                dialog.show();

            }

            else if (msg.what == 3) {// 服务器返回其他结果

                String message = "没有新版本可供升级！";

                final Dialog dialog = new AlertDialog.Builder(mContext).setTitle("信息").setMessage(message).setPositiveButton("确定", null).create();

                dialog.show();

            }

            // Every message ends by closing the "connecting" spinner.
            pBar.cancel();
        }

    };

    /**
     * Shared with the cancel button, which clears it after telling the thread to stop reporting.
     */
    private DownLoadThread currDownLoadThread = null;

    /**
     * Runs one version check: with a handler it also opens the package stream like the background
     * check, without one it only reports the result to connectServerHandler.
     */
    class DownLoadThread extends Thread {

        private Handler handler;

        /**
         * Set to false by the spinner's cancel button on another thread; checked before each
         * result is posted.
         */
        private boolean isReceiveResponse = true;

        public DownLoadThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {

            // Chooses the caller-handler flow; a null handler falls to the connectServer branch
            // below.
            if (handler != null) {

                int responseCode = checkOutByServer();

                if (isReceiveResponse) {

                    if (responseCode == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION || responseCode == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION_FORCE_UPDATE) {

                        if (responseCode != UPDATE_RESPONSE_CODE_HAS_NEW_VERSION && responseCode != UPDATE_RESPONSE_CODE_HAS_NEW_VERSION_FORCE_UPDATE) {
                            JTLog.e(TAG, "无可用更新!");
                            return;
                        }

                        String downloadURL = serviceReturnInfo.get("url");

                        try {

                            HttpClient client = new DefaultHttpClient();
                            HttpGet get = new HttpGet(downloadURL);
                            HttpResponse response = client.execute(get);

                            HttpEntity entity = response.getEntity();

                            long length = entity.getContentLength();

                            holdInputStream = entity.getContent();

                            JTLog.e(TAG, "从服务器获取数据完成，数据长度 -> " + length);

                            dataLength = length;

                            // Checked again after the package request, since the user may have
                            // cancelled while it was pending.
                            if (isReceiveResponse) {
                                Message msg = new Message();
                                msg.what = UPDATE_RESPONSE_CODE_HAS_NEW_VERSION;
                                // The "changes" text goes in msg.obj for the caller to display.
                                msg.obj = serviceReturnInfo.get("changes");
                                handler.sendMessage(msg);

                                if (pBar != null) {
                                    pBar.cancel();
                                }
                            }

                        } catch (Exception e) {
                            JTLog.e(TAG, e.getMessage() + "");
                        }
                    } else if (responseCode == UPDATE_RESPONSE_CODE_NO_NEW_VERSION) {// 没有新版本
                        connectServerHandler.sendEmptyMessage(UPDATE_RESPONSE_CODE_NO_NEW_VERSION);
                    } else if (responseCode == -1) {// 网络连接无响应
                        connectServerHandler.sendEmptyMessage(CONNECTION_ERROR);
                    } else {
                        Message message = new Message();
                        // Codes outside 0, 1, 2 and -1 go out as message 3 with the real code in
                        // arg1.
                        message.what = 3;
                        message.arg1 = responseCode;
                        connectServerHandler.sendMessage(message);
                    }
                }

            }
            // 判断手机程序和服务器是否匹配and向服务器发起升级请求
            else if (connectServer() && !TextUtils.isEmpty(serviceReturnInfo.get("type"))) {

                // 执行到这里说明已经得到服务器的返回内容了，由于网络延迟，
                // 这个时候isReceiveResponse == false，说明用户已经取消了本次升级，那么不做下面的处理
                if (isReceiveResponse) {

                    String responseCodeStr = serviceReturnInfo.get("type");
                    int responseCode = Integer.parseInt(responseCodeStr);

                    if (responseCode == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION || responseCode == UPDATE_RESPONSE_CODE_HAS_NEW_VERSION_FORCE_UPDATE) {// 有新版本

                        // 弹出是否更新提示
                        connectServerHandler.sendEmptyMessage(UPDATE_RESPONSE_CODE_HAS_NEW_VERSION);
                    } else if (responseCode == UPDATE_RESPONSE_CODE_NO_NEW_VERSION) {// 没有新版本
                        // 提示已是最新版本信息
                        connectServerHandler.sendEmptyMessage(UPDATE_RESPONSE_CODE_NO_NEW_VERSION);
                    } else {// 服务器返回其他结果

                        Message message = new Message();
                        message.what = 3;
                        message.arg1 = responseCode;
                        connectServerHandler.sendMessage(message);
                    }
                }
            } else {
                // 网络连接失败
                if (isReceiveResponse) {
                    connectServerHandler.sendEmptyMessage(CONNECTION_ERROR);
                }
            }
        }

    }

    /**
     * 直接下载函数接口
     */
    public void directDownLoad() {
        // No URL is passed, so the package comes from an existing verified file or from the stream
        // an earlier check kept in holdInputStream.
        downFile(null);
    }

    /**
     * Cleared when the progress dialog is dismissed; the read loops test it before each chunk.
     */
    private boolean canDownload = true;

    /*
     * 从服务器中下载文件
     */
    private void downFile(final String url) {

        // The file name uses the version from the last reply, so this must run after a check
        // filled serviceReturnInfo.
        newVerName = serviceReturnInfo.get("product_version");

        File updateGamePath = new File(getDownloadAPKPath(newVerName));

        if (updateGamePath.exists() && isOwnPackage(updateGamePath)) {
            install();
        } else {

            // Reset so the progress display and the 10 KB reporting step both start from zero.
            downloadBytesCount = 0L;
            canDownload = true;

            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.download_progress_selfupdate, null);

            downloadProgress = (ProgressBar) dialogView.findViewById(R.id.download_progress_bar);
            downloadProgress.setProgress(0);
            downloadText = (TextView) dialogView.findViewById(R.id.progress_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("正在下载");
            builder.setMessage("请稍候...");
            builder.setView(dialogView);
            builder.setPositiveButton("取消下载", null);
            dialog = builder.create();
            // TYPE_SYSTEM_ALERT lets the dialog appear over other windows even when mContext is
            // not an Activity; the platform requires the system alert window permission for it.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setCanceledOnTouchOutside(false);
            // Fires both when the user presses "取消下载" and when a finished download cancels the
            // dialog; success sets canDownload false first, so only a user cancel logs.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (canDownload == true) {
                        JTLog.e(TAG, "取消下载更新！");
                    }

                    canDownload = false;

                    if (pBar != null) {
                        pBar.cancel();
                    }
                }
            });

            dialog.show();

            // With no held stream a new request is made; otherwise the stream from the earlier
            // check is read.
            if (null == holdInputStream) {
                downloadThread = new Thread() {

                    @Override
                    public synchronized void run() {

                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(url);

                        File file = new File(getDownloadAPKPath(newVerName));
                        try {

                            HttpResponse response = client.execute(get);

                            HttpEntity entity = response.getEntity();

                            long length = entity.getContentLength();

                            Message msg = new Message();
                            msg.what = DOWNLOAD_SET_MAX;

                            msg.arg1 = (int) length;

                            progressHandler.sendMessage(msg);

                            InputStream is = entity.getContent();

                            JTLog.e(TAG, "从服务器获取数据完成");

                            FileOutputStream fileOutputStream = null;
                            int count = 0;

                            if (is != null) {
                                fileOutputStream = new FileOutputStream(file);
                                byte[] buf = new byte[1024];
                                // The flag is checked once per 1 KB chunk, so a dismissal stops
                                // the loop after at most one more read.
                                while (canDownload == true) {
                                    int ch = is.read(buf);
                                    if (ch == -1) {
                                        break;
                                    }

                                    fileOutputStream.write(buf, 0, ch);
                                    count += ch;

                                    // Reports every 10,240 bytes: after 10,240 bytes the static
                                    // count becomes 10,240 and a message is sent, the next one at
                                    // 20,480 or beyond.
                                    if (count - downloadBytesCount >= 1024 * 10) {
                                        downloadBytesCount = count;
                                        progressHandler.sendEmptyMessage(DOWNLOAD_ING);
                                    }
                                }

                                // A cancelled download leaves a partial file, which is deleted so
                                // it is never mistaken for a finished package.
                                if (canDownload == false) {

                                    JTLog.e(TAG, "用户主动取消下载");

                                    // 删除临时文件
                                    boolean isDeleted = file.delete();

                                    JTLog.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));

                                    return;
                                }
                            }
                            JTLog.e("DOWNLOAD", "长度 -> " + count + " Bytes");

                            fileOutputStream.flush();

                            if (fileOutputStream != null) {

                                fileOutputStream.close();
                            }

                            // Installation starts before the dialog closes; canDownload is cleared
                            // first so the dismiss listener does not log a cancel.
                            startInstallation();

                            canDownload = false;
                            dialog.cancel();

                        } catch (Exception e) {

                            // Any failure during request, read or write deletes the partial file
                            // and shows the network error.
                            netError(file);
                        }
                    }
                };
            } else {

                // Reads the stream already opened by the check and uses the length saved in
                // dataLength as the progress maximum.
                downloadThread = new Thread() {

                    @Override
                    public synchronized void run() {

                        File file = new File(getDownloadAPKPath(newVerName));
                        try {

                            Message msg = new Message();
                            msg.what = DOWNLOAD_SET_MAX;

                            msg.arg1 = (int) dataLength;

                            progressHandler.sendMessage(msg);

                            int count = 0;
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            while (canDownload == true) {
                                int ch = holdInputStream.read(buf);

                                if (ch == -1) {
                                    break;
                                }

                                fileOutputStream.write(buf, 0, ch);
                                count += ch;

                                if (count - downloadBytesCount >= 1024 * 10) {
                                    downloadBytesCount = count;
                                    progressHandler.sendEmptyMessage(DOWNLOAD_ING);
                                }
                            }

                            if (canDownload == false) {

                                JTLog.e(TAG, "用户主动取消下载");

                                // 删除临时文件
                                boolean isDeleted = file.delete();

                                JTLog.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));

                                // Clearing the held stream on cancel makes the next downFile send
                                // its own request.
                                deleteInputStream();

                                return;
                            }

                            JTLog.e("DOWNLOAD", "长度 -> " + count + " Bytes");

                            fileOutputStream.flush();

                            if (fileOutputStream != null) {

                                fileOutputStream.close();
                            }

                            deleteInputStream();

                            startInstallation();

                            canDownload = false;
                            dialog.cancel();

                        } catch (Exception e) {

                            netError(file);
                        }
                    }
                };
            }
            downloadThread.start();
        }
    }

    /**
     * 网络异常
     *
     * @param file
     */
    private void netError(File file) {
        JTLog.e(TAG, "网络异常取消下载");

        // 删除临时文件
        boolean isDeleted = file.delete();

        JTLog.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));

        if (pBar != null) {
            pBar.cancel();
        }

        // netErrorHandler shows the message only while a download dialog is set.
        netErrorHandler.sendEmptyMessage(0);
    }

    /*
     * 下载后直接进行安装
     */
    void startInstallation() {
        if (pBar != null) {
            pBar.cancel();
        }

        install();

        JTLog.e(TAG, "安装结束");
    }

    /*
     * 安装函数
     */
    void install() {
        // ACTION_VIEW with the package-archive MIME type opens the system installer for the file
        // at the version's path; FLAG_ACTIVITY_NEW_TASK is required when starting an activity from
        // a non-Activity Context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(new File(getDownloadAPKPath(newVerName)));
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
