/*
 * Checks with the server whether a username exists. The constructor validates its inputs and
 * reports bad ones straight to the listener. Then execute posts the username as JSON via
 * NetRequester, parses the reply with fastjson, and routes it to exactly one listener callback.
 * Only a constructor call that passes every check stores its fields and sets enabled to true.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.listener.CheckUsernameListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONVerifyUserNameRequest;
import com.alrilio.txboss.account.util.json.JSONVerifyUserNameResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 用户名验证的任务类
 */
public class CheckUsernameTask extends BackgroundTask {

    private static String TAG = CheckUsernameTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    /**
     * 用户名
     */
    private String username;

    private Map<String, String> headers;

    private CheckUsernameListener listener;

    /**
     * A null listener throws because every other failure path needs it. Each later early return
     * reports through the listener on the caller's thread and leaves the fields unset, returning
     * before enabled is set to true.
     */
    public CheckUsernameTask(Context context, String url, String username, Map<String, String> headers, CheckUsernameListener listener) {
        if (listener == null)
            throw new NullPointerException(TxError.MISS_VERIFY_USERNAME_LISTENER.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // An empty username is rejected just like a null one.
        if (username == null || username.length() == 0) {
            listener.onSdkError(TxError.MISS_USERNAME);
            return;
        }

        this.url = url;
        this.listener = listener;
        this.username = username;
        this.headers = headers;
        enabled = true;
    }


    @Override
    protected final void execute() {
        String postBody =
                new JSONVerifyUserNameRequest.Builder()
                .setUsername(username)
                .toJSON();

        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONVerifyUserNameResponse jsonVerifyUserNameResponse =
                    JSON.parseObject(response, JSONVerifyUserNameResponse.class);

            // A null parse result counts as an SDK-side failure, not a server-reported one.
            if (jsonVerifyUserNameResponse == null) {
                listener.onSdkError(TxError.VERIFY_FAIL);
                return;
            }

            JSONVerifyUserNameResponse.Data data = jsonVerifyUserNameResponse.getData();
            JSONResponseBase.Error error = jsonVerifyUserNameResponse.getError();

            // data wins over error: a reply carrying both reports onSuccess only, and a reply with
            // neither falls back to VERIFY_FAIL.
            if (data != null) {
                listener.onSuccess(data.getCode(), data.isExist(), data.getMessage());
            } else if (error != null) {
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                listener.onSdkError(TxError.VERIFY_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Only interrupts and I/O failures are caught here, and both look the same to the
            // caller as CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
