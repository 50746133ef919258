/*
 * Checks the Home conversation list while other accounts act through plain requests. The tests
 * cover unread badges, search, opening a trail, deleting a conversation that a later message
 * restores, an activation flag picked up on return to Home, and a password with URL-special
 * characters. Each test makes its own accounts, logs one in and waits for the rows before
 * asserting, because the list fills asynchronously. leaveAndReturn is shared by two tests: it puts
 * the favourites screen on top and goes back, so Home shows its list again.
 */
package com.dalsarex.bhramar.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the conversations list on Home. */
public class ConversationsTest extends ChatCase {

	@Test
	public void conversationsAreListedWithBadgesFoundAndOpened() throws Exception {
		account("ann", "Ann A");
		account("ben", "Ben B");
		account("cat", "Cat C");
		send("ben", "ann", "Hello Ann");
		send("ben", "ann", "Are you well?");
		send("cat", "ann", "From Cat");
		final HomeActivity home = logIn("ann", "pw");
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 2);
		// Ann sees two conversations, newest first, and each badge counts the unread messages in
		// it: one from Cat, two from Ben.
		assertEquals(Arrays.asList("Cat C|From Cat|1", "Ben B|Are you well?|2"), rows(home, R.id.list_get_Msg));
		// The lower-case query still finds Ben B and drops Cat.
		search(home, "ben");
		assertEquals(Arrays.asList("Ben B|Are you well?|2"), rows(home, R.id.list_get_Msg));
		tap(home, R.id.list_get_Msg, 0);
		waitUntil(() -> trail(home).size() == 2);
		assertEquals(Arrays.asList("ben: Hello Ann", "ben: Are you well?"), trail(home));
		home.onBackPressed();
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 2);
		// Opening Ben's trail hides his badge, shown as an empty third field, while Cat's stays at
		// 1.
		assertEquals(Arrays.asList("Cat C|From Cat|1", "Ben B|Are you well?|"), rows(home, R.id.list_get_Msg));
	}

	@Test
	public void aDeletedConversationComesBackWithTheNextMessage() throws Exception {
		account("dan", "Dan D");
		account("eve", "Eve E");
		send("eve", "dan", "Hi Dan");
		final HomeActivity home = logIn("dan", "pw");
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 1);
		// The long-click listener is called directly, with a null view and position 0, the only
		// row.
		list(home, R.id.list_get_Msg).getOnItemLongClickListener().onItemLongClick(list(home, R.id.list_get_Msg), null, 0, 0);
		choose("Delete Conversation");
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button_ok).performClick();
		// The row is gone right after the confirmation, with no wait.
		assertEquals(0, rows(home, R.id.list_get_Msg).size());
		send("eve", "dan", "Still there?");
		leaveAndReturn(home);
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 1);
		// The restored conversation shows only the newest message and a badge of 1.
		assertEquals(Arrays.asList("Eve E|Still there?|1"), rows(home, R.id.list_get_Msg));
	}

	/** Another screen, then back to Home. */
	private static void leaveAndReturn(final HomeActivity home) throws Exception {
		FragmentControl.replaceFragment(home, "MyFavoritesFragment", R.id.frameBhramar);
		waitUntil(() -> "MyFavoritesFragment".equals(FragmentControl.getActiveFragmentTag(home)));
		home.onBackPressed();
	}

	@Test
	public void anAccountActivatedOnTheServerIsActiveAfterTheRecheck() throws Exception {
		// Fay is created inactive, and without a mobile number, unlike accounts made by account().
		call("POST", "createConsumer", "{\"userName\":\"fay\",\"password\":\"pw\",\"fullName\":\"Fay F\",\"isActive\":\"false\"}");
		final HomeActivity home = logIn("fay", "pw");
		assertFalse(ProfileServiceManager.isUserActiveInSession(home));
		call("POST", "editConsumer", "{\"userName\":\"fay\",\"isActive\":\"true\"}");
		leaveAndReturn(home);
		// Nothing but this wait follows, so the recheck after returning to Home must pick up the
		// editConsumer change on its own.
		waitUntil(() -> ProfileServiceManager.isUserActiveInSession(home));
	}

	@Test
	public void conversationsAndTheTrailLoadForAPasswordWithHashAndAmpersand() throws Exception {
		// The password holds "#", a space and "&". The test passes only if both the list load and
		// the trail reload carry it intact.
		call("POST", "createConsumer", "{\"userName\":\"gus\",\"password\":\"Monsoon#42 &x\",\"fullName\":\"Gus G\"}");
		account("hil", "Hil H");
		send("hil", "gus", "Hello Gus");
		final HomeActivity home = logIn("gus", "Monsoon#42 &x");
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 1);
		assertEquals(Arrays.asList("Hil H|Hello Gus|1"), rows(home, R.id.list_get_Msg));
		tap(home, R.id.list_get_Msg, 0);
		waitUntil(() -> trail(home).size() == 1);
		send("hil", "gus", "Still there?");
		// onReload(home, false) fetches the open trail again without leaving it, so Hil's second
		// message appears.
		MessagesTrailFragment.onReload(home, false);
		waitUntil(() -> trail(home).size() == 2);
		assertEquals(Arrays.asList("hil: Hello Gus", "hil: Still there?"), trail(home));
	}
}
