/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition cameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
