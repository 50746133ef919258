/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
