package com.fenberix.mobads.download;

/**
 * Receives download progress with the file's path and name, and cancellation.
 */
public interface DownloadCallback {
    //进度
    public void onProgress(int progress, String filePath, String apkName);
    //取消
    public void onCancel();
}
