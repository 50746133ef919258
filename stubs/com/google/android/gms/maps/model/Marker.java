/*
 * A plain stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it draws no map, markers or lines; a tap on its view picks that point.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	public void showInfoWindow() {
	}
}
