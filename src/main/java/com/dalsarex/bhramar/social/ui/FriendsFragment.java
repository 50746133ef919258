/*
 * Shows the signed-in user's group friends in a searchable list and lets the user message, call or
 * email one friend, invite people, add a phonebook contact, review friend requests and text the
 * whole group. On each resume the list is first filled from a gzip-compressed cache file for the
 * session user, and then refreshed from the server through GetGroupFriends.
 * onTaskCompleteOfGroupFriends rebuilds the adapter from a fresh list and rewrites that cache, so
 * the next resume shows the new list at once. The fragment arguments decide whether onCreate
 * fetches received requests, fetches the status of sent requests, or shows a request list that was
 * passed in. The email and SMS paths read the selection sets kept by CustomFriendsListAdapter and
 * the message extras that buttonHandle copies from the host activity's intent.
 */
package com.dalsarex.bhramar.social.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.model.FriendRequest;
import com.dalsarex.bhramar.social.server.FetchFriendRequestStatusGetRequester;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.social.server.GetConversationRequestor;
import com.dalsarex.bhramar.social.server.GetFriendRequestsGetRequester;
import com.dalsarex.bhramar.social.server.GetGroupFriends;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.jsonManagement.MyHttpGetRequestorFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the list view, its adapter and the message and selection state shared by the email and SMS
 * paths; query replaces the adapter each time the friends are loaded.
 */
public class FriendsFragment extends MyHttpGetRequestorFragment{
	/**
	 * Request code for the contact picker; onActivityResult matches it with the literal case 2.
	 */
	private static final int PICK_REQUEST = 2;
	private ListView listView;
	
	private AutoCompleteTextView completeTextViewFrnd;
	private CustomFriendsListAdapter customFriendAdapter;
	Activity activity;
	private ArrayList<String> frndSerch=new ArrayList<String>(); //for autocomplete
	String[] arr = frndSerch.toArray(new String[frndSerch.size()]);
	/**
	 * Rebuilt by sendEmail and sendSms to hold only the checked friends who have an address or
	 * number.
	 */
	private ArrayList<Friend> arrayFriendMobileEmail;// for sending sms or email
	private ArrayList<Friend> arrayListFrnd;
	private String msgBody,subject,msgBodyMail;
	private String sms=null;
	private String dealid;
	/**
	 * Lets the anonymous listeners and the requester tasks reach this fragment; it is set in both
	 * onCreate and onCreateView.
	 */
	FriendsFragment mySelf;
	/**
	 * Numbers for the bulk SMS paths; onOptionsItemSelected clears and refills it from every
	 * loaded friend.
	 */
	private ArrayList<String> mobileNumber;
	/**
	 * Set when the arguments carry "ShareFrnd" and passed to the adapter, which then shows the
	 * checkable share layout.
	 */
	private boolean chkbx=false;
	private String uname;
	/**
	 * Sent as the "count" query parameter by getDataFromServer; it starts at -1 and onDestroy sets
	 * it to 10.
	 */
	int count=-1;
	boolean isSort=true;
	
	/**
	 * Picks the share layout when the arguments contain the "ShareFrnd" key (its value is ignored)
	 * and otherwise the plain list, then wires the list clicks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and neither the search box nor the SMS
		// icon appears.
		setHasOptionsMenu(true); //for search or toogle menu
		View view;
		if(getArguments()!=null && getArguments().containsKey("ShareFrnd")){
			view= inflater.inflate(R.layout.friend_share_list, container, false);
			chkbx=true;
		}else{
		view= inflater.inflate(R.layout.friends_list, container, false);}
		inIt(view);
		mySelf=this;
		
		return view;
	}
	/**
	 * Looks up the list and the autocomplete field and makes a tap on a row open a dialog of the
	 * actions that friend supports.
	 */
	private void inIt(View v){
		this.listView=(ListView)v.findViewById(R.id.friends_list);
		this.completeTextViewFrnd=(AutoCompleteTextView)v.findViewById(R.id.autoFriendSerch);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Read through the adapter, so after filtering the position maps to the visible,
				// filtered row.
				final Friend friend=(Friend)parent.getAdapter().getItem(position);
				if(friend!=null){
				String mobileNo=friend.getMobileNumber();
				final String emailId=friend.getEmailAddress();
				ArrayList<String> arrayList=new ArrayList<String>(3);
				// "Message" is offered only while online; "Call" and "Email" only when the value
				// is non-empty and is not the literal text "null".
				if(NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())){
				arrayList.add("Message");
				}
				if(mobileNo!=null && !"".equals(mobileNo) && !"null".equals(mobileNo)){
					arrayList.add("Call");
				}
				if(emailId!=null && !"".equals(emailId) && !"null".equals(emailId)){
					arrayList.add("Email");
				}
				// The labels are matched by text rather than by index because the list shrinks:
				// offline with only an email address, shareItems is ["Email"] and which 0 selects
				// Email.
				final String[] shareItems = arrayList.toArray(new String[arrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(mySelf.getActivity());
				builder.setTitle(friend.getFriendName());
				builder.setItems(shareItems, new DialogInterface.OnClickListener() {
				
				
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if("Message".equals(shareItems[which])){
							actionMessage(friend);
							
						}else if("Call".equals(shareItems[which])){
							actionCall(friend.getMobileNumber());
						}else if("Email".equals(shareItems[which])){
							actionEmail(friend.getEmailAddress());
						}
					}
				});
				AlertDialog shareAlert = builder.create();
				shareAlert.show();
				}
			}
			
		});
	}
	/**
	 * Only friends with a non-zero server id can be messaged; a zero id gets the phonebook toast.
	 * For the others, the session and the network are checked before the conversation is
	 * requested.
	 */
	private void actionMessage(Friend friend){
		if(friend.getFriendIdOnServer()!=0){
		if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
			Constants.showAlert(getActivity());
			return;
		} 
		
		if(!NetworkConnection.isNetworkConnected(getActivity())){
			Constants.showAlert(getActivity(), R.string.no_network);
			return;
			}
		String uname=ProfileServiceManager.getUserNameInSession(getActivity());
		String pwd=ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext());
		// The user name, password and friend's user name are URL-encoded; the app key is appended
		// as it is.
		String remoteJsonUrl =  "uname="+encodeParam(uname)+"&pwd="+encodeParam(pwd)+"&friendName="+encodeParam(friend.getUserName())+"&appKey="+Constants.APPKEY_ANDROID;
		GetConversationRequestor getRequester = new GetConversationRequestor(mySelf, "getConversationBetween",friend);
		getRequester.execute(new String[]{ remoteJsonUrl });
		}else{
			Toast.makeText(getActivity().getApplicationContext(), "You cannot message friends added from phonebook", Toast.LENGTH_SHORT).show();	
		}
	}
	/**
	 * String.valueOf turns a null value into the text "null" before encoding. For example, "a b&c"
	 * becomes "a+b%26c". UTF-8 is always supported, so the catch only returns the raw text.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	/**
	 * The message/rfc822 type limits the chooser to apps that handle email; only the recipient is
	 * filled in.
	 */
	private void actionEmail(String emailAddress){
		Intent intentEmail=new Intent(Intent.ACTION_SEND); 
		intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress});
		intentEmail.setType("message/rfc822"); 
		getActivity().startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));
	}
	/**
	 * ACTION_CALL starts the call at once rather than opening the dialer, which requires the
	 * CALL_PHONE permission.
	 */
	private void actionCall(String mobileNumber){
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+mobileNumber));
		getActivity().startActivity(intent);
		
	}
	/**
	 * Runs again from onActivityResult with a null bundle; getArguments() is unchanged then, so
	 * the same argument branch repeats. Any exception is swallowed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// A user with no session causes the host activity to finish before any field is set.
			if(!ProfileServiceManager.isUserInSession(getActivity())){
				getActivity().finish();
				return;
			}else{
				
				
			activity=getActivity();
			mySelf=this;
			final Bundle arg = getArguments();
			// A missing bundle or key gives 0, and 0 starts no request.
			int requestAccepted = arg != null ? arg.getInt("REQUESTACCEPTED", 0) : 0;
			
			//getting new updates from previous page
			
			final ArrayList<FriendRequest> newAndRefreshedUpdates = arg != null ? arg.<FriendRequest>getParcelableArrayList("ISLOADED") : null;
			if(newAndRefreshedUpdates==null){
				// 2 queries the status of the requests the user sent (the requestor parameter); 1
				// fetches the requests the user received (the requested parameter).
				if(requestAccepted == 2){
					chkConfirmFriend();
				}else if(requestAccepted ==1){
					String uname=ProfileServiceManager.getUserNameInSession(getActivity());
					String pwd=ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext());
					String remoteJsonUrl = "requested="+encodeParam(uname)+"&pwd="+encodeParam(pwd)+"&appKey="+Constants.APPKEY_ANDROID;
					GetFriendRequestsGetRequester getRequester = new GetFriendRequestsGetRequester(getActivity().getApplicationContext(), "getFriendRequests",mySelf);
					getRequester.setMessageLoading("Getting remote JSON...");
					getRequester.execute(new String[]{ remoteJsonUrl });
				}	
			}else{
				this.onTaskComplete(newAndRefreshedUpdates);
			}
			// Runs in every signed-in branch, so the message extras are loaded whichever request
			// path was taken.
			buttonHandle();
			
			}
		} catch (Exception e) {
			
		}
				
	}
	/**
	 * Sends the same received-requests query as the requestAccepted 1 branch of onCreate, and also
	 * cancels the notification with id 100.
	 */
	private void onClickFrndReq() {
		try {
			String uname=ProfileServiceManager.getUserNameInSession(getActivity());
			String pwd=ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext());
			String remoteJsonUrl = "requested="+encodeParam(uname)+"&pwd="+encodeParam(pwd)+"&appKey="+Constants.APPKEY_ANDROID;
			GetFriendRequestsGetRequester getRequester = new GetFriendRequestsGetRequester(getActivity().getApplicationContext(), "getFriendRequests",mySelf);
			getRequester.setMessageLoading("Getting remote JSON...");
			getRequester.execute(new String[]{ remoteJsonUrl });
			NotificationHelper.CancelNotification(getActivity().getApplicationContext(), 100);

		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any later server fetch from this instance sends count=10 instead of -1.
		count = 10;
	}
	
	public void onClickInvite(View view) {
		this.inviteFriend();

	}

	private void checkDealAvailable() {
		

	}

	/**
	 * Copies the MSG, MSG1, SUBJECT and DEALID extras into fields; a missing extra leaves null,
	 * which makes sendEmail and sendSms use the default link text.
	 */
	private void buttonHandle() {
		try {
			Intent i = getActivity().getIntent();
			
			if(i!=null){
				this.msgBody = i.getStringExtra("MSG");
				this.msgBodyMail = i.getStringExtra("MSG1");
				this.subject = i.getStringExtra("SUBJECT");
				this.dealid = i.getStringExtra("DEALID");
			}
		} catch (Exception e) {
			
		}

	}
	// fetching the status of the friend requests sent by the user
	private void chkConfirmFriend() {
		// The session user name goes into the query as requestor and is also handed to the task's
		// constructor.
		String uname = ProfileServiceManager.getUserNameInSession(getActivity());
		String pwd = ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext());
		String remoteJsonUrl = "requestor="+encodeParam(uname)+"&pwd="+encodeParam(pwd)+"&appKey="+Constants.APPKEY_ANDROID;
		FetchFriendRequestStatusGetRequester task = new FetchFriendRequestStatusGetRequester(getActivity().getApplicationContext(), "getFriendRequestsStatus",mySelf,ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()));
		task.setMessageLoading("Getting remote JSON...");
		task.execute(new String[] { remoteJsonUrl });
	 }
	/**
	 * Offers two choices: pick a device contact through the system picker (result in
	 * onActivityResult), or replace this screen with SearchBhramarFriendsFragment.
	 */
	private void addFromContact()
	  {
		  
		  try {
			// setCancelable(false) is later overridden by setCancelable(true), so back dismisses
			// the dialog.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())

				.setTitle(R.string.ADD_CONTACTS)
				.setMessage(R.string.ADD_SEARCh)
				.setCancelable(false)
				.setPositiveButton(R.string.ADD_Contact,
				  new DialogInterface.OnClickListener()
				  {
				  
				   @Override
				   public void onClick(DialogInterface dialog, int id)
				   {
					try {
						Intent i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(i, PICK_REQUEST);
					} catch (Exception e) {
					}
					  }
				  })
			.setNegativeButton(R.string.ADD_Bhramar,new android.content.DialogInterface.OnClickListener()
					{
				
				@Override
				public void onClick(DialogInterface dialog, int id)
				 {
				try{
						FragmentControl.replaceFragment(getSherlockActivity(),"SearchBhramarFriendsFragment",R.id.frameBhramar);
				}catch(Exception e){}
			}
		})
		.setCancelable(true);
		alertDialog.create().show();
		}catch(Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * Turns a picked contact into a Friend saved in the device database, then re-runs
	 * onCreate(null). The picker result and the invite chooser's result (request 321) both end
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { //for selecting the contact from system dialog
		try {
			super.onActivityResult(requestCode, resultCode, data);
			
			switch (requestCode) {
			// A pick that did not return RESULT_OK skips the block, falls through to default and
			// saves nothing.
			case 2:
				
				if(resultCode==Activity.RESULT_OK)
				{
					try {
						Uri contactData = data.getData();
						// managedQuery leaves this cursor's lifecycle to the activity, which is
						// why only the two data cursors are closed in finally.
						Cursor c =  getActivity().managedQuery(contactData, null, null, null, null);
						if (c.moveToFirst())
						{
							// The contact _ID selects the Phone and Email rows whose CONTACT_ID
							// matches.
							String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
							Cursor phones=null;
							Cursor email1=null;
							String name=null;
							String email=null;
							String cNumber=null;
							Friend friend=new Friend();
							try{
								phones = getActivity().getContentResolver().query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										 null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
										new String[]{ id }, 
										null);
							
									// Only the first phone row and the first email row are used.
									phones.moveToFirst();
									email1 = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
											new String[]{ id }, null);
									email1.moveToFirst();
									String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
														
									// Cases: phone and email give the name and number from the
									// phone row plus the email address; email only takes the name
									// from the email row; phone only saves the name and number;
									// neither throws, and the catch below stops the save.
									if (hasPhone.equalsIgnoreCase("1")) 
									{
										name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
										cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									
										friend.setFriendName(name);
										friend.setMobileNumber(cNumber);
									}
									if (email1.getCount() > 0)
									{
										if(hasPhone.equalsIgnoreCase("0"))
										{
											name = email1.getString(email1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
										}
										
										email = email1.getString(email1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
										friend.setFriendName(name);
										friend.setEmailAddress(email);
									}
									
									else
									{
										if(hasPhone.equalsIgnoreCase("0"))
										{
											throw new Exception("This contact does not contain any data");
										}
										
									}
									// Stored under the session user's id; any exception earlier in
									// the block skips this save.
									FriendServiceManager.saveAsFriendInDeviceDb(getActivity().getApplicationContext(), friend, ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								finally
								{
									// Both data cursors are closed whether the save succeeded or
									// threw.
									if(phones!=null) phones.close();
									if(email1!=null) email1.close();
								}
								
							}
						}
						
					catch(IllegalArgumentException e){}
					break;
				}
				
			default:
				break;
			}
			// Re-runs the session check and argument handling after any result, including a
			// cancelled pick.
			this.onCreate(null);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shares the invite text and subject strings through a chooser. Request code 321 has no case
	 * in onActivityResult, so its result only re-runs onCreate.
	 */
	public void inviteFriend() {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getApplicationContext().getResources().getString(R.string.BhramarLink));
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getApplicationContext().getResources().getString(R.string.Invitation_subject));
			startActivityForResult(Intent.createChooser(sharingIntent, "Invite your Friends using"), 321);
		} catch (Resources.NotFoundException e) {
			
		}
	}
	
	/**
	 * Emails the checked friends. The recipients start with the adapter's hashSetEmail entries and
	 * gain each checked friend's address. The names of checked friends without an address are
	 * collected so a warning can be shown before sending.
	 */
	public void sendEmail() {
			try {
				// The single space is a sentinel: noEmail stays exactly " " only when no checked
				// friend lacked an address.
				StringBuilder noEmail  = new StringBuilder(" ");
				boolean isEmail=false;
				boolean firstEmail=false;	
				HashSet<String> emailArr = (HashSet<String>)customFriendAdapter.hashSetEmail;
				HashSet<Friend> frndsData = (HashSet<Friend>) customFriendAdapter.hashSetFriends;
				final ArrayList<String> emailList = new ArrayList<String>(emailArr);
				 final Friend[] to = (frndsData.toArray(new Friend[frndsData.size()]));
				 // An empty selection shows the msgSend toast and stops before any intent is
				 // built.
				 if(to.length==0){
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msgSend), Toast.LENGTH_SHORT).show();
						return;
				 }
				 arrayFriendMobileEmail  = new ArrayList<Friend>();
				final Intent email = new Intent(Intent.ACTION_SEND);	 
			//for divided between friend to send email to and ones who will lose of it
				for(int i=0;i <to.length;i++){
					Friend friendsData = to[i];
					if(to[i].getChecked()==true){
					// An address counts unless it is null or the text "null".
					if(to[i].getEmailAddress()!=null && !(to[i].getEmailAddress().equals("null"))){
						emailList.add(to[i].getEmailAddress());
						isEmail=true;
						arrayFriendMobileEmail.add(to[i]);
					}else{
						if(firstEmail==false){
							noEmail.append(friendsData.getFriendName());
							firstEmail=true;
						}else{
							noEmail.append(", ").append(friendsData.getFriendName());
						}
					}
					
					}
				}
		// if everybody have email id set then we won't show any alert	
				if(noEmail.toString().equals(" ")){
					if(isEmail)
					{
							
						email.putExtra(Intent.EXTRA_EMAIL, emailList.toArray(new String[emailList.size()]));
						// If either the subject or the mail body is missing, the subject is the
						// link string (the group variant when isBhramarForGroup is set) and the
						// body is msgBodyMail when present, otherwise that same string.
						if(subject==null || msgBodyMail==null){
							String sub = getActivity().getResources().getString(R.string.BhramarLink);
							if(Constants.isBhramarForGroup){
								sub=getActivity().getResources().getString(R.string.BhramarLinkGroup);
							}
							email.putExtra(Intent.EXTRA_SUBJECT, sub);
							email.putExtra(Intent.EXTRA_TEXT, msgBodyMail!=null ? msgBodyMail : sub);
						}else{
							email.putExtra(Intent.EXTRA_SUBJECT, subject);
							email.putExtra(Intent.EXTRA_TEXT, msgBodyMail);
						}
						
						email.setType("message/rfc822");
						startActivity(Intent.createChooser(email, "Choose an Email client :"));
						// Logs the email share to the server with the deal id, the session user
						// name and the current time in milliseconds.
						UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealid,ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"2",new Date().getTime()+"",null,"email",null);
						}
					return;
				}else{
	// if some friends of sender has no email id the getting that friend name and asking a dialog
				final String msg = noEmail+" "+getResources().getString(R.string.willNotRcvMail);
					AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
					builder1.setTitle(R.string.Attention);
					builder1.setMessage(msg);
					builder1.setCancelable(true);
					builder1.setIcon(R.drawable.email_logo);
					builder1.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener()
					{
						public void onClick(
							DialogInterface dialog,
							int id)
						{
							// The OK button still sends to whoever does have an address; only an
							// empty recipient list skips the chooser.
							if(!emailList.isEmpty())
							{	
							email.putExtra(Intent.EXTRA_EMAIL, emailList.toArray(new String[emailList.size()]));
							if(subject==null || msgBodyMail==null){
								String sub = getActivity().getResources().getString(R.string.BhramarLink);
								if(Constants.isBhramarForGroup){
									sub=getActivity().getResources().getString(R.string.BhramarLinkGroup);
								}
								email.putExtra(Intent.EXTRA_SUBJECT, sub);
								email.putExtra(Intent.EXTRA_TEXT, msgBodyMail!=null ? msgBodyMail : sub);
							}else{
								email.putExtra(Intent.EXTRA_SUBJECT, subject);
								email.putExtra(Intent.EXTRA_TEXT, msgBodyMail);
							}	
							
							email.setType("message/rfc822");
							startActivity(Intent.createChooser(email, "Choose an Email client :"));
							UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealid,ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"2",new Date().getTime()+"",null,"email",null);
							}
							dialog.cancel();
						}
					});
					builder1.create().show();
				}
			} catch (Exception e) {
			}

	}
	/**
	 * Builds the SMS text and fills mobileNumber and arrayFriendMobileEmail with the checked
	 * friends that have a number. The names of checked friends without one go into noContacts.
	 */
	public void sendSms() {
		
		try {
			final HashSet<Friend> frndSet=customFriendAdapter.hashSetFriends;	
			StringBuilder noContacts = new StringBuilder(" "); //for accumulate friend who have no contact number
			final Friend[] to =(frndSet.toArray(new Friend[frndSet.size()]));
			if(to.length==0){
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.msgSend), Toast.LENGTH_SHORT).show();
					return;
			}
			if(frndSet.isEmpty()==false){
				try 
				{
					if(subject!=null || msgBody!=null){
						// Example: subject "Deal" and body "50% off" give "Deal:- 50% off";
						// subject null and body "Hi" give "Hi".
						sms = (subject!=null ? subject+":- " : "")+(msgBody!=null ? msgBody : "");
					} else{
						if(Constants.isBhramarForGroup){
							this.sms = getActivity().getResources().getString(R.string.BhramarLinkGroup);
						}
						else{
							this.sms = getActivity().getResources().getString(R.string.BhramarLink);
						}
					}
					mobileNumber=new ArrayList<String>();
					arrayFriendMobileEmail=new ArrayList<Friend>();
					Boolean firstContact=false;
					for(int i=0;i <to.length;i++){
					Friend friendsData = to[i];
					if(friendsData.getChecked()==true){ //put checked friend into a list if contact no.!=null else write name of friend into a string
					// Unlike the email check, an empty string also counts as having no number
					// here.
					if(friendsData.getMobileNumber()!=null && !(friendsData.getMobileNumber().equals("null")) && !(friendsData.getMobileNumber().equals(""))){
							mobileNumber.add(friendsData.getMobileNumber().toString());
							arrayFriendMobileEmail.add(friendsData);
						}else{
							if(firstContact==false){
								noContacts.append(friendsData.getFriendName());
								firstContact=true;
							}else{
								noContacts.append(", ").append(friendsData.getFriendName());
							}
						}
						}
					}
			}catch(Exception e){
				}}
		} catch (Resources.NotFoundException e) {
		}
					
	}
	/**
	 * With a non-null list, asks for confirmation and opens the messaging app on yes. A null
	 * argument shows the willNotRcvSms notice instead, prefixed with the text "null". The final
	 * setCancelable(true) overrides the earlier false.
	 */
	void alertForSMSInForgroung(final String contacts) {
		
		try {
				if(contacts!=null){
					String msg = getResources().getString(R.string.reallyWantToSendSms);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.Attention);
					builder.setIcon(R.drawable.msg_logo);
					builder.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										sendSMSInForground(contacts);
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).setCancelable(true);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}else{
					final String msg = contacts+" "+getResources().getString(R.string.willNotRcvSms);
					AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
					builder1.setTitle(R.string.Attention);
					builder1.setMessage(msg);
					builder1.setCancelable(true);
					builder1.setIcon(R.drawable.msg_logo);
					builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						}
					});			
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
		} catch (Resources.NotFoundException e) 
		{
		}
	}
	/**
	 * Sends smsText to each number through SmsManager. For each number it registers one receiver
	 * for the sent broadcast, whose action is the number itself, and one for the delivery
	 * broadcast, whose action is "SMS_DELIVERED_" plus the number. For example, 98765 uses the
	 * actions "98765" and "SMS_DELIVERED_98765".
	 */
	void sendSMSInBackGround(final ArrayList<String>mobNo,String smsText) {
		
		try {
		for(int i=0;i<mobNo.size();i++){
			String DELIVERED = "SMS_DELIVERED_"+mobNo.get(i);
			final String SENT=mobNo.get(i);
	  		Toast.makeText(getActivity().getBaseContext(), getResources().getString(R.string.sending)+" "+SENT,Toast.LENGTH_SHORT).show();
	  								PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
									new Intent(SENT),0);
	  								PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0,
									new Intent(DELIVERED), 0);
	  								getActivity().registerReceiver(new BroadcastReceiver(){
	  					
	  		      	           	@Override
	  						public void onReceive(Context arg0, Intent arg1) {
	  							// Each receiver unregisters on its first broadcast, so it reports
	  							// a single result.
	  							arg0.unregisterReceiver(this);
	  							// Only the three listed failure codes produce a toast; a
	  							// successful send is silent until the delivery report arrives.
	  							switch (getResultCode())
	  		      		        {
	  		      		        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	  		      		        	Toast.makeText(getActivity().getBaseContext(),"Generic failure" ,Toast.LENGTH_SHORT).show();
	  		      		            break;
	  		      		        case SmsManager.RESULT_ERROR_NO_SERVICE:
	  		      		        	Toast.makeText(getActivity().getBaseContext(),"No service" ,Toast.LENGTH_SHORT).show();
	  		      		            break;
	  		      		        case SmsManager.RESULT_ERROR_NULL_PDU:
	  		      		        	Toast.makeText(getActivity().getBaseContext(),"Null PDU" ,Toast.LENGTH_SHORT).show();
	  		      		            break;
	  		      		        }
	  						}
	  								}, new IntentFilter(SENT));

	  										getActivity().registerReceiver(new BroadcastReceiver(){

	  											@Override
	  											public void onReceive(Context arg0, Intent arg1) {
	  												arg0.unregisterReceiver(this);
	  												switch (getResultCode())
	  												{
	  													case Activity.RESULT_OK:
	  													 Toast.makeText(getActivity().getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
	  													 break;
	  													case Activity.RESULT_CANCELED:
	  													 Toast.makeText(getActivity().getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
	  													break;
	  												}
	  												}
	  										}, new IntentFilter(DELIVERED));

         SmsManager smsManager = SmsManager.getDefault();
        // The number is both the destination and the sent action, which ties the sent receiver to
        // this message.
        smsManager.sendTextMessage(SENT, null, smsText, sentPI, deliveredPI);
		}}catch (Resources.NotFoundException e) { 
		e.printStackTrace();
		}
	}
	/**
	 * Enables the up arrow and the title, then shows the cached friends. An empty or missing cache
	 * triggers a server fetch with a progress indicator; otherwise the cached list is shown at
	 * once and refreshed quietly.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			FragmentControl.setTitle(getSherlockActivity(),getString(R.string.myGroupMembers));
			// Replaced right away by the file read, which returns null when there is no readable
			// cache.
			arrayListFrnd= new ArrayList<Friend>();
			arrayListFrnd = readFriendFromFile();
			try {
				if(arrayListFrnd==null || arrayListFrnd!=null && arrayListFrnd.size()<=0){
					getDataFromServer(true);
				}else{
					this.query(arrayListFrnd);
					getDataFromServer(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.textSerch();
			checkDealAvailable();
			final String[] friendStr = new String[frndSerch.size()];
			for (int i = 0; i < frndSerch.size(); i++)
				{
				friendStr[i] = frndSerch.get(i).toString();
				}
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
				{
					try
					{
				ListView lv=(ListView)parent;
				lv.isItemChecked(position);
				
				}catch(Exception e){}
						
	    		  }
	    		  
	    	  };
	    	 // Refreshes rows whose selection or data changed while the fragment was paused.
	    	 if(customFriendAdapter!=null){
	    		 customFriendAdapter.notifyDataSetChanged();
	    	 }
		} catch (Exception e) {
		}
	}
	/**
	 * Requests the group friends ("viewAllFriends") with the user name, password, app key, count
	 * and provider name; isGroup is always true. isProgress only controls the loading indicator.
	 * With the default count the query contains "&count=-1".
	 */
	private void getDataFromServer(boolean isProgress) {
		uname=ProfileServiceManager.getUserNameInSession(getActivity());
		String remoteJsonUrl = "uname="+encodeParam(uname)+"&isGroup="+true+"&appKey="+Constants.APPKEY_ANDROID+"&count="+count+"&pwd="+encodeParam(ProfileServiceManager.getUserPasswordInSession(getActivity()))+"&providerName="+Constants.PROVIDER_NAME;
		GetGroupFriends getRequestes = new GetGroupFriends(getActivity().getApplicationContext(), "viewAllFriends",this,isProgress);
		getRequestes.setMessageLoading("Getting remote JSON...");
		getRequestes.execute(new String[]{ remoteJsonUrl });
		
	}
	/**
	 * API 10 and below lack SearchView, so an EditText action view filters when the keyboard's
	 * Done action fires. Newer versions filter on every change of the query. The SMS icon is shown
	 * only when isBulkSMSOnGroup is set.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			if(Build.VERSION.SDK_INT<=10){
				
				// Cleared before inflating so the legacy menu items are not added twice to a menu
				// that already holds entries.
				menu.clear();
				inflater.inflate(R.menu.menu_search_sms, menu);
				final EditText editText =(EditText)menu.findItem(R.id.menu_search).getActionView();
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        if (actionId == EditorInfo.IME_ACTION_DONE) {
				        	String searchKeyword = editText.getText().toString();
				        	loadData(searchKeyword);
				        }
				        // Returning false leaves the Done key's default handling in place after
				        // filtering.
				        return false;
				    }

					private void loadData(String query) {
						if(customFriendAdapter.getFilter()!=null){
							customFriendAdapter.getFilter().filter(query.toString());
						}
					}
				});
				final MenuItem menuItem = menu.findItem(R.id.menu_search);
				menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						return true;
					}
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Clearing focus on expand keeps the search field from grabbing input as
						// soon as it opens.
						editText.clearFocus();
						return true;
					}
				});
		}else{
			
			 
			
			inflater.inflate(R.menu.menu_search_sms_up, menu);
			final SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submit is left to SearchView, because filtering has already happened in
					// onQueryTextChange.
					return false;
				}
				@Override
				public boolean onQueryTextChange(String query) {
					 loadData(query);
					    return true;
				}
				private void loadData(String query) {
					try {
						// The menu can be built before any list has loaded, when the adapter is
						// still null.
						if(customFriendAdapter!=null && customFriendAdapter.getFilter()!=null){
							customFriendAdapter.getFilter().filter(query.toString());
						}
					} catch (Exception e) {
					}
				}
			});
		}
			if(Constants.isBulkSMSOnGroup)
			{
				menu.findItem(R.id.icon_sms).setVisible(true);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			 
				
			}
	/**
	 * Filters the list as the user types in the autocomplete field. Here count is the TextWatcher
	 * parameter, not the field. When characters are removed (count < before), resetData restores
	 * the full list before filtering: "ann" to "an" gives before 1 and count 0, so the list is
	 * reset and then filtered by "an".
	 */
	private void textSerch(){
		try{
			
			this.completeTextViewFrnd.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
		            if(s!=null && customFriendAdapter!=null) {
		            	if(count<before){
		                	
		            		customFriendAdapter.resetData();
		                   
		            	}
		            	if(customFriendAdapter.getFilter()!=null){
		            	customFriendAdapter.getFilter().filter(s.toString());
		            	}
		           
		            }
					} catch (Exception e) {
					}	}
				@Override
				public void beforeTextChanged(CharSequence text, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable editable) {
				}
				});
				
			if(customFriendAdapter!=null)
			customFriendAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{}
	}
	
		/**
		 * Builds a new adapter on every load, which drops any filter or checked state held by the
		 * previous one.
		 */
		private void query(ArrayList<Friend> arrayList){
			try{
				this.customFriendAdapter=new CustomFriendsListAdapter(this, arrayList, chkbx, false);
				this.listView.setAdapter(customFriendAdapter);
				this.customFriendAdapter.notifyDataSetChanged();
			}catch(Exception e){
				
			}
		}
		/**
		 * Ends the friendship on the server, removes the friend from the device database, then
		 * re-runs onResume. The cache file still holds the friend until the server fetch that
		 * onResume starts rewrites it.
		 */
		public void delete(Friend f,int position){
			try {
				this.unDoFriendShip(f.getUserName(),position);
				FriendServiceManager.deleteFriendInDeviceDb(this.getActivity().getApplicationContext(), f, ProfileServiceManager.getUserIdInSession(this.getActivity().getApplicationContext()));
				
			} catch (Exception e) {
				e.getMessage();
			}
			customFriendAdapter.notifyDataSetChanged();
			this.onResume();
		}
	/**
	 * Posts the undoFriendship form with the friend as requested and the user as requestor, then
	 * deletes the friend's cached image. A null user name returns before both steps.
	 */
	private void unDoFriendShip(final String userName,final int position) {
		String uname=ProfileServiceManager.getUserNameInSession(this.getActivity().getApplicationContext()); 
		if(userName==null)
		{
			return;
		}else{
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requested",userName));
				nameValuePairs.add(new BasicNameValuePair("requestor",uname));
				nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(this.getActivity().getApplicationContext())));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				HttpPostRequestorTask httpPostRequest = new HttpPostRequestorTask("undoFriendship",entity,"application/x-www-form-urlencoded");
		     	httpPostRequest.execute(new String[]{});

			} catch (UnsupportedEncodingException e) {
			}
		
		}

		ImageUtils.deleteImageFromSdcard("/Bhramar/temp/friends/"+userName,null);
		}
		
	@Override
	public void onPause() {
		super.onPause();
		// Undoes the up arrow that onResume enabled, so other screens don't inherit it.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * Has no body; calls with a friend list and a message do nothing here.
	 */
	public void onTaskComplete(ArrayList<com.dalsarex.bhramar.social.model.Friend> friends, String msg) {	
	}
	/**
	 * Collects the sender (getFriendFrom) of each request and shows them in a dialog without a
	 * title. An empty list still opens an empty dialog. onCreate calls this only with a non-null
	 * list.
	 */
	public void onTaskComplete(final ArrayList<FriendRequest> newAndRefreshedUpdates) {
		ArrayList<Friend> friendsList = new ArrayList<Friend>();
		Dialog dialog;
		int size=newAndRefreshedUpdates.size();
		for(int i=0;i< size;i++){
			new Friend();
			new FriendRequest();
			final FriendRequest friendRequests= newAndRefreshedUpdates.get(i);
			Friend friends = friendRequests.getFriendFrom();
			friendsList.add(friends);
			System.out.println(newAndRefreshedUpdates.get(i));
		}
		dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_friend_request);
		this.inItDialog(dialog,friendsList);
		dialog.show();
	}
	
	/**
	 * The adapter receives both the fragment and the dialog, so its rows can act on either one.
	 */
	private void inItDialog(Dialog dialog, ArrayList<Friend> newAndRefreshedUpdates) {
		ListView listView=(ListView)dialog.findViewById(R.id.listFriendReq);
	    final CustomSearchResultAdapter resultAdapter=new CustomSearchResultAdapter(this, dialog, newAndRefreshedUpdates, getActivity().getApplicationContext());
	    listView.setAdapter(resultAdapter);
	    resultAdapter.notifyDataSetChanged();
	}
	/**
	 * Reads the gzip-compressed, Java-serialized list that writeFriendInFile stores; both must
	 * keep the same stream layering. It returns null when the file is missing or unreadable, or on
	 * any read or class error.
	 */
	private ArrayList<Friend> readFriendFromFile() {
		ArrayList<Friend> arrayListAllStored = null;	
		ObjectInputStream ois = null;
		
		File fileName = getFreindFile();
		  if(fileName != null && fileName.exists() && fileName.canRead())
			{	 
				InputStream is = null;
				 try
			          {
				 		is = new BufferedInputStream(new FileInputStream(fileName.getAbsolutePath()));
				 		GZIPInputStream gis = new GZIPInputStream(is);
				 		ois = new ObjectInputStream(gis);
					   	arrayListAllStored = (ArrayList<Friend>)ois.readObject();
					    gis.close();

			          }
			          catch(StreamCorruptedException e) {e.printStackTrace();}
			          catch(OptionalDataException e)  {e.printStackTrace();}
			          catch(FileNotFoundException e)  {e.printStackTrace();}
			          catch(ClassNotFoundException e) {e.printStackTrace();}
			          catch(IOException e)            {e.printStackTrace();}
			          finally
			          {
			        	  if(is!=null){ try{ is.close(); }catch(IOException e){} }
			          }
			}
		return arrayListAllStored;
	}
	/**
	 * Overwrites the cache with the serialized list; a null list or file skips the write.
	 */
	private void writeFriendInFile(ArrayList<Friend> arrayList) {
		ObjectOutputStream oos = null;
		
		File fileName = getFreindFile();
		  if(arrayList != null && fileName != null)
			{	 
				OutputStream os = null;
				 try
			          {
				 		os = new BufferedOutputStream(new FileOutputStream(fileName));
				 		GZIPOutputStream gos = new GZIPOutputStream(os);
				 		oos = new ObjectOutputStream(gos);
					   	oos.writeObject(arrayList);
					   	// Closing the GZIP stream writes its trailer; without it the reader would
					   	// hit a truncated stream.
					   	gos.close();
			          }
			          catch(FileNotFoundException e) {e.printStackTrace();}
			          catch(IOException e)           {e.printStackTrace();}
			          finally
			          {
			        	  System.out.println();
			        	  if(os!=null){ try{ os.close(); }catch(IOException e){} }
			          }
			}
		
	}
	/**
	 * The path includes the session user name, so each user on the device gets a separate cache.
	 * It relies on the activity field, which is only set in onCreate.
	 */
	private File getFreindFile() {
		File fileName = new FileInternal(activity,ProfileServiceManager.getUserNameInSession(activity)+File.separator+"/"+"FRIENDS").getFile(null, "0");
		return fileName;
	}
	/**
	 * Shows the fresh server list and saves it as the new cache, so the next onResume can display
	 * it without waiting.
	 */
	public void onTaskCompleteOfGroupFriends(ArrayList<com.dalsarex.bhramar.social.model.Friend> newGroupFriends) {
		
		try {
			this.arrayListFrnd = new ArrayList<Friend>();
			this.arrayListFrnd = newGroupFriends;
			this.query(newGroupFriends);
			this.writeFriendInFile(arrayListFrnd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back; the SMS icon texts every loaded friend, not only the checked ones. The
		// method returns the superclass result in every case.
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			getActivity().onBackPressed();
		} else if (itemId == R.id.icon_sms) {
			System.out.println("icon_sms");
			if(this.mobileNumber==null){
				this.mobileNumber = new ArrayList<String>();
			}else{
				this.mobileNumber.clear();
			}
			StringBuilder builder=new StringBuilder();
			// Example: numbers "111", null and "222" give the text "111; 222; " and mobileNumber
			// [111, 222]; empty and "null" values are skipped.
			if(this.arrayListFrnd!=null)
			for(Friend friend:this.arrayListFrnd){
				if(friend!=null && friend.getMobileNumber()!=null && !"".equals(friend.getMobileNumber()) && !"null".equals(friend.getMobileNumber())){
					builder.append(friend.getMobileNumber());
					builder.append("; ");
					this.mobileNumber.add(friend.getMobileNumber());
				}
			}
			// smsInBackground chooses between sending directly through SmsManager and handing the
			// numbers to the messaging app.
			if(Constants.smsInBackground){
				alertForSMSBack(this.mobileNumber);
			}else{
				alertForSMSInForgroung(builder.toString());
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Asks for the message text, sends it to every number and closes the dialog. Empty or
	 * whitespace-only text shows an error and keeps the dialog open.
	 */
	private void alertForSMSBack(final ArrayList<String> mobileNumber) {
		final ArrayList<String> arrayList = mobileNumber;
		final Dialog dialog=new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sms_subject);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText editTextDiet=(EditText)dialog.findViewById(R.id.editTextDiet);
		final Button buttonEdit=(Button)dialog.findViewById(R.id.buttonEdit);
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editTextDiet.getText().toString();
				if(text!=null && !"".equals(text.trim())){
					sendSMSInBackGround(arrayList, text);
					dialog.dismiss();
				}else{
					editTextDiet.setError("Please enter some message text");
				}
				
			}
		});
		dialog.show();
		
		
	}
	/**
	 * Opens the messaging app with the semicolon-separated numbers as the address and the fixed
	 * body "Hello my friends!".
	 */
	private void sendSMSInForground(String mobileNumbers) {
		Intent i = new Intent("android.intent.action.VIEW");
		i.putExtra("address", mobileNumbers);
		i.putExtra("sms_body", "Hello my friends!");
		i.setType("vnd.android-dir/mms-sms");
		this.startActivity(i);
	}
}
