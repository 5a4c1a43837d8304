package com.fenberix.mobads.download;

/**
 * Receives download progress with its url and local path, and cancellation.
 */
public interface DownloadCallback {
    //进度
    public void onProgress(int pro, String url, String path);
    //取消
    public void onCancel();
}
