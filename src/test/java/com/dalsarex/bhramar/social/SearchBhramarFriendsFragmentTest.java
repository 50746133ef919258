/*
 * Drives the friend search screen through Robolectric against the server that AppTestCase's
 * helpers call. Each test creates accounts, logs in, reaches SearchBhramarFriendsFragment and
 * types a name through search(). It then compares the whole list with expect(), where each row is
 * rendered by rows() as a "name: button | button" string. Row actions go through tap(), so the
 * expected strings after each tap record how the request state held by the server changes.
 */
package com.dalsarex.bhramar.social;

import static com.dalsarex.bhramar.social.FriendsFragmentTest.account;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.social.ui.SearchBhramarFriendsFragment;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.ui.LoadMoreListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 28: finding people by name, and the friend request actions on each row. */
public class SearchBhramarFriendsFragmentTest extends AppTestCase {

	/**
	 * Set by each test from logIn before any helper runs, since list(), rows(), search() and tap()
	 * all read views from it.
	 */
	private HomeActivity home;

	private LoadMoreListView list() {
		return (LoadMoreListView) home.findViewById(R.id.listView_result);
	}

	/** Each row as the user reads it: "name: button | second button" (the second only when shown). */
	private String[] rows() {
		ListView l = list();
		// Footer views such as the load-more footer are left out, so 10 results plus one footer
		// give 10 rows. A list with no adapter yet gives an empty array, which is what expect()
		// with no arguments matches.
		String[] rows = new String[l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount()];
		for (int i = 0; i < rows.length; i++) {
			// A null convertView makes the adapter inflate a new row, so the text comes from the
			// adapter's current data rather than from a recycled view.
			View r = l.getAdapter().getView(i, null, l);
			Button b = (Button) r.findViewById(R.id.button_reject);
			// trim() drops spaces around the first button's text so it compares as a bare word,
			// and the second button's text is added only while that button is visible.
			rows[i] = ((TextView) r.findViewById(R.id.friend_name)).getText() + ": "
					+ ((Button) r.findViewById(R.id.button_invite)).getText().toString().trim()
					+ (b.getVisibility() == View.VISIBLE ? " | " + b.getText() : "");
		}
		return rows;
	}

	/**
	 * Polls until the rows match, then asserts again in finally, so that a wait that runs out
	 * fails with the expected and actual rows side by side.
	 */
	private void expect(final String... rows) throws Exception {
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return Arrays.equals(rows, rows());
				}
			});
		} finally {
			assertEquals(Arrays.asList(rows), Arrays.asList(rows()));
		}
	}

	/**
	 * Waits for the search field to exist, because the fragment's views may not be inflated yet
	 * right after it is opened; then types the name and submits with the done button.
	 */
	private void search(String name) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.editTextView_friend) != null;
			}
		});
		((EditText) home.findViewById(R.id.editTextView_friend)).setText(name);
		home.findViewById(R.id.button_done).performClick();
	}

	/**
	 * Inflates a fresh view for the row and clicks the button of that id on it, which works only
	 * because the adapter attaches the click listeners in getView.
	 */
	private void tap(int row, int button) {
		list().getAdapter().getView(row, null, list()).findViewById(button).performClick();
	}

	@Test
	public void noFriendsDialogOpensTheSearchWhichLoadsMoreOnScroll() throws Exception {
		account("sam", "Sam Rao", "9100000000", false);
		for (int i = 1; i <= 12; i++)
			account("das" + i, "Das " + i, "91000000" + (10 + i), false);
		home = logIn("sam", "pw");
		// For a user with no friends, opening ChatFragment is expected to raise a dialog whose yes
		// button leads to the search.
		FragmentControl.replaceFragment(home, "ChatFragment", R.id.frameBhramar);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Checks for buttonYes as well as a showing dialog, so the wait does not stop at
				// some other dialog shown first.
				return d != null && d.isShowing() && d.findViewById(R.id.buttonYes) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar) instanceof SearchBhramarFriendsFragment;
			}
		});
		search("das");
		expect("Das 1: Invite", "Das 2: Invite", "Das 3: Invite", "Das 4: Invite", "Das 5: Invite", "Das 6: Invite",
				"Das 7: Invite", "Das 8: Invite", "Das 9: Invite", "Das 10: Invite");
		AbsListView.OnScrollListener scroll = shadowOf(list()).getOnScrollListener();
		// The scroll state is set to touch scroll first. onScroll then reports first 5 and 6
		// visible out of 11, so the last visible item reaches 5 + 6 = 11, the end of the ten rows
		// plus the footer.
		scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list(), 5, 6, 11);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows().length == 12;
			}
		});
		// Index 11 is the twelfth row, the last one the second page adds.
		assertEquals("Das 12: Invite", rows()[11]);
	}

	@Test
	public void rowsOfferTheActionsForTheRequestTheServerHolds() throws Exception {
		account("tara", "Tara Sen", "9200000000", false);
		account("nila", "Nila Joshi", "9200000001", false);
		account("om", "Om Joshi", "9200000002", false);
		account("pia", "Pia Joshi", "9200000003", false);
		account("ravi", "Ravi Joshi", "9200000004", false);
		// Requests from two of the four to the logged-in user, so only those two rows offer Accept
		// and Reject.
		call("POST", "requestFriendship", "requested=tara&requestor=nila&pwd=pw");
		call("POST", "requestFriendship", "requested=tara&requestor=om&pwd=pw");
		home = logIn("tara", "pw");
		FragmentControl.replaceFragment(home, "SearchBhramarFriendsFragment", R.id.frameBhramar);
		search("joshi");
		expect("Nila Joshi: Accept | Reject", "Om Joshi: Accept | Reject", "Pia Joshi: Invite", "Ravi Joshi: Invite");

		// On a row with a pending incoming request, the first button accepts it.
		tap(0, R.id.button_invite);
		expect("Nila Joshi: Friends", "Om Joshi: Accept | Reject", "Pia Joshi: Invite", "Ravi Joshi: Invite");
		// Rejecting turns the row into Rejected with a Cancel, and the same second button then
		// cancels the rejection and brings back Accept and Reject.
		tap(1, R.id.button_reject);
		expect("Nila Joshi: Friends", "Om Joshi: Rejected | Cancel", "Pia Joshi: Invite", "Ravi Joshi: Invite");
		tap(1, R.id.button_reject);
		expect("Nila Joshi: Friends", "Om Joshi: Accept | Reject", "Pia Joshi: Invite", "Ravi Joshi: Invite");

		// An outgoing invite shows Sent with Cancel, and cancelling returns the row to Invite; it
		// is then sent again for the server-side change below.
		tap(2, R.id.button_invite);
		expect("Nila Joshi: Friends", "Om Joshi: Accept | Reject", "Pia Joshi: Sent | Cancel", "Ravi Joshi: Invite");
		tap(2, R.id.button_reject);
		expect("Nila Joshi: Friends", "Om Joshi: Accept | Reject", "Pia Joshi: Invite", "Ravi Joshi: Invite");
		tap(2, R.id.button_invite);
		expect("Nila Joshi: Friends", "Om Joshi: Accept | Reject", "Pia Joshi: Sent | Cancel", "Ravi Joshi: Invite");
		// Changes the status of the invite to Pia on the server, as her side would; the
		// expectation below shows that row as Rejected with no second button.
		call("POST", "changeFriendshipStatus", "requested=pia&requestor=tara&status=2&pwd=pw");
		// Ravi asks first: Tara's invite is refused and the row shows his request
		call("POST", "requestFriendship", "requested=tara&requestor=ravi&pwd=pw");
		// The rows expected after this tap also carry Pia's change made on the server.
		tap(3, R.id.button_invite);
		expect("Nila Joshi: Friends", "Om Joshi: Accept | Reject", "Pia Joshi: Rejected", "Ravi Joshi: Accept | Reject");
	}

	@Test
	public void aSearchWithNoMatchClearsTheList() throws Exception {
		account("uma", "Uma Rao", "9300000000", false);
		account("harish", "Harish Mehta", "9300000001", false);
		account("hamid", "Hamid Ali", "9300000002", false);
		home = logIn("uma", "pw");
		FragmentControl.replaceFragment(home, "SearchBhramarFriendsFragment", R.id.frameBhramar);
		search("ha");
		expect("Harish Mehta: Invite", "Hamid Ali: Invite");
		search("zzqx");
		// With no arguments this waits for zero rows, which rows() returns both for an adapter
		// holding only its footer and for no adapter.
		expect();
	}
}
