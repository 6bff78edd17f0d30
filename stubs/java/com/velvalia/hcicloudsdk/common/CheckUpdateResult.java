package com.velvalia.hcicloudsdk.common;

import java.util.ArrayList;

/**
 * Stand-in for the engine SDK's CheckUpdateResult, which can't be had here: the resource files of a
 * capability, as HciCloudSys.hciCheckUpdate lists them.
 */
public class CheckUpdateResult {

	private ArrayList<CheckUpdateResultItem> updateItemList;

	public ArrayList<CheckUpdateResultItem> getUpdateItemList() {
		return updateItemList;
	}

	public void setUpdateItemList(ArrayList<CheckUpdateResultItem> updateItemList) {
		this.updateItemList = updateItemList;
	}
}
