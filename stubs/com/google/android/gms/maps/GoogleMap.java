/*
 * A plain stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it draws no map, markers or lines; a tap on its view picks that point.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final UiSettings uiSettings = new UiSettings();
	CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	OnMapClickListener onMapClickListener;

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline();
	}

	public void clear() {
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
