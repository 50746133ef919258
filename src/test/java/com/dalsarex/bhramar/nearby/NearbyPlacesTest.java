/*
 * Checks the nearby-places lists of LocalUpdateFragment against a local PlacesServer started once
 * for the whole class. openCategory() creates a user with a given home point, logs in, puts
 * LocalUpdateFragment into frameBhramar and taps one category button, idling the main looper after
 * each step. The tests then wait for either the list rows or the empty-text view before asserting.
 */
package com.dalsarex.bhramar.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import geoserve.PlacesServer;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 33: Services near you (LocalUpdateFragment) → places of a type around the user's point, nearest first. */
public class NearbyPlacesTest extends AppTestCase {
	static PlacesServer places;

	@BeforeClass
	public static void startPlaces() {
		places = PlacesServer.start();
		// The server's base address is published in the bhramar.places system property before any
		// test opens a list.
		System.setProperty("bhramar.places", places.base());
	}

	@AfterClass
	public static void stopPlaces() {
		places.stop();
	}

	/** Signs up userName (home "lat-lon", or none) as another device would, logs in and opens the category button's list. */
	static HomeActivity openCategory(String userName, String home, int button) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + userName + "\",\"password\":\"pw\",\"fullName\":\"" + userName
				+ "\",\"homeLocationLatlon\":\"" + home + "\"}");
		HomeActivity a = logIn(userName, "pw");
		// The fragment is swapped in directly by its tag, without going through the menu.
		FragmentControl.replaceFragment(a, "LocalUpdateFragment", R.id.frameBhramar);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void parksAndZoosAroundHomeNearestFirst() throws Exception {
		HomeActivity a = openCategory("asha", "18.5204-73.8567", R.id.btn_parks);
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		String rows = "";
		for (int i = 0; i < 3; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> row = (HashMap<String, String>) list.getAdapter().getItem(i);
			// Each row is a map with the keys name, vicinity, phone and distance; the expected
			// text shows a place with no phone reads Not present.
			rows += row.get("name") + "|" + row.get("vicinity") + "|" + row.get("phone") + "|" + row.get("distance") + "\n";
		}
		// Distances ascend from 2.28 to 4.19 to 7.61, so the list runs nearest first from asha's
		// home at 18.5204-73.8567.
		assertEquals("Lotus Park|Mitra Mandal Road, Pune|020 2000 0103|2.28\n"
				+ "Old Garden|Moledina Road, Pune|Not present|4.19\n"
				+ "City Zoo|Katraj Road, Pune|020 2000 0101|7.61\n", rows);
		assertEquals(View.GONE, a.findViewById(R.id.textViewEmpty).getVisibility());
	}

	@Test
	public void noPlaceOfTheTypeOrNoLocationSaysNoResults() throws Exception {
		HomeActivity a = openCategory("bela", "18.5204-73.8567", R.id.btn_petrol_pumps);
		final TextView empty = (TextView) a.findViewById(R.id.textViewEmpty);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		// Chetan has no home point, so the hospitals list shows the empty text and holds no rows.
		HomeActivity b = openCategory("chetan", "", R.id.btn_hospitals);
		final TextView none = (TextView) b.findViewById(R.id.textViewEmpty);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) b.findViewById(R.id.list)).getCount());
	}
}
