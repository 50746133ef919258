/*
 * Drives the ChatFragment list against the server replacement in three steps: first page, load
 * more on scroll, then search. One account gets twelve updates, and a second account sends a note
 * on each of them. Each step waits for the rows the step before it produced.
 */
package com.dalsarex.bhramar.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.ui.PullAndLoadListView;

import java.util.Arrays;

import org.junit.Test;

/** Job 12: the updates that have conversations (ChatFragment). */
public class ChatFragmentTest extends ChatCase {

	@Test
	public void updatesWithConversationsAreListedLoadedMoreAndSearched() throws Exception {
		account("rae", "Rae R");
		account("sam", "Sam S");
		call("POST", "addToGroup", "uname=rae&pwd=pw&groupId=1001");
		for (int i = 1; i <= 12; i++) {
			// The publication reply is split on "=" and its second part is parsed as the new
			// update's id. The note then goes with empty toIds and conversation 0, tied only to
			// that update.
			String id = call("POST", "createPublication", "uname=rae&pwd=pw&categoryName=Diet&title=Update+" + i).split("=")[1];
			send("sam", "", 0, Long.parseLong(id), "Note " + i);
		}
		final HomeActivity home = logIn("rae", "pw");
		// The fragment is swapped in only after Home shows its group menu frame.
		waitUntil(() -> find(home, R.id.group_menu_frame).getVisibility() == View.VISIBLE);
		FragmentControl.replaceFragment(home, "ChatFragment", R.id.frameBhramar);
		waitUntil(() -> rows(home, R.id.listMsg).size() == 10);
		// The first page holds ten rows, newest first: Update 12 at row 0 down to Update 3 at row
		// 9. Updates 2 and 1 are left for the next page.
		assertEquals(Arrays.asList("Update 12|Note 12|", "Update 3|Note 3|"), Arrays.asList(rows(home, R.id.listMsg).get(0), rows(home, R.id.listMsg).get(9)));
		PullAndLoadListView list = (PullAndLoadListView) list(home, R.id.listMsg);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The touch-scroll state is set before onScroll. Then first visible 6 plus 6 visible
		// reaches the count of 10, which brings in the remaining two updates.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 6, 6, list.getCount());
		waitUntil(() -> rows(home, R.id.listMsg).size() == 12);
		search(home, "update 1");
		// The lower-case query "update 1" matches Update 12, 11, 10 and 1 but none of 2 to 9, so
		// matching ignores case and looks for the query inside the title.
		assertEquals(Arrays.asList("Update 12|Note 12|", "Update 11|Note 11|", "Update 10|Note 10|", "Update 1|Note 1|"),
				rows(home, R.id.listMsg));
	}
}
