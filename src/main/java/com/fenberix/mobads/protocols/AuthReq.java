/*
 * Gathers device, app, network and subscriber identifiers into one request object, marked as
 * either an activation or an activity request. The static initAuthReq is the builder. It queries
 * Build, the package manager, shared preferences, the telephony service and the WifiInfoUtil and
 * PhoneInfoUtil helpers, fills each field through its setter and returns the object. It also flips
 * a first-start flag in shared preferences, so its result depends on whether it has run before on
 * this install. Some fields get fixed values rather than device data.
 */
package com.fenberix.mobads.protocols;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.utils.DeviceInfo;
import com.fenberix.mobads.utils.PhoneInfoUtil;
import com.fenberix.mobads.utils.SharedPrefs;
import com.fenberix.mobads.utils.WifiInfoUtil;

public class AuthReq {
	private String uuid;
	private String osType;
	private String manufacturer;
	private String mobileType;
	private String mac;
	
	private String appId;
	private String appVersion;
	private String channelId;
	private String softOwner;

	private String ip;
	private Integer networkType;
	private Integer doubleCard;
	private String phoneNum;
	private String secondPhoNum;
	private String imei;
	private String imsi;

	private Integer isp;
	
	private Integer requestType; // 请求类型  1:激活，2活跃

	/**
	 * The Context must supply a TelephonyManager, since getSystemService is cast and used
	 * directly. Each call builds a fresh object, and no field is cached between calls.
	 */
	public static AuthReq initAuthReq(Context context) {
		AuthReq authReq = new AuthReq();
		authReq.setUuid(DeviceInfo.getDeviceId(context));
		authReq.setOsType("1");
		authReq.setManufacturer(Build.MANUFACTURER);
		authReq.setMobileType(Build.MODEL);

		authReq.setMac(WifiInfoUtil.getMacAddress(context));
		authReq.setAppId(FenberixAdsConstants.APPID);
		String appPackageName = context.getPackageName(); // 包名
		try {
			// versionCode becomes a string by concatenation, e.g. 42 becomes "42". If the package
			// lookup throws, appVersion stays null and building goes on.
			authReq.setAppVersion(context.getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES).versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The flag defaults to true when absent, so the first call on a fresh install yields
		// request type 1 and stores false at once. Every later call yields 2. The flag is written
		// here, before the request is sent anywhere, so the first start is counted even if nothing
		// is sent.
		boolean isFirstStart = SharedPrefs.getBoolean(context, "IS_FIRST_START", true);
		if (isFirstStart) {
			authReq.setRequestType(1);
			SharedPrefs.saveBoolean(context, "IS_FIRST_START", false);
		}else {
			authReq.setRequestType(2);
		}
		
		// Channel id, the dual-card flag and both phone numbers are fixed values, not read from
		// the device.
		authReq.setChannelId("0000");
		authReq.setSoftOwner(context.getPackageName());
		authReq.setIp(PhoneInfoUtil.getIpAddress(context));
		int network = PhoneInfoUtil.getNetworkClass(context);
		// A network class of 100 from PhoneInfoUtil is sent as 1; any other value, e.g. 3, passes
		// through unchanged.
		if (network==100) {
			network = 1;
		}
		authReq.setNetworkType(network);
		authReq.setDoubleCard(0);
		authReq.setPhoneNum("0");
		authReq.setSecondPhoNum("0");
		authReq.setImei(PhoneInfoUtil.getImei(context));
		
		// A null subscriber id is stored as an empty string, so imsi is never null on objects
		// built here.
		String subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		authReq.setImsi(subscriberId==null? "":subscriberId);
		authReq.setIsp(PhoneInfoUtil.getOperatorTypeAlt(context));

		return authReq;
	}

	/**
	 * Prints every field, including the device and subscriber identifiers, so these go wherever
	 * this output is logged.
	 */
	@Override
	public final String toString() {
		return "AuthReq [uuid=" + uuid + ", osType=" + osType + ", manufacturer=" + manufacturer + ", mobileType=" + mobileType + ", mac=" + mac + ", appId=" + appId
				+ ", appVersion=" + appVersion + ", channelId=" + channelId + ", softOwner=" + softOwner + ", ip=" + ip + ", networkType=" + networkType + ", doubleCard="
				+ doubleCard + ", phoneNum=" + phoneNum + ", secondPhoNum=" + secondPhoNum + ", imei=" + imei + ", imsi=" + imsi + ", isp=" + isp + ", requestType=" + requestType
				+ "]";
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSoftOwner() {
		return softOwner;
	}

	public void setSoftOwner(String softOwner) {
		this.softOwner = softOwner;
	}

	public Integer getNetworkType() {
		return networkType;
	}

	public void setNetworkType(Integer networkType) {
		this.networkType = networkType;
	}

	public Integer getDoubleCard() {
		return doubleCard;
	}

	public void setDoubleCard(Integer doubleCard) {
		this.doubleCard = doubleCard;
	}

	public String getSecondPhoNum() {
		return secondPhoNum;
	}

	public void setSecondPhoNum(String secondPhoNum) {
		this.secondPhoNum = secondPhoNum;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public Integer getIsp() {
		return isp;
	}

	public void setIsp(Integer isp) {
		this.isp = isp;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	/**
	 * Unboxes the Integer field; objects from initAuthReq always have it set, to 1 or 2.
	 */
	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	

}
