/*
 * Builds the JSON for a request with cmdid 1009, which sends an account name and a phone number
 * under params. The static toJSON creates a fresh request each time and sets fixed header values,
 * except for eid and the current time. It then serializes the request with fastjson. No state is
 * shared between calls, because nothing is kept after the string is returned.
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONRetrievePasswordVerifyCodeRequest extends JSONRequestBase {
    private Params params = new JSONRetrievePasswordVerifyCodeRequest.Params();
    public class Params {
        private String username;
        private String mdn;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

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


    public static String toJSON(Context context, String username, String mdn){
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        JSONRetrievePasswordVerifyCodeRequest jsonRequest = new JSONRetrievePasswordVerifyCodeRequest();
        jsonRequest.setApiVersion("V2.0");
        jsonRequest.setCmdid(1009);
        jsonRequest.setTxid(0);
        // eid is read from stored preferences through PreferenceHelper, so it is whatever was
        // saved before this call. txid and oamid are 0 and token is empty.
        jsonRequest.setEid(helper.getEID());
        jsonRequest.setOamid(0);
        jsonRequest.setTimestamp(System.currentTimeMillis());
        jsonRequest.setToken("");
        jsonRequest.getParams().setUsername(username);
        jsonRequest.getParams().setMdn(mdn);
        return JSON.toJSONString(jsonRequest);
    }
}
