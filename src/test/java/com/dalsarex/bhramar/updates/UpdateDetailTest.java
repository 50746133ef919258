/*
 * Opens an update's detail from the inbox, works its buttons and checks each effect through the
 * server's answers. The first test reads the title, comment and web view details, then posts a
 * comment, saves the update and starts a chat with the first friend offered. The second answers an
 * invitation and shares it both ways. The third reports one update and unpublishes the user's own.
 * The last has the creator unpublish before a comment is posted and expects the server's refusal
 * as a toast. Popup menus are driven through popup(), which clicks in the latest popup window and
 * idles the main looper.
 */
package com.dalsarex.bhramar.updates;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the update detail (UpdateDetailFragment): comments, save, actions, share, chat, report, unpublish. */
public class UpdateDetailTest extends UpdatesTestCase {

	@Test
	public void detailShowsCommentsTakesOneSavesAndChats() throws Exception {
		member("neha", "Viewer");
		member("om", "Viewer");
		String id = post("om", "Diet", "Millet lunch", "");
		call("POST", "createComment", "uname=om&pwd=pw&postedAs=1&text=Tasty&pubId=" + id);
		final HomeActivity home = openInbox("neha", "Millet lunch");
		final UpdateDetailFragment f = openUpdate(home, "Millet lunch");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail(f).contains("Tasty");
			}
		});
		// detail(f) lists the title from row 0 and then each comment's text.
		assertEquals(asList("Millet lunch", "Tasty"), detail(f));
		WebView details = (WebView) row(f, 0).findViewById(R.id.webViewDetail);
		// The details posted as the category plus " notes" are loaded into the web view as HTML
		// data.
		assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("Diet notes"));

		// The social button shows the comment field and post button used next.
		find(home, R.id.buttonSocial).performClick();
		((EditText) find(home, R.id.editTextComment)).setText("Me too");
		find(home, R.id.buttonPost).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail(f).contains("Me too");
			}
		});
		// Read through the creator's account, confirming that the comment was stored for the
		// update.
		assertTrue(call("GET", "viewCommentsForPublication?uname=om&pwd=pw&count=5&pubId=" + id, null).contains("Me too"));

		find(home, R.id.buttonSaveDeal).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The viewer's mapKeywords answer shows the save once favStatusWithViewer turns to
				// "1".
				return AppTestCase.call("GET", INBOX + "neha", null).contains("\"favStatusWithViewer\":\"1\"");
			}
		});

		find(home, R.id.buttonChat).performClick();
		popup(R.id.onClickNewChat);
		final Dialog chat = ShadowDialog.getLatestDialog();
		final ListView friends = (ListView) chat.findViewById(R.id.listViewFriends);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until at least one friend row exists beyond the footers.
				return friends.getAdapter() != null && friends.getAdapter().getCount() > friends.getFooterViewsCount();
			}
		});
		View first = friends.getAdapter().getView(0, null, friends);
		((CheckBox) first.findViewById(R.id.checkBox)).setChecked(true);
		// member() sets the full name to the user name plus " K", so the first line of the name,
		// with " K" removed, gives the user name used as toId below.
		String to = ((TextView) first.findViewById(R.id.friendName)).getText().toString().split("\n")[0].replace(" K", "");
		((EditText) chat.findViewById(R.id.editTextChat)).setText("About the millet");
		chat.findViewById(R.id.buttonSend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar) instanceof ChatFragment;
			}
		});
		assertTrue(call("GET", "getNewMessagesToMe?pwd=pw&toId=" + to + "&publicationId=" + id, null)
				.contains("About the millet"));
	}

	@Test
	public void eventAnswerAndSharesReachTheServer() throws Exception {
		member("uma", "Viewer");
		member("dev", "Viewer");
		// An invitation carrying an event start date, passed through post()'s extra form fields.
		String id = post("dev", "Invitation", "Camp on Sunday", "&status=2&eventStartDate=2030/01/15");
		HomeActivity home = openInbox("uma", "Camp on Sunday");
		openUpdate(home, "Camp on Sunday");
		find(home, R.id.buttonSaveDeal).performClick();
		// On an invitation the save button opens a popup, and its yes records the viewer among
		// those who acted on the update, as the creator's details show.
		popup(R.id.onClickYes);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AppTestCase.call("GET", "getUpdateDetails?uname=dev&pwd=pw&pubId=" + id, null)
						.contains("\"friendsWhoActedOnUpdate\":\"uma\"");
			}
		});

		find(home, R.id.buttonShare).performClick();
		popup(R.id.onClickViaSocial);
		// The social share starts a chooser, and the actual SEND intent is the one inside
		// EXTRA_INTENT.
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text starts with the creator's user name and, after "Call Now", the mobile number
		// set by member() with a leading 0.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("dev  -   - Call Now 09876543210"));
		find(home, R.id.buttonShare).performClick();
		// The SMS share opens FriendsFragment with the update id under DEALID instead of leaving
		// the app.
		popup(R.id.onClickViaSMS);
		Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar);
		assertTrue(top instanceof FriendsFragment);
		assertEquals(id, top.getArguments().getString("DEALID"));
	}

	@Test
	public void reportedUpdateIsHiddenAndOwnUpdateUnpublished() throws Exception {
		member("gita", "Viewer");
		member("hari", "Viewer");
		final String samosas = post("hari", "Diet", "Samosas", "");
		final String mine = post("gita", "Exercise", "My morning walk", "");
		HomeActivity home = openInbox("gita", "Samosas");
		openUpdate(home, "Samosas");
		find(home, R.id.buttonMoreBtn).performClick();
		popup(R.id.reportUpdate);
		// Confirms the report in the alert it raises.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The trailing comma keeps an id such as 5 from matching "id":51, so the wait ends
				// only when this exact id is gone.
				return !AppTestCase.call("GET", INBOX + "gita", null).contains("\"id\":" + samosas + ",");
			}
		});
		// A second alert follows the report and is confirmed too; after idling, the activity must
		// still be running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // SMS
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		ListView l = list(home);
		int i = rows(home).indexOf("Samosas");
		// The reported update's row is still in the list, now with a delete button.
		assertNotNull(l.getAdapter().getView(i, null, l).findViewById(R.id.buttonDelete_list));

		openUpdate(home, "My morning walk");
		find(home, R.id.buttonMoreBtn).performClick();
		popup(R.id.unpublishUpdate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Once unpublished, the update's details answer 404 even to another user.
				return AppTestCase.call("GET", "getUpdateDetails?uname=hari&pwd=pw&pubId=" + mine, null).startsWith("404");
			}
		});
		assertFalse(home.isFinishing());
		// After unpublishing, the inbox list is shown again.
		assertNotNull(list(home));
	}

	/** A comment on an update its creator has meanwhile unpublished gets the server's 406 message. */
	@Test
	public void commentOnUnpublishedUpdateShowsTheServersMessage() throws Exception {
		member("ira", "Viewer");
		member("jai", "Viewer");
		String id = post("jai", "Diet", "Evening tea", "");
		HomeActivity home = openInbox("ira", "Evening tea");
		openUpdate(home, "Evening tea");
		// Unpublished on the server while the detail is open, so the app still shows the update
		// when the comment is sent.
		call("POST", "deactivatePublication", "uname=jai&pwd=pw&pubId=" + id);
		find(home, R.id.buttonSocial).performClick();
		((EditText) find(home, R.id.editTextComment)).setText("Green tea?");
		find(home, R.id.buttonPost).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "This update is no longer available".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
