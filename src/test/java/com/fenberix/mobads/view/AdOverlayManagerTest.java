/*
 * Checks ads shown as overlay windows through initFloatingWindow and FloatingAd. It covers where
 * each slot type places its window, what happens with an unhandled creative, page clicks, app
 * downloads and failed downloads, and how the full-screen close timer behaves. setUp resets the
 * shared AdServer and starts the SDK, and tearDown calls onDestory so that no overlay outlives its
 * test. show queues one server entry, asks for an overlay, and returns the only overlay window
 * once present is heard.
 */
package com.fenberix.mobads.view;

import static com.fenberix.mobads.AdTestSupport.find;
import static com.fenberix.mobads.AdTestSupport.initSdk;
import static com.fenberix.mobads.AdTestSupport.overlays;
import static com.fenberix.mobads.AdTestSupport.shown;
import static com.fenberix.mobads.AdTestSupport.texts;
import static com.fenberix.mobads.AdTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.fenberix.mobads.AdTestSupport.Events;
import com.fenberix.mobads.FloatingAd;
import com.fenberix.mobads.api.FenberixAds;
import com.fenberix.mobads.constants.FenberixAdsConstants;

import org.cocos2dx.lua.UserAgreementActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdOverlayManagerTest {
	private AdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = AdServer.shared();
		server.reset();
		activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		initSdk(activity);
	}

	@After
	public void tearDown() {
		FenberixAds.onDestory();
	}

	private View show(String type, String entry) throws Exception {
		server.serveNext(entry);
		Events events = new Events();
		FenberixAds.initFloatingWindow(activity, events, type);
		// Requiring both present and exactly one window makes sure the window returned is the one
		// this call added.
		waitFor("the overlay", () -> events.heard.contains("present") && overlays().size() == 1);
		return overlays().get(0);
	}

	private WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	/**
	 * Each call takes the next recorded started activity and consumes it. It returns null when
	 * none was started.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void overlaysShowAtTheBottomInTheCentreAndFullScreen() throws Exception {
		View bottom = show("1", "banner-text");
		assertEquals(Gravity.BOTTOM, params(bottom).gravity);
		assertTrue(texts(bottom).contains("Xuzhou Tea House"));
		waitFor("SHOW and the win notice", () -> shown(server, "banner-text"));
		// Removes the bottom overlay, so the next show again finds exactly one window.
		FenberixAds.onDestory();
		assertTrue(overlays().isEmpty());

		View centre = show("2", "interstitial-image");
		assertEquals(Gravity.CENTER, params(centre).gravity);
		find(centre, ImageButton.class).performClick();
		assertTrue(overlays().isEmpty());

		View full = show("3", "splash-image");
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(full).height);
		// The full-screen overlay closes by itself after five seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void anUnknownCreativeTypeAddsNoWindowReportsNoShowAndLeavesTheNextShowWorking() throws Exception {
		for (String type : new String[] {"3", "2"}) {
			// For both the full-screen and the centre slot, this entry is answered (ready is
			// heard) but never presented, and no window is added.
			server.serveNext("overlay-video");
			Events events = new Events();
			FenberixAds.initFloatingWindow(activity, events, type);
			waitFor("the answer", () -> events.heard.contains("ready"));
			assertFalse(events.heard.contains("present"));
		}
		assertTrue(overlays().isEmpty());
		// Lets any pending delayed work run before a working ad is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View centre = show("2", "interstitial-image");
		waitFor("SHOW and the win notice", () -> shown(server, "interstitial-image"));
		// The unhandled creative recorded no win notice paired with a SHOW report.
		assertFalse(shown(server, "overlay-video"));
		find(centre, ImageButton.class).performClick();
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void clickOnAPageAdReportsItAndOpensItsUrl() throws Exception {
		View centre = show("2", "interstitial-image");
		// A click on the view with id 10000 closes the overlay, starts ACTION_VIEW on the page URL
		// and sends a CLICK report.
		centre.findViewById(10000).performClick();
		assertTrue(overlays().isEmpty());
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(AdServer.BASE + "/page.html", opened.getDataString());
		waitFor("CLICK", () -> !server.reports("CLICK").isEmpty());
	}

	@Test
	public void clickOnAnAppAdDownloadsItInPartsAndAsksToInstallIt() throws Exception {
		View centre = show("2", "interstitial-text-app");
		// For an app ad, the click saves the apk under apk_path, named after the ad. The file must
		// match the served stub byte for byte. A notification appears, the install intent points
		// at that file with the package-archive type, and a DOWNLOAD report is sent.
		centre.findViewById(10000).performClick();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the install notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		File apk = new File(FenberixAdsConstants.apk_path, "Star Puzzle.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/app/star-puzzle.apk").toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		waitFor("DOWNLOAD", () -> !server.reports("DOWNLOAD").isEmpty());
	}

	@Test
	public void failedDownloadShowsTheFailureAndInstallsNothing() throws Exception {
		View centre = show("2", "interstitial-lost-app");
		centre.findViewById(10000).performClick();
		// The failed download ends in a toast with exactly this text, and the null nextStarted
		// proves that no install screen was started.
		waitFor("the failure toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}

	@Test
	public void aClickedFullScreenAdsTimerSparesTheNextOne() throws Exception {
		Events events = new Events();
		server.serveNext("splash-image");
		new FloatingAd(activity, true).loadAd(1, "3", events);
		waitFor("the first overlay", () -> overlays().size() == 1);
		// Clicking the view with id 10004 removes the first overlay before its five seconds are
		// up.
		overlays().get(0).findViewById(10004).performClick();
		assertTrue(overlays().isEmpty());
		// Worked timeline: the first overlay is shown at 0 s and the looper reaches 4 s. The
		// second overlay is then shown at about 4 s, and two more seconds bring the looper to 6 s,
		// past the first ad's 5 s, yet the second overlay is still up. Three more seconds reach 9
		// s, which is five seconds after the second was shown, and it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		server.serveNext("splash-image");
		new FloatingAd(activity, true).loadAd(1, "3", events);
		waitFor("the second overlay", () -> overlays().size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, overlays().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(overlays().isEmpty());
	}
}
