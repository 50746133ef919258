/*
 * A form that registers a customer order: first and last name, mobile number, an approver, a
 * product item and a due date. The due date starts a fixed number of months ahead and can be
 * changed through a date picker that forbids past days. The approver and product lists come from
 * shared values in Constants, and their rows appear only when there is more than one choice. Send
 * checks the network, validates the fields, then posts a URL-encoded "createOrder" form; the
 * donePublishUpdate overloads handle the outcome.
 */
package com.dalsarex.bhramar.updates.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CreateOrderFragment extends BaseFragment implements View.OnClickListener
{

	private EditText editFirstName;
	private EditText editLastName;
	private EditText editMobileNumber;
	private LinearLayout layoutApprover;
	private Spinner spinnerApprover;
	private LinearLayout layoutRegisteringFor;
	private Spinner spinnerBatches;
	private TextView validityDate;
	/**
	 * The due date in the server's format; it is set together with the text shown in validityDate,
	 * so the two always agree.
	 */
	private String validity = "";
	private DatePickerDialog datePickerDialog;
	/**
	 * monthSelected is zero-based, as Calendar returns it.
	 */
	private int yearSelected, monthSelected, daySelected ;
	
	/**
	 * These lists run in parallel: position i in both comes from the same approverUNameMap entry,
	 * full name and user name.
	 */
	ArrayList<String> drUnameList = new ArrayList<String>();
	ArrayList<String> drFullNameList = new ArrayList<String>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_order, container, false);
		editFirstName = (EditText)view.findViewById(R.id.editFirstName);
		editLastName = (EditText)view.findViewById(R.id.editLastName);
		editMobileNumber = (EditText)view.findViewById(R.id.editMobileNumber);
		layoutApprover = (LinearLayout)view.findViewById(R.id.layoutApprover);
		spinnerApprover = (Spinner)view.findViewById(R.id.spinner_approver);
		layoutRegisteringFor = (LinearLayout)view.findViewById(R.id.layoutRegProduct);
		spinnerBatches = (Spinner)view.findViewById(R.id.spinner_batch);
		validityDate = (TextView)view.findViewById(R.id.textView_validityDate);
		validityDate.setOnClickListener(this);
		
		Calendar c = new GregorianCalendar();
		// Calendar clamps the day when the target month is shorter, so day 31 plus one month lands
		// on the last day of the next month.
		c.add(Calendar.MONTH, Constants.VALIDITY_IN_MONTHS);
		yearSelected = c.get(Calendar.YEAR);
		monthSelected = c.get(Calendar.MONTH);
		daySelected = c.get(Calendar.DATE);
		
		datePickerDialog = new DatePickerDialog(getActivity(),
				datePickerListener, 
                yearSelected, monthSelected,
                daySelected);
		
		// Calendar months start at 0, so 1 is added for both the server value and the label; a
		// month index of 2 is shown as 3.
		validity = Constants.serverDateFormatToSend(daySelected, monthSelected+1, yearSelected);
		validityDate.setText(new StringBuilder()
						.append(daySelected).append("-").append(monthSelected+1)
		                .append("-").append(yearSelected).toString());
		
		try{
			// The lists are fields that outlive a recreated view, so they are cleared before
			// refilling to avoid duplicate entries.
			drFullNameList.clear();
			drUnameList.clear();
			if(Constants.approverUNameMap != null && !Constants.approverUNameMap.isEmpty()){
				try{
					for(String key : Constants.approverUNameMap.keySet()){
						drFullNameList.add(key);
						drUnameList.add(Constants.approverUNameMap.get(key));
					}
				}catch(Exception e){
					
				}
			}
			if(drFullNameList!=null && drFullNameList.size()>0){
				// With exactly one approver the spinner still gets its adapter, so sendToServer
				// can read that one choice even though the row is not made visible here.
				if(drFullNameList.size()>1){
					layoutApprover.setVisibility(View.VISIBLE);
				}
				ArrayAdapter<String> approverDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_largetext, drFullNameList);
				approverDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerApprover.setAdapter(approverDataAdapter);
			}else{
				layoutApprover.setVisibility(View.GONE);
			}
		}catch(Exception e){}
		
		try{
			// The product row is shown only when there is more than one item to choose from.
			if(Constants.registeringForProduct.length>1){
				layoutRegisteringFor.setVisibility(View.VISIBLE);
			}
			if(Constants.registeringForProduct !=null){
				try{
					ArrayAdapter<String> batchDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_largetext, Constants.registeringForProduct);
					batchDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerBatches.setAdapter(batchDataAdapter);
				}catch(Exception ee){
					ee.printStackTrace();
				}
				
			}
		}catch(Exception e){}

		view.findViewById(R.id.buttonSend).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), "Register Patient");
	}
	
	 @Override
	 @SuppressLint("NewApi")
	public void onClick(View v) {
	        switch(v.getId()){
	        case R.id.buttonSend:
	        	if (!NetworkConnection.isNetworkConnected(getActivity())) {
	    			Constants.showAlert(getActivity(), R.string.no_network);
	    			return;
	    		} else {
	    			if(validateInput()){
	    				sendToServer();
	    			}
	    		}
	        	break;
	        case R.id.textView_validityDate:
	        	// The minimum date is reset to the current time on each opening, so past days can
	        	// never be picked.
	        	datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
	        	datePickerDialog.show();
	        	break;
	        }
	    }
	
	private void sendToServer() {
		try {
			String approverUname ="";
			try{
				// The approver user name is looked up by the full name shown in the spinner; if
				// nothing is selected the lookup throws and approverUname stays empty.
				approverUname = Constants.approverUNameMap.get(spinnerApprover.getSelectedItem().toString());
			}catch(Exception e){
				
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()))); 
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("providerName",Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("customerFirstName", editFirstName.getText().toString().trim())); 
			nameValuePairs.add(new BasicNameValuePair("customerLastName", editLastName.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("customerPhone", editMobileNumber.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("approverUName", approverUname));
			try{
				// productItemNumber is sent only when a product is selected; otherwise the field
				// is left out of the form.
				if (spinnerBatches != null && spinnerBatches.getSelectedItem() != null) {
					nameValuePairs.add(new BasicNameValuePair("productItemNumber", spinnerBatches.getSelectedItem().toString()));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// dueDate holds either the default date or the last one picked in the dialog.
			nameValuePairs.add(new BasicNameValuePair("dueDate", validity));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			
			CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createOrder", entity, "application/x-www-form-urlencoded",this);
			httpGetRequest.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fields are checked in order, and only the first failure gets an error mark; the mobile
	 * number needs at least 10 characters after trimming, so "12345" fails.
	 */
	private boolean validateInput() {
		boolean valid = false;
		try {
			if(editFirstName.getText().toString().trim().length()==0){
				editFirstName.setError(getResources().getString(R.string.pls_enter_firstname));
				
			}else if (editLastName.getText().toString().trim().length()==0){
				editLastName.setError(getResources().getString(R.string.pls_enter_lastname));
				
			}else if (editMobileNumber.getText().toString().trim().length()<10){
				editMobileNumber.setError(getResources().getString(R.string.pls_enter_mobileNumber));
				
			}else{
				valid = true;
			}
			
		} catch (Resources.NotFoundException e) {
			
			// A missing error string resource also counts as invalid, so nothing is sent.
			return false;
		}
		return valid;
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener 
    = new DatePickerDialog.OnDateSetListener() {

// Called when the user sets a date in the dialog.
@Override
public void onDateSet(DatePicker view, int selectedYear,
		int selectedMonth, int selectedDay) {

	// The picker gives a zero-based month, so 1 is added here just as in onCreateView.
	validity = Constants.serverDateFormatToSend(selectedDay, selectedMonth+1, selectedYear);
	validityDate.setText(new StringBuilder().append(selectedDay)
			   .append("-").append(selectedMonth+1).append("-").append(selectedYear).toString());

}
};
	
	public void donePublishUpdate(){
		try{
			
			// onResume is called again to set the title, then the fields are cleared for the next
			// entry.
			onResume();
			editFirstName.setText("");
			editLastName.setText("");
			editMobileNumber.setText("");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	     String Message = Constants.YAHOO;
	     Toast.makeText(getActivity().getApplicationContext(),Message, Toast.LENGTH_SHORT).show();
	     // After success the screen is replaced with the fragment registered as
	     // "ConversationsOnAPostFragment" in the frameBhramar container.
	     FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
		}
	
	public void donePublishUpdate(String message) {
        // A null or empty message is shown as "Duplicate entry"; the form keeps its contents so
        // the user can correct them.
        if(message==null || "".equals(message)){
        	message = "Duplicate entry";
        }
       Toast.makeText(getActivity().getApplicationContext(),message,
                       Toast.LENGTH_SHORT).show();
       
    }
	
	
	

}
