/*
 * Shows a month calendar grid and, for the chosen day, a list of half-hour appointment slots from
 * which the user can call, book, accept, reschedule, complete or remove appointments. onCreateView
 * starts an asynchronous fetch of appointment updates. doneWithHistoricAppointments takes a
 * fetched list, groups it by GMT day into datewiseUpdates, writes that map to a per-user cache
 * file and re-runs onResume. onResume reads the cache, selects today, and attachTocalender builds
 * the slot list for the selected day. Status changes all go through updateCDCAppointmentStatus,
 * and the reschedule path chains the date picker into the time picker through the shared pubId and
 * *Selected fields.
 */
package com.dalsarex.bhramar.chat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.CDCUpdateStatusChangeRequestor;
import com.dalsarex.bhramar.updates.server.UpdatesGetRequestor;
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
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AppointmentsCalendarFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Slot list for the selected day, backed by customUpdateScheduleAdapter; a tapped row's
	 * position is used directly as an index into arrayListTimeSlots.
	 */
	private ListView listSchedule;
	/**
	 * Day last tapped in the grid; getView highlights it and it stays null until the first tap.
	 */
	public Date parsedDate;
	/**
	 * Server id of the appointment being rescheduled, set by actionReschedule and read later by
	 * timePickerListener.
	 */
	protected String pubId;
	private BaseFragment fragment;
	/**
	 * Rebuilt by attachTocalender on every day selection; bookAnAppointment writes back into it at
	 * the tapped position.
	 */
	ArrayList<Update> arrayListTimeSlots;
	/**
	 * Appointments keyed by day text "dd/MM/yyyy", as built in doneWithHistoricAppointments and
	 * looked up by attachTocalender and setEventCount.
	 */
	private HashMap<String, ArrayList<Update>> datewiseUpdates;
	/**
	 * Slot last submitted through the booking dialog, kept so donePublishUpdate(String) can clear
	 * it again.
	 */
	private Update bookedSlot;
	/**
	 * Appointments of the day most recently looked up, shared by attachTocalender and
	 * setEventCount, so rendering each grid cell overwrites it.
	 */
	private ArrayList<Update> arrayListUpdates = new ArrayList<Update>();
	private CustomUpdateScheduleAdapter customUpdateScheduleAdapter;
	private View view;
	protected GregorianCalendar calenderTemp;
	private TextView textNumber;
	/**
	 * Selected day as "yyyy/MM/dd", the prefix of booking timestamps and the argument for the
	 * detail screen.
	 */
	private String publishDate;
	/**
	 * Session role, read once; only "Administrator" gets the venue spinner when booking.
	 */
	private String role;
	private ImageView prevMonth;
	private Button currentMonth;
	private ImageView nextMonth;
	private GridView calendarView;
	private GridCellAdapter adapter;
	/**
	 * Used for the header text; setGridCellAdapterToDate moves it to the first day of the shown
	 * month.
	 */
	private Calendar _calendar;
	private int currentDay;
	/**
	 * Shown month, 1-based (1 to 12), and its year; the prev/next buttons step these.
	 */
	private int month, year;
	private final DateFormat dateFormatter = new DateFormat();
	private static final String dateTemplate = "MMMM yyyy";
	private Date eventdateTime;
	/**
	 * Cache file resolved by getHashMapOfUpdates; doneWithHistoricAppointments writes to it, so it
	 * expects getHashMapOfUpdates to have run first.
	 */
	private File fileName = null;
	private FileInternal fileCache = null;
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	/**
	 * Picker selection parts; monthSelected keeps Calendar's zero-based month, so every caller
	 * adds 1 before formatting.
	 */
	private int yearSelected;
	private int monthSelected;
	private int daySelected;
	private int hourSelected;
	private int minuteSelected;
	/**
	 * Filled by bookAnAppointment from entries split on ":" into a venue name and a lat/lon text,
	 * and looked up by name when sending a booking.
	 */
	private HashMap<String, String> venueHashMap;
	private ArrayList<String> venueLatLonList;
	private ArrayList<String> venueNameList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout holds both the month grid and the slot list that the rest of the fragment
		// looks up by id.
		view = inflater.inflate(R.layout.calender_view_doctor, container, false);

		listSchedule = (ListView) view.findViewById(R.id.list_appointment_schedule);
		textNumber = (TextView) view.findViewById(R.id.textView_number);

		fragment = this;
		// Read here because bookAnAppointment decides whether to show the venue spinner from it.
		role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
		try
		{
			String remoteJsonUrl = null;
			String uname = ProfileServiceManager.getUserNameInSession(fragment.getActivity()), password = ProfileServiceManager
					.getUserPasswordInSession(fragment.getActivity());
			try
			{
				// Credentials are URI-encoded so characters like & or = in them do not break the
				// query string.
				remoteJsonUrl = "uname=" + Uri.encode(uname)
						+ "&pwd=" + Uri.encode(password) + "&providerName=" + Constants.PROVIDER_NAME
						+ "&orderId=-1&categoryName=Appointment&appKey=" + Constants.APPKEY_ANDROID
						+ "&status=-1";
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs the fetch asynchronously with this fragment as its owner; this method does not
			// wait for the result.
			UpdatesGetRequestor task = new UpdatesGetRequestor(fragment, "getUpdatesForSpecificParams",
					"Appointment History", true);
			task.setMessageLoading("Getting remote JSON...");
			task.execute(new String[] { remoteJsonUrl });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Must run before onResume, since setGridCellAdapterToDate relies on the header button,
		// the grid and _calendar being set here.
		initialiseCalender(view);
		Calendar c = new GregorianCalendar();
		try
		{
			// Seeds both pickers with the current date and time.
			yearSelected = c.get(Calendar.YEAR);
			monthSelected = c.get(Calendar.MONTH);
			daySelected = c.get(Calendar.DAY_OF_MONTH);

			hourSelected = c.get(Calendar.HOUR_OF_DAY);
			minuteSelected = c.get(Calendar.MINUTE);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Default pickers with no minimum date; actionReschedule replaces the date picker with
			// one limited to today onward, and the time picker uses 24-hour mode.
			datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, yearSelected, monthSelected,
					daySelected);
			timePickerDialog = new TimePickerDialog(getActivity(), timePickerListener, hourSelected, minuteSelected,
					true);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Options menu and the row listener are set on every resume, including the one that
		// doneWithHistoricAppointments triggers.
		FragmentControl.setTitle(getSherlockActivity(), "Appointments Calendar");

		setHasOptionsMenu(true);

		// getHashMapOfUpdates rereads the cache file on each call; with no cache yet, today is not
		// selected and the slot list stays empty.
		if (getHashMapOfUpdates() != null)
		{
			datewiseUpdates = getHashMapOfUpdates();
			showDefaultCurrentDayAppointment();
		}

		listSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("ShowToast")
			public void onItemClick(AdapterView<?> parent, final android.view.View view, final int position, long id)
			{
				// Skips taps until attachTocalender has built the slot list.
				if (arrayListTimeSlots != null && arrayListTimeSlots.size() > 0)
				{
					ArrayList<String> arrayList = new ArrayList<String>();
					final Update update = arrayListTimeSlots.get(position);
					// Formatted slot time, compared with Constants.clinicClosedTimings and used to
					// build the booking timestamp.
					String timeText = Constants.getTimeForAppointmentClinicClose(update.getEventStartDate(),
							fragment.getActivity());

					// A non-empty title marks a slot holding an appointment; attachTocalender
					// leaves free slots without one, and a title it could not parse comes out as
					// "" and also counts as free.
					if ((update.getTitle() != null) && !"".equals(update.getTitle()))
					{
						// Status "1" is what Visit Completed sends and "0" what Remove Record
						// sends; such appointments only offer Call.
						if (update.getDealStatus().equals("1") || update.getDealStatus().equals("0"))
						{
							arrayList.add("Call");
						} else
						{
							try
							{
								if ((update.getOrderPhone() != null) && !"".equals(update.getOrderPhone()))
								{
									arrayList.add("Call");
								}
								// Accept and Reschedule are offered only for appointments known to
								// the server whose start is still in the future.
								if ((update.getUpdateIdOnServer() != null)
										&& new Date(update.getEventStartDate()).after(new Date()))
								{
									arrayList.add("Accept");
									arrayList.add("Reschedule");
								}
								if ((update.getDealStatus() != null) && (update.getUpdateIdOnServer() != null))
								{
									// Visit Completed is offered unless the appointment is already
									// marked "1".
									if (!"1".equals(update.getDealStatus()))
										arrayList.add("Visit Completed");
								}
								if ((update.getDealStatus() != null) && (update.getUpdateIdOnServer() != null))
								{
									// Remove Record is offered only while the status is neither
									// "0" nor "1".
									if (!"0".equals(update.getDealStatus()) && !"1".equals(update.getDealStatus()))
										arrayList.add("Remove Record");
								}

							} catch (Exception e)
							{

							}
						}
					} else
					{
						// A free slot can be booked only when its time is not a closed timing and
						// it lies after the current moment.
						ArrayList<String> wordList = new ArrayList<String>(Arrays.asList(Constants.clinicClosedTimings));
						if (!wordList.contains(timeText) && !arrayList.contains("Book an Appointment"))
						{
							try
							{
								// The time text must match the "hh:mm a" part of the pattern, as
								// in "09:30 AM"; if parsing fails, selectedDate stays null, the
								// check below throws, and the outer catch leaves the menu without
								// Book.
								String eventStartDate = publishDate + " " + timeText;
								Date selectedDate = null;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
								sdf.setTimeZone(TimeZone.getDefault());
								try
								{
									selectedDate = sdf.parse(eventStartDate);
								} catch (ParseException e)
								{
									e.printStackTrace();
								}
								if (selectedDate.after(new Date()))
									arrayList.add("Book an Appointment");
								else
								{
									Toast.makeText(getActivity(), "Please select a valid date/time",
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e)
							{

							}
						}
					}

					// Dialog items are matched back by their exact text in onClick, so the labels
					// here and there must stay identical.
					final String[] shareItems = arrayList.toArray(new String[arrayList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("I would like to ...");
					builder.setItems(shareItems, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							try
							{
								if ("Call".equals(shareItems[item]))
								{
									actionCall(update);
								} else if ("Book an Appointment".equals(shareItems[item]))
								{
									bookAnAppointment(update, position);
								} else if ("Accept".equals(shareItems[item]))
								{
									actionAccept(update);
								} else if ("Visit Completed".equals(shareItems[item]))
								{
									actionDone(update);
								} else if ("Reschedule".equals(shareItems[item]))
								{
									actionReschedule(update);
								} else if ("Remove Record".equals(shareItems[item]))
								{
									actionCancel(update);
								}

							} catch (Exception e)
							{

							}
						}

						// ACTION_CALL dials straight away rather than opening the dialer, which on
						// Android needs the call-phone permission.
						private void actionCall(Update update)
						{
							if ((update.getOrderPhone() != null) && !"".equals(update.getOrderPhone()))
							{
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + update.getOrderPhone()));
								getActivity().startActivity(intent);
							} else
							{
								Toast.makeText(getActivity(), "Contact details not available", Toast.LENGTH_LONG)
										.show();
							}
						}

						@SuppressLint("NewApi")
						private void actionReschedule(Update update)
						{
							// Remembers the appointment id, then opens a date picker whose minimum
							// is today's midnight; onDateSet leads to the time picker, and
							// onTimeSet sends status "4" with the new start.
							try
							{
								pubId = update.getUpdateIdOnServer();

								Calendar c = new GregorianCalendar();
								yearSelected = c.get(Calendar.YEAR);
								monthSelected = c.get(Calendar.MONTH);
								daySelected = c.get(Calendar.DAY_OF_MONTH);

								datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener,
										yearSelected, monthSelected, daySelected);
								// getZeroTimeDate drops the time so all of today stays selectable
								// while earlier days are blocked.
								datePickerDialog.getDatePicker().setMinDate(getZeroTimeDate(c.getTime()).getTime());
								datePickerDialog.show();

							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						private void actionDone(Update update)
						{
							String eventStartDate = null;
							try
							{
								// The event start comes from its millis as "yyyy/MM/dd HH:mm", and
								// the current time becomes the last visit date sent with status
								// "1".
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
								eventStartDate = sdf.format(update.getEventStartDate());
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							try
							{
								Calendar c = new GregorianCalendar();
								yearSelected = c.get(Calendar.YEAR);
								monthSelected = c.get(Calendar.MONTH);
								daySelected = c.get(Calendar.DAY_OF_MONTH);

								hourSelected = c.get(Calendar.HOUR_OF_DAY);
								minuteSelected = c.get(Calendar.MINUTE);
								String currentDate = Constants.serverDateTimeFormatToSend(daySelected,
										(monthSelected + 1), yearSelected, hourSelected, minuteSelected);

								updateCDCAppointmentStatus(update.getUpdateIdOnServer(), "1", eventStartDate,
										currentDate);

							} catch (Exception e)
							{

							}

						}

						// Same request shape as actionDone, but with status "0", which removes the
						// record.
						private void actionCancel(Update update)
						{
							String eventStartDate = null;
							try
							{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
								eventStartDate = sdf.format(update.getEventStartDate());
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							try
							{
								Calendar c = new GregorianCalendar();
								yearSelected = c.get(Calendar.YEAR);
								monthSelected = c.get(Calendar.MONTH);
								daySelected = c.get(Calendar.DAY_OF_MONTH);

								hourSelected = c.get(Calendar.HOUR_OF_DAY);
								minuteSelected = c.get(Calendar.MINUTE);
								String currentDate = Constants.serverDateTimeFormatToSend(daySelected,
										(monthSelected + 1), yearSelected, hourSelected, minuteSelected);
								updateCDCAppointmentStatus(update.getUpdateIdOnServer(), "0", eventStartDate,
										currentDate);
							} catch (Exception e)
							{

							}

						}

						// Sends status "4" with the appointment's own start as the event date and
						// no last visit date, so accepting is an unchanged reschedule.
						private void actionAccept(Update update)
						{
							try
							{
								Calendar c = new GregorianCalendar();
								Date date = new Date(update.getEventStartDate());
								c.setTime(date);
								yearSelected = c.get(Calendar.YEAR);
								monthSelected = c.get(Calendar.MONTH);
								daySelected = c.get(Calendar.DAY_OF_MONTH);

								hourSelected = c.get(Calendar.HOUR_OF_DAY);
								minuteSelected = c.get(Calendar.MINUTE);
								String currentDate = Constants.serverDateTimeFormatToSend(daySelected,
										(monthSelected + 1), yearSelected, hourSelected, minuteSelected);
								updateCDCAppointmentStatus(update.getUpdateIdOnServer(), "4", currentDate + "",
										null);

							} catch (Exception e)
							{

							}
						}
					});

					AlertDialog shareAlert = builder.create();
					if (shareItems.length > 0)
						shareAlert.show();

				}
			}
		});

	}

	/**
	 * Calendar.MONTH is zero-based, so month is shifted to 1 to 12 for GridCellAdapter and the
	 * prev/next wrap logic.
	 */
	private void initialiseCalender(View view)
	{
		// Get current calendar instance
		_calendar = Calendar.getInstance(Locale.getDefault());

		// Current Day
		currentDay = _calendar.get(Calendar.DAY_OF_MONTH);

		// Month (Calendar.MONTH is zero based)
		month = _calendar.get(Calendar.MONTH) + 1;

		// Year
		year = _calendar.get(Calendar.YEAR);

		// Calendar header
		prevMonth = (ImageView) view.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		currentMonth = (Button) view.findViewById(R.id.currentMonth);
		currentMonth.setText(android.text.format.DateFormat.format(dateTemplate, _calendar.getTime()));

		nextMonth = (ImageView) view.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = (GridView) view.findViewById(R.id.calendar);

		// Initialised
		adapter = new GridCellAdapter(getActivity(), R.id.calendar_day_gridcell, month, year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	/**
	 * Selects today the same way GridCellAdapter.onClick selects a tapped day, but leaves
	 * parsedDate alone, so no day gets the selected highlight.
	 */
	private void showDefaultCurrentDayAppointment()
	{
		Calendar c = Calendar.getInstance();
		Date date_ = new Date();
		c.setTime(date_);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int mm = c.get(Calendar.MONTH);
		int yy = c.get(Calendar.YEAR);
		int monthOfYear = mm + 1;
		setGridCellAdapterToDate(monthOfYear, yy);
		// DecimalFormat("00") pads, so day 5 of month 3 gives "yyyy/03/05", the form
		// attachTocalender parses.
		publishDate = yy + "/" + new DecimalFormat("00").format(monthOfYear) + "/"
				+ new DecimalFormat("00").format(day);
		calenderTemp = new GregorianCalendar();
		calenderTemp.set(yy, mm, day);
		attachTocalender(publishDate);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			try
			{
				// Acts only while the dialog is still showing, so a callback arriving after it
				// closed is ignored.
				if (datePickerDialog.isShowing())
				{
					yearSelected = selectedYear;
					monthSelected = selectedMonth;
					daySelected = selectedDay;

					datePickerDialog.dismiss();

					// The time picker created in onCreateView opens next, completing the
					// date-then-time chain started by actionReschedule.
					timePickerDialog.show();

				}
			} catch (Exception e)
			{

			}

		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			try
			{
				if (timePickerDialog.isShowing())
				{
					hourSelected = hourOfDay;
					minuteSelected = minute;

					timePickerDialog.dismiss();

					// The zero-based month is shifted by 1 for the server date text.
					String selectedDateTime = Constants.serverDateTimeFormatToSend(daySelected,
							(monthSelected + 1), yearSelected, hourSelected, minuteSelected);

					// Uses the pubId stored by actionReschedule; status "4" is the same one
					// actionAccept sends.
					updateCDCAppointmentStatus(pubId, "4", selectedDateTime, null);

				}
			} catch (Exception e)
			{

			}
		}

	};

	/**
	 * A null list is ignored and leaves the cache and screen unchanged; otherwise the whole map is
	 * rebuilt from this list.
	 */
	public void doneWithHistoricAppointments(ArrayList<Update> newAndRefreshedUpdates, boolean isProgress)
	{
		if (newAndRefreshedUpdates != null)
		{
			datewiseUpdates = new HashMap<String, ArrayList<Update>>();
			for (Update nextUpdateInList : newAndRefreshedUpdates)
			{
				long eventStartDate = nextUpdateInList.getEventStartDate();
				String dateText = null;
				try
				{
					// Days are keyed in GMT; on a device at GMT+5:30, an appointment at 02:00
					// local time on one day is 20:30 GMT the day before and is filed under that
					// earlier day.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					dateText = sdf.format(eventStartDate);
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}

				ArrayList<Update> updatesOfSameDay = datewiseUpdates.get(dateText);
				if (updatesOfSameDay == null)
					updatesOfSameDay = new ArrayList<Update>();
				// Status "0" updates are left out, but their day still gets a key, possibly with
				// an empty list, which attachTocalender reports as "No appointments".
				if (!"0".equals(nextUpdateInList.getDealStatus()))
					updatesOfSameDay.add(nextUpdateInList);
				datewiseUpdates.put(dateText, updatesOfSameDay);
			}

			if (datewiseUpdates == null)
			{
				datewiseUpdates = getHashMapOfUpdates();
			}

			if ((datewiseUpdates != null) && (!datewiseUpdates.isEmpty()))
			{
				// Persists the map to the file that getHashMapOfUpdates resolved, which onResume
				// then reads back.
				BaseFragment.writeHashMapToFile(datewiseUpdates, fileName.getAbsolutePath());
			}

			// Re-running onResume reloads the map from the file just written and redraws today's
			// slots.
			onResume();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		// Stepping back from January (1) wraps to December (12) of the previous year.
		case R.id.prevMonth:
			if (month <= 1)
			{
				month = 12;
				year--;
			} else
			{
				month--;
			}
			Log.d("", "Setting Prev Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
			setGridCellAdapterToDate(month, year);
			break;

		case R.id.nextMonth:
			// Month 12 wraps forward to January of the next year.
			if (month > 11)
			{
				month = 1;
				year++;
			} else
			{
				month++;
			}
			Log.d("", "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
			setGridCellAdapterToDate(month, year);
			break;

		case R.id.textView_calender:
			break;
		}
	}

	/**
	 * Redraws the slot list after an external change to its items.
	 */
	public void donePublishUpdate()
	{
		try
		{
			customUpdateScheduleAdapter.notifyDataSetChanged();
		} catch (Exception e)
		{

		}
	}

	public void donePublishUpdate(String responseText)
	{
		try
		{
			// An empty server response is replaced by a fixed message before it is shown.
			if ((responseText == null) || "".equals(responseText))
				responseText = "Data already exists.";
			Toast.makeText(getActivity().getApplicationContext(), responseText, Toast.LENGTH_SHORT).show();
			// Clears the slot that bookAnAppointment filled in and marks it free again with status
			// "5", then redraws the list.
			bookedSlot.setOrderName(null);
			bookedSlot.setTitle(null);
			bookedSlot.setOrderPhone(null);
			bookedSlot.setDealStatus("5");
			customUpdateScheduleAdapter.notifyDataSetChanged();
		} catch (Exception e)
		{

		}
	}

	/**
	 * Replaces the grid adapter on every call; _calendar takes the zero-based month and day 1 only
	 * for the header text.
	 */
	private void setGridCellAdapterToDate(int month, int year)
	{
		adapter = new GridCellAdapter(getActivity(), R.id.calendar_day_gridcell, month, year);
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(android.text.format.DateFormat.format(dateTemplate, _calendar.getTime()));
		calendarView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (parsedDate != null)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(parsedDate);
		}
	}

	/**
	 * Returns the same day at local midnight; used for the picker minimum and for comparing days
	 * without their times.
	 */
	public static Date getZeroTimeDate(Date fecha)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Builds one text entry per grid cell as "day-COLOR-MonthName-year", e.g.
	 * "5-WHITE-March-yyyy", with leading grey cells from the previous month, white or blue cells
	 * for the shown month and grey cells from the next month; getView renders and tags them, and
	 * onClick turns a tapped cell back into a date.
	 */
	public class GridCellAdapter extends BaseAdapter implements View.OnClickListener
	{
		private static final String tag = "GridCellAdapter";
		private final Context _context;

		private final List<String> list;
		private static final int DAY_OFFSET = 1;
		private final String[] weekdays = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		private final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August",
				"September", "October", "November", "December" };
		/**
		 * Non-leap lengths indexed by zero-based month; printMonth adds February's extra day in
		 * leap years.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		private final int month;
		private final int year;
		private int daysInMonth;
		private int currentDayOfMonth;
		private int currentWeekDay;
		private Button gridcell;
		private TextView gridcell_events_perday;
		private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		/**
		 * Reverse of months, name to zero-based index, for converting a cell's month name back to
		 * a number.
		 */
		HashMap<String, Integer> monthMap;

		public GridCellAdapter(Context context, int textViewResourceId, int month, int year)
		{

			this._context = context;
			this.list = new ArrayList<String>();
			this.month = month;
			this.year = year;
			Log.d(tag, "==> Passed in Date FOR Month: " + month + " Year: " + year);
			Calendar calendar = Calendar.getInstance();

			// Today's day of month, used by printMonth to mark today in blue.
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			// Print Month
			printMonth(month, year);
			monthMap = new HashMap<String, Integer>();
			for (int i = 0; i < months.length; i++)
			{
				monthMap.put(months[i], i);
			}
		}

		private String getMonthAsString(int i)
		{
			return months[i];
		}

		private String getWeekDayAsString(int i)
		{
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i)
		{
			return daysOfMonth[i];
		}

		@Override
		public String getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		/**
		 * Prints Month
		 */
		private void printMonth(int mm, int yy)
		{
			Log.d(tag, "==> printMonth: mm: " + mm + " yy: " + yy);
			// Takes a 1-based month and fills list in grid order, starting on Sunday.
			int trailingSpaces = 0;
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;

			// Zero-based index into months and daysOfMonth.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);

			Log.d(tag, "Current Month:  " + currentMonthName + " having " + daysInMonth + " days.");

			// Gregorian Calendar : Minus 1, set to FIRST OF MONTH
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			Log.d(tag, "Gregorian Calendar:= " + cal.getTime().toString());

			// December's next month is January of the following year.
			if (currentMonth == 11)
			{
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
				Log.d(tag,
						"*->PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth
								+ " NextYear: " + nextYear);
			} else if (currentMonth == 0)
			{
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
				Log.d(tag,
						"**--> PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth
								+ " NextYear: " + nextYear);
			} else
			{
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				Log.d(tag,
						"***---> PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth
								+ " NextYear: " + nextYear);
			}

			// Trailing spaces
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// Leading cells equal the weekday of the 1st with Sunday as 0; if the 1st is a
			// Wednesday, DAY_OF_WEEK 4 gives 3 cells.
			trailingSpaces = currentWeekDay;

			Log.d(tag, "Week Day:" + currentWeekDay + " is " + getWeekDayAsString(currentWeekDay));
			Log.d(tag, "No. Trailing space to Add: " + trailingSpaces);
			Log.d(tag, "No. of Days in Previous Month: " + daysInPrevMonth);

			// Adds February 29 in leap years; mm is still 1-based here.
			if (cal.isLeapYear(cal.get(Calendar.YEAR)))
			{
				if (mm == 2)
				{
					++daysInMonth;
				}
			}

			// Prepending "GRAY" number to List of month
			for (int i = 0; i < trailingSpaces; i++)
			{
				Log.d(tag, "PREV MONTH:= " + prevMonth + " => " + getMonthAsString(prevMonth) + " "
						+ String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i));
				// These cells count up to the previous month's last day, e.g. 3 cells after a
				// 30-day month give 28, 29 and 30.
				list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i) + "-GREY" + "-"
						+ getMonthAsString(prevMonth) + "-" + prevYear);
			}
			// Set the current month days as white
			for (int i = 1; i <= daysInMonth; i++)
			{
				Log.d(currentMonthName, String.valueOf(i) + " " + getMonthAsString(currentMonth) + " " + yy);
				// Today is marked BLUE only if the shown month and year are the current ones.
				if (i == getCurrentDayOfMonth() && mm == Calendar.getInstance().get(Calendar.MONTH) + 1
						&& yy == Calendar.getInstance().get(Calendar.YEAR))
				{
					list.add(String.valueOf(i) + "-BLUE" + "-" + getMonthAsString(currentMonth) + "-" + yy);
				} else
				{
					list.add(String.valueOf(i) + "-WHITE" + "-" + getMonthAsString(currentMonth) + "-" + yy);
				}
			}
			// Appending "GRAY" number to List at the end of in last month
			for (int i = 0; i < (list.size() % 7); i++)
			{
				Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
				// Next-month cells are numbered from 1 and carry nextYear, so a December grid
				// points into January of the next year.
				list.add(String.valueOf(i + 1) + "-GREY" + "-"
						+ getMonthAsString(nextMonth) + "-" + nextYear);
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses recycled rows and only inflates day_gridcell when none is passed in.
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.day_gridcell, parent, false);
			}

			// Get a reference of the Gridcell Button
			gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
			// Every cell shares the adapter's onClick, which reads the date back from the tag.
			gridcell.setOnClickListener(this);

			// Splitting on "-" gives day, colour, month name and year at indexes 0 to 3.
			String[] day_color = list.get(position).split("-");

			String theday = day_color[0];
			String themonth = day_color[2];
			String theyear = day_color[3];

			gridcell.setText(theday);
			// The tag "day-MonthName-year" is parsed in onClick with "dd-MMM-yyyy";
			// SimpleDateFormat also accepts full month names for MMM when parsing.
			gridcell.setTag(theday + "-" + themonth + "-" + theyear);

			// Set the Day GridCell
			if (day_color[1].equals("GREY"))
			{
				gridcell.setTextColor(Color.LTGRAY);
			}
			if (day_color[1].equals("WHITE"))
			{
				gridcell.setTextColor(Color.BLACK);
			}
			if (day_color[1].equals("BLUE"))
			{
				String tag = (String) gridcell.getTag();
				gridcell.setTextColor(Color.WHITE);
				gridcell.setBackgroundColor(getResources().getColor(R.color.day_color_blue));
			}

			// The tapped day turns green; the later checks run after it, so a past day or a Sunday
			// ends up red instead.
			if (parsedDate != null)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(parsedDate);
				int day = c.get(Calendar.DAY_OF_MONTH);
				int mm = c.get(Calendar.MONTH);
				int yy = c.get(Calendar.YEAR);
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

				if (day == Integer.parseInt(theday) && months[mm].equals(themonth) && yy == Integer.parseInt(theyear))
				{
					gridcell.setTextColor(Color.WHITE);
					gridcell.setBackgroundColor(getResources().getColor(R.color.day_color_green));
				}

				// Selected day in the past
				int dateMargin = getZeroTimeDate(c.getTime()).compareTo(
						getZeroTimeDate(Calendar.getInstance().getTime()));
				if ((day == Integer.parseInt(theday)) && months[mm].equals(themonth)
						&& (yy == Integer.parseInt(theyear)) && (dateMargin < 0))
				{
					gridcell.setTextColor(Color.WHITE);
					gridcell.setBackgroundColor(getResources().getColor(R.color.day_color_red));
				}

				if ((day == Integer.parseInt(theday)) && months[mm].equals(themonth)
						&& (yy == Integer.parseInt(theyear)) && (dayOfWeek == Calendar.SUNDAY))
				{
					gridcell.setTextColor(Color.WHITE);
					gridcell.setBackgroundColor(getResources().getColor(R.color.day_color_red));
				}
			}
			// monthMap turns the month name into the zero-based month that setEventCount expects.
			setEventCount(row, Integer.parseInt(theday), monthMap.get(themonth), Integer.parseInt(theyear));

			return row;
		}

		// Set Event Count per day
		private void setEventCount(View row, int day, int mm, int yy)
		{
			try
			{
				// getHashMapOfUpdates rereads the cache for every rendered cell; its result only
				// gates the badge, and the counts come from datewiseUpdates.
				if ((getHashMapOfUpdates() != null))
				{

					int monthOfYear = mm + 1;
					// Builds the same "dd/MM/yyyy" key as doneWithHistoricAppointments, e.g. day 5
					// with month index 2 gives "05/03/yyyy".
					String dateText = new DecimalFormat("00").format(day) + "/"
							+ new DecimalFormat("00").format(monthOfYear) + "/" + yy;

					if (datewiseUpdates != null && !datewiseUpdates.isEmpty())
						arrayListUpdates = datewiseUpdates.get(dateText);

					// The badge is made visible with the count only for days that have
					// appointments; an empty list from a day whose entries were all status "0"
					// shows no badge.
					if ((arrayListUpdates != null) && (arrayListUpdates.size() > 0))
					{
						gridcell_events_perday = (TextView) row.findViewById(R.id.num_events_per_day);
						gridcell_events_perday.setVisibility(View.VISIBLE);
						gridcell_events_perday.setText(arrayListUpdates.size() + "");
					}

				}
			} catch (Exception e)
			{

			}

		}

		@Override
		public void onClick(View view)
		{
			// Tapping a grey cell selects that day and also switches the grid to its month, since
			// setGridCellAdapterToDate is called with the parsed month.
			String date_month_year = (String) view.getTag();
			try
			{
				parsedDate = dateFormatter.parse(date_month_year);
				Log.d(tag, "Parsed Date: " + parsedDate.toString());
				if (parsedDate != null)
				{
					Calendar c = Calendar.getInstance();
					c.setTime(parsedDate);

					int day = c.get(Calendar.DAY_OF_MONTH);
					int mm = c.get(Calendar.MONTH);
					int yy = c.get(Calendar.YEAR);

					int monthOfYear = mm + 1;
					setGridCellAdapterToDate(monthOfYear, yy);

					publishDate = yy + "/" + new DecimalFormat("00").format(monthOfYear) + "/"
							+ new DecimalFormat("00").format(day);
					calenderTemp = new GregorianCalendar();
					calenderTemp.set(yy, mm, day);
					attachTocalender(publishDate);
				}

			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		public int getCurrentDayOfMonth()
		{
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth)
		{
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay)
		{
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay()
		{
			return currentWeekDay;
		}
	}

	/**
	 * Turns the "yyyy/MM/dd" selection into local midnight, builds the "dd/MM/yyyy" key, and fills
	 * arrayListTimeSlots with 24 slots, one for each half hour starting 9:00 through 20:30.
	 */
	private void attachTocalender(String publishDate)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(TimeZone.getDefault());
		try
		{
			eventdateTime = sdf.parse(publishDate);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		String dateText = null;
		try
		{
			SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy");
			sdf3.setTimeZone(TimeZone.getDefault());
			dateText = sdf3.format(eventdateTime.getTime());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// If datewiseUpdates is null or empty, the lookup is skipped and whatever list the field
		// already holds is used.
		if (datewiseUpdates != null && !datewiseUpdates.isEmpty())
			arrayListUpdates = datewiseUpdates.get(dateText);

		// A day with a key, even one with an empty list, takes the matching path; a day without a
		// key gets only free slots.
		if (arrayListUpdates != null)
		{
			try
			{
				if (arrayListUpdates.size() > 0)
					textNumber.setText("You have " + arrayListUpdates.size() + " appointments on " + dateText);
				else
					textNumber.setText("No appointments on " + dateText);

				arrayListTimeSlots = new ArrayList<Update>();
				Calendar c = null;
				// Two half-hour slots per hour, twelve hours starting at 9:00
				for (int i = 0; i < 12; i++)
				{
					c = Calendar.getInstance();
					c.setTime(eventdateTime);
					int day = c.get(Calendar.DAY_OF_MONTH);
					int mm = c.get(Calendar.MONTH);
					int yy = c.get(Calendar.YEAR);

					// The wall-clock fields are set before the zone is switched to GMT+5:30.
					Calendar d1Time = new GregorianCalendar();
					d1Time.set(yy, mm, day, (i + 9), 0);
					d1Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					Date d1Date = d1Time.getTime();
					long d1 = d1Date.getTime();

					Calendar d2Time = new GregorianCalendar();
					d2Time.set(yy, mm, day, (i + 9), 30);
					d2Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					Date d2Date = d2Time.getTime();
					long d2 = d2Date.getTime();

					Calendar d3Time = new GregorianCalendar();
					d3Time.set(yy, mm, day, (i + 10), 00);
					d3Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					Date d3Date = d3Time.getTime();
					long d3 = d3Date.getTime();

					// Snapshot of the size, used after the loop to see whether any appointment
					// fell into this slot.
					int count = arrayListTimeSlots.size();

					for (Update update : arrayListUpdates)
					{
						Update u = new Update();
						u.setEventStartDate(d1);

						String dateText1 = null;
						try
						{
							// The event millis are printed as a GMT wall-clock time and parsed
							// back in the device zone, dropping seconds; at GMT+5:30, an event at
							// 04:00 GMT is treated as 04:00 local.
							SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy HH:mm");
							sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
							dateText1 = sdf1.format(update.getEventStartDate());
						} catch (Exception e1)
						{
							e1.printStackTrace();
						}
						SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy HH:mm");
						sdf1.setTimeZone(TimeZone.getDefault());
						Date eventdateTime = null;
						try
						{
							eventdateTime = sdf1.parse(dateText1);
						} catch (ParseException e)
						{
							e.printStackTrace();
						}
						long eventDate = eventdateTime.getTime();

						// Each slot window starts one minute early: the :00 slot takes 8:59 up to
						// before 9:29, so an event at 9:29 lands in the :30 slot; several matches
						// give several rows for one slot.
						if ((eventDate >= (d1 - 60000)) && (eventDate < (d2 - 60000)))
						{
							String titleMsg = "";

							try
							{
								// Extracts the reason from the title that
								// onClickSendAppointmentRequest builds; "You have an appointment
								// for Checkup on <date> at Clinic" yields "Checkup". If either
								// marker is missing, substring throws and the text stays "".
								titleMsg = update.getTitle().substring(
										update.getTitle().indexOf("have an appointment for ")
												+ "have an appointment for ".length(),
										update.getTitle().indexOf(" on "));
							} catch (Exception e)
							{

							}
							try
							{
								// Appends everything from " at " onward, giving "Checkup  at
								// Clinic"; without a venue, indexOf returns -1 and substring
								// throws, so only the reason is kept.
								String venue = update.getTitle().substring(update.getTitle().indexOf(" at "));
								if ((venue != null) && !"".equals(venue))
									titleMsg = titleMsg + " " + venue;
							} catch (Exception e)
							{

							}
							u.setUpdateIdOnServer(update.getUpdateIdOnServer());
							u.setTitle(titleMsg);
							u.setCreator(update.getCreator());
							u.setDealStatus(update.getDealStatus());
							u.setOrderName(update.getOrderName());
							u.setOrderPhone(update.getOrderPhone());

							arrayListTimeSlots.add(u);
						}
					}

					// No appointment matched, so a free slot with status "5" takes this time.
					if (count == arrayListTimeSlots.size())
					{
						Update u = new Update();
						u.setEventStartDate(d1);
						u.setDealStatus("5");
						arrayListTimeSlots.add(u);
					}

					count = arrayListTimeSlots.size();

					for (Update update : arrayListUpdates)
					{
						Update ua = new Update();
						ua.setEventStartDate(d2);

						String dateText1 = null;
						try
						{
							SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy HH:mm");
							sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
							dateText1 = sdf2.format(update.getEventStartDate());
						} catch (Exception e1)
						{
							e1.printStackTrace();
						}
						SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy HH:mm");
						sdf2.setTimeZone(TimeZone.getDefault());
						Date eventdateTime = null;
						try
						{
							eventdateTime = sdf2.parse(dateText1);
						} catch (ParseException e)
						{
							e.printStackTrace();
						}
						long eventDate = eventdateTime.getTime();

						if ((eventDate >= (d2 - 60000)) && (eventDate < (d3 - 60000)))
						{
							String titleMsg = "";
							try
							{
								titleMsg = update.getTitle().substring(
										update.getTitle().indexOf("have an appointment for ")
												+ "have an appointment for ".length(),
										update.getTitle().indexOf(" on "));
							} catch (Exception e)
							{

							}
							try
							{
								String venue = update.getTitle().substring(update.getTitle().indexOf(" at "));
								if ((venue != null) && !"".equals(venue))
									titleMsg = titleMsg + " " + venue;
							} catch (Exception e)
							{

							}
							ua.setUpdateIdOnServer(update.getUpdateIdOnServer());
							ua.setTitle(titleMsg);
							ua.setDealStatus(update.getDealStatus());
							ua.setCreator(update.getCreator());
							ua.setOrderName(update.getOrderName());
							ua.setOrderPhone(update.getOrderPhone());
							arrayListTimeSlots.add(ua);
						}
					}

					if (count == arrayListTimeSlots.size())
					{
						Update ua = new Update();
						ua.setEventStartDate(d2);
						ua.setDealStatus("5");
						arrayListTimeSlots.add(ua);
					}

				}

				// List positions match the indexes of arrayListTimeSlots, which the row click
				// handler depends on.
				customUpdateScheduleAdapter = new CustomUpdateScheduleAdapter(fragment, fragment.getActivity()
						.getApplicationContext(), arrayListTimeSlots, view);

				listSchedule.setAdapter(customUpdateScheduleAdapter);
				customUpdateScheduleAdapter.notifyDataSetChanged();
			} catch (Exception e)
			{

			}
		} else
		{
			try
			{
				// With no entry for the day, all 24 slots are free, with status "5".
				textNumber.setText("No appointments on " + dateText);

				arrayListTimeSlots = new ArrayList<Update>();
				Calendar c = null;
				for (int i = 0; i < 12; i++)
				{
					c = Calendar.getInstance();
					c.setTime(eventdateTime);
					int day = c.get(Calendar.DAY_OF_MONTH);
					int mm = c.get(Calendar.MONTH);
					int yy = c.get(Calendar.YEAR);

					Calendar d1Time = new GregorianCalendar();
					d1Time.set(yy, mm, day, (i + 9), 0);
					d1Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					Date d1Date = d1Time.getTime();
					long d1 = d1Date.getTime();

					Calendar d2Time = new GregorianCalendar();
					d2Time.set(yy, mm, day, (i + 9), 30);
					d2Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					Date d2Date = d2Time.getTime();
					long d2 = d2Date.getTime();

					Calendar d3Time = new GregorianCalendar();
					d3Time.set(yy, mm, day, (i + 10), 00);
					d3Time.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
					d3Time.getTime().getTime();

					Update u = new Update();
					u.setEventStartDate(d1);
					u.setDealStatus("5");
					arrayListTimeSlots.add(u);

					Update ua = new Update();
					ua.setEventStartDate(d2);
					ua.setDealStatus("5");
					arrayListTimeSlots.add(ua);

				}

				customUpdateScheduleAdapter = new CustomUpdateScheduleAdapter(fragment, fragment.getActivity()
						.getApplicationContext(), arrayListTimeSlots, view);

				listSchedule.setAdapter(customUpdateScheduleAdapter);
				customUpdateScheduleAdapter.notifyDataSetChanged();
			} catch (Exception e)
			{

			}
		}
	}

	/**
	 * Returns the cached day map or null. On first use it creates the per-user cache folder; if
	 * files exist it reads file "0", otherwise it only resolves fileName so
	 * doneWithHistoricAppointments can write it later. Errors are logged and give null.
	 */
	private HashMap<String, ArrayList<Update>> getHashMapOfUpdates()
	{
		HashMap<String, ArrayList<Update>> datewiseUpdates = null;
		try
		{
			if (fileCache == null)
				fileCache = new FileInternal(fragment.getActivity(),
						ProfileServiceManager.getUserNameInSession(fragment.getActivity()) + File.separator + "/"
								+ "UpdateHashmap");
			if (fileCache.listFile() > 0)
			{
				fileName = fileCache.getFile(null, "0");
				if (fragment != null && fileName != null)
					datewiseUpdates = BaseFragment.readHashMapFromFile(fileName);
			} else
			{
				if (fileCache != null)
					fileName = fileCache.getFile(null, "0");
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return datewiseUpdates;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_appointment_calendar, menu);
	}

	// Standard Android on options item selected method which handles various action bar
	// items on click
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		// Opens the detail view for the selected day; publishDate stays null until a day has been
		// selected.
		case R.id.showDetails:
			if ((publishDate != null) && !"".equals(publishDate))
			{
				Bundle bundle = new Bundle();
				bundle.putString("date", publishDate);
				AppointmentsDetailCalendarFragment doctorCalendarViewFragment = new AppointmentsDetailCalendarFragment();
				doctorCalendarViewFragment.setArguments(bundle);
				FragmentControl.replaceFragment(getActivity(), doctorCalendarViewFragment, R.id.frameBhramar);
				return true;
			} else
			{
				Toast.makeText(getActivity(), "Please select a valid date", Toast.LENGTH_LONG).show();
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens the booking form for a free slot; on valid input it fills that slot in place,
	 * remembers it in bookedSlot and sends the request. Invalid input shows an error and leaves
	 * the form open.
	 */
	private void bookAnAppointment(final Update update, final int position)
	{
		final Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_new_appointment_request);
		dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		final EditText editTextMobileNumber = (EditText) dialog
				.findViewById(R.id.editTextMobileNumber);
		final EditText editTextFirstName = (EditText) dialog.findViewById(R.id.editTextFirstName);
		final EditText editTextLastName = (EditText) dialog.findViewById(R.id.editTextLastName);
		Button buttonCreate = (Button) dialog.findViewById(R.id.buttonCreate);
		final Spinner spinner_appointment_reason = (Spinner) dialog.findViewById(R.id.spinner_reasons);
		final Spinner spinner_appointmentVenue = (Spinner) dialog.findViewById(R.id.spinner_appointmentVenue);

		// The reason spinner is shown only when more than one reason is configured; otherwise its
		// section is hidden.
		if ((Constants.appointmentReasons != null) && (Constants.appointmentReasons.length > 1))
		{
			ArrayAdapter<String> spinnerReasonArrayAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item_custom, Constants.appointmentReasons);
			spinnerReasonArrayAdapter.setDropDownViewResource(R.layout.spinner_item_largetext);
			spinner_appointment_reason.setAdapter(spinnerReasonArrayAdapter);
		} else
		{
			dialog.findViewById(R.id.reasons_layout).setVisibility(View.GONE);
		}

		venueNameList = new ArrayList<String>();
		venueLatLonList = new ArrayList<String>();
		venueHashMap = new HashMap<String, String>();

		// Only Administrators pick a venue; each configured entry is split on ":" into name and
		// lat/lon.
		if ((Constants.appointmentVenue != null) && (Constants.appointmentVenue.length > 0)
				&& "Administrator".equals(role))
		{
			for (int i = 0; i < Constants.appointmentVenue.length; i++)
			{
				try
				{
					String[] venueParts = Constants.appointmentVenue[i].split(":");
					venueNameList.add(venueParts[0]);
					venueLatLonList.add(venueParts[1]);
					venueHashMap.put(venueParts[0], venueParts[1]);
				} catch (Exception e)
				{

				}
			}
			ArrayAdapter<String> spinnerAppointmentVenueAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item_custom, venueNameList);
			spinnerAppointmentVenueAdapter.setDropDownViewResource(R.layout.spinner_item_largetext);
			spinner_appointmentVenue.setAdapter(spinnerAppointmentVenueAdapter);
		} else
		{
			dialog.findViewById(R.id.layout_venue).setVisibility(View.GONE);
		}

		buttonCreate.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				try
				{
					String orderFirstName = editTextFirstName.getText().toString(), orderLastName = editTextLastName
							.getText().toString();

					String orderPhoneNumber = editTextMobileNumber.getText().toString();

					String reasonOfAppointment = "";
					// A hidden reason spinner has no adapter and no selection, so the reason stays
					// "".
					if (spinner_appointment_reason.getSelectedItem() != null)
						reasonOfAppointment = spinner_appointment_reason.getSelectedItem().toString();

					String venueOfAppointment = null;
					try
					{
						// Stays null when the venue spinner is hidden or empty, which later
						// selects the title without a venue.
						venueOfAppointment = spinner_appointmentVenue.getSelectedItem().toString();
					} catch (Exception e)
					{

					}
					String timeText = Constants.getTime(update.getEventStartDate(), fragment.getActivity());

					// Requires both names and a phone number at least 10 characters long after
					// trimming.
					if ((orderFirstName == null) || ("".equals(orderFirstName)) || (orderLastName == null)
							|| ("".equals(orderLastName))
							|| (orderPhoneNumber == null)
							|| ("".equals(orderPhoneNumber))
							|| (orderPhoneNumber.trim().length() < 10))
					{

						DialogErrorForAction dialogError = new DialogErrorForAction(getActivity(),
								Constants.AppointmentErrorMsg, getResources().getString(R.string.ok), false);
						dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialogError.show();
						// Returning here skips the dismiss below, so the form stays open for
						// correction.
						return;

					} else
					{
						// The slot is changed in place and put back at its list position with
						// status "4", so the list shows the booking before the server answers.
						update.setOrderName(orderFirstName + " " + orderLastName);
						if (venueOfAppointment != null)
							update.setTitle(reasonOfAppointment + " at " + venueOfAppointment);
						else
							update.setTitle(reasonOfAppointment);
						update.setOrderPhone(orderPhoneNumber);
						update.setDealStatus("4");
						arrayListTimeSlots.set(position, update);
						bookedSlot = update;

						AppointmentsCalendarFragment.this.onClickSendAppointmentRequest(orderFirstName,
								orderLastName, orderPhoneNumber, reasonOfAppointment, venueOfAppointment, timeText,
								dialog);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// Runs after a send or an exception, closing the form.
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void onClickSendAppointmentRequest(String orderFirstName, String orderLastName,
			String orderPhoneNumber, String reasonOfAppointment, String selectedVenueName, String time,
			Dialog dialog)
	{
		// The slot time joined to the selected day, e.g. "yyyy/MM/dd 09:30 AM", matches the
		// "yyyy/MM/dd hh:mm a" pattern parsed below.
		String eventStartDate = publishDate + " " + time;
		String titleMessage = "";
		String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
		try
		{
			String titlePrefix;
			// Approver and Administrator get a "You" wording and everyone else gets "I"; both
			// contain the "have an appointment for " marker that attachTocalender searches for.
			if (("Approver".equals(role)))
				titlePrefix = "You have an appointment for ";
			else if (("Administrator".equals(role)))
				titlePrefix = "You have an appointment for ";
			else
				titlePrefix = "I have an appointment for ";

			// A visible venue section means the Administrator path, and the title gets " at " plus
			// the venue, which attachTocalender reads back.
			if (dialog.findViewById(R.id.layout_venue).getVisibility() == View.VISIBLE)
			{

				Date dateAppointment = null;
				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
					dateAppointment = sdf.parse(eventStartDate);
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}

				String dateText = eventStartDate.toString();
				try
				{
					SimpleDateFormat sdf3 = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
					sdf3.setTimeZone(TimeZone.getDefault());
					dateText = sdf3.format(dateAppointment.getTime());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				titleMessage = titlePrefix + reasonOfAppointment + " on " + dateText + " at "
						+ selectedVenueName;
			} else if (Constants.isBloodBank)
			{
				String dateText = eventStartDate.toString();
				try
				{
					SimpleDateFormat sdf3 = new SimpleDateFormat("dd MMM, yyyy");
					sdf3.setTimeZone(TimeZone.getDefault());
					dateText = sdf3.format(eventdateTime.getTime());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				titleMessage = titlePrefix + "Blood Donation"
						+ " on " + dateText;
			} else
			{

				Date dateAppointment = null;
				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
					dateAppointment = sdf.parse(eventStartDate);
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}

				String dateText = eventStartDate.toString();
				try
				{
					SimpleDateFormat sdf3 = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
					sdf3.setTimeZone(TimeZone.getDefault());
					dateText = sdf3.format(dateAppointment.getTime());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				titleMessage = titlePrefix + reasonOfAppointment + " on " + dateText;
			}

		} catch (Exception e)
		{

		}

		if ((selectedVenueName == null) || ("".equals(selectedVenueName)))
			selectedVenueName = "12.345678901234567-76.54321098765432";

		String latlon = "12.345678901234567-76.54321098765432";
		try
		{
			// The lat/lon comes from the name map built in bookAnAppointment; a name not in the
			// map gives null.
			latlon = venueHashMap.get(selectedVenueName);
		} catch (Exception e)
		{

		}
		// Sent with status "4", the same status that marks the slot as booked in
		// bookAnAppointment.
		sendToServer(this, null, "Appointment", titleMessage, eventStartDate, "4",
				null, selectedVenueName, latlon, orderFirstName, orderLastName, orderPhoneNumber);

	}

	/**
	 * Posts a status change for one appointment; without a network connection it only shows a
	 * toast.
	 */
	private void updateCDCAppointmentStatus(String pubId, String status, String eventStartDate,
			String lastVisitDate)
	{
		try
		{
			if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
			{
				Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection,
						Toast.LENGTH_LONG).show();
			} else
			{
				Date dateEnd = null;
				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					// The zone ID is the raw offset in hours as text, e.g. 19800000 ms gives
					// "5.5"; TimeZone.getTimeZone falls back to GMT for IDs it does not recognise.
					sdf.setTimeZone(TimeZone.getTimeZone((TimeZone.getDefault().getRawOffset() * 1.000d) / 3600000d
							+ ""));
					dateEnd = sdf.parse(eventStartDate);
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
				nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
				nameValuePairs.add(new BasicNameValuePair("uname",
						ProfileServiceManager.getUserNameInSession(fragment.getActivity())));
				nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
				nameValuePairs.add(new BasicNameValuePair("pwd",
						ProfileServiceManager.getUserPasswordInSession(fragment.getActivity())));
				nameValuePairs.add(new BasicNameValuePair("status", status));
				nameValuePairs.add(new BasicNameValuePair("publicationId", pubId));
				nameValuePairs.add(new BasicNameValuePair("lastVisitDate", lastVisitDate));
				nameValuePairs.add(new BasicNameValuePair("eventStartDate", eventStartDate));
				nameValuePairs.add(new BasicNameValuePair("duration", null));
				// The start in epoch millis is added only when eventStartDate parsed, so a null or
				// malformed date just omits this field.
				if (dateEnd != null)
				{
					nameValuePairs.add(new BasicNameValuePair("eventStartDateTime", dateEnd.getTime() + ""));
				}

				// The pairs are sent as a form-encoded body; an encoding failure here drops the
				// request without notice.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				CDCUpdateStatusChangeRequestor httpGetRequest = new CDCUpdateStatusChangeRequestor(
						"changeAppointmentStatus", entity, "application/x-www-form-urlencoded", fragment);
				httpGetRequest.execute(new String[0]);
			}
		} catch (UnsupportedEncodingException e)
		{
		}
	}

	/**
	 * After a status change, confirms it with a toast and replaces this screen with the
	 * conversations screen.
	 */
	public void doneWithUpdateModify(Fragment activity)
	{
		try
		{
			Toast.makeText(activity.getActivity(), "Change Status Done", Toast.LENGTH_LONG).show();
			FragmentControl.replaceFragment(getSherlockActivity(), "ConversationsOnAPostFragment",
					R.id.frameBhramar);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
