package com.fenberix.mobads.constants;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's shared settings: the context and app id given to initSdk, the task flag of initTask,
 * a prefs key and the SDK's folders on external storage.
 */
public final class FenberixAdsConstants {
	public static Context mContext;
	public static String APPID;
	/** Set by initTask: the user polling starts once the config answer arrives. */
	public static boolean TASK_IS_REQUEST = false;
	/** Prefs key: whether the splash ad was clicked, which keeps it from closing by itself. */
	public static final String SPALSH_URL_IS_CLICKED = "SPALSH_URL_IS_CLICKED";
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "fenberix_ads_sdk";
	/** Cached ad images, each named by the md5 of its url. */
	public static final String pic_path = ROOT_PATH + File.separator + "pic";
	/** Downloaded apps. */
	public static final String apk_path = ROOT_PATH + File.separator + "apk";
}
