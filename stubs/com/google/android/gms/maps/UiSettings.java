/*
 * A plain stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it draws no map, markers or lines; a tap on its view picks that point.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
