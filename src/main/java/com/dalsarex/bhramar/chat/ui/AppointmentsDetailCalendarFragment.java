/*
 * Shows one day's appointments as half-hour rows and lets the user act on a row through a dialog
 * of options. onCreateView parses the "date" argument and reads a cached map of updates through
 * getHashMapOfUpdates. displayAppointmentList then fills arrayListDayUpdates, which the list
 * adapter and the click handler share by position. Booking goes from bookAnAppointment through
 * onClickSendAppointmentRequest to sendToServer. Accept, complete, remove and reschedule go
 * through updateCDCAppointmentStatus, which posts a form to "changeAppointmentStatus". Reschedule
 * chains the date dialog, the time dialog and a status "4" post, and those steps share the
 * selected year, month, day, hour and minute fields and pubId.
 */
package com.dalsarex.bhramar.chat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.CDCUpdateStatusChangeRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AppointmentsDetailCalendarFragment extends BaseFragment {

	/**
	 * Root view inflated in onCreateView; it is also handed to each CustomUpdateScheduleAdapter.
	 */
	private View view;
	/**
	 * Raw updates for the shown day taken from the cached map. It becomes null when the map has no
	 * entry for that day.
	 */
	private ArrayList<Update> arrayListUpdates = new ArrayList<Update>();
	/**
	 * Rows shown in the list; the click handler reads row N at list position N, and
	 * bookAnAppointment writes back at that position. It is replaced whole each time
	 * displayAppointmentList runs.
	 */
	private ArrayList<Update> arrayListDayUpdates = new ArrayList<Update>();

	private DatePickerDialog datePickerDialog;
	/**
	 * Reference to this fragment, used inside the anonymous listeners for getActivity() and as the
	 * callback target of the server requests.
	 */
	private BaseFragment fragment;
	private TimePickerDialog timePickerDialog;
	/**
	 * The selected date and time fields are shared by the picker listeners and the action methods.
	 * The month is zero-based as in Calendar, so every place that sends it adds 1.
	 */
	private int yearSelected;
	private int monthSelected;
	private int daySelected;
	private int hourSelected;
	private int minuteSelected;
	private ListView listSchedule;
	/**
	 * Midnight of the shown day in the default zone, parsed from the "date" argument. It stays
	 * null if parsing fails.
	 */
	Date eventdateTime = null;
	private File fileName = null;
	private FileInternal fileCache = null;
	/**
	 * The shown day as "yyyy/MM/dd". It is prefixed to slot times to build booking timestamps such
	 * as "yyyy/MM/dd hh:mm a".
	 */
	private String selectedDate;
	private String dateText;
	private CustomUpdateScheduleAdapter customUpdateScheduleAdapter;
	/**
	 * Row most recently booked from the dialog; donePublishUpdate(String) turns it back into a
	 * free row.
	 */
	private Update bookedSlot;
	/**
	 * Server id of the appointment being rescheduled. actionReschedule sets it and
	 * timePickerListener reads it after the user picks a time.
	 */
	protected String pubId;
	private String role;
	/**
	 * The venue lists are rebuilt every time the booking dialog opens. venueHashMap maps a venue
	 * name to the text after its colon and is looked up when the request is sent.
	 */
	private ArrayList<String> venueNameList;
	private ArrayList<String> venueLatLonList;
	private HashMap<String, String> venueHashMap;

	/**
	 * Inflates the layout, reads the session role and the "date" argument, and builds the slot
	 * list before creating the picker dialogs. The argument bundle must hold "date" in
	 * "yyyy/MM/dd" form, because the title, the map key and booking times are all derived from it.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_doctor_calendar_view,
				container, false);
		fragment = this;
		listSchedule = (ListView) view
				.findViewById(R.id.list_appointment_schedule);

		role = ProfileServiceManager
				.getUserRoleInSession(getActivity().getApplicationContext());

		selectedDate = this.getArguments().getString("date");

		// The default zone is used so the parsed value is local midnight, which matches the zone
		// later used to format the "dd/MM/yyyy" map key.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(TimeZone.getDefault());
		try {
			this.eventdateTime = sdf.parse(selectedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		displayAppointmentList(getHashMapOfUpdates());
		// The pickers start at the current date and time. The final true on the time picker
		// selects 24-hour mode.
		Calendar c = new GregorianCalendar();
		try {
			yearSelected = c.get(Calendar.YEAR);
			monthSelected = c.get(Calendar.MONTH);
			daySelected = c.get(Calendar.DAY_OF_MONTH);

			hourSelected = c.get(Calendar.HOUR_OF_DAY);
			minuteSelected = c.get(Calendar.MINUTE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			datePickerDialog = new DatePickerDialog(getActivity(),
					datePickerListener, yearSelected, monthSelected,
					daySelected);
			timePickerDialog = new TimePickerDialog(getActivity(),
					timePickerListener, hourSelected, minuteSelected, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Sets the action bar title from the shown day and attaches the row click listener, which
	 * builds a per-row list of options and opens them in a dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			// The title text follows this pattern, for example "Mon, Jan 05, <year>". If
			// eventdateTime is null the exception is caught and dateText keeps its previous value.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
			this.dateText = sdf.format(eventdateTime.getTime());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		FragmentControl.setTitle(getSherlockActivity(), this.dateText
				+ " Appointments");
		listSchedule
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, final int position, long id) {

						ArrayList<String> arrayList = new ArrayList<String>();

						// The position indexes arrayListDayUpdates, so it must be the same list
						// the adapter shows. displayAppointmentList keeps the two in step.
						final Update update = arrayListDayUpdates.get(position);
						String eventStartDate = Constants
								.getTimeForAppointmentClinicClose(
										update.getEventStartDate(),
										fragment.getActivity());

						// Only rows built from a stored appointment get a title in
						// displayAppointmentList, so a titled row is booked and an untitled row is
						// free.
						if (update.getTitle() != null
								&& !"".equals(update.getTitle())) {
							// Status "1" is what actionDone sends and "0" is what actionCancel
							// sends. Rows in either state only offer Call.
							if (update.getDealStatus().equals("1")
									|| update.getDealStatus().equals("0")) {
								arrayList.add("Call");
							} else {
								try {
									if (update.getOrderPhone() != null
											&& !"".equals(update
													.getOrderPhone()))
										arrayList.add("Call");

									// Accept and Reschedule need a server id and a start in the
									// future. A past appointment gets neither option.
									if (update.getUpdateIdOnServer() != null) {
										Date d = new Date(update
												.getEventStartDate());
										if (d.after(new Date())) {
											arrayList.add("Accept");
											arrayList.add("Reschedule");
										}

									}

									if (update.getDealStatus() != null
											&& update.getUpdateIdOnServer() != null
											&& !"1".equals(update
													.getDealStatus()))
										arrayList.add("Visit Completed");

									// Remove Record is offered only while the status is neither
									// "0" nor "1", so a completed or removed row cannot be removed
									// again.
									if (update.getDealStatus() != null
											&& update.getUpdateIdOnServer() != null
											&& !"0".equals(update
													.getDealStatus())
											&& !"1".equals(update
													.getDealStatus()))
										arrayList.add("Remove Record");

								} catch (Exception e) {
								}
							}
						} else {
							// A free row whose time text is listed in
							// Constants.clinicClosedTimings gets no option. The empty array then
							// stops the dialog from showing.
							ArrayList<String> closedTimedList = new ArrayList<String>(
									Arrays.asList(Constants.clinicClosedTimings));
							if (!closedTimedList.contains(eventStartDate)) {
								if (!arrayList.contains("Book an Appointment")) {
									try {

										// Builds, for example, "yyyy/MM/dd 09:30 AM" from the
										// shown day and the row time. If the time text does not
										// match the "hh:mm a" pattern, parsing fails,
										// dateAppointment stays null and the outer catch adds no
										// option.
										eventStartDate = selectedDate + " "
												+ eventStartDate;

										Date dateAppointment = null;
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy/MM/dd hh:mm a");
										sdf.setTimeZone(TimeZone.getDefault());
										try {
											dateAppointment = sdf
													.parse(eventStartDate);

										} catch (ParseException e2) {
											e2.printStackTrace();
										}

										// A free slot in the past adds no option and shows a toast
										// instead, so tapping it opens no dialog.
										if (dateAppointment.after(new Date())) {
											arrayList
													.add("Book an Appointment");
										} else {
											Toast.makeText(
													getActivity(),
													"Please select a valid date/time",
													Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
									}

								}
							}
						}
						// The options are matched by their label text in onClick, so a label
						// changed here must also be changed in the matching branch below.
						final String[] shareItems = arrayList
								.toArray(new String[arrayList.size()]);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("I would like to ...");
						builder.setItems(shareItems,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int item) {
										try {
											if ("Call".equals(shareItems[item])) {
												actionCall(update);
											} else if ("Book an Appointment"
													.equals(shareItems[item])) {
												bookAnAppointment(update,
														position);
											} else if ("Accept"
													.equals(shareItems[item])) {
												actionAccept(update);
											} else if ("Visit Completed"
													.equals(shareItems[item])) {
												actionDone(update);
											} else if ("Reschedule"
													.equals(shareItems[item])) {
												actionReschedule(update);
											} else if ("Remove Record"
													.equals(shareItems[item])) {
												actionCancel(update);
											}
										} catch (Exception e) {
										}

									}

									// Starts a direct call to the stored phone number with
									// ACTION_CALL. Without a number it only shows a toast.
									private void actionCall(Update update) {
										if (update.getOrderPhone() != null
												&& !"".equals(update
														.getOrderPhone())) {
											Intent intent = new Intent(
													Intent.ACTION_CALL);
											intent.setData(Uri
													.parse("tel:"
															+ update.getOrderPhone()));
											getActivity().startActivity(
													intent);
										} else
											Toast.makeText(getActivity(),
													"Contact details not available",Toast.LENGTH_LONG)
													.show();
									}

									// Remembers the row's server id in pubId and opens a fresh
									// date picker on today. Its minimum date comes from
									// AppointmentsCalendarFragment.getZeroTimeDate for the current
									// time, so earlier days cannot be picked. The choice continues
									// in datePickerListener, then timePickerListener, which posts
									// status "4".
									@SuppressLint("NewApi")
									private void actionReschedule(Update update) {

										try {
											pubId = update
													.getUpdateIdOnServer();
											final Calendar c = new GregorianCalendar();

											yearSelected = c
													.get(Calendar.YEAR);
											monthSelected = c
													.get(Calendar.MONTH);

											daySelected = c
													.get(Calendar.DAY_OF_MONTH);

											// A new dialog replaces the one made in onCreateView.
											// The field must point at the shown dialog, because
											// datePickerListener acts only while
											// datePickerDialog.isShowing().
											datePickerDialog = new DatePickerDialog(
													getActivity(),
													datePickerListener,
													yearSelected,
													monthSelected, daySelected);
											datePickerDialog
													.getDatePicker()
													.setMinDate(
															AppointmentsCalendarFragment.getZeroTimeDate(c.getTime())
																	.getTime());
											datePickerDialog.show();

										} catch (Exception e2) {
											e2.printStackTrace();
										}

									}

									// Marks the appointment as visited. It posts status "1" with
									// the row's own start as eventStartDate and the current time
									// as lastVisitDate.
									private void actionDone(Update update) {

										SimpleDateFormat sdf = null;

										String startDateFormat = null;
										try {
											// The start is a millisecond number, which
											// SimpleDateFormat.format(Object) accepts. It is
											// rendered in the default zone as "yyyy/MM/dd HH:mm",
											// the pattern updateCDCAppointmentStatus parses.
											sdf = new SimpleDateFormat(
													"yyyy/MM/dd HH:mm");
											startDateFormat = sdf
													.format(update
															.getEventStartDate());

										} catch (Exception e1) {
											e1.printStackTrace();
										}

										try {
											final Calendar c = new GregorianCalendar();

											yearSelected = c
													.get(Calendar.YEAR);
											monthSelected = c
													.get(Calendar.MONTH);

											daySelected = c
													.get(Calendar.DAY_OF_MONTH);

											hourSelected = c
													.get(Calendar.HOUR_OF_DAY);
											minuteSelected = c
													.get(Calendar.MINUTE);

											// Calendar months run from 0 to 11, so monthSelected +
											// 1 gives 1 for January.
											String currentDate = Constants.serverDateTimeFormatToSend(
													daySelected,
													monthSelected + 1,
													yearSelected,
													hourSelected,
													minuteSelected);

											updateCDCAppointmentStatus(
													update.getUpdateIdOnServer(),
													"1", startDateFormat,
													currentDate);

										} catch (Exception e) {
										}
									}

									// Same steps as actionDone but with status "0", which the
									// click handler treats as removed.
									private void actionCancel(Update update) {

										SimpleDateFormat sdf = null;

										String startDateFormat = null;
										try {
											sdf = new SimpleDateFormat(
													"yyyy/MM/dd HH:mm");
											startDateFormat = sdf
													.format(update
															.getEventStartDate());

										} catch (Exception e1) {
											e1.printStackTrace();
										}

										try {
											final Calendar c = new GregorianCalendar();

											yearSelected = c
													.get(Calendar.YEAR);
											monthSelected = c
													.get(Calendar.MONTH);

											daySelected = c
													.get(Calendar.DAY_OF_MONTH);

											hourSelected = c
													.get(Calendar.HOUR_OF_DAY);
											minuteSelected = c
													.get(Calendar.MINUTE);

											String currentDate = Constants.serverDateTimeFormatToSend(
													daySelected,
													monthSelected + 1,
													yearSelected,
													hourSelected,
													minuteSelected);
											updateCDCAppointmentStatus(
													update.getUpdateIdOnServer(),
													"0", startDateFormat,
													currentDate);

										} catch (Exception e) {
										}

									}

									// Confirms the appointment at its existing time. It posts
									// status "4" with the row's start, converted through
									// serverDateTimeFormatToSend, and no lastVisitDate. It also
									// overwrites the shared selected-date fields with that start.
									private void actionAccept(Update update) {

										try {
											final Calendar c = new GregorianCalendar();
											c.setTime(new Date(update
													.getEventStartDate()));
											yearSelected = c
													.get(Calendar.YEAR);
											monthSelected = c
													.get(Calendar.MONTH);

											daySelected = c
													.get(Calendar.DAY_OF_MONTH);
											hourSelected = c
													.get(Calendar.HOUR_OF_DAY);
											minuteSelected = c
													.get(Calendar.MINUTE);
											String currentDate = Constants.serverDateTimeFormatToSend(
													daySelected,
													monthSelected + 1,
													yearSelected,
													hourSelected,
													minuteSelected);
											String startDateFormat = String
													.valueOf(currentDate);

											updateCDCAppointmentStatus(
													update.getUpdateIdOnServer(),
													"4", startDateFormat, null);

										} catch (Exception e) {
										}

									}

								});

						AlertDialog shareAlert = builder.create();

						// When no option applies, the dialog is built but never shown.
						if (shareItems.length > 0)
							shareAlert.show();

					}
				});
	}

	/**
	 * Opens a form for name, phone, reason and venue for a free row. After validation it marks the
	 * row as requested locally (status "4"), remembers it in bookedSlot and sends the booking
	 * request.
	 */
	private void bookAnAppointment(final Update update, final int position) {
		final Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_new_appointment_request);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final EditText editTextMobileNumber = (EditText) dialog
				.findViewById(R.id.editTextMobileNumber);
		final EditText editTextFirstName = (EditText) dialog
				.findViewById(R.id.editTextFirstName);
		final EditText editTextLastName = (EditText) dialog
				.findViewById(R.id.editTextLastName);
		final Button buttonCreate = (Button) dialog
				.findViewById(R.id.buttonCreate);

		final Spinner spinner_appointment_reason = (Spinner) dialog
				.findViewById(R.id.spinner_reasons);
		final Spinner spinner_appointmentVenue = (Spinner) dialog
				.findViewById(R.id.spinner_appointmentVenue);

		// The reason spinner is shown only when there are at least two reasons. With exactly one,
		// the layout is hidden and the click handler falls back to that single reason; with none,
		// the reason is "".
		if (Constants.appointmentReasons != null
				&& Constants.appointmentReasons.length > 1) {
			ArrayAdapter<String> spinnerReasonArrayAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item_custom,
					Constants.appointmentReasons);
			spinnerReasonArrayAdapter
					.setDropDownViewResource(R.layout.spinner_item_largetext);
			spinner_appointment_reason.setAdapter(spinnerReasonArrayAdapter);
		} else {
			dialog.findViewById(R.id.reasons_layout).setVisibility(View.GONE);
		}

		venueNameList = new ArrayList<String>();
		venueLatLonList = new ArrayList<String>();
		venueHashMap = new HashMap<String, String>();
		
		// Venues are offered only to the Administrator role. With any other role the venue layout
		// is hidden, and onClickSendAppointmentRequest checks that visibility to decide whether
		// the venue goes into the title.
		if (Constants.appointmentVenue != null
				&& Constants.appointmentVenue.length > 0 && "Administrator".equals(role)) {
			for (int i = 0; i < Constants.appointmentVenue.length; i++) {
				try {
					// each entry is "venue name:lat-lon"
					String[] str = Constants.appointmentVenue[i].split(":");
					venueNameList.add(str[0]);
					venueLatLonList.add(str[1]);
					venueHashMap.put(str[0], str[1]);
				} catch (Exception e) {
				}

			}

			ArrayAdapter<String> spinnerAppointmentVenueAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item_custom, venueNameList);
			spinnerAppointmentVenueAdapter
					.setDropDownViewResource(R.layout.spinner_item_largetext);

			spinner_appointmentVenue.setAdapter(spinnerAppointmentVenueAdapter);
		} else {
			dialog.findViewById(R.id.layout_venue).setVisibility(View.GONE);
		}

		buttonCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					String orderFirstName = editTextFirstName.getText()
							.toString();
					String orderLastName = editTextLastName.getText()
							.toString();
					final String orderPhoneNumber = editTextMobileNumber
							.getText().toString();
					Object reasonItem = spinner_appointment_reason
							.getSelectedItem();
					// A hidden spinner has no adapter, so getSelectedItem returns null and the
					// fallback applies.
					String reasonOfAppointment = reasonItem != null ? reasonItem
							.toString()
							: (Constants.appointmentReasons != null
									&& Constants.appointmentReasons.length == 1 ? Constants.appointmentReasons[0]
									: "");
					// Stays null when the venue spinner has no adapter, because the null item
					// throws inside the caught block. The title then holds only the reason.
					String venueOfAppointment = null;
					try {
						venueOfAppointment = spinner_appointmentVenue
								.getSelectedItem().toString();
					} catch (Exception e) {
					}

					// The row time is formatted by Constants.getTime and later appended to
					// selectedDate to form the booking timestamp.
					String time = Constants.getTime(
							update.getEventStartDate(),
							fragment.getActivity());

					// Both names must be non-empty and the phone at least 10 characters after
					// trimming, or an error dialog appears and the booking dialog stays open.
					if (orderFirstName == null || "".equals(orderFirstName)
							|| orderLastName == null
							|| "".equals(orderLastName)
							|| orderPhoneNumber == null
							|| "".equals(orderPhoneNumber)
							|| orderPhoneNumber.trim().length() < 10) {
						DialogErrorForAction dialogError = new DialogErrorForAction(
								getActivity(),
								Constants.AppointmentErrorMsg,
								getResources().getString(R.string.ok), false);
						dialogError.getWindow().setBackgroundDrawable(
								new ColorDrawable(0));
						dialogError.show();
						return;
					} else {
						// The Update edited here is the object already held at this position, so
						// the row shows the new name and title as soon as the adapter refreshes.
						update.setOrderName(orderFirstName + " " + orderLastName);
						if (venueOfAppointment != null)
							update.setTitle(reasonOfAppointment + " at "
									+ venueOfAppointment);
						else
							update.setTitle(reasonOfAppointment);
						update.setOrderPhone(orderPhoneNumber);
						// Status "4" marks the row as requested. A failed response resets it to
						// "5" through bookedSlot in donePublishUpdate(String).
						update.setDealStatus("4");
						arrayListDayUpdates.set(position, update);
						bookedSlot = update;
						onClickSendAppointmentRequest(orderFirstName,
								orderLastName, orderPhoneNumber,
								reasonOfAppointment, venueOfAppointment, time,
								dialog);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after a send or after an exception, but not after failed validation,
				// because that branch returns first and leaves the form open for correction.
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Builds the day's rows for 9:00 to 20:30: each hour yields a :00 row and a :30 row, or
	 * several rows when several stored appointments fall in the same half hour. The rows go to a
	 * new adapter. A null map leaves the list untouched.
	 */
	public void displayAppointmentList(HashMap<String, ArrayList<Update>> columnPublicationHashMap) {

		if (columnPublicationHashMap != null) {
			String dateText = null;
			try {

				// The map is keyed by "dd/MM/yyyy" text. If eventdateTime is null the key stays
				// null and the lookup finds nothing.
				SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");
				sdf3.setTimeZone(TimeZone.getDefault());

				dateText = sdf3.format(eventdateTime.getTime());

			} catch (Exception e) {
				e.printStackTrace();
			}
			arrayListUpdates = columnPublicationHashMap.get(dateText);
			if (arrayListUpdates != null) {
				ArrayList<Update> arrayListTimeSlots = new ArrayList<Update>();
				// half-hour slots from 9:00 for twelve hours; empty slots get status "5"
				for (int i = 0; i < 12; i++) {
					Update update;
					Update updateA;
					Calendar c = Calendar.getInstance();
					c.setTime(eventdateTime);
					int day = c.get(Calendar.DAY_OF_MONTH);
					int mm = c.get(Calendar.MONTH);
					int yy = c.get(Calendar.YEAR);
					Calendar d1Time = new GregorianCalendar();
					// Calendar.set keeps the current seconds and milliseconds of the new calendar,
					// so the bounds d1, d2 and d3 carry them. The zone is switched to GMT+5:30
					// before the millisecond value is read.
					d1Time.set(yy, mm, day, i + 9, 0);
					d1Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					long d1 = d1Time.getTime().getTime();

					Calendar d2Time = new GregorianCalendar();
					d2Time.set(yy, mm, day, i + 9, 30);
					d2Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					long d2 = d2Time.getTime().getTime();

					Calendar d3Time = new GregorianCalendar();
					d3Time.set(yy, mm, day, i + 10, 0);
					d3Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					long d3 = d3Time.getTime().getTime();

					// Rows added before this pass are counted, so a half hour with no match can be
					// detected afterwards.
					int count = arrayListTimeSlots.size();
					for (Update update1 : arrayListUpdates) {
						update = new Update();
						update.setEventStartDate(d1);
						String dateText1 = null;
						try {

							// Each start is printed as a GMT wall-clock reading without seconds
							// and then parsed back in the default zone. On a device at GMT+5:30, a
							// stored value that reads 10:00 in GMT is compared as 10:00 local,
							// which is 5.5 hours earlier than the stored instant.
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"MMM dd, yyyy HH:mm");
							sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
							dateText1 = sdf1.format(update1
									.getEventStartDate());

						} catch (Exception e) {
							e.printStackTrace();
						}
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"MMM dd, yyyy HH:mm");
						sdf1.setTimeZone(TimeZone.getDefault());

						Date eventdateTime = null;
						try {
							eventdateTime = sdf1.parse(dateText1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						long eventDate = eventdateTime.getTime();

						// Bounds are moved one minute earlier. With d1 at 10:00 plus leftover
						// seconds, an event at exactly 10:00 is at or after 9:59 plus those
						// seconds, so it falls in this slot. An event at 10:30 is left for the
						// next slot.
						if (eventDate >= d1 - 60000 && eventDate < d2 - 60000) {
							String titleMsg = "";
							try {
								// Takes the text between "have an appointment for " and " on ".
								// For "You have an appointment for Checkup on ... at Clinic" this
								// gives "Checkup". If the markers are missing the exception is
								// caught and the text stays "".
								titleMsg = update1
										.getTitle()
										.substring(
												update1.getTitle()
														.indexOf(
																"have an appointment for ")
														+ "have an appointment for "
																.length(),
												update1.getTitle().indexOf(
														" on "));
							} catch (Exception e) {
							}

							try {
								// Appends everything from " at " onward, so the example gives
								// "Checkup  at Clinic". Without " at ", indexOf returns -1,
								// substring throws and only the reason is kept.
								String venue = update1.getTitle().substring(
										update1.getTitle().indexOf(" at "));

								if (venue != null && !"".equals(venue))
									titleMsg += " " + venue;
							} catch (Exception e) {

							}

							update.setUpdateIdOnServer(update1
									.getUpdateIdOnServer());
							update.setTitle(titleMsg);
							update.setCreator(update1.getCreator());

							update.setDealStatus(update1.getDealStatus());

							update.setOrderName(update1.getOrderName());
							update.setOrderPhone(update1.getOrderPhone());
							arrayListTimeSlots.add(update);
						}
					}
					// No stored appointment matched the :00 half hour, so a free row with status
					// "5" is added. This makes every half hour have at least one row.
					if (count == arrayListTimeSlots.size()) {
						update = new Update();
						update.setEventStartDate(d1);

						update.setDealStatus("5");
						arrayListTimeSlots.add(update);
					}
					int count1 = arrayListTimeSlots.size();
					for (Update update1 : arrayListUpdates) {
						updateA = new Update();
						updateA.setEventStartDate(d2);
						String dateText1 = null;
						try {

							SimpleDateFormat sdf2 = new SimpleDateFormat(
									"MMM dd, yyyy HH:mm");
							sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
							dateText1 = sdf2.format(update1
									.getEventStartDate());

						} catch (Exception e) {
							e.printStackTrace();
						}
						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"MMM dd, yyyy HH:mm");
						sdf2.setTimeZone(TimeZone.getDefault());

						Date eventdateTime = null;

						try {
							eventdateTime = sdf2.parse(dateText1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						long eventDate = eventdateTime.getTime();

						if (eventDate >= d2 - 60000 && eventDate < d3 - 60000) {
							String titleMsg = "";
							try {
								titleMsg = update1
										.getTitle()
										.substring(
												update1.getTitle()
														.indexOf(
																"have an appointment for ")
														+ "have an appointment for "
																.length(),
												update1.getTitle().indexOf(
														" on "));
							} catch (Exception e) {
							}

							try {
								String venue = update1.getTitle().substring(
										update1.getTitle().indexOf(" at "));

								if (venue != null && !"".equals(venue))
									titleMsg += " " + venue;
							} catch (Exception e) {

							}

							updateA.setUpdateIdOnServer(update1
									.getUpdateIdOnServer());
							updateA.setTitle(titleMsg);
							updateA.setDealStatus(update1.getDealStatus());
							updateA.setCreator(update1.getCreator());
							updateA.setOrderName(update1.getOrderName());
							updateA.setOrderPhone(update1.getOrderPhone());
							arrayListTimeSlots.add(updateA);
						}
					}
					if (count1 == arrayListTimeSlots.size()) {
						updateA = new Update();
						updateA.setEventStartDate(d2);

						updateA.setDealStatus("5");

						arrayListTimeSlots.add(updateA);
					}
				}

				// Replaces the shared list the click handler indexes, then attaches a new adapter
				// over the same list object.
				arrayListDayUpdates = arrayListTimeSlots;
				customUpdateScheduleAdapter = new CustomUpdateScheduleAdapter(
						fragment, fragment.getActivity().getApplicationContext(),
						arrayListTimeSlots, view);
				listSchedule.setAdapter(customUpdateScheduleAdapter);
				customUpdateScheduleAdapter.notifyDataSetChanged();

			} else {

				// No entry for this day: 24 free rows with status "5", one at :00 and one at :30
				// for each hour from 9 to 20.
				ArrayList<Update> arrayListTimeSlots = new ArrayList<Update>();
				for (int i = 0; i < 12; i++) {
					Update update;
					Update updateA;
					Calendar c = Calendar.getInstance();
					c.setTime(eventdateTime);
					int day = c.get(Calendar.DAY_OF_MONTH);
					int mm = c.get(Calendar.MONTH);
					int yy = c.get(Calendar.YEAR);
					Calendar d1Time = new GregorianCalendar();
					d1Time.set(yy, mm, day, i + 9, 0);
					d1Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					long d1 = d1Time.getTime().getTime();

					Calendar d2Time = new GregorianCalendar();
					d2Time.set(yy, mm, day, i + 9, 30);
					d2Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					long d2 = d2Time.getTime().getTime();

					Calendar d3Time = new GregorianCalendar();
					d3Time.set(yy, mm, day, i + 10, 0);
					d3Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					long d3 = d3Time.getTime().getTime();

					update = new Update();
					update.setEventStartDate(d1);

					update.setDealStatus("5");
					arrayListTimeSlots.add(update);
					updateA = new Update();
					updateA.setEventStartDate(d2);

					updateA.setDealStatus("5");

					arrayListTimeSlots.add(updateA);
				}
				arrayListDayUpdates = arrayListTimeSlots;
				customUpdateScheduleAdapter = new CustomUpdateScheduleAdapter(
						fragment, fragment.getActivity().getApplicationContext(),
						arrayListTimeSlots, view);
				listSchedule.setAdapter(customUpdateScheduleAdapter);
				customUpdateScheduleAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Part of the reschedule chain started by actionReschedule: it stores the chosen date in the
	 * shared fields and then opens the time picker.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			try {
				// Acts only while the date dialog is still showing and dismisses it here, so a
				// later callback for the same dialog does nothing. The month is zero-based: index
				// 0 becomes "01", and day 5 becomes "05". selectedDate keeps the displayed day.
				if (datePickerDialog.isShowing()) {
					yearSelected = selectedYear;
					monthSelected = selectedMonth;
					daySelected = selectedDay;

					String publishDate = yearSelected + "/"
							+ new DecimalFormat("00").format(monthSelected + 1)
							+ "/"
							+ new DecimalFormat("00").format(daySelected);

					datePickerDialog.dismiss();
					// The time picker was created in onCreateView with the current hour and
					// minute. It continues in timePickerListener.
					timePickerDialog.show();
				}

			} catch (Exception e) {
			}
		}
	};
	/**
	 * Last step of reschedule. It posts status "4" for pubId with the chosen date and time as
	 * eventStartDate and no lastVisitDate. The isShowing guard and the dismiss make a repeated
	 * callback do nothing.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			try {
				if (timePickerDialog.isShowing()) {
					hourSelected = hourOfDay;
					minuteSelected = minute;
					timePickerDialog.dismiss();
					String currentDate = Constants.serverDateTimeFormatToSend(
							daySelected, monthSelected + 1, yearSelected,
							hourSelected, minuteSelected);

					updateCDCAppointmentStatus(pubId, "4", currentDate,
							null);

				}

			} catch (Exception e) {
			}

		}
	};

	/**
	 * Reads the cached map of updates from the first file ("0") of the user's "UpdateHashmap"
	 * store. It returns null when the store is empty or reading fails; in either case
	 * displayAppointmentList builds no rows.
	 */
	private HashMap<String, ArrayList<Update>> getHashMapOfUpdates() {
		HashMap<String, ArrayList<Update>> columnPublicationHashMap = null;
		try {
			// The store is created once per fragment instance and its folder is named after the
			// session user, so each user reads their own cache.
			if (fileCache == null)
				fileCache = new FileInternal(fragment.getActivity(),
						ProfileServiceManager.getUserNameInSession(fragment
								.getActivity())
								+ File.separator
								+ "/"
								+ "UpdateHashmap");

			if (fileCache.listFile() > 0) {
				fileName = fileCache.getFile(null, "0");
				if (fragment != null && fileName != null) {
					// convert file to map.
					columnPublicationHashMap = BaseFragment
							.readHashMapFromFile(fileName);
				}
			} else {
				if (fileCache != null) {
					fileName = fileCache.getFile(null, "0");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return columnPublicationHashMap;
	}

	/**
	 * Builds the appointment title and hands the booking to sendToServer with status "4". The
	 * title follows the pattern "... have an appointment for <reason> on <date> at <venue>", which
	 * displayAppointmentList later cuts apart to rebuild the row text.
	 */
	private void onClickSendAppointmentRequest(String orderFirstName,
			String orderLastName, String orderPhoneNumber,
			String reasonOfAppointment, String selectedVenueName, String time,
			Dialog dialog) {

		String eventStartDate = selectedDate + " " + time;
		String titleMessage = "";
		final String role = ProfileServiceManager
				.getUserRoleInSession(getActivity().getApplicationContext());
		try {
			String titless = "I have an appointment for ";
			if ("Approver".equals(role) || "Administrator".equals(role))
				titless = "You have an appointment for ";

			// A visible venue layout means an Administrator picked from the venue list, so the
			// venue is appended after " at ".
			if (dialog.findViewById(R.id.layout_venue).getVisibility() == View.VISIBLE) {
				titleMessage = titless + reasonOfAppointment + " on "
						+ eventStartDate + " at " + selectedVenueName;
			} else {
				// Blood-bank builds use a fixed reason and the day only, formatted "dd MMM, yyyy"
				// from eventdateTime.
				if (Constants.isBloodBank) {
					String dateText = eventStartDate.toString();
					try {
						SimpleDateFormat sdf3 = new SimpleDateFormat(
								"dd MMM, yyyy");
						sdf3.setTimeZone(TimeZone.getDefault());

						dateText = sdf3.format(eventdateTime.getTime());

					} catch (Exception e) {
						e.printStackTrace();
					}
					titleMessage = titless + "Blood Donation" + " on "
							+ dateText;

				} else {
					Date dateAppointment = null;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd hh:mm a");

						// Re-reads "yyyy/MM/dd hh:mm a" to reformat it as "dd MMM, yyyy hh:mm a".
						// If parsing fails the raw timestamp text is kept, because dateText was
						// set to it first.
						dateAppointment = sdf.parse(eventStartDate);

					} catch (Exception e) {
						e.printStackTrace();
					}

					String dateText = eventStartDate.toString();

					try {
						SimpleDateFormat sdf3 = new SimpleDateFormat(
								"dd MMM, yyyy hh:mm a");
						sdf3.setTimeZone(TimeZone.getDefault());

						dateText = sdf3.format(dateAppointment.getTime());

					} catch (Exception e) {
						e.printStackTrace();
					}
					titleMessage = titless + reasonOfAppointment + " on "
							+ dateText;
				}

			}
		} catch (Exception e) {
		}

		// With no venue, this fixed text is sent as the venue name.
		if (selectedVenueName == null || "".equals(selectedVenueName)) {
			selectedVenueName = "12.000000000000000-77.000000000000000";
		}

		String latlon = "12.000000000000000-77.000000000000000";
		try {
			// HashMap.get returns null for a name not in the map, which replaces the initial
			// value. A fixed-text venue or a venue with no colon entry therefore sends a null
			// latlon.
			latlon = venueHashMap.get(selectedVenueName);
		} catch (Exception e) {
		}

		sendToServer(this, null, "Appointment", titleMessage,

		eventStartDate, "4", null,

		selectedVenueName, latlon,

		orderFirstName, orderLastName, orderPhoneNumber);

	}

	/**
	 * Posts a status change for one appointment. With no network it only shows a toast and sends
	 * nothing.
	 */
	private void updateCDCAppointmentStatus(String pubId, String status,
			String eventStartDate, String lastVisitDate) {
		try {
			if (!NetworkConnection.isNetworkConnected(getActivity()
					.getApplicationContext())) {
				Toast.makeText(getActivity().getApplicationContext(),
						R.string.alert_no_connection, Toast.LENGTH_LONG).show();
			} else {
				Date dateEnd = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm");
					// The zone ID is the raw offset in hours as text, for example 19800000 ms
					// gives "5.5". TimeZone.getTimeZone returns GMT for an ID it does not
					// recognise.
					sdf.setTimeZone(TimeZone.getTimeZone(""
							+ (TimeZone.getDefault().getRawOffset() * 1.0)
							/ (1000 * 60 * 60)));

					// The text must match "yyyy/MM/dd HH:mm". When it does not, dateEnd stays null
					// and the eventStartDateTime field is left out of the form.
					dateEnd = sdf.parse(eventStartDate);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
				nameValuePairs.add(new BasicNameValuePair("appVersion",
						Constants.APPVERSION));

				nameValuePairs.add(new BasicNameValuePair("uname",
						ProfileServiceManager
								.getUserNameInSession(fragment.getActivity())));
				nameValuePairs.add(new BasicNameValuePair("providerName",
						Constants.PROVIDER_NAME));

				nameValuePairs
						.add(new BasicNameValuePair(
								"pwd",
								ProfileServiceManager
										.getUserPasswordInSession(fragment
												.getActivity())));
				// Status codes used here: "1" visited, "0" removed, "4" accepted or rescheduled.
				nameValuePairs.add(new BasicNameValuePair("status", status));
				nameValuePairs.add(new BasicNameValuePair("publicationId",
						pubId));
				nameValuePairs.add(new BasicNameValuePair("lastVisitDate",
						lastVisitDate));
				nameValuePairs.add(new BasicNameValuePair("eventStartDate",
						eventStartDate));
				nameValuePairs.add(new BasicNameValuePair("duration", null));
				if (dateEnd != null) {
					nameValuePairs.add(new BasicNameValuePair(
							"eventStartDateTime", dateEnd.getTime() + ""));
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs);

				// This fragment is passed as the callback target, and doneWithUpdateModify has the
				// matching signature for that callback.
				CDCUpdateStatusChangeRequestor httpGetRequest = new CDCUpdateStatusChangeRequestor(
						"changeAppointmentStatus", entity,
						"application/x-www-form-urlencoded", fragment);
				httpGetRequest.execute(new String[0]);
			}

		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * After a status change it shows a toast and replaces the content of frameBhramar with the
	 * fragment tagged "AppointmentsCalendarFragment", leaving this day view.
	 */
	public void doneWithUpdateModify(Fragment activity) {
		try {
			Toast.makeText(activity.getActivity(), "Change Status Done",
					Toast.LENGTH_LONG).show();
			FragmentControl.replaceFragment(getSherlockActivity(),
					"AppointmentsCalendarFragment", R.id.frameBhramar);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refreshes the rows after a booking, so the requested row edited in bookAnAppointment is
	 * redrawn.
	 */
	public void donePublishUpdate() {
		try {
			customUpdateScheduleAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * Shows the response text, or a default message when it is empty. It then turns the last
	 * booked row back into a free row (status "5", with no name, title or phone). If nothing was
	 * booked, bookedSlot is null and the exception is caught before the refresh.
	 */
	public void donePublishUpdate(String responseText) {
		try {
			if (responseText == null || "".equals(responseText))
				responseText = "Data already exists.";

			Toast.makeText(getActivity().getApplicationContext(), responseText,
					Toast.LENGTH_SHORT).show();
			bookedSlot.setOrderName(null);
			bookedSlot.setTitle(null);
			bookedSlot.setOrderPhone(null);
			bookedSlot.setDealStatus("5");
			customUpdateScheduleAdapter.notifyDataSetChanged();

		} catch (Exception e) {
		}
	}

}
