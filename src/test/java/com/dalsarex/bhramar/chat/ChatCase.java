package com.dalsarex.bhramar.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat between accounts of the server replacement; the other accounts act through plain requests, as their devices would. */
abstract class ChatCase extends AppTestCase {

	static void account(String user, String fullName) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + fullName
				+ "\",\"mobileNumber\":\"98" + user.length() + "\"}");
	}

	/** Sends text as the app does (encoded by BaseFragment.encodeString); returns the server's reply. */
	static String send(String from, String toIds, long conversationId, long publicationId, String text) throws Exception {
		String r = call("POST", "createMessage", "uname=" + from + "&pwd=pw&toIds=" + toIds + "&conversationId=" + conversationId
				+ "&publicationId=" + publicationId + "&tempMsgId=" + from + System.nanoTime() + "&text="
				+ URLEncoder.encode(BaseFragment.encodeString(text), "UTF-8"));
		Thread.sleep(2);
		return r;
	}

	static String send(String from, String to, String text) throws Exception {
		return send(from, to, 0, -1, text);
	}

	static ListView list(HomeActivity home, int id) {
		return (ListView) home.findViewById(id);
	}

	/** The rows of a list of update_message rows as shown: "name|text|badge" (badge empty when hidden). */
	static List<String> rows(HomeActivity home, int listId) {
		List<String> rows = new ArrayList<String>();
		ListView l = list(home, listId);
		Adapter a = l == null ? null : l.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() : l.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, l);
			View badge = v.findViewById(R.id.textViewCount);
			rows.add(text(v, R.id.textViewName) + "|" + text(v, R.id.textViewDesc) + "|"
					+ (badge.getVisibility() == View.VISIBLE ? text(v, R.id.textViewCount) : ""));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The messages of the open trail as "sender: text", oldest first. */
	static List<String> trail(HomeActivity home) {
		List<String> rows = new ArrayList<String>();
		ListView l = list(home, R.id.listViewTrail);
		for (int i = 0; l != null && i < l.getCount(); i++) {
			Message m = (Message) l.getItemAtPosition(i);
			rows.add(m.getFriendUserName().isEmpty() ? m.getText() : m.getFriendUserName() + ": " + BaseFragment.decodeString(m.getText()));
		}
		return rows;
	}

	static Message trailItem(HomeActivity home, int position) {
		return (Message) list(home, R.id.listViewTrail).getItemAtPosition(position);
	}

	static void tap(HomeActivity home, int listId, int position) {
		ListView l = list(home, listId);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	/** Picks the entry with this label in the list dialog now showing. */
	static void choose(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (label.equals(d.getListView().getAdapter().getItem(i))) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		throw new AssertionError(label + " not offered");
	}

	/** Types into the search field of the screen's action bar menu. */
	static void search(HomeActivity home, String query) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery(query, false);
	}
}
