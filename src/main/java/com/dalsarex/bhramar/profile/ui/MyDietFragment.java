/*
 * Shows an editable diet sheet: a header row for the reading date, followed by meal rows that each
 * prompt for a time and the food eaten. The row list is built once, together with a per-user file
 * under SyncData, and both are reused on every resume to rebuild the adapter, which also receives
 * the save button. The add button appends a blank meal row, and donePublishDiet clears every row
 * and leaves the screen.
 */
package com.dalsarex.bhramar.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.Diet;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 *  User have to enter their Diet in order to saving 
 *  it as well as save to server.
 *
 */

public class MyDietFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Placeholder texts given to each new meal row.
	 */
	private static final String MEAL_Time="Time?";
	private static final String MEAL_NAME="Details of food items with quantity";
	
	private ArrayList<UpdateInterface> arrayList ;
	private ExerciseAdopter exerciseAdopter ;
	private ListView listView ;
	Button buttonSave;
	private File fileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		view.findViewById(R.id.buttonAdd).setOnClickListener(this);
		buttonSave = ((Button) view.findViewById(R.id.buttonSave));
		listView = ((ListView) view.findViewById(R.id.listView));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(),
				getString(R.string.myDiet));
		// The list lives on the fragment, so entries typed before a pause survive; only the first
		// resume creates the defaults and the file.
		if (arrayList == null) {
			arrayList = defaultExerciseValue();
			makeFile();
		}
		// The adapter is rebuilt on each resume around the same list, so it always refers to the
		// current list view and button.
		exerciseAdopter = new ExerciseAdopter(this, R.layout.fragment_list,arrayList,buttonSave,fileName);
		listView.setAdapter(exerciseAdopter);
		exerciseAdopter.notifyDataSetChanged();
	}

	private ArrayList<UpdateInterface> defaultExerciseValue() {
		ArrayList<UpdateInterface> arrayListDiet = new ArrayList<UpdateInterface>();
		arrayListDiet.add(new Diet("Reading Date", "Reading Date"));
		// Ten blank meal rows follow the date row, giving eleven rows by default.
		for(int i =0;i<10;i++){
			arrayListDiet.add(new Diet(MEAL_Time, MEAL_NAME));
		}
		return arrayListDiet;
	}
	public void donePublishDiet() {
		Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
		for(int i =0 ;i<arrayList.size();i++){
			((Diet) arrayList.get(i)).setDietName(null);
			((Diet) arrayList.get(i)).setDietTime(null);
		}
		exerciseAdopter.notifyDataSetChanged();
		getActivity().getSupportFragmentManager().popBackStack();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonAdd:
				arrayList.add(new Diet(MEAL_Time,MEAL_NAME));
				exerciseAdopter.notifyDataSetChanged();
				// Scrolls to the new last row; with the eleven default rows, the first add selects
				// index 11.
				listView.setSelection(arrayList.size() - 1);
			break;
		case R.id.buttonSave:
			break;
		default:
			break;
		}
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

			// The file name joins a fixed prefix, the user name and the current Date's text; if
			// anything throws, the trace is printed and fileName keeps its previous value, which
			// is null on the first call.
			fileName = fileCache.getFile(null, "newDiet_"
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
		// Turns the action bar's up arrow off when the screen is left.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

}
