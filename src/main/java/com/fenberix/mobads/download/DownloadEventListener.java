/*
 * Declares callbacks for download status changes and download errors.
 */
package com.fenberix.mobads.download;

public interface DownloadEventListener {// 下载监听事件

	public void onStatusChanged(int status, String url, String pkgName, int downStatus);


	public void onError();
}
