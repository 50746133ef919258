/*
 * An Android screen where the user records up to eight meals, each a typed name plus a time chosen
 * from a clock dialog, and optionally the date they were eaten. onCreateView wires the date label,
 * the eight time labels and the save button to onClick. onResume gathers the name fields and time
 * labels into two parallel lists and prepares a file through makeFile. Save checks each name and
 * time pair with validation and reports the first half-filled meal; otherwise makeXML builds the
 * payload and sendToServer receives it with the date and file. The picker listeners write back
 * through the shared fields textTimeSelected and publishDate.
 */
package com.dalsarex.bhramar.profile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.LimitedRangeDatePickerDialog;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DietFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Stays null until a date is picked; held as year/month/day with slashes, and set to today on
	 * save if still null.
	 */
	private String publishDate;
	private TextView textPublishDate, textTimeMeal0, textTimeMeal1,textTimeMeal2,textTimeMeal3,textTimeMeal4,textTimeMeal5,textTimeMeal6,textTimeMeal7;
	/**
	 * Parallel with textViewArrayList: index i of both lists is the same meal row; both are
	 * rebuilt in onResume, so onClick and makeXML depend on onResume having run.
	 */
	private ArrayList<EditText> editTextArrayList;
	private ArrayList<TextView> textViewArrayList;
	/**
	 * Set by displayDealTime just before the dialog opens, so the shared time listener knows which
	 * of the eight labels to fill.
	 */
	private TextView textTimeSelected;
	/**
	 * Created by makeFile on each resume and handed to sendToServer together with the XML.
	 */
	private File fileName;
	private String dietTime;
    Button buttonSave;
	View view;
	/**
	 * Time label text that validation and makeXML treat as meaning no time was chosen.
	 */
	private static final String MEAL_Time = "Time?";
	/**
	 * Turns the picker's 24-hour values into 12-hour text, e.g. 13:05 gives "1:05 PM", 12:30 gives
	 * "12:30 PM" and 0:07 gives "12:07 AM".
	 */
	final TimePickerDialog.OnTimeSetListener timePickerListener =
			new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view,
						int hour, int minute)
				{
					try {
						String temp = "AM";
						if(hour > 12) {
							hour = hour-12;
							temp = "PM";
						}else
							if(hour==12){
								temp = "PM";
							}
						// Hour 0 keeps the AM suffix but is shown as 12.
						if(hour == 0) {
							hour = 12;
						}
						// Pads minutes to two digits, so 5 becomes "05".
						String min = String.format("%02d", minute);
						dietTime = hour + ":" + min + " " + temp;
						textTimeSelected.setText(dietTime);
					} catch (Exception e) {
					}
				}

			};
			final DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
				// when dialog box is closed, below method will be called.
				@Override
				public void onDateSet(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					// DatePicker months count from zero, so a selectedMonth of 0 is written as
					// "01".
					int month = selectedMonth + 1;
					try {
						publishDate = selectedYear + "/" + new DecimalFormat("00").format(month) + "/"
								+ new DecimalFormat("00").format(selectedDay);
						System.out.println(publishDate);
						textPublishDate.setText(publishDate);
					} catch (Exception e) {
					}
				}
			};
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				// Kept in a field because onResume later looks up the meal fields by tag in this
				// view.
				view = inflater.inflate(R.layout.fragment_diet,null);

				textPublishDate = (TextView) view.findViewById(R.id.textPublishDate);
				textPublishDate.setOnClickListener(this);

				textTimeMeal0 = (TextView) view.findViewById(R.id.textMealTime0);
				textTimeMeal0.setOnClickListener(this);

				textTimeMeal1 = (TextView) view.findViewById(R.id.textMealTime1);
				textTimeMeal1.setOnClickListener(this);

				textTimeMeal2 = (TextView) view.findViewById(R.id.textMealTime2);
				textTimeMeal2.setOnClickListener(this);



				textTimeMeal3 = (TextView) view.findViewById(R.id.textMealTime3);
				textTimeMeal3.setOnClickListener(this);

				textTimeMeal4 = (TextView) view.findViewById(R.id.textMealTime4);
				textTimeMeal4.setOnClickListener(this);

				textTimeMeal5 = (TextView) view.findViewById(R.id.textMealTime5);
				textTimeMeal5.setOnClickListener(this);

				textTimeMeal6 = (TextView) view.findViewById(R.id.textMealTime6);
				textTimeMeal6.setOnClickListener(this);

				textTimeMeal7 = (TextView) view.findViewById(R.id.textMealTime7);
				textTimeMeal7.setOnClickListener(this);

				buttonSave = (Button) view.findViewById(R.id.buttonSave);
				buttonSave.setOnClickListener(this);

				return  view;
			}
			@Override
			public void onResume() {
				super.onResume();
				try {
					setHasOptionsMenu(true);
					getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					FragmentControl.setTitle(getSherlockActivity(), getString(R.string.myDiet));
					// Shows an already chosen date again when the screen returns, otherwise a
					// placeholder.
					textPublishDate.setText(publishDate != null ? publishDate : "Reading Date");
					// Rows are found by tags "editTextMealName0" to "editTextMealName7" and
					// "textMealTime0" to "textMealTime7", and the same i goes into both lists.
					editTextArrayList = new ArrayList(8);
					for(int i = 0; i < 8; i++) {
						EditText editText = (EditText) view.findViewWithTag("editTextMealName"+i);
						editTextArrayList.add(editText);
					}
					textViewArrayList= new ArrayList(8);
					for(int i = 0; i < 8; i++) {
						TextView textTime = (TextView) view.findViewWithTag("textMealTime"+i);
						textViewArrayList.add(textTime);
					}
					// Runs on every resume, so each visit gets a new file whose name includes the
					// current Date.
					makeFile();
				} catch (Exception e) {
				}

			}
			@Override
			public void onPause() {
				super.onPause();
				getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
			@Override
			public void onClick(View v) {
				int id = v.getId();
				String _error = null;
				// Begins with a fixed header; the later equality check on this header tells
				// whether any error text was appended.
				StringBuffer error = new StringBuffer("Please check the values:\n");
				if (id == R.id.buttonSave ) {
					try {
						// Stops at the first row validation rejects, so the dialog names only one
						// meal.
						for(int i = 0 ; i < editTextArrayList.size(); i++ ){
							_error = validation(editTextArrayList.get(i).getText().toString(),textViewArrayList.get(i).getText().toString());
							if(_error != null) {
								error.append(_error).append("\n");
								break;
							}
						}
					} catch (Exception e) {
					}

					// Anything beyond the header means a row had a name without a time or a time
					// without a name.
					if(!("Please check the values:\n".equals(error.toString()))) {
						DialogErrorForAction dialogError = new DialogErrorForAction(getActivity(), error.toString(), getActivity().getResources().getString(R.string.ok), false);
						dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialogError.show();

					} else {
						String xml = makeXML("Diet");
						try {
							// A bare root element means every row was empty, so the user is asked
							// to enter meal information instead of sending.
							if("<root></root>".equals(xml)) {
								DialogErrorForAction dialogError = new DialogErrorForAction(getActivity(), getActivity().getResources().getString(R.string.enter_meal_information), getActivity().getResources().getString(R.string.ok), false);
								dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								dialogError.show();
							} else {
								int year;
								// No date picked, so today is used, with the zero-based month
								// shifted by one as in onDateSet.
								if( publishDate == null) {
									Calendar c = Calendar.getInstance();
									year = c.get(Calendar.YEAR);
									int month = c.get(Calendar.MONTH)+1;
									int day = c.get(Calendar.DAY_OF_MONTH);
									publishDate = year + "/" + new DecimalFormat("00").format(month) + "/"
											+ new DecimalFormat("00").format(day);
								}


								// Passes this fragment, the XML, the type "Diet", a title, the
								// date and the file to sendToServer from BaseFragment.
								sendToServer(this, xml, "Diet", "What I ate today", publishDate, fileName);
							}

						} catch (Resources.NotFoundException  e) {
						}

					}

				} else if (id == R.id.textPublishDate ) {
					displayPublishDate();
				} else if (id == R.id.textMealTime0 ) {
					displayDealTime(textTimeMeal0);
				} else if (id == R.id.textMealTime1) {
					displayDealTime(textTimeMeal1);
				} else if (id == R.id.textMealTime2) {
					displayDealTime(textTimeMeal2);
				} else if (id == R.id.textMealTime3) {
					displayDealTime(textTimeMeal3);
				} else if (id == R.id.textMealTime4 ) {
					displayDealTime(textTimeMeal4);
				} else if (id == R.id.textMealTime5 ) {
					displayDealTime(textTimeMeal5);
				} else if (id == R.id.textMealTime6 ) {
					displayDealTime(textTimeMeal6);
				} else if (id == R.id.textMealTime7 ) {
					displayDealTime(textTimeMeal7);
				}
			}
			/**
			 * Remembers which label to fill, then opens a 12-hour TimePickerDialog preset to the
			 * current hour and minute.
			 */
			private void displayDealTime(TextView textTime) {
				try {
					Calendar calendar = new GregorianCalendar();
					int hourSelected = calendar.get(Calendar.HOUR_OF_DAY);
					int minuteSelected = calendar.get(Calendar.MINUTE);
					textTimeSelected = textTime;
					TimePickerDialog tp = new TimePickerDialog(getActivity(), timePickerListener,
							hourSelected, minuteSelected, false);
					tp.show();
				} catch (Exception e) {
				}
			}
			/**
			 * Opens the date dialog preset to today; on API 11 and above its maximum date is set
			 * to now, so later days cannot be picked.
			 */
			private void displayPublishDate() {
				try {
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);

					LimitedRangeDatePickerDialog datePickerDialog;
					datePickerDialog = new LimitedRangeDatePickerDialog(getActivity(),
							pickerListener, year, month, day, null, Calendar.getInstance());
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						DatePicker datePicker = datePickerDialog.getDatePicker();
						datePicker.setMaxDate(c.getTimeInMillis());
					}

					datePickerDialog.show();
				} catch (Exception e) {
				}

			}

			/**
			 * The action bar home button acts as the back key, and the item is still passed on to
			 * the superclass.
			 */
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {

				case android.R.id.home:
					getActivity().onBackPressed();
					break;

				default:
					break;
				}

				return super.onOptionsItemSelected(item);
			}

			/**
			 * Asks FileInternal for a file in a directory named after the session user plus
			 * "SyncData"; on failure the trace is printed and fileName keeps its earlier value.
			 */
			private void makeFile() {
				try {
					FileInternal fileCache = new FileInternal(getActivity(),ProfileServiceManager.getUserNameInSession(getActivity()) + File.separator + "/" + "SyncData");
					fileName = fileCache.getFile(null,
							"newDiet_"+ ProfileServiceManager.getUserNameInSession(getActivity()) + new Date());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/**
			 * Returns null when a row is consistent (both filled, or both empty) and otherwise
			 * returns the filled part to show in the error, e.g. an empty name with "8:00 AM"
			 * returns "8:00 AM", and "Oats" with "Time?" returns "Oats".
			 */
			private String validation(String dietName, String dietTime) {
				String errorMed = null;
				try {
					if(dietName == null && dietTime == null) {
						errorMed = null;
					} else if((dietName == null || "".equals(dietName)) && dietTime != null && !(MEAL_Time.equals(dietTime))) {
						errorMed = dietTime;
					} else if((dietTime == null || "".equals(dietTime) || MEAL_Time.equals(dietTime)) && dietName != null && !"".equals(dietName)) {
						errorMed = dietName;
					} else if(null == dietName || "".equals(dietName) && (null == dietTime || "".equals(dietTime) || MEAL_Time.equals(dietTime))) {
						errorMed = null;
					}
				} catch (Exception e) {
				}
				return errorMed;
			}
			/**
			 * Each row with both a chosen time and a name becomes an element such as
			 * <Diet2>time#@#name</Diet2>, with both parts passed through encodeString; other rows
			 * are skipped, so the numbers can have gaps.
			 */
			private String makeXML(String diet) {
				StringBuffer xml = new StringBuffer("<root>");
				String selectedDiet;
				String selectedDietTime;
				try {
					for(int i = 0; i < editTextArrayList.size(); i++) {
						selectedDiet = editTextArrayList.get(i).getText().toString();
						selectedDietTime = textViewArrayList.get(i).getText().toString();
						if(selectedDietTime != null && !MEAL_Time.equals(selectedDietTime) && selectedDiet != null && !"".equals(selectedDiet)) {
							xml.append("<"+diet+i+">").append(BaseFragment.encodeString(selectedDietTime) + "#@#" + BaseFragment.encodeString(selectedDiet)).append("</"+diet+i+">");
						}
					}
					xml.append("</root>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return xml.toString();
			}
			/**
			 * Confirms with a short toast, then pops the back stack to leave this screen.
			 */
			public void donePublishDiet(){
				Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
				getActivity().getSupportFragmentManager().popBackStack();
			}
}
