/*
 * A single manual run rather than an assertion test. The class setup starts the server replacement
 * and publishes its address as a system property before the test builds any activity. The test
 * then waits, drains the main looper, prints each visible non-empty text depth-first, and renders
 * the decor view at a fixed 480 by 800 into a PNG.
 */
package com.dalsarex.bhramar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarex.bhramar.profile.ui.BhramarLoginActivity;

import geoserve.GeoserveServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server replacement, points the app at it, opens the launcher activity,
 * lets the splash pass, prints what the screen shows and saves a screenshot to target/screens/.
 * Run with: mvn -B -ntp test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private static GeoserveServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GeoserveServer.start();
		// Set in class setup, so the address is in place before start() builds the activity.
		System.setProperty("bhramar.host", "127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(BhramarLoginActivity.class).setup().get();
		// Real time passes on this thread; idling the main looper afterwards runs whatever was
		// queued to it in the meantime.
		Thread.sleep(2800);
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Server replacement on 127.0.0.1:" + server.port());
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root);
		// A fixed measure and layout make the drawing match the 480 by 800 bitmap, whatever the
		// emulated screen size is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/login.png");
		// Creates target/screens if it is missing; the path is relative to the test run's working
		// directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped with its whole subtree, so only text on shown
		// branches is printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
