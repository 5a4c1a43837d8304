/*
 * Callbacks a host receives as an ad loads or fails, shows, is clicked and is closed.
 */
package com.fenberix.mobads.listener;

public interface AdsShowListener {

	/** 广告请求加载失败 */
	public void onAdFailed(String reason);

	/** 广告请求加载成功 */
	public void onAdReady();

	/** 广告开始展示 */
	public void onAdPresent();

	/** 广告被点击时触发 */
	public void onAdClick();

	/** 广告被关闭时触发 */
	public void onAdDismissed();

}
