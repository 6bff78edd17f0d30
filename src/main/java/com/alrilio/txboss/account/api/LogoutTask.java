/*
 * Ends the current login on the server and clears local login information when the server
 * confirms. The constructor checks only the listener, Context and URL. execute runs on a worker
 * thread and builds the body from the login TXID, EID and token that LoginTask or BindAccountTask
 * stored. The reply becomes one LogoutListener callback.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.LogoutListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONLogoutRequest;
import com.alrilio.txboss.account.util.json.JSONLogoutResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 注销帐号
 */
public class LogoutTask extends BackgroundTask {
    private static String TAG = LogoutTask.class.getName();

    private Context context;
    private String url;    // URL
    private LogoutListener listener;    // 回调
    private Map<String, String> headers;

    /**
     * 构造方法
     *
     * @param context        Context
     * @param url            URL
     * @param headers        自定义Request Header
     * @param logoutListener 注销帐号回调
     */
    public LogoutTask(Context context, String url, Map<String, String> headers, LogoutListener logoutListener) {

        // Construction throws without a listener because every outcome is reported through it.
        if (logoutListener == null) {
            throw new NullPointerException(TxError.MISS_LOGOUT_LISTENER.toString());
        }

        // Missing Context or URL is reported and leaves enabled false, so startTask never runs the
        // request.
        if (context == null || url == null) {
            logoutListener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        this.context = context;
        this.url = url;
        this.headers = headers;
        this.listener = logoutListener;
        this.enabled = true;
    }

    @Override
    protected final void execute() {

        // 从本地初始化请求体
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        // The logout body identifies the session only by stored login values; the task takes no
        // account arguments.
        JSONLogoutRequest.Builder builder = new JSONLogoutRequest.Builder()//
                .setTxid(preferenceHelper.getLoginTXID())//
                .setEid(preferenceHelper.getLoginEID())//
                .setToken(preferenceHelper.getToken());

        // Json请求体
        String requestJSON = builder.toJSON();

        try {
            NetRequester requester = new NetRequester();
            String responseText = requester//
                    .setUrl(url)//
                    .setRequestMethod(NetRequester.RequestMethod.POST)//
                    .setPostBody(requestJSON)//
                    .setHeaders(headers)
                    .requestText();

            // 将Json数据解析为处理类
            JSONLogoutResponse logoutResponse = JSON.parseObject(responseText, JSONLogoutResponse.class);
            // A reply that parses to null is reported as LOGOUT_FAIL.
            if (logoutResponse == null) {
                listener.onSdkError(TxError.LOGOUT_FAIL);
                return;
            }

            // 取出数据
            JSONLogoutResponse.Data data = logoutResponse.getData();
            JSONResponseBase.Error error = logoutResponse.getError();

            // 根据业务逻辑调用业务
            if (data == null) {
                if (error != null) {                                // 异常
                    listener.onFail(error.getCode(), error.getMessage());
                } else {                                            // sdk异常
                    listener.onSdkError(TxError.LOGOUT_FAIL);
                }
            } else {                                            // 数据正常

                // Local login info is cleared only when the server returns data. After onFail, an
                // SDK error or a network failure, the stored login remains.
                preferenceHelper.removeLoginInfo();    // 清除

                listener.onSuccess(data.getCode(), data.getMessage());
            }

        } catch (InterruptedException | IOException e) {
            // Interruption or an I/O failure during the request is reported as CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
