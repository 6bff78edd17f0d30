/*
 * Logs in with an account, password and verification code and saves the returned login identity
 * locally. The constructor validates its inputs and enables the task only if they pass. execute
 * runs on a worker thread, POSTs the credentials through NetRequester and parses the reply. It
 * then stores login TXID, EID and account, plus password and token when no verification image is
 * returned, and reports one LoginListener callback.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.LoginListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONLoginRequest;
import com.alrilio.txboss.account.util.json.JSONLoginResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 登录帐号任务
 */
public final class LoginTask extends BackgroundTask {

    private Context context;

    // 登录配置
    private String url;
    private String account;
    private String password;
    private int vcode;
    private Map<String, String> headers;

    private LoginListener listener;    // 回调

    /**
     * 构造方法
     *
     * @param context       context
     * @param url           url
     * @param account       账号
     * @param password      密码
     * @param vcode         验证码
     * @param headers       自定义Request Header
     * @param loginListener 登录回调
     */
    public LoginTask(Context context, String url, String account, String password, int vcode, Map<String, String> headers, LoginListener loginListener) {
        // A missing listener throws, since there would be nowhere to report the errors below.
        if (loginListener == null) {
            throw new NullPointerException(TxError.MISS_LOGIN_LISTENER.toString());
        }

        if (context == null || url == null) {
            loginListener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Only null or empty strings are rejected, and each failure returns early with enabled
        // still false.
        if (account == null || account.length() == 0) {
            loginListener.onSdkError(TxError.MISS_ACCOUNT);
            return;
        }

        if (password == null || password.length() == 0) {
            loginListener.onSdkError(TxError.MISS_PASSWORD);
            return;
        }

        // Assignment happens only after every check passes; enabled is set last so startTask can
        // run the request.
        this.context = context;
        this.url = url;
        this.account = account;
        this.password = password;
        this.vcode = vcode;
        this.headers = headers;
        this.listener = loginListener;
        this.enabled = true;
    }

    @Override
    protected final void execute() {
        // Unlike the other account tasks, the body uses only constructor values and reads nothing
        // from PreferenceHelper.
        JSONLoginRequest.Builder builder = new JSONLoginRequest.Builder()//
                .setAccount(account)//
                .setPassword(password)//
                .setVcode(vcode);
        String requestJSON = builder.toJSON();

        try {
            NetRequester requester = new NetRequester();

            String responseText = requester//
                    .setUrl(url)//
                    .setRequestMethod(NetRequester.RequestMethod.POST)//
                    .setPostBody(requestJSON)//
                    .setHeaders(headers)
                    .requestText();

            // A reply that parses to null is reported as LOGIN_FAIL.
            JSONLoginResponse loginResponse = JSON.parseObject(responseText, JSONLoginResponse.class);

            if (loginResponse == null) {
                listener.onSdkError(TxError.LOGIN_FAIL);
                return;
            }

            JSONLoginResponse.Data data = loginResponse.getData();
            JSONResponseBase.Error error = loginResponse.getError();

            // 结果为空
            if (data == null) {
                if (error != null) {                                // 异常
                    listener.onFail(error.getCode(), error.getMessage());
                } else {                                            // sdk调用异常
                    listener.onSdkError(TxError.LOGIN_FAIL);
                }

                // 结果非空
            } else {
                // 存入本地
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                // Login TXID, EID and account come from this reply and are saved even when a
                // verification image is returned.
                preferenceHelper.setLoginTXID(data.getTxid());
                preferenceHelper.setLoginEID(data.getEid());
                preferenceHelper.setLoginAccount(account);

                // 不存在验证码才存储
                if (data.getVcodeImg() == null){
                    // 存入密码和令牌
                    preferenceHelper.setLoginPassword(password);
                    // Password and token are saved only when vcodeImg is null. When an image comes
                    // back, the previously stored token and password are not overwritten.
                    preferenceHelper.setToken(data.getToken());
                }

                // A non-null vcodeImg is still reported through onSuccess, together with the IDs
                // and token.
                listener.onSuccess(data.getCode(), data.getMessage(), data.getTxid(),data.getEid(),data.getToken(),data.getVcodeImg());
            }

        } catch (InterruptedException | IOException e) {
            // Interruption or an I/O failure during the POST maps to CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
