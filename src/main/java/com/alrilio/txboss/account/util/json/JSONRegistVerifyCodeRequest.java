/*
 * Builds the JSON text for a request that carries one phone number, mdn, under params. The static
 * toJSON creates a fresh request, fills its header with fixed values plus the stored eid and the
 * current time, and serializes it with fastjson. Params is created together with the request, so
 * getParams returns null only after setParams(null).
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONRegistVerifyCodeRequest extends JSONRequestBase {
    private Params params = new JSONRegistVerifyCodeRequest.Params();
    public class Params {
        private String mdn;

        public String getMdn() {
            return mdn;
        }

        public void setMdn(String mdn) {
            this.mdn = mdn;
        }
    }
    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }


    public static String toJSON(Context context, String mdn){
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        JSONRegistVerifyCodeRequest jsonRequest = new JSONRegistVerifyCodeRequest();
        jsonRequest.setApiVersion("V2.0");
        jsonRequest.setCmdid(1002);
        jsonRequest.setTxid(0);
        // eid comes from PreferenceHelper, so it reflects whatever was saved there before this
        // call. txid and oamid stay at 0 and token stays empty for every call.
        jsonRequest.setEid(helper.getEID());
        jsonRequest.setOamid(0);
        jsonRequest.setTimestamp(System.currentTimeMillis());
        jsonRequest.setToken("");
        jsonRequest.getParams().setMdn(mdn);
        return JSON.toJSONString(jsonRequest);
    }
}
