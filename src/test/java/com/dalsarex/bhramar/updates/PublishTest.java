/*
 * Fills in two publishing forms and confirms through the server's inbox answer that each became a
 * publication. The vitals test first sends an empty form to get the enter-at-least-one alert. It
 * then fills two vital fields found by tag and waits for the success toast and the switch to
 * ConversationsOnAPostFragment. The camp test picks a date and two times through the pickers and
 * is refused for too few people, then succeeds with more. The inbox it waits for must carry the
 * event date as the epoch milliseconds of that day's midnight in the default time zone.
 */
package com.dalsarex.bhramar.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25 and 26: vitals (NewPostForClientFragment) and a camp invitation (InvitationFragment) become publications. */
public class PublishTest extends UpdatesTestCase {

	@Test
	public void vitalsArePublished() throws Exception {
		member("sara", "Viewer");
		final HomeActivity home = logIn("sara", "pw");
		// the action bar's "Post Update" (shown to a Viewer with a coach) opens it by this tag
		FragmentControl.replaceFragment(home, "NewPostForClientFragment", R.id.frameBhramar);
		waitFor(home, R.id.buttonSend).performClick();
		// Sending with no vital filled in is stopped by an alert instead of a request.
		assertEquals(home.getString(R.string.enterAtleastOne), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) find(home, R.id.buttonSend).getRootView().findViewWithTag("editTextVital0")).setText("110");
		((EditText) find(home, R.id.buttonSend).getRootView().findViewWithTag("editTextVital1")).setText("145");
		// The first two vital fields, found from the root view by their tags, now hold values, so
		// the send goes through.
		find(home, R.id.buttonSend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Yahoo!".equals(ShadowToast.getTextOfLatestToast())
						&& home.getSupportFragmentManager().findFragmentById(R.id.frameBhramar) instanceof ConversationsOnAPostFragment;
			}
		});
		String inbox = call("GET", INBOX + "sara", null);
		// The third vital, left empty, reaches the server as 0.
		assertTrue(inbox, inbox.contains("<Vitals1>110</Vitals1><Vitals2>145</Vitals2><Vitals3>0</Vitals3>"));
	}

	@Test
	public void campInvitationIsPublished() throws Exception {
		member("tara", "Viewer");
		HomeActivity home = logIn("tara", "pw");
		// the home screen's camp button, off in this build (showButtonOfInvitation), opens it by this tag
		FragmentControl.replaceFragment(home, "InvitationFragment", R.id.frameBhramar);
		waitFor(home, R.id.textView_dateOfCamp).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument of updateDate is zero-based, so 0 is January, matching the date
		// parsed further down.
		date.updateDate(2030, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the picker's callback, so the date field is filled before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		// Each time picker is accepted with the time it opens with.
		for (int id : new int[] { R.id.textView_from, R.id.textView_to }) {
			find(home, id).performClick();
			((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		((EditText) find(home, R.id.editText_location)).setText("Tech Park");
		((EditText) find(home, R.id.editText_noOfDoners)).setText("20");
		// Twenty people is below the minimum the form enforces, as the alert text says.
		find(home, R.id.buttonSend).performClick();
		assertEquals("We require minimum 25 people. Please Correct and reEnter ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) find(home, R.id.editText_noOfDoners)).setText("40");
		find(home, R.id.buttonSend).performClick();
		// Parsed in the default time zone, which gives that day's midnight as the value expected
		// in the server's answer.
		final long day = new SimpleDateFormat("yyyy/MM/dd").parse("2030/01/15").getTime();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String inbox = AppTestCase.call("GET", INBOX + "tara", null);
				// The location is stored form-encoded, with '+' for the space.
				return inbox.contains("\"keywordMatched\":\"Invitation\"") && inbox.contains("\"eventStartDate\":\"" + day + "\"")
						&& inbox.contains("Tech+Park");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The success message comes in a dialog's textViewText view, not in a toast.
		assertEquals("Yahoo!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewText)).getText());
	}
}
