/*
 * Names the requesting app by app id, channel id and a Version, set through setters or the
 * three-argument constructor.
 */
package com.fenberix.mobads.protocols.bd;

public class App {

	private String appid;

	private String channel_id;

	private Version app_version;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public Version getApp_version() {
		return app_version;
	}

	public void setApp_version(Version app_version) {
		this.app_version = app_version;
	}

	public App() {

	}

	public App(String appid, String channel_id, Version app_version) {
		this.appid = appid;
		this.channel_id = channel_id;
		this.app_version = app_version;
	}

	@Override
	public final String toString() {
		// The printed label is AppInfo, not App, so this output does not match the class name.
		return "AppInfo [appid=" + appid + ", channel_id=" + channel_id + ", app_version=" + app_version + "]";
	}

}
