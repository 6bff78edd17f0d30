package com.velvalia.hcicloudsdk.common;

import java.util.ArrayList;

/**
 * Stand-in for the engine SDK's CapabilityItem, which can't be had here: a capability that the
 * licence grants, as HciCloudSys.hciGetCapability fills it in.
 */
public class CapabilityItem {

	private String capKey;

	private ArrayList<CapabilityPropertyItem> propertyList = new ArrayList<CapabilityPropertyItem>();

	public String getCapKey() {
		return capKey;
	}

	public ArrayList<CapabilityPropertyItem> getPropertyList() {
		return propertyList;
	}
}
