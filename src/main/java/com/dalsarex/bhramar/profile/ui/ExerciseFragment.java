/*
 * Collects a day's exercise and sends it as XML. The inputs are seven fixed rows of the
 * fragment_exercise layout, a Yes/No spinner and a date label. onCreateView wires the views, and
 * onResume gathers the rows by tag into two parallel lists, prepares the target file and starts
 * tracking the spinner. onClick then either opens the date picker or builds the XML with makeXml
 * and calls sendToServer, so onResume must have run before a save.
 */
package com.dalsarex.bhramar.profile.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.LimitedRangeDatePickerDialog;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

	private Button buttonSave;
	View view;
	private TextView textPublishDate;
	/**
	 * Null until a date is picked; the save path then falls back to today.
	 */
	private String publishDate;
	private File fileName;
	private Spinner spinnerText;
	private ArrayList<EditText> editTextArrayList;
	private ArrayList<TextView> textViewArrayList; 
	/**
	 * The last text chosen in the Yes/No spinner, sent as the value for row index 2.
	 */
	private String spinnerValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_exercise, null);

		textPublishDate = (TextView) view.findViewById(R.id.textPublishDate);
		textPublishDate.setOnClickListener(this);

		buttonSave = (Button) view.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);

		spinnerText = (Spinner)view.findViewById(R.id.spinner);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_custom,
				new String[]{"Yes", "No"});
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_custom);
		spinnerText.setAdapter(spinnerArrayAdapter);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			setHasOptionsMenu(true);
			getSherlockActivity().getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
			FragmentControl.setTitle(getSherlockActivity(),
					getString(R.string.myExercise));
			
			// The label is reset on every resume, while publishDate itself keeps any date picked
			// earlier.
			textPublishDate.setText("Reading Date");
			int originalSize = 7;
			editTextArrayList = new ArrayList<EditText>(originalSize);
			EditText editText = null;
			for (int i = 0; i < originalSize; i++) {
				// Row index 2 is the spinner row and gets no field of its own here. It reuses the
				// field tagged editTextExerciseTime1, which keeps both lists seven long and
				// aligned by index.
				if(i==2){
					editText = (EditText)view.findViewWithTag("editTextExerciseTime"+(i-1));
					editTextArrayList.add(editText);
					continue;
				}
				editText = (EditText) view.findViewWithTag("editTextExerciseTime"+i);
				editTextArrayList.add(editText);
			}
			
			textViewArrayList = new ArrayList<TextView>(originalSize);
			TextView timeText = null;
			for (int i = 0; i < originalSize; i++) {
				// Row names come from the textExerciseName0 to textExerciseName6 tags, read as the
				// first half of each XML value.
				timeText = (TextView) view.findViewWithTag("textExerciseName"+i);
				textViewArrayList.add(timeText);
			}
			
			// Must run before a save, since fileName is handed to sendToServer.
			makeFile();
			spinnerText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					try{
					spinnerValue = (String) spinnerText.getSelectedItem();
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
				}
				
			});
			
			
			
		}catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonSave) {
			try{
			// Today's date in the picker's yyyy/MM/dd form, with Calendar's zero-based month
			// raised by one.
			if (publishDate == null) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				publishDate = String.valueOf(year) + "/"
						+ new DecimalFormat("00").format(month)
						+ "/" + new DecimalFormat("00").format(day);
			}

			sendToServer(this, makeXml("Exercise"), "Exercise","What I exercised today", publishDate, fileName);
			}catch(Exception e){
				
			}
		} else if (id == R.id.textPublishDate) {
			displayPublishDate();

		}

	}

	
	/**
	 * Index 2 is always written, with the spinner value, and other rows only when their field is
	 * non-empty. Tags keep the row number, so filling rows 0 and 4 gives Exercise1, Exercise3 and
	 * Exercise5, unlike the adapter's Diet XML, which renumbers. Each value is the row name and
	 * its value, both encoded, joined by #@#.
	 */
	public String makeXml(String fieldName) {
		String _fieldName;
		StringBuffer fieldValues;
		StringBuffer xml = new StringBuffer("<root>");
		try {
			for(int i=0; i < textViewArrayList.size(); i++) {
				String exerciseValue = editTextArrayList.get(i).getText().toString();
				fieldValues = new StringBuffer();
				if(i==2){
					_fieldName = fieldName + (i + 1);
					fieldValues.append(BaseFragment.encodeString(textViewArrayList.get(i).getText().toString()))
					.append("#@#")
					.append(BaseFragment.encodeString(spinnerValue));
				xml.append("<" + _fieldName + ">").append(fieldValues)
						.append("</" + _fieldName + ">");
				}
				else if(exerciseValue!=null && !"".equals(exerciseValue)){
				_fieldName = fieldName + (i + 1);
				
				fieldValues.append(BaseFragment.encodeString(textViewArrayList.get(i).getText().toString()))
						.append("#@#")
						.append(BaseFragment.encodeString(editTextArrayList.get(i).getText().toString()));
				xml.append("<" + _fieldName + ">").append(fieldValues)
						.append("</" + _fieldName + ">");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Appended outside the try, so the closing tag is present even if a row throws partway.
		xml.append("</root>");

		return xml.toString();
	}

	/**
	 * Shows a short toast with a constant message and pops this fragment off the back stack.
	 */
	public void donePublishExercise() {
		Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT)
				.show();
		getActivity().getSupportFragmentManager().popBackStack();

	}
	final DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			try {
				
				String dateFormat = String.valueOf(selectedYear) + "/"
						+ new DecimalFormat("00").format((selectedMonth + 1))
						+ "/" + new DecimalFormat("00").format(selectedDay);
				// Stored so the next save uses this date instead of today's.
				publishDate = dateFormat;
				System.out.println(dateFormat);
				
				textPublishDate.setText(dateFormat);
			} catch (Exception e) {

			}

		}
	};

	private void displayPublishDate() {
		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Opens on today and, on API 11 and above, caps the choice at now so no future day can
			// be picked.
			LimitedRangeDatePickerDialog datePickerDialog = new LimitedRangeDatePickerDialog(
					getActivity(), pickerListener, year, month, day, null,
					Calendar.getInstance());
			if (Build.VERSION.SDK_INT >= 11) {
				DatePicker datePicker = datePickerDialog.getDatePicker();
				datePicker.setMaxDate(c.getTimeInMillis());
			}
			datePickerDialog.show();

		} catch (Exception e) {

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow acts like the back button.
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The directory is the session user name, a separator and "/SyncData". The file name puts that
	 * user name and the current Date's text after "newExercise_", so names differ between resumes
	 * unless two fall in the same second. A failure is only logged and leaves fileName as it was.
	 */
	private void makeFile(){
		try {
			FileInternal  fileCache= new FileInternal(getActivity(), ProfileServiceManager
							.getUserNameInSession(getActivity()) + File.separator + "/" + "SyncData");
					fileName = fileCache.getFile(null, "newExercise_"+ProfileServiceManager.getUserNameInSession(getActivity())+ new Date());
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the up arrow that onResume turned on.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);
	}
}
