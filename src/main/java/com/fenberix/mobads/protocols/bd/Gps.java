/*
 * Filled only through setters; a default Gson writes all four fields, since primitives are never
 * left out, so any that are unset go out as 0.
 */
package com.fenberix.mobads.protocols.bd;

/**
 * The last known position as sent with an ad request.
 */
public class Gps {
	private int coordinate_type;
	private double longitude;
	private double latitude;
	private long timestamp;

	public void setCoordinate_type(int coordinate_type) {
		this.coordinate_type = coordinate_type;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
