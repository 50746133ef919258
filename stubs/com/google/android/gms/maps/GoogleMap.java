/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private OnMapClickListener onMapClickListener;
	View view;

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options.getPoints());
		polylines.add(line);
		redraw();
		return line;
	}

	/** Removes all markers and lines; the camera stays. */
	public void clear() {
		markers.clear();
		polylines.clear();
		redraw();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
		redraw();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** A tap on the map at this point: hands it to the click listener, if any. */
	public void click(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	private void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}
}
