/*
 * Collects device identifiers, SDK level, model, app version, last known location and network
 * class into static fields, then serialises them into a JSON string. getDeviceInfo calls the
 * collectors in order and then reads the fields they wrote. The fields persist between calls, so a
 * lookup that is skipped or fails leaves the values from an earlier call. A JSONException makes
 * getDeviceInfo return null.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static DeviceInfo instance = null;
    /**
     * Boxed Doubles that stay null until a location is found. JSONObject.put with a null value
     * removes the key, so latitude and longitude are then left out of the JSON.
     */
    private static Double longitude;
    private static Double latitude;
    private static int phoneSystem;
    private static String phoneType;
    private static String versionName;
    private static int appVersion;
    private static String imsi;
    private static String imei;

    private static DeviceInfo instance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static String getDeviceInfo(Activity context) {
        getMachineId(context);
        getDeviceModel(context);
        getAppInfo(context);
        getLocation(context);
        // netmode is 0 to 4 as returned by getNetWorkType.
        int netmode = DeviceInfo.getNetWorkType(context);
        JSONObject json = new JSONObject();
        String out = null;
        try {
            // A null imei or imsi is likewise omitted from the output.
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("phoneSystem", phoneSystem);
            json.put("model", phoneType);
            json.put("appVersion", appVersion);
            json.put("version", versionName);
            json.put("netmode", netmode);
            // The fixed cmd value 1001 is sent in every payload.
            json.put("cmd", 1001);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            out = json.toString();
        } catch (JSONException e) {
        }
        return out;
    }

    /**
     * 获取当前位置
     */
    public static void getLocation(Context context) {
                        /*获取手机位置信息, 需要时间，取一次，保存下来
						1、获取LocationManager 实例
						 * */
        LocationManager mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. GPS is preferred, then network.
        List<String> providers = mLocationManager.getProviders(true);
        String locationProvider = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果没有获取卫星定位权限，也可以使用网络定位

            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // Returns without touching latitude or longitude, so any earlier coordinates are kept.
            System.out.println("没有可用的位置提供器");
            return;
        }

            /*
		        2、获取LocationProvider实例getLastKnownLocation (String provider)
				获取上次已知的位置*/
        Location bestLocation = mLocationManager
                .getLastKnownLocation(locationProvider);

        // A provider with no cached fix leaves the previous coordinates in place.
        if (bestLocation != null) {
            latitude = bestLocation.getLatitude();
            longitude = bestLocation.getLongitude();

        }
    }

    // 获得meta数据
    private String getMetaDataValue(Context context, String metaKey) {
        Object metaValue = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData) metaValue = ai.metaData.get(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (null == metaValue) metaValue = "lwj";
        return metaValue.toString();
    }

    /**
     * 获取当前应用的版本名
     */
    public static void getAppInfo(Activity context) {

        try {

            String pn = context.getPackageName();

            // Flags 0 fetch only the basic package info, which is enough for the version name and
            // code.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    pn, 0);
            // On any failure versionName and appVersion keep their previous values.
            versionName=pinfo.versionName;
            appVersion=pinfo.versionCode;
        } catch (Exception e) {
        }
    }

    /**
     * 获取IMSI和IMEI
     */
    public static void getMachineId(Context mContext) {

        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When no telephony service exists, imsi and imei keep their previous values.
        if (tm != null) {

            imsi = tm.getSubscriberId();
            imei = tm.getDeviceId();

        }


    }

    public static void getDeviceModel(Context mContext) {

        // SDK_INT is the platform API level, for example 19, stored as an int.
        phoneSystem = android.os.Build.VERSION.SDK_INT;
        phoneType = android.os.Build.MODEL;

    }

    /**
     * Values that getNetWorkType returns, with 0 used for no active network.
     */
    public static final byte NET_STATE_WIFI = 1;
    public static final byte NET_STATE_2G = 2;
    public static final byte NET_STATE_3G = 3;
    public static final byte NET_STATE_4G = 4;


    /**
     * Returns 0 with no active network, 1 for WiFi, 2 for GPRS, EDGE or CDMA, 3 for the 3G
     * subtypes (UMTS, EVDO, HSPA and their kin), and 4 for every other mobile subtype.
     */
    public static byte getNetWorkType(Context context) {

        byte netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            String typeName = info.getTypeName();
            int subType = info.getSubtype();
            Log.i("getNetWorkType", "------subType" + subType);
            Log.i("getNetWorkType", "------typeName" + typeName);

            // Compared case-insensitively, so both "wifi" and "WIFI" match.
            if (typeName.toUpperCase().equals("WIFI")) {
                netType = NET_STATE_WIFI;
            } else {
                // Every non-WiFi type name goes through the subtype switch. A subtype of 0
                // (unknown) therefore falls to the default and reports 4.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = NET_STATE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NET_STATE_3G;
                        break;
                    default:
                        netType = NET_STATE_4G;
                }
            }

            return netType;
        } else {
            // No active network maps to 0.
            return 0;
        }
    }


}
