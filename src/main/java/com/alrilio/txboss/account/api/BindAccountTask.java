/*
 * Registers the current device's account with the server and, on success, records that account as
 * the logged-in one. The constructor checks its inputs and enables the task only if every check
 * passes. When started, execute runs on a BackgroundTask worker thread. It builds a JSON body from
 * the TXID and EID that InitAccountTask saved in PreferenceHelper plus the constructor values, and
 * POSTs it through NetRequester. It then reports the parsed reply through the BindListener.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.BindListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONBindRequest;
import com.alrilio.txboss.account.util.json.JSONBindResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 绑定帐号任务
 */
public class BindAccountTask extends BackgroundTask {
    private static String TAG = BindAccountTask.class.getName();

    private Context context;

    // 绑定配置
    private String url;    // 绑定接口
    private String mdn;
    private String username;
    private String password;
    private int vcode;
    private int appChannel;
    private BindListener listener;
    private Map<String, String> headers;

    /**
     * 构造方法
     *
     * @param context     Context
     * @param url         URL
     * @param mdn         手机号码
     * @param username    账号
     * @param password    密码
     * @param vcode       验证码
     * @param appChannel  渠道号
     * @param headers     自定义RequestHeader
     * @param bindListener 监听器
     */
    public BindAccountTask(Context context, String url, String mdn, String username, String password, int vcode,
                           int appChannel, Map<String, String> headers, BindListener bindListener) {

        // The listener is checked first because every later problem is reported through it;
        // without one the constructor throws, using the error's text as the message.
        if (bindListener == null) {
            throw new NullPointerException(TxError.MISS_BIND_LISTENER.toString());
        }

        // Each failed check reports one SDK error and returns before any field is set. enabled
        // then stays false, so startTask never starts a worker. Checks run in order: a call
        // missing both phone number and username reports only MISS_PHONE_NUMBER.
        if (context == null || url == null) {
            bindListener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Only null or length zero is rejected, so a blank string such as " " passes here.
        if (mdn == null || mdn.length() == 0) {
            bindListener.onSdkError(TxError.MISS_PHONE_NUMBER);
            return;
        }

        if (username == null || username.length() == 0) {
            bindListener.onSdkError(TxError.MISS_USERNAME);
            return;
        }

        if (password == null || password.length() == 0) {
            bindListener.onSdkError(TxError.MISS_PASSWORD);
            return;
        }

        this.context = context;
        this.url = url;
        this.mdn = mdn;
        this.username = username;
        this.password = password;
        this.vcode = vcode;
        this.appChannel = appChannel;
        this.headers = headers;
        this.listener = bindListener;
        // Set last, so the task can run only after every argument has passed.
        this.enabled = true;
    }


    @Override
    protected final void execute() {
        // These are the TXID and EID written by InitAccountTask, not the login slots that other
        // tasks read.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        JSONBindRequest.Builder builder = new JSONBindRequest.Builder()
                .setTxid(preferenceHelper.getTXID())
                .setEid(preferenceHelper.getEID())
                .setMdn(mdn)
                .setUsername(username)
                .setPassword(password)
                .setVcode(vcode)
                .setAppChannel(appChannel);
        String requestJSON = builder.toJSON();

        try {
            NetRequester requester = new NetRequester();
            String responseText = requester
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(requestJSON).setHeaders(headers).requestText();

            // A null parse result, for example from an empty reply, counts as an SDK failure
            // rather than a server error.
            JSONBindResponse bindResponse = JSON.parseObject(responseText, JSONBindResponse.class);

            if (bindResponse == null) {
                listener.onSdkError(TxError.BIND_FAIL);
                return;
            }

            // If data is present it wins even when error is also set. The error is used only when
            // data is missing.
            JSONBindResponse.Data data = bindResponse.getData();
            JSONResponseBase.Error error = bindResponse.getError();

            // 结果为空
            if (data == null) {
                if (error != null) {                                // 异常
                    listener.onFail(error.getCode(), error.getMessage());
                } else {                                            // sdk调用异常
                    listener.onSdkError(TxError.BIND_FAIL);
                }

                // 结果非空
            } else {
                // 存入本地
                preferenceHelper.setLoginTXID(preferenceHelper.getTXID());
                // The pre-login TXID and EID are copied into the login slots, together with the
                // account, password and token. GetDeviceInfoTask, LogoutTask and
                // ModifyPasswordTask later read these slots.
                preferenceHelper.setLoginEID(preferenceHelper.getEID());
                preferenceHelper.setLoginAccount(username);
                preferenceHelper.setLoginPassword(password);
                preferenceHelper.setToken(data.getToken());

                // Preferences are written before this callback, so the listener already sees the
                // new login state.
                listener.onSuccess(data.getCode(), data.getMessage(), data.getToken());
            }

        } catch (InterruptedException | IOException e) {
            // Interruption or an I/O failure during the request is reported as CONNECT_NET_FAIL.
            // Like every callback from execute, it runs on the worker thread.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
