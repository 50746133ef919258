/*
 * Checks that work saved while the device has no network is kept on disk and delivered once
 * connectivity returns. network() fakes the connectivity state through Robolectric's
 * ConnectivityManager shadow and broadcasts the change. exercise() drives the UI to save an entry
 * with the network already off. Each test creates its accounts on the test server through call,
 * toggles the network around a UI action, and then checks the per-user SyncData folder or what the
 * server recorded.
 */
package com.dalsarex.bhramar.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 9: what is made offline is sent when the network comes back. */
public class OfflineQueueTest extends AppTestCase {

	/** Switches the device's network and announces it as Android does. */
	static void network(Context c, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Only Wi-Fi is given a state and mobile is cleared, so the active network is Wi-Fi when
		// on and nothing at all when off.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
		// Apps learn of the change through this broadcast; without it, receivers registered for
		// CONNECTIVITY_ACTION would not run.
		c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the broadcast, and any work the receivers post to the main thread, before
		// returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves an exercise entry from the profile while offline. */
	private static HomeActivity exercise(String user) throws Exception {
		HomeActivity home = logIn(user, "pw");
		home.getSm().showMenu();
		((ListView) home.findViewById(R.id.listMenu)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.imageViewExercise).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) home.findViewById(R.id.frameBhramar).findViewWithTag("editTextExerciseTime0")).setText("30");
		// The network goes off after the form is filled but before Save, so only the save itself
		// happens offline.
		network(home, false);
		home.findViewById(R.id.buttonSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void postMadeOfflineIsPublishedWhenOnline() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"mala\",\"password\":\"pw\",\"fullName\":\"Mala\"}");
		final HomeActivity home = exercise("mala");
		final File dir = new File(home.getFilesDir(), "mala/SyncData");
		// Exactly one file under <filesDir>/<user>/SyncData stands for the one queued entry.
		assertEquals(1, dir.list().length);
		assertEquals("", server.lastPublication("mala", "title"));
		network(home, true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An empty folder means the entry left the queue; the asserts that follow check
				// that it reached the server.
				return dir.list().length == 0;
			}
		});
		// Neither the title nor the category was typed; the only input was the value 30 in the
		// time field.
		assertEquals("What I exercised today", server.lastPublication("mala", "title"));
		assertEquals("Exercise", server.lastPublication("mala", "categoryName"));
	}

	@Test
	public void postTheServerRefusesStaysQueued() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"pia\",\"password\":\"pw\",\"fullName\":\"Pia\"}");
		final HomeActivity home = exercise("pia");
		// Changing the password on the server after the entry was queued leaves the app holding a
		// stale password for the upload.
		call("POST", "editConsumer", "{\"userName\":\"pia\",\"password\":\"changed\"}");
		// Holds AsyncTask background work until runAll, so the upload attempt runs once and at a
		// known point.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		network(home, true);
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// One createPublication request shows the upload was tried; the file still in SyncData and
		// the empty title show it stayed queued.
		assertEquals(1, server.requests("createPublication"));
		assertEquals(1, new File(home.getFilesDir(), "pia/SyncData").list().length);
		assertEquals("", server.lastPublication("pia", "title"));
	}

	@Test
	public void chatMessageWrittenOfflineIsSentWhenOnline() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"nina\",\"password\":\"pw\",\"fullName\":\"Nina\"}");
		call("POST", "createConsumer", "{\"userName\":\"omar\",\"password\":\"pw\",\"fullName\":\"Omar\"}");
		call("POST", "createMessage", "uname=omar&pwd=pw&conversationId=0&toIds=nina&publicationId=-1&text=Hello");
		final HomeActivity home = logIn("nina", "pw");
		final ListView list = (ListView) home.findViewById(R.id.list_get_Msg);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MessagesTrailFragment", FragmentControl.getActiveFragmentTag(home));
		network(home, false);
		((EditText) home.findViewById(R.id.editTextMessage)).setText("Later");
		home.findViewById(R.id.buttonSend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reads omar's messages on the server to prove that Later was not sent while offline.
		assertFalse(AppTestCase.call("GET", "getMessagesToMe?publicationId=-1&toId=omar&pwd=pw&count=-1", null).contains("Later"));
		network(home, true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// AppTestCase.call is qualified because inside this anonymous Callable a bare call
				// would resolve to the Callable's own call method.
				return AppTestCase.call("GET", "getMessagesToMe?publicationId=-1&toId=omar&pwd=pw&count=-1", null).contains("Later");
			}
		});
	}
}
