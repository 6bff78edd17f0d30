/*
 * Holds a logo-list reply: a Data object with a status code, a message and the list of Logo
 * entries, each read and set through plain accessors.
 */
package com.velvalia.hanzihero.txboss;

import com.alrilio.txboss.json.JSONResponseBase;

import java.util.List;

public class JSONGetLogoUrlResponse extends JSONResponseBase {
	private Data data;

	/**
	 * Inner and not static, so each Data belongs to an enclosing response.
	 */
	public class Data {
		private int code;
		private String message;
		private List<Logo> imgList;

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

		public List<Logo> getImgList() {
			return imgList;
		}

		public void setImgList(List<Logo> imgList) {
			this.imgList = imgList;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
