/*
 * Collects a blood-camp style invitation (date, from and to times, location, donor count, contact
 * number, comments and venue) and posts it as a publication. The date and time pickers write
 * formatted text into TextViews, and the date listener also stores the numeric day, month and year
 * that are sent to the server. On Send, onClickSendUpdate checks the network, builds the XML
 * description with makeXML, runs validation and validatePatients, and then sentToServer posts form
 * fields through CreatePublicationPostRequestor, handing it this fragment. makeXML must run before
 * sentToServer because it sets the comment field that becomes the title.
 */
package com.dalsarex.bhramar.updates.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorWithInvite;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class InvitationFragment extends BaseFragment implements
		View.OnClickListener {
	private Spinner  spinnerVenue;
	private Button sendButton;
	private TextView dateOfCamp;
	private TextView textTimeFrom;
	private TextView textTimeTo;
	private EditText editTextContactNumber;
	/**
	 * Stay 0 until a date is picked. mm is 1-based (January is 1), unlike Calendar months.
	 */
	private int dd, mm, yy;
	/**
	 * Taken from the "PatientUpdateId" argument, or from the session order id when that argument
	 * is missing or empty.
	 */
	private String orderID;
	private boolean isFrom = false;// true when picking the From time, false for the To time
	private Dialog  timePickerDialog;
	private DatePickerDialog datePickerDialog;
	private EditText editLocation, editDoners,editComments;
	/**
	 * Set by makeXML and read by onClickSendUpdate as the publication title.
	 */
	private String comment;

	// Keys for description
	private String fragmentKeys[] = { "Invitation1", "Invitation2",
			"Invitation3", "Invitation4", "Invitation5" , "Invitation6" , "Invitation7" ,
			"Invitation8"};

	// Variable for Calendar
	private int yearSelected;
	/**
	 * These hold the date and time when the view was created and only seed the dialogs. Picks do
	 * not update them. monthSelected is zero-based, as Calendar returns it.
	 */
	private int monthSelected;
	private int daySelected;
	private int hourSelected;
	private int minuteSelected;

	

	/**
	 * Both the From and To fields share this one listener, and isFrom, set in onClick before the
	 * dialog opens, picks which TextView is filled.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			int mHour = hourOfDay;
			int mMin = minute;
			String AM_PM;
			// Worked example: 13:05 becomes "1:05 PM", 0:30 becomes "12:30 AM", and 12:00 becomes
			// "12:00 PM".
			if (mHour < 12) {
				AM_PM = "AM";
			} else {
				AM_PM = "PM";
				mHour = mHour - 12;
			}
			// 12-hour clock shows 12 for noon and midnight
			if (mHour == 0) {
				mHour = 12;
			}
			if (isFrom) {
				// Minutes are zero-padded, so 9:05 is shown as "9:05 AM". This text goes into
				// the XML unchanged.
				textTimeFrom.setText(String.format(Locale.US, "%d:%02d %s", mHour, mMin, AM_PM));
			} else {
				textTimeTo.setText(String.format(Locale.US, "%d:%02d %s", mHour, mMin, AM_PM));
			}

		}

	};

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// called when a date is set in the dialog
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Shown without zero padding, so selectedDay 5 and selectedMonth 2 in year y give
			// "5-3-y".
			dateOfCamp.setText(String.valueOf(selectedDay) + "-" + (selectedMonth + 1) + "-"
					+ String.valueOf(selectedYear));
			dd = selectedDay;
			mm = selectedMonth + 1;
			yy = selectedYear;
		}

	};

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root.
		View view = inflater.inflate(R.layout.fragment_camp_invitation, null);
		Calendar c = new GregorianCalendar();

		yearSelected = c.get(Calendar.YEAR);
		monthSelected = c.get(Calendar.MONTH);
		daySelected = c.get(Calendar.DAY_OF_MONTH);
		hourSelected = c.get(Calendar.HOUR_OF_DAY);
		minuteSelected = c.get(Calendar.MINUTE);

		datePickerDialog = new DatePickerDialog(getActivity(),
				datePickerListener, yearSelected, monthSelected, daySelected);

		// Passing false puts the dialog in 12-hour mode, matching the AM/PM text the listener
		// writes.
		timePickerDialog = new TimePickerDialog(getActivity(),
				timePickerListener, hourSelected, minuteSelected, false);
		// setMinDate exists only from API 11. The start of today keeps today selectable while
		// blocking earlier days.
		if (Build.VERSION.SDK_INT > 10) {
			datePickerDialog.getDatePicker().setMinDate(
					new GregorianCalendar(yearSelected, monthSelected, daySelected).getTimeInMillis());
		}
		init(view);
		// If getArguments() returns null, getString throws inside the inner try, orderID stays
		// null, and the session fallback below is used.
		try{
			Bundle bundle = getArguments();
			try {
				orderID = bundle.getString("PatientUpdateId");
			} catch (Exception e) {
			}
			if( orderID == null || "".equals(orderID) ){
				orderID = ProfileServiceManager.getUserOrderIdInSession(getActivity());
			}
		}catch (Exception e) {
		}
		
		return view;
	}

	/**
	 * Looks up the form views, registers this fragment as click listener for Send and the three
	 * picker TextViews, and fills the venue spinner from Constants.venue.
	 */
	private void init(View v) {
		sendButton = (Button) v.findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(this);
		
		
		dateOfCamp = (TextView) v.findViewById(R.id.textView_dateOfCamp);

		dateOfCamp.setOnClickListener(this);

		textTimeFrom = (TextView) v.findViewById(R.id.textView_from);
		
		textTimeFrom.setOnClickListener(this);

		textTimeTo = (TextView) v.findViewById(R.id.textView_to);
		textTimeTo.setOnClickListener(this);

		editLocation = (EditText) v.findViewById(R.id.editText_location);

		editDoners = (EditText) v.findViewById(R.id.editText_noOfDoners);

		editComments = (EditText) v.findViewById(R.id.editTextComments);

		editTextContactNumber = (EditText) v.findViewById(R.id.editText_contactNumber);
		
		spinnerVenue = (Spinner) v.findViewById(R.id.spinner_venue);
		

		// Creating adapter for Venue List
		ArrayAdapter<String> venueDataAdapter = new ArrayAdapter<String>(
				getActivity(),
				R.layout.spinner_custom_profile,
				Constants.venue);

		venueDataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerVenue.setAdapter(venueDataAdapter);
		
		// Puts the selected venue's minimum into the donor field hint. If no venue name matches,
		// the hint keeps DEFAULT_MINREQUIRED. If indexing venue_minRequirment throws, the loop
		// stops and the message keeps its last value.
		spinnerVenue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				try {
					String venueSelected = spinnerVenue.getSelectedItem().toString();
					String message = "Minimum "+ Constants.DEFAULT_MINREQUIRED + " people required" ;
					try{
						for ( int i =0 ;i < Constants.venue.length; i++ ){
							if ( venueSelected.equals(Constants.venue[i])){
								message ="Minimum "+ Constants.venue_minRequirment [i] + " people required";  
							}
						}
					}catch (Exception e) {
					}
						
					
					editDoners.setHint(message);
				} catch (Exception e1) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(),
				Constants.TITLE_INVITATION_CAMP);
	}

	/**
	 * Shows a DialogErrorWithInvite with OK and Invite button labels. ColorDrawable(0) is fully
	 * transparent, so the window itself draws no background.
	 */
	public void donePublishUpdate() {
		DialogErrorWithInvite dialogError = new DialogErrorWithInvite(
				getActivity(), Constants.YAHOO,
				getResources().getString(R.string.ok), getResources()
						.getString(R.string.Invite), true);

		dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogError.show();
	}

	@Override
	public void onClick(View v) {
		// isFrom is set before the time dialog opens so the shared time listener writes to the
		// right field.
		int id = v.getId();
		if (id == R.id.buttonSend) {
			onClickSendUpdate();
			
		} else if (id == R.id.textView_dateOfCamp) {
			

			datePickerDialog.show();

		} else if (id == R.id.textView_from) {
			isFrom = true;
			timePickerDialog.show();
		} else if (id == R.id.textView_to) {
			isFrom = false;
			timePickerDialog.show();
		}
	}

	/**
	 * True only when date, from time, to time, location and donor count all have non-empty text.
	 * Contact number and comments are optional.
	 */
	private boolean validation(){
		boolean isValidate = false;
		if( (dateOfCamp.getText().toString() !=null && ! "".equals(dateOfCamp.getText().toString())) && 
				( textTimeFrom.getText().toString() != null &&  !"".equals(textTimeFrom.getText().toString()))  && 
				( textTimeTo.getText().toString() != null &&  !"".equals(textTimeTo.getText().toString()) ) &&
				( editLocation.getText().toString() != null &&  !"".equals(editLocation.getText().toString()) ) &&
				( editDoners.getText().toString() != null &&  !"".equals(editDoners.getText().toString())) 
				){
			isValidate = true;
		}
		
		return isValidate;
	}
	/**
	 * A donor count that is not an integer, including empty text, leaves the result false. Each
	 * venue's minimum falls back to DEFAULT_MINREQUIRED when venue_minRequirment has no entry at
	 * that index.
	 */
	private boolean validatePatients() {
		boolean isValidNumber = false;
		String venueSelected = spinnerVenue.getSelectedItem().toString();
		try{
			int patientNumber = Integer.parseInt(editDoners.getText().toString());	
			try{
				for ( int i =0 ;i < Constants.venue.length; i++ ){
					int minReq = Constants.DEFAULT_MINREQUIRED;
					try{
						minReq=Constants.venue_minRequirment[i];
					}catch(Exception e){
						
					}
					// Example: with a venue minimum of 30, "25" fails and "30" passes. A count is
					// accepted only for the venue whose name equals the spinner selection.
					if ( venueSelected.equals(Constants.venue[i]) && patientNumber >= minReq){
						isValidNumber = true;							  
					}
				}
			}catch (Exception e) {
			}
			
		}catch(NumberFormatException e){
			
		}
		
		
		
		return isValidNumber;

	}
	

	/**
	 * makeXML runs before the checks, so comment is fresh when it is used as the title. Failed
	 * checks show an alert and send nothing.
	 */
	private void onClickSendUpdate() {

		if (!NetworkConnection.isNetworkConnected(getActivity()
				.getApplicationContext())) {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.no_connection_upload, Toast.LENGTH_LONG).show();
		} else {
			String descr = makeXML();
			// Logs the full description at error level on every Send tap while connected, whether
			// or not validation passes.
			Log.e("Description is",descr);
			if( validation() ){
				if(validatePatients()){	
					// The server date is built from the numeric dd/mm/yy fields, not from the
					// displayed text that goes into the XML.
					String eventStartDate = Constants.serverDateFormatToSend(dd, mm, yy);		
						sentToServer(comment, descr, null, eventStartDate, orderID);
						
					
				}else{
					// Builds the same venue-specific minimum as the spinner hint, now worded as a
					// correction request.
					String venueSelected = spinnerVenue.getSelectedItem().toString();
					String message = "We require minimum "+ Constants.DEFAULT_MINREQUIRED + " people. Please Correct and reEnter " ;
					try{
						for ( int i =0 ;i < Constants.venue.length; i++ ){
							if ( venueSelected.equals(Constants.venue[i])){
								message ="We require minimum "+ Constants.venue_minRequirment [i] + " people. Please Correct and reEnter ";  
							}
						}
					}catch (Exception e) {
					}
					showAlert(message);
				}
			}else{
				String message = "Please enter all mandotary fields ";
				showAlert(message);
			}
		}

		
	}
	
	/**
	 * Shows a cancelable dialog with one neutral OK button that just dismisses it.
	 */
	private void showAlert ( String message){
		
		AlertDialog.Builder  builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage(message);
		builder1.setCancelable(true);

		builder1.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Wraps eight elements named by fragmentKeys, in order, inside a root element. All values
	 * except Invitation7 pass through encodeString here. If any step throws, the trace is printed
	 * and whatever was appended so far is still closed with the root end tag.
	 */
	private String makeXML() {

		StringBuffer xml = new StringBuffer("<root>");
		try {
			String eventStartDate = dateOfCamp.getText().toString();
			try{
				// mm - 1 converts back to Calendar's zero-based month. If building or formatting
				// the date throws, the displayed dateOfCamp text is kept instead.
				Calendar C =	 new GregorianCalendar(yy, mm-1, dd); 
				long dateTime = C.getTime().getTime();
				eventStartDate = Constants.gettDateFormat(dateTime, getActivity());
			}catch(Exception e)
			{
				
			}
			// comment holds the encodeString result. It is used as-is for Invitation7 and is
			// sent once-encoded as the title.
			comment = encodeString(editComments.getText().toString() .trim());
			// The fallback title is "Camp Request on " plus the formatted date. Unlike typed
			// comments, it is not passed through encodeString.
			if( "".equals(comment)){
				comment = "Camp Request on " + eventStartDate;
			}
			

			xml.append("<" + fragmentKeys[0] + ">")
					.append(encodeString(eventStartDate))
					.append("</" + fragmentKeys[0] + ">")

					.append("<" + fragmentKeys[1] + ">")
					.append(encodeString(textTimeFrom.getText().toString()))
					.append("</" + fragmentKeys[1] + ">")

					.append("<" + fragmentKeys[2] + ">")
					.append(encodeString(textTimeTo.getText().toString()))
					.append("</" + fragmentKeys[2] + ">")

					.append("<" + fragmentKeys[3] + ">")
					.append(encodeString(editLocation.getText().toString()))
					.append("</" + fragmentKeys[3] + ">")

					.append("<" + fragmentKeys[4] + ">")
					.append(encodeString(editDoners.getText().toString()))
					.append("</" + fragmentKeys[4] + ">")
					
					.append("<" + fragmentKeys[5] + ">")
					.append(encodeString(editTextContactNumber.getText().toString()))
					.append("</" + fragmentKeys[5] + ">")
					
					.append("<" + fragmentKeys[6] + ">")
					.append(comment)
					.append("</" + fragmentKeys[6] + ">")	
					
					.append("<" + fragmentKeys[7] + ">")
					.append(encodeString(spinnerVenue.getSelectedItem().toString()))
					.append("</" + fragmentKeys[7] + ">");
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		xml.append("</root>");
		
		return xml.toString();
	}

	/**
	 * Sends session credentials, the order id, fixed category and product names, status "2", the
	 * title and the XML details as form fields. The same fixed string is sent for locationName and
	 * latlon, and groupNames and publicationId are sent as null values.
	 */
	private void sentToServer(String comment, String description,
			String location, String eventStartDate, String orderID) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(getActivity() .getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession( getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("providerName",Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("orderId",orderID));
			nameValuePairs.add(new BasicNameValuePair("productName","Regular"));
			nameValuePairs.add(new BasicNameValuePair("categoryName","Invitation"));
			nameValuePairs.add(new BasicNameValuePair("groupNames",null));
			nameValuePairs.add(new BasicNameValuePair("locationName", "18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("publicationId", null));
			nameValuePairs.add(new BasicNameValuePair("latlon","18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("title", comment));
			nameValuePairs.add(new BasicNameValuePair("details", description));
			nameValuePairs.add(new BasicNameValuePair("eventStartDate",eventStartDate));
			nameValuePairs.add(new BasicNameValuePair("status","2"));

			// If the entity constructor throws UnsupportedEncodingException, nothing is sent and
			// the Send button stays clickable.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor(
					"createPublication", entity,
					"application/x-www-form-urlencoded", InvitationFragment.this);
			httpGetRequest.execute();
			
			// Disabled once the request is dispatched so another tap cannot post a second time. It
			// is not re-enabled here.
			sendButton.setClickable(false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
