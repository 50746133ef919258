/*
 * Edits the diabetic profile details of the User passed in the "USER" argument, and saves them.
 * onCreateView parses any saved details XML into a DiabeticUser, builds the spinner choice lists,
 * and lets init fill the widgets from it. The date and time dialogs are created once and write
 * straight into the date-of-birth, sleep and wake-up fields. On save, onClick copies every widget
 * back into the DiabeticUser, and onClickSaveProfile rebuilds the details XML and sends the user
 * to the server. onTaskComplete receives the result and picks the next screen from
 * ProfileEditFragment.mode.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProfileEditDiabeticFragment extends BaseFragment implements View.OnClickListener {

	private User user;
	private EditText editText_height, editTextWeightAtAdmission, editText_endWeight, editTextContraIndications, editTextCurrExcercise;
	private Button button_save_profile;
	/**
	 * Plain text views that open the date or time dialog when tapped, instead of taking typed
	 * input.
	 */
	private TextView textDob, textSleep, textwakeUp;
	/**
	 * Spinner choice lists. A saved value is matched against these exact strings to pick the
	 * initial selection.
	 */
	private ArrayList<String> listDecision, listStressLevel;
	private Spinner alcoholSpinner, tobaccoSpinner, stressSpinner, tvWatchDurationSpinner;
	/**
	 * The values are "0", "0.5", then "1" to "10", for 12 entries in all.
	 */
	private ArrayList<String> listTVWatchDuration;
	// Tells the shared time picker whether it fills the sleep or the wake-up time
	private static boolean isFromSleep = false;

	/**
	 * The choice lists must be built before init, because init binds adapters to them and searches
	 * them with indexOf.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diabetic_profile_fragment, container, false);

		listDecision = new ArrayList<String>();
		listDecision.add("No");
		listDecision.add("Yes");
		
		listStressLevel = new ArrayList<String>();
		listStressLevel.add("Mild");
		listStressLevel.add("Moderate");
		listStressLevel.add("High");
		
		listTVWatchDuration = new ArrayList<String>();
		listTVWatchDuration.add("0");
		listTVWatchDuration.add("0.5");
		for (int i = 1; i < 11; i++) {
			listTVWatchDuration.add("" + i);
		}
		
		
		// The fragment needs a Serializable User under the "USER" argument key.
		user = (User) getArguments().getSerializable("USER");
		// The details XML is parsed only when present. Without it, any DiabeticUser already on the
		// user is kept, and init skips filling the widgets if there is none.
		if(user.getDetailsXml() != null)
			user.setDiabeticUser(ProfileServiceManager.makeDiabeticUser(user.getDetailsXml()));
		
		init(view);
		  // The dialogs open on the current date and time. They are built once here and reused on
		  // every tap.
		  Calendar c = new GregorianCalendar();
		  yearSelected = c.get(Calendar.YEAR);
		  monthSelected = c.get(Calendar.MONTH);
		  daySelected = c.get(Calendar.DAY_OF_MONTH);
		  hourSelected = c.get(Calendar.HOUR_OF_DAY);
		  minuteSelected = c.get(Calendar.MINUTE);
		  datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, yearSelected, monthSelected, daySelected);
		  timePickerDialog = new TimePickerDialog(getActivity(), timePickerListener, hourSelected, minuteSelected, false);
		try {
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.diabetic_profile_main);
			// Tapping the background layout hides the soft keyboard. Returning false leaves the
			// touch unconsumed, so other handling still runs.
			ll.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Constants.hideSoftKeyboard(getActivity());
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return view;
	}

	/**
	 * Finds the widgets, wires the click listeners and adapters, then fills the widgets from the
	 * user's DiabeticUser if there is one.
	 */
	private void init(View v){
		
		editText_height = (EditText) v.findViewById(R.id.editText_height);
		editTextWeightAtAdmission = (EditText) v.findViewById(R.id.editText_wad);
		editText_endWeight = (EditText) v.findViewById(R.id.editText_endWeight);
		editTextContraIndications = (EditText) v.findViewById(R.id.editText_contra_indications);
		editTextCurrExcercise = (EditText) v.findViewById(R.id.editText_currExcercise);
		textDob = (TextView) v.findViewById(R.id.editText_dob);
		textDob.setOnClickListener(this);
		textSleep = (TextView) v.findViewById(R.id.editText_sleep);
		textSleep.setOnClickListener(this);
		textwakeUp = (TextView) v.findViewById(R.id.editText_wakeup);
		textwakeUp.setOnClickListener(this);
		tvWatchDurationSpinner = (Spinner) v.findViewById(R.id.editText_tvWatchDuration);
		stressSpinner = (Spinner) v.findViewById(R.id.editText_stress);
		alcoholSpinner = (Spinner) v.findViewById(R.id.editText_alcohol);
		tobaccoSpinner = (Spinner) v.findViewById(R.id.editText_tobacco);
		
		button_save_profile = (Button) v.findViewById(R.id.button_save_profile);
		button_save_profile.setOnClickListener(this);
		
		// One adapter is shared by the alcohol and tobacco spinners, so both offer "No" (index 0)
		// and "Yes" (index 1).
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_profile, listDecision);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		alcoholSpinner.setAdapter(dataAdapter);
		tobaccoSpinner.setAdapter(dataAdapter);
		
		ArrayAdapter<String> stressDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_profile, listStressLevel);
		stressDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stressSpinner.setAdapter(stressDataAdapter);
		
		ArrayAdapter<String> tvDurationDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_profile, listTVWatchDuration);
		tvDurationDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tvWatchDurationSpinner.setAdapter(tvDurationDataAdapter);
		
		if(user.getDiabeticUser() != null)
		{
			String height = user.getDiabeticUser().getHeight();
			// A stored value that is null, empty or the literal text "null" is treated as unset
			// and leaves the field blank.
			if(height != null && ! "".equals(height) && ! "null".equals(height))
				editText_height.setText(height);
			
			String weight =  user.getDiabeticUser().getWeightAtAdmission();
			if(weight != null && ! "".equals(weight) && ! "null".equals(weight))
				editTextWeightAtAdmission.setText(weight);
			
			String endOfWeight =  user.getDiabeticUser().getWeightAtEnd();
			if(endOfWeight != null && ! "".equals(endOfWeight) && ! "null".equals(endOfWeight))
				editText_endWeight.setText(endOfWeight);
			
			String dob = user.getDiabeticUser().getDob();
			// Unlike the numeric fields, the date and the two times are not checked for an empty
			// string. An empty saved value simply sets empty text.
			if(dob != null && !"null".equals(dob))
			{
				textDob.setText(user.getDiabeticUser().getDob());
			}
			
			String wupTime = user.getDiabeticUser().getWakeUpTime();
			String slpTime = user.getDiabeticUser().getSleepTime();
			if(slpTime != null && !"null".equals(slpTime))
			{
				textSleep.setText(slpTime);
			}
			if (wupTime != null && !"null".equals(wupTime)) {
				textwakeUp.setText(wupTime);
			}
			
			String tvDuration = user.getDiabeticUser().getTvWatchDuration();
			if(tvDuration != null && ! "".equals(tvDuration) && ! "null".equals(tvDuration))
			{
				// indexOf returns -1 for a value not in the list, and then the spinner keeps its
				// default first item. For example, a saved "2" gives index 3, but "2.5" is not
				// listed and leaves "0".
				int selectedIndex = listTVWatchDuration.indexOf(tvDuration);
				if(selectedIndex >= 0)
					tvWatchDurationSpinner.setSelection(selectedIndex);
			}
			
			String stress = user.getDiabeticUser().getStress();
			if(stress != null && ! "".equals(stress) && ! "null".equals(stress))
			{
				int selectedIndex = listStressLevel.indexOf(stress);
				if(selectedIndex >= 0)
					stressSpinner.setSelection(selectedIndex);
			}
			
			String alcohol = user.getDiabeticUser().getAlcohol();
			if(alcohol != null && ! "".equals(alcohol) && ! "null".equals(alcohol))
			{
				int selectedIndex = listDecision.indexOf(alcohol);
				if(selectedIndex >= 0)
					alcoholSpinner.setSelection(selectedIndex);
			}
			String tobacco = user.getDiabeticUser().getTobacco();
			if(tobacco != null && ! "".equals(tobacco) && ! "null".equals(tobacco))
			{
				int selectedIndex = listDecision.indexOf(tobacco);
				if(selectedIndex >= 0)
					tobaccoSpinner.setSelection(selectedIndex);
			}
			
			String exercise = user.getDiabeticUser().getCurrExcercise();
			if(exercise != null && ! "".equals(exercise) && ! "null".equals(exercise))
				editTextCurrExcercise.setText(exercise);
			
			String contraIndications =  user.getDiabeticUser().getContraIndications();
			if(contraIndications != null && ! "".equals(contraIndications) && ! "null".equals(contraIndications))
				editTextContraIndications.setText(contraIndications);
			
		}
	}
	
	private Dialog timePickerDialog;
	/**
	 * isFromSleep, set in onClick just before the dialog is shown, picks the target field. Hours
	 * and minutes are not zero-padded, so 7 h 5 min is written as "7:5".
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener =  new TimePickerDialog.OnTimeSetListener() {
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        	if(isFromSleep)
	        		textSleep.setText(hourOfDay +":"+minute);
	        	else
	        		textwakeUp.setText(hourOfDay +":"+minute);
	        }
	    };
	/**
	 * These hold only the starting date and time used when the dialogs are created.
	 */
	private int yearSelected,monthSelected,daySelected,hourSelected,minuteSelected;
	private DatePickerDialog datePickerDialog;
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		  public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		  {
		   // DatePicker months are zero-based, so one is added. Picking March 5 gives month index
		   // 2, and the text reads "5-3-" followed by the year.
		   textDob.setText(new StringBuilder().append(selectedDay).append("-").append(selectedMonth + 1).append("-").append(selectedYear));
		  }
		};
	
	/**
	 * Sliding on the getSm() object is turned off while this screen is visible and turned back on
	 * in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), Constants.TITLE_ProfileEditMore);
		((HomeActivity)getActivity()).getSm().setSlidingEnabled(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		((HomeActivity)getActivity()).getSm().setSlidingEnabled(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every field is overwritten from the widgets, including empty text. A new DiabeticUser is
		// created when the user has none yet.
		case R.id.button_save_profile:
			DiabeticUser db = user.getDiabeticUser();
			if(db == null)
			db = new DiabeticUser();
			db.setHeight(editText_height.getText().toString());
			db.setWeightAtAdmission(editTextWeightAtAdmission.getText().toString());
			db.setWeightAtEnd(editText_endWeight.getText().toString());
			db.setDob(textDob.getText().toString());
			db.setSleepTime(textSleep.getText().toString());
			db.setWakeUpTime(textwakeUp.getText().toString());
			// getSelectedItem is read on each spinner. Their adapters always hold items, so a
			// selection exists.
			db.setTobacco(tobaccoSpinner.getSelectedItem().toString());
			db.setTvWatchDuration(tvWatchDurationSpinner.getSelectedItem().toString());
			db.setStress(stressSpinner.getSelectedItem().toString());
			db.setAlcohol(alcoholSpinner.getSelectedItem().toString());
			db.setContraIndications(editTextContraIndications.getText().toString());
			db.setCurrExcercise(editTextCurrExcercise.getText().toString());
			user.setDiabeticUser(db);
			onClickSaveProfile();
			break;
		case R.id.editText_sleep:
			// The one time dialog serves both fields. The flag has to be set before show so the
			// listener writes to the right one.
			isFromSleep=true;
			timePickerDialog.show();
			break;
		case R.id.editText_wakeup:
			isFromSleep=false;
			timePickerDialog.show();
			break;
		case R.id.editText_dob:
			datePickerDialog.show();
			break;

		default:
			break;
		}

	}

	/**
	 * Returns true whenever ProfileEditFragment.mode is set, and false otherwise.
	 */
	public boolean onBackPressed() {
		if(ProfileEditFragment.mode != null)
			return true;
		else
	    	return false;
	}
	/**
	 * Saving needs a network connection; without one, only the no-connection dialog is shown.
	 */
	private void onClickSaveProfile()
	{
		try{
		if(!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
		{	
			alertNoConnection();
		}
		else{
			String previousMode = ProfileEditFragment.mode;
			// Setting mode to "StepEdit" before the request makes onTaskComplete take its
			// non-null-mode branch. If the XML build or the upload throws, the previous mode is
			// restored, so a failed save leaves the mode unchanged.
			ProfileEditFragment.mode="StepEdit";
				
				try {
					// The details XML is rebuilt from the whole user and the DiabeticUser's tests
					// list. This happens before the upload, so the server gets the freshly edited
					// values.
					user.setDetailsXml(ProfileServiceManager.makeXML(user,user.getDiabeticUser().getArrayListTests()));
					ProfileServiceManager.updateUserOnServerAndDevice(this, user);
				} catch (ValidationException e) {
					e.printStackTrace();
					ProfileEditFragment.mode = previousMode;
					Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (NotConnectedException e) {
					e.printStackTrace();
					ProfileEditFragment.mode = previousMode;
					alertNoConnection();
				}
							
			}
	
		}catch(Exception exp){}

	}

	/**
	 * Callback for the server update. Any message is toasted first. A null result is reported as
	 * invalid credentials and the screen is cleared.
	 */
	@Override
	public void onTaskComplete(User resultUser, String message) {
		try {
			
			if(message != null)
			{
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
			
			user = resultUser;
			if (user == null) {
				Toast.makeText(getActivity().getApplicationContext(),	getResources().getString(R.string.invalid_credentials), Toast.LENGTH_SHORT).show();
				clearScreen();
			} else {
				// With no mode, the next screen is the ProfileFragment. Otherwise it is the
				// conversations fragment, reused by tag when it already exists.
				if(ProfileEditFragment.mode==null)
				{
				ProfileServiceManager.resumeUserSession(this, new ProfileFragment(), R.id.frameBhramar);
				}
				else{
					ConversationsOnAPostFragment ibf = (ConversationsOnAPostFragment) (getActivity().getSupportFragmentManager()).findFragmentByTag("ConversationsOnAPostFragment");
					
					if(ibf == null)
					{
						ibf = new ConversationsOnAPostFragment();
					}
					
					// When the session is no longer active, an alert is shown, but the session is
					// still resumed on the conversations fragment.
					if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext()))
					{
						Constants.showAlert(getActivity());
					
					}
					ProfileServiceManager.resumeUserSession(this, ibf, R.id.frameBhramar);
				}
			}
		} catch (Exception ex) {
		}
	}
		/**
		 * Cancelable dialog whose single OK button just cancels it. It is shown both when the
		 * network check fails and on NotConnectedException.
		 */
		private void alertNoConnection(){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			builder1.setTitle(R.string.noInternet);
			builder1.setMessage(R.string.alert_no_connection);
			builder1.setCancelable(true);
			builder1.setIcon(R.drawable.fail);
			builder1.setNeutralButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert11 = builder1.create();
			alert11.show();

		}
	
}
