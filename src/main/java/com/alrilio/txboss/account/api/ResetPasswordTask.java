/*
 * Asks the server to reset an account's password using a phone number, username, new password and
 * verification code. The constructor validates its arguments and enables the task only when they
 * pass. execute runs on a worker thread, POSTs a JSON body built only from those values, and
 * reports the parsed reply through one ResetPasswordListener callback. No stored login data is
 * read or written.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.listener.ResetPasswordListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONPasswordResetRequest;
import com.alrilio.txboss.account.util.json.JSONPasswordResetResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 重置密码任务
 */
public class ResetPasswordTask extends BackgroundTask{
    private static String TAG = ResetPasswordTask.class.getName();

    private Map<String, String> headers;

    // 配置
    private String url;
    private String mdn;    // 手机号码
    private String username;    // 用户名
    private String password;    // 密码
    private int vcode;    // 验证码
    private ResetPasswordListener listener;

    /**
     * 构造方法
     *
     * @param context    Context
     * @param url            URL
     * @param mdn            手机号
     * @param username       用户名
     * @param password       密码
     * @param vcode          验证码
     * @param headers        自定义Http Header
     * @param resetListener 重置密码回调函数
     */
    public ResetPasswordTask(Context context, String url, String username,
                             String mdn, String password, int vcode,
                             Map<String, String> headers, ResetPasswordListener resetListener){

        // A missing listener throws, as no other error path would be reachable.
        if (resetListener == null) {
            throw new NullPointerException(TxError.MISS_RESET_PASSWORD_LISTENER.toString());
        }

        if (context == null || url == null) {
            resetListener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Checks run in the order username, phone number, password, and reject null only; empty
        // strings pass. Note that the constructor takes username before mdn.
        if (username == null) {
            resetListener.onSdkError(TxError.MISS_USERNAME);
            return;
        }

        if (mdn == null) {
            resetListener.onSdkError(TxError.MISS_PHONE_NUMBER);
            return;
        }

        if (password == null) {
            resetListener.onSdkError(TxError.MISS_PASSWORD);
            return;
        }

        // The Context is checked above but not kept, because execute reads no preferences.
        this.url = url;
        this.mdn = mdn;
        this.username = username;
        this.password = password;
        this.listener = resetListener;
        this.vcode = vcode;
        this.headers = headers;

        // Set only when every check passed, which is what lets startTask run execute.
        this.enabled = true;

    }

    @Override
    protected final void execute() {

        // 初始化构造器
        JSONPasswordResetRequest.Builder builder = new JSONPasswordResetRequest.Builder()//
                .setMdn(mdn)//
                .setUsername(username)//
                .setPassword(password)//
                .setVcode(vcode);
        // 获得完整Json请求体
        String json = builder.toJSON();

        try {
            // 请求接口
            NetRequester requester = new NetRequester();

            String responseText = requester//
                    .setUrl(url)//
                    .setRequestMethod(NetRequester.RequestMethod.POST)//
                    .setPostBody(json)//
                    .setHeaders(headers)
                    .requestText();

            // 转换为Java对象
            JSONPasswordResetResponse resetResponse = JSON.parseObject(responseText, JSONPasswordResetResponse.class);

            // A reply that parses to null is reported as RESET_PASSWORD_FAIL.
            if (resetResponse == null) {
                listener.onSdkError(TxError.RESET_PASSWORD_FAIL);
                return;
            }

            JSONPasswordResetResponse.Data data = resetResponse.getData();
            JSONResponseBase.Error error = resetResponse.getError();

            // 业务处理
            if (data == null) {
                // Without data, a server error becomes onFail; with neither data nor error, an SDK
                // error.
                if (error != null) {
                    listener.onFail(error.getCode(), error.getMessage());
                } else {
                    listener.onSdkError(TxError.RESET_PASSWORD_FAIL);
                }
            } else {
                // Success changes no local state; it only passes the server's code and message on.
                listener.onSuccess(data.getCode(), data.getMessage());
            }


        } catch (InterruptedException | IOException e) {
            // Interruption or an I/O failure during the request is reported as CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
