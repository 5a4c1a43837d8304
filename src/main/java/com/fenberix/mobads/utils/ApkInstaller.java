/*
 * Opens the system installer for a downloaded APK file and tells whether a package is installed by
 * rescanning the device on every query. isInstalled drives listUserApps, which appends package
 * names into the same static list it then returns, so that list has to be cleared before each scan
 * or names from earlier scans would pile up.
 */
package com.fenberix.mobads.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenberix.mobads.protocols.bd.AdRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ApkInstaller {

	/**
	 * Builds a file URI with the package-archive MIME type; NEW_TASK lets a non-activity context
	 * start the installer. A null file or context does nothing.
	 */
	public static void installApk(Context context, File file) {
		if (file == null || context == null) {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		if (context != null) {
			context.startActivity(intent);
		}
	}
	
	private static List<String> installedAppNames;
	
	private static List<PackageInfo> installedPackages;
	
	/**
	 * 判断某个包名对应的app是否被安装
	 */
	public static boolean isInstalled(Context context, String adId) {
    	
        boolean isInstal = false;
    	if(installedAppNames == null){
    		installedAppNames = new ArrayList<String>();
    	}
    	installedAppNames.clear();
    	// listUserApps appends to installedAppNames and returns that same object, so this
    	// assignment keeps the just-cleared list, now refilled.
    	installedAppNames = listUserApps(context);
    	
        if (installedAppNames.contains(adId)) {
            isInstal = true; 
        } 
        return isInstal;
    }
    
	/**
	 * Keeps packages that are updated system apps or not system apps at all; for each kept package
	 * only its package name is added to installedAppNames.
	 */
	private static List<String> listUserApps(Context context) {
		installedPackages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);
			boolean flag = false;
			if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0){    
				flag = true;
			}else if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0){    
				flag = true;
			}
			
			if (flag) {
				AdRecord record = new AdRecord();
				record.setMediaId(packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString());
				record.setLandingUrl(new Date(new File(
						packageInfo.applicationInfo.sourceDir)
						.lastModified()).toGMTString());
				record.setAdId(packageInfo.packageName);
				// Size text uses whole megabytes, or kilobytes when below one megabyte: 500,000
				// bytes gives "488K" and 3,500,000 bytes gives "3M".
				record.setImageUrl(new File(
						packageInfo.applicationInfo.publicSourceDir)
						.length() / 1048576 == 0 ? new File(
						packageInfo.applicationInfo.publicSourceDir)
						.length()
						/ 1024
						+ "K" : new File(
						packageInfo.applicationInfo.publicSourceDir)
						.length()
						/ 1048576 + "M");
				record.setDescription(String.valueOf(packageInfo.versionCode));
				installedAppNames.add(record.getAdId());
			}
		}

		return installedAppNames;
	}
}
