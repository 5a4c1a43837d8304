/*
 * A bean of strings whose names are the JSON keys; a default Gson leaves out any identifier that
 * is null, so unknown ids need not be set.
 */
package com.fenberix.mobads.protocols.bd;

/**
 * The device's identifiers as sent with an ad request.
 */
public class Udid {
	private String idfa;
	private String imei;
	private String imei_md5;
	private String mac;
	private String android_id;

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImei_md5(String imei_md5) {
		this.imei_md5 = imei_md5;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}
}
