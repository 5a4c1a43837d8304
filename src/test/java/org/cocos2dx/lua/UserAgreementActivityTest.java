/*
 * Checks the activity the other tests host the SDK in: its text view shows the user agreement
 * string, and the app's Application is AdsApplication.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dashengzhangyou.pykf.xuzhou.R;
import com.fenberix.mobads.libs.AdsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

	@Test
	public void showsTheUserAgreementText() {
		UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		TextView content = activity.findViewById(R.id.tv_cotent);
		assertEquals(activity.getString(R.string.user_agreement), content.getText().toString());
		// The text must also start with the agreement's heading, not just equal the resource.
		assertTrue(content.getText().toString().startsWith("User Agreement"));
	}

	@Test
	public void theAppsApplicationIsAdsApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AdsApplication);
	}
}
