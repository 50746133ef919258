/*
 * Receives Google Cloud Messaging callbacks for the app. On registration it stores the new id on
 * the session user and posts that user's whole profile to the server; on unregistration it tells
 * the server only if the device was registered there. Each incoming message with a UID becomes a
 * PushMessage and is routed by its TYPE extra: friend requests (1, 2), chat (3), prescriptions and
 * vitals (4) or pending messages (5). Most branches first check that the push UID matches the
 * server id of the session user. They then reload the visible fragment, raise a notification,
 * start a background service or fetch data.
 */
package com.dalsarex.bhramar.diabetes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.EditConsumerPostRequestor;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.data.FriendDataManager;
import com.dalsarex.bhramar.social.server.FetchFriendRequestStatusGetRequester;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.common.TimerIntentService;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.gcmManagement.ServerUtilities;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.PushMessage;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The base class delivers registration, unregistration, message and error intents to the on* hooks
 * below.
 */
public class GCMIntentService extends GCMBaseIntentService{
	
	private static final String TAG = "GCMIntentService";
	/**
	 * Set only by onRegistered; onMessage declares a local variable with the same name instead.
	 */
	private String userName = null;
	public GCMIntentService() {
		// Passes the sender id that the base class uses when it handles registration.
		super("YOUR_GCM_SENDER_ID");
		System.out.println("GCMBaseIntentService  GCMIntentService");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("GCMBaseIntentService  onStartCommand");
		// Only logs; the start mode comes unchanged from the base service.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The new User is replaced by the stored record; if reading it throws ValidationException,
		// the method returns without storing or sending the id.
		User user = new User();
		userName = ProfileServiceManager.getUserNameInSession(context);
		try 
		{
			user = ProfileDataManager.readUser(getApplicationContext(), userName, null);
		} catch (ValidationException e1) 
		{
			e1.printStackTrace();
			return;
		}
		try 
		{
			// The id must be set before sending because the request body takes deviceId from
			// getGcmRegistrationId().
			user.setGcmRegistrationId(registrationId);
			sendGcmRegIdOnServerAndDevice(context, user);
		}
		catch (ValidationException | NotConnectedException e) 
		{
			// Failures are only logged, so no retry is made here.
			Log.e(TAG, "Could not send registration id to server", e);
		}
	}

	/**
	 * Serialises the full profile into a JSON body and starts an editConsumer request that also
	 * receives the User. A null user throws ValidationException, while encoding or JSON errors are
	 * swallowed and nothing is sent.
	 */
	private static void sendGcmRegIdOnServerAndDevice(Context context, User user) 
			throws ValidationException, NotConnectedException
			 {
		if (user == null)
		{
			throw new ValidationException("Invalid parameters specified to update user profile");
		}
		try 
		{
			// isMarried is true only for the marital value "1". isPublic is false only for exactly
			// "Private", so a null choice counts as public. deviceType is always the string "0".
			JSONStringer sub = new JSONStringer()
			.object()
			.key("fullName")
			.value(user.getName())
			.key("lastName")
			.value(user.getLastName())
			.key("userName")
			.value(user.getUserName())
			.key("password")
			.value(user.getPassword())
			.key("id")
			.value(user.getUidOnServer())	
			.key("mobileNumber")
			.value(user.getMobileNumber())
			.key("emailAddress")
			.value(user.getEmailId())
			.key("age")
			.value(user.getAge())
			.key("education")
			.value(user.getEducation())
			.key("profession")
			.value(user.getProfession())
			.key("isMarried")
			.value("1".equals(user.getMarital()))
			.key("deviceId")
			.value(user.getGcmRegistrationId())
			.key("deviceType")
			.value("0")
			.key("gender")
			.value(user.getGender())
			.key("isPublic")
			.value(!("Private".equals(user.getChkProfile())))
			.endObject();

			StringEntity entity = new StringEntity(sub.toString());

			EditConsumerPostRequestor editRequest = new EditConsumerPostRequestor(
					"editConsumer", entity, 
					"application/json", context, null, user);
			editRequest.execute(new String[0]);
		} 
		catch (UnsupportedEncodingException | JSONException e) 
		{
		}
	}
	
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// The server is told only when the registrar has recorded a server-side registration;
		// otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) 
		{
			ServerUtilities.unregister(context, registrationId);
		} else 
		{
			Log.i(TAG, "Ignoring unregister callback");
		}
	}
	
	
	/**
	 * Method called on receiving a new message 
	 */
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		System.out.println("GCMBaseIntentService  onMessage");
		PushMessage pushMessage = new PushMessage();
		// UID gates the whole handler: a message without UID is ignored and is not even shown back
		// to the UI.
		String uid = intent.getExtras().getString("UID");
		String refreshTag = intent.getExtras().getString("REFRESH_TAGS");
		
		if (uid!= null){
		try{
		// A non-numeric UID leaves the push uid unset and skips the setters after it, since they
		// share one try block.
		pushMessage.setPushUid(Integer.parseInt(intent.getExtras().getString("UID")));
		pushMessage.setPushMsg(intent.getExtras().getString("MSG"));
		pushMessage.setPushType(intent.getExtras().getString("TYPE"));
		pushMessage.setPushTime(intent.getExtras().getString("TIME_SENT"));
		pushMessage.setPushTockens(intent.getExtras().getString("TOKENS"));
		}catch(NumberFormatException e){
			e.printStackTrace();
			
		}
		Log.i("GCM message", pushMessage.getPushMsg());
		
		String type = intent.getExtras().getString("TYPE");
		String [] tokan = null;
		try{
		// TOKENS is comma-separated, and the chat branch reads item 0 as the publication id and
		// item 1 as the conversation id. If TOKENS is missing, the split throws and tokan stays
		// null.
		tokan = intent.getExtras().getString("TOKENS").split(",");
		}catch(Exception e){e.printStackTrace(); }
		// Ring stays 1 when the settings of the session user cannot be read.
		int ring = 1;
		try{
		int userId = ProfileServiceManager.getUserIdInSession(context);
		Settings settings = SettingsDataManager.readSettings(context, userId );
		ring = settings.getRing();	
		}catch(Exception e){
			
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the top task, so the loops below run at most once.
		List< ActivityManager.RunningTaskInfo > alltasks = am.getRunningTasks(1);
				
		// The server-side id of the session user; each branch compares it with the push UID to
		// decide whether the message is addressed to this user.
		int uidOfServer = ProfileDataManager.readUserIdFromServer(context, ProfileServiceManager.getUserIdInSession(context));
		
		if ("1".equals(type) || "2".equals(type)) // to receive Friend Requests
		{
			try
			{
				// A message for another user, when the local server id is known (non-zero), is
				// stored in the database. A message for this logged-in user raises a notification,
				// with the parsed TYPE as its integer argument.
				if(uidOfServer != 0 && uidOfServer!=pushMessage.getPushUid()){
				FriendDataManager.insertPushMsgInToDB(context, pushMessage);
				}
				else if(uidOfServer == pushMessage.getPushUid() && ProfileServiceManager.isUserInSession(context)){
				NotificationHelper.generateNotification(context, 
						Integer.parseInt(pushMessage.getPushType()), 
						pushMessage.getPushMsg(), null);
				
				// Type 2 also fetches the status of friend requests, sending the session
				// credentials and the app key as the query string.
				if ("2".equals(type)){
					String userName = ProfileServiceManager.getUserNameInSession(this);
					
					String remoteJsonUrl = "requestor=" + Uri.encode(userName) + "&pwd=" + Uri.encode(ProfileServiceManager.getUserPasswordInSession(this)) + "&appKey=" + Constants.APPKEY_ANDROID;
				    FetchFriendRequestStatusGetRequester task =
				            new FetchFriendRequestStatusGetRequester(getApplicationContext(), "getFriendRequestsStatus", null, ProfileServiceManager.getUserNameInSession(getApplicationContext()));
				    task.setMessageLoading("Getting remote JSON...");
				    task.execute(new String[] {remoteJsonUrl});
				}
				}
				
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		else if ("3".equals(type)){
			//chat related notification
			if(uidOfServer == pushMessage.getPushUid() && ProfileServiceManager.isUserInSession(context) ){
			try{
				for( ActivityManager.RunningTaskInfo ar : alltasks){
					// Inside HomeActivity, a foreground ConversationsOnAPostFragment is reloaded
					// in place; any other fragment gets a chat notification instead.
					if(ar.topActivity.getClassName().equals("com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity")){
				 String s = HomeActivity.getInstance() != null ? FragmentControl.getActiveFragmentTag(HomeActivity.getInstance()) : null;
				 if(NotificationHelper.isAppInForeground(context) && "ConversationsOnAPostFragment".equals(s)){
					 ConversationsOnAPostFragment.onReload(context);
				 }
				 else{
					 String ms = BaseFragment.decodeString(pushMessage.getPushMsg());
					 
					 NotificationHelper.generateChatUpdateNotification(context, ms, pushMessage.getPushTockens(),103,ring,true);		
					 }
				 } else {
					 // Outside HomeActivity, the decoded message is both notified and followed by
					 // a fetch of the conversation's new messages.
					 String ms = BaseFragment.decodeString(pushMessage.getPushMsg());
					 

					 NotificationHelper.generateChatUpdateNotification(context, ms, pushMessage.getPushTockens(),103,ring,true);	
					
				// outside the home screen, fetch the new messages of the conversation
				try {
					
					String tockens = tokan[0];
					// A missing, blank or "0" publication id is sent as "-1"; for example, TOKENS
					// "0,57" gives publicationId=-1 and conversationId=57.
					if(tokan[0]==null||"0".equals(tokan[0].trim())||tokan[0].trim().isEmpty()){
						tockens = "-1";
					}
					String userName = ProfileServiceManager.getUserNameInSession(context);
					String remoteJsonUrl = "publicationId=" + tockens + "&toId=" + Uri.encode(userName)
							+ "&pwd=" + Uri.encode(ProfileServiceManager.getUserPasswordInSession(context))
							+ "&conversationId="+tokan[1]+"&count=100" + "&appKey=" + Constants.APPKEY_ANDROID;
					// The GCM instance of the requester gets the same user, publication and
					// conversation ids that the query string carries.
					FetchchatURL2Requester msgRequestorTask =
							FetchchatURL2Requester.getInstanceGCM(context, "getNewMessagesToMe", null,
									userName,tockens,tokan[1]);
					msgRequestorTask.execute(new String[] { remoteJsonUrl });
				} catch (Exception e) {
					e.printStackTrace();
				}							
					 }
					}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		}
		else if ("4".equals(type)){
			 //Bhramar prescriptions, vitals IF
			if(uidOfServer == pushMessage.getPushUid() && ProfileServiceManager.isUserInSession(context)){
				try{
				for (ActivityManager.RunningTaskInfo ar : alltasks){
					// The active fragment tag of HomeActivity decides the action, and a null tag
					// falls through to the service branch.
					String s = FragmentControl.getActiveFragmentTag(HomeActivity.getInstance());
					if(NotificationHelper.isAppInForeground(context)
							&& s != null 
							&& (s.equals("MessagesTrailFragment")
							|| s.equals("ConversationsOnAPostFragment") || s.equals("DetailFragment"))){
						if(s.equals("MessagesTrailFragment")){
							MessagesTrailFragment.onReload(context,false);						
							}
						else if(s.equals("ConversationsOnAPostFragment")){
							ConversationsOnAPostFragment.onReload(context);
						}
						else if(s.equals("DetailFragment")){
							// DetailFragment is forced to reload only when REFRESH_TAGS is
							// Prescription or Vitals.
							if(refreshTag != null && (refreshTag.equals("Prescription") || refreshTag.equals("Vitals"))){
								boolean mustReload = true;
								DetailFragment.onReload(context, mustReload);
							}else{
								boolean mustReload = false;
								DetailFragment.onReload(context, mustReload);
							}
						}
						
						// Sent after any of the three reloads so receivers of USER_ACTION get the
						// message tokens.
						Intent i5 = new Intent("com.dalsarex.bhramar.chat.ui.USER_ACTION");
						i5.putExtra("TOCKENS",pushMessage.getPushTockens());
						sendBroadcast(i5);
						
					}
					else if (!(s != null && s.equals("RestoreFragment"))){
					if(!isMyServiceRunning(TimerIntentService.class)){
					Intent serviceIntent = new Intent(context, TimerIntentService.class);
			    	startService(serviceIntent);
					}
					}
				}}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		else if ("5".equals(type))
		{
		if(uidOfServer == pushMessage.getPushUid() && ProfileServiceManager.isUserInSession(context) ){
		try{
		for( ActivityManager.RunningTaskInfo ar : alltasks)
		{
			// An open ViewMessagesToMeActivity is relaunched into a new, cleared task. Otherwise a
			// pending-chat notification is raised and the stored message count grows by one.
			if(ar.topActivity.getClassName().equals("com.dalsarex.bhramar.chat.ui.ViewMessagesToMeActivity")){
			Intent i = new Intent();
			i.setComponent(ar.topActivity);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i); 
			
			}else{			
			 NotificationHelper.generatePendingChatNotification(context, pushMessage.getPushMsg(), pushMessage.getPushTockens(),102);
			   int count = ProfileServiceManager.getMessageCount(context);
			   // A negative count is left as it is; a count of 3 is stored as 4 under MSGCOUNT in
			   // BhramarLogin.
			   if(count>=0){
			    SharedPreferences mPref = context.getSharedPreferences("BhramarLogin", 0);
		        final SharedPreferences.Editor edit = mPref.edit();
		        edit.putInt("MSGCOUNT", count+1);
		        edit.commit();
			   }

			} 
		} }catch(Exception e){
			e.printStackTrace();
		}
		}
		}
		
		// once intent is handled, displays the same message back to UI
		Constants.displayMessage(context, pushMessage.getPushMsg());
		}
		
	}


	/**
	 * The server's notice of deleted pending messages is ignored.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		
	}

	/**
	 * Errors are ignored; nothing is logged or retried here.
	 */
	@Override
	public void onError(Context context, String errorId) {
		
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Defers to the base class, whose return value decides whether the failed operation is
		// retried.
		return super.onRecoverableError(context, errorId);
	}
	
	 /**
	  * Scans every running service, with no limit because of Integer.MAX_VALUE, and matches by
	  * fully qualified class name; onMessage uses it so TimerIntentService is not started twice.
	  */
	 private boolean isMyServiceRunning(Class<?> serviceClass) {
	        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if (serviceClass.getName().equals(service.service.getClassName())) {
	                return true;
	            }
	        }
	        return false;
	    }
}
