package com.dalsarex.bhramar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalsarex.bhramar.profile.ui.BhramarLoginActivity;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import geoserve.GeoserveServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tests run the app against the server replacement on 127.0.0.1, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static GeoserveServer server;

	@BeforeClass
	public static void startServer() {
		server = GeoserveServer.start();
		System.setProperty("bhramar.host", "127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper while background requests finish, until the condition holds (10 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for requests whose outcome leaves no other mark. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A plain request to the server replacement, as another device would send it: returns "status body". */
	protected static String call(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Geoserve/match/" + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int status = c.getResponseCode();
		Scanner s = new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
		return status + " " + (s.hasNext() ? s.next() : "");
	}

	/** Opens the launcher and lets the splash pass to the login screen. */
	protected static BhramarLoginActivity openLoginScreen() throws Exception {
		final BhramarLoginActivity login = Robolectric.buildActivity(BhramarLoginActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.userName) != null;
			}
		});
		return login;
	}

	/** Logs in on the user-name screen and returns the HomeActivity that the login starts. */
	protected static HomeActivity logIn(String userName, String password) throws Exception {
		final BhramarLoginActivity login = openLoginScreen();
		login.findViewById(R.id.userName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.editTextUsername)).setText(userName);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		((CheckBox) login.findViewById(R.id.check_boxTC)).setChecked(true);
		login.findViewById(R.id.buttonSignIn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return startHome(shadowOf(login).getNextStartedActivity());
	}

	/** Starts HomeActivity as Android would for the given intent. */
	protected static HomeActivity startHome(Intent intent) {
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	protected static View find(FragmentActivity activity, int id) {
		return activity.findViewById(id);
	}
}
