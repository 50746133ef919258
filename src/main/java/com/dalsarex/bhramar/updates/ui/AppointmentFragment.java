/*
 * Lets a patient pick a reason, a day and a time slot, then posts them through
 * FormPostFragment.sendToServer as an "Appointment" publication with status "5". The chosen day is
 * kept in day; setDay validates it and also swaps the slot list, so the time spinner's choices
 * follow the day picked last. send refuses until a valid day is set and the network is up, builds
 * the start time from the day and the slot's hour:minute text, and on success donePublishUpdate
 * shows a toast and opens the conversations screen.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A patient asks the clinic for an appointment: reason, a day from today on (no Sundays), a slot
 * of Constants.appointmentTimings (the morning ones on Saturdays) and a note. Sent as an
 * Appointment publication with status 5, a request the clinic has not acted on yet; the clinic
 * accepts, moves or completes it in its calendar.
 */
public class AppointmentFragment extends FormPostFragment {
	private Spinner spinnerReason;
	private Spinner spinnerTime;
	private TextView textDate;
	private EditText editTextNote;
	/**
	 * Null until setDay accepts a date; then that day at 23:59, a time that send replaces with the
	 * chosen slot.
	 */
	private Calendar day;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateForm(inflater, container, Constants.TITLE_Appointment, R.id.editTextFormTitle, R.id.imageForm);
		spinnerReason = (Spinner) view.findViewById(R.id.spinnerForm1);
		spinnerTime = (Spinner) view.findViewById(R.id.spinnerForm2);
		textDate = (TextView) view.findViewById(R.id.textFormDate);
		editTextNote = (EditText) view.findViewById(R.id.editTextFormDetails);
		// Falls back to a single reason, the screen title, when no reasons are configured.
		String[] reasons = Constants.appointmentReasons != null ? Constants.appointmentReasons
				: new String[] { Constants.TITLE_Appointment };
		spinnerReason.setAdapter(adapter(Arrays.asList(reasons)));
		spinnerTime.setAdapter(adapter(Arrays.asList(Constants.appointmentTimings)));
		textDate.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textFormDate) {
			// The picker opens on the last accepted day, or on today when none is set yet.
			Calendar c = day != null ? day : Calendar.getInstance();
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
					setDay(year, month, dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			super.onClick(v);
		}
	}

	/** Keeps a day from today on that is not a Sunday; Saturdays offer the morning slots only. */
	void setDay(int year, int month, int dayOfMonth) {
		Calendar chosen = Calendar.getInstance();
		// Setting 23:59 lets today pass the before() check: picking today at 10:00 gives today
		// 23:59, which is after now, while yesterday 23:59 is before now and is refused.
		chosen.set(year, month, dayOfMonth, 23, 59);
		if (chosen.before(Calendar.getInstance()) || chosen.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			Toast.makeText(getActivity(), Constants.AppointmentValidationDayMsg, Toast.LENGTH_LONG).show();
			return;
		}
		day = chosen;
		textDate.setText(Constants.gettDateFormat(day.getTimeInMillis(), getActivity()));
		// Saturdays get appointmentTimingsSaturday, other days the full list; setting a new
		// adapter also resets the selected slot.
		spinnerTime.setAdapter(adapter(Arrays.asList(day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				? Constants.appointmentTimingsSaturday : Constants.appointmentTimings)));
	}

	@Override
	void send() {
		if (day == null) {
			Toast.makeText(getActivity(), Constants.AppointmentValidationDayMsg, Toast.LENGTH_LONG).show();
			return;
		}
		if (!NetworkConnection.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
			return;
		}
		// A slot such as "14:30" splits into hour 14 and minute 30, set as hour of day and minute
		// on a clone so day itself keeps 23:59.
		String time = spinnerTime.getSelectedItem().toString();
		String[] hourMinute = time.split(":");
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
		start.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
		// hh with a gives a 12-hour clock with an AM/PM marker, so the 14:30 slot is written as
		// 02:30 PM.
		String publishDate = new SimpleDateFormat("yyyy/MM/dd hh:mm a").format(start.getTime());
		String title = "I have an appointment for " + spinnerReason.getSelectedItem() + " on "
				+ new SimpleDateFormat("dd MMM, yyyy hh:mm a").format(start.getTime());
		String note = editTextNote.getText().toString().trim();
		// When no stored user is found, name, last name and mobile number are sent as null.
		User user = ProfileDataManager.readUser(getActivity(), ProfileServiceManager.getUserIdInSession(getActivity()));
		// An empty note is sent as null rather than as an encoded empty string.
		sendToServer(this, "".equals(note) ? null : encodeString(note), "Appointment", title, publishDate,
				"5", ProfileServiceManager.getUserOrderIdInSession(getActivity()), LOCATION, LOCATION,
				user == null ? null : user.getName(), user == null ? null : user.getLastName(),
				user == null ? null : user.getMobileNumber());
	}

	public void donePublishUpdate() {
		// The callback can arrive after the fragment is detached; then nothing is shown or
		// replaced.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
			FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
		}
	}
}
