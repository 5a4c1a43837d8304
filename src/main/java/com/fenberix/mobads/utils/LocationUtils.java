/*
 * Returns a GPS position from the last known fix, or else starts GPS updates that fill in the same
 * Gps object later, once the first fix arrives.
 */
package com.fenberix.mobads.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenberix.mobads.protocols.bd.Gps;

public final class LocationUtils {

	public static Gps getLocation(Context context) {
		final Gps gps = new Gps();
		try {
			final LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				gps.setTimestamp(location.getTime());
				gps.setLongitude(location.getLongitude());
				gps.setLatitude(location.getLatitude());
				gps.setCoordinate_type(1);
			} else {
				// The method returns before any update, so the caller gets an empty Gps that may
				// change afterwards when the calling thread's Looper delivers a fix. Requesting
				// updates needs a Looper on this thread; without one, or without location
				// permission, the exception is silently swallowed.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						new LocationListener() {
							@Override
							public void onStatusChanged(String arg0, int arg1,
									Bundle arg2) {
							}

							@Override
							public void onProviderEnabled(String arg0) {
							}

							@Override
							public void onProviderDisabled(String arg0) {
							}

							@Override
							public void onLocationChanged(Location location) {
								// One fix is enough: stop the updates so GPS isn't kept on.
								locationManager.removeUpdates(this);
								gps.setTimestamp(location.getTime());
								gps.setLongitude(location.getLongitude());
								gps.setLatitude(location.getLatitude());
								gps.setCoordinate_type(1);
							}
						});
			}
		} catch (Exception e) {
		}
		return gps;
	}
}
