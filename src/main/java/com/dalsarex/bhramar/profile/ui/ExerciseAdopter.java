/*
 * Shows a list of Exercise or Diet entries as editable rows and writes each edit straight back
 * into the shared list by position, so that list holds the form's state. getView picks the row
 * type. Entries whose hint is "Reading Date" get a date row, the "7-Minute Workout" exercise gets
 * a Yes/No spinner, other exercises get a text or number field, and diets get a meal name plus a
 * time picker. Each getView call also re-attaches the save button's handler, which validates the
 * diet rows, builds XML with makeXml and passes it, with the date from item 0, to the fragment's
 * sendToServer.
 */
package com.dalsarex.bhramar.profile.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.Diet;
import com.dalsarex.bhramar.profile.model.Exercise;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.common.LimitedRangeDatePickerDialog;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ExerciseAdopter extends ArrayAdapter<UpdateInterface> {

	BaseFragment baseFragment;
	/**
	 * Shared with the caller and changed in place by every row listener; when saving, index 0 is
	 * read as the date row and every item is cast to Diet.
	 */
	ArrayList<UpdateInterface> arrayList;
	/**
	 * May be null; when it is set, getView gives it the save handler.
	 */
	Button buttonSave;
	/**
	 * Not read here; it is only passed on to sendToServer.
	 */
	File fileName;

	public ExerciseAdopter(BaseFragment baseFragment, int textViewResourceId,
			ArrayList<UpdateInterface> arrayList, Button buttonSave, File fileName) {
		// ArrayAdapter's own storage stays empty, because getCount and getItem are overridden to
		// read arrayList instead.
		super(baseFragment.getActivity(), textViewResourceId);
		this.baseFragment = baseFragment;
		this.arrayList = arrayList;
		this.buttonSave = buttonSave;
		this.fileName = fileName;
	}

	@Override
	public UpdateInterface getItem(int position) {
		return this.arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getCount() {

		return this.arrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.baseFragment
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		// convertView is never reused, so every call inflates a new row and adds fresh listeners.
		// vi stays null for an item that is neither an Exercise nor a Diet.
		View vi = null;
		UpdateInterface updateInterface = arrayList.get(position);
		
		if(updateInterface instanceof Exercise){
			final Exercise exercise = (Exercise) updateInterface;
			
			// An entry whose hint is the text "Reading Date" marks the date row rather than a real
			// exercise.
			if (!exercise.getExerciseHint().equals("Reading Date")) {
				if(exercise!=null && !"7-Minute Workout".equals(exercise.getExerciseName())){
					vi = inflater.inflate(R.layout.list_exercise, null);
					TextView textTitle = (TextView) vi.findViewById(R.id.textTitle);
					
					final EditText editValue = (EditText) vi.findViewById(R.id.editValue);
					// Only the "Others" exercise takes free text; every other exercise takes
					// digits only.
					if("Others".equals(exercise.getExerciseName())){
						editValue.setInputType(InputType.TYPE_CLASS_TEXT);
					}else{
						editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					textTitle.setText(exercise.getExerciseName());
					
					// A null value shows the hint instead, and a stored value is filled back in,
					// so a rebuilt row keeps what was typed.
					if (exercise.getExerciseValue() == null) {
						editValue.setHint(exercise.getExerciseHint());
					} else {
						editValue.setText(exercise.getExerciseValue());
					}
					
					editValue.addTextChangedListener(new TextWatcher() {
	
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Runs on each keystroke and stores the whole field text, so a cleared
							// field leaves "" rather than null.
							exercise.setExerciseValue(editValue.getText().toString());
							arrayList.set(position, exercise);
						}
	
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}
	
						@Override
						public void afterTextChanged(Editable s) {
	
						}
					});
				}else{
					vi=inflater.inflate(R.layout.list_exercise_spinner, null);
					Spinner spinner = (Spinner) vi.findViewById(R.id.spinner);
					TextView textTitle = (TextView) vi.findViewById(R.id.textTitle);
					textTitle.setText(exercise.getExerciseName());
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(baseFragment.getActivity(), R.layout.spinner_item_custom,
	    					new String[]{"Yes", "No"});
	    				spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_custom);
	    				spinner.setAdapter(spinnerArrayAdapter);
	    				// Only a stored "No" selects index 1; any other value, null included,
	    				// leaves "Yes" selected.
	    				if ("No".equals(exercise.getExerciseValue()))
	    					spinner.setSelection(1);
	    				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int pos, long id) {
								// The stored value is the label itself, "Yes" or "No". Android
								// calls this once when the spinner first lays out, so a shown row
								// starts with its stored answer, or "Yes" when it has none.
								exercise.setExerciseValue(parent.getItemAtPosition(pos).toString());
								try{
								arrayList.set(position, exercise);
								}catch(Exception e){
									e.printStackTrace();
								}
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
	    					
	    				});
				}
	
			} else {
				vi = displayPublishDate(inflater, position, exercise);
	
			}
		}else if(updateInterface instanceof Diet){
			final Diet diet = (Diet) updateInterface;
			// Diet entries use the same "Reading Date" hint check to mark their date row.
			if (!diet.getDietNameHint().equals("Reading Date")) {
				vi = inflater.inflate(R.layout.list_diet, null);
				final TextView textMealTime = (TextView) vi
						.findViewById(R.id.textMealTime);
				final EditText editTextMealName = (EditText) vi
						.findViewById(R.id.editTextMealName);
				if (diet.getDietName() == null) {
					editTextMealName.setHint(diet.getDietNameHint());
				} else {
					editTextMealName.setText(diet.getDietName());
				}
	
				if (diet.getDietTime() == null) {
					textMealTime.setHint(diet.getDietTimeHint());
				} else {
					textMealTime.setText(diet.getDietTime());
				}
	
				editTextMealName.addTextChangedListener(new TextWatcher() {
	
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A cleared meal name is stored as "", and makeXml still counts it as
						// present because it only checks for null.
						diet.setDietName(editTextMealName.getText().toString());
						arrayList.set(position, diet);
					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
	
					@Override
					public void afterTextChanged(Editable s) {
	
					}
				});
	
				final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
	
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String time = null;
						String AM_PM = "AM";
						// Turns the picker's 24-hour value into 12-hour text. For example, 13:05
						// gives "1:05 PM", 12:30 gives "12:30 PM" and 9:07 gives "9:07 AM".
						// Minutes are zero-padded to two digits.
						int theHour = hourOfDay;
						if (theHour > 12) {
							theHour = theHour - 12;
							AM_PM = "PM";
						} else if (theHour == 12) {

							AM_PM = "PM";
						} else if (theHour == 0) {
							// midnight is shown as 12 AM on the 12-hour clock
							theHour = 12;
						}
						String min = String.format("%02d", minute);
						time = theHour + ":" + min + " "
								+ AM_PM;
						textMealTime.setText(time);
						diet.setDietTime(time);
						arrayList.set(position, diet);
	
					}
				};
	
				textMealTime.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(final View view) {
						// The picker always opens at the current time, not at the stored meal
						// time; false asks for a 12-hour view.
						final Calendar calendar = new GregorianCalendar();
						int hourSelected = calendar
								.get(Calendar.HOUR_OF_DAY);
						int minuteSelected = calendar.get(Calendar.MINUTE);
						TimePickerDialog tp = new TimePickerDialog(
								baseFragment.getActivity(),
								timePickerListener, hourSelected,
								minuteSelected, false);
	
						tp.show();
					}
	
				});
			} else {
				vi = displayPublishDate(inflater, position, diet);
	
			}
		}
		
		
		// The handler is replaced on every getView call. Each version reads the same arrayList, so
		// whichever was set last behaves the same.
		if(buttonSave!=null){
			buttonSave.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					StringBuffer error = new StringBuffer("Please check the values:\n");
					// Starts at 1 to skip the date row at index 0 and casts each item to Diet. It
					// stops at the first row that fails, so the dialog names only one entry.
					for (int i=1; i<arrayList.size(); i++) {
						Diet diet = (Diet) arrayList.get(i);
						String _error  = validation(diet);
						if (_error!=null) {
							error.append(_error).append("\n");
							break;
						}
					}
					// The message still equals its opening text only when no row failed.
					if (!("Please check the values:\n".equals(error.toString()))){
						DialogErrorForAction dialogError = new DialogErrorForAction(
								baseFragment.getActivity(),
								error.toString(), baseFragment
								.getResources().getString(
										R.string.ok), false);
						dialogError.getWindow().setBackgroundDrawable(
								new ColorDrawable(0));
						dialogError.show();
					}else{
						Log.e("Correct", "Please check the values:\n");
						String xml = makeXml("Diet");
						// makeXml returns exactly this text when no row has both a name and a
						// time.
						if("<root></root>".equals(xml)){
							DialogErrorForAction dialogError = new DialogErrorForAction(
									baseFragment.getActivity(),
											baseFragment.getResources().getString(R.string.enter_meal_information),
											baseFragment
									.getResources().getString(
													R.string.ok), false);
							dialogError.getWindow().setBackgroundDrawable(
									new ColorDrawable(0));
							dialogError.show();
						}else{
							// The date row at index 0 supplies the publish date. If no date was
							// picked, today's date is used in the same yyyy/MM/dd form, with
							// Calendar's zero-based month raised by one.
							String publishDate = ((Diet)arrayList.get(0)).getDate();
							if(publishDate ==null){
								Calendar c = Calendar.getInstance();
								int year = c.get(Calendar.YEAR);
								int month = c.get(Calendar.MONTH) + 1;
								int day = c.get(Calendar.DAY_OF_MONTH);
								publishDate = String.valueOf(year) + "/"
										+ new DecimalFormat("00").format(month)
										+ "/" + new DecimalFormat("00").format(day);
							}
							baseFragment.sendToServer(baseFragment, xml, "Diet", "What I ate today", publishDate, fileName);
						}
						
							
							
					}
	
				}
	
				
			});
		}
		
		return vi;
	}

	private View displayPublishDate(LayoutInflater inflater,
			final int position, final UpdateInterface updateInterface) {
		View vi;
		// Builds the date row shared by Diet and Exercise lists. The chosen date is written into
		// the same entry that marks the row, and that entry is set back at its position.
		vi = inflater.inflate(R.layout.list_publishdate, null);
		final TextView textPublishDate = (TextView) vi
				.findViewById(R.id.textPublishDate);
		// Shows the stored date if there is one, otherwise the "Reading Date" placeholder.
		if (updateInterface instanceof Diet && ((Diet) updateInterface).getDate() != null) {
			textPublishDate.setText(((Diet) updateInterface).getDate());
		} else if (updateInterface instanceof Exercise && ((Exercise) updateInterface).getDate() != null) {
			textPublishDate.setText(((Exercise) updateInterface).getDate());
		} else {
			textPublishDate.setText("Reading Date");
		}

		final DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {

				// selectedMonth is zero-based, so month 0 and day 5 give year/01/05.
				String dateFormat = String.valueOf(selectedYear) + "/"
						+ new DecimalFormat("00").format((selectedMonth + 1))
						+ "/" + new DecimalFormat("00").format(selectedDay);
				System.out.println(dateFormat);
				textPublishDate.setText(dateFormat);
				if(updateInterface instanceof Diet){
					((Diet)updateInterface).setDate(dateFormat);
					arrayList.set(position, (Diet)updateInterface);
				}else if(updateInterface instanceof Exercise){
					((Exercise)updateInterface).setDate(dateFormat);
					arrayList.set(position, (Exercise)updateInterface);
				}
			}
		};

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		textPublishDate.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// The dialog opens on today. On API 11 and above, setMaxDate stops any day after
				// now from being chosen.
				LimitedRangeDatePickerDialog datePickerDialog = new LimitedRangeDatePickerDialog(
						baseFragment.getActivity(), pickerListener, year,
						month, day, null, Calendar.getInstance());
				if (Build.VERSION.SDK_INT >= 11) {
					DatePicker datePicker = datePickerDialog.getDatePicker();
					datePicker.setMaxDate(c.getTimeInMillis());
				}

				datePickerDialog.show();

			}
		});
		return vi;
	}

	private boolean validation() {
		boolean isValidate = false;
		for (int i = 0; i < arrayList.size(); i++) {
			String name = ((Diet) arrayList.get(i)).getDietName();
			String time = ((Diet) arrayList.get(i)).getDietTime();
			if ((name == null && time != null)
					|| (time == null && name != null)) {
				break;
			} else {
				isValidate = true;
			}
		}
		return isValidate;

	}

	/**
	 * Returns null when a row is empty or complete, and otherwise the half that was filled. A name
	 * "Tea" with no time returns "Tea", and a time "8:00 AM" with a null or empty name returns
	 * "8:00 AM". A name of "" with no time returns "", which still counts as an error because the
	 * caller appends it to the message.
	 */
	private String validation(Diet diet) {
		String errorMed = null;
		if (diet!=null && !(diet.getDietName()==null && diet.getDietTime() == null)) {
				if ((diet.getDietName() != null && !"".equals(diet.getDietName())) || diet.getDietTime() == null) {
					if((diet.getDietTime() == null || "".equals(diet.getDietTime())) && diet.getDietName()!=null){
						errorMed = diet.getDietName();
					}
				} else {
					errorMed = diet.getDietTime();
				}
		}
		return errorMed;

	}

	/**
	 * Keeps the rows whose name and time are both non-null and numbers them from 1 in list order.
	 * Each is written as <Diet1>time#@#encoded name</Diet1> inside <root>...</root>. Skipped rows
	 * leave no gap, so filled rows 2 and 5 become Diet1 and Diet2.
	 */
	public String makeXml(String fieldName) {
		String _fieldName;
		StringBuffer fieldValues;
		StringBuffer xml = new StringBuffer("<root>");
		try {
			ArrayList<Diet> arrayListRecomended= new ArrayList<Diet>();
			for(int j=0; j< arrayList.size(); j++){
				if(((Diet) arrayList.get(j)).getDietName() != null && ((Diet) arrayList.get(j)).getDietTime() != null){
					arrayListRecomended.add((Diet) arrayList.get(j));
				}
			}
			for (int i = 0; i < arrayListRecomended.size(); i++) {

				_fieldName = fieldName + (i + 1);
				Diet diet = arrayListRecomended.get(i);
				fieldValues = new StringBuffer();
				fieldValues.append(diet.getDietTime()).append("#@#")
						.append(BaseFragment.encodeString(diet.getDietName()));
				xml.append("<" + _fieldName + ">").append(fieldValues)
						.append("</" + _fieldName + ">");

			}
			xml.append("</root>");

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(xml.toString());
		return xml.toString();
	}

}
