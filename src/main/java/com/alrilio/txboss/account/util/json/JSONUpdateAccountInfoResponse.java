/*
 * Holds a parsed reply with only a status code and a message.
 */
package com.alrilio.txboss.account.util.json;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONUpdateAccountInfoResponse extends JSONResponseBase {
    /**
     * The field is named response, but its accessors are getData and setData. Bean-based mapping
     * therefore sees a property called data.
     */
    private Response response;

    public class Response {
        private int code;
        private String message;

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
    }

    public Response getData() {
        return response;
    }

    public void setData(Response data) {
        this.response = data;
    }
}
