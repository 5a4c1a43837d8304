/*
 * Exercises the game-side helpers: the device-info JSON, files on external storage and zip
 * extraction, icons downloaded into a cache, and how AsyncTaskNet hands results to the UI thread.
 * Each test builds a fresh activity and sets only the Robolectric shadows it reads. The icon test
 * runs its own loopback HTTP server and waits on the results with waitFor.
 */
package org.cocos2dx.util;

import static com.fenberix.mobads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.UserAgreementActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
	}

	@Test
	public void deviceInfoDescribesTheDevice() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Sets every source the JSON draws on: the phone ids, a GPS fix at a known position, and a
		// connected Wi-Fi network.
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSubscriberId("460000000000002");
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.26);
		here.setLongitude(117.18);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A device names its network's type; Robolectric's network info leaves the name out.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

		JSONObject info = new JSONObject(DeviceInfo.getDeviceInfo(activity));
		assertEquals("860000000000001", info.getString("imei"));
		assertEquals("460000000000002", info.getString("imsi"));
		// phoneSystem carries the SDK level as a number, while cmd, appVersion and version carry
		// the fixed values checked here.
		assertEquals(Build.VERSION.SDK_INT, info.getInt("phoneSystem"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(1, info.getInt("appVersion"));
		assertEquals("1.0.0", info.getString("version"));
		assertEquals(DeviceInfo.NET_STATE_WIFI, info.getInt("netmode"));
		assertEquals(1001, info.getInt("cmd"));
		assertEquals(34.26, info.getDouble("latitude"), 1e-9);
		assertEquals(117.18, info.getDouble("longitude"), 1e-9);
	}

	@Test
	public void filesRoundTripBase64CodedAndZipsExtractInsideTheTarget() throws Exception {
		// Storage is mounted, so writeSdcard writes under SAVE_ROUTE on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FilesUtils.writeSdcard("save.dat", "level 7, 徐州");
		assertEquals("level 7, 徐州", FilesUtils.readSdCard("save.dat"));
		File stored = new File(Environment.getExternalStorageDirectory() + RouteData.SAVE_ROUTE, "save.dat");
		// The stored file does not hold the plain text, yet readSdCard gives that text back.
		assertFalse(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("level"));
		// getSDPath returns the app's files directory here.
		assertEquals(activity.getFilesDir().toString(), FilesUtils.getSDPath(activity));

		File zip = new File(activity.getCacheDir(), "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The second entry's name climbs one level, so extraction must not put it in the cache
		// directory that contains the target.
		for (String name : new String[] {"maps/one.txt", "../escaped.txt"}) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
		File target = new File(activity.getCacheDir(), "out");
		FilesUtils.unZipFile(zip.getPath(), target.getPath());
		assertEquals("maps/one.txt", new String(Files.readAllBytes(new File(target, "maps/one.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(activity.getCacheDir(), "escaped.txt").exists());
		// Extraction deletes the zip afterwards.
		assertFalse(zip.exists());
	}

	@Test
	public void imagesUnder60KbAreDownloadedOnceIntoTheIconCache() throws Exception {
		final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 takes any free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			hits.add(exchange.getRequestURI().getPath());
			// Paths containing "big" get 70 KB and all others 2 KB, which puts the two images on
			// either side of the 60 KB limit.
			byte[] body = new byte[exchange.getRequestURI().getPath().contains("big") ? 70 * 1024 : 2048];
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
			Handler handler = new Handler(Looper.getMainLooper());
			File small = new File(ImageUtil.getIconPath(activity, base + "small.png"));
			ImageUtil.getImageAddress(activity, base + "small.png", handler);
			waitFor("the small image", () -> small.length() == 2048);
			// Once the file is cached, a second call sends no request, so hits stays at 1.
			ImageUtil.getImageAddress(activity, base + "small.png", handler);
			assertEquals(1, hits.size());

			File big = new File(ImageUtil.getIconPath(activity, base + "big.png"));
			ImageUtil.getImageAddress(activity, base + "big.png", handler);
			// The big image is requested, but after a short wait no non-empty file exists for it.
			waitFor("the big image's request", () -> hits.size() == 2);
			Thread.sleep(200);
			assertFalse(big.exists() && big.length() > 0);

			// A name that climbs out of the icon directory gives an empty path.
			assertEquals("", ImageUtil.getIconPath(activity, "a/../../../outside.png"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Records what onAfterUIRun received and on which thread it ran. "not called" marks that it
	 * has not run yet.
	 */
	private static final class Task extends AsyncTaskNet.AsyncTaskEneity {
		final boolean fail;
		String result = "not called";
		boolean onMainThread;

		Task(boolean fail) {
			this.fail = fail;
		}

		@Override
		public String onThreadRun() {
			if (fail) {
				// The thrown exception stands for a failed background run.
				throw new IllegalStateException("no network");
			}
			return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
		}

		@Override
		public void onAfterUIRun(String result) {
			this.result = result;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Test
	public void asyncTasksHandTheirResultToTheUiThreadUnlessBackWasPressed() throws Exception {
		Task task = new Task(false);
		AsyncTaskNet.start(activity, "loading", true, task);
		waitFor("the result", () -> !"not called".equals(task.result));
		// onThreadRun ran off the main looper, and onAfterUIRun ran on it.
		assertEquals("background", task.result);
		assertTrue(task.onMainThread);

		Task failing = new Task(true);
		AsyncTaskNet.start(activity, "", false, failing);
		waitFor("the failure", () -> !"not called".equals(failing.result));
		// After onThreadRun throws, onAfterUIRun is still called, with null.
		assertNull(failing.result);

		Task abandoned = new Task(false);
		// With backPressed set before start, onAfterUIRun is not called.
		abandoned.backPressed = true;
		AsyncTaskNet.start(activity, "loading", true, abandoned);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("not called", abandoned.result);
	}
}
