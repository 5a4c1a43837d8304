package com.fenberix.mobads.download;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;

/**
 * Downloads one ad image to a local path on its own thread, then tells the listener: status 1 with
 * the tag, path and type on success, -1 on failure.
 */
public class ImageDownloadTask extends Thread {
	private static final int TIMEOUT = 15 * 1000;
	private String tag;
	private String url;
	private String path;
	private DownloadEventListener listener;
	private int type;

	public ImageDownloadTask(String tag, String url, String path, DownloadEventListener listener,
			int reserved, int type) {
		this.tag = tag;
		this.url = url;
		this.path = path;
		this.listener = listener;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			// Creates the missing folders of the path.
			FileUtils.copyURLToFile(new URL(url), new File(path), TIMEOUT, TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onStatusChanged(-1, tag, path, type);
			return;
		}
		listener.onStatusChanged(1, tag, path, type);
	}
}
