/*
 * Downloads an APK on a background thread, then offers it for install, using a Handler to carry
 * progress and failure back to the thread that built the object. startDownload prepares the
 * directory and starts a DownloadTask. Its DownloadWorker reports through a DownloadCallback that
 * only posts messages. DownloadHandler turns those messages into toasts and notification changes,
 * and at 100 percent into an install prompt. A static Timer then runs InstallCheckTask, which
 * prompts again after thirty minutes if the package is still missing.
 */
package com.fenberix.mobads.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.download.DownloadCallback;
import com.fenberix.mobads.download.DownloadNotification;
import com.fenberix.mobads.download.DownloadWorker;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class DownloadUtil {
	private static final String TAG = "DownloadUtil";
	
	private static final int MSG_FAILED = 0;
	private static final int MSG_START = 1;
	private static final int MSG_PROGRESS = 2;
	
	private String apkName;
	private String url;
	private String defaultName;
	private int threadCount = 3;
	private Context context; 
	private DownloadNotification reporter;
	private String fileSuffix;
	/**
	 * Written on the download thread from DownloadWorker and read by the handler to turn byte
	 * counts into a percentage.
	 */
	private int totalSize;
	/**
	 * Shared by all instances, so each finished download replaces the reference; cancelTimer
	 * reaches only the most recently scheduled check.
	 */
	private static Timer timer;
	
	
	public DownloadUtil() {
		super();
	}
	
	public DownloadUtil(String url, String apkName, String defaultApkName, int downloadThreadNum, Context context){
		this.url = url;
		this.apkName = apkName;
		this.defaultName = defaultApkName;
		this.context = context;
		// The reporter exists only when progress notifications are supported, which is why every
		// later use checks it for null.
		if(DownloadNotification.supportsNotificationProgress()){
			reporter = new DownloadNotification(context);
		}
	}
	
	public static void cancelTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so
	 * instances must be created on a thread that has one, normally the main thread, where the
	 * toasts then appear.
	 */
	Handler handler = new DownloadHandler();  
	
	private DownloadTask task;

	final class DownloadTask implements Runnable {
		private String url;
		private File file;
		private String apkName;
		private DownloadWorker downloader;
		
		DownloadTask(String url, File file, String apkName) {
			this.url = url;
			this.file = file;
			this.apkName = apkName;
		}
		
		/**
		 * Runs on the download thread and only packs values into Messages, so all UI work happens
		 * on the handler's thread.
		 */
		private DownloadCallback listener = new DownloadCallback() {
			@Override
			public void onProgress(int progress, String filePath, String apkName) {
				Message msg = new Message();
				msg.what = MSG_PROGRESS;
				Bundle data =msg.getData();
				data.putInt("size", progress);
				data.putString("filePath", filePath);
				data.putString("apkName", apkName);
				handler.sendMessage(msg);
			}
			@Override
			public void onCancel() {
				handler.sendEmptyMessage(MSG_FAILED);
			}
		};

		public void cancel() {
			if(downloader != null)
				downloader.cancel();
		}
		
		@Override
		public void run() {
			try {
				downloader = new DownloadWorker(context, url, file, threadCount, apkName, defaultName);
				// A suffix that is empty or exactly ".apk" makes this task fall back to
				// defaultName for its own apkName.
				fileSuffix = downloader.getFileSuffix();
				if(TextUtils.isEmpty(fileSuffix) || fileSuffix.equals(".apk"))
					apkName = defaultName;
				totalSize = downloader.getTotalSize();
				
				downloader.download(listener);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from setup or download becomes MSG_FAILED, which cancels the
				// notification and shows the failure toast.
				handler.sendEmptyMessage(MSG_FAILED);
			} 
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	final class DownloadHandler extends Handler {
		private InstallCheckTask installTask;
		@Override
		public void handleMessage(Message msg) {
			String filePath = "";
			switch (msg.what) {
				case MSG_FAILED:
					if(reporter != null){
						reporter.cancelDownloadNotification();
					}
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					break;
				case MSG_PROGRESS:
					Bundle data = msg.getData();
					int size = data.getInt("size");
					filePath = data.getString("filePath");
					// Float division keeps small ratios from truncating to zero: 512 of 1024 bytes
					// gives 50, and only a size equal to totalSize reaches 100. A totalSize of 0
					// yields Infinity or NaN, which cast to Integer.MAX_VALUE or 0, so completion
					// is never matched.
					int p = (int)((float)size/(float)totalSize*100);
					
					if(TextUtils.isEmpty(apkName) || apkName.equals(".apk"))
						apkName = defaultName;
					
					boolean supportNotification = DownloadNotification.supportsNotificationProgress();
					if(p == 100){
						Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
						if (supportNotification && reporter != null)
							reporter.cancelDownloadNotification();
						
						try {
							// Makes the file world-readable so the system installer can open it;
							// exec starts the shell process without waiting for it to end.
							String command = "chmod 644 " + filePath;
							Runtime runTime = Runtime.getRuntime();
							runTime.exec(command);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						ApkInstaller.installApk(context, new File(filePath));
						
						DownloadNotifier notifier = new DownloadNotifier(context);
						notifier.showInstallNotification(context, filePath, apkName);
						
						// The later check looks up defaultName as a package name, against the same
						// file path.
						installTask = new InstallCheckTask(context, defaultName, filePath);
						timer = new Timer();
						// 1000 ms × 60 × 30 = 1,800,000 ms.
						long delay = 1000 * 60 * 30; //30分钟
						timer.schedule(installTask, delay);  
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	public final class InstallCheckTask extends TimerTask{
		private Context context;
		private String packageName;
		private String filePath;
		private DownloadUtil owner;
		
		public InstallCheckTask(Context context, String packageName,String filePath){
			this.context = context;
			this.packageName = packageName;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			// Does nothing if an argument is missing, the file is gone or the package is now
			// installed; otherwise it reopens the installer for the same file.
			if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(filePath))
				return;
			try {
				File file = new File(filePath);
				if(file.exists()){
					if(ApkInstaller.isInstalled(context, packageName)){
						// 已经被安装
					}else{
						// 未安装
						ApkInstaller.installApk(context, file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void startDownload(){
		File file = new File(FenberixAdsConstants.apk_path);
		if(!file.exists())
			file.mkdirs();
		
		if(TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(defaultName)){
			apkName = defaultName;
		}
		
		// Any earlier file with this name is removed before downloading; the task itself receives
		// the directory, not this file.
		File f = new File(file.getAbsolutePath(), apkName + ".apk");
		if(f.exists()){
			f.delete();
		}
		Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
		
		final String url = this.url;
		task = new DownloadTask(url, file, apkName);
		new Thread(task).start();
	}
	 
	private void stopTask() {
		if(task != null)
			task.cancel();
	}
	
	private void runTask(String url, File file) {
		task = new DownloadTask(url, file, apkName);
		new Thread(task).start();
	}
	
	private void cancelTask() {
		if(task != null)
			task.cancel();
	}
	
	private static String getDownloadDir(){
		File file = new File(FenberixAdsConstants.apk_path);
		if(!file.exists())
			file.mkdirs();
		return file.getAbsolutePath();
	}
	
}
