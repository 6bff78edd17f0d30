/*
 * Fetches the logged-in user's profile. The constructor checks context, url and listener, and
 * execute reads the stored login TXID, login EID and token from PreferenceHelper, posts them with
 * the requested type, and hands the parsed reply to the listener. Credentials are read when
 * execute runs, not at construction, so this task depends on an earlier step having saved them.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.GetUserInfoListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONQueryUserInfoRequest;
import com.alrilio.txboss.account.util.json.JSONQueryUserInfoResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 获取用户信息任务类
 *
 */
public class GetUserInfoTask extends BackgroundTask {
    private static String TAG = GetUserInfoTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    /**
     * 获取的用户信息参数
     */
    private int type;

    private Context context;

    private Map<String, String> headers;

    private GetUserInfoListener listener;

    public GetUserInfoTask(Context context, String url, int type, Map<String, String> headers, GetUserInfoListener listener) {
        // A null listener is the only case that throws; the SDK_NOT_INITED path below returns
        // before enabled is set to true.
        if (listener == null) throw new NullPointerException(TxError.MISS_GET_USERINFO_LISTENER.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        this.context = context;
        this.url = url;
        this.type = type;
        this.headers = headers;
        this.listener = listener;
        enabled = true;
    }

    @Override
    protected final void execute() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        // getLoginTXID and getLoginEID read the same entries that RegisterTask writes with
        // setLoginTXID and setLoginEID after a successful registration.
        String loginTXID = preferenceHelper.getLoginTXID();
        String loginEID = preferenceHelper.getLoginEID();
        String token = preferenceHelper.getToken();

        // 构建获取用户信息请求
        String postBody =
                new JSONQueryUserInfoRequest.Builder()
                        .setTxid(loginTXID)
                        .setEid(loginEID)
                        .setToken(token)
                        .setType(type)
                        .toJSON();

        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONQueryUserInfoResponse jsonQueryUserInfoResponse = JSON.parseObject(response, JSONQueryUserInfoResponse.class);

            if (jsonQueryUserInfoResponse == null) {
                listener.onSdkError(TxError.GET_USER_INFO_FAIL);
                return;
            }

            JSONQueryUserInfoResponse.Data data = jsonQueryUserInfoResponse.getData();
            JSONResponseBase.Error error = jsonQueryUserInfoResponse.getError();

            // On success the whole response object is converted with toUserInfo, not just data,
            // and is passed along with data's code and message.
            if (data != null) {
                listener.onSuccess(data.getCode(), data.getMessage(), jsonQueryUserInfoResponse.toUserInfo());
            } else if (error != null) {
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                // A reply with neither data nor error is treated as GET_USER_INFO_FAIL, the same
                // code used when parsing yields null.
                listener.onSdkError(TxError.GET_USER_INFO_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Interrupts and I/O errors are the only exceptions caught, and both are mapped to
            // CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
