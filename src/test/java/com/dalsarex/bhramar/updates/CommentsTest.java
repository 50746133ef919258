/*
 * Exercises the comments screen reached from an update's detail, on a screen configuration tall
 * enough for the pull gesture. The first test seeds seven comments, opens the screen from the
 * detail's second row, then refreshes by a synthetic drag, loads more, and posts one. Before each
 * step it adds a comment on the server and then waits through assertComments for the new count and
 * last text. The second test gives the viewer a password with '#', a space and '&', and checks
 * that the comments still load for that login.
 */
package com.dalsarex.bhramar.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.ui.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 23: the comments screen (CommentFragment) from the detail's "See N More Comments": all, refresh, load more,
 * add; on a screen tall enough to show all comments, so that the list is at its top for the pull.
 */
@Config(qualifiers = "h1500dp")
public class CommentsTest extends UpdatesTestCase {

	@Test
	public void allCommentsRefreshLoadMoreAndAdd() throws Exception {
		member("kavi", "Viewer");
		member("lina", "Viewer");
		final String id = post("lina", "Diet", "Ragi porridge", "");
		for (int i = 1; i <= 7; i++)
			call("POST", "createComment", "uname=lina&pwd=pw&postedAs=1&pubId=" + id + "&text=Note" + i);
		final HomeActivity home = openInbox("kavi", "Ragi porridge");
		final UpdateDetailFragment f = openUpdate(home, "Ragi porridge");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail(f).contains("Note7");
			}
		});
		// Row 1 of the detail carries the total of comments not shown there; clicking that row
		// opens the comments screen.
		assertEquals("See 2 More Comments", ((TextView) row(f, 1).findViewById(R.id.textViewTotal)).getText().toString());
		ListView details = (ListView) f.getView().findViewById(R.id.listViewUpdate);
		details.performItemClick(row(f, 1), 1, 1);
		final PullAndLoadListView list = (PullAndLoadListView) waitFor(home, R.id.listViewComments);
		assertComments(list, 7, "Note7");

		// A comment added on the server is shown only after a refresh, which the drag below
		// triggers.
		call("POST", "createComment", "uname=lina&pwd=pw&postedAs=1&pubId=" + id + "&text=Fresh");
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 400 after 50 ms, then up at y 400 after 100 ms: a 390-pixel pull
		// from the list's top.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		assertComments(list, 8, "Fresh");

		call("POST", "createComment", "uname=lina&pwd=pw&postedAs=1&pubId=" + id + "&text=Later");
		// Calls the list's load-more callback directly instead of scrolling to the end.
		list.onLoadMore();
		assertComments(list, 9, "Later");

		((EditText) find(home, R.id.editTextComment)).setText("Thanks all");
		find(home, R.id.buttonPost).performClick();
		assertComments(list, 10, "Thanks all");
		// Confirms that the comment posted through the screen was stored by the server.
		assertTrue(call("GET", "viewCommentsForPublication?uname=lina&pwd=pw&pubId=" + id, null).contains("Thanks all"));
	}

	@Test
	public void commentsLoadForAPasswordWithHashAndAmpersand() throws Exception {
		member("gus", "Viewer");
		// Replaces the viewer's password with one whose characters change meaning in a URL query.
		call("POST", "editConsumer", "{\"userName\":\"gus\",\"password\":\"Monsoon#42 &x\"}");
		member("mira", "Viewer");
		String id = post("mira", "Diet", "Millet salad", "");
		call("POST", "createComment", "uname=mira&pwd=pw&postedAs=1&pubId=" + id + "&text=Crunchy");
		final HomeActivity home = logIn("gus", "Monsoon#42 &x");
		waitFor(home, R.id.textViewAllGroup);
		home.getSm().showSecondaryMenu();
		find(home, R.id.textViewAllGroup).performClick();
		// The same steps as openInbox, done by hand because openInbox always logs in with "pw".
		waitUntil(() -> list(home) != null && list(home).getAdapter() != null && rows(home).contains("Millet salad"));
		final UpdateDetailFragment f = openUpdate(home, "Millet salad");
		waitUntil(() -> detail(f).contains("Crunchy"));
		((ListView) f.getView().findViewById(R.id.listViewUpdate)).performItemClick(row(f, 1), 1, 1);
		assertComments((ListView) waitFor(home, R.id.listViewComments), 1, "Crunchy");
	}

	/** Waits until the comment list shows this many comments, the last with this text. */
	private static void assertComments(final ListView list, final int count, final String last) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> texts = new ArrayList<String>();
				// Starts after the header views and stops before the footers. The adapter null
				// check is repeated on every pass, so a list without an adapter gives no texts and
				// the wait goes on.
				for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
						&& i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
					texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewDesc)).getText()
							.toString());
				// Both the size and the last text must match, so an earlier list that happens to
				// reach the count without the new comment keeps the wait going.
				return texts.size() == count && texts.get(count - 1).equals(last);
			}
		});
	}
}
