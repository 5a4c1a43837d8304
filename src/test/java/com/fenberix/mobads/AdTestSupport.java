package com.fenberix.mobads;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.fenberix.mobads.api.FenberixAds;
import com.fenberix.mobads.listener.AdsShowListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/** Waits for the SDK's network answers on the main looper, and records what a listener hears. */
public final class AdTestSupport {

	/** Runs the main looper until the condition holds, failing after 15 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Starts the SDK as the app does and waits until its config answer has started the polling. */
	public static void initSdk(Activity activity) throws InterruptedException {
		assertTrue(FenberixAds.initSdk(activity, "app-1"));
		waitFor("the config answer", () -> receiving("self_polling_broadcast_action"));
	}

	public static boolean receiving(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
	}

	/** Whether the stand-in got the win notice of the named ad and the SHOW report of the same request. */
	public static boolean shown(AdServer server, String ad) {
		synchronized (server.wins) {
			for (String win : server.wins) {
				if (win.contains("ad=" + ad + "&")) {
					String requestId = win.substring(win.indexOf("request_id=") + "request_id=".length());
					for (JsonObject report : server.reports("SHOW")) {
						if (requestId.equals(report.get("requestId").getAsString())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** The first view of this class in the tree, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every text shown below the view, joined by new lines. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		if (root instanceof TextView) {
			out.append(((TextView) root).getText()).append('\n');
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The overlay windows on screen. */
	public static List<View> overlays() {
		List<View> found = new ArrayList<View>();
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				found.add(view);
			}
		}
		return found;
	}

	public static final class Events implements AdsShowListener {
		public final List<String> heard = new ArrayList<String>();

		@Override
		public void onAdFailed(String reason) {
			heard.add("failed");
		}

		@Override
		public void onAdReady() {
			heard.add("ready");
		}

		@Override
		public void onAdPresent() {
			heard.add("present");
		}

		@Override
		public void onAdClick() {
			heard.add("click");
		}

		@Override
		public void onAdDismissed() {
			heard.add("dismissed");
		}
	}
}
