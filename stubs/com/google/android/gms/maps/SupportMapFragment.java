/*
 * A stand-in for the Google Maps Android API, a renderer that no registry serves as a jar, so
 * that the app's MapActivity runs: it keeps markers, lines and the camera in memory.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * A plain view instead of map tiles: it draws the lines and markers in Web Mercator around the
 * camera target, and a tap hands the point under the finger to the map's click listener.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView view = new MapView(inflater.getContext());
		map.view = view;
		return view;
	}

	@Override
	public void onDestroyView() {
		map.view = null;
		super.onDestroyView();
	}

	private class MapView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(229, 227, 223));
		}

		private double worldSize() {
			return 256 * Math.pow(2, map.getCameraPosition().zoom);
		}

		private double[] toScreen(LatLng p) {
			CameraPosition c = map.getCameraPosition();
			double size = worldSize();
			return new double[] { (worldX(p.longitude) - worldX(c.target.longitude)) * size + getWidth() / 2.0,
					(worldY(p.latitude) - worldY(c.target.latitude)) * size + getHeight() / 2.0 };
		}

		private LatLng fromScreen(float x, float y) {
			CameraPosition c = map.getCameraPosition();
			double size = worldSize();
			double wx = worldX(c.target.longitude) + (x - getWidth() / 2.0) / size;
			double wy = worldY(c.target.latitude) + (y - getHeight() / 2.0) / size;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
			return new LatLng(lat, wx * 360 - 180);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint.setStrokeWidth(5);
			for (Polyline line : map.getPolylines()) {
				List<LatLng> points = line.getPoints();
				paint.setColor(Color.BLUE);
				for (int i = 1; i < points.size(); i++) {
					double[] a = toScreen(points.get(i - 1));
					double[] b = toScreen(points.get(i));
					canvas.drawLine((float) a[0], (float) a[1], (float) b[0], (float) b[1], paint);
				}
			}
			paint.setTextSize(28);
			for (Marker marker : map.getMarkers()) {
				double[] p = toScreen(marker.getPosition());
				paint.setColor(Color.RED);
				canvas.drawCircle((float) p[0], (float) p[1], 12, paint);
				if (marker.getTitle() != null) {
					paint.setColor(Color.BLACK);
					canvas.drawText(marker.getTitle(), (float) p[0] + 16, (float) p[1], paint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				map.click(fromScreen(event.getX(), event.getY()));
			}
			return true;
		}
	}

	static double worldX(double lon) {
		return (lon + 180) / 360;
	}

	static double worldY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
