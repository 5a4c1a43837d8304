/*
 * Posts one notification that opens the package installer on a downloaded APK file when tapped. It
 * also holds helpers that find a package's launcher activity and build an intent to start it. The
 * constructor fixes the notification id and manager, so repeated calls to showInstallNotification
 * on one instance reuse the same id. Launch lookup runs queryLauncherActivities, then passes its
 * first match to createLaunchIntent.
 */
package com.fenberix.mobads.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadNotifier {
	private Notification notification;
	private NotificationManager notificationManager;
	private int notificationId;
	private String summary;
	private String title ;

	
	
	public DownloadNotifier(final Context context) {
		
		// The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative;
		// it stays fixed for this instance's lifetime.
		notificationId = (int) System.currentTimeMillis();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	}
	
	public final void showInstallNotification(final Context context, final String downloadPath, final String title) {
		if (context == null) {
			return;
		}
		if (notificationManager != null) {
			// Clears every notification this app has posted, not only this instance's, before
			// posting the new one.
			notificationManager.cancelAll();
		}
		File file = new File(downloadPath);

		Notification notification = new Notification(
				android.R.drawable.sym_def_app_icon, title, System.currentTimeMillis());
		this.notification = notification;
		// Auto-cancel removes the notification as soon as the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK MIME type makes ACTION_VIEW resolve to the system package installer for this
		// file URI.
		installIntent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		PendingIntent installPendingIntent = PendingIntent.getActivity(
				context, 0, installIntent, 0);
		// The message text reads "Download complete, tap to install!".
		notification
				.setLatestEventInfo(context,title, 
						"下载完成，点击安装！", installPendingIntent);
		notificationManager.notify(notificationId, notification);
	}
	


	private Intent getLaunchIntent(Context context, String packageName) {
		List<ResolveInfo> resolveList = queryLauncherActivities(context,
				packageName);

		Intent intent = null;

		// Returns null when the package has no launcher activity; otherwise only the first match
		// is used.
		if (resolveList != null && resolveList.size() != 0) {
			ComponentName component = new ComponentName(resolveList.get(0).activityInfo.applicationInfo.packageName, resolveList
					.get(0).activityInfo.name);
			intent = createLaunchIntent(component, 0);
		}

		return intent;
	}

	private static List<ResolveInfo> queryLauncherActivities(Context context,
			String packageName) {
		PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);

		List<ResolveInfo> resolveList = packageManager.queryIntentActivities(
				intent, 0);

		// A null result becomes an empty list, so callers only need to check its size.
		if (resolveList == null) {
			resolveList = new ArrayList<ResolveInfo>();
		}

		return resolveList;
	}

	private static Intent createLaunchIntent(ComponentName component,
			int orientation) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is required to start an activity from a non-activity context, and
		// RESET_TASK_IF_NEEDED brings an existing task back to its root, as a launcher tap does.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setComponent(component);
		return intent;
	}
}
