package com.velvalia.hcicloudsdk.common.hwr;

import java.util.ArrayList;

/**
 * Stand-in for the handwriting engine SDK's HwrPenScriptResult, which can't be had here: the brush
 * drawing made from the pen points given to HciCloudHwr.hciHwrPenScript.
 */
public class HwrPenScriptResult {

	private final ArrayList<HwrPenScriptResultItem> penScriptResultList = new ArrayList<HwrPenScriptResultItem>();

	public ArrayList<HwrPenScriptResultItem> getPenScriptResultList() {
		return penScriptResultList;
	}
}
