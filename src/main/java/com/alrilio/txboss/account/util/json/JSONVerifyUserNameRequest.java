/*
 * Builds the request with cmdid 1011, which sends a single account name under params. Unlike the
 * other builders, this one has no txid, eid or token setters. Those header values are whatever
 * JSONRequestBase leaves in place when toJSON stamps the time and serializes with fastjson.
 */
package com.alrilio.txboss.account.util.json;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.json.JSONRequestBase;

public class JSONVerifyUserNameRequest extends JSONRequestBase {
    private Params params = new Params();

    public class Params {
        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Builder {
        private JSONVerifyUserNameRequest jsonRequest = new JSONVerifyUserNameRequest();

        /**
         * Fixes apiVersion and cmdid once. Only the username and the timestamp vary after that.
         */
        public Builder() {
            jsonRequest.setApiVersion("V2.0");
            jsonRequest.setCmdid(1011);
        }

        public Builder setUsername(String username) {
            jsonRequest.getParams().setUsername(username);
            return this;
        }

        public String toJSON() {
            jsonRequest.setTimestamp(System.currentTimeMillis());
            return JSON.toJSONString(jsonRequest);
        }
    }
}
