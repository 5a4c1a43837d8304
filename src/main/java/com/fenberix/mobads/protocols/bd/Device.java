/*
 * Describes the requesting device: type and OS codes, an OS Version, vendor, model, a Udid and a
 * screen Size. Its getters and setters use camelCase names over snake_case fields, and all of them
 * are final.
 */
package com.fenberix.mobads.protocols.bd;

public class Device {

	/** 设备类型 */
	private int device_type;

	/** 设备所使用的os类型 */
	private int os_type;

	/** os版本 */
	private Version os_version;

	/** 设备厂商信息，如：Apple、Samsung等 */
	private String vendor;

	/** 设备型号 */
	private String model;

	/**
	 * Holds the device's identifiers as a Udid object; null until setUdid is called.
	 */
	private Udid udid;

	/** 设备屏幕尺寸 */
	private Size screen_size;

	public final int getDeviceType() {
		return device_type;
	}

	public final void setDeviceType(int device_type) {
		this.device_type = device_type;
	}

	public final int getOsType() {
		return os_type;
	}

	public final void setOsType(int os_type) {
		this.os_type = os_type;
	}

	public final Version getOsVersion() {
		return os_version;
	}

	public final void setOsVersion(Version os_version) {
		this.os_version = os_version;
	}

	public final String getVendor() {
		return vendor;
	}

	public final void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public final String getModel() {
		return model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final Udid getUdid() {
		return udid;
	}

	public final void setUdid(Udid udid) {
		this.udid = udid;
	}

	public final Size getScreenSize() {
		return screen_size;
	}

	public final void setScreenSize(Size screen_size) {
		this.screen_size = screen_size;
	}

	/**
	 * The all-argument constructor is private, so other classes must use the no-argument one and
	 * then call each setter. Int fields left unset read as 0.
	 */
	private Device(int device_type, int os_type, Version os_version, String vendor, String model, Udid udid, Size screen_size) {
		this.device_type = device_type;
		this.os_type = os_type;
		this.os_version = os_version;
		this.vendor = vendor;
		this.model = model;
		this.udid = udid;
		this.screen_size = screen_size;
	}

	public Device() {

	}

	@Override
	public final String toString() {
		// The nested Version, Udid and Size print through their own toString, or as null.
		return "Device [device_type=" + device_type + ", os_type=" + os_type + ", os_version=" + os_version + ", vendor=" + vendor + ", model=" + model + ", udid=" + udid
				+ ", screen_size=" + screen_size + "]";
	}

}
