/*
 * Reads one manifest meta-data value by key as its toString text, or null when the key or the
 * whole meta-data bundle is absent, because the resulting NullPointerException is caught.
 */
package com.fenberix.mobads.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataUtils {
	
	private static String getMetaData(Context context, String key){
		String value = null;
	    try {
	            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
	            Bundle bundle = ai.metaData;
	            value = bundle.get(key).toString();
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
	    return value;
	}
}
