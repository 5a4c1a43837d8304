/*
 * Helpers tied to the app's UI: find an activity's content frame, locate an unpaused activity by
 * reflecting on the framework's ActivityThread, open a URL in another app, and read a manifest
 * meta-data value. Each method prints and swallows its own exceptions, returning null or doing
 * nothing.
 */
package com.fenberix.mobads.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.Map;

public class ActivityUtils {
    
	public static ViewGroup getViewGroup(Activity activity){
    	ViewGroup view = null;
    	try {
    		view = (ViewGroup) activity.findViewById(android.R.id.content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
    }
    /**
     * Reads the hidden mActivities map and each record's paused and activity fields by reflection,
     * in the map's own iteration order; null comes back if no record is unpaused or if any
     * reflective step throws.
     */
    public static Activity getCurrentActivity(){
    	Activity activity = null;
    	try {
    		Class activityThreadClass = Class.forName("android.app.ActivityThread");   
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);   
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");   
            activitiesField.setAccessible(true);   
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);   
            // the first activity record that is not paused is the foreground one
            for(Object activityRecord : activities.values()){
            	Class activityRecordClass = activityRecord.getClass();   
            	Field pausedField = activityRecordClass.getDeclaredField("paused");
            	pausedField.setAccessible(true);
            	if(!pausedField.getBoolean(activityRecord)) {
            		Field activityField = activityRecordClass.getDeclaredField("activity");   
            		activityField.setAccessible(true);   
            		activity = (Activity) activityField.get(activityRecord);   
            		return activity;
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return activity;
    }
    
	/**
	 * NEW_TASK lets a non-activity context such as the application start the viewer; if no app can
	 * handle the URL, the exception is printed and nothing opens.
	 */
	public static void startUrlView(Context context, String url) {
		if(context == null || TextUtils.isEmpty(url))
			return;
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setData(Uri.parse(url));
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getMetaData(Context context, String key){
		String value = null;
	    try {
	            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
	            Bundle bundle = ai.metaData;
	            // toString turns any stored value type into text; a missing key or an absent
	            // meta-data bundle throws NullPointerException, which is caught so null is
	            // returned.
	            value = bundle.get(key).toString();
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
	    return value;
	}
}
