/*
 * Creates a fresh user per test, optionally marked inactive, logs in and drives the home screen's
 * sliding menu. Entries are found by their title resource rather than by position. The tests check
 * the fragment each entry makes active and that back returns home, and the asset page each info
 * entry loads in a web view dialog. They also check the intents started by the contact dialog's
 * three buttons and by the update entry, and the alert or toast an inactive or offline user gets
 * instead.
 */
package com.dalsarex.bhramar.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the home screen's sliding menu opens each entry's screen, page or intent. */
public class HomeMenuTest extends AppTestCase {

	/**
	 * An inactive user is made by editing the new account's isActive to false before logging in.
	 */
	private static HomeActivity home(String user, boolean active) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw\",\"fullName\":\"" + user + "\",\"mobileNumber\":\"98\"}");
		if (!active)
			call("POST", "editConsumer", "{\"userName\":\"" + user + "\",\"isActive\":\"false\"}");
		return logIn(user, "pw");
	}

	/**
	 * Scans the menu adapter for the entry whose title resource equals title and clicks its
	 * position; fail names a missing entry by its string.
	 */
	private static void tap(HomeActivity home, int title) {
		ListView list = (ListView) home.findViewById(R.id.listMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Menu) list.getAdapter().getItem(i)).getMenuTitles() == title) {
				list.performItemClick(null, i, i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		fail("no menu entry " + home.getString(title));
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		HomeActivity home = home("asha", true);
		assertEquals("ConversationsOnAPostFragment", FragmentControl.getActiveFragmentTag(home));
		// Titles and tags are paired by index, and home comes last, so the loop ends back on the
		// starting screen.
		int[] titles = { R.string.profile, R.string.menu_settings, R.string.resources, R.string.home };
		String[] tags = { "ProfileFragment", "SettingFragment", "HotUpdateFragmentMain", "ConversationsOnAPostFragment" };
		for (int i = 0; i < titles.length; i++) {
			home.getSm().showMenu();
			tap(home, titles[i]);
			assertEquals(tags[i], FragmentControl.getActiveFragmentTag(home));
			assertFalse(home.getSm().isMenuShowing());
		}
		// Settings is opened again so that back can be shown to return to the conversations
		// screen.
		home.getSm().showMenu();
		tap(home, R.string.menu_settings);
		home.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("ConversationsOnAPostFragment", FragmentControl.getActiveFragmentTag(home));
	}

	@Test
	public void pagesShowTheirAssets() throws Exception {
		HomeActivity home = home("bina", true);
		int[] titles = { R.string.faq, R.string.about_us, R.string.help };
		String[] pages = { "FAQs.html", "about_us.html", "HelpDiabetes.html" };
		for (int i = 0; i < titles.length; i++) {
			tap(home, titles[i]);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			WebView web = (WebView) d.findViewById(R.id.webView121);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			// The \A delimiter makes next return the whole asset at once, so the check proves the
			// packaged file holds a title.
			assertTrue(new java.util.Scanner(home.getAssets().open(pages[i])).useDelimiter("\\A").next().contains("<title>"));
			d.dismiss();
		}
	}

	@Test
	public void contactUsAndUpdateSendIntents() throws Exception {
		HomeActivity home = home("chitra", true);
		// Each button reopens the contact dialog, and the started intents come back in click
		// order: negative gives the call, positive the SMS and neutral the mail chooser.
		int[] buttons = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int b : buttons) {
			tap(home, R.string.contact_us);
			ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("tel:+910000000000", shadowOf(home).getNextStartedActivity().getDataString());
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("+910000000000", sms.getStringExtra("address"));
		// The mail intent is wrapped in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@clinic.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Update opens the store page for the app's own package name.
		tap(home, R.string.menu_update);
		assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void inactiveOrOfflineUserIsTold() throws Exception {
		HomeActivity home = home("devi", false);
		// For an inactive user, Resources shows the contact-coordinator alert and leaves the
		// conversations screen active.
		tap(home, R.string.resources);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.contact_coordinator), shadowOf(alert).getMessage().toString());
		assertEquals("ConversationsOnAPostFragment", FragmentControl.getActiveFragmentTag(home));
		// With the network off, the contact dialog's call button only shows the unavailable toast
		// and starts no activity.
		OfflineQueueTest.network(home, false);
		tap(home, R.string.contact_us);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.network_demodeal_unavail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
