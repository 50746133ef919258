/*
 * Shows an editable exercise sheet and publishes it. The row list starts with a reading-date row,
 * then four named exercises asking for minutes, then three free "Others" rows, and is built once
 * along with a per-user sync file. Save takes the date from the first row, or today's date if it
 * has none, and turns every row with a non-blank value into XML through makeXml. It passes both to
 * sendToServer together with the file; donePublishExercise then blanks the values and pops the
 * back stack.
 */
package com.dalsarex.bhramar.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.Exercise;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * User have to enter their exercise in order to saving the it as well as save to server.
 *
 */

public class MyExerciseFragment extends BaseFragment implements View.OnClickListener {

	private ArrayList<UpdateInterface> arrayList ;
	private ExerciseAdopter exerciseAdopter ;
	private ListView listView ;
	private File fileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		view.findViewById(R.id.buttonAdd).setOnClickListener(this);
		view.findViewById(R.id.buttonSave).setOnClickListener(this);
		listView = ((ListView) view.findViewById(R.id.listView));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The options menu is enabled so the home arrow, turned on next, reaches
		// onOptionsItemSelected and acts as back.
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FragmentControl.setTitle(getSherlockActivity(),
				getString(R.string.myExercise));
		if (arrayList == null) {
			arrayList = defaultExerciseValue();
			makeFile();
		}
		exerciseAdopter = new ExerciseAdopter(this, R.layout.fragment_list,arrayList,null,fileName);
		listView.setAdapter(exerciseAdopter);
		// Lets the editable views inside rows take focus before the list itself does.
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		exerciseAdopter.notifyDataSetChanged();
		
	}

	private ArrayList<UpdateInterface> defaultExerciseValue() {
		ArrayList<UpdateInterface> arrayListExercises = new ArrayList<UpdateInterface>();
		arrayListExercises.add(new Exercise("Reading Date", "Reading Date"));
		arrayListExercises.add(new Exercise(Constants.Exercise1,Constants.ENTER_MINUTES));
		arrayListExercises.add(new Exercise(Constants.Exercise2,Constants.ENTER_MINUTES));
		arrayListExercises.add(new Exercise(Constants.Exercise3, Constants.ENTER_MINUTES));
		arrayListExercises.add(new Exercise(Constants.Exercise4,Constants.ENTER_MINUTES));
		arrayListExercises.add(new Exercise("Others", "Enter Type and Duration"));
		arrayListExercises.add(new Exercise("Others", "Enter Type and Duration"));
		arrayListExercises.add(new Exercise("Others", "Enter Type and Duration"));
		return arrayListExercises;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonAdd:
				// Added rows are free "Others" entries, and the list then scrolls to the new last
				// row.
				arrayList.add(new Exercise("Others", "Enter Type and Duration"));
				exerciseAdopter.notifyDataSetChanged();
				listView.setSelection(arrayList.size() - 1);
			break;
		case R.id.buttonSave:
			// Row 0 is the reading-date row; a null date falls back to today's date.
			String publishDate = ((Exercise)arrayList.get(0)).getDate();
			if(publishDate==null){
			Calendar c = Calendar.getInstance();
			int year  = c.get(Calendar.YEAR);
			// Calendar months count from 0, hence the +1; month and day are padded to two digits,
			// so month index 2 and day 5 give "/03/05" after the year.
			int month = c.get(Calendar.MONTH)+1;
			int day = c.get(Calendar.DAY_OF_MONTH);				    			
			 publishDate = year+"/"+new DecimalFormat("00").format(month)+"/"+new DecimalFormat("00").format(day);
			}
			String exercise = "Exercise";
			String activity ="What I exercised today";
			String fieldName="Exercise";
			// fieldName is the tag stem that makeXml numbers.
			String xml = makeXml(fieldName);
			sendToServer(this,  xml, exercise, activity, publishDate, fileName);
			break;
		default:
			break;
		}
	}

	public String makeXml(String fieldName) {
		StringBuffer xml = new  StringBuffer("<root>");
		try {
			
		    ArrayList<Exercise> arrayListRecomended = new  ArrayList<Exercise>();
				     // Keeps only rows whose value is non-null and not blank after trimming, so
				     // untouched rows are left out of the XML.
				     for(int j = 0 ;j<arrayList.size();j++){
				    	 if(((Exercise) arrayList.get(j)).getExerciseValue()!=null && !"".equals(((Exercise) arrayList.get(j)).getExerciseValue().trim())){
				    		 arrayListRecomended.add((Exercise) arrayList.get(j));
				    	 }
				     }
			for (int i = 0; i < arrayListRecomended.size(); i++) {
				// Tags are numbered over the kept rows, not their original positions: if only rows
				// 1 and 5 have values, they become Exercise1 and Exercise2.
				String _fieldName =fieldName+(i+1);
				Exercise exercise = arrayListRecomended.get(i);
				if(exercise.getExerciseValue()==null){
					exercise.setExerciseValue(" ");
				}
				// Concatenate name and value.
				StringBuffer fieldValues = new StringBuffer();
				// Each element holds the encoded name and value separated by #@#, as in
				// <Exercise1>name#@#value</Exercise1>.
				fieldValues.append(BaseFragment.encodeString(exercise.getExerciseName()))
						.append("#@#")
						.append(BaseFragment.encodeString(exercise.getExerciseValue()));
				xml.append("<" + _fieldName + ">").append(fieldValues)
						.append("</" + _fieldName + ">");

			}
			xml.append("</root>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml.toString();
	}

	public void donePublishExercise() {
		Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT)
		.show();
		// Nulls every value, so a later makeXml on this list would skip all rows.
		for(int i =0 ;i<arrayList.size();i++){
			((Exercise) arrayList.get(i)).setExerciseValue(null);
		}
		exerciseAdopter.notifyDataSetChanged();
		getActivity().getSupportFragmentManager().popBackStack();
	}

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
	private void makeFile() {
		try {
			FileInternal fileCache = new FileInternal(
					getActivity(),
					ProfileServiceManager
							.getUserNameInSession(getActivity())
							+ File.separator + "/" + "SyncData");

			// Uses the same naming scheme as the diet file with the newExercise_ prefix; on
			// failure fileName keeps its previous value.
			fileName = fileCache.getFile(null, "newExercise_"
					+ ProfileServiceManager
							.getUserNameInSession(getActivity())
					+ new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Turns off the up arrow that onResume enabled.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

}
