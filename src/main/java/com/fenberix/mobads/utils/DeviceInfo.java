/*
 * Collects device and app facts for ad requests: screen class, model, maker, OS and app versions
 * parsed into Version objects, a device identifier and the default display size. The methods do
 * not depend on each other; each reads straight from Build, the resource configuration, the
 * package manager or a system service.
 */
package com.fenberix.mobads.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.fenberix.mobads.protocols.bd.Size;
import com.fenberix.mobads.protocols.bd.Version;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceInfo {

    /**
     * Returns 2 when the configured screen-size bucket is large or extra large, and 1 for small,
     * normal or undefined.
     */
    public static int getScreenType(Context context) {
        int layout = context.getResources().getConfiguration().screenLayout;
        if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 2;
        } else {
            return 1;
        }
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static int getPlatformId() {
        return 1;
    }

    private static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static Version getOsVersion() {
        Version osVersion = null;
        String version = android.os.Build.VERSION.RELEASE;
        // "4.4" gives Version(4,4), "11" gives Version(11,0) and "4.4.2" gives Version(4,4,2);
        // four or more parts leave osVersion null. A part that is not a plain integer makes
        // parseInt throw NumberFormatException, which reaches the caller.
        String[] arr = version.split("\\.");

        int major = Integer.parseInt(arr[0]);
        // 版本号可能只有主版本号（如 "11"）
        int minor = arr.length > 1 ? Integer.parseInt(arr[1]) : 0;
        int micro;
        if (arr.length <= 2) {
            osVersion = new Version(major, minor);
        } else if (arr.length == 3) {
            micro = Integer.parseInt(arr[2]);
            osVersion = new Version(major, minor, micro);
        }
        return osVersion;
    }

    public static Version getAppVersion(Context context) {
        Version appVersion = new Version();
        try {
            String packageName = context.getPackageName();
            int versionCode = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES).versionCode;
            String versionName = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES).versionName;

            // "2.3" sets 2, 3 and 0. A non-numeric part, as in "1.0-beta", throws before the
            // setters run, so appVersion keeps its constructor values; a null versionName fails
            // the split and is caught by the outer handler.
            String[] arr = versionName.split("\\.");
            int major = 0;
            int minor = 0;
            int micro = 0;
            try {
            	if(arr.length > 0){
            		major = Integer.parseInt(arr[0]);
            	}
            	if(arr.length >= 2){
            		minor = Integer.parseInt(arr[1]);
            	}
            	if(arr.length >= 3){
            		micro = Integer.parseInt(arr[2]);
            	}
            	appVersion.setMajor(major);
                appVersion.setMinor(minor);
                appVersion.setMicro(micro);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Returns ANDROID_ID unchanged unless it equals the fixed constant below. In that case the
     * telephony device id, when present, is hashed into a name-based UUID, so the same id always
     * yields the same string; a missing id gives a fresh random UUID on every call.
     */
    public static String getDeviceId(Context context) {
        final String androidId = Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID);
        final TelephonyManager phone = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String ANDROID_EMULATOR_ID = "9774d56d682e549c";
        try {
            if (ANDROID_EMULATOR_ID.equals(androidId)) {
                // 只有模拟器的 android id 才需要设备号（需要读取手机状态的权限）
                final String offId = phone.getDeviceId();
                if (offId != null) {
                    return UUID.nameUUIDFromBytes(offId.getBytes("utf8"))
                            .toString();
                } else {
                    return UUID.randomUUID().toString();
                }
            } else {
                return androidId;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Width and height are in pixels from the default display and follow the current rotation, so
     * they swap between portrait and landscape.
     */
    public static Size getScreenSize(Context context) {
        Size size = new Size();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        size.setWidth(display.getWidth());
        size.setHeight(display.getHeight());
        return size;
    }
    
}
