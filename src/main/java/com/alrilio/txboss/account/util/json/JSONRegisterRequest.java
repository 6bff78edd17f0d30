/*
 * Builds the registration request, which nests these under params: account name, password, phone
 * number, verify code, app id, channel and two device descriptions. Callers chain Builder setters
 * that write straight into the one request object the builder holds, then call toJSON. toJSON
 * stamps the time, serializes with fastjson and escapes angle brackets. The constructor fixes
 * apiVersion and cmdid. Header fields the builder never sets keep whatever JSONRequestBase gives
 * them.
 */
package com.alrilio.txboss.account.util.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.util.json.entity.ETypeInfo;
import com.alrilio.txboss.account.util.json.entity.EInfo;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONRegisterRequest extends JSONRequestBase{
    private Params params = new Params();
    /**
     * fastjson takes key names from the getters, not from the field names, so appId and appChannel
     * are written as app_id and app_channel.
     */
    public class Params{
        private EInfo einfo;
        private ETypeInfo etypeinfo;
        private String username;
        private String password;
        private String mdn;
        /**
         * vcode is an int, so a code typed as 0123 and parsed before it is set is sent as 123.
         */
        private int vcode;
        private int appId;
        private int appChannel;

        public EInfo getEinfo() {
            return einfo;
        }

        public void setEinfo(EInfo einfo) {
            this.einfo = einfo;
        }

        public ETypeInfo getEtypeinfo() {
            return etypeinfo;
        }

        public void setEtypeinfo(ETypeInfo etypeinfo) {
            this.etypeinfo = etypeinfo;
        }

        public String getMdn() {
            return mdn;
        }
        public void setMdn(String mdn) {
            this.mdn = mdn;
        }
        public String getUsername() {
            return username;
        }
        public void setUsername(String username) {
            this.username = username;
        }
        public String getPassword() {
            return password;
        }
        public void setPassword(String password) {
            this.password = password;
        }
        public int getVcode() {
            return vcode;
        }
        public void setVcode(int vcode) {
            this.vcode = vcode;
        }
        public int getApp_id() {
            return appId;
        }
        public void setApp_id(int app_id) {
            this.appId = app_id;
        }
        public int getApp_channel() {
            return appChannel;
        }
        public void setApp_channel(int app_channel) {
            this.appChannel = app_channel;
        }
    }
    public Params getParams() {
        return params;
    }
    public void setParams(Params params) {
        this.params = params;
    }

    public static class Builder{
        /**
         * Each builder owns a single request. Every setter mutates it and returns the builder, so
         * values set before one toJSON call are still present in the next.
         */
        private JSONRegisterRequest jsonRequest = new JSONRegisterRequest();

        public Builder(){
            jsonRequest.setApiVersion("V2.0");
            jsonRequest.setCmdid(1003);
        }

        public Builder setTxid(int txid){
            jsonRequest.setTxid(txid);
            return this;
        }

        public Builder setEid(int eid){
            jsonRequest.setEid(eid);
            return this;
        }

        public Builder setToken(String token){
            jsonRequest.setToken(token);
            return this;
        }

        public Builder setMdn(String mdn){
            jsonRequest.getParams().setMdn(mdn);
            return this;
        }

        public Builder setUsername(String username){
            jsonRequest.getParams().setUsername(username);
            return this;
        }

        public Builder setPassword(String password){
            jsonRequest.getParams().setPassword(password);
            return this;
        }

        public Builder setVcode(int vcode){
            jsonRequest.getParams().setVcode(vcode);
            return this;
        }

        public Builder setAppId(int appId){
            jsonRequest.getParams().setApp_id(appId);
            return this;
        }

        public Builder setAppChannel(int channel){
            jsonRequest.getParams().setApp_channel(channel);
            return this;
        }

        /**
         * Both device descriptions are built from the same Context when this runs. If it is never
         * called, einfo and etypeinfo stay null, and fastjson leaves null fields out of the text
         * by default.
         */
        public Builder setDeviceInfo(Context context){
            jsonRequest.getParams().setEinfo(EInfo.newInstance(context));
            jsonRequest.getParams().setEtypeinfo(ETypeInfo.newInstance(context));

            return this;
        }

        public String toJSON(){
            // The time is taken when toJSON runs, not when the builder is created, so each call
            // carries a fresh timestamp.
            jsonRequest.setTimestamp(System.currentTimeMillis());
            String json = JSON.toJSONString(jsonRequest);
            // Every < and > in the whole text, which can stand only inside values, is written as
            // its JSON escape: a password a<b>c is still read as a<b>c.
            json = json.replace("<", "\\u003c").replace(">", "\\u003e");
            return json;
        }
    }
}
