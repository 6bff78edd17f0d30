/*
 * Requests a new image verification code. The constructor checks context, url and listener. Then
 * execute reads the TXID, EID and token from PreferenceHelper and posts them as JSON via
 * NetRequester. The server's image data comes back through onSuccess, and failures come back
 * through onFail or onSdkError. No caller input is sent beyond those stored values.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.RefreshVerifyCodeListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONRefreshVerifyCodeRequest;
import com.alrilio.txboss.account.util.json.JSONRefreshVerifyCodeResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 刷新图像验证码任务类
 */
public class RefreshVerifyCodeTask extends BackgroundTask {
    private static String TAG = RefreshVerifyCodeTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    private Context context;

    private Map<String, String> headers;

    private RefreshVerifyCodeListener listener;

    public RefreshVerifyCodeTask(Context context, String url, Map<String, String> headers, RefreshVerifyCodeListener listener) {
        // A null listener is the only case that throws; a missing context or url is reported
        // through onSdkError, and the task returns before enabled is set to true.
        if (listener == null) throw new NullPointerException(TxError.MISS_REFRESH_VERIFY_CODE_LISTENER.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        this.context = context;
        this.url = url;
        this.listener = listener;
        this.headers = headers;
        enabled = true;
    }

    @Override
    protected final void execute() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        // These values come from getTXID and getEID, not from the getLoginTXID and getLoginEID
        // pair that RegisterTask writes, despite the local variable names.
        String loginTXID = preferenceHelper.getTXID();
        String loginEID = preferenceHelper.getEID();
        String token = preferenceHelper.getToken();

        // 构建刷新验证码请求
        String postBody =
                new JSONRefreshVerifyCodeRequest.Builder()
                        .setTxid(loginTXID)
                        .setEid(loginEID)
                        .setToken(token)
                        .toJSON();

        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONRefreshVerifyCodeResponse jsonRefreshVerifyCodeResponse = JSON.parseObject(response, JSONRefreshVerifyCodeResponse.class);

            // A reply that fastjson parses to null is reported as REFRESH_FAIL.
            if (jsonRefreshVerifyCodeResponse == null) {
                listener.onSdkError(TxError.REFRESH_FAIL);
                return;
            }

            JSONRefreshVerifyCodeResponse.Data data = jsonRefreshVerifyCodeResponse.getData();
            JSONResponseBase.Error error = jsonRefreshVerifyCodeResponse.getError();

            if (data != null) {
                // The image value is passed on exactly as it appears in data, together with data's
                // code and message.
                listener.onSuccess(data.getCode(), data.getMessage(),data.getVcodeImg());
            } else if (error != null) {
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                // REFRESH_FAIL also covers a parsed reply that has neither data nor error.
                listener.onSdkError(TxError.REFRESH_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
