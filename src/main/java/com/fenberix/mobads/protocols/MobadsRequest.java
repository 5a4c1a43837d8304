/*
 * A bean filled only through setters, with no getters; when a default Gson turns it into JSON,
 * each field name becomes a key. Object fields left null are left out of that JSON, while sdk_v
 * and requestType, being ints, go out as 0 when never set.
 */
package com.fenberix.mobads.protocols;

import com.fenberix.mobads.protocols.bd.AdSlot;
import com.fenberix.mobads.protocols.bd.App;
import com.fenberix.mobads.protocols.bd.Device;
import com.fenberix.mobads.protocols.bd.Gps;
import com.fenberix.mobads.protocols.bd.Network;

/**
 * One ad request as sent to the server; the field names are the wire format.
 */
public class MobadsRequest {
	private String sdk_id;
	private int sdk_v;
	private String transaction_id;
	private String user_id;
	private App app;
	private Device device;
	private Network network;
	private Gps gps;
	private String cpAppId;
	private AdSlot adslot;
	private int requestType;

	public void setSdk_id(String sdk_id) {
		this.sdk_id = sdk_id;
	}

	public void setSdk_v(int sdk_v) {
		this.sdk_v = sdk_v;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public void setGps(Gps gps) {
		this.gps = gps;
	}

	public void setCpAppId(String cpAppId) {
		this.cpAppId = cpAppId;
	}

	public void setAdslot(AdSlot adslot) {
		this.adslot = adslot;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
}
