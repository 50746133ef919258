/*
 * Exercises the app's handling of push messages: registration with the server, notifications for
 * each message type, and the screens opened from those notifications. push() sends the
 * com.google.android.c2dm.intent.RECEIVE broadcast with UID, TYPE, MSG and TOKENS extras.
 * runServices() then runs the service intents the receiver started, because Robolectric records
 * service starts instead of running them. home() prepares a logged-in user whose HomeActivity is
 * reported as the top task. tap() replays a notification's saved intent into a new HomeActivity.
 */
package com.dalsarex.bhramar.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.diabetes.GCMIntentService;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.utils.common.TimerIntentService;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: push messages through the GCM stand-in. */
public class PushMessageTest extends AppTestCase {

	/** Runs the intents the app handed to its services, as Android would. */
	static void runServices(Context c) {
		// Drains the queue of recorded service starts. GCMIntentService intents are handled
		// synchronously through onHandleIntent and TimerIntentService ones through startCommand;
		// any other intent is taken off the queue without running.
		for (Intent i; (i = shadowOf((android.app.Application) c.getApplicationContext()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().endsWith("GCMIntentService"))
				Robolectric.buildIntentService(GCMIntentService.class, i).create().get().onHandleIntent(i);
			else if (i.getComponent().getClassName().endsWith("TimerIntentService"))
				Robolectric.buildIntentService(TimerIntentService.class, i).create().startCommand(0, 1);
	}

	/** Logs the user in, with the home screen on top of the app's task. */
	private static HomeActivity home(String user) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + user + "\"}");
		HomeActivity home = logIn(user, "pw");
		runServices(home);
		// Makes ActivityManager report one task whose topActivity is HomeActivity, for any code
		// that asks which screen is in front.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(home, HomeActivity.class);
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
		return home;
	}

	private static void push(HomeActivity home, String uid, String type, String msg, String tokens) {
		// setPackage limits the broadcast to this app's own receivers.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(home.getPackageName());
		i.putExtra("UID", uid);
		i.putExtra("TYPE", type);
		i.putExtra("MSG", msg);
		i.putExtra("TOKENS", tokens);
		home.sendBroadcast(i);
		// The receiver runs on the main looper and may start services, so the looper is idled
		// before runServices picks them up.
		shadowOf(Looper.getMainLooper()).idle();
		runServices(home);
	}

	private static String uid(String user) throws Exception {
		return server.account(user, "id");
	}

	private static Notification note(Context c, int id) {
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static HomeActivity tap(Notification n) {
		// Starts a new HomeActivity with the intent held by the notification's PendingIntent, as a
		// tap would.
		return startHome(shadowOf(n.contentIntent).getSavedIntent());
	}

	private static void message(String from, String to, String text) throws Exception {
		call("POST", "createMessage", "uname=" + from + "&pwd=pw&conversationId=0&toIds=" + to + "&publicationId=-1&text=" + text);
	}

	@Test
	public void registrationSendsTheDeviceId() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"gita\",\"password\":\"pw\",\"fullName\":\"Gita\"}");
		HomeActivity home = logIn("gita", "pw");
		runServices(home);
		// Registration runs through the services started at login; the wait ends once the server
		// holds a non-empty deviceId.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !server.account("gita", "deviceId").isEmpty();
			}
		});
		assertEquals(GCMRegistrar.getRegistrationId(home), server.account("gita", "deviceId"));
		// The account's full name is still the one given when it was created.
		assertEquals("Gita", server.account("gita", "fullName"));
	}

	@Test
	public void pushesNotifyAndOpenTheirScreens() throws Exception {
		HomeActivity home = home("hema");
		// Opens menu entry 1 before the pushes; chatPushReloadsTheConversationScreen skips this
		// step and expects no notification 103 for type 3.
		home.getSm().showMenu();
		((ListView) home.findViewById(R.id.listMenu)).performItemClick(null, 1, 1);
		push(home, uid("hema"), "1", "Ravi wants to be your friend", null);
		// MSG arrives URL-encoded: Hello%20there is expected back as the text Hello there.
		push(home, uid("hema"), "3", "Hello%20there", "-1,5");
		push(home, uid("hema"), "5", "2 pending messages", null);
		assertEquals("Ravi wants to be your friend", shadowOf(note(home, 1)).getContentText());
		assertEquals("Hello there", shadowOf(note(home, 103)).getContentText());
		assertEquals("2 pending messages", shadowOf(note(home, 102)).getContentText());
		// Each tap opens a new HomeActivity whose active fragment depends on the notification: 1
		// gives FriendsFragment, 103 gives ConversationsOnAPostFragment and 102 gives
		// ChatFragment.
		assertEquals("FriendsFragment", FragmentControl.getActiveFragmentTag(tap(note(home, 1))));
		assertEquals("ConversationsOnAPostFragment", FragmentControl.getActiveFragmentTag(tap(note(home, 103))));
		assertEquals("ChatFragment", FragmentControl.getActiveFragmentTag(tap(note(home, 102))));
	}

	@Test
	public void chatPushReloadsTheConversationScreen() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"ravi\",\"password\":\"pw\",\"fullName\":\"Ravi\"}");
		final HomeActivity home = home("isha");
		settle(500);
		message("ravi", "isha", "Hi%20Isha");
		// The message is first stored on the server by ravi and then announced by a type 3 push
		// with the same text.
		push(home, uid("isha"), "3", "Hi%20Isha", "-1,1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) home.findViewById(R.id.list_get_Msg);
				// Exactly one row, ravi's message, in the home screen's message list shows that
				// the list reloaded after the push.
				return l.getAdapter() != null && l.getAdapter().getCount() == 1;
			}
		});
		// With the list reloaded, type 3 raises no notification 103 here.
		assertNull(note(home, 103));
	}

	@Test
	public void refreshPushOffTheChatScreensCountsNewMessages() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"ravi2\",\"password\":\"pw\",\"fullName\":\"Ravi\"}");
		final HomeActivity home = home("jaya");
		home.getSm().showMenu();
		((ListView) home.findViewById(R.id.listMenu)).performItemClick(null, 1, 1);
		message("ravi2", "jaya", "one");
		message("ravi2", "jaya", "two");
		// The expected text of notification 102 counts ravi2's two messages to jaya: 2 messages
		// from 1 conversation.
		push(home, uid("jaya"), "4", "Vitals", "-1,0");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return note(home, 102) != null;
			}
		});
		assertEquals("2 messages from 1 conversation.", shadowOf(note(home, 102)).getContentText());
	}

	@Test
	public void pushesForAnotherUserRaiseNothing() throws Exception {
		HomeActivity home = home("kala");
		List<Notification> before = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		while (shadowOf(home.getApplication()).getNextStartedService() != null);
		for (String type : new String[] { "1", "3", "4", "5" })
			push(home, "99999", type, "not yours", "-1,5");
		assertEquals(before, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
		assertNull(shadowOf(home.getApplication()).getNextStartedService());
	}

	@Test
	public void acceptedRequestPushStoresTheFriendAndOpensTheGroupMembers() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"hamid\",\"password\":\"pw\",\"fullName\":\"Hamid\"}");
		// Both users join group 1001, and the friendship is requested by noor and set to status 1
		// on the server before the type 2 push.
		call("POST", "addToGroup", "uname=hamid&pwd=pw&groupId=1001");
		final HomeActivity home = home("noor");
		call("POST", "addToGroup", "uname=noor&pwd=pw&groupId=1001");
		call("POST", "requestFriendship", "requested=hamid&requestor=noor&pwd=pw");
		call("POST", "changeFriendshipStatus", "requested=hamid&requestor=noor&status=1&pwd=pw");
		push(home, uid("noor"), "2", "Hamid accepted your request", null);
		// The push leads the app to store hamid in the local friend list read by
		// FriendServiceManager.
		waitUntil(() -> !FriendServiceManager.readAllFriends(home, ProfileServiceManager.getUserIdInSession(home)).isEmpty());
		assertEquals("hamid", FriendServiceManager.readAllFriends(home, ProfileServiceManager.getUserIdInSession(home)).get(0).getUserName());
		final HomeActivity members = tap(note(home, 2));
		waitUntil(() -> {
			ListView l = (ListView) members.findViewById(R.id.friends_list);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1;
		});
		ListView l = (ListView) members.findViewById(R.id.friends_list);
		// The row shows the full name Hamid, not the user name hamid.
		assertEquals("Hamid", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.friendName)).getText().toString());
	}
}
