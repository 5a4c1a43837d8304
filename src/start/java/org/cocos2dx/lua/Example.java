/*
 * A Robolectric test that walks the ad SDK's entry points in order, then the share dialog and the
 * game helpers, printing each step's outcome and saving screenshots through AppStart.screenshot.
 * Results arrive asynchronously, so each step waits with waitFor, which pumps the main looper
 * until a condition on the server's records, the view tree or the heard list holds. One AdServer
 * instance serves the whole run: serveNext picks the next creative, and the server's record lists
 * keep growing up to the totals printed after onDestory.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.GridView;

import com.fenberix.mobads.api.FenberixAds;
import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.listener.AdsShowListener;
import com.fenberix.mobads.view.AdOverlayManager;
import com.lorvirex.share.ShareCallback;
import com.lorvirex.share.dialog.SharePlatformDialog;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareContent;

import org.cocos2dx.util.AsyncTaskNet;
import org.cocos2dx.util.DeviceInfo;
import org.cocos2dx.util.FilesUtils;
import org.cocos2dx.util.ImageUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The app's part, played against the stand-in ad server: every job of the ad SDK, the share
 * dialog and the game's helpers, each step printed with its result and each screen saved under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
	/**
	 * Each listener appends here in event order; the waits use contains, so an event from an
	 * earlier ad with the same label would also satisfy them.
	 */
	private final List<String> heard = new ArrayList<String>();

	/**
	 * Prefixes each event with the ad's label, such as "banner: present", so one list keeps the
	 * ads apart.
	 */
	private AdsShowListener listener(final String ad) {
		return new AdsShowListener() {
			public void onAdFailed(String reason) {
				hear(ad + ": failed " + reason);
			}

			public void onAdReady() {
				hear(ad + ": ready");
			}

			public void onAdPresent() {
				hear(ad + ": present");
			}

			public void onAdClick() {
				hear(ad + ": click");
			}

			public void onAdDismissed() {
				hear(ad + ": dismissed");
			}
		};
	}

	private void hear(String event) {
		heard.add(event);
		System.out.println("  heard " + event);
	}

	private static void step(String what) {
		System.out.println("- " + what);
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of 50 ms make the 15 s; idle runs the tasks queued on the main looper, and
		// the sleep lets other threads progress. On timeout it returns without failing, and the
		// next printed line shows the state.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last pass runs callbacks that were posted just after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<View> overlays() {
		List<View> found = new ArrayList<View>();
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Ad overlays are told apart from the other windows by their window type, system
			// alert.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				found.add(view);
			}
		}
		return found;
	}

	private static String picture(View root, String name) throws Exception {
		return "picture " + AppStart.screenshot(root, name);
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void run() throws Exception {
		// The device: mounted storage and a named wifi network, which Robolectric leaves out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the type name through reflection, so getTypeName answers "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		AdServer server = AdServer.shared();
		Activity activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		// The network has to be in place before initSdk, the first step that reaches the server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ViewGroup content = activity.findViewById(android.R.id.content);
		View screen = activity.getWindow().getDecorView();

		step("FenberixAds.initSdk(activity, \"xuzhou-demo\"): " + FenberixAds.initSdk(activity, "xuzhou-demo"));
		// The first request is the config request; the adslot type from its JSON is printed below.
		waitFor(() -> server.gets.size() == 1);
		System.out.println("  stand-in got the auth record: " + server.auths.size() + ", the config request for slot "
				+ server.gets.get(0).getAsJsonObject("adslot").get("type"));

		step("banner: FenberixAds.initInnerWindow(activity, listener, \"1\")");
		// serveNext sets the creative of the next ad; the interstitial and splash steps choose
		// none and take what the server serves.
		server.serveNext("banner-image");
		FenberixAds.initInnerWindow(activity, listener("banner"), "1");
		// The banner is looked up by view id 98 in the activity's content, the same id that the
		// click step uses.
		waitFor(() -> content.findViewById(98) != null);
		System.out.println("  " + picture(screen, "example-banner.png"));

		step("interstitial: FenberixAds.initInnerWindow(activity, listener, \"2\")");
		FenberixAds.initInnerWindow(activity, listener("interstitial"), "2");
		waitFor(() -> latestDialog() != null && heard.contains("interstitial: present"));
		// Half a second lets asynchronous work finish, and the idle runs what it posted, before
		// the picture is taken.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog interstitial = latestDialog();
		System.out.println("  " + interstitial.getClass().getSimpleName() + " showing: " + interstitial.isShowing()
				+ ", " + picture(interstitial.getWindow().getDecorView(), "example-interstitial.png"));
		interstitial.dismiss();

		step("splash: FenberixAds.initInnerWindow(activity, listener, \"3\")");
		FenberixAds.initInnerWindow(activity, listener("splash"), "3");
		waitFor(() -> heard.contains("splash: present"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  " + picture(screen, "example-splash.png"));
		// Advances the looper's clock by 5 s and runs the delayed tasks, so a timed splash close
		// happens without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("  after 5 s the splash is gone: " + heard.contains("splash: dismissed"));

		// Each row holds the slot type, the label for the listener and picture file, and the
		// creative to serve.
		String[][] overlayAds = {{"1", "bottom", "banner-text"}, {"2", "centre", "interstitial-image"}, {"3", "full-screen", "splash-icon"}};
		for (String[] overlay : overlayAds) {
			step(overlay[1] + " overlay: FenberixAds.initFloatingWindow(activity, listener, \"" + overlay[0] + "\")");
			server.serveNext(overlay[2]);
			FenberixAds.initFloatingWindow(activity, listener(overlay[1] + " overlay"), overlay[0]);
			waitFor(() -> overlays().size() == 1);
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  windows: " + overlays().size() + ", "
					+ picture(overlays().get(0), "example-overlay-" + overlay[1] + ".png"));
			// Removes the overlays, so that the next round's wait for exactly one window can hold.
			AdOverlayManager.dismissAll();
		}

		step("click on a type-1 ad (the banner's page)");
		server.serveNext("banner-text");
		// Cleared because the earlier banner already put "banner: present" into the list.
		heard.clear();
		FenberixAds.initInnerWindow(activity, listener("banner"), "1");
		waitFor(() -> heard.contains("banner: present"));
		content.findViewById(98).performClick();
		// The click is expected to open a dialog; the WebView found inside it shows which url it
		// loaded.
		WebView page = (WebView) find(latestDialog().getWindow().getDecorView(), WebView.class);
		System.out.println("  the web dialog opened " + shadowOf(page).getLastLoadedUrl());

		step("click on a type-2 ad (an app download, from the centre overlay)");
		server.serveNext("interstitial-text-app");
		FenberixAds.initFloatingWindow(activity, listener("app overlay"), "2");
		waitFor(() -> overlays().size() == 1);
		// View id 10000 in the overlay is the ad that gets clicked; the wait below watches for a
		// posted notification.
		overlays().get(0).findViewById(10000).performClick();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		// The path follows DownloadWorker's naming, dir/apkName.apk, with apk_path as dir.
		File apk = new File(FenberixAdsConstants.apk_path, "Star Puzzle.apk");
		// getNextStartedActivity yields the next intent started on the application, or null if
		// there is none, which shows whether an install was asked for.
		System.out.println("  downloaded " + apk + " (" + apk.length() + " bytes), install asked for: "
				+ shadowOf(activity.getApplication()).getNextStartedActivity() + ", notifications: "
				+ shadowOf(notifications).getAllNotifications().size());

		step("FenberixAds.onDestory()");
		FenberixAds.onDestory();
		System.out.println("  overlays left: " + overlays().size());
		// The server's lists grew over every step, so these are totals for the whole run.
		System.out.println("  the stand-in received: auth " + server.auths.size() + ", ad requests " + server.gets.size()
				+ ", SHOW " + server.reports("SHOW").size() + ", CLICK " + server.reports("CLICK").size()
				+ ", DOWNLOAD " + server.reports("DOWNLOAD").size() + ", win notices " + server.wins.size());

		step("share: new SharePlatformDialog(activity, callback, content, \"dark\").show()");
		SharePlatformDialog share = new SharePlatformDialog(activity, new ShareCallback() {
			public void share(BMPlatform platform, ShareContent what) {
				System.out.println("  callback: share on " + BMPlatform.getPlatformName(platform));
			}
		}, new ShareContent(), "dark");
		share.show();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  " + picture(share.getWindow().getDecorView(), "example-share.png"));
		GridView grid = (GridView) find(share.getWindow().getDecorView(), GridView.class);
		// Clicks cell 0 without a view; the line below shows whether the dialog stays open.
		grid.performItemClick(null, 0, 0);
		System.out.println("  dialog still showing: " + share.isShowing());

		step("DeviceInfo.getDeviceInfo(activity): " + DeviceInfo.getDeviceInfo(activity));
		FilesUtils.writeSdcard("example.sav", "level 3, score 1200");
		step("FilesUtils.writeSdcard then readSdCard: " + FilesUtils.readSdCard("example.sav"));
		String icon = AdServer.BASE + "/img/icon.png";
		// getIconPath gives the file the image lands in, and the wait below watches that file
		// until it is non-empty.
		ImageUtil.getImageAddress(activity, icon, new Handler(Looper.getMainLooper()));
		File cached = new File(ImageUtil.getIconPath(activity, icon));
		waitFor(() -> cached.length() > 0);
		step("ImageUtil.getImageAddress: " + cached + " (" + cached.length() + " bytes)");
		// A one-slot array lets the anonymous class hand its result out, since the locals it
		// captures must be effectively final.
		final String[] result = new String[1];
		AsyncTaskNet.start(activity, "loading", true, new AsyncTaskNet.AsyncTaskEneity() {
			public String onThreadRun() {
				return "computed on " + Thread.currentThread().getName();
			}

			public void onAfterUIRun(String r) {
				result[0] = r + ", handed to " + Thread.currentThread().getName();
			}
		});
		waitFor(() -> result[0] != null);
		step("AsyncTaskNet.start: " + result[0]);
	}

	/**
	 * Depth-first search that returns the first view of the type in pre-order, the root itself
	 * included, or null if there is none.
	 */
	private static View find(View root, Class<?> type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
