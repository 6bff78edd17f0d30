/*
 * Changes the logged-in account's password on the server. The constructor checks the listener,
 * Context, URL and both passwords, and enables the task only when all pass. execute runs on a
 * worker thread and builds a JSON body from the stored login TXID, EID and token plus the old and
 * new passwords. It POSTs the body with NetRequester and reports the parsed reply through one
 * ModifyPasswordListener callback.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.ModifyPasswordListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONPasswordChangeRequest;
import com.alrilio.txboss.account.util.json.JSONPasswordChangeResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 修改密码任务(JSON请求, JSON响应)
 */
public class ModifyPasswordTask extends BackgroundTask {
    private static String TAG = ModifyPasswordTask.class.getName();

    private Context context;

    // 配置
    private String url;    //URL
    private String oldPassword;    // 老密码
    private String newPassword;    // 新密码
    private ModifyPasswordListener listener;    // 监听
    private Map<String, String> headers;

    /**
     * 构造方法
     *
     * @param context        Context
     * @param url            URL
     * @param oldPassword    旧密码
     * @param newPassword    新密码
     * @param headers        自定义Header
     * @param changeListener 修改密码监听器
     */
    public ModifyPasswordTask(Context context, String url, String oldPassword, String newPassword, Map<String, String> headers, ModifyPasswordListener changeListener) {

        // Construction throws without a listener, since the checks below report through it.
        if (changeListener == null) {
            throw new NullPointerException(TxError.MISS_MODIFY_PASSWORD_LISTENER.toString());
        }

        if (context == null || url == null) {
            changeListener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Only null is rejected here: an empty string "" for either password passes and is sent
        // as-is.
        if (oldPassword == null) {
            changeListener.onSdkError(TxError.MISS_OLD_PASSWORD);
            return;
        }

        if (newPassword == null) {
            changeListener.onSdkError(TxError.MISS_NEW_PASSWORD);
            return;
        }

        this.context = context;
        this.url = url;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.headers = headers;
        this.listener = changeListener;
        // enabled is set last, so a task that failed any check stays disabled and startTask
        // ignores it.
        this.enabled = true;
    }

    @Override
    protected final void execute() {

        // 从本地初始化请求体
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        // The session comes from the stored login slots. The old password is sent as given and is
        // not compared with the stored login password.
        JSONPasswordChangeRequest.Builder builder = new JSONPasswordChangeRequest.Builder()
                .setTxid(preferenceHelper.getLoginTXID())
                .setEid(preferenceHelper.getLoginEID())
                .setToken(preferenceHelper.getToken())
                .setNewPassword(newPassword)
                .setOldPassword(oldPassword);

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

            // A reply that parses to null is reported as MODIFY_PASSWORD_FAIL.
            JSONPasswordChangeResponse changeResponse = JSON.parseObject(responseText, JSONPasswordChangeResponse.class);

            if (changeResponse == null) {
                listener.onSdkError(TxError.MODIFY_PASSWORD_FAIL);
                return;
            }

            JSONPasswordChangeResponse.Data data = changeResponse.getData();
            JSONResponseBase.Error error = changeResponse.getError();

            // 结果为空
            if (data == null) {
                // With no data, a server error goes to onFail and its absence to an SDK error.
                if (error != null) {                                // 异常
                    listener.onFail(error.getCode(), error.getMessage());
                } else {                                            // sdk调用异常
                    listener.onSdkError(TxError.MODIFY_PASSWORD_FAIL);
                }
            } else {                                            // 结果正常

                // The stored login password is not updated on success, so preferences keep the
                // previous value.
                listener.onSuccess(data.getCode(), data.getMessage());

            }


        } catch (InterruptedException | IOException e) {
            // Interruption or an I/O failure during the POST maps to CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
