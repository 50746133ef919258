/*
 * Fetches the full details of one place off the main thread, then either adds a row to a shared,
 * distance-sorted list view or, when there is no activity, stores the place as a new update. The
 * constructor runs on the caller's thread and loads the stored "ALL" and "HOT" updates for the
 * duplicate check. doInBackground fetches the details for the reference passed to execute, and
 * onPostExecute builds the row and the Update from them. Many tasks share one row list, so each
 * one that finishes re-sorts and rebinds the whole list.
 */
package com.dalsarex.bhramar.nearby.server;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.nearby.model.GooglePlaces;
import com.dalsarex.bhramar.nearby.model.PlaceDetails;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class LoadSinglePlaceDetailsAsync extends
		AsyncTask<String, String, String> {
	// KEY Strings
	public static String KEY_REFERENCE = "reference"; // id of the place
	public static String KEY_NAME = "name"; // name of the place
	public static String KEY_VICINITY = "vicinity"; // Place area name
	public static String KEY_PHONE = "phone"; // phone number of the place
	public static String KEY_DISTANCE = "distance";

	PlaceDetails placeDetails;
	GooglePlaces googlePlaces;
	Activity activity;
	/**
	 * A per-place map from the caller that already holds KEY_REFERENCE; this task adds the display
	 * fields to it.
	 */
	HashMap<String, String> map;
	/**
	 * Shared by every task started for the same search; rows pile up here as each task finishes.
	 */
	ArrayList<HashMap<String, String>> _placesListItems;
	ArrayList<Update> newUpdates;
	/**
	 * Snapshot of the stored updates, used only to skip places already saved.
	 */
	ArrayList<Update> existingUpdatesInDb = null;
	private ListView listView;
	String keyword;
	Context context;
	View view;

	public LoadSinglePlaceDetailsAsync(Activity a, Context context,
			String keyword, HashMap<String, String> map,
			ArrayList<HashMap<String, String>> placesListItems,
			ArrayList<Update> newUpdates, View v) {
		try {
			this.map = map;
			_placesListItems = placesListItems;
			this.newUpdates = newUpdates;
			view = v;
			activity = a;
			this.context = context;
			this.keyword = keyword;
			if (a != null) {
				// The list view is only looked up when there is an activity; without one, the task
				// only saves updates.
				listView = (ListView) view.findViewById(R.id.list);
			}
			int uid = ProfileServiceManager.getUserIdInSession(context);
			existingUpdatesInDb = UpdatesServiceManager.readSpecifiedUpdates(
					context, uid, "ALL", null);

			// Merges the "HOT" updates into the "ALL" list, or uses the "HOT" list alone if the
			// first read gave null.
			if (existingUpdatesInDb != null) {
				existingUpdatesInDb.addAll(UpdatesServiceManager
						.readSpecifiedUpdates(context, uid,
								"HOT", null));
			} else
				existingUpdatesInDb = UpdatesServiceManager
						.readSpecifiedUpdates(context, uid,
								"HOT", null);
		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(String... args) {
		try {
			String reference = args[0];
			googlePlaces = new GooglePlaces();
			// If this throws, placeDetails stays null and onPostExecute does nothing.
			placeDetails = googlePlaces.getPlaceDetails(reference);
		} catch (Exception e) {
		}
		return null;
	}

	protected void onPostExecute(String file_url) {
		try {
			// Nothing is shown or saved once the user is no longer in session.
			if (ProfileServiceManager.isUserInSession(context)) {
				// check if execution was successful
				if (null != placeDetails) {
					String status = placeDetails.status;
					if (status.equals("OK")) {
						if (placeDetails.result != null) {
							// Apostrophes are removed from the name and address, so "Joe's"
							// becomes "Joes".
							String name = placeDetails.result.name == null ? null
									: placeDetails.result.name.replaceAll("'", "");
							String imagePath = placeDetails.result.icon;
							String address = placeDetails.result.formatted_address == null ? null
									: placeDetails.result.formatted_address.replaceAll("'", "");
							String phone = placeDetails.result.formatted_phone_number;
							String latitude = Double
									.toString(placeDetails.result.geometry.location.lat);
							String longitude = Double
									.toString(placeDetails.result.geometry.location.lng);
							// The id joins latitude, name and longitude; for example 12.5, "Cafe"
							// and 77.1 give "12.5Cafe77.1".
							String UpdateId = latitude + name + longitude;

							Location locationSource = GpsTracker
									.getCurrentLocation(
											context,
											ProfileServiceManager
													.getUserIdInSession(context));
							Location locationDest = null;
							double distance = 0;
							String distanceStr = "";

							// Without a current location, no row and no update are made for this
							// place.
							if (locationSource != null) {
								locationDest = new Location("D");
								locationDest.setLatitude(Double
										.parseDouble(latitude));
								locationDest.setLongitude(Double
										.parseDouble(longitude));

								distance = UpdatesServiceManager.calDistance(
										locationSource, locationDest);

								// The US locale fixes the decimal separator as a dot, so the
								// comparator's Float.parseFloat can read the value back; 1.236
								// becomes "1.24".
								DecimalFormat df = new DecimalFormat("0.00",
										DecimalFormatSymbols.getInstance(Locale.US));
								distanceStr = df.format(distance);

								if (name == null)
									name = "Not present";

								if (address == null)
									address = "Not present";

								if (phone == null)
									phone = "Not present";

								if (latitude == null)
									latitude = "Not present";

								if (longitude == null)
									longitude = "Not present";

								// check if list view is present
								if (activity != null) {
									map.put(KEY_NAME, name);
									map.put(KEY_VICINITY, address);
									map.put(KEY_PHONE, phone);
									map.put(KEY_DISTANCE, distanceStr);
									_placesListItems.add(map);
								}

								// The Update is first built with only its id, so contains depends
								// on how Update's equals compares it with the stored ones.
								Update Update = new Update();
								Update.setUpdateIdOnServer(UpdateId);
								// check if duplicate update. If not then only add
								// to db.
								if (!existingUpdatesInDb.contains(Update)) {
									// A fresh list is made here, so only this place's update is
									// saved, not the caller's list.
									newUpdates = new ArrayList<Update>();
									Update.setIsHot("false");
									Update.setIsOfInterest("true");
									Update.setDealSave("false");
									Update.setStoreName(name);
									Update.setAddress(address);
									Update.setUpdateIdOnServer(UpdateId);
									Update.setPhoneNumber(phone);
									Update.setLat(latitude);
									Update.setLon(longitude);
									Update.setImgpathFromUrl(context, imagePath);
									Update.setKeywordMatched(keyword);

									newUpdates.add(Update);
								}
							}
						}
						// Every row in the shared list holds KEY_DISTANCE, since rows are only
						// added after a distance is formatted; rows sort nearest first.
						Collections.sort(_placesListItems,
								new Comparator<HashMap<String, String>>() {

									@Override
									public int compare(HashMap<String, String> lhs,
											HashMap<String, String> rhs) {
										float r1 = Float.parseFloat(lhs
												.get(KEY_DISTANCE));
										float r2 = Float.parseFloat(rhs
												.get(KEY_DISTANCE));

										if (r1 > r2)
											return 1;
										else if (r1 < r2)
											return -1;
										else
											return 0;
									}
								});
						// Rebuilding the adapter from the shared list shows every row added by the
						// tasks that have finished so far.
						if (activity != null) {
							ListAdapter adapter = new SimpleAdapter(activity,
									_placesListItems, R.layout.list_item_24_7,
									new String[] { KEY_NAME, KEY_VICINITY,
											KEY_PHONE, KEY_DISTANCE }, new int[] {
											R.id.name, R.id.vincity, R.id.phone,
											R.id.distance });
							// Adding data into listview
							listView.setAdapter(adapter);
						} else {
							// This branch saves updates only when there is no activity, and then
							// signals the inbox with done(false).
							if (newUpdates != null && newUpdates.size() != 0) {
								// Store the new records
								UpdatesServiceManager.createUpdates(context,
										newUpdates,
										ProfileServiceManager
												.getUserIdInSession(context));
								InboxFragment.done(false);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
