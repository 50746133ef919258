/*
 * Robolectric tests drive the profile, password, profile editor, settings, diet and exercise,
 * testimonial and my-posts screens of HomeActivity against the test server behind the inherited
 * call helper. Each test checks both what the screens show and what the server keeps afterwards.
 * Each test seeds accounts and data with raw server requests, logs in, opens a fragment by tag
 * with open, then clicks views and waits for the outcome, because the screens load and save in the
 * background. Dialog and toast checks read ShadowDialog's latest dialog and ShadowToast's latest
 * toast, so each check must come right after the action that shows them.
 */
package com.dalsarex.bhramar.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.ui.MapActivity;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.ui.LoadMoreListView;


import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Relies on AppTestCase for call, logIn, startHome, waitUntil and the server fixture used by every
 * test here.
 */
public class ProfileJobsTest extends AppTestCase {

	static void account(String user, String pwd, String name) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"" + pwd + "\",\"fullName\":\"" + name
				+ "\",\"emailAddress\":\"" + user + "@example.org\",\"mobileNumber\":\"9876543210\"}");
	}

	static String text(View v) {
		// Throws ClassCastException for a view that is not a TextView, and NullPointerException
		// when the lookup found nothing.
		return ((TextView) v).getText().toString();
	}

	/** Waits until the screen that a button opened shows the view. */
	static void shows(final HomeActivity home, final int id) throws Exception {
		// Polls instead of looking up once, because the screen opened by a click is attached only
		// after the fragment transaction runs.
		waitUntil(() -> home.findViewById(id) != null);
	}

	static HomeActivity open(final HomeActivity home, final String tag) throws Exception {
		// Swaps the fragment inside frameBhramar, then waits for the tag to become active; it
		// returns the same activity so it can wrap a logIn call directly.
		FragmentControl.replaceFragment(home, tag, R.id.frameBhramar);
		waitUntil(() -> tag.equals(FragmentControl.getActiveFragmentTag(home)));
		return home;
	}

	@Test
	public void profileShowsDetailsPhotoCountsPendingRequestsAndInvites() throws Exception {
		// Asha joins group 1001 and gets a pending request from Ravi, which feed the group count
		// line and the pending request list checked below.
		account("asha", "pw1", "Asha");
		account("ravi", "pw2", "Ravi");
		call("POST", "addToGroup", "uname=asha&pwd=pw1&groupId=1001");
		call("POST", "requestFriendship", "requested=asha&requestor=ravi&pwd=pw2");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 by 40 PNG is enough for the profile screen to decode and show a bitmap.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		server.putPhoto("asha", png.toByteArray());
		final HomeActivity home = open(logIn("asha", "pw1"), "ProfileFragment");
		// The name is shown padded with a space on each side, so an exact comparison needs them.
		assertEquals(" Dear Asha ", text(home.findViewById(R.id.edit_name_profile)));
		assertEquals("asha@example.org", text(home.findViewById(R.id.edit_email_profileEdit)));
		// One addToGroup call above gives the count of 1 in this line.
		assertEquals("Friends from 1 group", text(home.findViewById(R.id.textViewBhramarFriends)));
		assertTrue(((ImageView) home.findViewById(R.id.myImage_profile)).getDrawable() instanceof BitmapDrawable);

		home.findViewById(R.id.layout_pendingFriends).performClick();
		// The pending list lives inside a dialog, so the wait needs both the dialog and its list
		// view before reading the adapter.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listFriendReq) != null);
		ListView requests = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listFriendReq);
		assertEquals(1, requests.getAdapter().getCount());
		// Passing a null convertView makes the adapter inflate a fresh row that can be inspected
		// without the list being laid out.
		View row = requests.getAdapter().getView(0, null, requests);
		assertEquals("Ravi", text(row.findViewById(R.id.friend_name)));
		// An incoming request shows its action button labelled Accept.
		assertEquals("Accept", text(row.findViewById(R.id.button_invite)));

		home.findViewById(R.id.onClickInviteFriends).performClick();
		// Inviting goes through a chooser; the share intent itself is nested in EXTRA_INTENT and
		// carries the BhramarLink text.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(home.getString(R.string.BhramarLink),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	static Dialog passwordDialog(HomeActivity home, String old, String now, String again) {
		// Reads the dialog straight after the click without waiting, so the dialog must open
		// synchronously; the dialog is returned so callers can read the error set on each field.
		home.findViewById(R.id.textChangePassword).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editOldPass)).setText(old);
		((EditText) d.findViewById(R.id.editNewPass)).setText(now);
		((EditText) d.findViewById(R.id.editConformPass)).setText(again);
		d.findViewById(R.id.button_Conform).performClick();
		return d;
	}

	@Test
	public void changedPasswordIsSavedAndSentWithLaterRequests() throws Exception {
		account("meena", "old1", "Meena");
		final HomeActivity home = open(logIn("meena", "old1"), "ProfileFragment");
		// The new password must reach the server, checked by validating with it, and must also be
		// kept locally, checked by loading the pending list afterwards.
		passwordDialog(home, "old1", "new2", "new2");
		waitUntil(() -> home.getString(R.string.password_successfully_changed).equals(ShadowToast.getTextOfLatestToast()));
		// A reply starts with its status code, so a prefix of 200 means the server accepted the
		// new password.
		assertTrue(call("GET", "validateAndFetchSubscriber?uname=meena&pwd=new2", null).startsWith("200"));
		account("ravi", "pw2", "Ravi");
		call("POST", "requestFriendship", "requested=meena&requestor=ravi&pwd=pw2");
		home.findViewById(R.id.layout_pendingFriends).performClick();
		// The pending request list can only load if later requests carry the new password.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listFriendReq) != null);
	}

	@Test
	public void aChangedPasswordWithHashAndAmpersandLogsInOnANewDevice() throws Exception {
		account("rekha", "old1", "Rekha");
		final HomeActivity home = open(logIn("rekha", "old1"), "ProfileFragment");
		// The password holds a hash, a space and an ampersand, which must survive form encoding on
		// both the change and the later login.
		passwordDialog(home, "old1", "Monsoon#42 &x", "Monsoon#42 &x");
		waitUntil(() -> home.getString(R.string.password_successfully_changed).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the database and login preferences forces the following logIn to authenticate
		// against the server alone.
		newDevice(home);
		assertEquals("rekha", ProfileServiceManager.getUserNameInSession(logIn("rekha", "Monsoon#42 &x")));
	}

	@Test
	public void passwordDialogChecksItsFieldsAndAFailedSaveIsNotReportedAsDone() throws Exception {
		account("kiran", "pk1", "Kiran");
		final HomeActivity home = open(logIn("kiran", "pk1"), "ProfileFragment");
		// With all fields empty, errors land on the old and confirm fields; the next two calls
		// check a wrong old password and a mismatched pair.
		Dialog d = passwordDialog(home, "", "", "");
		assertEquals(home.getString(R.string.pls_enter_password), ((EditText) d.findViewById(R.id.editOldPass)).getError());
		assertEquals(home.getString(R.string.pls_re_enter_password), ((EditText) d.findViewById(R.id.editConformPass)).getError());
		d = passwordDialog(home, "wrong", "n1", "n1");
		assertEquals(home.getString(R.string.enter_valid_password), ((EditText) d.findViewById(R.id.editOldPass)).getError());
		d = passwordDialog(home, "pk1", "n1", "n2");
		assertEquals(home.getString(R.string.password_not_matched), ((EditText) d.findViewById(R.id.editNewPass)).getError());
		// Points the app's static host at a local port so the save request fails and the dialog
		// reports try_after_sometime instead of success.
		String host = SettingFragment.hostUrl;
		SettingFragment.hostUrl = "127.0.0.1:1";
		try {
			passwordDialog(home, "pk1", "n1", "n1");
			waitUntil(() -> home.getString(R.string.try_after_sometime).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so later tests reach the server even when the wait above times
			// out.
			SettingFragment.hostUrl = host;
		}
	}

	/** The profile details the server keeps, read as a later login reads them. */
	static DiabeticUser serverDetails(String user, String pwd) throws Exception {
		// The reply's first four characters are the status prefix, so substring(4) leaves the JSON
		// whose Subscriber.detailsXml a later login turns into a DiabeticUser.
		String reply = call("GET", "validateAndFetchSubscriber?uname=" + user + "&pwd=" + pwd, null);
		return ProfileServiceManager.makeDiabeticUser(new JSONObject(reply.substring(4)).getJSONObject("Subscriber")
				.getString("detailsXml"));
	}

	static void type(View root, String tagOrNull, int id, String text) {
		((EditText) (tagOrNull != null ? root.findViewWithTag(tagOrNull) : root.findViewById(id))).setText(text);
	}

	/** A new device: no local data, no session. */
	static void newDevice(HomeActivity home) {
		// The open database is closed before its file is deleted; the BhramarLogin preferences
		// hold the session and are cleared with a synchronous commit.
		DBHelper.closeDb();
		home.deleteDatabase(Constants.DATABASE_NAME);
		home.getSharedPreferences("BhramarLogin", 0).edit().clear().commit();
	}

	@Test
	public void editedProfileIsSavedAndALaterLoginReadsItBack() throws Exception {
		account("nila", "pn1", "Nila");
		HomeActivity home = open(logIn("nila", "pn1"), "ProfileFragment");
		// Walks the three editor pages (profession, then family history and medicines, then height
		// and exercise), saves, then logs in on a fresh device and checks every value came back
		// from the server.
		home.findViewById(R.id.textViewEdit).performClick();
		shows(home, R.id.editText_profession);
		type(home.getWindow().getDecorView(), null, R.id.editText_profession, "Teacher");
		home.findViewById(R.id.button_next).performClick();
		shows(home, R.id.editText_familyHistory);
		View v = home.getWindow().getDecorView();
		type(v, null, R.id.editText_familyHistory, "Mother");
		// Medicine fields are found by tag rather than id, since the rows are repeated.
		type(v, "editTextMedName0", 0, "Metformin");
		type(v, "editTextMedFreq10", 0, "500mg");
		home.findViewById(R.id.button_save).performClick();
		shows(home, R.id.editText_height);
		// The decor view is fetched again after each page change, because the previous page's
		// views are gone.
		type(v = home.getWindow().getDecorView(), null, R.id.editText_height, "162");
		type(v, null, R.id.editText_currExcercise, "Walking");
		home.findViewById(R.id.button_save_profile).performClick();
		final HomeActivity h = home;
		// A successful save lands on ConversationsOnAPostFragment, the signal that the profile was
		// sent.
		waitUntil(() -> "ConversationsOnAPostFragment".equals(FragmentControl.getActiveFragmentTag(h)));
		newDevice(home);
		home = open(logIn("nila", "pn1"), "ProfileFragment");
		home.findViewById(R.id.textViewEdit).performClick();
		shows(home, R.id.editText_profession);
		assertEquals("Teacher", text(home.findViewById(R.id.editText_profession)));
		home.findViewById(R.id.button_next).performClick();
		shows(home, R.id.editText_familyHistory);
		v = home.getWindow().getDecorView();
		assertEquals("Mother", text(v.findViewById(R.id.editText_familyHistory)));
		assertEquals("Metformin", text(v.findViewWithTag("editTextMedName0")));
		assertEquals("500mg", text(v.findViewWithTag("editTextMedFreq10")));
		home.findViewById(R.id.button_save).performClick();
		shows(home, R.id.editText_height);
		v = home.getWindow().getDecorView();
		assertEquals("162", text(v.findViewById(R.id.editText_height)));
		assertEquals("Walking", text(v.findViewById(R.id.editText_currExcercise)));
	}

	@Test
	public void testEditorSavesTheTestsWithTheDetails() throws Exception {
		account("omar", "po1", "Omar");
		final HomeActivity home = open(logIn("omar", "po1"), "ProfileFragment");
		home.findViewById(R.id.textViewEdit).performClick();
		shows(home, R.id.button_tests);
		home.findViewById(R.id.button_tests).performClick();
		shows(home, R.id.listView_prescription);
		ListView tests = (ListView) home.findViewById(R.id.listView_prescription);
		// The tests list holds 12 rows; getChildAt(0) needs the first row laid out, which a
		// visible list gives.
		assertEquals(12, tests.getCount());
		((EditText) tests.getChildAt(0).findViewById(R.id.actionBefore)).setText("8.1");
		((EditText) tests.getChildAt(0).findViewById(R.id.actionAfter)).setText("6.4");
		home.findViewById(R.id.button_save).performClick();
		waitUntil(() -> "ConversationsOnAPostFragment".equals(FragmentControl.getActiveFragmentTag(home)));
		com.dalsarex.bhramar.profile.model.Test hba1c = serverDetails("omar", "po1").getArrayListTests().get(0);
		// The first saved test is Hba1c, and its before and after values are the 8.1 and 6.4 typed
		// into the first row.
		assertEquals("Hba1c 8.1 6.4", hba1c.getTestName() + " " + hba1c.getTestBefore() + " " + hba1c.getTestAfter());
	}

	@Test
	public void settingsAreSavedOnTheServerAndOnTheDevice() throws Exception {
		// The account starts with a height of 158 in its details so the last assertion can prove
		// saving settings keeps the other profile details.
		call("POST", "createConsumer", "{\"userName\":\"tara\",\"password\":\"pt1\",\"fullName\":\"Tara\",\"detailsXml\":\"<root><height>158</height></root>\"}");
		final HomeActivity home = open(logIn("tara", "pt1"), "SettingFragment");
		((RadioButton) home.findViewById(R.id.ringing_off)).setChecked(true);
		((RadioButton) home.findViewById(R.id.group_mode)).setChecked(true);
		((SeekBar) home.findViewById(R.id.seekBar1)).setProgress(7);
		// The location picker starts MapActivity for a result; the map activity is built from that
		// same intent and driven on its own.
		home.findViewById(R.id.textViewLocationOnMap).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		MapActivity map = Robolectric.buildActivity(MapActivity.class, pick).setup().get();
		View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// A down then up touch at the centre of the map view chooses a point.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		map.findViewById(R.id.buttonSetLatLon).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(map::isFinishing);
		// The map's result code and data are handed back to the settings screen by hand, which
		// then reports that the location is set.
		shadowOf(home).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("Location is set", text(home.findViewById(R.id.textViewLocationOnMap)));
		home.findViewById(R.id.buttonSaveSetting).performClick();
		// The server stores the chosen point as homeLatlon "18.53-73.8", latitude and longitude
		// joined by a minus sign.
		waitUntil(() -> call("GET", "validateAndFetchSubscriber?uname=tara&pwd=pt1", null).contains("\"homeLatlon\":\"18.53-73.8\""));
		// Reopening the screen rebuilds it from saved values, so the radio buttons and the
		// distance label show what was saved; progress 7 reads " 7 Km".
		open(home, "SettingFragment");
		assertTrue(((RadioButton) home.findViewById(R.id.ringing_off)).isChecked());
		assertTrue(((RadioButton) home.findViewById(R.id.group_mode)).isChecked());
		assertEquals(" 7 Km", text(home.findViewById(R.id.textSeekBar)));
		assertEquals("158", serverDetails("tara", "pt1").getHeight());
	}

	@Test
	public void homeLocationWithANegativeLatitudeOpensOnTheMap() throws Exception {
		// With "-33.87-151.21" the leading minus belongs to the latitude and only the second minus
		// separates the two values, so the map must open at -33.87, 151.21.
		call("POST", "createConsumer", "{\"userName\":\"zara\",\"password\":\"pz1\",\"fullName\":\"Zara\",\"homeLocationLatlon\":\"-33.87-151.21\"}");
		final HomeActivity home = open(logIn("zara", "pz1"), "SettingFragment");
		assertEquals("Location is set", text(home.findViewById(R.id.textViewLocationOnMap)));
		home.findViewById(R.id.textViewLocationOnMap).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MapActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(-33.87, pick.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(151.21, pick.getDoubleExtra("lon", 0), 1e-9);
	}

	/** A patient of the clinic: an order with a doctor, which shows the diet and exercise entries. */
	static HomeActivity patient(String user, String pwd) throws Exception {
		// An Order with a doctor and a mentor makes the profile show the diet and exercise
		// entries; the full name is the user name.
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"" + pwd + "\",\"fullName\":\"" + user
				+ "\",\"Order\":{\"id\":\"7\",\"agents\":\"Dr. Rao\",\"mentor\":{\"fullName\":\"Uma\"}}}");
		return open(logIn(user, pwd), "ProfileFragment");
	}

	@Test
	public void dietAndExerciseEntriesArePublished() throws Exception {
		final HomeActivity home = patient("devi", "pd1");
		home.findViewById(R.id.imageViewDiet).performClick();
		waitUntil(() -> home.getWindow().getDecorView().findViewWithTag("editTextMealName0") != null);
		View v = home.getWindow().getDecorView();
		type(v, "editTextMealName0", 0, "Oats");
		// The meal time comes from a TimePickerDialog; 8:30 is set and confirmed before saving.
		home.findViewById(R.id.textMealTime0).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 30);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		home.findViewById(R.id.buttonSave).performClick();
		waitUntil(() -> "ProfileFragment".equals(FragmentControl.getActiveFragmentTag(home)));
		home.findViewById(R.id.imageViewExercise).performClick();
		waitUntil(() -> home.getWindow().getDecorView().findViewWithTag("editTextExerciseTime0") != null);
		type(home.getWindow().getDecorView(), "editTextExerciseTime0", 0, "30");
		home.findViewById(R.id.buttonSave).performClick();
		waitUntil(() -> "ProfileFragment".equals(FragmentControl.getActiveFragmentTag(home)));
		String mine = call("GET", "publicationsByMe?uname=devi&pwd=pd1", null);
		// Published entries store the time and the name joined by #@#, form-encoded, so 8:30 AM
		// and Oats become the Diet0 element.
		assertTrue(mine.contains("<Diet0>8%3A30+AM#@#Oats</Diet0>"));
		// The exercise entry appears as Exercise1 and pairs its label with the 30 typed into the
		// first exercise time field.
		assertTrue(mine.contains("<Exercise1>Walking+%28minutes%29#@#30</Exercise1>"));
	}

	/** The list's rows without its header and footer, -1 before it has an adapter. */
	static int rows(ListView l) {
		// getCount includes header and footer views, such as a load-more footer, so both are
		// subtracted.
		return l.getAdapter() == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static String dialogText() {
		// Assumes the latest dialog has a textViewText view; callers that cannot be sure wait for
		// it first.
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewText));
	}

	@Test
	public void dietRowsNeedANameAndATime() throws Exception {
		final HomeActivity home = patient("anil", "pa1");
		home.findViewById(R.id.imageViewDiet).performClick();
		waitUntil(() -> home.getWindow().getDecorView().findViewWithTag("editTextMealName2") != null);
		// A paused executor holds every AsyncTask, so anything the failed saves might publish
		// stays queued until runAll.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		home.findViewById(R.id.buttonSave).performClick();
		// Saving with no meal filled in is refused with enter_meal_information.
		assertEquals(home.getString(R.string.enter_meal_information), dialogText());
		type(home.getWindow().getDecorView(), "editTextMealName2", 0, "Rice");
		home.findViewById(R.id.buttonSave).performClick();
		// A meal with a name but no time is listed by name in the check message.
		assertEquals("Please check the values:\nRice\n", dialogText());
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// After running the queued work and idling the main looper the server holds no
		// publications, so neither refused save posted anything.
		assertEquals("{\"Publications\":[]}", call("GET", "publicationsByMe?uname=anil&pwd=pa1", null).substring(4));
	}

	static String post(String user, String pwd, String category, String title, String details) throws Exception {
		// Fields go into the form body as given, so callers pass them already encoded; the reply
		// from its eighth character on is used later as a publication id.
		return call("POST", "createPublication", "uname=" + user + "&pwd=" + pwd + "&providerName=Dr.+Sample&status=1&categoryName="
				+ category + "&title=" + title + "&details=" + details).substring(7);
	}

	@Test
	public void doctorSeesAndDeletesTestimonials() throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"drmehta\",\"password\":\"pm1\",\"fullName\":\"Dr. Mehta\",\"role\":\"Approver\"}");
		account("sita", "ps1", "Sita");
		// Great%2Bcare arrives as Great+care, and the row shows Great care, so the screen decodes
		// the text once more for display.
		post("sita", "ps1", "Testimonial", "Testimonial", "Great%2Bcare");
		final HomeActivity home = open(logIn("drmehta", "pm1"), "MyTestimonials");
		final ListView list = (ListView) home.findViewById(R.id.listViewPosts);
		waitUntil(() -> rows(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sita", text(row.findViewById(R.id.textViewName)));
		assertEquals("Great care", text(row.findViewById(R.id.textViewDesc)));
		// Tapping a testimonial opens a dialog whose delete button removes it both from the list
		// and on the server.
		list.performItemClick(row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete).performClick();
		waitUntil(() -> rows(list) == 0);
		assertTrue(call("GET", "getUpdatesForSpecificParams?uname=drmehta&pwd=pm1&categoryName=Testimonial", null).endsWith("[]}"));
		// Leaving and reopening the screen reloads it; with nothing left it shows the
		// no_testimonials_to_show dialog.
		open(home, "ConversationsOnAPostFragment");
		open(home, "MyTestimonials");
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewText) != null
				&& home.getString(R.string.no_testimonials_to_show).equals(dialogText()));
		// At most zero also accepts -1, when the list never got an adapter.
		assertTrue(rows((ListView) home.findViewById(R.id.listViewPosts)) <= 0);
	}

	@Test
	public void myPostsAndMyCommentsListWhatTheUserSent() throws Exception {
		account("hari", "ph1", "Hari");
		account("lata", "pl1", "Lata");
		// Lata's post gives the publication id that Hari comments on, so Hari's lists hold only
		// his one post and his one comment.
		String pub = post("lata", "pl1", "Diet", "Lunch", "%3Croot%3E%3C%2Froot%3E");
		post("hari", "ph1", "Exercise", "Morning+walk", "%3Croot%3E%3C%2Froot%3E");
		call("POST", "createComment", "uname=hari&pwd=ph1&postedAs=1&text=Looks+good&pubId=" + pub);
		final HomeActivity home = open(logIn("hari", "ph1"), "MyPostsFragment");
		final ListView posts = (ListView) home.findViewById(R.id.listViewPosts);
		waitUntil(() -> rows(posts) == 1);
		assertEquals("Morning walk", text(posts.getAdapter().getView(0, null, posts).findViewById(R.id.desc)));
		open(home, "MyCommentFragment");
		final ListView comments = (ListView) home.findViewById(R.id.listViewPosts);
		waitUntil(() -> rows(comments) == 1);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("Looks good", text(row.findViewById(R.id.textViewDesc)));
		assertEquals("Hari", text(row.findViewById(R.id.textViewName)));
	}

	@Test
	public void myPostsComeTenAtATimeForAPasswordWithReservedCharacters() throws Exception {
		// The login uses the plain password while the raw post requests carry it form-encoded, as
		// p%231%26x.
		account("veer", "p#1&x", "Veer");
		for (int i = 0; i < 12; i++)
			post("veer", "p%231%26x", "Exercise", "Walk" + i, "%3Croot%3E%3C%2Froot%3E");
		final HomeActivity home = open(logIn("veer", "p#1&x"), "MyPostsFragment");
		final ListView posts = (ListView) home.findViewById(R.id.listViewPosts);
		// The first page holds 10 of the 12 posts; onLoadMore fetches the remaining 2.
		waitUntil(() -> rows(posts) == 10);
		((LoadMoreListView) posts).onLoadMore();
		waitUntil(() -> rows(posts) == 12);
	}
}
