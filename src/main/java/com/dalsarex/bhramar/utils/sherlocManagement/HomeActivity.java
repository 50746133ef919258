package com.dalsarex.bhramar.utils.sherlocManagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gcm.GCMRegistrar;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.group.server.FetchGroupGetRequesterTask;
import com.dalsarex.bhramar.group.server.GroupServiceManager;
import com.dalsarex.bhramar.group.ui.GroupMenuFragment;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.PrescriptionProfileFragment;
import com.dalsarex.bhramar.profile.ui.ProfileEditDiabeticFragment;
import com.dalsarex.bhramar.profile.ui.ProfileEditFragment;
import com.dalsarex.bhramar.profile.ui.ProfileEditPrescription;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.swipeui.SlidingFragmentActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;
import com.dalsarex.bhramar.utils.uiManagement.ui.MenuFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The main screen after login. Screens are fragments in R.id.frameBhramar; the sliding menu on
 * the right holds MenuFragment and, below it once the user has groups, GroupMenuFragment.
 * Intents (login, notifications) may name the screen to open through their extras.
 */
public class HomeActivity extends SlidingFragmentActivity {

	private static HomeActivity homeActivity;

	public static HomeActivity getInstance() {
		return homeActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = this;
		setContentView(R.layout.activity_home);
		setBehindContentView(R.layout.menu_frame);
		// The action bar stays in place, so its items still work while the menu is open.
		setSlidingActionBarEnabled(false);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setSlidingEnabled(true);
		homeIconChanging();

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuFragment(), "MenuFragment")
					.replace(R.id.group_menu_frame, new GroupMenuFragment(), "GroupMenuFragment")
					.commit();
			if (!openScreenFromIntent(getIntent())) {
				FragmentControl.replaceFragment(this, "ConversationsOnAPostFragment", R.id.frameBhramar);
			}
		}
		showGroupMenu();
		registerGCM();
		fetchGroupCategories();
	}

	@Override
	protected void onDestroy() {
		if (homeActivity == this)
			homeActivity = null;
		GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (openScreenFromIntent(intent))
			showContent();
	}

	public SlidingMenu getSm() {
		return getSlidingMenu();
	}

	/**
	 * Sets the title of the action bar.
	 */
	public void setHomeText(int resId) {
		FragmentControl.setTitle(this, getResources().getString(resId));
	}

	/**
	 * Called when getGroupCategories has answered: the group menu shows the groups now stored.
	 */
	public void doneToFetchCategory() {
		showGroupMenu();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("GroupMenuFragment");
		if (fragment != null && fragment.isResumed())
			((GroupMenuFragment) fragment).done();
	}

	/**
	 * Shows the app logo as the home icon of the action bar.
	 */
	protected void homeIconChanging() {
		try {
			ActionBar bar = getSupportActionBar();
			bar.setIcon(R.drawable.bhramarlogo_header);
			bar.setDisplayShowHomeEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back closes an open menu, then lets the screen on top have its say (SettingFragment asks
	 * about unsaved settings; the profile editors refuse while a new user completes the profile),
	 * then goes back one screen. Back on the last screen closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			showContent();
			return;
		}
		String tag = FragmentControl.getActiveFragmentTag(this);
		Fragment top = tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
		if (top instanceof SettingFragment) {
			((SettingFragment) top).onBackPressed();
			return;
		}
		if (top instanceof ProfileEditDiabeticFragment && !((ProfileEditDiabeticFragment) top).onBackPressed())
			return;
		if (top instanceof ProfileEditPrescription && !((ProfileEditPrescription) top).onBackPressed())
			return;
		if (top instanceof PrescriptionProfileFragment && !((PrescriptionProfileFragment) top).onBackPressed())
			return;
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Opens the screen the intent asks for, with the intent's extras as the fragment's arguments.
	 * Returns false when the intent names no screen.
	 */
	private boolean openScreenFromIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return false;
		intent.setExtrasClassLoader(getClassLoader());
		Bundle extras = intent.getExtras();
		String action = extras.getString(Constants.ACTION);
		Fragment fragment;
		if (extras.getBoolean("OPEN_PROFILE_EDIT"))
			fragment = new ProfileEditFragment();
		else if (extras.getBoolean("OPEN_INBOX"))
			fragment = new InboxFragment();
		else if (extras.getBoolean("OPEN_POST_DETAIL"))
			fragment = new UpdateDetailFragment();
		else if (extras.getBoolean("OPEN_FRIEND_FRAGMENT"))
			fragment = new FriendsFragment();
		else if ("MessagesTrailFragment".equals(action))
			fragment = new MessagesTrailFragment();
		else if ("ConversationsOnAPostFragment".equals(action))
			fragment = new ConversationsOnAPostFragment();
		else if (extras.getBoolean("ChatFragment"))
			fragment = new ChatFragment();
		else
			return false;
		Bundle args = new Bundle(extras);
		args.setClassLoader(getClassLoader());
		fragment.setArguments(args);
		FragmentControl.replaceFragment(this, fragment, R.id.frameBhramar);
		return true;
	}

	/**
	 * Shows the group menu once the user has groups (on create, after getGroupCategories and after
	 * a group is added).
	 */
	public void showGroupMenu() {
		View frame = findViewById(R.id.group_menu_frame);
		ArrayList<Provider> providers = GroupServiceManager.getCurrentUserGroupProviders(getApplicationContext());
		if (frame != null)
			frame.setVisibility(providers != null && !providers.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Registers the device with GCM when it has no registration id yet. GCMIntentService.onRegistered
	 * then sends the id to the server.
	 */
	private void registerGCM() {
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			if ("".equals(regId))
				GCMRegistrar.register(this, Constants.SENDER_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchGroupCategories() {
		if (!NetworkConnection.isNetworkConnected(getApplicationContext()))
			return;
		String remoteJsonUrl = "uname=" + encodeParam(ProfileServiceManager.getUserNameInSession(this))
				+ "&pwd=" + encodeParam(ProfileServiceManager.getUserPasswordInSession(this))
				+ "&appKey=" + Constants.APPKEY_ANDROID
				+ "&getOpenUpdates=" + Constants.getOpenUpdates;
		FetchGroupGetRequesterTask task = new FetchGroupGetRequesterTask(this, "getGroupCategories");
		task.execute(new String[] { remoteJsonUrl });
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
