/*
 * Error-logs a throwable with its trace; a null message becomes "null".
 */
package org.cocos2dx.util;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
