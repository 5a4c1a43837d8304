/*
 * Holds the reply to an ad request: a result code and message, the request id, timing values and
 * one nested Ad. The fields are plain properties with getters and setters and no checks. toString
 * prints them all and pulls in the Ad's own toString.
 */
package com.fenberix.mobads.protocols;

import com.fenberix.mobads.protocols.bd.Ad;

public class MobadsResponse {

	private int result;
	private String msg;
	/**
	 * display and expiration_time are Integer, so they can be null when unset, unlike the int
	 * fields, which default to 0.
	 */
	private Integer display;
	private String request_id;
	private int tag;

	private String ads_msg;

	private int action;
	private int pushInterval;
	/**
	 * error_code is a long while result is an int; both start at 0 until set.
	 */
	private long error_code;

	private Integer expiration_time;

	private int callInterval;

	/**
	 * A single Ad rather than a list; null until setAds is called.
	 */
	private Ad ads;

	public Ad getAds() {
		return ads;
	}

	public void setAds(Ad ads) {
		this.ads = ads;
	}

	public long getError_code() {
		return error_code;
	}

	public void setError_code(long error_code) {
		this.error_code = error_code;
	}

	public Integer getExpiration_time() {
		return expiration_time;
	}

	public void setExpiration_time(Integer expiration_time) {
		this.expiration_time = expiration_time;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getAds_msg() {
		return ads_msg;
	}

	public void setAds_msg(String ads_msg) {
		this.ads_msg = ads_msg;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getPushInterval() {
		return pushInterval;
	}

	public void setPushInterval(int pushInterval) {
		this.pushInterval = pushInterval;
	}

	public int getCallInterval() {
		return callInterval;
	}

	public void setCallInterval(int callInterval) {
		this.callInterval = callInterval;
	}

	@Override
	public final String toString() {
		// A null ads prints as the text null rather than throwing, since string concatenation
		// accepts null.
		return "MobadsResponse [result=" + result + ", msg=" + msg + ", display=" + display + ", request_id=" + request_id + ", tag=" + tag + ", ads_msg=" + ads_msg + ", action="
				+ action + ", pushInterval=" + pushInterval + ", error_code=" + error_code + ", expiration_time=" + expiration_time + ", callInterval=" + callInterval + ", ads="
				+ ads + "]";
	}

	public Integer getDisplay() {
		return display;
	}

	public void setDisplay(Integer display) {
		this.display = display;
	}

}
