/*
 * Plain holder pairing a location number with an image address, set and read only through its
 * accessors.
 */
package com.velvalia.hanzihero.txboss;

/**
 * 服务器下发的logo：位置编号(从1开始)和图片地址(不带http://)
 */
public class Logo {
	private int locationId;
	private String url;

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
