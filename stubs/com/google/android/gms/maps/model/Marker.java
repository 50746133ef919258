/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
