/*
 * Reads and writes single boolean, string, int and long values in the private preferences file
 * "sp_name". Each save uses commit, which writes synchronously, so a later get sees the value.
 */
package com.fenberix.mobads.utils;

import android.content.Context;

public final class SharedPrefs {

	public static void saveBoolean(Context context, String k, boolean v) {
		// commit blocks the calling thread on disk I/O until the write finishes.
		context.getSharedPreferences("sp_name", Context.MODE_PRIVATE).edit()
				.putBoolean(k, v).commit();
	}

	public static boolean getBoolean(Context context, String k,
			boolean defaultvalue) {
		return context.getSharedPreferences("sp_name", Context.MODE_PRIVATE)
				.getBoolean(k, defaultvalue);
	}

	public static void saveString(Context context, String k, String v) {
		context.getSharedPreferences("sp_name", Context.MODE_PRIVATE).edit()
				.putString(k, v).commit();
	}

	private static String getString(Context context, String k,
			String defaultvalue) {
		return context.getSharedPreferences("sp_name", Context.MODE_PRIVATE)
				.getString(k, defaultvalue);
	}

	public static void saveInt(Context context, String k, int v) {
		context.getSharedPreferences("sp_name", Context.MODE_PRIVATE).edit()
				.putInt(k, v).commit();
	}

	/**
	 * Reading a key stored with a different type throws ClassCastException.
	 */
	public static int getInt(Context context, String k, int defaultvalue) {
		return context.getSharedPreferences("sp_name", Context.MODE_PRIVATE)
				.getInt(k, defaultvalue);
	}
	
	public static void saveLong(Context context, String k, long v) {
		context.getSharedPreferences("sp_name", Context.MODE_PRIVATE).edit()
				.putLong(k, v).commit();
	}

	/**
	 * The Long default is unboxed, so passing null throws NullPointerException.
	 */
	public static long getLong(Context context, String k, Long defaultvalue) {
		return context.getSharedPreferences("sp_name", Context.MODE_PRIVATE)
				.getLong(k, defaultvalue);
	}
}
