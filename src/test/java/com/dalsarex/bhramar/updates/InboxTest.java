/*
 * Checks that the inbox's search field, sort popup, saved toggle and keyword spinner each narrow
 * or reorder the group's updates. Every check goes through assertRows, which polls the visible
 * titles. Finally a new activity started with an empty intent opens the inbox by its tag name and
 * is searched again.
 */
package com.dalsarex.bhramar.updates;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import org.junit.Test;

/** Job 21: the inbox (InboxFragment) lists the group's updates that mapKeywords answers; search, sort, saved, keyword. */
public class InboxTest extends UpdatesTestCase {

	@Test
	public void groupUpdatesAreListedSearchedSortedAndFiltered() throws Exception {
		member("asha", "Viewer");
		member("ravi", "Viewer");
		String walk = post("ravi", "Exercise", "Walk thirty minutes", "");
		// The pause gives the two posts different creation times, so that the Latest sort has a
		// defined order.
		Thread.sleep(5);
		post("ravi", "Diet", "Oats at breakfast", "");
		call("POST", "createComment", "uname=ravi&pwd=pw&postedAs=1&text=Done&pubId=" + walk);
		// The walk gets a comment and is saved by the viewer, so it is the one the most-viewed
		// order and the saved filter are expected to pick out.
		call("POST", "saveToFavorites", "uname=asha&pwd=pw&saved=true&pubId=" + walk);
		HomeActivity home = openInbox("asha", "Oats at breakfast");

		((EditText) find(home, R.id.autoSearchDeal)).setText("exer");
		// A partial word is enough to match the category text.
		assertRows(home, "Walk thirty minutes");
		// another word of the same length, typed over without clearing, searches the whole list again
		((EditText) find(home, R.id.autoSearchDeal)).setText("diet");
		assertRows(home, "Oats at breakfast");
		((EditText) find(home, R.id.autoSearchDeal)).setText("");
		find(home, R.id.buttonShort).performClick();
		popup(R.id.onClickMostViewed);
		assertRows(home, "Walk thirty minutes", "Oats at breakfast");
		find(home, R.id.buttonShort).performClick();
		popup(R.id.onClickLatest);
		// Latest puts the later post, the oats, first.
		assertRows(home, "Oats at breakfast", "Walk thirty minutes");

		find(home, R.id.buttonSaved).performClick();
		assertRows(home, "Walk thirty minutes");
		// A second click turns the saved filter off again before the keyword spinner is tried.
		find(home, R.id.buttonSaved).performClick();
		Spinner keywords = (Spinner) find(home, R.id.spinnerKeywords);
		assertEquals(asList("ALL", "DIET", "EXERCISE"), asList(keywords.getItemAtPosition(0), keywords.getItemAtPosition(1),
				keywords.getItemAtPosition(2)));
		keywords.setSelection(1);
		// The spinner's selection listener runs from the main looper's queue, so the looper is
		// idled before the rows are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertRows(home, "Oats at breakfast");

		// opened again by its tag name (a relaunch, the settings' back dialog), without arguments, it still searches
		home = startHome(new Intent());
		FragmentControl.replaceFragment(home, "InboxFragment", R.id.frameBhramar);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) find(home, R.id.autoSearchDeal)).setText("diet");
		assertRows(home, "Oats at breakfast");
	}
}
