package com.dalsarex.bhramar.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.AlarmService;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 34: the login starts the location service, which fetches the updates around the user and nudges near one. */
public class LocationServiceTest extends AppTestCase {

	static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	static NotificationManager nm() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text of notification id: its content text, or the title of the service's own view. */
	static String text(int id) {
		Notification n = shadowOf(nm()).getNotification(id);
		if (n == null || shadowOf(n).getContentText() != null)
			return n == null ? null : shadowOf(n).getContentText().toString();
		return ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.notification_title)).getText().toString();
	}

	/** Another user posts an update at a place ("lat-lon"); the user signs up and logs in at the network fix given. */
	static void logInAt(String user, Location fix, String title, String latlon) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"poster\",\"password\":\"pw\",\"fullName\":\"Poster\"}");
		call("POST", "createPublication", "uname=poster&pwd=pw&categoryName=Events&locationName=There&title=" + title + "&latlon=" + latlon);
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + user + "\"}");
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		logIn(user, "pw");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GpsTracker.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GpsTracker.class, started).create().startCommand(0, 1);
	}

	/** The service's last fix is process state: the next test starts without it. */
	@After
	public void processEnds() throws Exception {
		java.lang.reflect.Field f = GpsTracker.class.getDeclaredField("currentLocation");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void loginStartsTheServiceWhichFetchesAndNotifiesTheUpdatesAroundTheUser() throws Exception {
		logInAt("meera", at(19.0590, 72.8410), "Eye camp", "19.0600-72.8400");
		waitUntil(() -> text(0) != null);
		assertEquals("Eye camp", text(0));
		assertEquals("Service Running", text(1002));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(nm()).getNotification(1002).contentView.apply(app, null).findViewById(R.id.notification_service_status).performClick();
		waitUntil(() -> "Service Stopped".equals(text(1002)));
		assertEquals(GpsTracker.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aBelledUpdateNudgesOnlyWhenTheUserIsAtItAndItsAlarmReminds() throws Exception {
		logInAt("nikhil", at(18.5300, 73.8500), "Blood drive", "18.5167-73.8410");
		waitUntil(() -> text(0) != null);
		Application app = RuntimeEnvironment.getApplication();
		int uid = ProfileServiceManager.getUserIdInSession(app);
		Update u = UpdatesServiceManager.readSpecifiedUpdates(app, uid, "ALL", null).get(0);
		// the bell of the detail screen (UpdateDetailFragment.onClickRingBellBtn, which no button calls)
		UpdatesServiceManager.markUpdateAsRingBell(app, u, uid);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.simulateLocation(at(18.5167, 73.9410));
		waitUntil(() -> GpsTracker.getCurrentLocation(app, uid).getLongitude() == 73.9410);
		assertNull(text(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		lm.simulateLocation(at(18.51672, 73.84105));
		waitUntil(() -> text(1) != null);
		assertEquals("Blood drive", text(1));
		// the reminder of the detail screen (setOneTimeAlarm, no caller either), as AlarmManager delivers it when due
		u.setAlarmTime(System.currentTimeMillis() + 60000);
		UpdatesServiceManager.markUpdateAsTimeAlarm(app, u, uid);
		nm().cancelAll();
		app.sendBroadcast(new Intent(app, AlarmService.class).putExtra("DEALID", u.getUpdateIdOnServer()).putExtra("UID", uid)
				.putExtra("MyObjDetail", u));
		waitUntil(() -> text(u.getId()) != null);
		assertEquals("Blood drive", text(u.getId()));
	}

	@Test
	public void aNewFixBringsTheGroupUpdatesAroundIt() throws Exception {
		// far (over the 55 km of the first fetch) from the places of the other tests, which share the server
		logInAt("latika", at(17.6805, 74.0183), "Satara sugar camp", "17.6810-74.0190");
		waitUntil(() -> "Satara sugar camp".equals(text(0)));
		// the first update saved the "MY GROUPS" interest, which the next fetch sends as its keyword
		call("POST", "createConsumer", "{\"userName\":\"ravi\",\"password\":\"pw\",\"fullName\":\"Ravi\"}");
		call("POST", "addToGroup", "uname=ravi&pwd=pw&groupId=1001");
		call("POST", "addToGroup", "uname=latika&pwd=pw&groupId=1001");
		call("POST", "createPublication", "uname=ravi&pwd=pw&categoryName=Diet&locationName=Nashik&title=Nashik foot check&latlon=19.9990-73.7910");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(19.998, 73.79));
		waitUntil(() -> "Nashik foot check".equals(text(0)));
		int uid = ProfileServiceManager.getUserIdInSession(app);
		assertTrue(UpdatesServiceManager.readSpecifiedUpdates(app, uid, "ALL", null).stream().anyMatch(u -> "Nashik foot check".equals(u.getTitle())));
	}
}
