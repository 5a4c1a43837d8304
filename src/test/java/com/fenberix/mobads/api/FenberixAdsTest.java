/*
 * Drives the ads SDK end to end under Robolectric against the shared AdServer, which records auth
 * records, ad requests, win notices and reports. setUp resets that server and builds a fresh
 * UserAgreementActivity, and tearDown calls onDestory so that receivers, alarms and shown ads from
 * one test do not leak into the next. Most tests first call initSdk, which waits until the config
 * answer has registered the self-polling receiver. They then ask for a slot type ("1" for banner,
 * "2" for interstitial, "3" for splash, as the test names use them) and wait on listener events,
 * server records or views. Answers arrive asynchronously, so every check goes through waitFor, or
 * a sleep followed by idling the main looper.
 */
package com.fenberix.mobads.api;

import static com.fenberix.mobads.AdTestSupport.find;
import static com.fenberix.mobads.AdTestSupport.initSdk;
import static com.fenberix.mobads.AdTestSupport.overlays;
import static com.fenberix.mobads.AdTestSupport.shown;
import static com.fenberix.mobads.AdTestSupport.receiving;
import static com.fenberix.mobads.AdTestSupport.texts;
import static com.fenberix.mobads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenberix.mobads.AdTestSupport.Events;
import com.fenberix.mobads.BannerAd;
import com.fenberix.mobads.constants.FenberixAdsConstants;
import com.fenberix.mobads.dialog.AdDialog;
import com.fenberix.mobads.dialog.AdWebDialog;
import com.fenberix.mobads.utils.DeviceInfo;
import com.fenberix.mobads.utils.FileUtils;
import com.fenberix.mobads.utils.ScreenUtils;
import com.fenberix.mobads.view.BannerAdView;
import com.fenberix.mobads.view.NativeAdView;

import org.cocos2dx.lua.UserAgreementActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FenberixAdsTest {
	/**
	 * These are the Intent actions of the SDK's two receivers. receiving(SELF) is how these tests
	 * tell whether polling is running.
	 */
	private static final String SELF = "self_polling_broadcast_action";
	private static final String USER = "user_broadcast_action";
	/**
	 * The AdServer is one shared instance across all tests. It records what the SDK sends and
	 * serves the entries queued with serveNext.
	 */
	private AdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = AdServer.shared();
		// Because the server is shared, reset clears the records and queued answers left by the
		// previous test. Every count such as server.gets.size() depends on this.
		server.reset();
		activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Undoes initSdk and any ads that were shown, so the next test's receiver, alarm and
		// overlay checks start from nothing.
		FenberixAds.onDestory();
	}

	private AlarmManager alarms() {
		return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	/** Shows a banner; the stand-in serves the named entry, or its default. */
	private Events banner(String entry) throws Exception {
		// A null entry leaves the server's default answer in place, for tests that only care about
		// timing.
		if (entry != null) {
			server.serveNext(entry);
		}
		Events events = new Events();
		FenberixAds.initInnerWindow(activity, events, "1");
		// The wait is on present rather than ready, because callers look for the banner view right
		// after this returns.
		waitFor("the banner", () -> events.heard.contains("present"));
		return events;
	}

	/** Lets the time pass on the main looper, then checks that no ad request went out. */
	private void assertNoRequestWithin(Duration time) throws Exception {
		// Takes a snapshot of the request count, so the last line catches any request that was
		// fired during the idled time.
		int gets = server.gets.size();
		// idleFor runs the delayed work that is due. The sleep then gives a request started by
		// that work time to reach the server, and the second idle runs whatever that request
		// posted back.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gets, server.gets.size());
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void initSdkSendsTheAuthRecordAndStartsPollingOnceTheConfigParses() throws Exception {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before initSdk, so the device record built for the first
		// request tries GPS.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		initSdk(activity);
		// With no last fix, the request's device record listens for one GPS fix, then stops.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// A single simulated fix must both reach the listener and make it unregister, which the
		// empty list then proves.
		shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// The auth record is sent on its own, so it is awaited rather than assumed present once
		// initSdk returns.
		waitFor("the auth record", () -> server.auths.size() == 1);
		assertEquals("app-1", server.auths.get(0).get("appId").getAsString());
		// So far there is exactly one ad request, the config request, sent with slot type "3" and
		// requestType 2.
		assertEquals(1, server.gets.size());
		assertEquals("3", server.gets.get(0).getAsJsonObject("adslot").get("type").getAsString());
		assertEquals(2, server.gets.get(0).get("requestType").getAsInt());
		// Polling also schedules an alarm, which onDestory must later cancel.
		assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void initSdkWithoutAnAppIdReturnsFalseAndSendsNothing() throws Exception {
		// An empty app id and a null activity are both rejected up front with false.
		assertFalse(FenberixAds.initSdk(activity, ""));
		assertFalse(FenberixAds.initSdk(null, "app-1"));
		// There is no event to wait for here, so a fixed sleep plus an idle gives any request that
		// was wrongly started the chance to show up before the emptiness checks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.auths.isEmpty());
		assertTrue(server.gets.isEmpty());
	}

	@Test
	public void withoutThePhoneStatePermissionTheDeviceIdIsTheAndroidIdAndTheConfigRetryEnds() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With the phone-state permission denied, getDeviceId returns the ANDROID_ID that is set
		// here.
		shadowOf(phone).setReadPhoneStatePermission(false);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", DeviceInfo.getDeviceId(activity));
		assertTrue(FenberixAds.initSdk(activity, "app-1"));
		// initSdk still returns true, but right after it the self-polling receiver is not
		// registered.
		assertFalse(receiving(SELF));
	}

	@Test
	public void bannerShowsTheServedAdAtTheBottomAndQueuesItsRefresh() throws Exception {
		initSdk(activity);
		Events events = banner("banner-text");
		// The index check fixes the order: ready is heard before present.
		assertEquals("ready", events.heard.get(0));
		BannerAdView banner = find(content(), BannerAdView.class);
		assertTrue(texts(banner).contains("Xuzhou Tea House"));
		// One more idle lets layout run, so getTop and getBottom hold real positions.
		shadowOf(Looper.getMainLooper()).idle();
		View strip = banner.findViewById(98);
		// The strip's bottom, measured in content coordinates, must be the content's bottom edge.
		// For example, a banner top of 1700 plus a strip bottom of 220 equals a content height of
		// 1920.
		assertEquals(content().getHeight(), banner.getTop() + strip.getBottom());
		assertTrue(strip.getHeight() < content().getHeight() / 2);
		// shown() requires a SHOW report carrying the same request id as this ad's win notice.
		waitFor("SHOW and the win notice", () -> shown(server, "banner-text"));

		int gets = server.gets.size();
		// The default refresh delay fits within three minutes of looper time, after which exactly
		// one more request must follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		waitFor("the refresh", () -> server.gets.size() == gets + 1);
	}

	@Test
	public void bannerIntervalSetsTheRefreshInMinutes() throws Exception {
		initSdk(activity);
		// The interval is in minutes and is set before the banner loads, so one minute of looper
		// time is enough for the next request.
		FenberixAds.setBannerInterval(1);
		banner(null);
		int gets = server.gets.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		waitFor("the refresh", () -> server.gets.size() == gets + 1);
	}

	@Test
	public void interstitialShowsAdDialogThatItsCloseButtonDismisses() throws Exception {
		initSdk(activity);
		Events events = new Events();
		FenberixAds.initInnerWindow(activity, events, "2");
		// Waits on the dialog's type, because the dialog only exists once the answer has arrived.
		waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(events.heard.contains("present"));
		// The first ImageButton in the dialog is its close button. Clicking it dismisses the
		// dialog at once and fires dismissed.
		find(dialog.getWindow().getDecorView(), ImageButton.class).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(events.heard.contains("dismissed"));
	}

	@Test
	public void interstitialIconAdGetsItsViewOnceTheIconArrives() throws Exception {
		// Pictures decode only from real image files, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The cached icon file is named by the md5 of its URL. Deleting it makes this test
		// download the icon instead of reading one left by an earlier run.
		new File(FenberixAdsConstants.pic_path, FileUtils.md5(AdServer.BASE + "/img/icon.png")).delete();
		initSdk(activity);
		server.serveNext("splash-icon");
		Events events = new Events();
		FenberixAds.initInnerWindow(activity, events, "2");
		waitFor("the icon ad", () -> events.heard.contains("present"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View shown = dialog.getWindow().getDecorView();
		assertTrue(texts(shown).contains("Star Puzzle"));
		// The image view with id 103 holds a drawable only after the downloaded icon has decoded.
		assertNotNull(((ImageView) shown.findViewById(103)).getDrawable());
		find(shown, ImageButton.class).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAdWhosePictureIsLostReportsTheFailureAndNoShow() throws Exception {
		// With invalid image data refused, the lost picture must make the ad fail for each of the
		// three slot types.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		initSdk(activity);
		for (String type : new String[] {"1", "2", "3"}) {
			server.serveNext("lost-image");
			Events events = new Events();
			FenberixAds.initInnerWindow(activity, events, type);
			waitFor("the failure", () -> events.heard.contains("failed"));
			assertFalse(events.heard.contains("present"));
		}
		// None of the three failed ads may have sent a SHOW report.
		assertTrue(server.reports("SHOW").isEmpty());
	}

	@Test
	public void loadAdReplacesTheBannerViewInsteadOfAddingAnother() throws Exception {
		initSdk(activity);
		Events events = new Events();
		BannerAd banner = new BannerAd(activity, "1", content(), events);
		// Both loads run on the same BannerAd. The second answer must replace the first view, so
		// content ends up with exactly one BannerAdView child.
		banner.loadAd(1);
		banner.loadAd(1);
		waitFor("both answers", () -> events.heard.stream().filter("present"::equals).count() == 2);
		int banners = 0;
		for (int i = 0; i < content().getChildCount(); i++) {
			banners += content().getChildAt(i) instanceof BannerAdView ? 1 : 0;
		}
		assertEquals(1, banners);
	}

	@Test
	public void splashFillsTheContentAndClosesAfterFiveSeconds() throws Exception {
		initSdk(activity);
		Events events = new Events();
		FenberixAds.initInnerWindow(activity, events, "3");
		waitFor("the splash", () -> events.heard.contains("present"));
		assertNotNull(find(content(), NativeAdView.class));
		// Five seconds of looper time remove the splash without any click and fire dismissed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(find(content(), NativeAdView.class));
		assertTrue(events.heard.contains("dismissed"));
	}

	@Test
	public void onDestoryUnregistersCancelsAndCloses() throws Exception {
		initSdk(activity);
		// Sets up everything onDestory must undo: a banner, an interstitial, the web page dialog
		// opened by clicking the interstitial's RelativeLayout, and an overlay window.
		Events events = banner(null);
		FenberixAds.initInnerWindow(activity, events, "2");
		waitFor("the interstitial", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RelativeLayout.class).performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page instanceof AdWebDialog && page.isShowing());
		FenberixAds.initFloatingWindow(activity, events, "2");
		waitFor("the overlay", () -> overlays().size() == 1);

		// This single call must unregister polling, cancel the alarm, close the page dialog,
		// remove the overlay and stop the banner refresh.
		FenberixAds.onDestory();
		assertFalse(receiving(SELF));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		assertFalse(page.isShowing());
		assertTrue(overlays().isEmpty());
		assertNoRequestWithin(Duration.ofMinutes(3));
	}

	@Test
	public void clickOnABannerPageAdReportsItAndOpensItInTheWebDialog() throws Exception {
		initSdk(activity);
		Events events = banner("banner-text");
		// A click on the strip with id 98 fires click and sends a CLICK report. It also opens the
		// page URL inside an AdWebDialog.
		find(content(), BannerAdView.class).findViewById(98).performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page instanceof AdWebDialog && page.isShowing());
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		assertEquals(AdServer.BASE + "/page.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(events.heard.contains("click"));
		waitFor("CLICK", () -> !server.reports("CLICK").isEmpty());
	}

	@Test
	public void pollingTicksShowAnOverlayAtMostOncePerFiveMinutes() throws Exception {
		FenberixAds.initTask();
		// The finally block resets the static TASK_IS_REQUEST flag, so that polling state from
		// this test cannot carry into other tests.
		try {
			initSdk(activity);
			assertTrue(receiving(USER));
			int gets = server.gets.size();
			// A self-polling tick requests exactly one ad and shows it as an overlay.
			activity.sendBroadcast(new Intent(SELF));
			waitFor("a polling ad", () -> overlays().size() == 1);
			assertEquals(gets + 1, server.gets.size());
			// A user broadcast sent right after the overlay is ignored, and the request count
			// stays the same, because the last polling ad was shown less than five minutes ago.
			activity.sendBroadcast(new Intent(USER));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(gets + 1, server.gets.size());

			// The last polling ad was shown six minutes ago.
			activity.getSharedPreferences("sp_name", 0).edit()
					.putLong("POLLING_STARTTIME", System.currentTimeMillis() - 6 * 60 * 1000L).commit();
			// With the stored time pushed six minutes back, past the five-minute gap, the next
			// user broadcast sends a request.
			int later = server.gets.size();
			activity.sendBroadcast(new Intent(USER));
			waitFor("the next polling ad", () -> server.gets.size() == later + 1);
		} finally {
			FenberixAdsConstants.TASK_IS_REQUEST = false;
		}
	}

	@Test
	public void aTurnedScreenStopsTheBannerRefresh() throws Exception {
		initSdk(activity);
		banner(null);
		// The screen turns after the banner is up, and from then on no refresh request may go out
		// within three minutes.
		RuntimeEnvironment.setQualifiers("+land");
		assertTrue(ScreenUtils.isLandscape(activity));
		assertNoRequestWithin(Duration.ofMinutes(3));
	}

	@Test
	public void serverFailureAndUnknownSlotReachOnAdFailed() throws Exception {
		initSdk(activity);
		// Only the banner request fails, because initSdk's config request has already succeeded.
		server.failNextGets(1);
		Events failed = new Events();
		FenberixAds.initInnerWindow(activity, failed, "1");
		waitFor("the failure", () -> failed.heard.contains("failed"));
		assertFalse(failed.heard.contains("present"));

		// A plain answer ends in failed whether its status is 200 or 503.
		for (int status : new int[] {200, 503}) {
			server.answerNextGetPlain(status);
			Events plain = new Events();
			new BannerAd(activity, "1", content(), plain).reloadAd();
			waitFor("the failure of a plain answer " + status, () -> plain.heard.contains("failed"));
		}

		Events unknown = new Events();
		// Slot type "7" is still sent to the server as it stands, and its answer ends in failed
		// without presenting.
		new BannerAd(activity, "7", content(), unknown).reloadAd();
		waitFor("the unknown slot", () -> unknown.heard.contains("failed"));
		assertEquals("7", server.gets.get(server.gets.size() - 1).getAsJsonObject("adslot").get("type").getAsString());
		assertFalse(unknown.heard.contains("present"));
	}

	@Test
	public void configFailureIsRetriedOnce() throws Exception {
		// The config request and its single retry both fail. No third request follows, so the
		// count stays at 2 and polling does not start.
		server.failNextGets(2);
		assertTrue(FenberixAds.initSdk(activity, "app-1"));
		waitFor("the retry", () -> server.gets.size() == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, server.gets.size());
		assertFalse(receiving(SELF));

		// A fresh initSdk now has its first request fail and its retry succeed, which adds two
		// requests: 2 + 2 = 4.
		server.failNextGets(1);
		initSdk(activity);
		assertEquals(4, server.gets.size());
	}

	@Test
	public void clickedSplashStaysPastFiveSeconds() throws Exception {
		initSdk(activity);
		server.serveNext("splash-image");
		Events events = new Events();
		FenberixAds.initInnerWindow(activity, events, "3");
		// The view with id 98 can appear later than the NativeAdView itself, so the wait checks
		// both.
		waitFor("the splash image", () -> find(content(), NativeAdView.class) != null
				&& find(content(), NativeAdView.class).findViewById(98) != null);
		find(content(), NativeAdView.class).findViewById(98).performClick();
		// After a click, the five-second close does not remove the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(find(content(), NativeAdView.class));
	}
}
