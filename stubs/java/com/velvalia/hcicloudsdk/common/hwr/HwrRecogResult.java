package com.velvalia.hcicloudsdk.common.hwr;

import java.util.ArrayList;

/**
 * Stand-in for the handwriting engine SDK's HwrRecogResult, which can't be had here: the
 * candidates of a recognition, best first (null until HciCloudHwr.hciHwrRecog fills it).
 */
public class HwrRecogResult {

	private ArrayList<HwrRecogResultItem> resultItemList;

	public ArrayList<HwrRecogResultItem> getResultItemList() {
		return resultItemList;
	}

	public void setResultItemList(ArrayList<HwrRecogResultItem> resultItemList) {
		this.resultItemList = resultItemList;
	}
}
