/*
 * Holds the parsed reply to a user-name check: a status code, a message and an exist flag inside a
 * data object.
 */
package com.alrilio.txboss.account.util.json;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONVerifyUserNameResponse extends JSONResponseBase {
    public class Data {
        private int code;
        private String message;
        /**
         * A primitive boolean, so a reply that leaves the flag out reads as false, the same as an
         * explicit false.
         */
        private boolean exist;


        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
