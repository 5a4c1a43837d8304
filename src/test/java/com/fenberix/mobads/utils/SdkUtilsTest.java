/*
 * Checks two helpers on their own: the OS version object that DeviceInfo builds from the release
 * string, as JsonUtils serializes it, and how AdRecord instances compare in a HashSet.
 */
package com.fenberix.mobads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.fenberix.mobads.gson.JsonUtils;
import com.fenberix.mobads.protocols.bd.AdRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

	@Test
	public void aReleaseNamedByOneNumberGivesItsOsVersion() {
		// Android 15 names its release "15".
		assertEquals("{\"major\":" + Build.VERSION.RELEASE + ",\"minor\":0,\"micro\":0}",
				JsonUtils.toStringJson(DeviceInfo.getOsVersion()));
	}

	@Test
	public void recordsOfOneAdAreOneInAHashSet() {
		// Equality and hashing go by the ad id alone. The two records that differ only in media id
		// collapse to one, and a record with just the same ad id is found.
		Set<AdRecord> records = new HashSet<AdRecord>();
		for (String label : new String[] {"Star Puzzle", "Star Puzzle 2"}) {
			AdRecord record = new AdRecord();
			record.setAdId("com.example.starpuzzle");
			record.setMediaId(label);
			records.add(record);
		}
		assertEquals(1, records.size());
		AdRecord same = new AdRecord();
		same.setAdId("com.example.starpuzzle");
		assertTrue(records.contains(same));
	}
}
