package com.dalsarex.bhramar.clinic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

/** Accounts of the clinic and its patients, and the few moves the clinic's screens need. */
abstract class ClinicTestCase extends AppTestCase {

	/** An account made as the clinic's back office makes it, with its role. */
	static void account(String user, String fullName, String role, String mobile) throws Exception {
		String reply = call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw123\",\"fullName\":\""
				+ fullName + "\",\"mobileNumber\":\"" + mobile + "\",\"emailAddress\":\"" + user
				+ "@clinic.example\",\"role\":\"" + role + "\"}");
		assertTrue(reply, reply.startsWith("201"));
	}

	/** Opens a screen by its tag name, as the app's own buttons do. */
	static <T extends Fragment> T open(HomeActivity home, final String tag) throws Exception {
		FragmentControl.replaceFragment(home, tag, R.id.frameBhramar);
		return shown(home, tag);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T shown(final HomeActivity home, final String tag) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.isResumed();
			}
		});
		return (T) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks an entry of the list dialog shown last. */
	static void choose(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		int i = Arrays.asList(items).indexOf(item);
		assertTrue(item + " not in " + Arrays.toString(items), i >= 0);
		shadowOf(dialog).clickOnItem(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}
}
