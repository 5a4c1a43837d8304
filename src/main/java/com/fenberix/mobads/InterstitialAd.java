/*
 * Loads an adaptive-size ad and shows it in an AdDialog. The class is the AdCallback for the HTTP
 * reply and also the AdsShowListener for the dialog, forwarding each dialog event to the caller's
 * listener while tracking ready and showing. setListener must be called before dialog events or
 * failures occur, because the forwarding methods call listener without a null check.
 */
package com.fenberix.mobads;

import android.content.Context;
import android.text.TextUtils;

import com.fenberix.mobads.dialog.AdDialog;
import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.http.AdCallback;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.protocols.MobadsResponse;
import com.fenberix.mobads.protocols.bd.Ad;

public class InterstitialAd implements AdCallback, AdsShowListener {
	private final String TAG = InterstitialAd.class.getSimpleName();
	private String slotId;
	private Context context;
	private AdsShowListener listener;
	private AdDialog dialog;
	private int requestType = 1;
	private boolean ready = false;
	/**
	 * Set by onAdPresent and cleared by onAdDismissed, which the dialog calls through this object.
	 */
	private boolean showing = false;
	private boolean closable;

	public InterstitialAd(Context context, String slotId, boolean closable) {
		this.context = context;
		this.slotId = slotId;
		this.closable = closable;
		if (TextUtils.isEmpty(slotId)) {
		}
	}

	/**
	 * Null is rejected with IllegalArgumentException, so a listener set this way is never null.
	 */
	public final void setListener(AdsShowListener listener) {
		if (listener == null)
			throw new IllegalArgumentException();
		this.listener = listener;
	}

	public final void loadAd(int requestType) {
		this.requestType = requestType;
		AdHttpManager.requestAdsAdaptive(context, slotId, this, requestType);
	}
	
	/**
	 * Always requests type 1, whatever loadAd last used.
	 */
	public final void reloadAd() {
		requestType = 1;
		AdHttpManager.requestAdsAdaptive(context, slotId, this, requestType);
	}
	private boolean isReady() {
		return this.ready;
	}

	/**
	 * Relies on the showing flag from the dialog callbacks, not on dialog.isShowing().
	 */
	private void showDialog() {
		if (showing)
			return;
		dialog.show();
	}

	@Override
	public void onAdReady() {
		// Reached only through the dialog; onResult calls listener.onAdReady directly, without
		// setting ready.
		ready = true;
		listener.onAdReady();
	}

	@Override
	public void onAdPresent() {
		showing = true;
		listener.onAdPresent();
	}

	@Override
	public void onAdClick() {
		listener.onAdClick();
	}

	@Override
	public void onAdDismissed() {
		showing = false;
		listener.onAdDismissed();
	}

	@Override
	public void onAdFailed(String message) {
		listener.onAdFailed(message);
	}

	@Override
	public final void onResult(int code, String response) {
		if (code == 0) {
			try {
				MobadsResponse adsResp = JsonUtils
						.fromMobadsResponse2Bean(context, response);
				Ad ad = adsResp.getAds();
				if (ad != null) {
					if (listener != null){
						listener.onAdReady();
					}
					// A new dialog is built and shown unless the previous one is still showing.
					if (dialog == null || !dialog.isShowing()) {
						// The dialog captures requestType and closable when it is built, so later
						// changes affect only the next dialog.
						dialog = new AdDialog(context, adsResp, closable, requestType);
						dialog.setListener(this);
						dialog.show();
					}
				}else{
					// Goes through this object's onAdFailed, which needs a listener already set.
					onAdFailed("广告加载失败 ：ad="+ad);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onAdFailed("广告加载失败 ：statusCode=");
			}
		}else{
			onAdFailed("广告加载失败 ：statusCode="+code);
		}

	}

}
