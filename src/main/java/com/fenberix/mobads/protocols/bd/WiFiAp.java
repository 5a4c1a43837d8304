/*
 * Describes one Wi-Fi access point: its ap_mac, rssi, ap_name and whether the device is connected
 * to it.
 */
package com.fenberix.mobads.protocols.bd;

public class WiFiAp {

	private String ap_mac;

	private int rssi;

	private String ap_name;

	private boolean is_connected;

	public String getAp_mac() {
		return ap_mac;
	}

	public void setAp_mac(String ap_mac) {
		this.ap_mac = ap_mac;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getAp_name() {
		return ap_name;
	}

	public void setAp_name(String ap_name) {
		this.ap_name = ap_name;
	}

	/**
	 * Returns false until set, including on a WiFiAp built with no arguments.
	 */
	public boolean isIs_connected() {
		return is_connected;
	}

	public void setIs_connected(boolean is_connected) {
		this.is_connected = is_connected;
	}

	/**
	 * Stores all four values as given; rssi is not range-checked.
	 */
	public WiFiAp(String ap_mac, int rssi, String ap_name, boolean is_connected) {
		this.ap_mac = ap_mac;
		this.rssi = rssi;
		this.ap_name = ap_name;
		this.is_connected = is_connected;
	}

	public WiFiAp() {

	}

	@Override
	public final String toString() {
		return "WiFiAp [ap_mac=" + ap_mac + ", rssi=" + rssi + ", ap_name=" + ap_name + ", is_connected=" + is_connected + "]";
	}

}
