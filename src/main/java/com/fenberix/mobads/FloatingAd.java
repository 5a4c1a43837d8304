/*
 * Requests a floating overlay ad and shows it through an AdOverlayManager. Context, listener,
 * request type, ad type and autoClose are static, so the last FloatingAd built or loaded decides
 * what every instance and the static handler use. loadAd picks the request size from adType and
 * passes adType as the id argument. For type "1", onResult also schedules MSG_SHOW_WINDOW, and
 * when it fires, FenberixAds.initFloatingWindow is called with type "1" to start the cycle again.
 */
package com.fenberix.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenberix.mobads.api.FenberixAds;
import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.http.AdCallback;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.protocols.MobadsResponse;
import com.fenberix.mobads.protocols.bd.Ad;
import com.fenberix.mobads.utils.SharedPrefs;
import com.fenberix.mobads.view.AdOverlayManager;

public class FloatingAd implements AdCallback {
	private final static int MSG_SHOW_WINDOW = 10000;
	/**
	 * Per instance and created on the first ad that arrives, then reused for later ads.
	 */
	private AdOverlayManager floatingView;
	private  static String TAG = FloatingAd.class.getSimpleName();
	private static Context context;
	/**
	 * Only ever set to true in this class; it is passed to every show call.
	 */
	private static boolean autoClose = true;
	private static int requestType = 1;
	private static String adType ;
	private static AdsShowListener listener;

	public FloatingAd(Context context, boolean enabled) {
		FloatingAd.context = context;
		FloatingAd.autoClose = true;
	}

	/**
	 * Stops the repeat by removing a pending MSG_SHOW_WINDOW; a request already in flight still
	 * completes.
	 */
	public static void cancelShow() {
		if (handler != null) {
			handler.removeMessages(MSG_SHOW_WINDOW);
		}
	}

	public final void loadAd(int requestType, String adType,AdsShowListener listener) {
		synchronized (FloatingAd.class) {
			FloatingAd.listener = listener;
			FloatingAd.requestType = requestType;
			FloatingAd.adType = adType;
			// A null or empty adType sends no request, so no result or failure callback follows.
			// Values other than "1", "2" and "3" likewise send nothing.
			if (!TextUtils.isEmpty(FloatingAd.adType)) {
				if (adType.equals("2")) {
					AdHttpManager.requestAdsAdaptive(context, adType, this, FloatingAd.requestType);
				} else if (adType.equals("3")) {
					AdHttpManager.requestAdsDefaultSize(context, adType, this, FloatingAd.requestType);
				}else if (adType.equals("1")) {
					AdHttpManager.requestAdsSmall(context, adType, this, FloatingAd.requestType);
				}
			}
		}
	}

	@Override
	public final void onResult(int resStatusCode, String response) {
		if (resStatusCode == 0) {
			synchronized (FloatingAd.class) {
				try {
					MobadsResponse adsResp = JsonUtils.fromMobadsResponse2Bean(context, response);
					Ad ad = adsResp.getAds();
					if (ad != null) {
						if (floatingView == null){
							floatingView = new AdOverlayManager(context);
						}
						// Reads the static adType, which holds the value stored by the most recent
						// loadAd on any instance. Any pending message is removed first so only one
						// stays queued; an interval of 0 means 180000 ms.
						if(adType.equals("1") && handler != null){
							handler.removeMessages(MSG_SHOW_WINDOW);
							long intervalMills = SharedPrefs.getLong(context,"BANNER_INTERVAL_MILLS", 0L);
							if(intervalMills == 0){
								handler.sendEmptyMessageDelayed(MSG_SHOW_WINDOW, 3*60*1000);
							}else {
								handler.sendEmptyMessageDelayed(MSG_SHOW_WINDOW, intervalMills);
							}
						}
						// Showing comes after scheduling, so the next cycle is queued even if show
						// throws into the catch below.
						floatingView.show(adType,listener,autoClose,requestType,adsResp);
						
					}else{
						listener.onAdFailed("广告加载失败 ：ad="+ad);
					}
				} catch (Exception e) {
					// Any exception from parsing, overlay creation or showing ends here and is
					// reported as a plain failure.
					e.printStackTrace();
					listener.onAdFailed("广告加载失败");
				}
			}
		}else{
			listener.onAdFailed("广告加载失败 ：statusCode="+resStatusCode);
		}
	}
	/**
	 * Static, so it is bound to the Looper of the thread that first initializes the FloatingAd
	 * class.
	 */
	private static Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_WINDOW:
				FenberixAds.initFloatingWindow(context, listener, "1");
				break;
			}

		}
	};

}
