/*
 * A bean filled only through setters, whose field names are the JSON keys. A default Gson leaves
 * out the strings and the list when null, while the two int types go out as 0.
 */
package com.fenberix.mobads.protocols.bd;

import java.util.List;

/**
 * The device's network as sent with an ad request.
 */
public class Network {
	private String ipv4;
	private int connection_type;
	private int operator_type;
	private String cellular_id;
	private List<WiFiAp> wifi_aps;

	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}

	public void setConnection_type(int connection_type) {
		this.connection_type = connection_type;
	}

	public void setOperator_type(int operator_type) {
		this.operator_type = operator_type;
	}

	public void setCellular_id(String cellular_id) {
		this.cellular_id = cellular_id;
	}

	public void setWifi_aps(List<WiFiAp> wifi_aps) {
		this.wifi_aps = wifi_aps;
	}
}
