/*
 * Registers a new account. The constructor validates the phone number, username and password and
 * builds the complete JSON request body up front; execute only posts that body via NetRequester
 * and parses the reply. On success it saves the returned TXID, EID and token, plus the plaintext
 * password, into PreferenceHelper. GetUserInfoTask and UpdateUserInfoTask later read the login
 * TXID, login EID and token from there.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.RegisterListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONRegisterRequest;
import com.alrilio.txboss.account.util.json.JSONRegisterResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 注册的任务类
 */
public class RegisterTask extends BackgroundTask {

    private static String TAG = RegisterTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    /**
     * 注册向服务器发送的请求报文
     */
    private String postBody;

    /**
     * 使用明文
     */
    private String password;

    private Context context;

    private RegisterListener listener;

    private Map<String, String> headers;

    /**
     * Each failing check reports through the listener and returns before enabled is set and before
     * the request body is built, so postBody stays null.
     */
    public RegisterTask(Context context, String url, String mdn,
                        String username, String password, int vCode,
                        int appChannel, Map<String, String> headers,
                        int appId,
                        RegisterListener listener) {
        if (listener == null)
            throw new NullPointerException(TxError.MISS_REGISTER_LISTENER.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // These checks reject null only; empty strings for the phone number, username or password
        // pass through.
        if (mdn == null) {
            listener.onSdkError(TxError.MISS_PHONE_NUMBER);
            return;
        }

        if (username == null) {
            listener.onSdkError(TxError.MISS_USERNAME);
            return;
        }

        if (password == null) {
            listener.onSdkError(TxError.MISS_PASSWORD);
            return;
        }

        this.context = context;
        this.url = url;
        // The password is kept so it can be written to PreferenceHelper after a successful
        // registration.
        this.password = password;
        this.listener = listener;
        this.headers = headers;
        enabled = true;

        // The body, including device info taken from the context, is fixed here at construction;
        // execute does not rebuild it.
        postBody = new JSONRegisterRequest.Builder()
                .setMdn(mdn)            // 注册所使用的手机号
                .setUsername(username)  // 用户指定的用户名
                .setVcode(vCode)        // 注册验证码
                .setPassword(password)  // 使用明文
                .setAppId(appId)
                .setAppChannel(appChannel)
                .setDeviceInfo(context)
                .toJSON();
    }

    @Override
    protected final void execute() {
        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONRegisterResponse jsonRegisterResponse = JSON.parseObject(response, JSONRegisterResponse.class);

            if (jsonRegisterResponse == null) {
                listener.onSdkError(TxError.REGISTER_FAIL);
                return;
            }

            JSONRegisterResponse.Response data = jsonRegisterResponse.getData();
            JSONResponseBase.Error error = jsonRegisterResponse.getError();

            if (data != null) {
                // Credentials are saved before onSuccess is called, so a listener that reads
                // PreferenceHelper in its callback already sees the new TXID, EID, token and
                // password.
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                preferenceHelper.setLoginTXID(data.getTxid());
                preferenceHelper.setLoginPassword(password);
                preferenceHelper.setLoginEID(data.getEid());
                preferenceHelper.setToken(data.getToken());

                // 注冊成功
                listener.onSuccess(data.getCode(), data.getMessage(),
                        data.getTxid(), data.getEid(), data.getToken());
            } else if (error != null) {
                // 注册失败
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                // sdk内部错误
                listener.onSdkError(TxError.REGISTER_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Interrupts and I/O errors map to CONNECT_NET_FAIL, and nothing is saved to
            // PreferenceHelper on any failure path.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
