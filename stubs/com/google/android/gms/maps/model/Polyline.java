/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;

	public Polyline(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
