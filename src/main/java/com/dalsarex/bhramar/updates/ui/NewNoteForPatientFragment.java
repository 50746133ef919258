/*
 * Lets a provider write a text note for the order carried by a Message passed in the fragment
 * arguments, optionally pick a note date no later than today, and send it. Sending checks that the
 * text is not empty, defaults the date to today, and builds form fields that include the session
 * credentials. Online, the fields are posted through CreatePublicationPostRequestor; offline, they
 * are serialized as a HashMap to a per-user sync file. onCreateView must have read the Message and
 * onResume must have prepared the file before a send, since sentToServer uses both.
 * donePublishUpdate resets the form and moves to the conversation screen.
 */
package com.dalsarex.bhramar.updates.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.LimitedRangeDatePickerDialog;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;
import com.dalsarex.bhramar.utils.uiManagement.ui.AlertDialogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Class NewNoteForPatientFragment is used for to create new post for clinic. (Provider)
 */
public class NewNoteForPatientFragment extends BaseFragment implements View.OnClickListener{
	
	/** The button_send Sent the post to network. */
	private Button button_send;
	
	/** The edit text comments Type the comments */
	private EditText editTextComments;
	
	/** The text publish date Displays publish date of post */
	private TextView textPublishDate;
	
	/** The publish date selected for the note. */
	private String publishDate;
	
	/** The file name Create file and store data which are unable to sync. */
	private File fileName;

	/** The view. */
	View view;
	
	/** The message of patient. */
	private Message messages;
	
	String[] fragmentKeys = new String[]{"Vitals1","Vitals2","Vitals3","Vitals4","Vitals5"};
	
	/**
	 * Returns null if anything fails, for example missing arguments or a host activity that is not
	 * a HomeActivity. The Message under key "MyObjDetail" is later required by sentToServer for
	 * the order id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try
		{
			this.view = inIt( inflater, container);
			((HomeActivity) getActivity()).setHomeText(R.string.user_upload);
			messages = (Message) getArguments().getSerializable("MyObjDetail");
			view = this.view;
		}
		catch(Exception e)
		{
			
		}
		return view;
	}
	
	/**
	 * In it.
	 *
	 * @param inflater the inflater
	 * @param container the container
	 * @return the view
	 */
	private View inIt(LayoutInflater inflater, ViewGroup container) {
		View v = null;

		try 
		{
			// Being offline only shows a warning; the form is still built, because an offline send
			// is saved to a file instead of failed.
			if(!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
			{
				Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
			}
			v = inflater.inflate(R.layout.fragment_newnote_patient, container, false);

			button_send = (Button) v.findViewById(R.id.buttonSend);
			button_send.setOnClickListener(this);
			
			editTextComments = (EditText) v.findViewById(R.id.editTextComments);
			textPublishDate = (TextView) v.findViewById(R.id.textPublishDate);
			textPublishDate.setOnClickListener(this);
				
			// Wrapped separately so a layout without this container still returns a working form;
			// a missing view throws here and is caught.
			try {
				LinearLayout ll=(LinearLayout)v.findViewById(R.id.shahadeHospital);
				ll.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Constants.hideSoftKeyboard(getActivity());
						// Returning false leaves the touch unconsumed, so the layout's normal
						// handling still runs after the keyboard is hidden.
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Calls when it is available. Makes file to save/store data when unable to send data. 
	 */
	@Override
	public void onResume() {
		// Each resume resets the date label, matching the publishDate cleared in onPause, and
		// calls makeFile for a fresh file name used by an offline send.
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), getActivity().getResources().getString(R.string.TodaysNote));
		setHasOptionsMenu(true);
		textPublishDate.setText("Note Date");
		makeFile();
	}

	/**
	 * Clears the selected publish date when the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the date makes the next send fall back to today unless the user picks a date
		// again.
		publishDate = null;
	}
	
	/**
	 * On click send update.
	 */
	// When the user clicks on the send button this will get executed.
	private void onClickSendUpdate() {
		new Date().toLocaleString();
			
		// Only an empty string is rejected; text of only spaces passes and is sent.
		if (editTextComments.getText().toString() == null
				|| "".equals(editTextComments.getText().toString())) {
			String message = "Please enter atleast one value ";
	        AlertDialog.Builder builder1 = new AlertDialog.Builder(
					getActivity());
				builder1.setMessage(message);
				builder1.setCancelable(true);
				builder1.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog alert11 = builder1.create();
				alert11.show();
			
		} else
		{
			String title = "Notes";
			// The note text is passed through BaseFragment.encodeString before it becomes the
			// "details" field.
			String description = BaseFragment.encodeString(editTextComments.getText().toString());
			
			
			// Calendar.MONTH is zero-based, hence the +1: MONTH 0 with day 7 gives "yyyy/01/07",
			// the same pattern the date picker produces.
			if (publishDate == null) {
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				publishDate = year + "/"
						+ new DecimalFormat("00").format(month + 1) + "/"
						+ new DecimalFormat("00").format(day);
			}

			sentToServer(title, description, null, publishDate);
		}
    }
    
	/**
	 * Gets the value.
	 *
	 * @param value the value
	 * @return the value
	 */
    private String getValue(String value){
		String val = null;
		try{
			val = value.trim();
			if("".equals(val)){
				val = "0";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Sent to server. Sent an data into network.
	 *
	 * @param title the title
	 * @param description the description
	 * @param location the location
	 * @param publishDate the publish date
	 */
	private void sentToServer(String title, String description, String location, String publishDate)
	{
		try {
			
			// The fields are kept in a list, so the posted form keeps this order; user name and
			// password come from the stored session.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("providerName",Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("orderId",messages.getUpdateOrderId()));
			nameValuePairs.add(new BasicNameValuePair("categoryName","Notes"));
			nameValuePairs.add(new BasicNameValuePair("userNames",ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("locationName","18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("publicationId",null));
			nameValuePairs.add(new BasicNameValuePair("latlon","18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("details", description));
			nameValuePairs.add(new BasicNameValuePair("status","2"));
			
			// When called from onClickSendUpdate the date is never null here, so eventStartDate is
			// always added on that path.
			if (publishDate != null) {
				nameValuePairs.add(new BasicNameValuePair("eventStartDate",publishDate));
			}
			
			if (!NetworkConnection.isNetworkConnected(getActivity())) {
				try {
					// Saving the privateNameValue in map as Hashmap is serializable, we cant store Key value pair.
					HashMap<String,String> privateNamevalue=new HashMap<String,String>();
					for (int i = 0; i < nameValuePairs.size(); i++)
					{
						privateNamevalue.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
					}
					// Relies on fileName having been set by makeFile during onResume.
					FileOutputStream fos = new FileOutputStream(fileName.getAbsoluteFile());
					ObjectOutputStream oos = null;
					try {
						oos = new ObjectOutputStream(fos);
						oos.writeObject(privateNamevalue);
					} finally {
						// Closing the object stream also closes the file stream; the else closes
						// the file stream directly when the object stream could not be created.
						if (oos != null) {
							oos.close();
						} else {
							fos.close();
						}
					}
					AlertDialogManager.showAlertDialog(getActivity(), getResources().getString(R.string.offlineDialogTitle),
					getResources().getString(R.string.offlineDialogMessage),
					false);
					// After a successful save the text is cleared and the user leaves the form, as
					// after an online send.
					clearData();
					System.out.println(getResources().getString(R.string.offlineDialogMessage)+fileName.getName());
					FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), "Unable to save the note. Please try again.", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), "Unable to save the note. Please try again.", Toast.LENGTH_LONG).show();
				}

			} else {
				// Building the form entity is what can throw UnsupportedEncodingException, caught
				// at the bottom of this method.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createPublication", entity, "application/x-www-form-urlencoded",this);
				httpGetRequest.execute(new String[0]);
				// Disabling the button after the request starts stops a second tap from posting
				// the same note again.
				button_send.setClickable(false);

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)  {
		// Routes the send button and the date label, the two views registered with this listener
		// in inIt.
		switch (v.getId()) {
			case R.id.buttonSend:
				onClickSendUpdate();
				break;
				
			case R.id.textPublishDate:
				displayPublishDate();
				break;
				
			
			default:
			    	break;

		}
	}

	/**
	 * Display publish date and it will display calendar.
	 */
	@SuppressLint("NewApi")
	private void displayPublishDate() {
		// Stores the chosen date in the same "yyyy/MM/dd" form as the default and shows it on the
		// label.
		DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				publishDate = year + "/" + new DecimalFormat("00").format(monthOfYear + 1) + "/" + new DecimalFormat("00").format(dayOfMonth);
				System.out.println(publishDate);
				textPublishDate.setText(publishDate);
			}
		};
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		LimitedRangeDatePickerDialog datePickerDialog = new LimitedRangeDatePickerDialog(
				getActivity(), pickerListener, year,
				month, day, null, Calendar.getInstance());
		// DatePickerDialog.getDatePicker exists only from API 11, so on older releases the
		// future-date limit is left to the dialog's constructor arguments.
		if (Build.VERSION.SDK_INT >= 11) {
			DatePicker datePicker = datePickerDialog.getDatePicker();

			// Uses the current time, so a note date can be today or earlier but never later.
			datePicker.setMaxDate(c.getTimeInMillis());
		}
		datePickerDialog.show();	
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu);
	}
	
	/**
	 * The more option opens the secondary sliding menu of the HomeActivity; every other item is
	 * passed to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int resourceId = item.getItemId();
		boolean returnStatus = false;
		if (resourceId == R.id.moreOption) {
			SlidingMenu sm = ((HomeActivity) getActivity()).getSm();
			sm.showSecondaryMenu();
			returnStatus = true;
		} else {
			returnStatus = super.onOptionsItemSelected(item);
		}
		return returnStatus;
	}
	

	/**
	 * Done publish like set publish as completed.
	 */
	public void donePublishUpdate() {
		onResume();
		clearData();
		Toast.makeText(getActivity().getApplicationContext(),Constants.YAHOO, 0).show();
		FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
		
	}

	/**
	 * Clear the data.
	 */
	private void clearData(){
		// Guarded because this can run before the form views are set.
		if(editTextComments !=null){
			editTextComments.setText("");
		}
	}
	
	/**
	 * Make file.
	 */
	private void makeFile(){
		try
		{

			// The file lives in a per-user "SyncData" folder; its name joins the user name and the
			// current Date text, so each resume gives a new name. On failure the exception is only
			// printed and fileName keeps its earlier value.
			FileInternal fileCache=new FileInternal(getActivity(),ProfileServiceManager.getUserNameInSession(getActivity())+File.separator+"/"+"SyncData");
			fileName=fileCache.getFile(null,"newPost_"+ProfileServiceManager.getUserNameInSession(getActivity())+new Date());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
