/*
 * Holds a parsed reply that carries a status code, a message and a list of BindUserInfo entries,
 * all inside a data object.
 */
package com.alrilio.txboss.account.util.json;

import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.List;

public class JSONTXDResponse extends JSONResponseBase {
	private Data data;
	public class Data {
		private int code;
		private String message;
		/**
		 * Null when the reply has no list, so check it before iterating. A missing list and an
		 * empty one are different cases here.
		 */
		private List<BindUserInfo> accountList;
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
		public List<BindUserInfo> getAccountList() {
			return accountList;
		}
		public void setAccountList(List<BindUserInfo> accountlist) {
			this.accountList = accountlist;
		}
	}
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
}
