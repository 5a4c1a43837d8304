package com.fenberix.mobads.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size, orientation and unit conversion.
 */
public final class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		return DeviceInfo.getScreenType(context) == 2;
	}

	/**
	 * Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5, which
	 * becomes 18.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	/**
	 * Whether ad requests carry the screen-derived size instead of the 960x640 default: the host
	 * app's boolean meta-data FENBERIX_CUSTOM_SIZE, off when absent.
	 */
	public static boolean isCustomSizeEnabled(Context context) {
		return Boolean.parseBoolean(ActivityUtils.getMetaData(context, "FENBERIX_CUSTOM_SIZE"));
	}
}
