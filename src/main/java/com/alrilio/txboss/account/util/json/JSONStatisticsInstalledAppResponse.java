/*
 * Holds the parsed reply to the installed-app report: a status code and a message inside a data
 * object. The data object stays null until setData is called.
 */
package com.alrilio.txboss.account.util.json;

import com.alrilio.txboss.json.JSONResponseBase;

public class JSONStatisticsInstalledAppResponse extends JSONResponseBase {
    public class Data {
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

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
