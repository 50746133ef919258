/*
 * Runs an HTTP GET through the HttpGetRequestorTask base, an AsyncTask that yields a JSONObject,
 * for chat messages, and parses its "Messages" array into Message objects. It then hands them to
 * whichever screen or service started the request. The constructors and static factories record
 * that caller (a fragment, the home activity or the timer service) together with the publication
 * and conversation ids. onPreExecute stamps a start time and may show a spinner. For trail and
 * detail screens, onPostExecute stores the parsed messages through ChatServiceManager, refreshes
 * the matching conversation summary with updateCOPData, and then dispatches the result by fragment
 * type.
 */
package com.dalsarex.bhramar.chat.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.ui.MyFavoritesFragment;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.common.TimerIntentService;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.sherlocManagement.RestoreFragment;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchchatURL2Requester extends HttpGetRequestorTask{
	
	/**
	 * Receives the result only when no fragment branch matches and no activity was given, as with
	 * the first constructor.
	 */
	private TimerIntentService timerService;
	/**
	 * When true, a RestoreFragment caller gets doneWithFavoriteMSG instead of onTaskComplete.
	 */
	private boolean isFavourite = false;
	/**
	 * Created only by the constructor that takes a message id, so for every other task it stays
	 * null and the show and dismiss calls are skipped.
	 */
	private ProgressDialog pDialog;
	/**
	 * Set only by the HomeActivity constructor; when it is non-null, the final dispatch branch
	 * notifies nobody.
	 */
	private Activity activity;
	
	/**
	 * Leaves fragment null, so onPostExecute skips every fragment branch and reports to the timer
	 * service.
	 */
	public FetchchatURL2Requester(Context context, String url , TimerIntentService service) {
		super(context, url);
		this.context=context;
		this.timerService=service;
	}
	
	public FetchchatURL2Requester(Context context, String url , BaseFragment frag , String uName , boolean refresh , String publicationid, String conversationId) {
		super(context, url);
		this.context=context;
		this.uName=uName;
		fragment=frag;
		this.refresh=refresh;
		pubId=publicationid;
		//conversation lists only need the publication id
		if(!(fragment instanceof ConversationsOnAPostFragment)){
			convId=conversationId;
		}
	}
	
	/**
	 * The context comes from the fragment's activity, so the fragment must be attached when this
	 * runs or getActivity() returns null and the call fails.
	 */
	public FetchchatURL2Requester(BaseFragment frag , String url) {
		super(frag.getActivity().getApplicationContext(), url);
		context=frag.getActivity().getApplicationContext();
		fragment=frag;
	}
	
	public FetchchatURL2Requester(BaseFragment frag , String url , boolean isFavourite) {
		super(frag.getActivity().getApplicationContext(), url);
		context=frag.getActivity().getApplicationContext();
		fragment=frag;
		this.isFavourite=isFavourite;
	}
	
	public FetchchatURL2Requester(HomeActivity activity , String url) {
		super(activity.getApplicationContext(), url);
		context=activity.getApplicationContext();
		this.activity=activity;
	}
	
	/**
	 * Fixes refresh to false for all tasks created through the static factories.
	 */
	private FetchchatURL2Requester(Context context, String url , BaseFragment frag , String uName , String publicationid, String conversationId) {
		this(context, url, frag, uName, false, publicationid, conversationId);
	}
	
	/**
	 * The message id is passed back to MessagesTrailFragment.onTaskComplete, and the dialog is
	 * built on the fragment's activity, so the fragment must be attached.
	 */
	private FetchchatURL2Requester(Context context, String url , BaseFragment frag , String uName , String publicationid, String conversationId, long _messageId) {
		this(context, url, frag, uName, false, publicationid, conversationId);
		this.messageId = _messageId;
		pDialog=new ProgressDialog(fragment.getActivity());
		_onCreateDialog();
	}
	
	/**
	 * Each field holds the most recent task created for one kind of request.
	 */
	private static FetchchatURL2Requester selfConversations;
	private static FetchchatURL2Requester selfTrail;
	private static FetchchatURL2Requester selfDetail;
	private static FetchchatURL2Requester selfDetailTrail;
	private static FetchchatURL2Requester selfGCM;
	
	/**
	 * Always builds a new task and overwrites the stored one, whatever state the previous task is
	 * in.
	 */
	public static FetchchatURL2Requester getInstanceConversations(Context context, String url, BaseFragment frag , String uName , String publicationid, String conversationId){
		selfConversations = new FetchchatURL2Requester(context, url, frag, uName,publicationid,conversationId);
		return selfConversations;
	}
	
	public static FetchchatURL2Requester getInstanceTrail(Context context, String url, BaseFragment frag , String uName, String publicationid, String conversationId){
		selfTrail = new FetchchatURL2Requester(context, url, frag, uName,publicationid,conversationId);
		return selfTrail;
	}
	
	public static FetchchatURL2Requester getInstanceTrail(Context context, String url, BaseFragment frag , String uName, String publicationid, String conversationId, long messageId){
		selfTrail = new FetchchatURL2Requester(context, url, frag, uName,publicationid,conversationId, messageId);
		return selfTrail;
	}
	
	public static FetchchatURL2Requester getInstanceDetail(Context context, String url, BaseFragment frag , String uName , String publicationid, String conversationId){
		selfDetail = new FetchchatURL2Requester(context, url, frag, uName,publicationid,conversationId);
		return selfDetail;
	}

	public static FetchchatURL2Requester getInstanceDetailTrail(Context context, String url, BaseFragment frag , String uName , String publicationid, String conversationId){
		// Reuses the stored task unless none exists or it has FINISHED. A PENDING or RUNNING task
		// comes back unchanged, with its original url and fragment, so the arguments of this call
		// are ignored. An AsyncTask can execute only once, so callers must not execute a returned
		// task that is already running.
		if(selfDetailTrail == null || selfDetailTrail.getStatus() == AsyncTask.Status.FINISHED){
			selfDetailTrail = new FetchchatURL2Requester(context, url, frag, uName,publicationid,conversationId);
		}
		return selfDetailTrail;
	}
	
	public static FetchchatURL2Requester getInstanceGCM(Context context, String url, BaseFragment frag , String uName , String publicationid, String conversationId){
		// Same reuse rule as the detail trail factory, kept in a separate field so the two kinds
		// never share a task.
		if(selfGCM == null || selfGCM.getStatus() == AsyncTask.Status.FINISHED){
			selfGCM = new FetchchatURL2Requester(context, url, frag, uName,publicationid,conversationId);
		}
		return selfGCM;
	}
	
	/**
	 * Only configures the spinner; onPreExecute shows it. Cancelable lets the user dismiss it with
	 * the back key while the request continues.
	 */
	private void _onCreateDialog() {
		
		try{
			  
			  pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
			  pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			  pDialog.setCancelable(true);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	long time;
	@Override
	protected void onPreExecute() {
		try{ 
			super.onPreExecute();
			
			// Start time in milliseconds; onPostExecute overwrites it with the elapsed time.
			time = new Date().getTime();
			
			
			if(pDialog != null){
				pDialog.show();
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	String email,fullName,password;
	Bitmap bm;
	boolean refresh;
	boolean isExternal;
	String uName = null;
	String pubId = null;
	String convId = null ;
	BaseFragment fragment;
	private String friendsName;
	private long messageId;
	Context context;
	@Override
	protected void onPostExecute(JSONObject json) {
		// msg is set only on the timing failure path, and messages stays null when json is null or
		// parsing fails, so listeners must accept nulls.
		String msg = null;
		ArrayList<Message> messages = null;
		try{
			try{
				
				time = new Date().getTime() - time;
				Log.e("time Lagging for json comming", ""+time+"ms");
				
			}catch(Exception ex){
				msg = context.getResources().getString(R.string.try_after_sometime);
				return;
			}
			if(json != null){
				try{
					JSONObject jsonObject = json;
					// getJSONArray throws when the key is missing; the inner catch swallows that
					// and messages stays null.
					JSONArray messagesArray = jsonObject.getJSONArray("Messages");
					if (messagesArray != null) {
						// An empty array makes the parser return null, which is turned into a
						// ValidationException. For example, "Messages": [] ends with messages
						// still null.
						messages = formUsersChatFromJson(fragment,messagesArray , context);
						if(messages == null ){
							throw new ValidationException(context.getResources().getString(R.string.invalid_credentials));
						}
						// Read after messages is assigned. If "Names" is missing, the exception
						// leaves friendsName null, but listeners still receive the parsed list.
						friendsName = jsonObject.getString("Names");
					}else{
						throw new Exception(context.getResources().getString(R.string.invalid_credentials));  
					}
				}catch(Exception ex){
					//parsing failures leave the listeners without messages
				}
			}
		}finally{
		
			try{
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// This dispatch sits in finally, so it runs after a normal parse, after a swallowed
			// failure and after the early return in the timing block. A
			// ConversationsOnAPostFragment is called even when messages is null.
			if(fragment instanceof ConversationsOnAPostFragment){
				((ConversationsOnAPostFragment)fragment).onTaskComplete(context,messages, msg);
			}else if(fragment instanceof MessagesTrailFragment && messages != null && context != null){
				// Persists the messages first, then updates the conversation summary from the last
				// element of the list before the screen is told.
				ChatServiceManager.createMessages(context, messages);
				if(!messages.isEmpty()){
					Message _message = messages.get(messages.size()-1);
					updateCOPData(context, _message);
				}
				// The screen is notified only while the fragment is still attached, because the
				// task can finish after the user leaves.
				if(fragment != null && fragment.getActivity() != null){
					((MessagesTrailFragment)fragment).onTaskComplete(messages, messageId);
				}
			}else if(fragment instanceof DetailFragment && messages != null && context != null){
				ChatServiceManager.createMessages(context, messages);
				if(!messages.isEmpty()){
					Message _message = messages.get(messages.size()-1);
					updateCOPData(context, _message);
				}
				if(fragment != null && fragment.getActivity() != null){
					((DetailFragment)fragment).onTaskComplete(messages, msg , friendsName , true);
				}
			}else if(fragment instanceof MyFavoritesFragment){
				((MyFavoritesFragment)fragment).onTaskComplete(messages, msg);
			}else{
				// A task built for the home activity notifies nothing here; its messages are not
				// stored either.
				if(activity == null){
					if(fragment instanceof RestoreFragment){
						if(isFavourite){
							((RestoreFragment)fragment).doneWithFavoriteMSG(messages,msg);
						}else
							((RestoreFragment)fragment).onTaskComplete(messages, msg);
					}
					else{
						if(timerService != null){
							timerService.onTaskComplete(messages, msg);
						}
					}
				}
			}
			if(pDialog != null){
				pDialog.dismiss();
			}
		}
	}

	
	/**
	 * Returns null for a null or empty array and a list otherwise. Each optional field is read in
	 * its own try, so a missing field only leaves that property unset. An entry that lacks a
	 * "Message" object ends the loop and returns what was parsed so far: if entries 0 and 1 are
	 * valid and entry 2 is not, two messages come back.
	 */
	public static ArrayList<Message> formUsersChatFromJson( BaseFragment fragment , JSONArray messagesArray , Context context2) {
		if (messagesArray == null || messagesArray.length() == 0)
			return null;
		
		long time = new Date().getTime();
		
		JSONObject pub;
		ArrayList<Message> messagesArrayList = new ArrayList<Message>();
		Message message;
		JSONObject fromFriendjson;
		int i = 0;

		for (i = 0; i < messagesArray.length(); i++) {
			try {
				message = new Message();
				pub = messagesArray.getJSONObject(i).getJSONObject("Message");
			} catch (Exception jsone) {
				return messagesArrayList;
			}
			if(pub != null){
				try{
					try{
						message.setMessageIdOnServer(pub.getLong("id"));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						message.setText(pub.getString("text"));
						Log.e("Async message", ""+message.getText()+"_"+message.getMessageIdOnServer());
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						message.setTempMsgId(pub.optString("tempMsgId"));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						// postedAt arrives as a string and is parsed to a long. If either read
						// fails, Participants is still set again further down.
						message.setServerCreatedDate(Long.parseLong(pub.getString("postedAt")));
						message.setParticipants(pub.getString("Participants"));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						message.setOtherPhoneNumber(pub.optString("otherPhoneNumber"));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						message.setBadgeSize(pub.getString("badgeSize"));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						message.setImagePath(pub.getString("imagePath"));
					}catch(Exception ex){
					}
				
					try{
						fromFriendjson = pub.getJSONObject("From");

						try{
							message.setFriendName(fromFriendjson.optString("fullName"));
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						try{
							message.setFriendMobileNumber(fromFriendjson.optString("mobileNumber"));
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						
						try{
							String address = fromFriendjson.optString("address");
							
							// An empty or literal "null" address leaves the friend address unset
							// rather than storing that text.
							if(address == null || "".equals(address) || "null".equals(address) ){
								
							}else{
								message.setFriendAddress(fromFriendjson.optString("address"));
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						try{
							message.setFriendEmailAddress(fromFriendjson.optString("emailAddress"));
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						try{
							message.setFriendUserName(fromFriendjson.optString("userName"));
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					//a message without a valid conversation is skipped
					message.setConversationIdOnServer(Long.parseLong(pub.getString("Conversation")));
					// These use getString outside any inner try, so a missing Participants or
					// favStatusWithViewer drops the whole entry through the outer catch.
					// maxGroupSize and archiveStart fall back to 0 and false.
					message.setParticipants(pub.getString("Participants"));
					message.setFavStatusWithViewer(pub.getString("favStatusWithViewer"));
					message.setMaxGroupSize(pub.optInt("maxGroupSize"));
					message.setArchiveStart(pub.optBoolean("archiveStart"));
					// Every message parsed from the server is marked SENT.
					message.setMsgStatus(MSG_STATUS.SENT);

					try{
						// Publication is optional; if it is missing, all of its fields stay unset
						// and the message is still kept.
						JSONObject updatejson = pub.getJSONObject("Publication");
						
							try{
								message.setUpdateIdOnServer(Long.parseLong(updatejson.getString("id")));
							}catch(JSONException ex){
								ex.printStackTrace();
							}

							try{
								message.setProviderName(updatejson.getString("Provider"));
							}catch(JSONException ex){
								ex.printStackTrace();
							}
							
							
							try{
								message.setTitle(updatejson.getString("title"));
							}catch(JSONException ex){
								ex.printStackTrace();
							}
							
							
							try{
								message.setUpdateOrderId(updatejson.getLong("orderId")+"");
							}catch(JSONException ex){
								ex.printStackTrace();
							}
							
							try{
								message.setProgressLevel(updatejson.optInt("progressLevel"));
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
							try{
								// Provider is read a second time with optString, so the store name
								// becomes an empty string when it is absent, instead of the field
								// being skipped.
								message.setMessageStoreName(updatejson.optString("Provider"));
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
							try{
								JSONObject jsonObjectProduct = updatejson.getJSONObject("Product");
								message.setMessageProductName(jsonObjectProduct.getString("name"));
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
					}catch(Exception ex){
					}
					
					//add message only if it has text body, conversation lists get a placeholder text instead
					if(fragment instanceof ConversationsOnAPostFragment){
						if(message.getText() == null || "null".equals(message.getText()) || "".equals(message.getText())){
							message.setText("New Message");
							messagesArrayList.add(message);
						}else{
							messagesArrayList.add(message);
						}
					}else{
						if(!(message.getText() == null || "null".equals(message.getText()) || "".equals(message.getText()))){
							messagesArrayList.add(message);
						}	
					}
				}catch(Exception ex){
				}
			}
		}

		// Logs the parsing time in milliseconds as the difference from the start stamp.
		long tempTime = new Date().getTime() - time;
		Log.e("Json Parsing time", ""+tempTime+"ms");
		
		return messagesArrayList;
	}


	
	/**
	 * Fields are read in order inside one try, so the first failure stops the rest and a partly
	 * filled Friend is returned. For example, a non-numeric id gives a Friend with no fields set.
	 * Null is returned only for null input.
	 */
	private static Friend formFriendFromJson(JSONObject fromFriend2) {
		if (fromFriend2 == null) {
			return null;
		}
		Friend fromfriend = new Friend();
		final JSONObject pub = fromFriend2;
		try {

			fromfriend
					.setFriendIdOnServer(Integer.parseInt(pub.getString("id")));
			fromfriend.setFriendName(pub.getString("fullName"));
			fromfriend.setUserName(pub.getString("userName"));
			fromfriend.setMobileNumber(pub.getString("mobileNumber"));
		} catch (final Exception e) {

		}
		return fromfriend;
	}

	/*
	 * Update ConversationOnPosts..
	 */
	private void updateCOPData(Context context2, Message _message) {
		
		// Loads the stored conversation summary and treats its Participants value as
		// colon-separated. It keeps the first segment and replaces everything after it with the
		// new message text: "A:hello" with text "hi" becomes "A:hi", and a single segment "A"
		// stays "A". Any failure, such as no stored conversation, is printed and the summary is
		// left unchanged.
		try {
			Message messageCOP = ChatServiceManager.readConversationByIdOnServer(context2, _message.getConversationIdOnServer());
			//get both the participants Names ...
			String[] messageStrings = messageCOP.getParticipants().split(":");
			
			String participands = null;
			if(messageStrings.length > 0){
				participands = messageStrings[0];
			}
			
			if(messageStrings.length > 1){
				participands += ":"+_message.getText();
			}
			
			messageCOP.setParticipants(participands);
			
			Date d = new Date();
			long date = d.getTime();

			// A zero server date means postedAt was not parsed, so the current time is used for
			// the summary instead.
			if(_message.getServerCreatedDate() == 0){
				messageCOP.setServerCreatedDate(date);
			}else{
				messageCOP.setServerCreatedDate(_message.getServerCreatedDate());
			}

			ChatServiceManager.updateConversation(context2, messageCOP);
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same sequential parsing as formFriendFromJson, with an email address also read; the first
	 * failing field stops the rest.
	 */
	private Friend toFriendFromJson(JSONObject toFriend2) {

		if (toFriend2 == null) {
			return null;
		}
		Friend toFriend = new Friend();
		final JSONObject pub = toFriend2;
		try {

			toFriend.setFriendIdOnServer(Integer.parseInt(pub.getString("id")));
			toFriend.setFriendName(pub.getString("fullName"));
			toFriend.setEmailAddress(pub.getString("emailAddress"));
			toFriend.setUserName(pub.getString("userName"));
			toFriend.setMobileNumber(pub.getString("mobileNumber"));

		} catch (final Exception e) {

		}
		return toFriend;
	}

	
	
	/**
	 * id, Provider and title are required in that order. orderId and progressLevel are optional,
	 * and the Product fields come last. A failure in a required read stops the remaining reads and
	 * still returns the partly filled Update.
	 */
	private static Update updateFromJson(JSONObject updateJson) {

		if (updateJson == null) {
			return null;
		}
		Update update = new Update();
		final JSONObject pub = updateJson;

		try {
			update.setUpdateIdOnServer(pub.getString("id"));
			update.setStoreName(pub.getString("Provider"));
			update.setTitle(pub.getString("title"));
			
			try{
				update.setUpdateOrderId(pub.getLong("orderId")+"");
			}catch(Exception ex){
			}
			
			try{
				update.setProgressLevel(pub.optInt("progressLevel"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			JSONObject jsonObjectProduct = updateJson.getJSONObject("Product");

			update.setMsgProductCategory(jsonObjectProduct.getString("category"));
			update.setMsgProductName(jsonObjectProduct.getString("name"));
			update.setMsgProductPrice(jsonObjectProduct.getString("price"));
		

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return update;
	}

	
}
