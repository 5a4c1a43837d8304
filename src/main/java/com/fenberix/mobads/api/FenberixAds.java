/*
 * Static entry point of an ad SDK. initSdk stores the context and app ID, uploads auth info and
 * requests ad configuration, and a successful configuration response starts repeating alarm
 * broadcasts. Two dynamically registered receivers turn those broadcasts into Handler messages
 * that reach onPollingTick, which at most once per five minutes randomly picks banner, splash or
 * interstitial and loads it through the shared FloatingAd. initInnerWindow instead loads an ad
 * into the current activity's view group. All state is static and shared between calls, and
 * onDestory unregisters the receivers, cancels the alarms, dismisses dialogs and clears the cached
 * ads and context.
 */
package com.fenberix.mobads.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenberix.mobads.BannerAd;
import com.fenberix.mobads.FloatingAd;
import com.fenberix.mobads.InterstitialAd;
import com.fenberix.mobads.SplashAd;
import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.dialog.AdDialog;
import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.http.AdCallback;
import com.fenberix.mobads.http.AdHttpManager;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.utils.ActivityUtils;
import com.fenberix.mobads.utils.AlarmScheduler;
import com.fenberix.mobads.utils.DownloadUtil;
import com.fenberix.mobads.utils.ScreenUtils;
import com.fenberix.mobads.utils.SharedPrefs;
import com.fenberix.mobads.view.AdOverlayManager;
import com.fenberix.mobads.view.BannerAdView;
import com.fenberix.mobads.view.NativeAdView;

import java.util.Random;

/**
 * 广告位入口类
 */
public class FenberixAds {
	private static String TAG = FenberixAds.class.getSimpleName();
	/**
	 * Set true only when initSdk gets a non-null context and a non-empty app ID. It gates the
	 * activity-based loaders but not initFloatingWindow, and onDestory does not reset it.
	 */
	private static boolean isInitSdk = false;
	private static BannerAd bannerAd;// 横幅广告
	private static SplashAd splashAd;// 开屏广告
	private static FloatingAd commonAd;// 推送
	private static InterstitialAd interstitialAd;// 插屏广告
	/**
	 * Message codes that tell onPollingTick which receiver fired; self maps to load source 2 and
	 * user to source 1.
	 */
	private static final int WHAT_SELF = 10000, WHAT_USER = 10001;// 自动启动 用户启动
	/**
	 * Kept from initSdk until onDestory; startTask, setBannerInterval and onDestory all depend on
	 * it being set.
	 */
	private static Context savedContext;
	/**
	 * Mark whether each receiver is registered, so onDestory unregisters only receivers that were
	 * actually registered.
	 */
	private static boolean SELF_BROAD_IS_START = false;
	private static boolean USER_BROAD_IS_START = false;
	private static SelfPollingReceiver selfReceiver;
	private static UserPollingReceiver userReceiver;

	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class; each
	 * receiver passes its own context through msg.obj.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Context c = (Context) msg.obj;
			switch (what) {
			case WHAT_SELF:
				onPollingTick(c, true);
				break;
			case WHAT_USER:
				onPollingTick(c, false);
				break;
			}
		}
	};

	/**
	 * 初始化推广SDK
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 *            应用ID
	 * @return 初始化是否成功，失败的原因可能有：初始化参数不正确
	 */
	public static boolean initSdk(Context context, String appId) {
		if (context != null && !TextUtils.isEmpty(appId)) {
			savedContext = context;
			String packageName = context.getPackageName();
			if (!TextUtils.isEmpty(packageName)) {
				// The key "packge_name" must match its readers exactly as spelled.
				SharedPreferences spa = context.getSharedPreferences(
						"sp_name", Context.MODE_PRIVATE);
				spa.edit()
						.putString("packge_name",
								packageName).commit();
			}
			// Returns true once the requests are issued, not once they succeed; configuration
			// success arrives later in AdsInitCallback.onResult.
			isInitSdk = true;
			FenberixAdsConstants.mContext = savedContext;
			FenberixAdsConstants.APPID = appId;
			AdHttpManager.uploadAuthInfo(context);
			new AdsInitCallback(context).requestConfig();
		} else {
			isInitSdk = false;
		}
		return isInitSdk;
	}

	/**
	 * One instance per initSdk call. retryPending limits it to a single retry, so a first failure
	 * triggers one more request and a second failure is dropped silently.
	 */
	static final class AdsInitCallback implements AdCallback {
		private Context appContext;

		private boolean retryPending = true;

		public AdsInitCallback(Context context) {
			appContext = context;
		}

		public final void requestConfig() {
			// 请求广告信息
			AdHttpManager.requestAdsDefaultSize(appContext, "3", this,
					2);

		}

		/**
		 * Code 0 is success. The response is parsed first, then self polling starts, and user
		 * polling starts only if initTask ran before this response arrived. Any exception from
		 * parsing or registration is printed and swallowed, which leaves polling unstarted.
		 */
		@Override
		public void onResult(int code, String response) {
			if (code == 0) {
				try {
					JsonUtils.fromMobadsResponse2Bean(appContext, response);
					startBroadCast(appContext);
					if (FenberixAdsConstants.TASK_IS_REQUEST) {
						startTask(appContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (retryPending) {
				// 失败时重试一次。先清标记：请求可能同步失败并立即回调
				retryPending = false;
				requestConfig();
			}
		}

	}

	private static boolean isInitSdk() {
		return isInitSdk;
	}

	/**
	 * 内部窗口广告接口
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            广告显示事件侦听器
	 * @param adsType
	 *            广告位类型 1:横幅 2:插屏 3:开屏
	 */
	public static void initInnerWindow(Context context,
			AdsShowListener listener, String adsType) {
		// Returns silently on a null context or empty type; unknown type strings fall through all
		// branches and do nothing.
		if (context == null || TextUtils.isEmpty(adsType)) {
			return;
		}
		if (!pushStateIsOn(context)) {
			return;
		}
		if (adsType.equals("1")) {
			initBanner(context, listener);
		} else if (adsType.equals("2")) {
			initIntersitial(context, listener);
		} else if (adsType.equals("3")) {
			initSplash(context, listener);
		}
	}

	/**
	 * 开启定时器 调用内部消息广播接口
	 * 
	 * @param context
	 */
	private static void startBroadCast(Context context) {
		// Falls back to 15 when the preference is unset; the unit is whatever AlarmScheduler
		// applies.
		int interval = SharedPrefs.getInt(context, "push_inteval_time_self", 15);
		final String ACTION = "self_polling_broadcast_action";
		// 广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// selfReceiver holds only the most recently registered receiver, and that is the one
		// onDestory unregisters.
		selfReceiver = new SelfPollingReceiver();
		context.registerReceiver(selfReceiver, filter);
		SELF_BROAD_IS_START = true;
		// Any alarm already scheduled for this action is cancelled before the new repeating one is
		// set.
		AlarmScheduler.cancelBroadcast(context, ACTION);
		AlarmScheduler.scheduleRepeatingBroadcast(context, interval, ACTION);
	}

	/**
	 * Reads PUSH_STATE_SELF on every broadcast, so clearing that flag stops ads without cancelling
	 * the alarm.
	 */
	static final class SelfPollingReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent in) {
			boolean pushOn = SharedPrefs.getBoolean(context, "PUSH_STATE_SELF", true);
			if (pushOn) {
				Message me = new Message();
				me.what = WHAT_SELF;
				me.obj = context;
				handler.sendMessage(me);
			}
		}
	}

	/**
	 * Takes effect only if called before the configuration response, because only
	 * AdsInitCallback.onResult checks TASK_IS_REQUEST.
	 */
	public static void initTask() {
		FenberixAdsConstants.TASK_IS_REQUEST = true;
	}

	private static void startTask(Context context) {
		// The argument is replaced by savedContext; after onDestory clears it, this returns
		// without registering anything.
		if (savedContext == null) {
			return;
		}
		context = savedContext;

		int interval = SharedPrefs.getInt(context, "push_inteval_time_user", 15);
		final String action_user = "user_broadcast_action";
		// 广播
		IntentFilter filteru = new IntentFilter();
		filteru.addAction(action_user);
		userReceiver = new UserPollingReceiver();
		context.registerReceiver(userReceiver, filteru);
		USER_BROAD_IS_START = true;
		AlarmScheduler.cancelBroadcast(context, action_user);
		AlarmScheduler.scheduleRepeatingBroadcast(context, interval, action_user);
	}

	static final class UserPollingReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent in) {
			boolean pushOn = SharedPrefs.getBoolean(context, "PUSH_STATE_USER", true);
			if (pushOn) {
				Message me = new Message();
				me.what = WHAT_USER;
				me.obj = context;
				handler.sendMessage(me);
			}
		}
	}

	/**
	 * Both flags default to true, so this returns false only when both have been stored as false.
	 */
	private static boolean pushStateIsOn(Context context) {
		boolean self = SharedPrefs.getBoolean(context, "PUSH_STATE_SELF", true);
		boolean user = SharedPrefs.getBoolean(context, "PUSH_STATE_USER", true);
		return self || user;
	}

	/**
	 * POLLING_STARTTIME is one timestamp shared by the self and user ticks, so both sources share
	 * a single five-minute window. Example: a tick at 0 min loads an ad, a tick at 3 min is
	 * dropped, and a tick at 6 min loads again. The default of 0 lets the first tick always pass.
	 */
	private static void onPollingTick(Context context, boolean self) {
		long val = SharedPrefs.getLong(context, "POLLING_STARTTIME", 0L);
		long last = System.currentTimeMillis();
		if (last - val > 5*60*1000L) {
			SharedPreferences spe = context.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
			spe.edit().putLong("POLLING_STARTTIME", last).commit();
			// nextInt(10) gives 0 to 9: 0 and 1 choose banner (20%), 2 to 4 splash (30%), and 5 to
			// 9 interstitial (50%).
			int roll = new Random().nextInt(10);
			String type = "";
			int source = self ? 2 : 1;
			if (roll < 2) {
				// banner
				type = "banner";
				FenberixAds.initFloatingWindow(context, null, "1", source);
			} else if (roll < 5 && roll >= 2) {
				// 开屏
				type = "splash";
				FenberixAds.initFloatingWindow(context, null, "3", source);
			} else if (roll >= 5) {
				// 插屏
				type = "chaping";
				FenberixAds.initFloatingWindow(context, null, "2", source);
			}
		} else {
			// 单次广播如果别搞上次发送混在一起 延迟5分钟
		}

	}

	/**
	 * 初始化 横幅广告
	 */
	private static void initBanner(Context context, AdsShowListener listener) {
		if (isInitSdk()) {
			Activity a = ActivityUtils.getCurrentActivity();
			if (a == null) {
				return;
			}
			ViewGroup viewGroup = ActivityUtils.getViewGroup(a);
			if (viewGroup != null) {
				boolean portrait = ScreenUtils.isPortrait(context);
				boolean savedPortrait = SharedPrefs.getBoolean(context, "banner_screen_changeed", true);
				if (portrait != savedPortrait) {
					if (bannerAd != null) {
						bannerAd.cancelRefresh();
						bannerAd = null;
						SharedPrefs.saveBoolean(context, "banner_screen_changeed", portrait);
					}
				}
				// An existing banner is reused, so a listener passed on a later call is ignored.
				if (bannerAd == null) {
					if (listener == null) {
						listener = new AdsShowListener() {

							@Override
							public void onAdReady() {
							}

							@Override
							public void onAdPresent() {
							}

							@Override
							public void onAdFailed(String arg0) {
							}

							@Override
							public void onAdDismissed() {
							}

							@Override
							public void onAdClick() {
							}
						};
						bannerAd = new BannerAd(context, "1", viewGroup,
								listener);
					} else {
						bannerAd = new BannerAd(context, "1", viewGroup,
								listener);
					}
				}
				// Reloads on every call, including when the banner was reused.
				bannerAd.reloadAd();
			}
		}
	}

	/**
	 * Casts context to Activity, so a non-Activity context throws ClassCastException; it loads
	 * with the given request type instead of reloading.
	 */
	private static void initBanner(Context context, int requst_type) {
		if (isInitSdk()) {
			ViewGroup viewGroup = ActivityUtils.getViewGroup((Activity) context);
			if (viewGroup != null) {
				boolean portrait = ScreenUtils.isPortrait(context);
				boolean savedPortrait = SharedPrefs.getBoolean(context, "banner_screen_changeed", true);
				if (portrait != savedPortrait) {
					if (bannerAd != null) {
						bannerAd.cancelRefresh();
						bannerAd = null;
						SharedPrefs.saveBoolean(context, "banner_screen_changeed", portrait);
					}
				}
				if (bannerAd == null) {
					bannerAd = new BannerAd(context, "1", viewGroup,
							new AdsShowListener() {

								@Override
								public void onAdReady() {
								}

								@Override
								public void onAdPresent() {
								}

								@Override
								public void onAdFailed(String arg0) {
								}

								@Override
								public void onAdDismissed() {
								}

								@Override
								public void onAdClick() {
								}
							});
				}
				bannerAd.loadAd(requst_type);
			}
		}
	}

	private static void initIntersitial(Context context,
			AdsShowListener listener) {
		if (isInitSdk()) {
			Activity a = ActivityUtils.getCurrentActivity();
			if (a == null) {
				return;
			}
			// A new InterstitialAd replaces the static one on each call; a null listener is
			// swapped for one that ignores all events.
			interstitialAd = new InterstitialAd(a, "2", true);
			if (listener == null) {
				listener = new AdsShowListener() {

					@Override
					public void onAdReady() {
					}

					@Override
					public void onAdPresent() {
					}

					@Override
					public void onAdFailed(String arg0) {
					}

					@Override
					public void onAdDismissed() {
					}

					@Override
					public void onAdClick() {
					}
				};
				interstitialAd.setListener(listener);
			} else {
				interstitialAd.setListener(listener);
			}
			interstitialAd.reloadAd();
		}
	}

	private static void initIntersitial(Context context, int request_type) {
		if (isInitSdk()) {
			interstitialAd = new InterstitialAd(context, "2", true);
			interstitialAd.setListener(new AdsShowListener() {

				@Override
				public void onAdReady() {
				}

				@Override
				public void onAdPresent() {
				}

				@Override
				public void onAdFailed(String arg0) {
				}

				@Override
				public void onAdDismissed() {
				}

				@Override
				public void onAdClick() {
				}
			});
			interstitialAd.loadAd(request_type);
		}
	}

	public static void initFloatingWindow(Context context,
			AdsShowListener listener, String adsType) {
		// Public callers always use source 1, the same source as user polling.
		initFloatingWindow(context, listener, adsType, 1);
	}

	private static void initFloatingWindow(Context context,
			AdsShowListener listener, String adsType, int source) {
		// Checks only the push flags, not isInitSdk.
		if (!pushStateIsOn(context)) {
			return;
		}
		// Created once with the first context passed and reused until onDestory clears it.
		if (commonAd == null) {
			commonAd = new FloatingAd(context, true);
		}
		if (listener == null) {
			listener = new AdsShowListener() {

				@Override
				public void onAdReady() {
				}

				@Override
				public void onAdPresent() {
				}

				@Override
				public void onAdFailed(String arg0) {
				}

				@Override
				public void onAdDismissed() {
				}

				@Override
				public void onAdClick() {
				}
			};
			commonAd.loadAd(source, adsType, listener);
		} else {
			commonAd.loadAd(source, adsType, listener);
		}
	}

	private static void initSplash(Context context, AdsShowListener listener) {
		if (isInitSdk()) {
			Activity a = ActivityUtils.getCurrentActivity();
			if (a == null) {
				return;
			}
			ViewGroup viewGroup = ActivityUtils.getViewGroup(a);
			if (viewGroup != null) {
				if (listener == null) {
					listener = new AdsShowListener() {

						@Override
						public void onAdReady() {
						}

						@Override
						public void onAdPresent() {
						}

						@Override
						public void onAdFailed(String arg0) {
						}

						@Override
						public void onAdDismissed() {
						}

						@Override
						public void onAdClick() {
						}
					};
					// A new SplashAd replaces the static one on each call.
					splashAd = new SplashAd(context, viewGroup, listener, "3");
				} else {
					splashAd = new SplashAd(context, viewGroup, listener, "3");
				}
				splashAd.reloadAd();
			}
		}
	}

	private static void initSplash(Context context, int request_type) {
		if (isInitSdk()) {
			// Requires an Activity context because of the cast.
			ViewGroup viewGroup = ActivityUtils.getViewGroup((Activity) context);
			if (viewGroup != null) {
				splashAd = new SplashAd(context, viewGroup, new AdsShowListener() {

					@Override
					public void onAdReady() {
					}

					@Override
					public void onAdPresent() {
					}

					@Override
					public void onAdFailed(String arg0) {
					}

					@Override
					public void onAdDismissed() {
					}

					@Override
					public void onAdClick() {
					}
				}, "3");
				splashAd.loadAd(request_type);
			}
		}
	}

	public static void setBannerInterval(int inter) {
		// Zero or negative minutes fall back to 30, stored as a long of
		// 30*60*1000 = 1800000 ms, which BannerAd and FloatingAd read with getLong.
		if (inter <= 0) {
			inter = 30;
		}
		// Writes through savedContext, so it belongs after initSdk and before onDestory. Example:
		// 5 minutes is stored as 300000 ms.
		SharedPrefs.saveLong(savedContext, "BANNER_INTERVAL_MILLS", inter*60*1000L);
	}

	public static void onDestory() {
		// Acts only while savedContext is set, so a second call does nothing. Both alarms are
		// cancelled whether or not their receiver was registered.
		if (savedContext != null) {
			if(SELF_BROAD_IS_START && selfReceiver!=null) {
				savedContext.unregisterReceiver(selfReceiver);
				SELF_BROAD_IS_START = false;
			}
			AlarmScheduler.cancelBroadcast(savedContext, "self_polling_broadcast_action");
			if(USER_BROAD_IS_START && userReceiver!=null) {
				savedContext.unregisterReceiver(userReceiver);
				USER_BROAD_IS_START = false;
			}
			AlarmScheduler.cancelBroadcast(savedContext, "user_broadcast_action");
			if (bannerAd != null) {
				bannerAd.cancelRefresh();
			}
			DownloadUtil.cancelTimer();
			BannerAdView.dismissDialog();
			AdDialog.dismissCurrent();
			NativeAdView.dismissDialog();
			FloatingAd.cancelShow();
			AdOverlayManager.dismissAll();
			// Clearing the cached ads means the next load builds fresh instances, such as a new
			// FloatingAd in initFloatingWindow.
			savedContext = null;
			bannerAd = null;
			splashAd = null;
			commonAd = null;
			interstitialAd = null;
		}
	}

}
