/*
 * A plain stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it draws no map, markers or lines; a tap on its view picks that point.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A plain grey view instead of map tiles. A tap hands the point under the finger to the map's click
 * listener, read as a flat map around the camera target at the camera zoom.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext());
	}

	private class MapView extends View {
		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(229, 227, 223));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP && map.onMapClickListener != null) {
				CameraPosition c = map.cameraPosition;
				double degreesPerPixel = 360 / (256 * Math.pow(2, c.zoom));
				map.onMapClickListener.onMapClick(new LatLng(c.target.latitude - (event.getY() - getHeight() / 2f) * degreesPerPixel,
						c.target.longitude + (event.getX() - getWidth() / 2f) * degreesPerPixel));
			}
			return true;
		}
	}
}
