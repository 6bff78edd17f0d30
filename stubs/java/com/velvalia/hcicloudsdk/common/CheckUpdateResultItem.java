package com.velvalia.hcicloudsdk.common;

/**
 * Stand-in for the engine SDK's CheckUpdateResultItem, which can't be had here: one file of a
 * capability's resources, where to download it and whether it is missing on the device.
 */
public class CheckUpdateResultItem {

	private final String fileName;
	private final String downloadUrl;
	private boolean isMissingFile;

	public CheckUpdateResultItem(String fileName, String downloadUrl, boolean isMissingFile) {
		this.fileName = fileName;
		this.downloadUrl = downloadUrl;
		this.isMissingFile = isMissingFile;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isMissingFile() {
		return isMissingFile;
	}

	public void setIsMissingFile(boolean isMissingFile) {
		this.isMissingFile = isMissingFile;
	}
}
