/*
 * Makes a fresh user on the server, optionally adds them to group 1001 directly, and logs in. It
 * then reads the home screen's expandable group menu as a flat string of each provider followed by
 * its category names. One test checks what a member sees and where All Groups and a menu entry
 * lead. The other starts without a group, tries a bad code and then the real one through the
 * add-group dialog, and waits for the menu to fill.
 */
package com.dalsarex.bhramar.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.model.Category;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the group menu shows the providers, categories and groups the server holds for the user. */
public class GroupMenuTest extends AppTestCase {

	/**
	 * The createConsumer reply is not checked, but the join asserts a 200 reply, so a failed join
	 * stops the test before login.
	 */
	private static HomeActivity member(String user, boolean joined) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + user + "\"}");
		if (joined)
			assertTrue(call("POST", "addToGroup", "uname=" + user + "&pwd=pw&groupId=1001").startsWith("200"));
		return logIn(user, "pw");
	}

	/**
	 * Flattens the adapter as each group name, a colon, then each child's category name and a
	 * comma. For example, one provider with four categories gives Dr.
	 * Sample:All,Diet,Exercise,Vitals,.
	 */
	private static String rows(HomeActivity home) {
		ExpandableListAdapter a = ((ExpandableListView) home.findViewById(R.id.expListView)).getExpandableListAdapter();
		String s = "";
		for (int g = 0; g < a.getGroupCount(); g++) {
			s += a.getGroup(g) + ":";
			for (int c = 0; c < a.getChildrenCount(g); c++)
				s += ((Category) a.getChild(g, c)).getCategoryName() + ",";
		}
		return s;
	}

	@Test
	public void groupsOfTheUserShowAndAllGroupsOpensTheInbox() throws Exception {
		final HomeActivity home = member("ela", true);
		// The rows are read only after the group menu frame has turned visible.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.group_menu_frame).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Dr. Sample:All,Diet,Exercise,Vitals,", rows(home));
		View all = home.findViewById(R.id.textViewAllGroup);
		assertEquals(View.VISIBLE, all.getVisibility());
		// The sliding menu is opened first so that clicking All Groups can be seen to close it.
		// The inbox it opens becomes the active fragment and gets ALL under groupSlider.
		home.getSm().showMenu();
		all.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		InboxFragment inbox = (InboxFragment) home.getSupportFragmentManager().findFragmentByTag(FragmentControl.getActiveFragmentTag(home));
		assertEquals("ALL", inbox.getArguments().getString("groupSlider"));
		assertFalse(home.getSm().isMenuShowing());
		home.getSm().showMenu();
		((ListView) home.findViewById(R.id.listMenu)).performItemClick(null, 6, 6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.group_mode, ((RadioGroup) home.findViewById(R.id.modeofapp)).getCheckedRadioButtonId());
	}

	@Test
	public void addingAGroupPostsItsCode() throws Exception {
		final HomeActivity home = member("fatima", false);
		// settle gives loading time to finish, so the GONE frame reflects a user without groups
		// rather than the state before loading.
		settle(500);
		assertEquals(View.GONE, home.findViewById(R.id.group_menu_frame).getVisibility());
		// the group build hides this entry; its dialog is the app's only way to addToGroup
		home.findViewById(R.id.textViewAdd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText code = (EditText) d.findViewById(R.id.edit_group_no);
		d.findViewById(R.id.button_add_group).performClick();
		// An empty code is refused with an error on the field itself.
		assertEquals("Please enter a group code", code.getError().toString());
		code.setText("999");
		d.findViewById(R.id.button_add_group).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Invalid group code".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A fresh dialog is fetched for the second try; the menu starting with the provider's name
		// shows that the join took effect.
		home.findViewById(R.id.textViewAdd).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_group_no)).setText("1001");
		d.findViewById(R.id.button_add_group).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(home).startsWith("Dr. Sample:");
			}
		});
	}
}
