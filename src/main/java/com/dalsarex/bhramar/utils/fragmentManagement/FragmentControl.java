package com.dalsarex.bhramar.utils.fragmentManagement;

import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.chat.ui.AppointmentsDetailCalendarFragment;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.nearby.ui.LocalUpdateFragment;
import com.dalsarex.bhramar.profile.ui.MyCommentFragment;
import com.dalsarex.bhramar.profile.ui.MyFavoritesFragment;
import com.dalsarex.bhramar.profile.ui.MyPostsFragment;
import com.dalsarex.bhramar.profile.ui.MyTestimonials;
import com.dalsarex.bhramar.profile.ui.ProfileEditDiabeticFragment;
import com.dalsarex.bhramar.profile.ui.ProfileEditFragment;
import com.dalsarex.bhramar.profile.ui.ProfileFragment;
import com.dalsarex.bhramar.profile.ui.RegistrationFragment;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.social.ui.SearchBhramarFriendsFragment;
import com.dalsarex.bhramar.updates.ui.AppointmentFragment;
import com.dalsarex.bhramar.updates.ui.CommentFragment;
import com.dalsarex.bhramar.updates.ui.CreateOrderFragment;
import com.dalsarex.bhramar.updates.ui.CreateReportFragment;
import com.dalsarex.bhramar.updates.ui.DonatationCriteriaOne;
import com.dalsarex.bhramar.updates.ui.DonatationCriteriaTwo;
import com.dalsarex.bhramar.updates.ui.HotFragment;
import com.dalsarex.bhramar.updates.ui.HotUpdateFragment;
import com.dalsarex.bhramar.updates.ui.HotUpdateFragmentMain;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.updates.ui.InvitationFragment;
import com.dalsarex.bhramar.updates.ui.NewNoteForPatientFragment;
import com.dalsarex.bhramar.updates.ui.NewPostForClientFragment;
import com.dalsarex.bhramar.updates.ui.NewPostFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

/**
 * Static helpers for support-library fragment transactions and action bar titles. Every
 * transaction method catches and prints its own exceptions, so a failed commit leaves the screen
 * unchanged and the caller gets no signal.
 */
public class FragmentControl {

	/**
	 * Add Fragment
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity
	 * @param fragment
	 *            The fragment to be added
	 * @param containerId
	 *            The layout id in which fragment to be added
	 * 
	 */
	public static void addFragment(FragmentActivity fragmentActivity,
			Fragment fragment, int containerId) {

		// The fragment's simple class name serves as both its tag and its back stack entry name,
		// which lets getActiveFragment find it again by the entry name. Two adds of the same class
		// share one tag.
		try {
			// Returns FragmentManager for interacting with fragments
			// associated with this fragment's activity
			FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
					.beginTransaction();

			// add method on FragmentTransaction will add a transaction, with
			// containerId
			// containerId used to identify the container in which the fragment
			// should be placed
			fragmentTransaction.add(containerId, fragment, fragment.getClass()
					.getSimpleName());

			// addToBackStack gives us the ability to navigate back
			// You can remove the back stack entry by popping the back stack
			// manually.
			fragmentTransaction.addToBackStack(
					fragment.getClass().getSimpleName()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add Fragment
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity
	 * @param fragment
	 *            The fragment to be added
	 * @param containerId
	 *            The layout id in which fragment to be added
	 * @param tag
	 *            Tag given to fragment
	 */
	public static void addFragment(FragmentActivity fragmentActivity,
			Fragment fragment, int containerId, String tag) {
		// The tag here is the caller's, but the back stack entry still takes the class simple
		// name. getActiveFragment finds this fragment only when the tag equals that class name.
		try {
			FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
					.beginTransaction();

			// add method on FragmentTransaction will add a transaction, with
			// containerId
			// containerId used to identify the container in which the fragment
			// should be placed

			fragmentTransaction.add(containerId, fragment, tag);

			// addToBackStack gives us the ability to navigate back
			// You can remove the back stack entry by popping the back stack
			// manually.
			fragmentTransaction.addToBackStack(
					fragment.getClass().getSimpleName()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Above API 10 this styles the framework's own title view with the font asset named by
	 * R.string.typeFace. If that view is absent, it falls back to the Sherlock action bar. On API
	 * 10 and below it only sets the Sherlock title.
	 */
	public static void setTitle(final SherlockFragmentActivity activity,
			String title) {
		if (Build.VERSION.SDK_INT > 10) {
			Typeface myTypeface;
			try {
				myTypeface = Typeface.createFromAsset(
						activity.getAssets(),
						activity.getResources().getString(R.string.typeFace));
			} catch (Exception e) {
				// If the font cannot be loaded, no title is set at all, not even through the
				// fallback.
				return;
			}

			try {
				// The id of the framework's internal action_bar_title view is read through
				// reflection. If the class or field is missing, the catch below moves on to the
				// fallback.
				Integer titleId = (Integer) Class
						.forName("com.android.internal.R$id")
						.getField("action_bar_title").get(null);
				TextView viewTitle = (TextView) activity.getWindow().findViewById(
						titleId);
				if (viewTitle != null) {
					viewTitle.setText(title);
					viewTitle.setTextSize(18);
					viewTitle.setTypeface(myTypeface);
					// Returning here keeps the fallback below from setting the title a second
					// time.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// No title view found, fall back to the action bar title
			try {
				com.actionbarsherlock.app.ActionBar bar = activity.getSupportActionBar();
				bar.setDisplayShowTitleEnabled(true);
				bar.setTitle(title);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		} else {
			try {
				com.actionbarsherlock.app.ActionBar bar = activity.getSupportActionBar();
				bar.setDisplayShowTitleEnabled(true);
				bar.setTitle(title);

			} catch (Exception e2) {
			}

		}

	}

	/**
	 * Fixed title "OpenCampus" in the bundled font at size 24. A missing title view throws a
	 * NullPointerException that is caught silently, and above API 10 nothing falls back to the
	 * Sherlock action bar.
	 */
	public static void setTitle(SherlockFragmentActivity activity) {
		String title = "OpenCampus";
		if (Build.VERSION.SDK_INT > 10) {
			Typeface myTypeface;
			try {
				String font_path = "fonts/BRODY.TTF";
				myTypeface = Typeface.createFromAsset(activity.getAssets(),
						font_path);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			try {
				Integer titleId = (Integer) Class
						.forName("com.android.internal.R$id")
						.getField("action_bar_title").get(null);
				TextView viewTitle = (TextView) activity.getWindow().findViewById(
						titleId);
				viewTitle.setText(title);
				viewTitle.setTextSize(24);
				viewTitle.setTypeface(myTypeface);
			} catch (Exception e) {
				// title view not available
			}
		} else {
			try {
				com.actionbarsherlock.app.ActionBar bar = activity.getSupportActionBar();
				bar.setDisplayShowTitleEnabled(true);
				bar.setTitle(title);

			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Replace a fragment with the given id with new fragment
	 * 
	 * @param fragmentActivity
	 * @param fragment
	 *            New Fragment
	 * @param id
	 *            Id of the container whose fragment is replaced
	 */
	public static void replaceFragment(FragmentActivity fragmentActivity,
			Fragment fragment, int id) {

		// The replacement is recorded on the back stack, so Back restores the fragment that was in
		// the container.
		try {
			FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(id, fragment, fragment.getClass()
					.getSimpleName());
			fragmentTransaction.addToBackStack(
					fragment.getClass().getSimpleName()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replace a fragment with the given id with new fragment
	 * 
	 * @param fragmentActivity
	 * @param fragment
	 *            New Fragment
	 * @param id
	 *            Id of the container whose fragment is replaced
	 */
	public static void replaceFragmentRemoveStack(
			FragmentActivity fragmentActivity, Fragment fragment, int id) {

		// Nothing goes on the back stack here, so Back cannot undo this replacement.
		try {
			FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(id, fragment, fragment.getClass()
					.getSimpleName());
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replace a fragment with the given id with new fragment
	 * 
	 * @param fragmentActivity
	 * @param string
	 *            Tag of the new Fragment
	 * @param id
	 *            Id of the container whose fragment is replaced
	 */
	public static void replaceFragment(FragmentActivity fragmentActivity,
			String string, int id) {

		// An existing fragment with this tag is reused; otherwise a new one is built from the
		// name. SettingFragment is always rebuilt. A name with no case leaves fragment null, and
		// the NullPointerException at getClass is caught and printed, so nothing changes.
		try {
			Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(string);
			if (fragment == null || "SettingFragment".equals(string)) {

				// A null name throws a NullPointerException here, which is caught below.
				switch (string) {
				case "RegistrationFragment":
					fragment = new RegistrationFragment();
					break;
				case "HotUpdateFragmentMain":
					fragment = new HotUpdateFragmentMain();
					break;
				case "LocalUpdateFragment":
					fragment = new LocalUpdateFragment();
					break;
				case "ProfileFragment":
					fragment = new ProfileFragment();
					break;
				case "InvitationFragment":
					fragment = new InvitationFragment();
					break;
				case "InboxFragment":
					fragment = new InboxFragment();
					break;
				case "SearchBhramarFriendsFragment":
					fragment = new SearchBhramarFriendsFragment();
					break;
				case "FriendsFragment":
					fragment = new FriendsFragment();
					break;
				case "NewPostFragment":
					fragment = new NewPostFragment();
					break;
				case "HotFragment":
					fragment = new HotFragment();
					break;
				case "ChatFragment":
					fragment = new ChatFragment();
					break;
				case "CommentFragment":
					fragment = new CommentFragment();
					break;
				case "MyCommentFragment":
					fragment = new MyCommentFragment();
					break;
				case "AppointmentFragment":
					fragment = new AppointmentFragment();
					break;
				case "DonatationCriteriaOne":
					fragment = new DonatationCriteriaOne();
					break;
				case "DonatationCriteriaTwo":
					fragment = new DonatationCriteriaTwo();
					break;
				case "HotUpdateFragment":
					fragment = new HotUpdateFragment();
					break;
				case "AppointmentsCalendarFragment":
					fragment = new AppointmentsCalendarFragment();
					break;
				// This tag builds an AppointmentsDetailCalendarFragment, whose simple class name
				// then becomes the stored tag. A later lookup by "DoctorCalendarViewFragment"
				// misses, so a new fragment is built every time.
				case "DoctorCalendarViewFragment":
					fragment = new AppointmentsDetailCalendarFragment();
					break;
				case "MyPostsFragment":
					fragment = new MyPostsFragment();
					break;
				case "UpdateDetailFragment":
					fragment = new UpdateDetailFragment();
					break;
				case "MessagesTrailFragment":
					fragment = new MessagesTrailFragment();
					break;
				case "MyFavoritesFragment":
					fragment = new MyFavoritesFragment();
					break;
				case "SettingFragment":
					fragment = new SettingFragment();
					break;
				case "CreateReportFragment":
					fragment = new CreateReportFragment();
					break;
				case "CreateOrderFragment":
					fragment = new CreateOrderFragment();
					break;
				case "ProfileEditDiabeticFragment":
					fragment = new ProfileEditDiabeticFragment();
					break;
				case "ProfileEditFragment":
					fragment = new ProfileEditFragment();
					break;
				case "ConversationsOnAPostFragment":
					fragment = new ConversationsOnAPostFragment();
					break;
				case "MyTestimonials":
					fragment = new MyTestimonials();
					break;
				case "NewPostForClientFragment":
					fragment = new NewPostForClientFragment();
					break;
				// This case falls through to default, which only breaks, so the result is the same
				// as with a break.
				case "NewNoteForPatientFragment":
					fragment = new NewNoteForPatientFragment();

				default:
					break;
				}
			}
			FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
					.beginTransaction();
			// The tag and entry name come from the class, not from the string passed in; for
			// DoctorCalendarViewFragment the two differ.
			fragmentTransaction.replace(id, fragment, fragment.getClass()
					.getSimpleName());
			fragmentTransaction.addToBackStack(
					fragment.getClass().getSimpleName()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Not wrapped in a try, so an exception from a missing action bar reaches the caller.
	 */
	public static void hideActionBar(SherlockFragmentActivity fragmentActivity){
			ActionBar actionBar = fragmentActivity.getSupportActionBar();
		actionBar.hide();
		return;
	} 
	
	public static String getActiveFragmentTag(FragmentActivity activity) {
		// Returns the name of the top back stack entry, or null when the stack is empty. After
		// replaceFragmentRemoveStack, this may not name the fragment on screen.
		return activity.getSupportFragmentManager().getBackStackEntryCount() == 0?null:activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
	}
	
	public static BaseFragment getActiveFragment(FragmentActivity activity) {
		String tag = getActiveFragmentTag(activity);
		Log.e("BaseFragment", String.valueOf(tag));
		// Returns null when no fragment has this tag. A fragment that is not a BaseFragment throws
		// a ClassCastException here.
		return (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
	

}
