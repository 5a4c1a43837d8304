/*
 * Shows a banner ad inside a caller-given container and refreshes it on a timer. Each load puts a
 * fresh BannerAdView into the container and asks AdHttpManager for a small-size ad, with this
 * object as the callback. onResult parses the JSON reply and shows the ad. It schedules message
 * 256 on bannderHandler only while the saved "banner_handler_isover" flag is true, then saves that
 * flag as false. When message 256 fires, the handler requests again, unless the screen orientation
 * differs from the one saved under "banner_screen_changeed". In that case it cancels pending
 * refreshes and saves the new orientation.
 */
package com.fenberix.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.http.AdCallback;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.protocols.MobadsResponse;
import com.fenberix.mobads.protocols.bd.Ad;
import com.fenberix.mobads.utils.ScreenUtils;
import com.fenberix.mobads.utils.SharedPrefs;
import com.fenberix.mobads.view.BannerAdView;

public class BannerAd extends RelativeLayout implements AdCallback{
	/**
	 * View id given to every BannerAdView this class adds to the container.
	 */
	private static final int BANNER_ID = 100;
	private String tag;
	
	private boolean enabled = true;
	private Context context;
	private BannerAdView adView;
	private int height ;
	private String slotId ;
	private AdsShowListener listener ;
	private ViewGroup container ;
	/**
	 * Static, so all BannerAd instances share the last value set by loadAd or reloadAd. The
	 * handler and onResult read it to choose the request type and the refresh interval.
	 */
	private static int requestType = 1;
	
	private BannerAd(Context context, String slotId,boolean enabled, ViewGroup container , AdsShowListener listener) {
		super(context);
		this.context = context;
		this.enabled = true;
		this.slotId = slotId;
		this.container = container;
		this.listener = listener;
		// The view goes into the container, not into this layout, so container must be non-null
		// here.
		addAdView();
		
	}

	public BannerAd(Context context, String slotId, ViewGroup container , AdsShowListener listener) {
		this(context, slotId,true, container, listener);
	}

	/**
	 * 重新添加广告视图并加载广告内容
	 */
	public final void loadAd(int requestType) {
		BannerAd.requestType = requestType;
		// The new BannerAdView replaces the one the constructor or the last call added.
		container.removeView(adView);
		addAdView();
		// The reply comes back through onResult, because this object is passed as the AdCallback.
		AdHttpManager.requestAdsSmall(context, slotId, this, requestType);
	}
	
	/**
	 * Unlike loadAd, this keeps the current adView and forces request type 1, which makes onResult
	 * use the saved interval.
	 */
	public final void reloadAd() {
		requestType = 1;
		AdHttpManager.requestAdsSmall(context, slotId, this, requestType);
	}
	
	private void addAdView() {
		adView = new BannerAdView(context, this.listener, enabled , this);
		adView.setId(BANNER_ID);
		// Full width, natural height, pinned to the bottom.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		container.addView(adView, lp);
	}

	/**
	 * Does nothing when container is null; otherwise it overwrites only the height of the
	 * container's existing layout params.
	 */
	private void setContainerHeight(int height) {
		if (container != null) {
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			lp.height = height;
			container.setLayoutParams(lp);
		}
	}
	
	private void setAdEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 设置广告数据到达的自定义回调事件
	 * @param listener
	 */
	private void setListener(AdsShowListener listener) {
		this.listener = listener;
	}

	/**
	 * Removes only a pending message 256; a request already sent still reaches onResult.
	 */
	public final void cancelRefresh() {
		if(bannderHandler != null){
			bannderHandler.removeMessages(256);
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds the BannerAd.
	 */
	private Handler bannderHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Locks on the class, as onResult does, so orientation checks and preference writes
			// from different instances don't interleave.
			synchronized (BannerAd.class) {
				boolean portrait = ScreenUtils.isPortrait(context);
				// The default is true, so with nothing saved, a first check in landscape compares
				// false with true, cancels the refresh and saves false.
				boolean savedPortrait = SharedPrefs.getBoolean(context, "banner_screen_changeed", true);
				if (portrait != savedPortrait) {
					cancelRefresh();
					SharedPrefs.saveBoolean(context, "banner_screen_changeed", portrait);
					return;
				}
				AdHttpManager.requestAdsSmall(context, slotId, BannerAd.this, requestType);
			}
		}
	};

	@Override
	public final void onResult(int code, String response) {
		// Code 0 is the only success value; anything else goes to the failure branch below.
		if (code == 0) {
			synchronized (BannerAd.class) {
				try {
					boolean portrait = ScreenUtils.isPortrait(context);
					boolean savedPortrait = SharedPrefs.getBoolean(context, "banner_screen_changeed", true);
					// A reply that arrives after a rotation is dropped without being shown, and
					// the new orientation is saved.
					if (portrait != savedPortrait) {
						cancelRefresh();
						SharedPrefs.saveBoolean(context, "banner_screen_changeed", portrait);
						return;
					}
					
					MobadsResponse adsResp = JsonUtils.fromMobadsResponse2Bean(context, response);
					Ad ad = adsResp.getAds();
					if (ad != null) {
						if (listener != null){
							listener.onAdReady();
						}
						if(adView != null){
							adView.removeAllViews();
						}
						
						// Drops any pending refresh first, so the one scheduled below is the only
						// message 256 in the queue.
						cancelRefresh();
						adView.showAd(adsResp, requestType);
						invalidate();
												
						boolean toBeExecute = SharedPrefs.getBoolean(getContext(), "banner_handler_isover", true);
						if(toBeExecute){
							if(requestType == 1){
								// For type 1 an unset interval (0) falls back to 3*60*1000 =
								// 180000 ms, three minutes. Other request types always use 180000
								// ms.
								long intervalMills = SharedPrefs.getLong(context,"BANNER_INTERVAL_MILLS", 0L);
								if(intervalMills == 0){
									bannderHandler.sendEmptyMessageDelayed(256, 3*60*1000);
								}else {
									bannderHandler.sendEmptyMessageDelayed(256, intervalMills);
								}
							}else{
								bannderHandler.sendEmptyMessageDelayed(256, 3*60*1000);
							}
							SharedPrefs.saveBoolean(getContext(), "banner_handler_isover", false);
						}
						
					} else {
						// With no listener, a missing ad is neither reported nor followed by a
						// refresh cancel.
						if (listener != null){
							cancelRefresh();
							listener.onAdFailed("广告加载失败:ad == null");
						}
					}
				} catch (Exception e) {
					// Covers parse failures and a null adsResp. The code in the message is always
					// 0 here, since this runs only on success.
					cancelRefresh();
					if (listener != null){
						listener.onAdFailed("广告加载失败1:"+code);
					}
					e.printStackTrace();
				}
			}
		} else {
			if (listener != null){
				cancelRefresh();
				listener.onAdFailed("广告加载失败2:"+code);
			}
		}
	}
	
}
