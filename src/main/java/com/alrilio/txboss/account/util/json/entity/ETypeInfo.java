/*
 * Describes the running device for requests: newInstance reads model, vendor, CPU ABI and OS
 * version from android.os.Build, takes the screen size from Util using the given context, and
 * fills the remaining fields with fixed values. The result is a plain bean whose getters and
 * setters map one to one onto its fields, so any value can be overwritten after construction.
 */
package com.alrilio.txboss.account.util.json.entity;

import android.content.Context;
import android.os.Build;

import com.alrilio.txboss.account.util.Util;

/**
 * 设备信息
 * 
 */
public class ETypeInfo {
	private String model;
	private String vendor;
	private int    screen_width;
	private int    screen_height;
	private String cpu_model;
	private String os;
	private String os_version;
	//0
	private int    ram;
	//0
	private int    rom;
	//""
	private String bt_version;

	/**
	 * 初始化设备信息
	 */
	final public static ETypeInfo newInstance(Context context) {
		// Builds a new object on each call; nothing is cached, so every value is read again each
		// time.
		ETypeInfo info = new ETypeInfo();
		info.model = Build.MODEL;
		info.vendor = Build.MANUFACTURER;
		info.screen_width = Util.screenWidth(context);
		info.screen_height = Util.screenHeight(context);
		// Build.CPU_ABI gives the primary ABI name, such as armeabi-v7a, not a processor model.
		info.cpu_model = Build.CPU_ABI;
		// The OS name is a fixed literal, not read from the device.
		info.os = "android";
		// Build.VERSION.SDK is the API level as a string, which is why os_version is a String.
		info.os_version = Build.VERSION.SDK;
		info.ram = 0;
		info.rom = 0;
		// Set explicitly because a String field would otherwise stay null, whereas ram and rom are
		// already 0 by default.
		info.bt_version = "";
		return info;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public int getScreen_width() {
		return screen_width;
	}

	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	public int getScreen_height() {
		return screen_height;
	}

	public void setScreen_height(int screen_height) {
		this.screen_height = screen_height;
	}

	public String getCpu_model() {
		return cpu_model;
	}

	public void setCpu_model(String cpu_model) {
		this.cpu_model = cpu_model;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public int getRam() {
		return ram;
	}

	public void setRam(int ram) {
		this.ram = ram;
	}

	public int getRom() {
		return rom;
	}

	public void setRom(int rom) {
		this.rom = rom;
	}

	public String getBt_version() {
		return bt_version;
	}

	public void setBt_version(String bt_version) {
		this.bt_version = bt_version;
	}
}
