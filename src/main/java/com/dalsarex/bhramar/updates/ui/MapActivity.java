/*
 * Shows a Google map in one of two modes: a route from the user's current position to a deal, or a
 * point the user taps and returns to the caller. onCreate reads the current location and the
 * serialized Update, and builds a directions URL from the "Lat"/"Lon" string extras. onResume then
 * picks a mode. With both the current location and the Update's coordinates it places two markers
 * and hands the prebuilt URL to GMapV2Direction. Otherwise each map tap places one marker, and
 * onClickSetLatLon returns its coordinates as a "lat,lon" string.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.GpsTracker;

import java.util.List;
import java.util.Locale;

public class MapActivity extends FragmentActivity {
	
	/**
	 * The last tapped point. A zero in either coordinate counts as "nothing picked" in
	 * onClickSetLatLon, and onClickCancel resets both to zero.
	 */
	private double latOnMap;
	private double lonOnMap;
	static double newLat;
	static double newLon;
	private Location mostRecentLocation = null;
	private MarkerOptions markerOnMap;
	private GoogleMap googleMap;

	private Update dealObject;
	/**
	 * Static, so a value from an earlier instance survives; GeocoderMethod writes it and the tap
	 * listener uses it as the marker title.
	 */
	static String Currentaddress;
	/**
	 * Built in handleGetDirectionsResult and read back through getGmapurl by findDirections; stays
	 * null if building the URL threw.
	 */
	private String gmapurl;
	Polyline line;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		try {
			// Must run before handleGetDirectionsResult, which reads mostRecentLocation to form
			// the route origin.
			getLocation();
			Intent intent = getIntent();
			dealObject = (Update) getIntent().getSerializableExtra("MyObjDetail");
			handleGetDirectionsResult();
			// A missing or non-numeric "Lat"/"Lon" extra throws, and the catch below skips the
			// rest of onCreate, including fetching googleMap; these values are only printed, since
			// handleGetDirectionsResult parses the extras itself.
			double destinationLat = Double.parseDouble(intent.getStringExtra("Lat"));
			double destinationLon = Double.parseDouble(intent.getStringExtra("Lon"));
			String Address=intent.getStringExtra("Addr");
			System.out.println(""+destinationLat+destinationLon);
			getLocation();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FragmentManager fmanager = getSupportFragmentManager();
			Fragment fragment = fmanager.findFragmentById(R.id.map);
			SupportMapFragment supportmapfragment = (SupportMapFragment) fragment;
			// The route branch of onResume uses this reference without fetching it again.
			googleMap = supportmapfragment.getMap();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverse-geocodes mostRecentLocation into its first address line. A null location, a lookup
	 * error or an empty result all leave addresses null, which shows the nw_slow toast and stores
	 * the nw_unavailable text instead.
	 */
	private void GeocoderMethod() {
		try {
			Geocoder geo = new Geocoder(getApplicationContext(), Locale.ENGLISH);
			List<Address> addresses = null;
			try {
				addresses = geo.getFromLocation(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude(), 1);
			} catch (Exception e) {
			}
			if (addresses != null && !addresses.isEmpty()) {
				if (addresses.size() > 0) {
					Currentaddress = addresses.get(0).getAddressLine(0);
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.nw_slow),
						Toast.LENGTH_LONG).show();
				Currentaddress = getResources().getString(R.string.nw_unavailable);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * May yield null, and onResume treats a null location as the tap-to-pick mode.
	 */
	protected void getLocation() {
		mostRecentLocation = GpsTracker.getCurrentLocation(getApplicationContext(),
				ProfileServiceManager.getUserIdInSession(getApplicationContext()));
	}

	protected void onResume() {
		try {
			super.onResume();
			// A null mostRecentLocation leaves start null, which selects the tap-to-pick branch below.
			LatLng start = mostRecentLocation == null ? null
					: new LatLng(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude());
			// Without a dealObject there is no destination, so the tap-to-pick branch runs even
			// when the location is known.
			LatLng end = null;
			if (dealObject != null) {
				end = new LatLng(Double.parseDouble(dealObject.getLat()), Double.parseDouble(dealObject.getLon()));
			}
			if (start == null || end == null) {
				try {
					FragmentManager fmanager = getSupportFragmentManager();
					Fragment fragment = fmanager.findFragmentById(R.id.map);
					SupportMapFragment supportmapfragment = (SupportMapFragment) fragment;
					googleMap = supportmapfragment.getMap();
					if (googleMap != null) {
						// Each tap clears the map, reveals the button_show row and keeps only the
						// newest marker; Currentaddress may still be null here, because
						// GeocoderMethod runs only in the route branch.
						googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
							@Override
							public void onMapClick(LatLng point) {

								googleMap.clear();
								LinearLayout selectButtons = (LinearLayout) findViewById(R.id.button_show);
								selectButtons.setVisibility(View.VISIBLE);
								latOnMap = point.latitude;
								lonOnMap = point.longitude;
								try {
									markerOnMap = new MarkerOptions().position(new LatLng(point.latitude, point.longitude))
											.title(Currentaddress);
									markerOnMap.icon(BitmapDescriptorFactory.fromResource(R.drawable.mascotktn));
									googleMap.addMarker(markerOnMap);

								} catch (Exception e) {
								}
							}
						});
					}
					// A null googleMap throws here and the inner catch skips the camera setup.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(18.53, 73.80))
							.zoom(10).build(); // Sets the zoom
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					googleMap.getUiSettings().setZoomControlsEnabled(true);
				} catch (Exception e) {
				}
			} else {

				try {
					GeocoderMethod();
					try {
						MarkerOptions marker = new MarkerOptions().position(new LatLng(start.latitude, start.longitude))
								.title("Me");
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mascotktn));
						// Each marker has its own try, so a failure on one still lets the other
						// marker and the route go ahead.
						googleMap.addMarker(marker).showInfoWindow();
					} catch (Exception e) {

					}
					try {
						MarkerOptions marker = new MarkerOptions().position(new LatLng(end.latitude, end.longitude))
								.title(dealObject.getStoreName() + " - " + dealObject.getTitle());
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mascotktn));
						googleMap.addMarker(marker).showInfoWindow();
					} catch (Exception e) {

					}
					System.out.println("dealLAt" + Double.parseDouble(dealObject.getLat()) + "dealLon"
							+ Double.parseDouble(dealObject.getLon()));
					System.out.println("CurrLat" + mostRecentLocation.getLatitude() + "CurrLon"
							+ mostRecentLocation.getLongitude());
					// The route is fetched from gmapurl, whose destination came from the
					// "Lat"/"Lon" extras, not from the dealObject coordinates used for the
					// markers.
					findDirections(start.latitude, start.longitude, end.latitude, end.longitude, "driving");
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(start.latitude, start.longitude)).zoom(12).build();
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					googleMap.getUiSettings().setZoomControlsEnabled(true);
				} catch (Exception e) {
				}
			}
			Intent intent = getIntent();
			if (intent != null) {
				// Lowercase "lat"/"lon" double extras, separate from the "Lat"/"Lon" strings,
				// restore an earlier pick; the default 0 means absent, so lat 18.5 with lon 0
				// shows no marker.
				double lat = intent.getDoubleExtra("lat", 0);
				double lon = intent.getDoubleExtra("lon", 0);
				boolean haveLatAndLon = (lon != 0) & (lat != 0);
				if (haveLatAndLon) {
					markerOnMap = new MarkerOptions().position(new LatLng(lat, lon)).title("Last Selected Location");
					markerOnMap.icon(BitmapDescriptorFactory.fromResource(R.drawable.mascotktn));
					googleMap.addMarker(markerOnMap);
					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon))
							.zoom(12).build(); // Sets the zoom
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					googleMap.getUiSettings().setZoomControlsEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClickSetLatLon(View V) {
		new AlertDialog.Builder(this).setTitle("Set your Location").setIcon(R.drawable.attention)
				.setMessage("Is it the right location ?").setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// A tap at (18.52, 73.85) returns "18.52,73.85" under key "HI" with
						// RESULT_OK and closes the activity; a point with either coordinate
						// exactly 0 is refused.
						if (latOnMap != 0.0 && lonOnMap != 0.0) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("HI", new StringBuilder().append(latOnMap).append(",").append(lonOnMap)
									.toString());
							setResult(RESULT_OK, resultIntent);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "Please select Location", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();

	}

	/**
	 * Removes every marker, and resets the stored point so a later confirm is refused until the
	 * user taps again.
	 */
	public void onClickCancel(View V) {
		latOnMap = 0.0;
		lonOnMap = 0.0;
		googleMap.clear();
	}

	/**
	 * Builds the XML directions request. Origin (18.5, 73.8) with extras "18.6"/"73.9" gives
	 * origin=18.5,73.8&destination=18.6,73.9 plus the fixed sensor, units and mode parameters.
	 * Only NumberFormatException is caught here; a null location or a missing extra throws
	 * NullPointerException up to onCreate.
	 */
	public void handleGetDirectionsResult() {
		try {
			LatLng start = new LatLng(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude());
			Intent intent = getIntent();
			double destinationLat = Double.parseDouble(intent.getStringExtra("Lat"));
			double destinationLon = Double.parseDouble(intent.getStringExtra("Lon"));
			LatLng dest = new LatLng(destinationLat, destinationLon);
			if (start != null && dest != null) {
				gmapurl = "http://maps.googleapis.com/maps/api/directions/xml?" + "origin=" + start.latitude + ","
						+ start.longitude + "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&units=metric&mode=driving";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public String getGmapurl() {
		return gmapurl;
	}

	public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong,
			String mode) {

		// Passes the URL and this activity to GMapV2Direction and starts it with execute().
		GMapV2Direction gmp = new GMapV2Direction(getGmapurl(), this);
		gmp.execute();
	}

}
