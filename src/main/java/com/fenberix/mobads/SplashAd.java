/*
 * Fills a container with a NativeAdView, requests a default-size ad, shows it and closes the
 * splash after five seconds. The listener, context, container, view and handler are static, so
 * dismiss() works without an instance and acts on whatever the most recent constructor stored.
 * Before showing, onResult saves the click flag as false. The handler's message 0 calls dismiss
 * only if that flag is still false when it runs.
 */
package com.fenberix.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.http.AdCallback;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.protocols.MobadsResponse;
import com.fenberix.mobads.protocols.bd.Ad;
import com.fenberix.mobads.utils.SharedPrefs;
import com.fenberix.mobads.view.NativeAdView;

/**
 * 
 * 开屏广告。
 * 
 */
public final class SplashAd implements AdCallback {

	/**
	 * Replaced only by a non-null listener, so passing null keeps the one from an earlier
	 * SplashAd.
	 */
	private static AdsShowListener listener;
	private static Context context;
	private static ViewGroup container;
	private String slotId;
	private static NativeAdView splashView;
	private static final String TAG = "SplashAd";
	private static int requestType = 1;
	private static long startTime ;
	private static int displayCount;
	/**
	 * The request type for this instance; reloadAd resets it to 1, and onResult passes it to
	 * showAd.
	 */
	private int loadMode = 1;
	
	/**
	 * 使用指定的上下文、容器以及广告数据的事件监听器初始化
	 * 
	 * @param context
	 *            上下文环境
	 * @param adContainer
	 *            用于容纳广告视图的控件
	 * @param listener
	 *            广告事件回调 {@link AdsShowListener} 的实例
	 */
	private SplashAd(Context context, ViewGroup adContainer,
			AdsShowListener listener, String slotId, boolean needRequestAds) {
		try {
			if (listener != null) {
				SplashAd.listener = listener;
			}
			// An empty slotId reports failure and stores no context, container or view, so a later
			// loadAd on this instance has no context to use.
			if (TextUtils.isEmpty(slotId)) {
				SplashAd.listener.onAdFailed("输入正确的广告位类型");
			}else{
				SplashAd.container = adContainer;
				this.slotId = slotId;
				SplashAd.context = context;
				SplashAd.splashView = new NativeAdView(context, listener,true);
				// The view's id is 0.
				splashView.setId(0);
				// The splash fills the container in both directions.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				adContainer.addView(splashView, lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用指定的上下文、容器以及广告数据的事件监听器初始化
	 * 
	 * @param context
	 *            上下文环境
	 * @param adContainer
	 *            用于容纳广告视图的控件
	 * @param listener
	 *            广告事件回调 {@link AdsShowListener} 的实例
	 */
	public SplashAd(Context context, ViewGroup adContainer, AdsShowListener listener, String slotId) {
		this(context, adContainer, listener, slotId, true);
	}

	/**
	 * Notifies the listener first, even when there is no view to remove. A manual call followed by
	 * the timer reports the dismissal twice.
	 */
	public static void dismiss() {
		if (listener != null) {
			listener.onAdDismissed();
		}
		if (container != null && splashView != null) {
			container.removeView(splashView);
		}
	}
	
	/**
	 * The reply arrives in onResult, which shows it with loadMode.
	 */
	public final void loadAd(int requestType) {
		loadMode = requestType;
		AdHttpManager.requestAdsDefaultSize(context, slotId, this, requestType);
	}
	
	public final void reloadAd() {
		loadMode = 1;
		AdHttpManager.requestAdsDefaultSize(context, slotId, this, loadMode);
	}

	@Override
	public final void onResult(int code, String response) {
		if (code == 0) {
			try {
				MobadsResponse adsResp = JsonUtils.fromMobadsResponse2Bean(
						context, response);
				Ad ad = adsResp.getAds();
				if (ad != null) {
					if (listener != null){
						listener.onAdReady();
					}
					/**记录下默认URL是否被点击*/
					SharedPrefs.saveBoolean(context, FenberixAdsConstants.SPALSH_URL_IS_CLICKED, false);
					splashView.showAd(adsResp, loadMode);
					// After 5000 ms the splash closes unless the click flag was saved as true in
					// the meantime. A pending timer is replaced, so repeated results keep one.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 5000);
				}else if (listener != null){
					listener.onAdFailed("广告加载失败：ads=null");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null){
					listener.onAdFailed("广告加载异常" );
				}
			}
		} else if (listener != null){
			listener.onAdFailed("广告加载网络返回异常");
		}
	}

	/**
	 * Static and created with the no-argument constructor, so it runs on the Looper of the thread
	 * that first initializes SplashAd. The flag is read at the moment the message is handled.
	 */
	private static Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			boolean isUrlClicked = SharedPrefs.getBoolean(context,
					FenberixAdsConstants.SPALSH_URL_IS_CLICKED, false);
			switch (msg.what) {
			case 0:
				// Once the flag has been saved as true, the splash stays until dismiss is called
				// elsewhere.
				if(!isUrlClicked){
					dismiss();
				}
				break;
			}
		}
	};
}
