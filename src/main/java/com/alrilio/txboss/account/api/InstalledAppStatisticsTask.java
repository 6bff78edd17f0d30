/*
 * Reports a list of installed apps to the server. The constructor validates the context, the url
 * and a non-empty app list. Then execute combines the list with the stored login TXID, the EID and
 * the token into a JSON body, posts it via NetRequester, and passes the parsed outcome to the
 * listener. Each execute fires exactly one listener callback, chosen by whether the reply parses
 * and whether it carries data or an error.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.StatisticsInstalledAppListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONStatisticsInstalledAppRequest;
import com.alrilio.txboss.account.util.json.JSONStatisticsInstalledAppResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 安装应用列表统计任务类
 */
public class InstalledAppStatisticsTask extends BackgroundTask {
    private static String TAG = InstalledAppStatisticsTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    /**
     * 提交给账号中心的应用列表
     */
    private List<String> appList;

    private Context context;

    private Map<String, String> headers;

    private StatisticsInstalledAppListener listener;

    public InstalledAppStatisticsTask(Context context, String url,
                                      List<String> appList, Map<String, String> headers,
                                      StatisticsInstalledAppListener listener) {
        // A null listener raises a NullPointerException whose text is
        // STATISTICS_INSTALLED_APP_FAIL, rather than being reported through a callback.
        if (listener == null)
            throw new NullPointerException(TxError.STATISTICS_INSTALLED_APP_FAIL.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Both null and empty lists are rejected with MISS_APP_LIST, so enabled is only set when
        // there is at least one entry to send.
        if (appList == null || appList.size() == 0) {
            listener.onSdkError(TxError.MISS_APP_LIST);
            return;
        }

        this.context = context;
        this.url = url;
        this.appList = appList;
        this.headers = headers;
        this.listener = listener;
        enabled = true;
    }

    @Override
    protected final void execute() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        String loginTXID = preferenceHelper.getLoginTXID();
        // The EID comes from getEID, while the TXID above comes from getLoginTXID; these are two
        // different PreferenceHelper getters.
        String eid = preferenceHelper.getEID();
        String token = preferenceHelper.getToken();

        String postBody =
                new JSONStatisticsInstalledAppRequest.Builder()
                .setTxid(loginTXID)
                .setEid(eid)
                .setToken(token)
                .setAppList(appList)
                .toJSON();

        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONStatisticsInstalledAppResponse jsonStatisticsInstalledAppResponse = JSON.parseObject(response, JSONStatisticsInstalledAppResponse.class);

            if (jsonStatisticsInstalledAppResponse == null) {
                listener.onSdkError(TxError.STATISTICS_INSTALLED_APP_FAIL);
                return;
            }

            JSONStatisticsInstalledAppResponse.Data data = jsonStatisticsInstalledAppResponse.getData();
            JSONResponseBase.Error error = jsonStatisticsInstalledAppResponse.getError();

            // data is checked first, so a reply holding both data and error reports success.
            if (data != null) {
                listener.onSuccess(data.getCode(), data.getMessage());
            } else if (error != null) {
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                listener.onSdkError(TxError.STATISTICS_INSTALLED_APP_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Network-level failures surface as CONNECT_NET_FAIL, whether they were interrupts or
            // I/O errors.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
