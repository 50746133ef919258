/*
 * Runs as an AsyncTask: doInBackground fetches and parses the reply off the UI thread and turns
 * the encoded points into coordinates with decodePoly, then onPostExecute, on the UI thread, adds
 * them in order to a blue polyline of width 5 on the map of fragment R.id.map. Any exception while
 * fetching, parsing or decoding is printed and becomes a null result, which onPostExecute skips.
 */
package com.dalsarex.bhramar.updates.ui;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalsarex.bhramar.R;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches a Directions XML reply (the url MapActivity built) and draws its route on the map as
 * one line, kept in MapActivity.line. A failed request or an empty route draws nothing.
 */
public class GMapV2Direction extends AsyncTask<Void, Void, ArrayList<LatLng>> {
	private final String url;
	private final MapActivity activity;

	public GMapV2Direction(String url, MapActivity activity) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	protected ArrayList<LatLng> doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			Document doc;
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				in.close();
			}
			NodeList overview = doc.getElementsByTagName("overview_polyline");
			if (overview.getLength() == 0) {
				return null;
			}
			NodeList points = ((org.w3c.dom.Element) overview.item(0)).getElementsByTagName("points");
			// Only the first overview_polyline is read; if it has no points child, item(0) is null
			// and the call throws, which the catch below turns into null.
			return decodePoly(points.item(0).getTextContent());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<LatLng> route) {
		if (route == null || route.isEmpty()) {
			return;
		}
		// The map is looked up here, on the UI thread, each time a route arrives.
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE);
		for (LatLng point : route) {
			options.add(point);
		}
		// The new polyline replaces whatever reference the activity held before.
		activity.line = map.addPolyline(options);
	}

	/** Decodes Google's encoded polyline format (five-bit chunks, 1e5 degrees). */
	static ArrayList<LatLng> decodePoly(String encoded) {
		// Each character minus 63 gives a 5-bit chunk, lowest chunk first, with 0x20 set on every
		// chunk of a value except its last; values alternate latitude then longitude. Example:
		// "AA" gives chunks 2 and 2, each decodes to 1, so one point at (0.00001, 0.00001).
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// A string that ends in the middle of a value makes charAt throw;
					// doInBackground catches it and returns null.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The low bit carries the sign: result 2 decodes to 1, result 3 to ~1 = -2.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// Each pair is an offset from the previous point, and the first one is an offset from
			// (0, 0).
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
