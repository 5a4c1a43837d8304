/*
 * Shows download notifications through the system NotificationManager. A progress notification
 * with id 110 is posted first, then refreshed with a title, text and a 0–100 progress bar. A
 * completion notification with id 0 replaces it and opens the downloaded APK when tapped. The
 * builder field is shared, so showInitialNotification must run before updateProgress. Only the
 * Context constructor sets nm and context.
 */
package com.fenberix.mobads.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadNotification {

	private NotificationManager nm;
	/**
	 * Replaced by showInitialNotification and showInstallNotification, and reused by
	 * updateProgress.
	 */
	private Notification.Builder builder;
	private Context context;
	private String title;

	public DownloadNotification() {
	}

	public DownloadNotification(Context context) {
		this.context = context;
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// 移除通知
	private void dismissNotification() {
		// Id 0 is the completion notification, kept apart from the progress id 110.
		nm.cancel(0);
	}

	public final void cancelDownloadNotification() {
		nm.cancel(110);
	}

	@SuppressLint("NewApi")
	private void showInitialNotification() {
		builder = new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
		builder.setWhen(System.currentTimeMillis());
		nm.notify(110, builder.build());

	}

	@SuppressLint("NewApi")
	private void updateProgress(String appName, int progress, String url) {
		builder.setContentText("下载进度：" + progress + "%  大小：" + url); 
		builder.setContentTitle("正在下载:" + appName);
		// The bar is added only on API 16 or higher; older devices get text only.
		if (supportsNotificationProgress()) {
			builder.setProgress(100, progress, false);
		}
		nm.notify(110, builder.build());
	}

	/**
	 * Checks if the device supports notification progress
	 * 
	 * @return true if the SDK level is 16 or higher
	 */
	@SuppressWarnings("deprecation")
	public static boolean supportsNotificationProgress() {
		// Build.VERSION.SDK holds the API level as a string, e.g. "21" parses to 21, which passes.
		return Integer.parseInt(Build.VERSION.SDK) >= 16;
	}

	@SuppressLint("NewApi")
	private void showInstallNotification(File tempFile, String path) {
		// Clears the progress notification before completion is posted.
		nm.cancel(110);
		builder = new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentText("下载完成，点击安装!");
		Uri uri;
		// For example, directory /sdcard/dl with path app.apk gives /sdcard/dl/app.apk.
		File apkFile = new File(tempFile.getAbsolutePath() + "/" + path);
		// If the file is missing, nothing is posted and the progress notification is already gone.
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			uri = Uri.parse("file://" + apkFile.toString());
			// The APK MIME type lets the system route the tap to the package installer.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(restartIntent);
			nm.notify(0, builder.build()); // 通过通知管理器来发起通知
		}
	}

}
