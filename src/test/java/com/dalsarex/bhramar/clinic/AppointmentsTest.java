/*
 * Tests the clinic calendar as an administrator. Patients' requests, made through plain requests,
 * show on the calendar and in the day's slot list. Walk-in bookings through the booking dialog are
 * checked and refused when the time was taken meanwhile. Requests are accepted or rescheduled from
 * a slot's action list. Accounts are created once for the class, and the two tests use different
 * days. appointments() reads every appointment for the administrator, and waitForAppointment polls
 * it for a phone number. book() fills the dialog with the fixed name Asha Rao and returns the
 * dialog, so a test can see whether it stayed open.
 */
package com.dalsarex.bhramar.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.chat.ui.AppointmentsDetailCalendarFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 29: the clinic's appointment calendar and its day view. */
public class AppointmentsTest extends ClinicTestCase {
	@BeforeClass
	public static void clinic() throws Exception {
		account("drmehta", "Dr Mehta", "Administrator", "9800000001");
		account("ravi", "Ravi", "Viewer", "9800000002");
		account("meena", "Meena", "Viewer", "9800000004");
	}

	/** A patient's request as AppointmentFragment sends it. */
	private static String request(String user, String first, String phone, Calendar day, String time) throws Exception {
		// The title and the start date are form-encoded because they hold spaces, and the start
		// date repeats the day and time in the title.
		return call("POST", "createPublication", "uname=" + user + "&pwd=pw123&providerName=Dr.+Sample&categoryName=Appointment"
				+ "&title=" + URLEncoder.encode("I have an appointment for Toothache on " + ymd(day) + " " + time, "UTF-8") + "&eventStartDate="
				+ URLEncoder.encode(ymd(day) + " " + time, "UTF-8") + "&status=5&orderFirstName=" + first
				+ "&orderLastName=Kumar&orderPhoneNumber=" + phone);
	}

	private static String appointments() throws Exception {
		return call("GET", "getUpdatesForSpecificParams?uname=drmehta&pwd=pw123&orderId=-1&categoryName=Appointment&status=-1", null);
	}

	private static void waitForAppointment(final String phone) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return appointments().contains(phone);
			}
		});
	}

	@Test
	public void doctorSeesARequestBooksAFreeSlotAndAcceptsTheRequestInTheDayView() throws Exception {
		Calendar day = day(10);
		request("ravi", "Ravi", "9800000002", day, "10:00 AM");
		HomeActivity home = logIn("drmehta", "pw123");
		ListView slots = showDay(home, day);
		AppointmentsCalendarFragment cal = shown(home, "AppointmentsCalendarFragment");
		// The day cell's parent holds the day's event count, which is 1 for Ravi's request.
		assertEquals("1", ((TextView) ((View) gridCell(cal, day).getParent()).findViewById(R.id.num_events_per_day)).getText().toString());
		assertEquals("10:00 AM", row(slots, 2, R.id.textViewTime));
		assertEquals("Ravi Kumar", row(slots, 2, R.id.textViewName));
		// In the slot list, row 2 is Ravi's 10:00 AM request and row 4 is free. The clashes below
		// pair row 4 with 11:00 AM and row 6 with 12:00 PM.
		assertEquals(Constants.freeTimeSlot, row(slots, 4, R.id.textViewName));

		Dialog booking = book(slots, 4, "98765");
		// A five-digit number keeps the dialog open with the typed name and leaves the slot free.
		assertTrue("booking dialog closed on a short number", booking.isShowing());
		assertEquals("Asha", ((EditText) booking.findViewById(R.id.editTextFirstName)).getText().toString());
		assertEquals(Constants.freeTimeSlot, row(slots, 4, R.id.textViewName));
		book(slots, 4, "9800000003");
		waitForAppointment("9800000003");
		// After a valid booking, the appointment's text read back from the server starts "You have
		// an appointment".
		assertTrue(appointments().contains("You have an appointment for Toothache on "));

		// A Show Details menu item is built by hand and passed to the fragment to open the day
		// view.
		cal.onOptionsItemSelected(new ActionMenuItem(home, 0, R.id.showDetails, 0, 0, "Show Details"));
		AppointmentsDetailCalendarFragment dayView = shown(home, "AppointmentsDetailCalendarFragment");
		slots = (ListView) dayView.getView().findViewById(R.id.list_appointment_schedule);
		assertEquals("Ravi Kumar", row(slots, 2, R.id.textViewName));
		clickRow(slots, 2);
		choose("Accept");
		waitForToast("Change Status Done");
		// After Accept, Ravi's entry must carry status 4. The regex allows other fields between
		// the phone and the status, as long as no "}" comes between them.
		assertTrue(appointments(), appointments().matches(".*\"orderPhone\":\"9800000002\"[^}]*\"status\":\"4\".*"));

		booking = book(slots, 6, "98765");
		assertTrue("booking dialog closed on a short number", booking.isShowing());
		assertEquals("Asha", ((EditText) booking.findViewById(R.id.editTextFirstName)).getText().toString());
		assertEquals(Constants.freeTimeSlot, row(slots, 6, R.id.textViewName));
		// Meena's 12:00 PM request arrives after the list was drawn, so row 6 still looks free,
		// and the booking is refused with a toast.
		request("meena", "Meena", "9800000004", day, "12:00 PM");
		book(slots, 6, "9800000007");
		waitForToast("This time is already booked");
		assertEquals(Constants.freeTimeSlot, row(slots, 6, R.id.textViewName));
	}

	@Test
	public void aTimeBookedMeanwhileIsRefusedAndARequestIsRescheduled() throws Exception {
		Calendar day = day(12);
		request("ravi", "Ravi", "9800000002", day, "10:00 AM");
		HomeActivity home = logIn("drmehta", "pw123");
		ListView slots = showDay(home, day);
		book(slots, 6, "9800000006");
		waitForAppointment("9800000006");
		request("meena", "Meena", "9800000004", day, "11:00 AM");
		book(slots, 4, "9800000005");
		waitForToast("This time is already booked");
		// The refused booking never reaches the server, and the earlier 12:00 PM booking still
		// shows in row 6.
		assertFalse(appointments().contains("9800000005"));
		assertEquals(Constants.freeTimeSlot, row(slots, 4, R.id.textViewName));
		assertEquals("Asha Rao", row(slots, 6, R.id.textViewName));

		clickRow(slots, 2);
		choose("Reschedule");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Same year and month, moved to the 13th.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 13);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the date is confirmed lets the time picker appear.
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(16, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Change Status Done");
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		day.set(Calendar.DAY_OF_MONTH, 13);
		// The new start is stored as epoch milliseconds of 16:30 on the 13th read in GMT, so the
		// expected value is built with a GMT formatter.
		assertTrue(appointments().contains("\"eventStartDate\":\"" + gmt.parse(ymd(day) + " 16:30").getTime() + "\""));
	}

	/** Books a free slot for a walk-in patient through the booking dialog; returns that dialog. */
	private static Dialog book(ListView slots, int position, String phone) {
		clickRow(slots, position);
		choose("Book an Appointment");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View booking = dialog.findViewById(R.id.buttonCreate).getRootView();
		type(booking, R.id.editTextFirstName, "Asha");
		type(booking, R.id.editTextLastName, "Rao");
		type(booking, R.id.editTextMobileNumber, phone);
		booking.findViewById(R.id.buttonCreate).performClick();
		return dialog;
	}
}
