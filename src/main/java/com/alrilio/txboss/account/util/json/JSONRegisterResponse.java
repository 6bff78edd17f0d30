/*
 * Holds the parsed reply to a registration request. The reply is a data object with a status code,
 * a message, and the eid, txid and token the server returns. The class only carries values and has
 * no logic. Callers read them through getData after the reply has been deserialized.
 */
package com.alrilio.txboss.account.util.json;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONRegisterResponse extends JSONResponseBase {
    /**
     * Stays null until setData runs, so a reply with no data object makes getData return null.
     */
    private Response data;

    public class Response {
        private int code;
        private String message;
        private int eid;
        private int txid;
        private String token;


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

        public int getEid() {
            return eid;
        }

        public void setEid(int eid) {
            this.eid = eid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getTxid() {
            return txid;
        }

        public void setTxid(int txid) {
            this.txid = txid;
        }
    }

    public Response getData() {
        return data;
    }

    public void setData(Response data) {
        this.data = data;
    }
}
