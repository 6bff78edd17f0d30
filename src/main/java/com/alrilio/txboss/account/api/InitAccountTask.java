/*
 * Performs the initial account lookup for this device and records binding state and IDs locally.
 * The request body is built from the Context and type at construction, and execute POSTs it on a
 * worker thread. The returned account list decides the binded flag and the TXID and EID saved in
 * PreferenceHelper, which BindAccountTask later reads. The listener always receives the server's
 * code, message and the list when data is returned.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONTXDRequest;
import com.alrilio.txboss.account.util.json.JSONTXDResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 初始化任务
 */
public class InitAccountTask extends BackgroundTask {
    private final static String TAG = InitAccountTask.class.getName();
    private Context context;
    private String url;            // 初始化接口
    private String requestBody;
    private InitListener listener;
    private Map<String, String> headers;

    /**
     * 默认构造方法
     *
     * @param context 初始化的Context
     * @param url     url
     * @param type    类型
     * @param listener 监听器
     */
    public InitAccountTask(Context context, String url, int type, Map<String, String> headers, InitListener listener) {

        // A Context is required because the request body is built right here from it.
        if (context == null) {
            throw new NullPointerException(TxError.MISS_CONTEXT.toString());
        }

        this.context = context;
        this.url = url;
        this.headers = headers;
        this.listener = listener;
        this.enabled = true;
        // The body is built once, so each later startTask sends the same body even if device state
        // changes in between.
        this.requestBody = JSONTXDRequest.toJSON(context, type);
    }

    @Override
    protected final void execute() {
        try {
            NetRequester requester = new NetRequester();

            String responseText = requester
                    .setUrl(url)
                    .setRequestMethod(NetRequester.RequestMethod.POST)
                    .setPostBody(requestBody)
                    .setHeaders(headers)
                    .requestText();

            // 解析
            JSONTXDResponse txdResponse = JSON.parseObject(responseText, JSONTXDResponse.class);

            // A reply that parses to null goes to the final else branch as INIT_FAIL.
            if (txdResponse != null) {
                JSONTXDResponse.Data data = txdResponse.getData();
                JSONResponseBase.Error error = txdResponse.getError();

                // 结果为空
                if (data == null) {
                    if (error != null) {                                // 异常
                        listener.onFail(error.getCode(), error.getMessage());
                    } else {                                            // sdk调用异常
                        listener.onSdkError(TxError.INIT_FAIL);
                    }

                    // 结果非空
                } else {
                    List<BindUserInfo> accountList = data.getAccountList();

                    // A null or empty account list skips the block below, leaving earlier binded,
                    // TXID and EID values in preferences untouched.
                    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

                    // 已绑定
                    if (accountList != null && accountList.size() != 0) {
                        // 如果绑定的帐号大于一个
                        if (accountList.size() != 1) {
                            // 设置为绑定
                            preferenceHelper.setBinded(true);

                            // With more than one account the device is marked bound regardless of
                            // type. The first non-null entry supplies TXID and EID: for [null, A,
                            // B], A's IDs are stored. If every entry is null, no IDs are stored.
                            for (BindUserInfo userInfo : accountList) {
                                if (userInfo != null) {
                                    // 默认选择第一个txid与eid
                                    preferenceHelper.setTXID(userInfo.getTxid());
                                    preferenceHelper.setEID(userInfo.getEid());
                                    break;
                                }
                            }
                        } else {
                            // With exactly one account it counts as bound only if its type is 1.
                            // Its TXID and EID are still stored when the type differs, as long as
                            // the entry is not null.
                            BindUserInfo userInfo = accountList.get(0);
                            // 帐号类型为1时视为已绑定
                            if (userInfo != null && userInfo.getType() == 1) {
                                // 已经绑定
                                preferenceHelper.setBinded(true);
                            } else {
                                // 未绑定
                                preferenceHelper.setBinded(false);
                            }

                            // 存入TXID EID
                            if (userInfo != null) {
                                preferenceHelper.setTXID(userInfo.getTxid());
                                preferenceHelper.setEID(userInfo.getEid());
                            }
                        }
                    }

                    // onSuccess fires for every non-null data, including when the list is null or
                    // empty, so the listener must handle those cases.
                    listener.onSuccess(data.getCode(), data.getMessage(), accountList);

                }
            } else {
                listener.onSdkError(TxError.INIT_FAIL);
            }

        } catch (InterruptedException | IOException e) {
            // Interruption or an I/O failure during the request is reported as CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
