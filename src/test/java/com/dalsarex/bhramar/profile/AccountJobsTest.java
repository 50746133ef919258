/*
 * Drives the login screen through sign-up, login by mobile number or user name, forgotten password
 * and relaunch, checking both the UI and the accounts on the test server. signUp() and
 * logInWithMobile() fill the forms and tap the buttons. account() creates a server account
 * directly so that later steps find one. Results are read from field errors, toasts, dialogs,
 * started activities, the saved session and the local profile store. Server state is checked
 * through validateAndFetchSubscriber, whose answer is expected to start with 200 or 404.
 */
package com.dalsarex.bhramar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.BhramarLoginActivity;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-5: sign up, log in by mobile number or user name, forgot password, relaunch with a saved session. */
public class AccountJobsTest extends AppTestCase {
	/**
	 * Photo bytes put on the server for one account; the mobile-login test only checks that the
	 * saved image file is not empty.
	 */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	/** The sign-up screen after the splash, its form filled in and Register tapped. */
	private static BhramarLoginActivity signUp(String mobile, String email) throws Exception {
		final BhramarLoginActivity a = Robolectric.buildActivity(BhramarLoginActivity.class).setup().get();
		// The sign-up link is tapped only after the fragment tagged LoginFragment is attached.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null;
			}
		});
		a.findViewById(R.id.signUp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.user_email)).setText(email);
		((CheckBox) a.findViewById(R.id.check_boxTC)).setChecked(true);
		// Email and terms are set once here, so register can be called again with new numbers on
		// the same screen.
		register(a, mobile);
		return a;
	}

	private static void register(BhramarLoginActivity a, String mobile) {
		((EditText) a.findViewById(R.id.user_name_register)).setText(mobile);
		a.findViewById(R.id.button_register).performClick();
	}

	private static String mobileError(BhramarLoginActivity a) {
		// String.valueOf turns a missing error into the text null, so the comparisons never meet a
		// null value.
		return String.valueOf(((EditText) a.findViewById(R.id.user_name_register)).getError());
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void account(String userName, String password, String email) throws Exception {
		// The mobile number is set equal to the password, the same pairing that sign-up makes:
		// 9876500001 signs up as 9876500001DRSAMP with password 9876500001.
		call("POST", "createConsumer", "{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\",\"fullName\":\"Maya Rao\",\"emailAddress\":\""
				+ email + "\",\"mobileNumber\":\"" + password + "\",\"homeLocationLatlon\":\"18.52-73.85\",\"detailsXml\":\"<root></root>\"}");
	}

	/** The mobile-number tab of the login screen, the number typed and Sign in tapped. */
	private static BhramarLoginActivity logInWithMobile(String mobile) throws Exception {
		BhramarLoginActivity a = openLoginScreen();
		((EditText) a.findViewById(R.id.editTextMobile)).setText(mobile);
		((CheckBox) a.findViewById(R.id.check_boxTC)).setChecked(true);
		// Only the number is typed; account() stores that same number as both mobile number and
		// password.
		a.findViewById(R.id.buttonSignIn).performClick();
		return a;
	}

	/** "Forgot password" on the user-name tab of the login screen, for the typed name. */
	private static void forgotPassword(String userName, String toast) throws Exception {
		BhramarLoginActivity a = openLoginScreen();
		a.findViewById(R.id.userName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.editTextUsername)).setText(userName);
		a.findViewById(R.id.forgot_password).performClick();
		waitForToast(toast);
	}

	@Test
	public void signUpSavesTheSessionAndOpensTheProfileEditor() throws Exception {
		BhramarLoginActivity a = signUp("9876500001", "anna@mail.example");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome 9876500001", shadowOf(d).getTitle().toString());
		// Sign-up builds the user name by appending DRSAMP to the mobile number.
		assertEquals("9876500001DRSAMP", ProfileServiceManager.getUserNameInSession(a));
		// Confirming the welcome dialog starts an activity whose intent carries OPEN_PROFILE_EDIT,
		// and that intent opens ProfileEditFragment in HomeActivity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue(i.getBooleanExtra("OPEN_PROFILE_EDIT", false));
		assertNotNull(startHome(i).getSupportFragmentManager().findFragmentByTag("ProfileEditFragment"));
		String s = call("GET", "validateAndFetchSubscriber?uname=9876500001DRSAMP&pwd=9876500001", null);
		// The server account made by sign-up accepts the mobile number as its password and holds
		// the typed email.
		assertTrue(s, s.startsWith("200") && s.contains("anna@mail.example"));
	}

	@Test
	public void signUpShowsATakenNameAndAShortOrMissingNumberOnTheField() throws Exception {
		account("9876500002DRSAMP", "9876500002", "ben@mail.example");
		final BhramarLoginActivity a = signUp("", "ben2@mail.example");
		// Both the empty number and the five-digit 12345 are refused on the field at once, with no
		// wait.
		assertEquals("Please enter a valid mobile number", mobileError(a));
		register(a, "12345");
		assertEquals("Please enter a valid mobile number", mobileError(a));
		register(a, "9876500002");
		// A well-formed but taken number needs the server's answer, so the error appears only
		// after a wait.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "User name already exists".equals(mobileError(a));
			}
		});
		// The existing account keeps ben's email, and no account 12345DRSAMP was created for the
		// refused short number.
		assertTrue(call("GET", "validateAndFetchSubscriber?uname=9876500002DRSAMP&pwd=9876500002", null).contains("ben@mail.example"));
		assertTrue(call("GET", "validateAndFetchSubscriber?uname=12345DRSAMP&pwd=12345", null).startsWith("404"));
	}

	@Test
	public void mobileLoginStoresTheAccountAndOpensHome() throws Exception {
		account("9876500003DRSAMP", "9876500003", "maya@mail.example");
		server.putPhoto("9876500003DRSAMP", PNG);
		final BhramarLoginActivity a = logInWithMobile("9876500003");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// Login starts HomeActivity and finishes the login screen.
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		Context c = RuntimeEnvironment.getApplication();
		int uid = ProfileServiceManager.getUserIdInSession(c);
		// The account is copied to the local store: name, email, photo file and the home point
		// 18.52-73.85 that account() sets.
		User u = ProfileDataManager.readUser(c, uid);
		assertEquals("Maya Rao", u.getName());
		assertEquals("maya@mail.example", u.getEmailId());
		assertTrue(new File(u.getProfileImagepath()).length() > 0);
		assertEquals("18.52-73.85", SettingsDataManager.getDefaultHomeLatlonOfUser(c, uid));
	}

	@Test
	public void loginWithAnUnknownNumberSaysInvalidCredentials() throws Exception {
		BhramarLoginActivity a = logInWithMobile("9876509999");
		waitForToast("Invalid credentials");
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed login leaves no user name in the session.
		assertNull(ProfileServiceManager.getUserNameInSession(a));
	}

	@Test
	public void userNameLoginAndForgotPassword() throws Exception {
		account("lena", "open sesame", "lena@mail.example");
		logIn("lena", "open sesame");
		assertEquals("lena", ProfileServiceManager.getUserNameInSession(RuntimeEnvironment.getApplication()));
		// lena has an email, so the reset answers Password sent.
		forgotPassword("lena", "Password sent");
	}

	@Test
	public void forgotPasswordForAnUnknownNameOrAnAccountWithoutEMail() throws Exception {
		account("kiran", "pw-kiran", "");
		forgotPassword("nobody", "Invalid credentials");
		// kiran exists but has an empty email, which gets its own message, unlike the unknown name
		// nobody.
		forgotPassword("kiran", "Not a valid email address");
	}

	@Test
	public void relaunchWithASavedSessionGoesStraightHome() throws Exception {
		account("omar", "pw-omar", "omar@mail.example");
		logIn("omar", "pw-omar");
		// With the session saved by logIn, setup alone is enough for the login screen to start
		// HomeActivity and finish, with no wait.
		BhramarLoginActivity a = Robolectric.buildActivity(BhramarLoginActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginOnANewPhoneStoresAndShowsTheFriendsTheServerHolds() throws Exception {
		account("arjun", "pw-arjun", "arjun@mail.example");
		account("kavita", "pw-kavita", "kavita@mail.example");
		call("POST", "requestFriendship", "requested=kavita&requestor=arjun&pwd=pw-arjun");
		// The friendship exists only on the server, requested by arjun and accepted by kavita,
		// before kavita logs in on this device.
		call("POST", "changeFriendshipStatus", "requested=kavita&requestor=arjun&status=1&pwd=pw-kavita");
		final HomeActivity home = logIn("kavita", "pw-kavita");
		FragmentControl.replaceFragment(home, "ProfileFragment", R.id.frameBhramar);
		waitUntil(() -> home.findViewById(R.id.textViewBhramarFriends) != null);
		// Login both counts the friend on ProfileFragment and stores arjun in the local friend
		// list.
		assertEquals("1 friend on Bhramar", ((TextView) home.findViewById(R.id.textViewBhramarFriends)).getText().toString());
		assertEquals("arjun", FriendServiceManager.readAllFriends(home, ProfileServiceManager.getUserIdInSession(home)).get(0).getUserName());
	}
}
