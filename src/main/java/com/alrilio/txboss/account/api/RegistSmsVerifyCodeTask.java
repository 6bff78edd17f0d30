/*
 * Asks the server to send a registration SMS code to a phone number. The constructor validates its
 * inputs. Then execute builds the body with JSONRegistVerifyCodeRequest from the context and
 * phone, posts it via NetRequester, and maps the parsed JSONSMSVerifyCodeResponse onto one
 * listener callback. RetrievePasswordSmsTask uses the same response type and listener interface.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.listener.SmsVerifyCodeListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONRegistVerifyCodeRequest;
import com.alrilio.txboss.account.util.json.JSONSMSVerifyCodeResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 注册短信验证码任务类
 */
public class RegistSmsVerifyCodeTask extends BackgroundTask {
    private static String TAG = RegistSmsVerifyCodeTask.class.getName();

    /**
     * 服务器地址
     */
    private String url;

    /**
     * 手机号码
     */
    private String phone;

    private Context context;

    private Map<String, String> headers;

    private SmsVerifyCodeListener listener;

    public RegistSmsVerifyCodeTask(Context context, String url, String phone,
                                   Map<String, String> headers, SmsVerifyCodeListener listener) {
        // Only a null listener throws; every other input problem goes to onSdkError and returns
        // before enabled is set to true.
        if (listener == null) throw new NullPointerException(TxError.MISS_SMS_VERIFY_CODE_LISTENER.toString());

        if (context == null || url == null) {
            listener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Only null is rejected; an empty phone string passes this check and is sent as is.
        if (phone == null) {
            listener.onSdkError(TxError.MISS_PHONE_NUMBER);
            return ;
        }

        this.listener = listener;
        this.context = context;
        this.url = url;
        this.phone = phone;
        this.headers = headers;
        enabled = true;
    }

    @Override
    protected final void execute() {
        // 构建获取短信验证码请求
        String postBody = JSONRegistVerifyCodeRequest.toJSON(context, phone);

        try {
            String response = new NetRequester()
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(postBody)
                    .setHeaders(headers)
                    .requestText();

            JSONSMSVerifyCodeResponse jsonSMSVerifyCodeResponse = JSON.parseObject(response, JSONSMSVerifyCodeResponse.class);

            if (jsonSMSVerifyCodeResponse == null) {
                listener.onSdkError(TxError.GET_SMS_VERIFY_CODE_FAIL);
                return;
            }

            JSONSMSVerifyCodeResponse.Data data = jsonSMSVerifyCodeResponse.getData();
            JSONResponseBase.Error error = jsonSMSVerifyCodeResponse.getError();

            // data is preferred over error, and a reply with neither becomes
            // GET_SMS_VERIFY_CODE_FAIL.
            if (data != null) {
                listener.onSuccess(data.getCode(), data.getMessage());
            } else if (error != null) {
                listener.onFail(error.getCode(), error.getMessage());
            } else {
                listener.onSdkError(TxError.GET_SMS_VERIFY_CODE_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Interrupts and I/O errors both become CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
