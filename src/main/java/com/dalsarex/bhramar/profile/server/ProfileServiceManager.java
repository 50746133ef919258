/*
 * Manages the signed-in user's session and profile sync. authenticate first looks for the
 * credentials in the local database. If it finds them, it starts the session at once; if not, it
 * launches an asynchronous remote validation task and returns null. Session data lives in the
 * "BhramarLogin" SharedPreferences file: createUserSession and several setters write it, the many
 * getters read it, and clearUserSession resets it and sends the user back to the login screen. The
 * class also builds the JSON bodies for registering and editing a profile, posts them through
 * requestor tasks, and assembles the profile's details XML from diabetic data, test values and
 * medicines. startUserSession must save the preferences before resumeUserSession runs, because
 * resume checks isUserInSession against those stored values.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.server.FetchGroupGetRequesterTask;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.data.XMLParser;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.model.Test;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.ui.BhramarLoginActivity;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.server.FetchFriendRequestStatusGetRequester;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.social.server.GetFriendRequestsGetRequester;
import com.dalsarex.bhramar.updates.data.UpdatesDataManager;
import com.dalsarex.bhramar.updates.model.Interest;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.server.InterestsServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * ProfileServiceManager class
 * Called on successful REST service request to initiate session and store user profile
 * Utility methods to call DB insert related services, return session details of logged in user
 */
public class ProfileServiceManager {

	/**
	 * Validate the username and the password for the input user
	 * @param context
	 * @param userName
	 * @param password
	 * @return
	 * @throws ValidationException
	 */
	public static User authenticate(BaseFragment context, Class<? extends BaseFragment> toActivity, String userName, String password, String fullname, String emailId, String homeLatLon, boolean isTest) throws NotConnectedException, ValidationException{
		// Stays null when no local match exists, and null is what the caller gets back while the
		// remote check is still running. A non-null return means the session was already started
		// from local data.
		User user= null;
		try{
			//check if user is present locally
			user = ProfileDataManager.authenticate(context.getActivity().getApplicationContext(), userName, password);
 
		}catch(ValidationException ex){
			// A local lookup failure is passed to the caller unchanged, so the remote path is
			// never tried for it.
			throw ex;
		}
		//if user not present locally, call service for remote authentication
		if(user != null){
			//if local credential exists, start session
			ProfileServiceManager.startUserSession(context,toActivity, user, true);
		}else{
			//check for network connection
			if(!NetworkConnection.isNetworkConnected(context.getActivity())){
				// Connectivity is checked only on the remote path, so a user already stored on the
				// device can sign in offline.
				throw new NotConnectedException(context.getResources().getString(R.string.alert_no_connection_authLater));
			}
			// Uri.encode percent-escapes reserved characters so a username or password cannot
			// break the query string; for example "a&b" becomes "a%26b".
			String uname = Uri.encode(userName);
			String pwd = Uri.encode(password);
			// Only the query portion is built here. It becomes the single argument to the task,
			// which is created for the service name validateAndFetchSubscriber.
			String remoteJsonUrlValidate = "uname=" + uname + "&pwd=" + pwd+"&appKey=" + Constants.APPKEY_ANDROID+"&providerName=" + Constants.PROVIDER_NAME;				
			// The registration fields (full name, email, home location, test flag) travel with the
			// task object, not in the query string.
			FetchConsumerGetRequestor taskFetchProfile = new FetchConsumerGetRequestor(context.getActivity(), "validateAndFetchSubscriber", context, userName, password, fullname, emailId, homeLatLon, isTest);
			taskFetchProfile.setMessageLoading("Getting remote JSON...");
			String[] url = null;
			url = new String[] {remoteJsonUrlValidate};
			// execute runs the request asynchronously, so this method returns before the server
			// answers and the result is handled by the task, not by the caller.
			taskFetchProfile.execute(url);

		}
		return user;
	}
	
	/**
	 * Validate the username and the password for the input user
	 * @param context
	 * @param userName
	 * @param password
	 * @return
	 * @throws ValidationException
	 */
	public static User authenticate(BaseFragment context, Class<? extends BaseFragment> toActivity, String userName, String password) throws NotConnectedException, ValidationException{
		User user= null;
		try{
			//check if user is present locally
			user = ProfileDataManager.authenticate(context.getActivity().getApplicationContext(), userName, password);
 
		}catch(ValidationException ex){
			throw ex;
		}
		//if user not present locally, call service for remote authentication
		if(user != null){
			//if local credential exists, start session
			ProfileServiceManager.startUserSession(context,toActivity, user, true);
		}else{
			//check for network connection
			if(!NetworkConnection.isNetworkConnected(context.getActivity())){
				throw new NotConnectedException(context.getResources().getString(R.string.alert_no_connection_authLater));
			}
			String uname = Uri.encode(userName);
			String pwd = Uri.encode(password);
			// Same flow as the overload above, without the registration fields. Parameter order in
			// a query string does not matter, so providerName coming before appKey changes
			// nothing.
			String remoteJsonUrlValidate = "uname=" + uname + "&pwd=" + pwd+"&providerName=" + Constants.PROVIDER_NAME+ "&appKey=" + Constants.APPKEY_ANDROID;				
			FetchConsumerGetRequestor taskFetchProfile = new FetchConsumerGetRequestor(context.getActivity(), "validateAndFetchSubscriber", context, userName, password);
			taskFetchProfile.setMessageLoading("Getting remote JSON...");
			String[] url = null;
			url = new String[] {remoteJsonUrlValidate};
			taskFetchProfile.execute(url);

		}
		return user;
	}
	
	/**
	 * Same local-then-remote flow as the first overload, but the target is a fragment instance, so
	 * a local match starts the session through the fragment-replacement overload of
	 * startUserSession. The id parameter is not read in the body.
	 */
	public static User authenticate(BaseFragment context, BaseFragment toActivity, String userName, String password, String fullname, String emailId, String homeLatLon, boolean isTest, int id) throws NotConnectedException, ValidationException{
		User user= null;
		try{
			//check if user is present locally
			user = ProfileDataManager.authenticate(context.getActivity().getApplicationContext(), userName, password);
 
		}catch(ValidationException ex){
			throw ex;
		}
		//if user not present locally, call service for remote authentication
		if(user != null){
			//if local credential exists, start session
			ProfileServiceManager.startUserSession(context,toActivity, user, true);
		}else{
			//check for network connection
			if(!NetworkConnection.isNetworkConnected(context.getActivity())){
				throw new NotConnectedException(context.getResources().getString(R.string.alert_no_connection_authLater));
			}
			String uname = Uri.encode(userName);
			String pwd = Uri.encode(password);
			String remoteJsonUrlValidate = "uname=" + uname + "&pwd=" + pwd+"&appKey=" + Constants.APPKEY_ANDROID+"&providerName=" + Constants.PROVIDER_NAME;				
			FetchConsumerGetRequestor taskFetchProfile = new FetchConsumerGetRequestor(context.getActivity(), "validateAndFetchSubscriber", context, userName, password, fullname, emailId, homeLatLon, isTest);
			taskFetchProfile.setMessageLoading("Getting remote JSON...");
			String[] url = null;
			url = new String[] {remoteJsonUrlValidate};
			taskFetchProfile.execute(url);

		}
		return user;
	}
	
	/**
	 * Writes the user's credentials and profile flags to BhramarLogin and does nothing if context
	 * or user is null. UID is written only when isOrderId is true; otherwise any earlier UID
	 * stays, or getUserIdInSession falls back to -1, and then isUserInSession reports false.
	 */
	public static void createUserSession(Context context, User user, boolean isOrderId){
		if (context != null && user != null) {
			SharedPreferences spref = context.getSharedPreferences(
					"BhramarLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor edtr = spref.edit();
			edtr.putString("UNAME", user.getUserName());
			edtr.putString("PASSWORD", user.getPassword());
			edtr.putString("ORDERID", user.getOrderId());
			edtr.putString("ROLE", user.getRole());
			edtr.putString("ISACTIVE", user.getIsActive());
			edtr.putString("ISACTIVEINGROUP", user.getIsActiveInGroup());
			edtr.putString("AGENT", user.getAgentsName());
			edtr.putString("MENTOR", user.getMentor());
			if(isOrderId){
				edtr.putInt("UID", user.getId());
			}
			// commit writes synchronously, so code that reads these keys right afterwards, such as
			// isUserInSession inside resumeUserSession, sees the new values.
			edtr.commit();
		}	
	}

	/**
	 * Save in shared preference, start client server session for data communication
	 * @param fragmentActivity
	 * @param toActivityClass
	 * @param user
	 */
	public static void startUserSession(final BaseFragment fragmentActivity, Class<? extends BaseFragment> toActivityClass, final User user, boolean isOrderId){
		
		//save in shared preference
		createUserSession(fragmentActivity.getActivity(), user, isOrderId);
		// Only this Class-based overload calls changeServiceStatus; the fragment overload below
		// goes straight from saving preferences to resuming.
		SettingFragment.changeServiceStatus(fragmentActivity.getActivity().getApplicationContext(), true);
		
		
		//start() client server session for data communication
		resumeUserSession(fragmentActivity.getActivity(), toActivityClass);
	}
	
	/**
	 * Saves the session, then swaps in the given fragment, passing user.getId() through as the id
	 * argument of FragmentControl.replaceFragment.
	 */
	public static void startUserSession(final BaseFragment fragmentActivity, BaseFragment toActivityClass, final User user, boolean isOrderId){
		
		//save in shared preference
		createUserSession(fragmentActivity.getActivity(), user, isOrderId);
		
		
		//start() client server session for data communication
		resumeUserSession(fragmentActivity,toActivityClass,user.getId());
	}
	
	/**
	 * Resume client server session for data communication by opening the home activity in place of fromActivity
	 * @param fromActivity
	 * @param toActivityClass
	 */
	public static void resumeUserSession(Activity fromActivity, Class<? extends BaseFragment> toActivityClass){
		
		try {
			// The intent always targets HomeActivity; toActivityClass is not read in this body.
			Intent intent = new Intent(fromActivity.getApplicationContext(),HomeActivity.class);
			// With CLEAR_TOP plus SINGLE_TOP, an existing HomeActivity in the task has the
			// activities above it removed and receives this intent, instead of a second copy being
			// created.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			fromActivity.startActivity(intent);
			// Finishing the calling activity removes it from the back stack, so Back from the home
			// screen does not return to it.
			fromActivity.finish();
		} catch (Exception e) {
			// Any failure to start the activity is only printed; the caller carries on as if the
			// switch happened.
			e.printStackTrace();
		}
	}
	
	/**
	 * Resume client server session for data communication
	 * @param fromFragment
	 * @param toActivityClass
	 * @param id
	 */
	public static void resumeUserSession(BaseFragment fromFragment, BaseFragment toActivityClass, int id){
		
		// The fragment is replaced before the session check, so the screen changes even when no
		// sync requests follow.
		FragmentControl.replaceFragment(fromFragment.getSherlockActivity(), toActivityClass, id);
		
		// The follow-up requests run only when preferences hold a username and a UID above 0 and
		// the device is online.
		if (ProfileServiceManager.isUserInSession(fromFragment.getActivity().getApplicationContext())
				&& NetworkConnection
						.isNetworkConnected(fromFragment.getActivity().getApplicationContext())) {
			
			fetchFriendRequest(fromFragment);
			// Sync updates if any on session resuming.
			UpdatesDataManager.readFromSynch(fromFragment.getActivity());
			// Credentials are read back from preferences rather than passed in, so
			// createUserSession must already have committed them.
			String remoteJsonUrlgroups = "uname="
    				+ Uri.encode(getUserNameInSession(fromFragment.getActivity()))
    				+ "&pwd="
    				+ Uri.encode(getUserPasswordInSession(fromFragment.getActivity()))
    				+ "&appKey=" + Constants.APPKEY_ANDROID + "&getOpenUpdates="
    				+ Constants.getOpenUpdates;
    		// The group-categories task runs asynchronously alongside the two friend-request tasks
    		// started by fetchFriendRequest.
    		FetchGroupGetRequesterTask taskFetchGroups = new FetchGroupGetRequesterTask(fromFragment.getActivity(), "getGroupCategories");
    		taskFetchGroups.execute(new String[] { remoteJsonUrlgroups });
		}
	}
	
	
	
	/**
	 * Remove current user session
	 * @param context
	 */
	public static void clearUserSession(final Context context){
		
		//remove locally saved credentials or session info from shared preference
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		// Keys are overwritten with null, 0 or -1 instead of removed, so the getters return the
		// same defaults as on first install; UID -1 is what makes isUserInSession false
		// afterwards.
		SharedPreferences.Editor edtr = spref.edit();
		edtr.putString("UNAME", null);
		edtr.putString("PASSWORD", null);
		edtr.putString("ORDERID", null);
		edtr.putInt("UID", -1);
		edtr.putInt("MSGCOUNT", 0);
		edtr.putInt("HOME", 0);
		edtr.putInt("ISGROUPMEMBER", 0);
		edtr.putString("ROLE", null);
		edtr.putString("ISACTIVE", null);
		edtr.putString("ISACTIVEINGROUP", null);
		edtr.putLong("DATEVALIDATOR", 0);
		edtr.putString("AGENT", null);
		edtr.putString("MENTOR", null);
		edtr.commit();
		// The second preferences file is emptied completely, unlike BhramarLogin, where keys such
		// as CONV_ID, GCM_CONV_NO and IS_PATIENT_REG survive logout.
		SharedPreferences prefs = context.getSharedPreferences("prefrenceSlider", 0);
		SharedPreferences.Editor sliderEdtr = prefs.edit();
		sliderEdtr.clear().commit();
		
		//cancel all notification of updates
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification ids 1 and 0 are cancelled; notifications posted under any other id
		// stay visible.
		nm.cancel(1);
		nm.cancel(0);
		
		//redirect to login activity
		Intent intent = new Intent(context, BhramarLoginActivity.class);
		// NEW_TASK is needed because the context may not be an Activity, and Android refuses
		// startActivity from a non-Activity context without it. CLEAR_TOP drops anything above an
		// existing login activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A boolean extra "Exit" set to true is attached to the login intent.
		intent.putExtra("Exit", true);
		context.startActivity(intent);
	}

	
	/**
	 * Return username of user in session
	 * @param context
	 * @return
	 */
	public static String getUserNameInSession(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		// Null on first run and after clearUserSession, which isUserInSession treats as "not
		// logged in".
		String userName = spref.getString("UNAME", null);
		return userName;
	}


	/**
	 * Return user password of user in session
	 * @param context
	 * @return
	 */
	public static String getUserPasswordInSession(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		String password = spref.getString("PASSWORD", null);
		return password;
	}
	
	/**
	 * Return local id of user in session
	 * @param context
	 * @return
	 */
	public static int getUserIdInSession(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		// Returns -1 when no UID was ever stored or after logout.
		int uid = spref.getInt("UID", -1);
		return uid;
	}
	
	/**
	 * Return order id of user in session
	 * @param context
	 * @return
	 */
	public static String getUserOrderIdInSession(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		// Null unless createUserSession stored an order id.
		return spref.getString("ORDERID", null);
	}
	
	
	/**
	 * Returns the raw role string; getIsUserDoctor compares it against exact role names.
	 */
	public static String getUserRoleInSession(Context context) {
		
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		return spref.getString("ROLE", null);
	}

	/**
	 * Only the exact lowercase string "true" counts as active; null, "TRUE" and "1" all give
	 * false.
	 */
	public static boolean isUserActiveInSession(Context context) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		String isActive = spref.getString("ISACTIVE", null);
		if (isActive != null && isActive.equals("true")) {
			return true;
		}		
		return false;	
	}
	
	/**
	 * Unlike isUserActiveInSession, a missing value counts as active, so right after
	 * clearUserSession this returns true. A stored value is active only if it equals "true".
	 */
	public static boolean isUserActiveInGroup(Context context) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		String isActive = spref.getString("ISACTIVEINGROUP", null);
		if (isActive == null) {
			return true;
		} 
		return "true".equals(isActive);
	}
	
	public static String getUserAGENTNameInSession(Context context) {
		
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		return spref.getString("AGENT", null);
	}

	public static String getUserMENTORNameInSession(Context context) {

		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		return spref.getString("MENTOR", null);
	}

	/**
	 * Stores the current time in epoch milliseconds; clearUserSession resets it to 0.
	 */
	public static void validatedToday(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		long date = new Date().getTime();
		SharedPreferences.Editor edtr = spref.edit();
		edtr.putLong("DATEVALIDATOR", date);
		edtr.commit();
	}
	
	public static long getLastValidatedDate(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		// Returns 0 when no validation was ever recorded or after logout.
		return spref.getLong("DATEVALIDATOR", 0);
	}
	
	public static int getMessageCount(Context context) {
		// get sharedPref
		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		// Returns 0 by default; clearUserSession also resets this key to 0.
		return spref.getInt("MSGCOUNT", 0);
	}
	
	/**
	 * Check if user is in session i.e. active user
	 * @param context
	 * @return
	 */
	public static boolean isUserInSession(Context context) {
		// Both parts are required: a stored username with UID 0 or -1 still yields false.
		if (context != null && getUserNameInSession(context) != null
				&& getUserIdInSession(context) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Register user on remote server
	 * @param activity
	 * @param user
	 * @throws ValidationException
	 * @throws NotConnectedException
	 */
	public static void createUserOnServerAndDevice(final BaseFragment activity, final User user) throws ValidationException, NotConnectedException{
		
		//validate input object, check for null
		if(user != null && activity != null){
			
			//check for internet connection on device, else throw exception
			if(NetworkConnection.isNetworkConnected(activity.getActivity())){
				
				//submit data to server
				try{
		                // A fixed template of empty elements is sent as detailsXml at
		                // registration; none of the user's fields are put into it.
		                String xml_needToChange = "<root>"+
									   "<motherName></motherName>"+
									   "<fatherName></fatherName>"+
									   "<doctorInCharge></doctorInCharge>"+
									   "<dateOfAdmission></dateOfAdmission>"+
									   "<ageAtAdmission></ageAtAdmission>"+
									   "<weightAtAdmission></weightAtAdmission>"+
									   "<dob></dob>"+
									   "<typeOfAdmission></typeOfAdmission>"+
									   "<pastMedication></pastMedication>"+
									   "<pastDurationOfMedication></pastDurationOfMedication>"+
									   "<pastOtherInfo></pastOtherInfo>"+
									   "<bloodGroup></bloodGroup>"+
									   "<currLastHb></currLastHb>"+
									   "<atAdDiagnosis></atAdDiagnosis>"+
									   "<atAdDate></atAdDate>"+
									   "<atAdTime></atAdTime>"+
									   "<atAdPhysician></atAdPhysician>"+
									   "<atAdSignature></atAdSignature>"+
									   "</root>";
					// The registration body carries the account fields plus providerName; the
					// profile details come only from the template above.
					JSONStringer js = new JSONStringer()
											.object()
											.key("fullName").value(user.getName())
											.key("userName").value(user.getUserName())
											.key("password").value(user.getPassword())
											.key("emailAddress").value(user.getEmailId())
											.key("homeLocationLatlon").value(user.getHomeLatLon())
											.key("detailsXml").value(xml_needToChange.toString())
											.key("providerName").value(Constants.PROVIDER_NAME)
											.key("mobileNumber").value(user.getMobileNumber())
											.endObject();
					// The JSON text becomes the request entity, and its content type,
					// "application/json", is passed separately to the requestor.
					StringEntity requestEntity = new StringEntity(js.toString());
				// submit data to server to register the user
				CreateConsumerPostRequestor taskFetchProfile = new CreateConsumerPostRequestor("createConsumer", requestEntity,
							"application/json",activity, activity, user);
					String[] url=null;
					 // The empty argument array means no query string is used; everything travels
					 // in the posted entity.
					 url = new String[] {};
					taskFetchProfile.execute(url);
				}catch (Exception ex) {
				}
			}else{
				// Offline registration is refused before any request object is created.
				throw new NotConnectedException(activity.getResources().getString(R.string.alert_no_connection));
			}
		}else{
			// A null user or a null fragment is reported as a validation error, not as a
			// connectivity error.
			throw new ValidationException("Invalid parameters specified to register user");
		}
	}

	
	/**
	 * Creates user and associated data locally on device
	 */
	public static void createUserOnDevice(Activity activity, User user) throws ValidationException {
		// Stores a user fetched or created elsewhere, together with its settings, interests and
		// friends, in the device database.
		if (user != null && activity != null) {
			try{
				// The local row id is cast to int and written back onto the user, so the settings,
				// interests and friends below are all keyed to it.
				int uid = (int) ProfileDataManager.createUser(activity.getApplicationContext(), user);
				user.setId(uid);

				SharedPreferences spref = activity.getApplicationContext()
						.getSharedPreferences("BhramarLogin",
								Context.MODE_PRIVATE);
				// Reads the int under key "GROUP" with default 0. Only the value 1 makes
				// defaultHome 1; any other value keeps it at 0.
				int isGroupMember = spref.getInt("GROUP", 0);

				int defaultHome = 0;
				if (isGroupMember == 1) {
					defaultHome = 1;
				}
				// Settings are created before interests and friends, using the home page chosen
				// just above.
				Settings s = new Settings(user, defaultHome);
				SettingsDataManager.createSettings(activity.getApplicationContext(), s, user);

				ArrayList<Interest> requirements = user.getInterests();
				if (requirements != null && !requirements.isEmpty()) {
					// Each interest gets the new uid, and a failure on one is swallowed so the
					// remaining interests are still saved.
					for (Interest interest : requirements) {
						interest.setUid(uid);
						try {
							InterestsServiceManager.saveAsInterestInDeviceDb(activity.getApplicationContext(), interest.getKeyword(),uid);
						} catch (Exception e) {
						}
					}
				}
				
				ArrayList<Friend> friendsArray = user.getFriends();
				if (friendsArray != null && !friendsArray.isEmpty()) {
					// Friends are saved one at a time under the same uid, and a failure on one
					// friend does not stop the rest.
					for (Friend friend : friendsArray) {
						try {
							FriendServiceManager.saveAsFriendInDeviceDb(activity.getApplicationContext(), friend,uid);
						} catch (Exception e) {
						}
					}
				}
			}catch(Exception ex){return;}
		} else {
			// A null user or activity is a validation error; failures after this check are
			// swallowed and the method simply returns.
			throw new ValidationException("Invalid parameters specified to import user to device");
		}
	}


	/**
	 * Update user profile on remote server
	 * @param fragmentActivity
	 * @param user
	 * @throws ValidationException
	 * @throws NotConnectedException
	 */
	public static void updateUserOnServerAndDevice(final BaseFragment fragmentActivity, final User user)throws ValidationException, NotConnectedException{

		//validate input object, check for null
		if(user != null && fragmentActivity != null){
			
			//check for internet connection on device, else throw exception
			if(NetworkConnection.isNetworkConnected(fragmentActivity.getActivity().getApplicationContext())){

				//submit data to server
				try{
					// Chooses the details XML. If a diabetic user is attached, it is rebuilt from
					// current data by makeXML; otherwise the stored detailsXml is reused; if
					// neither exists, it is sent empty.
					String xml = "";
					if(user.getDiabeticUser()!= null)
					xml = makeXML(user,user.getDiabeticUser().getArrayListTests());
					else if(user.getDetailsXml() != null)
					xml = user.getDetailsXml();
					
					// isMarried is true only when marital equals "1". isPublic is true unless
					// chkProfile is exactly "Private", so a null value makes the profile public.
					JSONStringer js = new JSONStringer()
											.object()
											.key("fullName").value(user.getName())
											.key("userName").value(user.getUserName())
											.key("password").value(user.getPassword())
											.key("id").value(user.getUidOnServer())
											.key("mobileNumber").value(user.getMobileNumber())
											.key("emailAddress").value(user.getEmailId())
											.key("age").value(user.getAge())
											.key("education").value(user.getEducation())
											.key("profession").value(user.getProfession())
											.key("isMarried").value("1".equals(user.getMarital())?true:false)
											.key("deviceId").value(user.getGcmRegistrationId())
											.key("gender").value(user.getGender())
											.key("isPublic").value(!"Private".equals(user.getChkProfile())?true:false)
											.key("providerName").value(Constants.PROVIDER_NAME)
											.key("appKey").value("ANDROID")
											.key("appVersion").value(Constants.APPVERSION)
											.key("detailsXml").value(xml.toString())
											.key("lastName").value(user.getLastName())
											.key("designation").value(user.getDesignation())
											.key("organizationName").value(user.getWorkplace())
											.key("address").value(user.getCity());
											
											// homeLocationLatlon is left out of the body when it
											// is null or empty, not sent as a blank value.
											if (user.getHomeLatLon() != null
													&& !"".equals(user.getHomeLatLon())) {
												js.key("homeLocationLatlon").value(
														user.getHomeLatLon());
											}
											// endObject must follow the optional key, or the JSON
											// text would be incomplete when toString is called.
											js.endObject();				
					StringEntity requestEntity = new StringEntity(js.toString());

					// submit updated profile to server
					EditConsumerPostRequestor taskFetchProfile = new EditConsumerPostRequestor("editConsumer", requestEntity,
								"application/json",fragmentActivity.getActivity().getApplicationContext(), fragmentActivity,
							user);
				
					String[] url=null;
					 url = new String[] {};
					taskFetchProfile.execute(url);


				}catch (Exception e) {
					e.printStackTrace();
					// Any failure while building the body or starting the task becomes a
					// ValidationException; the original cause is only printed.
					throw new ValidationException("Unable to update user profile");
				}
			}else{
				throw new NotConnectedException(fragmentActivity.getActivity().getResources().getString(R.string.alert_no_connection));
			}
		}else{
			throw new ValidationException("Invalid parameters specified to update user profile");
		}
	}
	/**
	 * Returns "<root>" followed by the diabetic fields, then the test tags, then the medicine
	 * histories, then "</root>". Each section is built in its own try, so a failure leaves that
	 * section empty instead of aborting. It returns null if the test section throws.
	 */
	public static String makeXML(User user, ArrayList<Test> testNames){
		String xml = null;
			try{
				StringBuffer med = new StringBuffer();
				String xmlDibeticUser = "";
				try {
					if (user.getMedicinesList() != null
							&& user.getMedicinesList().size() > 0) {

						// Medicines are numbered from 1; for example, two entries give
						// <medicineHistory1>…</medicineHistory1><medicineHistory2>…</medicineHistory2>.
						// Their text is not passed through encodeString.
						for (int i = 0; i < user.getMedicinesList().size(); i++) {
							try {
								String medi = makeMedicine(user.getMedicinesList()
										.get(i));
								med.append("<medicineHistory" + (i + 1) + ">"
										+ medi + "</medicineHistory" + (i + 1) + ">");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				
				// Without a diabetic user, xmlDibeticUser stays "" and only the tests and
				// medicines go into the root.
				if(user.getDiabeticUser()!= null){
			
				try {
					// Every field value goes through BaseFragment.encodeString before insertion.
					// The six vital min and max pairs are always written as 0.
					xmlDibeticUser = "<weightAtAdmission>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getWeightAtAdmission())
							+ "</weightAtAdmission><dob>"
							+ BaseFragment.encodeString(user.getDiabeticUser().getDob())
							+ "</dob><diabetesSince>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getDiabetesSince())
							+ "</diabetesSince><sleepTime>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getSleepTime())
							+ "</sleepTime><wakeUpTime>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getWakeUpTime())
							+ "</wakeUpTime><contraIndications>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getContraIndications())
							+ "</contraIndications><tobacco>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getTobacco())
							+ "</tobacco><tvWatchDuration>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getTvWatchDuration())
							+ "</tvWatchDuration><stress>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getStress())
							+ "</stress><alcohol>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getAlcohol())
							+ "</alcohol><currExcercise>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getCurrExcercise())
							+ "</currExcercise><remarks>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getRemarks())
							+ "</remarks><getDiagnosedHow>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getDiagnosedHow())
							+ "</getDiagnosedHow><getSignificantStress>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getSignificantStress())
							+ "</getSignificantStress><getTakingInsulin>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getTakingInsulin())
							+ "</getTakingInsulin><familyHistory>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getFamilyHistory())
							+ "</familyHistory><height>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getHeight())
							+ "</height><weightAtEnd>"
							+ BaseFragment.encodeString(user.getDiabeticUser()
									.getWeightAtEnd())
							+ "</weightAtEnd><vital1Min>0</vital1Min><vital1Max>0</vital1Max>"
							+ "<vital2Min>0</vital2Min><vital2Max>0</vital2Max>"
							+ "<vital3Min>0</vital3Min><vital3Max>0</vital3Max>"
							+ "<vital4Min>0</vital4Min><vital4Max>0</vital4Max>"
							+ "<vital5Min>0</vital5Min><vital5Max>0</vital5Max>"
							+ "<vital6Min>0</vital6Min><vital6Max>0</vital6Max>";

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				if(testNames !=null && testNames.size()>0){
					try {
						// The loop length comes from the tag array, not from testNames; tag i is
						// paired with testNames.get(i). If testNames is shorter, get throws, the
						// catch prints it and xml stays null.
						int length = Constants.TestNameAll_TAG.length;
						StringBuffer buffer = new StringBuffer();
						for(int i=0; i <length ; i++){
							String test_tag = Constants.TestNameAll_TAG[i];
							// Each Test is turned into text with toString before it is encoded.
							String value = testNames.get(i).toString();
							buffer.append("<").append(test_tag).append(">").append(BaseFragment.encodeString(value)).append("</").append(test_tag).append(">");
						}
						// The test tags sit between the diabetic fields and the medicine
						// histories.
						xml = "<root>"+xmlDibeticUser+buffer.toString()+med.toString()+"</root>";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// With no tests, the root holds only the diabetic fields and the medicines.
					xml = "<root>"+xmlDibeticUser+med.toString()+"</root>";
				}
			}catch(Exception ex){ex.printStackTrace();}
		return xml;
	}
	
	
	/**
	 * Joins name, dosage, frequency and instruction with "#@#" in that order; for example "A",
	 * "10mg", "daily", "after food" gives "A#@#10mg#@#daily#@#after food". A null field is
	 * appended as the text "null".
	 */
	private static String makeMedicine(Medicines medicines) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(medicines.getMedicineName());
		stringBuffer.append("#@#");
		stringBuffer.append(medicines.getMedDossages());
		stringBuffer.append("#@#");
		stringBuffer.append(medicines.getMedFrequency());
		stringBuffer.append("#@#");
		stringBuffer.append(medicines.getMedInstruction());
		return stringBuffer.toString();
	}

	/********************************** Remote service calls startup **********************************/
	
	private static void fetchFriendRequest(BaseFragment fragment){
		// The application context is passed to both tasks, and the fragment is also passed to
		// each.
		Context context = fragment.getActivity().getApplicationContext();
		String uname = getUserNameInSession(context);
		try {
			// The first request asks for requests where the session user is the "requested" party;
			// each request sits in its own try, so a failure here does not stop the second one.
			String path = "requested=" + Uri.encode(uname) + "&pwd=" + Uri.encode(getUserPasswordInSession(context));
			GetFriendRequestsGetRequester getRequester = new GetFriendRequestsGetRequester(context, "getFriendRequests", fragment);
			getRequester.setMessageLoading("Getting remote JSON...");
			getRequester.execute(new String[] { path });
		} catch (Exception e) {}
		
		try {
			String remoteJsonUrlgroups = "requestor=" + Uri.encode(uname)
					+ "&pwd=" + Uri.encode(getUserPasswordInSession(context)) + "&appKey="
					+ Constants.APPKEY_ANDROID;
			// The second request asks for the status of requests the session user sent, naming the
			// user as "requestor" and adding appKey.
			FetchFriendRequestStatusGetRequester taskFetchProfile = new FetchFriendRequestStatusGetRequester(context, "getFriendRequestsStatus", fragment, uname);
			taskFetchProfile.setMessageLoading("Getting remote JSON...");
			String[] url = null;
			url = new String[] { remoteJsonUrlgroups };
			taskFetchProfile.execute(url);			
		} catch (Exception e) {}
	}
	
	/********************************** Remote service calls end **********************************/
	
	public static void saveHomePage(Context context, int home) {
		// -1 means "no choice" and is ignored. Otherwise the static
		// InboxFragment.CURRENTLY_DISPLAYING is updated as well, so the in-memory and stored home
		// pages agree.
		if (context != null && home != -1) {
			InboxFragment.CURRENTLY_DISPLAYING = home;
			SharedPreferences spref = context.getSharedPreferences(
					"BhramarLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor edtr = spref.edit();
			edtr.putInt("HOME", home);
			edtr.commit();
		}
	}

	public static void saveIsGroup(Context context, int isGroup) {

		// -1 is ignored. The value 1 also sets the saved home page to 1; any other value leaves
		// HOME unchanged.
		if (context != null && isGroup != -1) {
			SharedPreferences spref = context.getSharedPreferences(
					"BhramarLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor edtr = spref.edit();
			edtr.putInt("ISGROUPMEMBER", isGroup);
			edtr.commit();
			int defaultHome = 0;
			if (isGroup == 1) {
				defaultHome = 1;
				saveHomePage(context, defaultHome);
			}
		}
	}
	
	public static int getUserIsGroup(Context context) {

		SharedPreferences spref = context.getSharedPreferences(
				"BhramarLogin", Context.MODE_PRIVATE);
		// Returns 0 before saveIsGroup runs and after logout.
		return spref.getInt(
				"ISGROUPMEMBER", 0);
	}

	public static ArrayList<Medicines> makeMedicinesList(String xmlString) {
		// The string is turned into bytes with the platform default charset before parsing; a null
		// xmlString throws NullPointerException here.
		InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
		return XMLParser.parseMedicines(stream);
	}
	public static DiabeticUser makeDiabeticUser(String xmlString) {
		// Same byte-stream wrapping as makeMedicinesList, but the result is the single diabetic
		// profile parsed by XMLParser.parse.
		InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
		return XMLParser.parse(stream);
	}
	
	/**
	 * True only for the exact, case-sensitive roles "Approver" or "Administrator"; a null role
	 * gives false.
	 */
	public static boolean getIsUserDoctor(Context context) {
		String role = getUserRoleInSession(context);
		if (role != null
				&& (role.equals("Approver") || role.equals("Administrator"))) {
			return true;
		}
		return false;

	}
	
	public static void setGcmConversationNumber(Context context, int conversationDeleveredNo) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtr = spref.edit();
		// Stored under GCM_CONV_NO in BhramarLogin; clearUserSession does not reset this key.
		edtr.putInt("GCM_CONV_NO", conversationDeleveredNo);
		edtr.commit();
	}
	
	public static void setGcmMessagesNumber(Context context, int newMessageUnreadNo) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtr = spref.edit();
		edtr.putInt("GCM_MSG_NO", newMessageUnreadNo);
		edtr.commit();
	}
	
	public static void setConvoID(Context context, String convoID) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtr = spref.edit();
		// The conversation id survives logout because clearUserSession does not touch CONV_ID.
		edtr.putString("CONV_ID", convoID);
		edtr.commit();
	}
	
	public static String getConvoID(Context context) {
		
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		return spref.getString("CONV_ID", null);
		
	}
		
	public static int getGcmConversationNumber(Context context) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		// Returns 0 until setGcmConversationNumber has stored a value.
		return spref.getInt("GCM_CONV_NO",0);
		
	}
	
	public static int getGcmMessagesNumber(Context context){
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		// Returns 0 until setGcmMessagesNumber has stored a value.
		return spref.getInt("GCM_MSG_NO",0);
	}
	
	public static void setIsNewMessagesInTimer(Context context, boolean isNewMessagesInTimer) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtr = spref.edit();
		// A single boolean flag in BhramarLogin, overwritten on every call.
		edtr.putBoolean("IS_NEW_IN_TIMER", isNewMessagesInTimer);
		edtr.commit();
	}
	
	public static boolean getNewMessagesInTimer(Context context) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		return spref.getBoolean("IS_NEW_IN_TIMER",false); // default value for the first use.
		
	}
	
	public static void setIsPatientLoginAutoregister(Context context, boolean isPatientLogin) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtr = spref.edit();
		// Kept across logout, since clearUserSession does not reset IS_PATIENT_REG.
		edtr.putBoolean("IS_PATIENT_REG", isPatientLogin);
		edtr.commit();
	}
	
	public static boolean getPatientLoginAutoregister(Context context) {
		SharedPreferences spref = context.getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
		return spref.getBoolean("IS_PATIENT_REG",false); // default value for the first use.
		
	}	
}
