package com.dalsarex.bhramar.updates;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Group members, their posts made as their own devices send them, and the inbox reached through the group menu. */
abstract class UpdatesTestCase extends AppTestCase {

	/** Creates an account (password "pw", an order with a coach) in the clinic's group "1001". */
	static void member(String user, String role) throws Exception {
		assertTrue(call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + user
				+ " K\",\"mobileNumber\":\"9876543210\",\"emailAddress\":\"" + user + "@example.org\",\"role\":\"" + role
				+ "\",\"homeLocationLatlon\":\"18.52-73.85\",\"Order\":{\"id\":\"7\",\"agents\":\"Coach A\"}}").startsWith("201"));
		assertTrue(call("POST", "addToGroup", "uname=" + user + "&pwd=pw&groupId=1001").startsWith("200"));
	}

	/** Publishes as the user's device does (title encoded by the app, then form-encoded); returns the new id. */
	static String post(String user, String category, String title, String more) throws Exception {
		String r = call("POST", "createPublication", "uname=" + user + "&pwd=pw&providerName=Dr.+Sample&productName=Regular"
				+ "&categoryName=" + category + "&latlon=18.54-73.84&details=" + category + "+notes&title="
				+ URLEncoder.encode(URLEncoder.encode(title, "UTF-8"), "UTF-8") + more);
		return r.substring(r.indexOf("id=") + 3);
	}

	/**
	 * Logs in and opens "All groups" in the group menu (which the action bar's more button shows): the inbox lists
	 * what mapKeywords answered, this title among it.
	 */
	static HomeActivity openInbox(String user, final String title) throws Exception {
		final HomeActivity home = logIn(user, "pw");
		waitFor(home, R.id.textViewAllGroup);
		home.getSm().showSecondaryMenu();
		find(home, R.id.textViewAllGroup).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(home) != null && list(home).getAdapter() != null && rows(home).contains(title);
			}
		});
		return home;
	}

	/** Waits until the inbox rows are these titles, then asserts it. */
	static void assertRows(final HomeActivity home, String... titles) throws Exception {
		final List<String> expected = asList(titles);
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return rows(home).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, rows(home));
		}
	}

	/** The update titles the inbox rows show, top to bottom. */
	static List<String> rows(HomeActivity home) {
		List<String> out = new ArrayList<String>();
		ListView l = list(home);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.desc)).getText().toString());
		return out;
	}

	/** Taps the inbox row of this title: the update detail opens. */
	static UpdateDetailFragment openUpdate(final HomeActivity home, String title) throws Exception {
		ListView l = list(home);
		int i = rows(home).indexOf(title);
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar) instanceof UpdateDetailFragment;
			}
		});
		return (UpdateDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar);
	}

	/** mapKeywords as the user's other device asks it, for what the server now gives to the user named last. */
	static final String INBOX = "mapKeywords?pwd=pw&keywords=ALL&providerName=Dr.%20Sample&uname=";

	static View row(UpdateDetailFragment f, int i) {
		ListView l = (ListView) f.getView().findViewById(R.id.listViewUpdate);
		return l.getAdapter().getView(i, null, l);
	}

	/** The texts the update detail shows: its title, then the comments. */
	static List<String> detail(UpdateDetailFragment f) {
		List<String> out = new ArrayList<String>();
		ListView l = (ListView) f.getView().findViewById(R.id.listViewUpdate);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			TextView t = (TextView) row(f, i).findViewById(i == 0 ? R.id.textTitle : R.id.textViewDesc);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}

	/** Waits until the screen shows a view of this id. */
	static View waitFor(final HomeActivity home, final int id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(home, id) != null;
			}
		});
		return find(home, id);
	}

	/** Clicks a control of the popup shown last. */
	static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(HomeActivity home) {
		Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.deals_list);
	}
}
