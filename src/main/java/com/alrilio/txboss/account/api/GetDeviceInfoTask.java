/*
 * Asks the server for equipment type information matching a device type, vendor and model. The
 * constructor validates its arguments and enables the task only when all of them pass. execute
 * then runs on a worker thread: it builds a JSON body from the stored login TXID, EID and token
 * plus those arguments, and POSTs it with NetRequester. The parsed reply is turned into one
 * GetDeviceInfoListener callback.
 */
package com.alrilio.txboss.account.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.account.listener.GetDeviceInfoListener;
import com.alrilio.txboss.account.util.NetRequester;
import com.alrilio.txboss.account.util.json.JSONQueryDeviceInfoRequest;
import com.alrilio.txboss.account.util.json.JSONQueryDeviceInfoResponse;
import com.alrilio.txboss.base.BackgroundTask;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.json.JSONResponseBase;

import java.io.IOException;
import java.util.Map;

/**
 * 获取设备信息
 */
public class GetDeviceInfoTask extends BackgroundTask {
    private static String TAG = GetDeviceInfoTask.class.getName();

    // 上下文
    private Context context;

    // 参数
    private String url;
    private int equipmentTypeId;
    private String vendor;
    private String model;

    private GetDeviceInfoListener listener;

    private Map<String,String> headers;

    /**
     * 构造方法
     *
     * @param context              context
     * @param url                  url
     * @param equipmentTypeId      设备类型
     * @param vendor               品牌商
     * @param model                型号
     * @param headers              自定义header
     * @param getDeviceInfoListener 回调
     */
    public GetDeviceInfoTask(Context context, String url, int equipmentTypeId,
                             String vendor, String model, Map<String, String> headers, GetDeviceInfoListener getDeviceInfoListener) {

        // Without a listener no error could be reported, so construction fails here with an
        // exception instead.
        if (getDeviceInfoListener == null) {
            throw new NullPointerException(TxError.MISS_GET_DEVICE_INFO_LISTENER.toString());
        }

        // Each check that fails reports through the listener and returns early, leaving enabled
        // false so startTask does nothing.
        if (context == null || url == null) {
            getDeviceInfoListener.onSdkError(TxError.SDK_NOT_INITED);
            return;
        }

        // Unlike the length checks in BindAccountTask, values are trimmed first: vendor "  " trims
        // to length 0 and is rejected with MISS_VENDOR.
        if (vendor == null || vendor.trim().length() == 0) {
            getDeviceInfoListener.onSdkError(TxError.MISS_VENDOR);
            return;
        }

        if (model == null || model.trim().length() == 0) {
            getDeviceInfoListener.onSdkError(TxError.MISS_MODEL);
            return;
        }

        // Fields are assigned only after all checks pass, with enabled set last.
        this.context = context;
        this.url = url;
        this.equipmentTypeId = equipmentTypeId;
        this.vendor = vendor;
        this.model = model;
        this.headers = headers;
        this.listener = getDeviceInfoListener;
        this.enabled = true;
    }

    @Override
    protected final void execute() {
        // The login slots read here are filled by LoginTask or BindAccountTask, so this request
        // depends on one of them having succeeded first.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        // 获得请求构造器
        JSONQueryDeviceInfoRequest.Builder builder = new JSONQueryDeviceInfoRequest.Builder()//
                .setTxid(preferenceHelper.getLoginTXID())
                .setEid(preferenceHelper.getLoginEID())
                .setToken(preferenceHelper.getToken())
                .setEquipmentTypeId(equipmentTypeId)
                .setVendor(vendor)
                .setModel(model);
        // 构造请求Json
        String json = builder.toJSON();

        try {
            NetRequester requester = new NetRequester();

            String responseText = requester//
                    .setUrl(url)//
                    .setRequestMethod(NetRequester.RequestMethod.POST)//
                    .setPostBody(json)//
                    .setHeaders(headers)
                    .requestText();

            // 转换为Java对象
            JSONQueryDeviceInfoResponse deviceInfoResponse = JSON.parseObject(responseText, JSONQueryDeviceInfoResponse.class);

            // 解析出来得到结果为空,sdk调用失败
            if (deviceInfoResponse == null) {
                // A reply that parses to null is treated as an SDK failure.
                listener.onSdkError(TxError.GET_DEVICE_INFO_FAIL);
                return;
            }

            // 取出数据
            JSONQueryDeviceInfoResponse.Data data = deviceInfoResponse.getData();
            JSONResponseBase.Error error = deviceInfoResponse.getError();

            // 业务处理
            if (data == null) {
                // With no data, a server error becomes onFail with its code and message. No data
                // and no error becomes an SDK error.
                if (error != null) {                                    // 错误
                    listener.onFail(error.getCode(), error.getMessage());
                } else {                                                // sdk异常
                    listener.onSdkError(TxError.GET_DEVICE_INFO_FAIL);
                }

            } else {                                                // 业务处理
                // The equipment types are passed straight to the listener; nothing is written to
                // preferences.
                listener.onSuccess(data.getCode(), data.getMessage(), data.getEquipment_types());

            }

        } catch (InterruptedException | IOException e) {
            // Interruption or I/O failure during the POST maps to CONNECT_NET_FAIL.
            listener.onSdkError(TxError.CONNECT_NET_FAIL);
        }
    }
}
