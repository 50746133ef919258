/*
 * Renders a list of investigation tests as header rows and editable test rows, and keeps what the
 * user types or checks in the shared model list. Each row's listeners write changes back into that
 * list. The Save button's handler reads the checked tests through makeXml into a delimited XML
 * payload. sendToServer then adds an optional image and PDF as Base64, builds form fields, and
 * either posts a create or edit publication request or, when there is no network, serializes the
 * fields to a file and shows an offline notice.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.Diet;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Tests;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.Base64;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.uiManagement.ui.AlertDialogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class InvestigationAdapter extends ArrayAdapter<UpdateInterface> {

	/**
	 * Model list shared with the caller. Row listeners write edits back into it, and makeXml later
	 * reads the checked state and text from it.
	 */
	ArrayList<UpdateInterface> arrayList = null;
	Button buttonSave;
	/**
	 * Target file that the request fields are serialized into when the device is offline.
	 */
	File fileName;
	/**
	 * True when creating a new publication (checkboxes shown, status "2", createPublication).
	 * False when editing (units and description shown, checkbox hidden, status "1",
	 * editPublication).
	 */
	boolean isCreateNew;
	BaseFragment baseFragment;
	String updateOrderId;
	String publicationId;

	public InvestigationAdapter(BaseFragment applicationContext,
			int position, ArrayList<UpdateInterface> arrayList, Button buttonSave,File fileName, boolean iscreateNew, String updateOrdId, String publicationIdOnServer) {

		// The int argument is passed to ArrayAdapter as its layout resource, but getView inflates
		// its own layouts, so row rendering does not depend on it.
		super(applicationContext.getActivity(), position);
		this.baseFragment=applicationContext;
		this.arrayList = arrayList;
		this.buttonSave=buttonSave;
		this.fileName=fileName;
		this.isCreateNew=iscreateNew;
		this.updateOrderId=updateOrdId;
		this.publicationId=publicationIdOnServer;
	}

	@Override
	public UpdateInterface getItem(int position) {
		// Items are read from arrayList, not from ArrayAdapter's own storage. The super
		// constructor is given no list, so getItem and getCount must be overridden to match.
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is never reused. Each call
		// therefore attaches a fresh set of listeners bound to this position's Tests object.
		LayoutInflater inflater = (LayoutInflater) baseFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ArrayList<UpdateInterface> arr=arrayList;
		 // Stays null and is returned as null when the item is not a Tests instance.
		 View vi = null;
		final UpdateInterface tests = arr.get(position);
		if (tests instanceof Tests) {
			final Tests test = (Tests) tests;
		// Header rows show only the title text and get no input listeners.
		if (test.isHeader() == true) {
		
				vi = inflater.inflate(R.layout.patient_profile_title_layout, null);
				
				TextView title = (TextView) vi.findViewById(R.id.textView_title);
				String titleText = test.getTestTitle();
				title.setText(titleText);
		
			} else {
				vi = inflater.inflate(R.layout.list_investigation_doctor, null);
				TextView testName = (TextView) vi.findViewById(R.id.textTestName);
				final CheckBox isCheck=(CheckBox)vi.findViewById(R.id.checkBox_test);
				final EditText testInstr=(EditText)vi.findViewById(R.id.editTextInstr);
				final EditText testDescr=(EditText)vi.findViewById(R.id.editTextDescr);
				TextView textUnits=(TextView)vi.findViewById(R.id.textViewUnits);
				
				// Setting all values in listview
				try {
					// A title of "-" is treated as empty and shown blank. The instruction and
					// description below get the same handling.
					testName.setText(("-".equals(test.getTestTitle()))?"":test.getTestTitle());
				
				// Only sets checked when the model says so. An unchecked model keeps the layout's
				// default state, since the view was freshly inflated.
				if (test.getCheckChange()) {
					isCheck.setChecked(true);
				} 
				

					testInstr.setText(("-".equals(test.getTestInstruction()))?"":test.getTestInstruction());
					testDescr.setText(("-".equals(test.getTestDescription()))?"":test.getTestDescription());
					if (test.getUnit() != null && !"".equals(test.getUnit())) {
						textUnits.setText(test.getUnit());
					}
				} catch (Exception e) {
					
				}
				// In edit mode, units and description are shown and the checkbox is hidden, so the
				// checked set cannot change from this row.
				if (!isCreateNew) {
					textUnits.setVisibility(View.VISIBLE);
					testDescr.setVisibility(View.VISIBLE);
					isCheck.setVisibility(View.INVISIBLE);
				}

				// Users whose session role is Viewer or Publisher cannot edit instructions.
				String role=ProfileServiceManager.getUserRoleInSession(baseFragment.getActivity().getApplicationContext());
				if("Viewer".equals(role) || "Publisher".equals(role))
				{
					testInstr.setEnabled(false);
				}
				

				// Registered after setText above, so filling the field from the model does not
				// trigger a write back into the model.
				testInstr
						.addTextChangedListener(new TextWatcher() {

							/**
							 * Calls onTextview changed and set the
							 * updated values for model
							 * 
							 * */

							@Override
							public void onTextChanged(
									CharSequence s,
									int start,
									int before,
									int count) {

								test.setTestInstruction(testInstr
										.getText().toString());
								// Stores the same Tests object back at its position. The mutation
								// above already changed it in place, so makeXml sees the new text.
								arrayList
										.set(position,
												test);

							}

							@Override
							public void beforeTextChanged(
									CharSequence s,
									int start,
									int count,
									int after) {
								

							}

							@Override
							public void afterTextChanged(
									Editable s) {
								
							}
						});
				
				testDescr
				.addTextChangedListener(new TextWatcher() {

					/**
					 * Calls onTextview changed and set the
					 * updated values for model
					 * 
					 * */

					@Override
					public void onTextChanged(
							CharSequence s,
							int start,
							int before,
							int count) {

						test.setTestDescription(testDescr
								.getText().toString());
						arrayList
								.set(position,
										test);

					}

					@Override
					public void beforeTextChanged(
							CharSequence s,
							int start,
							int count,
							int after) {
						

					}

					@Override
					public void afterTextChanged(
							Editable s) {
						
					}
				});

				// Attached after the initial setChecked, so restoring the checked state does not
				// fire this listener.
				isCheck.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {

						
						test.setCheckChange(isChecked);
						arrayList
								.set(position, test);
					}
				});
      }
		// Set on every Tests row, headers included. Each call replaces the previous click
		// listener, so only one handler is ever active for the button.
		if (buttonSave != null) {
			buttonSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("Correct", "Please check the values:\n");
			
					String xml = makeXml("Progress");
				
					// makeXml returns exactly "<root></root>" when no test is checked or when
					// building fails, and that case shows the select-at-least-one-test dialog.
					if ("<root></root>"
							.equals(xml)) {
						DialogErrorForAction dialog = new DialogErrorForAction(
								baseFragment.getActivity(),
								baseFragment
										.getResources()
										.getString(
												R.string.select_atleast1_test),
								baseFragment.getResources()
										.getString(R.string.ok),
								false);
						dialog.getWindow()
								.setBackgroundDrawable(
										new ColorDrawable(
												0));
						dialog.show();

					} else {
						
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						// Calendar.MONTH is zero-based, so March gives 2 and becomes 3 here.
						int month = c.get(Calendar.MONTH)+1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						String publishDate=Constants.serverDateFormatToSend(day, month, year);
						
						String status = null;

						// Create sends status "2" with the title "Now do these tests". Edit sends
						// status "1" with "Latest Tests".
						if (isCreateNew) {
							status = "2";//progress for create
							sendToServer(
									baseFragment,
									xml,
									"Progress",
									"Now do these tests",
									publishDate,fileName,updateOrderId,status,publicationId);
						} else {
							status = "1";//latest update for update investigation
							sendToServer(
									baseFragment,
									xml,
									"Progress",
									"Latest Tests",
									publishDate,fileName,updateOrderId,status,publicationId);

						}
					}
					
				}
			});
		}
		}
		return vi;
	}

	
	
	
	/**
	 * Diet validation, not used at present because rows are allowed
	 * where only one of name and time is filled:
	 * | p-1 | empty
     * | e | empty
     * | empty | m-1  
	 * */
	private boolean validation() {
		// Returns false for an empty list. Otherwise it stops at the first row where exactly one
		// of name or time is null.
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
	 * Returns the filled half of a half-filled diet row, or null. Name "p-1" with time null gives
	 * "p-1", name null with time "m-1" gives "m-1", and both filled gives null.
	 */
	private String validation(Diet diet) {
		String errorMed = null;
		if (diet != null) {
			if (diet.getDietName() != null || diet.getDietTime() != null) {
				if (diet.getDietName() != null && !"".equals(diet.getDietName())
						|| diet.getDietTime() == null) {
					if ((diet.getDietTime() == null || "".equals(diet
							.getDietTime()))
							&& diet.getDietName() != null) {
						errorMed = diet.getDietName();
					}
				}
				 else {
					errorMed = diet.getDietTime();
				}
			}
		} 
		return errorMed;
	}
	
	
	/***
	 * make xml for send data to server, one element per checked test:
	 * title#@#description#@#unit#@#instruction
	 * */
	
	public String makeXml(String fieldName) {
		// With two checked tests, the result is
		// "<root><Progress1>title#@#descr#@#unit#@#instr</Progress1><Progress2>...</Progress2></root>",
		// numbered by checked order.
		StringBuffer xml = new StringBuffer("<root>");
		try {
			String _fieldName = null;
			StringBuffer fieldValues = null;
			Tests obj = null;
			ArrayList<Tests> arrayListRecomended = new ArrayList<Tests>();
			

			/**
			 * Collect the checked tests
			 */		

			for (int j = 0; j < arrayList.size(); j++) {
				// Every item is cast to Tests. A non-Tests item throws here, and the catch below
				// resets the output so the result is "<root></root>".
				if (((Tests) arrayList.get(j)).getCheckChange()) {
					arrayListRecomended.add(((Tests) arrayList.get(j)));
				}
			}
			for (int i = 0; i < arrayListRecomended.size(); i++) {
				_fieldName = fieldName + (i + 1);

				obj = (Tests) arrayListRecomended.get(i);
				String medicineName = BaseFragment.encodeString(obj.getTestTitle());
				
				String doctorName = obj.getTestDescription();
				// A null description or unit is sent as "-", which the rows display back as blank
				// when loaded.
				if(doctorName == null )
				doctorName = "-";
				
				String speciality = obj.getUnit();
				if(speciality == null )
				speciality = "-";
				
				String notes = obj.getTestInstruction();

				fieldValues = new StringBuffer();
				fieldValues.append(medicineName).append("#@#").append(BaseFragment.encodeString(doctorName))
						.append("#@#").append(BaseFragment.encodeString(speciality)).append("#@#")
						.append(BaseFragment.encodeString(notes));
			
				xml.append("<" + _fieldName + ">").append(fieldValues).append("</" + _fieldName + ">");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Drops any elements already appended, so a failure never yields a partial payload.
			xml = new StringBuffer("<root>");
		}
		xml.append("</root>");
		
		System.out.println(xml.toString());
		return xml.toString();
	}
	
	/**
	 * Sends a create or edit publication request, or stores it
	 * in a file when there is no network
	 * */
	private void sendToServer(BaseFragment applicationContext,String xml,String categoryName,String title,String publishDate,File fileName,String update_order_id,String status,String pub_id) {
		
		String default_image=null;
		String base64Image=null;
		try{
			try{
			try{
				// Encodes the image currently shown in the fragment. Any failure, such as a
				// non-bitmap drawable, just leaves base64Image null.
				Drawable d = ((InvestigationFragment) applicationContext).getImage_pres().getDrawable();
				Bitmap bitmap=((BitmapDrawable) d).getBitmap();
				base64Image=ImageUtils.getImageBase64String(bitmap);
			}catch(Exception e){
				
			}
			
			try{
				Drawable d = applicationContext.getActivity().getResources().getDrawable(R.drawable.noimageupdate);
				Bitmap bitmap=((BitmapDrawable) d).getBitmap();
				default_image=ImageUtils.getImageBase64String(bitmap);
			}catch(Exception e){
				
			}
			
			// Don't send the placeholder image
			try{
				// When the shown image is the built-in placeholder, its encoding matches the
				// default, and nothing is sent as file1. A null default_image throws here and is
				// only logged.
				if(default_image.equals(base64Image))
					base64Image=null;
			}catch(Exception e){
				e.printStackTrace();
			}
			} catch(Error e){
				// Errors as well as exceptions from bitmap encoding are caught and logged, so the
				// request still goes ahead without an image.
				e.printStackTrace();
			}
			
		String encodeFileToBase64Binary=null;
		String fileNameOfPDF=null;
		try {
			
			// A PDF the user picked takes precedence. When editing without a new pick, the cached
			// "<pub_id>.pdf" file is re-sent instead.
			Uri mPdfUri=((InvestigationFragment) applicationContext).getmPdfUri();
			if(mPdfUri!=null)
			{
				File file=new File(mPdfUri.getPath());
				encodeFileToBase64Binary = encodeFileToBase64Binary(file);
				fileNameOfPDF=file.getName();
				System.out.println(encodeFileToBase64Binary.toString());
			} else if (!isCreateNew && mPdfUri==null){

				FileCache fileCache=new FileCache(applicationContext.getActivity(), pub_id);
			    File f = fileCache.getFile("",pub_id+".pdf");
				if(f!=null){
					encodeFileToBase64Binary = encodeFileToBase64Binary(f);
				}
				fileNameOfPDF = f.getName();
				System.out.println(encodeFileToBase64Binary.toString());
				
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
			// The send is aborted only when a user-picked PDF could not be read.
			if (((InvestigationFragment) applicationContext).getmPdfUri() != null) {
				showError(applicationContext, "The selected PDF file could not be read.");
				return;
			}
		}
		
		// Form fields of the publication request. file1/fileExt1 carry the image, and
		// file2/fileExt2 carry the PDF and its file name.
		List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
		nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(applicationContext.getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(applicationContext.getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
		nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
		nameValuePairs.add(new BasicNameValuePair("orderId", update_order_id));
		nameValuePairs.add(new BasicNameValuePair("categoryName", categoryName));////Progress here
		nameValuePairs.add(new BasicNameValuePair("groupNames", null));
		nameValuePairs.add(new BasicNameValuePair("file1", base64Image));
		nameValuePairs.add(new BasicNameValuePair("file2", encodeFileToBase64Binary));
		nameValuePairs.add(new BasicNameValuePair("fileExt1", "pic.png"));
		nameValuePairs.add(new BasicNameValuePair("fileExt2", fileNameOfPDF));
		nameValuePairs.add(new BasicNameValuePair("locationName","12.345678901234567-76.54321098765432"));
		nameValuePairs.add(new BasicNameValuePair("publicationId", pub_id));
		nameValuePairs.add(new BasicNameValuePair("latlon","12.345678901234567-76.54321098765432"));
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("details", xml));
		nameValuePairs.add(new BasicNameValuePair("status", status));
		if (publishDate != null) {
			nameValuePairs.add(new BasicNameValuePair("eventStartDate",
					publishDate));
		}
		
		// Offline path: persist the request for a later send instead of posting it now.
		if (!NetworkConnection.isNetworkConnected(applicationContext.getActivity())) {
			try {
				
				// Get the Map from param which is stored in name value pairs it is in name value pairs
				HashMap<String, String> privateNamevalue= new HashMap<String, String>();
				// Names are unique here, so each pair maps one to one into the map.
				for(int i=0; i < nameValuePairs.size();i++){
				    privateNamevalue.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
				}
				
				// Overwrites any request previously stored in this file.
				FileOutputStream fos = new FileOutputStream(fileName.getAbsoluteFile());
				try {
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(privateNamevalue);
					oos.close();
				} finally {
					fos.close();
				}
				
				
				
				AlertDialogManager
				.showAlertDialog(
						applicationContext
								.getActivity(),
						applicationContext
								.getActivity()
								.getResources()
								.getString(
										R.string.offlineDialogTitle),
						applicationContext
								.getActivity()
								.getResources()
								.getString(
										R.string.offlineDialogMessage),
						false);
				// After a successful offline save, the user is moved to the conversations screen,
				// and the return skips the online branch.
				FragmentControl.replaceFragment(applicationContext.getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
				return;
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
				// On a write failure only an error dialog is shown, and the method ends without
				// sending.
				showError(applicationContext, "The update could not be saved for sending later.");
			} catch (IOException e) {
				
				e.printStackTrace();
				showError(applicationContext, "The update could not be saved for sending later.");
			}
		}  else{
			
			// Form encoding can throw UnsupportedEncodingException, which the outermost catch only
			// logs.
			UrlEncodedFormEntity	urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
			CreatePublicationPostRequestor httpGetRequest=null;
			// Chooses the server action by mode: createPublication for a new publication,
			// editPublication for an update.
			if(isCreateNew){
				httpGetRequest = new CreatePublicationPostRequestor("createPublication",
						urlEncodedFormEntity,"application/x-www-form-urlencoded", applicationContext);
			}else{
				httpGetRequest = new CreatePublicationPostRequestor("editPublication",
						urlEncodedFormEntity,"application/x-www-form-urlencoded", applicationContext);
			}
             httpGetRequest.execute();
             // Makes the button unclickable once the request has started, so repeated taps do not
             // post duplicates.
             buttonSave.setClickable(false);
		}
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	}
	private void showError(BaseFragment fragment, String message) {
		DialogErrorForAction dialog = new DialogErrorForAction(fragment.getActivity(), message,
				fragment.getResources().getString(R.string.ok), false);
		// A zero color is fully transparent, so the dialog shows only its own layout.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
	}
	/**Convert file to base64 String 
	 * @throws IOException */
	private String encodeFileToBase64Binary(File file) throws IOException {
	    byte[] bytes = loadFile(file);
	    byte[] encoded = Base64.encodeBytesToBytes(bytes);
		// Base64 output contains only ASCII characters, so decoding with the default charset keeps
		// them unchanged.
		String encodedString = new String(encoded);
		return encodedString;
	}
	
	/**
	 * Load file to 
	 * Bytes
	 * */
	
	private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {

        long length = file.length();
        // The buffer is sized from the file length, so the whole file is read into memory at once.
        byte[] bytes = new byte[(int)length];
        
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than requested, so the loop continues from offset until the
        // buffer is full or read returns -1 at end of stream.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

       
        // A stream that ended before the expected length raises IOException rather than returning
        // a partly filled array.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        return bytes;
        } finally {
            is.close();
        }
    }
}
