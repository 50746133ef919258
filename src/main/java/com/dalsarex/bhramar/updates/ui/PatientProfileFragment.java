/*
 * Shows a patient's profile for one order as a list of label/value rows, first from a file cache
 * and then from a server fetch. onCreate, which the fragment lifecycle runs before onCreateView,
 * reads the order Message from the arguments and starts FetchPatientProfileGetRequestor with this
 * fragment as its target. onCreateView then shows any rows cached for that order id. When
 * onTaskComplete receives a profile, initDataOnScreen builds rows into arrayListPatientData and
 * sets a new adapter, and onPause serializes that list back to the same file, which is shared with
 * getDataFromFile through fileName.
 */
package com.dalsarex.bhramar.updates.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.model.CustomModel;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.FetchPatientProfileGetRequestor;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.CONTROL_TYPE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class PatientProfileFragment extends BaseFragment {
	
	/**
	 * Last profile received in onTaskComplete; it is null until then, and onResume reads its name
	 * for the title.
	 */
	private User user;
	/**
	 * Rows built from the server profile; only this list, not the cached list read in
	 * getDataFromFile, is written to the cache in onPause.
	 */
	ArrayList<UpdateInterface> arrayListPatientData;
	private String uname;
	private String password;
	/**
	 * Order taken from the arguments under the key "Message"; its update order id goes into both
	 * the request's orderId and the cache file name.
	 */
	private Message message;
	private View view;
	private ListView list_patientProfile;
	/**
	 * Cache file resolved in getDataFromFile and reused by onPause; if resolving fails it stays
	 * null, which turns off both reading and writing.
	 */
	File fileName = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.patient_profile1, container, false);
		arrayListPatientData = new ArrayList<UpdateInterface>();
		list_patientProfile = (ListView) view.findViewById(R.id.listView_patientProfile);
		// Relies on message, which onCreate has already set, and shows cached rows before the
		// server has answered.
		getDataFromFile();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Without a session user the hosting activity is closed; with a user but no arguments, no
		// request is made and message stays null.
		if (ProfileServiceManager.isUserInSession(getActivity())) {
			uname = ProfileServiceManager.getUserNameInSession(getActivity());
			password = ProfileServiceManager.getUserPasswordInSession(getActivity());
			Bundle args = getArguments();
			if (args != null) {
				message = (Message) args.getSerializable("Message");				
				
				// Query string for the getOrderDetails call; the user name and password are
				// URL-encoded.
				String remoteJsonUrl = "uname=" + Uri.encode(uname)+ "&pwd=" + 
	    				  Uri.encode(password)+ "&appKey=" + Constants.APPKEY_ANDROID +
			              "&providerName=" + Constants.PROVIDER_NAME + "&orderId=" + message.getUpdateOrderId(); 
				
				// This fragment is passed as the requestor's third argument, and onTaskComplete
				// below is where a fetched User is taken in.
				FetchPatientProfileGetRequestor loginTask = new FetchPatientProfileGetRequestor(
						getActivity(), "getOrderDetails", this);
				loginTask.setMessageLoading("Getting remote JSON...");
				loginTask.execute(remoteJsonUrl);				
			}
		} else {
			getActivity().finish();
		}
		
	}

	/**
	 * Turns a profile into display rows appended to arrayListPatientData, then points the list
	 * view at a new adapter over them. Each value goes through validate, so a null, empty or
	 * "null" value shows the not-entered string.
	 */
	private void initDataOnScreen(User patientProfile, View v) {

		try {
			// A null profile is replaced with a new User so the getters below can still be called.
			if(patientProfile == null) {
				patientProfile = new User();
			}		
			
			// Section titles reuse the firstnameOnly label string and carry the section text as
			// their value, with CONTROL_TYPE.TITLE instead of TEXT_VIEW.
			CustomModel titlePersonal = new CustomModel(getResources().getString(R.string.firstnameOnly),
					"Basic Details", CONTROL_TYPE.TITLE, null);			
			
			CustomModel firstname = new CustomModel(getResources().getString(R.string.firstnameOnly),
					validate(patientProfile.getName()), CONTROL_TYPE.TEXT_VIEW, null);
		
			CustomModel lastname = new CustomModel(getResources().getString(R.string.lastname),
					validate(patientProfile.getLastName()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel education = new CustomModel(getResources().getString(R.string.enter_education_edit),
				    validate(patientProfile.getEducation()), CONTROL_TYPE.TEXT_VIEW, null);

			CustomModel profesion = new CustomModel(getResources().getString(R.string.profesion_edit),
				    validate(patientProfile.getProfession()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel designation = new CustomModel(getResources().getString(R.string.designation_edit),
				    validate(patientProfile.getDesignation()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel workspace = new CustomModel(getResources().getString(R.string.workspace_edit),
					validate(patientProfile.getWorkplace()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel city = new CustomModel(getResources().getString(R.string.city_edit),
					validate(patientProfile.getCity()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel email_id = new CustomModel(getResources().getString(R.string.user_email_id),
					validate(patientProfile.getEmailId()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel mobile_no = new CustomModel(getResources().getString(R.string.mobile_no),
					validate(patientProfile.getMobileNumber()), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel marital_status = new CustomModel(getResources().getString(R.string.marital_status),
					validate(maritalStatus(patientProfile.getMarital())), CONTROL_TYPE.TEXT_VIEW, null);
			
			CustomModel gender = new CustomModel(getResources().getString(R.string.gender),
					validate(genderStatus(patientProfile.getGender())), CONTROL_TYPE.TEXT_VIEW, null);
			
			// Basic section: one title row and eleven value rows, added in this fixed order.
			arrayListPatientData.add(titlePersonal);
			arrayListPatientData.add(firstname);
			arrayListPatientData.add(lastname);
			arrayListPatientData.add(education);
			arrayListPatientData.add(profesion);
			arrayListPatientData.add(designation);			
			arrayListPatientData.add(workspace);
			arrayListPatientData.add(city);
			arrayListPatientData.add(email_id);
			arrayListPatientData.add(mobile_no);
			arrayListPatientData.add(marital_status);
			arrayListPatientData.add(gender);
			
			// The detail sections read getDiabeticUser() for every value; if it returns null, the
			// exception goes to the catch below and no adapter is set.
			if (Constants.HasDetailProfile) {
				
				CustomModel titleAboutDiabetes = new CustomModel(getResources().getString(R.string.firstnameOnly),
						Constants.TITLE_ProfileEditBackground, CONTROL_TYPE.TITLE, null);			
				
				CustomModel diabetesSince = new CustomModel(
						getResources().getString(R.string.diabetesSinceOnly),
						validate(patientProfile.getDiabeticUser().getDiabetesSince()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel howWasItDiagnosed = new CustomModel(
						getResources().getString(R.string.howWasItDiagnosed),
						validate(patientProfile.getDiabeticUser().getDiagnosedHow()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel didYouGoThroughSignificantStress = new CustomModel(
						getResources().getString(R.string.didYouGoThroughSignificantStress),
						validate(patientProfile.getDiabeticUser().getSignificantStress()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel howManyYearsAreYouTaking = new CustomModel(
						getResources().getString(R.string.howManyYearsAreYouTaking),
						validate(patientProfile.getDiabeticUser().getTakingInsulin()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel familyHistory = new CustomModel(
						getResources().getString(R.string.familyHistory),
						validate(patientProfile.getDiabeticUser().getFamilyHistory()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel otherHealthProblems = new CustomModel(
						getResources().getString(R.string.otherHealthProblems),
				  		validate(patientProfile.getDiabeticUser().getRemarks()), CONTROL_TYPE.TEXT_VIEW, null);
				
				arrayListPatientData.add(titleAboutDiabetes);
				arrayListPatientData.add(diabetesSince);
				arrayListPatientData.add(howWasItDiagnosed);
				arrayListPatientData.add(didYouGoThroughSignificantStress);
				arrayListPatientData.add(howManyYearsAreYouTaking);
				arrayListPatientData.add(familyHistory);
				arrayListPatientData.add(otherHealthProblems);
				
				// "###" marks an empty medicine row, which is not shown
				if (patientProfile.getMedicinesList() != null && patientProfile.getMedicinesList().size() > 0) {
	  	  			for (int i = 0; i < patientProfile.getMedicinesList().size(); i++) {
	  	  				// Each kept item must cast to Medicines for the check and to
	  	  				// UpdateInterface for the list; null items are skipped.
	  	  				if(patientProfile.getMedicinesList().get(i) != null &&
	  	  						!"###".equals(((Medicines) patientProfile.getMedicinesList().get(i)).toString())) {
	  	  					arrayListPatientData.add((UpdateInterface) patientProfile.getMedicinesList().get(i));
	  	  				}	  	  				
	  	  			}
	  	  		}
				
				// Medicine rows sit between the background section and this third section, which
				// has one title and twelve value rows.
				CustomModel titleMorePersonal = new CustomModel(getResources().getString(R.string.firstnameOnly),
						Constants.TITLE_ProfileEditMore, CONTROL_TYPE.TITLE, null);
				
				CustomModel dob = new CustomModel(
						getResources().getString(R.string.dobOnly),
						validate(patientProfile.getDiabeticUser().getDob()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel curreExcercise = new CustomModel(
						getResources().getString(R.string.curreExcercise),
						validate(patientProfile.getDiabeticUser().getCurrExcercise()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel contraIndications = new CustomModel(
						getResources().getString(R.string.contraIndications),
						validate(patientProfile.getDiabeticUser().getContraIndications()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel height = new CustomModel(
						getResources().getString(R.string.height),
						validate(patientProfile.getDiabeticUser().getHeight()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel currentWeight = new CustomModel(
						getResources().getString(R.string.currentWeight),
						validate(patientProfile.getDiabeticUser().getWeightAtAdmission()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel endWeight = new CustomModel(
						getResources().getString(R.string.endWeight),
						validate(patientProfile.getDiabeticUser().getWeightAtEnd()), CONTROL_TYPE.TEXT_VIEW, null);

				CustomModel wakeup = new CustomModel(
						getResources().getString(R.string.wakeup),
						validate(patientProfile.getDiabeticUser().getWakeUpTime()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel sleep = new CustomModel(
						getResources().getString(R.string.sleep),
						validate(patientProfile.getDiabeticUser().getSleepTime()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel tvWatchDuration = new CustomModel(
						getResources().getString(R.string.tvWatchDuration),
						validate(patientProfile.getDiabeticUser().getTvWatchDuration()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel stress = new CustomModel(
						getResources().getString(R.string.stress),
						validate(patientProfile.getDiabeticUser().getStress()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel alcohol = new CustomModel(
						getResources().getString(R.string.alcohol),
						validate(patientProfile.getDiabeticUser().getAlcohol()), CONTROL_TYPE.TEXT_VIEW, null);
				
				CustomModel tobacco = new CustomModel(
						getResources().getString(R.string.tobacco),
				 		validate(patientProfile.getDiabeticUser().getSmoking()), CONTROL_TYPE.TEXT_VIEW, null);
				
				arrayListPatientData.add(titleMorePersonal);
				arrayListPatientData.add(dob);
				arrayListPatientData.add(curreExcercise);
				arrayListPatientData.add(contraIndications);
				arrayListPatientData.add(height);
				arrayListPatientData.add(currentWeight);
				arrayListPatientData.add(endWeight);
				arrayListPatientData.add(wakeup);
				arrayListPatientData.add(sleep);
				arrayListPatientData.add(tvWatchDuration);
				arrayListPatientData.add(stress);
				arrayListPatientData.add(alcohol);
				arrayListPatientData.add(tobacco);
			}

			// Replaces the adapter over the cached list that getDataFromFile may have set.
			PatientProfileAdapter patientProfileAdapter =   new PatientProfileAdapter(this, android.R.layout.simple_list_item_1, arrayListPatientData);
			list_patientProfile.setAdapter(patientProfileAdapter);
			patientProfileAdapter.notifyDataSetChanged();

		} catch (Exception ex) {
			
		}

	}
	
	/**
	 * @param genderStatus
	 * @return Gender Status
	 */
	private String genderStatus(int genderStatus) {
		// Maps 1 to "Male" and 0 to "Female"; any other number, for example 2 or -1, gives the
		// not-entered string.
		return (genderStatus == 1 ? "Male" :(genderStatus == 0 ? "Female" : getResources().getString(R.string.notEntered).toString()));
	}

	/**
	 * @param maritalStatus
	 * @return marital Status
	 */
	private String maritalStatus(String maritalStatus) {
		// "1" gives "Married", "0" gives "Unmarried", and anything else, null included, gives the
		// not-entered string; the result still passes through validate.
		return ("1".equals(maritalStatus) ? "Married" : ("0".equals(maritalStatus) ? "Unmarried" : getResources().getString(R.string.notEntered).toString()));
	}

	private String validate(String string) {
		// The null test comes first, so string.equals("null") is only reached for a non-null
		// value; for example null, "" and "null" all show the not-entered text, while "0" passes
		// through unchanged.
		return (string == null || "".equals(string) || string.equals("null")? getResources().getString(R.string.notEntered).toString() : string);
	}
	
	@Override
	public void onResume() {
		// Until onTaskComplete has stored a profile, user is null and the name lookup throws, so
		// the catch leaves the title as it was; the sliding menu has already been disabled by
		// then.
		try {
			super.onResume();
			((HomeActivity)getActivity()).getSm().setSlidingEnabled(false);
			if(user.getName() != null) {
				// A name N gives the title "N's Profile".
				FragmentControl.setTitle(getSherlockActivity(), user.getName() + "'s" + " Profile");
			} else {				
				FragmentControl.setTitle(getSherlockActivity(), "Patient Profile");
			}
			
		} catch (Exception e) {

		}
	}

	@Override
	public void onTaskComplete(User profile, String profileTaskTag) {
		// A null profile is ignored, so any cached rows shown by getDataFromFile stay on screen.
		if (profile != null) {
			user = profile;
			initDataOnScreen(profile, view);
		}
	}
	
	/**
	 * Shows the cached profile rows of this order, if any were stored.
	 */
	private void getDataFromFile() {
		try {
			// The folder is built from the session user name and PATIENTS, and the file is
			// Profile_ followed by the order id; if message is null the exception is printed and
			// fileName stays null.
			FileInternal fileCache = new FileInternal(getActivity(),
					ProfileServiceManager
							.getUserNameInSession(getActivity())
							+ File.separator + "/" + "PATIENTS");
			fileName = fileCache.getFile(null,	"Profile_"	+ message.getUpdateOrderId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<UpdateInterface> arrayListAllStored;
		try {
			// A missing file, or one that fails to read, leaves the list without an adapter until
			// a profile arrives.
			if (fileName != null && fileName.exists()) {
				FileInputStream fis = new FileInputStream(fileName.getAbsolutePath());
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					// The file holds one serialized ArrayList, as written by onPause.
					arrayListAllStored = (ArrayList<UpdateInterface>) ois.readObject();

					ois.close();
				} finally {
					fis.close();
				}
				// An empty stored list is not shown.
				if (!arrayListAllStored.isEmpty()) {
					PatientProfileAdapter patientProfileAdapter =   new PatientProfileAdapter(this, android.R.layout.simple_list_item_1, arrayListAllStored);
					list_patientProfile.setAdapter(patientProfileAdapter);
					patientProfileAdapter.notifyDataSetChanged();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// Writes only when a cache file was resolved and server rows were built, so an earlier
		// cache is kept if no profile arrived.
		if(fileName != null && arrayListPatientData != null && !arrayListPatientData.isEmpty()) {
			try {
				// FileOutputStream truncates the existing file before the list is written, and
				// writeObject needs every row to be Serializable; otherwise it throws an
				// IOException, which is printed.
				FileOutputStream fos = new FileOutputStream((fileName.getAbsoluteFile()));
				ObjectOutputStream oos;
				try {
					oos = new ObjectOutputStream(fos);
					oos.writeObject(arrayListPatientData);
					oos.close();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
