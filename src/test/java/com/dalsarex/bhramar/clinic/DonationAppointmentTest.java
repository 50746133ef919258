/*
 * Drives a donor through the two screening screens and the appointment form on one logged-in
 * device. It then logs in as the clinic's administrator and reads the booked slot from the
 * calendar, so the request is checked end to end through the server. A second test checks the
 * refusals: a screening answer that brings up an error dialog and keeps the first screen, and a
 * form whose date is empty or a Sunday. Both accounts are made once for the class and shared by
 * the two tests.
 */
package com.dalsarex.bhramar.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.ui.AppointmentFragment;
import com.dalsarex.bhramar.updates.ui.DonatationCriteriaOne;
import com.dalsarex.bhramar.updates.ui.DonatationCriteriaTwo;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 32: a donor passes the two screening questions and asks the clinic for an appointment. */
public class DonationAppointmentTest extends ClinicTestCase {

	/**
	 * Runs once for the class; the administrator account is the one whose calendar the first test
	 * reads, and the viewer is the donor.
	 */
	@BeforeClass
	public static void clinic() throws Exception {
		account("drjoshi", "Dr Joshi", "Administrator", "9890000001");
		account("leela", "Leela", "Viewer", "9890000002");
	}

	/**
	 * Clicks the date field to bring up the picker, sets the given day on the latest dialog and
	 * confirms it with the positive button. The idle afterwards lets the form's date handler run
	 * on the main looper before the caller reads the field or sends the form.
	 */
	private static void pickDate(AppointmentFragment form, Calendar day) {
		form.getView().findViewById(R.id.textFormDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void donorsRequestReachesTheClinicsCalendar() throws Exception {
		HomeActivity home = logIn("leela", "pw123");
		DonatationCriteriaOne first = open(home, "DonatationCriteriaOne");
		first.getView().findViewById(R.id.button_continue).performClick();
		DonatationCriteriaTwo second = shown(home, "DonatationCriteriaTwo");
		second.getView().findViewById(R.id.button_continue).performClick();
		AppointmentFragment form = shown(home, "AppointmentFragment");
		// Day 10 of next month keeps the date in the future. A Sunday is moved on to Monday, since
		// the second test shows that the form refuses Sundays.
		Calendar day = day(10);
		if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			day.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(form, day);
		((Spinner) form.getView().findViewById(R.id.spinnerForm2)).setSelection(0);
		// The toast with Constants.YAHOO marks a successful send, after which the conversations
		// screen must come up.
		form.getView().findViewById(R.id.buttonFormSend).performClick();
		waitForToast(Constants.YAHOO);
		shown(home, "ConversationsOnAPostFragment");

		// showDay waits until the calendar shows its count, moves to next month and clicks the
		// picked day. The booking is in row 1, not row 0, at 09:30 AM. The name cell is trimmed so
		// that surrounding whitespace does not matter.
		ListView slots = showDay(logIn("drjoshi", "pw123"), day);
		assertEquals("09:30 AM", row(slots, 1, R.id.textViewTime));
		assertEquals("Leela", row(slots, 1, R.id.textViewName).trim());
		assertEquals("Toothache", row(slots, 1, R.id.textViewDesc));
	}

	@Test
	public void aDonorWhoGaveBloodLatelyIsDeferredAndSundaysAreRefused() throws Exception {
		HomeActivity home = logIn("leela", "pw123");
		DonatationCriteriaOne first = open(home, "DonatationCriteriaOne");
		((Spinner) first.getView().findViewById(R.id.spinner)).setSelection(1);
		// With the spinner on its second answer, continuing shows a DialogErrorForAction, and the
		// first screen stays resumed instead of moving on to the second question.
		first.getView().findViewById(R.id.button_continue).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogErrorForAction);
		assertTrue(first.isResumed());

		// The form is opened directly, skipping the screening, so its date starts empty and
		// sending it must give the day-validation toast.
		AppointmentFragment form = open(home, "AppointmentFragment");
		form.getView().findViewById(R.id.buttonFormSend).performClick();
		waitForToast(Constants.AppointmentValidationDayMsg);
		// Walks forward from day 1 of next month to its first Sunday, which takes at most six
		// steps.
		Calendar sunday = day(1);
		while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			sunday.add(Calendar.DAY_OF_MONTH, 1);
		// The same message is already the latest toast from the empty send, so the toasts are
		// reset to make the next wait need a fresh one.
		ShadowToast.reset();
		pickDate(form, sunday);
		waitForToast(Constants.AppointmentValidationDayMsg);
		// A refused Sunday leaves the date field empty.
		assertEquals("", ((android.widget.TextView) form.getView().findViewById(R.id.textFormDate)).getText().toString());
	}
}
