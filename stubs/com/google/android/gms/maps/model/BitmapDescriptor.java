/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
