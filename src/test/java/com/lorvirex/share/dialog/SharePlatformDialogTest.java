/*
 * Checks the share-platform dialog. setUp opens it with the "dark" style and a callback that
 * records the platform and content it receives, then finds its GridView. The tests compare the
 * cells and the grid background with BMPlatform and CustomStyle, tap cells with and without a
 * network, and round-trip every platform name.
 */
package com.lorvirex.share.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.fenberix.mobads.AdTestSupport;
import com.lorvirex.CustomStyle;
import com.lorvirex.share.ShareCallback;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareContent;

import org.cocos2dx.lua.UserAgreementActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePlatformDialogTest {
	private Activity activity;
	/**
	 * The same instance is handed to the dialog, so assertSame can prove that the callback gets it
	 * unchanged.
	 */
	private final ShareContent content = new ShareContent();
	private BMPlatform shared;
	private ShareContent sharedContent;
	private SharePlatformDialog dialog;
	private GridView grid;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		ShareCallback callback = new ShareCallback() {
			@Override
			public void share(BMPlatform platform, ShareContent what) {
				shared = platform;
				sharedContent = what;
			}
		};
		dialog = new SharePlatformDialog(activity, callback, content, "dark");
		dialog.show();
		grid = AdTestSupport.find(dialog.getWindow().getDecorView(), GridView.class);
	}

	@Test
	public void showsEveryOpenedPlatformAndSharesOnTheTappedOne() {
		// There is one cell per opened platform, and each cell is labelled with that platform's
		// name, in order.
		assertEquals(BMPlatform.getOpenedShare().size(), grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
			assertEquals(BMPlatform.getPlatformName(BMPlatform.getOpenedShare().get(i)), cell.getText().toString());
		}
		assertEquals(CustomStyle.getSocialPopUpBg("dark"), ((ShapeDrawable) grid.getBackground()).getPaint().getColor());

		// The cell at position 8 must be QQ. Tapping it shares the original content and closes the
		// dialog.
		grid.performItemClick(null, 8, 8);
		assertSame(BMPlatform.PLATFORM_QQ, shared);
		assertSame(content, sharedContent);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTapWithoutANetworkDoesNothing() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a tap neither calls back nor closes the dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		grid.performItemClick(null, 0, 0);
		assertNull(shared);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void platformNamesRoundTrip() {
		for (BMPlatform platform : BMPlatform.values()) {
			assertSame(platform, BMPlatform.getBMPlatformByName(BMPlatform.getPlatformName(platform)));
		}
		// An unknown name gives null rather than any platform.
		assertNull(BMPlatform.getBMPlatformByName("Nowhere"));
	}
}
