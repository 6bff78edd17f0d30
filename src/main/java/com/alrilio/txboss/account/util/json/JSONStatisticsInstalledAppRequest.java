/*
 * Builds the request with cmdid 1012, which reports a list of app names under params. Callers
 * chain Builder setters that write into the single request object the builder owns. They then call
 * toJSON, which stamps the current time and serializes with fastjson. Unlike the registration and
 * cmdid 1001 requests, the text is returned unchanged, with no bracket handling.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

import java.util.List;

public class JSONStatisticsInstalledAppRequest extends JSONRequestBase{

    public class Params{
        private List<String> appList;

        public List<String> getAppList() {
            return appList;
        }

        public void setAppList(List<String> applist) {
            this.appList = applist;
        }
    }

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Builder{
        private JSONStatisticsInstalledAppRequest jsonRequest = new JSONStatisticsInstalledAppRequest();

        public Builder(){
            jsonRequest.setApiVersion("V2.0");
            jsonRequest.setCmdid(1012);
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

        public Builder setAppList(List<String> appList){
            // The list is kept by reference. Any change the caller makes to it before toJSON shows
            // up in the output.
            jsonRequest.getParams().setAppList(appList);
            return this;
        }

        public String toJSON(){
            jsonRequest.setTimestamp(System.currentTimeMillis());
            return JSON.toJSONString(jsonRequest);
        }
    }
}
