/*
 * Sends changes to the logged-in user's profile. The constructor validates its inputs and copies
 * selected fields from a TxUser into a UserBase. Then execute adds the stored login TXID, login
 * EID and token, posts the JSON body via NetRequester, and reports the parsed result to the
 * listener. The credentials read here are the ones RegisterTask stores after a successful
 * registration.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.entity.TxUser;
import com.alrilio.txboss.account.listener.UpdateUserInfoListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONUpdateUserInfoRequest;
import com.alrilio.txboss.account.util.json.JSONUpdateUserInfoResponse;
import com.alrilio.txboss.account.util.json.entity.UserBase;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 更新用户信息任务类，此请求需要用到用户登录时存入的TXID和EID。
 *
 */
public class UpdateUserInfoTask extends BackgroundTask {
    private static String TAG = UpdateUserInfoTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    /**
     * 用户的信息
     */
    private UserBase userInfo;

    private Context context;

    private Map<String, String> headers;

    private UpdateUserInfoListener listener;

    public UpdateUserInfoTask(Context context, String url, TxUser user, Map<String, String> headers, UpdateUserInfoListener listener) {
        // Only a null listener throws; a null context, url or user is reported via onSdkError, and
        // the constructor returns without setting enabled to true.
        if (listener == null) throw new NullPointerException(TxError.MISS_UPDATE_USERINFO_LISTENER.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        if (user == null) {
            listener.onSdkError(TxError.MISS_USER_INFO);
            return;
        }

        this.context = context;
        this.url = url;
        // Only six fields are copied: dateOfBirth, email, gender, qqNumber, sinaWeibo and
        // userRealName, so no other TxUser data is sent. They are read from user here, at
        // construction, not when execute runs.
        userInfo = new UserBase();
        userInfo.setDateOfBirth(user.getDateOfBirth());
        userInfo.setEmail(user.getEmail());
        userInfo.setGender(user.getGender());
        userInfo.setQqNumber(user.getQqNumber());
        userInfo.setSinaWeibo(user.getSinaWeibo());
        userInfo.setUserRealName(user.getUserRealName());
        this.headers = headers;
        this.listener = listener;
        enabled = true;
    }

    @Override
    protected final void execute() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        // Credentials are fetched when execute runs, so they reflect whatever was last saved
        // before the task ran.
        String loginTXID = preferenceHelper.getLoginTXID();
        String eid = preferenceHelper.getLoginEID();
        String token = preferenceHelper.getToken();

        // 构建 HTTP POST 请求
        String postBody =
                new JSONUpdateUserInfoRequest.Builder()
                .setTxid(loginTXID)
                .setEid(eid)
                .setToken(token)
                .setUserInfo(userInfo)
                .toJSON();

        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONUpdateUserInfoResponse jsonUpdateUserInfoResponse = JSON.parseObject(response, JSONUpdateUserInfoResponse.class);

            if (jsonUpdateUserInfoResponse == null) {
                listener.onSdkError(TxError.UPDATE_USER_INFO_FAIL);
                return;
            }

            JSONUpdateUserInfoResponse.Data data = jsonUpdateUserInfoResponse.getData();
            JSONResponseBase.Error error = jsonUpdateUserInfoResponse.getError();

            // data is checked before error, and a parsed reply with neither is reported as
            // UPDATE_USER_INFO_FAIL, the same code used when parsing yields null.
            if (data != null) {
                listener.onSuccess(data.getCode(), data.getMessage());
            } else if (error != null) {
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                listener.onSdkError(TxError.UPDATE_USER_INFO_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Interrupts and I/O errors both become CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
