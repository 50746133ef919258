/*
 * Robolectric tests of the group members screen: the member list, the call, e-mail and message
 * choices, the filter, bulk SMS from the options menu, friend requests answered from a push
 * notification, and the accepted notification raised after settings are saved. membersScreen seeds
 * four accounts, three of them in group 1001, logs Asha in and sets the shared home field that the
 * other helpers read, so it must run first in each test. Results are read from shadows of the
 * activity, the latest dialog or toast, the notification manager and SmsManager, after waiting for
 * the background work to finish.
 */
package com.dalsarex.bhramar.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.diabetes.GCMIntentService;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 27: the members of the user's groups (message, call, e-mail, filter, bulk SMS) and friend requests. */
public class FriendsFragmentTest extends AppTestCase {

	/** An account made on its own device, in the clinic's group when grouped. */
	static void account(String user, String name, String mobile, boolean grouped) throws Exception {
		// Every account uses the password pw; only grouped accounts join group 1001, so Dev stays
		// off Asha's member list.
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + name
				+ "\",\"mobileNumber\":\"" + mobile + "\",\"emailAddress\":\"" + user + "@mail.example\"}");
		if (grouped)
			call("POST", "addToGroup", "uname=" + user + "&pwd=pw&groupId=1001");
	}

	/**
	 * Set by membersScreen and replaced by answerFirstRequest; every helper that reads it needs it
	 * set first.
	 */
	private HomeActivity home;

	/** Asha and the members Bina and Chetan; logged in as Asha on the group members screen. */
	private ListView membersScreen() throws Exception {
		account("asha", "Asha Rao", "9000000001", true);
		account("bina", "Bina Kumar", "9000000002", true);
		account("chetan", "Chetan Kumar", "9000000003", true);
		account("dev", "Dev Shah", "9000000004", false);
		home = logIn("asha", "pw");
		FragmentControl.replaceFragment(home, "FriendsFragment", R.id.frameBhramar);
		// Asha sees the other two grouped members, Bina and Chetan, but not herself and not Dev.
		return rows(2);
	}

	private ListView rows(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) home.findViewById(R.id.friends_list);
				// Waits for the list, its adapter and the count, because the list is filled in the
				// background.
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count;
			}
		});
		return (ListView) home.findViewById(R.id.friends_list);
	}

	private static String name(ListView l, int i) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.friendName)).getText().toString();
	}

	/** Taps member i and picks the choice named in the dialog that opens. */
	private static void choose(ListView l, int i, String choice) {
		// Passes the position as the row id too; the row is built fresh with a null convertView.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Clicks every item equal to the choice; when none matches nothing is clicked and the
		// caller's next check fails.
		for (int k = 0; k < d.getItems().length; k++)
			if (d.getItems()[k].equals(choice))
				d.clickOnItem(k);
	}

	private Bundle trail() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The message choice replaces the frame content with MessagesTrailFragment; its
				// arguments carry the conversation and the other member.
				return home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar) instanceof MessagesTrailFragment;
			}
		});
		return home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar).getArguments();
	}

	@Test
	public void membersOfTheGroupCanBeCalledMailedAndMessaged() throws Exception {
		ListView l = membersScreen();
		assertEquals("Bina Kumar", name(l, 0));
		assertEquals("Chetan Kumar", name(l, 1));

		choose(l, 0, "Call");
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9000000002", call.getDataString());
		choose(l, 0, "Email");
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bina@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		choose(l, 0, "Message");
		Bundle args = trail();
		// With no earlier messages the conversation id is "0".
		assertEquals("0", args.getString("ConversationId"));
		assertEquals("bina", args.getString("fromIds"));
		assertEquals("Bina Kumar", args.getString("Title"));

		String sent = call("POST", "createMessage", "uname=bina&pwd=pw&conversationId=0&toIds=asha&publicationId=-1&text=Hi");
		// After Bina's message, going back and choosing Message again must open the real
		// conversation, whose id is taken from the createMessage reply by the regex.
		home.onBackPressed();
		choose(rows(2), 0, "Message");
		assertEquals(sent.replaceAll(".*conversationId=(\\d+),.*", "$1"), trail().getString("ConversationId"));
	}

	/** The push the server sends to Asha's device for a friend request; returns the intent of its notification. */
	private static Intent pushFriendRequest() throws Exception {
		// The user id is cut out of the subscriber JSON with a regex on the id field.
		String uid = call("GET", "validateAndFetchSubscriber?uname=asha&pwd=pw", null).replaceAll(".*\"id\":(\\d+).*", "$1");
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("UID", uid).putExtra("TYPE", "1")
				.putExtra("MSG", "New friend request").putExtra("TOKENS", "");
		// handleIntent runs the service synchronously, so the notification with id 1 exists on the
		// next line.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent is unwrapped to the intent it would start, which then
		// opens the home screen.
		return shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
	}

	/** Taps the friend request notification and answers the first request in the dialog that lists them. */
	private void answerFirstRequest(String expectedName, int button) throws Exception {
		home = startHome(pushFriendRequest());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.listFriendReq) != null;
			}
		});
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listFriendReq);
		// The first row belongs to the earliest request, Ela's.
		assertEquals(expectedName, ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.friend_name)).getText());
		l.getAdapter().getView(0, null, l).findViewById(button).performClick();
	}

	/** Waits until the server holds the request of user to Asha with the status (1 accepted, 2 rejected). */
	private static void serverHolds(final String user, final int status) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// findByName with Asha as the partial name returns the request's status; 1 and 2
				// are the codes named above.
				return AppTestCase.call("GET", "findByName?uname=" + user + "&pwd=pw&partialName=asha", null).contains("\"status\":" + status);
			}
		});
	}

	@Test
	public void friendRequestNotificationLetsTheUserAcceptOrReject() throws Exception {
		membersScreen();
		account("ela", "Ela Iyer", "9000000005", false);
		account("farah", "Farah Khan", "9000000006", false);
		call("POST", "requestFriendship", "requested=asha&requestor=ela&pwd=pw");
		call("POST", "requestFriendship", "requested=asha&requestor=farah&pwd=pw");

		answerFirstRequest("Ela Iyer", R.id.button_invite);
		ListView l = rows(2);
		// After accepting, the screen shows member rows, not the checkbox share rows.
		assertNull("member rows, not share rows", l.getAdapter().getView(0, null, l).findViewById(R.id.checkBox));
		serverHolds("ela", 1);

		answerFirstRequest("Farah Khan", R.id.button_reject);
		serverHolds("farah", 2);

		// With both requests answered, a third push shows a toast saying there are no more pending
		// requests.
		startHome(pushFriendRequest());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "No more Pending requests".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Saves the settings screen as it is, which asks the server again for the state of the requests the user sent. */
	private void saveSettings() throws Exception {
		// Counting group fetches before saving lets the wait below notice the new fetch.
		final int groupsFetched = server.requests("getGroupCategories");
		FragmentControl.replaceFragment(home, "SettingFragment", R.id.frameBhramar);
		waitUntil(() -> home.findViewById(R.id.buttonSaveSetting) != null);
		home.findViewById(R.id.buttonSaveSetting).performClick();
		// the groups are fetched after the request states, on the same serial executor; then their answer is handled
		waitUntil(() -> server.requests("getGroupCategories") > groupsFetched);
		// Idling the main looper handles the replies queued for the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestAcceptedIsNotifiedOnlyOnceASentRequestIsAccepted() throws Exception {
		membersScreen();
		call("POST", "requestFriendship", "requested=dev&requestor=asha&pwd=pw");
		// Notification id 2 carries the request accepted message.
		final NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		saveSettings();
		assertNull("no 'request accepted' while the request is pending", shadowOf(nm).getNotification(2));

		// The server marks Asha's request to Dev accepted, so the next save finds it and raises
		// notification 2.
		call("POST", "changeFriendshipStatus", "requested=dev&requestor=asha&status=1&pwd=pw");
		saveSettings();
		waitUntil(() -> shadowOf(nm).getNotification(2) != null);
		assertEquals("Request accepted", shadowOf(shadowOf(nm).getNotification(2)).getContentText());
	}

	@Test
	public void filterShowsTheMembersMatchingWhatIsTyped() throws Exception {
		ListView l = membersScreen();
		EditText filter = (EditText) home.findViewById(R.id.autoFriendSerch);
		// Each text narrows the list: bina and chetan match one member each and chetanz matches
		// none.
		filter.setText("bina");
		rows(1);
		filter.setText("chetan");
		rows(1);
		assertEquals("Chetan Kumar", name(l, 0));
		filter.setText("chetanz");
		rows(0);
	}

	/** The options menu of the screen as the action bar builds it. */
	private Menu menu() {
		Menu m = new RoboMenu(home);
		// Filling a RoboMenu through onCreatePanelMenu gives the same items and visibility the
		// action bar would show.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	@Test
	public void bulkSmsToAllMembersOnlyWhereTheFlagAllows() throws Exception {
		membersScreen();
		assertFalse(menu().findItem(R.id.icon_sms).isVisible());

		// The SMS icon appears only while isBulkSMSOnGroup is true.
		Constants.isBulkSMSOnGroup = true;
		Menu m = menu();
		assertTrue(m.findItem(R.id.icon_sms).isVisible());
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(R.id.icon_sms));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent sms = shadowOf(home).getNextStartedActivity();
		// The SMS intent joins every member number with "; ", keeping a trailing separator, and
		// fills in a default body.
		assertEquals("9000000002; 9000000003; ", sms.getStringExtra("address"));
		assertEquals("Hello my friends!", sms.getStringExtra("sms_body"));

		// With smsInBackground the dialog sends from the app through SmsManager instead of
		// starting an SMS activity.
		Constants.smsInBackground = true;
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(R.id.icon_sms));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.buttonEdit).performClick();
		// An empty message is refused with an error on the text field.
		assertEquals("Please enter some message text", ((EditText) d.findViewById(R.id.editTextDiet)).getError().toString());
		((EditText) d.findViewById(R.id.editTextDiet)).setText("Meeting at 6");
		d.findViewById(R.id.buttonEdit).performClick();
		// Messages go to each member in list order, so the last one sent is to Chetan's number.
		assertEquals("9000000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Meeting at 6", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
