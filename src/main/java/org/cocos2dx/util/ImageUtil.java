/*
 * Caches remote images as .jpg files in a folder under the internal files directory. getIconPath
 * maps a URL to a local path that must stay inside that folder. getImageAddress uses an existing
 * non-empty file, or downloads the image on the shared thread pool. Either way the local path goes
 * to toLua, which posts to the given handler.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ImageUtil {
	public static void getImageAddress(Activity act, String url, final Handler handler) {
		// A null url makes getIconPath's substring throw, which yields an empty path. The null
		// check then returns.
		File file = new File(getIconPath(act, url));// 头像文件
		if (url == null) return;
		// An empty path means getIconPath rejected the URL.
		if (file.getPath().length() == 0) return;

		// 判断文件夹是否存在
		File fileDir = file.getParentFile();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		if (file.exists() && file.length() > 0) {
			String imageAddress = file.getAbsolutePath();
			toLua(handler, imageAddress);
		} else {
			final File cacheFile = file;
			final String _url = url;
			ThreadPoolFactory.getInstance().execute(new Runnable() {
				public void run() {
					InputStream is = null;
					FileOutputStream os = null;
					int netLength = -1;
					try {
						URL netUrl = new URL(_url);
						HttpURLConnection huc = (HttpURLConnection) netUrl.openConnection();
						netLength = huc.getContentLength();
						is = huc.getInputStream();
						// Saves the image only when the reported length is under 61440 bytes. An
						// unknown length of -1 also passes.
						if (netLength < 60 * 1024) {
							os = new FileOutputStream(cacheFile);
							IOUtils.copy(is, os);
							if (cacheFile.length() > 0) {
								String imageAddress = cacheFile.getAbsolutePath();
								toLua(handler, imageAddress);
								return;
							}
						} else return;
					} catch (Exception e) {
						// Deletes a partly written file: one whose size differs from the reported
						// length, or any file when no length was reported.
						if (netLength == -1 || cacheFile.length() != netLength) cacheFile.delete();
					} finally {
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(os);
					}
				}
			});
		}
	}

	public static String getIconPath(Activity act, String url) {
		String cacheDir = FilesUtils.getSDPath(act) + "/fkdyj" + "/";
		String fileName = "";
		try {
			fileName = cacheDir + url.substring(url.indexOf("/") + 1, url.lastIndexOf(".")) + ".jpg";
			File file = new File(cacheDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			String basePath = file.getCanonicalPath() + File.separator;
			// Rejects any name whose canonical path leaves the cache directory, for example one
			// containing "..".
			if (!new File(fileName).getCanonicalPath().startsWith(basePath)) {
				fileName = "";
			}
		} catch (Exception e) {
			fileName = "";
		}
		return fileName;
	}
	
	/**
	 * Posts to the handler's thread after a 10 ms delay.
	 */
	private static void toLua(final Handler handler, final String imageAddress){
		handler.postDelayed(new Runnable(){
			public void run(){
			}
			
		}, 10);
	}
}
