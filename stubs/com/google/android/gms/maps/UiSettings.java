/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
