/*
 * Lists the user's chat conversations from the local store, refreshes them from the server, and
 * sends a tap either to an update detail screen or to a message trail screen, optionally
 * forwarding content that was shared into the activity. Each onResume reads the stored
 * conversations into arrayListMessages, binds a new COPAdapter and then calls
 * getAllNewMessageFromServer. Its onTaskComplete callback starts one per-conversation fetch for
 * each conversation returned, and onTaskConversationMsgDone rereads, sorts and rebinds the list.
 * The list, the adapter and the saved scroll state are shared by these callbacks and by the click
 * listeners. A broadcast receiver, registered only between onResume and onPause, lets other code
 * trigger the same refresh, while role strings and flags in Constants decide which buttons, slider
 * pages and menu items appear.
 */
package com.dalsarex.bhramar.chat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.server.FetchMessagePerConversation;
import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.profile.server.FetchConsumerOrderIDGetRequestor;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.updates.ui.CirclePageIndicator;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the click listener for the appointment, camp, appointment view and slider arrow
 * buttons wired in onCreateView; onClick dispatches on the view id.
 */
public class ConversationsOnAPostFragment extends BaseFragment implements View.OnClickListener{
	private String activityTitle;
	private ListView listResult;
	private COPAdapter customUpdateMessageAdapter;
	/**
	 * Rows shown by the list. The positions delivered by the list's click callbacks index into it,
	 * so it must stay in step with what customUpdateMessageAdapter displays.
	 */
	public ArrayList<Message> arrayListMessages;
	/**
	 * Set to this in onCreateView. The receiver checks it before refreshing, and it is handed to
	 * the server tasks as their callback target.
	 */
	private ConversationsOnAPostFragment fragment;
	private String fileNameCOP;
	/**
	 * Scroll state saved in onPause and reapplied after each adapter rebuild, so a refresh keeps
	 * the list position.
	 */
	private Parcelable state;
	private String uname;
	private String password;
	private String publicationId;
	private PopupWindow popUp;
	/**
	 * Sent as the count parameter of the conversation list request; it is only set here, so every
	 * such request sends -1.
	 */
	private int count = -1;
	/**
	 * These three labels are both shown in the long-press dialog and compared against the picked
	 * entry, so renaming one changes display and matching together.
	 */
	private String Delete_Conversation = "Delete Conversation";
	private String Call = "Call";
	private String AddPhoneContacts = "Add to Phone Contacts";
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the refresh when onCreateView has not yet run or the fragment is no longer
			// attached to an activity.
			if(fragment!=null && fragment.getActivity()!=null){
				getAllNewMessageFromServer(true);
			}	
		}
	};
	private CirclePageIndicator indicator;
	private ViewPager pager;
	MyPageAdapter pageAdapter;
	private ArrayList<Update> arrayListUpdates;
	View v;
	/**
	 * Comma-separated value from the TOCKENS argument; when present it overrides the PublicationId
	 * argument.
	 */
	private String tockens;
	/**
	 * Replaces the list without rebuilding or notifying the adapter, so the change shows only
	 * after the next rebuild.
	 */
	public void setArrayListMessages(ArrayList<Message> arrayListMessages) {
		this.arrayListMessages = arrayListMessages;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			v = inflater.inflate(
					R.layout.activity_get_messages_to_me, container,false);
			fragment = this;
			listResult = (ListView) v.findViewById(R.id.list_get_Msg);
			// The credentials cached here are reused by validateUser and getNewMessageFromServer.
			uname = ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext());
			password = ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext());
			String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
			// onResume reads the same arguments again, so a changed argument bundle takes effect
			// on each resume.
			if (getArguments() != null) {
				activityTitle = getArguments().getString("Activity_Title");
				publicationId = getArguments().getString("PublicationId");
				tockens = getArguments().getString("TOCKENS");
			}
			// The publication id is the second comma-separated token
			if(tockens!=null){
				// Example: "a,17" gives "17". A value without a comma makes the index throw, and
				// the outer catch then returns a null view.
				publicationId = tockens.split(",")[1];
			}
			NotificationHelper.CancelNotification(getActivity().getApplicationContext(), 103);
			Constants.hideSoftKeyboard(getActivity());
			v.findViewById(R.id.button_appointmentView).setOnClickListener(this);
			v.findViewById(R.id.button_Appointment).setOnClickListener(this);
			v.findViewById(R.id.button_campOrganize).setOnClickListener(this);
			indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
			pager = (ViewPager) v.findViewById(R.id.viewpager);
			// Home buttons appear only for roles other than Approver and Administrator; those two
			// roles are handled at the end of the method.
			if(Constants.showButtonOfApppointment || Constants.showButtonOfInvitation){
				if(!"Approver".equals(role) && !"Administrator".equals(role)){
					try {
						v.findViewById(R.id.new_layout_Slider).setVisibility(View.VISIBLE);
						v.findViewById(R.id.homeScreenButtons).setVisibility(View.VISIBLE);
						if(Constants.showButtonOfApppointment){
							v.findViewById(R.id.button_Appointment).setVisibility(View.VISIBLE);
						}
						if(Constants.showButtonOfInvitation){ 
							// Camp button: with the blood bank flag only Publishers see it, and
							// without it every role that reached this point does.
							if(role!=null && Constants.isBloodBank && "Publisher".equals(role)){
								v.findViewById(R.id.button_campOrganize).setVisibility(View.VISIBLE);
							}
							else if(!Constants.isBloodBank){
								v.findViewById(R.id.button_campOrganize).setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Only the views are made visible here; the pager's adapter is built later in
			// onResume.
			if(Constants.showViewPagerSlides){
				if(!"Approver".equals(role) && !"Administrator".equals(role)){
					try {
						v.findViewById(R.id.new_layout_Slider).setVisibility(View.VISIBLE);
						v.findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
						v.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
						v.findViewById(R.id.slidePrevious).setOnClickListener(this);
						v.findViewById(R.id.slideNext).setOnClickListener(this);
						v.findViewById(R.id.slidePrevious).setVisibility(View.VISIBLE);
						v.findViewById(R.id.slideNext).setVisibility(View.VISIBLE);
						uname = ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext());
						password = ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// For Approver and Administrator the booking buttons are hidden even if an earlier
			// step showed them, and the appointment view button is offered instead when
			// appointments are enabled.
			if(role!=null && ("Approver".equals(role) || "Administrator".equals(role))){
				v.findViewById(R.id.button_Appointment).setVisibility(View.GONE);
				v.findViewById(R.id.button_campOrganize).setVisibility(View.GONE);
				if(Constants.isAppointment){
					v.findViewById(R.id.button_appointmentView).setVisibility(View.VISIBLE);
				}
			}
			return v;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when a step above threw.
		return null;
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			setHasOptionsMenu(true);
			// Registered on each resume and removed in onPause.
			getActivity().registerReceiver(mHandleMessageReceiver,new IntentFilter("ConversationsOnAPostFragment"));
			// Opening this screen resets the stored counts of unread push messages and
			// conversations and clears the stored conversation id.
			ProfileServiceManager.setGcmMessagesNumber(getActivity(), 0);
			ProfileServiceManager.setGcmConversationNumber(getActivity(), 0);
			ProfileServiceManager.setConvoID(getActivity(),null);
			if (getArguments() != null) {
				activityTitle = getArguments().getString("Activity_Title");
				publicationId = getArguments().getString("PublicationId");
				tockens = getArguments().getString("TOCKENS");
			}
			if(tockens!=null){
				publicationId = tockens.split(",")[1];
			}
			// The literal string "null" counts as missing, so the title then falls back to "Home".
			if (activityTitle != null && !activityTitle.equals("null")) {
				FragmentControl.setTitle(getSherlockActivity(),activityTitle);
			} else {
				FragmentControl.setTitle(getSherlockActivity(),"Home");
			}
			if(Constants.showViewPagerSlides){
				((HomeActivity)getActivity()).getSm().setSlidingEnabled(false);
				try {
					// A new adapter with freshly read pages is built on every resume, so the
					// slider reflects the latest stored updates.
					List<Fragment> fragments = getFragments();
					pageAdapter = new MyPageAdapter(getChildFragmentManager(), fragments);
					pager.setAdapter(pageAdapter);
					indicator.setViewPager(pager);
				} catch (Exception e) {
				}
			}
			// The listeners are set before the data is loaded. They read arrayListMessages when a
			// row is touched, not when they are set.
			allListListner();
			getMessageFromDatabases();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An inactive user is validated on every resume, while an active one is validated only
			// when the last validation is a day old or older.
			if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
				validateUser(false);
			}
			else{
				// Re-validate at most once a day
				if(ProfileServiceManager.getLastValidatedDate(getActivity()) <= new Date().getTime() - 86400000L){
					validateUser(true);
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the stored conversations at once, then asks the server for new ones; the server's
	 * answer arrives later through onTaskComplete.
	 */
	private void getMessageFromDatabases() {
		try {
			// Uses the same argument as the reread in onTaskConversationMsgDone, so both paths
			// load the same set of conversations.
			arrayListMessages = ChatServiceManager.readConversations(getActivity(),-1);
			customUpdateMessageAdapter = new COPAdapter(fragment,arrayListMessages);
			listResult.setAdapter(customUpdateMessageAdapter);
			if(state!=null){
				listResult.onRestoreInstanceState(state);
			}
			customUpdateMessageAdapter.notifyDataSetChanged();
			getAllNewMessageFromServer(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for confirmation in a custom dialog, and only the delete button changes anything.
	 * position must be the row's index in arrayListMessages.
	 */
	public void deleteConversation(final Message message,final int position){
		try {
			final Dialog customDialog = new Dialog(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View customView = inflater.inflate(R.layout.dialog_cancle_ok, null);
			customDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			Button button_cancel = (Button) customView.findViewById(R.id.button_cancel);
			Button button_delete = (Button) customView.findViewById(R.id.button_ok);
			button_delete.setText(getActivity().getResources().getString(R.string.delete));
			Button button_send = (Button) customView.findViewById(R.id.button_discard);
			// INVISIBLE rather than GONE keeps the button's space in the dialog layout.
			button_send.setVisibility(View.INVISIBLE);
			TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(customView);
			// The title uses the text before the first colon, so "Team: see you" gives "Team".
			// When that part is empty, the layout's default title stays.
			String []textfrom = message.getText().split(":");
			String textbody = textfrom[0];
			if(textbody!=null && !"".equals(textbody)){
				textViewTitle.setText("Delete conversation with "+textbody+"?");
			}
			button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			button_delete.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onTaskDeleteConversationDone(message,position);
						customDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			customDialog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes the row from memory first and then from the database. Separate try blocks let the
	 * database delete run even when the list removal throws, for example on a stale position.
	 */
	public void onTaskDeleteConversationDone(Message message,int position) {
		try{
			arrayListMessages.remove(position);
			if(customUpdateMessageAdapter!=null){
				customUpdateMessageAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			ChatServiceManager.deleteConversation(getActivity(),message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Callback with an empty body; nothing here uses file read results.
	 */
	public void onTaskFileReadComplete(ArrayList<Message> _arrayListMessages) {
	}
	/**
	 * Starts the login request with the cached name and password; isDailyCheck is passed through
	 * to the task unchanged.
	 */
	private void validateUser(boolean isDailyCheck) {
		try {
			String url = "validateAndFetchSubscriber";
			// The name and password are percent-encoded as UTF-8, with spaces written as %20.
			String remoteJsonUrl = "uname=" + URLEncoder.encode(uname, "UTF-8").replace("+", "%20") + "&pwd=" + URLEncoder.encode(password, "UTF-8").replace("+", "%20")+ "&appKey="+Constants.APPKEY_ANDROID+"&providerName="+Constants.PROVIDER_NAME;
			// fragment is the callback target, so this must run after onCreateView has set it.
			FetchConsumerOrderIDGetRequestor loginTask = new FetchConsumerOrderIDGetRequestor(url, fragment,uname, password,isDailyCheck);
			loginTask.setMessageLoading("Getting remote JSON...");
			loginTask.execute(new String[] { remoteJsonUrl });
			// The validation date is stored right after execute is called, without waiting for the
			// result, so the daily check in onResume will not fire again within the day.
			ProfileServiceManager.validatedToday(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		// Save ListView state @ onPause
		try {
			// getMessageFromDatabases and onTaskConversationMsgDone apply the saved state after
			// they rebuild the adapter.
			state = listResult.onSaveInstanceState();
			if(Constants.showViewPagerSlides){
				((HomeActivity)getActivity()).getSm().setSlidingEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Unregistering a receiver that is not registered throws, and the empty catch ignores
			// that case.
			getActivity().unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Any code that has a Context can trigger a refresh through this broadcast. It only takes
	 * effect while the receiver is registered, which is from onResume until onPause.
	 */
	public static void onReload(Context context) {
		try {
			// The action must match the IntentFilter registered in onResume. The receiver in this
			// class does not read the TEST extra.
			Intent dialogIntent = new Intent("ConversationsOnAPostFragment");
			dialogIntent.putExtra("TEST", "onReload");
			context.sendBroadcast(dialogIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * newMsg picks between the incremental endpoint getNewMessagesToMe and the full
	 * getMessagesToMe; both the broadcast receiver and getMessageFromDatabases pass true. A user
	 * who is active neither in the session nor in a group gets an alert instead of a request.
	 */
	private void getAllNewMessageFromServer(boolean newMsg) {
		try {
			if (!ProfileServiceManager.isUserActiveInSession(getActivity())
					&& !ProfileServiceManager.isUserActiveInGroup(getActivity())) {
				Constants.showAlert(getActivity());
			}
			else{
				try {
					// Missing values become "-1". For example, publicationId "null" is sent as
					// "-1", and a null uname also resets publicationId to "-1".
					if(("null").equals(publicationId) || publicationId == null || uname == null ){
						publicationId = "-1";
					}
					String url;
					String remoteJsonUrl;
					if(newMsg){
							url = "getNewMessagesToMe";
							// The two queries differ only in the endpoint. The password is read
							// from the session here instead of from the cached field.
							remoteJsonUrl = "publicationId=" + publicationId + "&toId=" + Uri.encode(uname) + "&pwd=" + Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()))+"&count="+count+"&appKey=ANDROID";
					}
					else{
							url = "getMessagesToMe";
							remoteJsonUrl = "publicationId="+ publicationId +"&toId="+ Uri.encode(uname) +"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity())) +"&count="+count+"&appKey=ANDROID";
					}
					// The factory may return null, in which case nothing is fetched.
					final FetchchatURL2Requester msgRequestorTask = FetchchatURL2Requester.getInstanceConversations(getActivity().getApplicationContext(), url,this, ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),publicationId,null);
					if (msgRequestorTask != null)
						msgRequestorTask.execute(new String[] { remoteJsonUrl });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Server callback for the conversation list. It shows any returned message as a toast, then
	 * starts one fetch for each returned conversation; a null or empty result starts nothing.
	 */
	public void onTaskComplete(Context context, ArrayList<Message> result, String message) {
		try {
			if(message!=null && getActivity()!=null){
				try {
					Toast.makeText(getActivity().getApplicationContext(), message,Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result != null && result.size() != 0) {
				for( Message message1 : result ){
					int count;
					// The number of locally stored messages for this conversation selects the
					// endpoint below.
					count  = ChatServiceManager.getMessagesCountForConversation(context,message1.getConversationIdOnServer());
					// Conversations with no local messages get a full fetch
					if(count == 0){
						getNewMessageFromServer(false,message1);
					}	
					else{
						getNewMessageFromServer(true,message1);
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the whole list from the database instead of merging results, so every call shows
	 * all stored conversations.
	 */
	public void onTaskConversationMsgDone(Message message) {;
		try {
			if(arrayListMessages==null){
				@SuppressWarnings("unused")
				ArrayList<Message> arrayListMessages = new ArrayList<Message>();
			}
			else{
				arrayListMessages.clear();
			}
			// Replaces the list object, so a reference taken from the old list no longer matches
			// the rows shown.
			arrayListMessages = ChatServiceManager.readConversations(getActivity(),-1);
			// Newest first: a conversation created at 9 sorts before one created at 5. Equal dates
			// keep their relative order, since Collections.sort is stable.
			Collections.sort(arrayListMessages, new Comparator<Message>() {
				@Override
				public int compare(Message lhs, Message rhs) {
					long lhsDate = lhs.getServerCreatedDate();
					long rhsDate = rhs.getServerCreatedDate();
					return lhsDate > rhsDate ? -1 : (lhsDate < rhsDate) ? 1 : 0;
				}
			});
			if(listResult!=null){
				try {
					// A new adapter is bound each time, and the menu's search filter acts on
					// whichever adapter is current.
					customUpdateMessageAdapter = new COPAdapter(fragment,arrayListMessages);
					listResult.setAdapter(customUpdateMessageAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(state!=null){
				// Restores the scroll position saved in onPause after the new adapter is set.
				listResult.onRestoreInstanceState(state);
			}
			customUpdateMessageAdapter.notifyDataSetChanged();
		} catch (final NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the messages of one conversation. true sends the incremental getNewMessagesToMe with
	 * count=-1 and showMine=true, and false sends the full getMessagesToMe with count=1000. Both
	 * use the cached uname and password.
	 */
	private void getNewMessageFromServer(boolean newMsg, Message message) {
		try {
				if(newMsg){
					String remoteJsonUrl = "publicationId=" + publicationId + "&toId=" + Uri.encode(uname) + "&pwd=" + Uri.encode(password)+ "&conversationId="+message.getConversationIdOnServer()+"&count=-1&showMine=true&appKey=" + Constants.APPKEY_ANDROID;
					// fragment.getActivity() must be non-null here. On a detached fragment this
					// throws, and the catch drops the request.
					final FetchMessagePerConversation msgRequestorTask = new FetchMessagePerConversation(fragment.getActivity().getApplicationContext(),fragment,"getNewMessagesToMe",message);
					msgRequestorTask.execute(new String[] { remoteJsonUrl });
				}
				else{
					String remoteJsonUrl = "publicationId=" + publicationId + "&toId=" + Uri.encode(uname) + "&pwd=" + Uri.encode(password)+ "&conversationId="+message.getConversationIdOnServer()+"&count=1000&appKey=" + Constants.APPKEY_ANDROID;
					final FetchMessagePerConversation msgRequestorTask = new FetchMessagePerConversation(fragment.getActivity().getApplicationContext(),fragment,"getMessagesToMe",message);
					msgRequestorTask.execute(new String[] { remoteJsonUrl });
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try{
			String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
			// API 10 and below get an EditText action view that filters only when Done is pressed.
			// Newer versions get a SearchView that filters on every text change, and both paths
			// call the same filter on the current adapter.
			if (Build.VERSION.SDK_INT <= 10) {
				menu.clear();
				// Approvers, and Administrators without order creation, get the alternative menu
				// resource.
				if(role!=null && ("Approver".equals(role) || ("Administrator".equals(role) && !Constants.HasCreateOrder))){
					inflater.inflate(R.menu.menu_search_dr_apibelow, menu);
				}
				else{
					inflater.inflate(R.menu.menu_search_apibelow, menu);
				}
				final EditText editText = (EditText) menu.findItem(R.id.menu_search).getActionView();
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String searchKeyword = editText.getText().toString();
							loadData(searchKeyword);
						}
						// Returning false leaves the Done action unconsumed, so the default
						// handling still runs.
						return false;
					}
					private void loadData(String query) {
						if (customUpdateMessageAdapter != null) {
							customUpdateMessageAdapter.getFilter().filter(query.toString());
						}
					}
				});
				MenuItem menuItem = menu.findItem(R.id.menu_search);
				menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						editText.clearFocus();
						return true;
					}
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						return true;
					}
				});
			} else {
				if(role!=null && ("Approver".equals(role) || ("Administrator".equals(role) && !Constants.HasCreateOrder))){
					inflater.inflate(R.menu.menu_header_chatscreen_dr, menu);
				}
				else{
					inflater.inflate(R.menu.menu_header_chatscreen, menu);
				}
				SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
				search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}
					@Override
					public boolean onQueryTextChange(String query) {
						System.out.println("/*/*//*/*"+query);
						loadData(query);
						return true;
					}
					private void loadData(String query) {
						if (customUpdateMessageAdapter != null) {
							customUpdateMessageAdapter.getFilter().filter(query.toString());
						}
					}
				});
			}
			// The share icon is hidden when no social flag is on. socialView can still end up with
			// an empty list when every enabled link is blank.
			if(!Constants.showFacebook && !Constants.showYouTube && !Constants.showTwitter && !Constants.showLinkedin && !Constants.showWebsite){
				menu.findItem(R.id.icon_share).setVisible(false);
			}
			// postUpdate starts hidden and is shown only by the two role checks below. The null
			// check covers menu resources that lack the item.
			if(menu!=null && menu.findItem(R.id.postUpdate)!=null)
				menu.findItem(R.id.postUpdate).setVisible(false);
			if(Constants.HasCreateOrder && role!=null && "Administrator".equals(role)){
				menu.findItem(R.id.postUpdate).setVisible(true);
				menu.findItem(R.id.postUpdate).setIcon(R.drawable.add_patient);
			}
			else if(Constants.isVitals && role!=null && ("Viewer".equals(role) || "Publisher".equals(role))){
				String agentName = ProfileServiceManager.getUserAGENTNameInSession(getActivity());
				if(agentName !=null && !"".equals(agentName) && !"null".equals(agentName))
					menu.findItem(R.id.postUpdate).setVisible(true);
				else
					menu.findItem(R.id.postUpdate).setVisible(false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.moreOption:
				SlidingMenu slidingMenu = ((HomeActivity) getActivity()).getSm();
				slidingMenu.showSecondaryMenu();
				return true;
			// Routing mirrors the visibility rules in onCreateOptionsMenu. A role matching neither
			// case still returns true and does nothing.
			case R.id.postUpdate:
				String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
				if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
					Constants.showAlert(getActivity());
				}
				else if(role!=null && "Administrator".equals(role) && Constants.HasCreateOrder){
					FragmentControl.replaceFragment(getActivity(), "CreateOrderFragment",R.id.frameBhramar);
				}
				else if(role!=null && ("Viewer".equals(role) || "Publisher".equals(role)) && Constants.isVitals){
					FragmentControl.replaceFragment(getActivity(), "NewPostForClientFragment",R.id.frameBhramar);
				}
				return true;
			case R.id.icon_share:
				socialView(v);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Wires both row listeners. They read the fragment's fields at tap time, so they always see
	 * the current arrayListMessages.
	 */
	private void allListListner() {
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				try {
					String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
					try {
						// A tap clears every notification this app has posted, not only the one
						// for this conversation.
						NotificationManager nMgr = (NotificationManager) getActivity().getSystemService( android.content.Context.NOTIFICATION_SERVICE);
						nMgr.cancelAll();
					} catch (Exception e) {
						e.printStackTrace();
					}
					final Message message = arrayListMessages.get(pos);
					message.setBadgeSize("0");
					if (message != null && message.getText() != null) {
						// A non-zero server update id marks a row tied to an update, which opens
						// DetailFragment; all other rows open MessagesTrailFragment.
						if (message != null && message.getUpdateIdOnServer() != 0) {
							// The error dialog appears only when the device is offline and nothing
							// is stored locally. Offline with stored messages still opens the
							// screen.
							if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())
									&& ChatServiceManager.getMessagesCountForConversation(getActivity(), message.getConversationIdOnServer()) < 1) {
								final DialogErrorForAction dialogError = new DialogErrorForAction(getActivity(),getResources().getString(R.string.alert_no_connection),getResources().getString(R.string.ok),false);
								dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								dialogError.show();	
							} else if (message.getMessageStoreName() != null) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("MyObjDetail", message);
								bundle.putInt("POSITION", pos);
								Intent intent = getActivity().getIntent();
								// Forwarding is offered only when the launching intent carries a
								// type and either the detail chat flag or an Approver or
								// Administrator role allows it.
								if(intent.getType()!=null && (Constants.HasDetailChat || "Approver".equals(role) || "Administrator".equals(role))){
									// Matches "image/" anywhere in the type, so "image/png"
									// qualifies.
									if (intent.getType().indexOf("image/") != -1) {
										Uri  imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
										if(imageUri!=null){
											bundle.putString("SharingImage", imageUri.toString());
											openDialogForAction(message,bundle,new DetailFragment(),intent);
										}
										else
											openFragment(message,bundle,new DetailFragment());
									} else if (intent.getType().equals("text/plain")) {
										String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
										if(sharedText!=null){
											bundle.putString("SharingText", sharedText);
											openDialogForAction(message,bundle,new DetailFragment(),intent);
										}
										else
											openFragment(message,bundle,new DetailFragment());
									}
								}
								else{
									openFragment(message,bundle,new DetailFragment());
								}
							}
						} else {
							// The title is the text before the first colon. The length check
							// covers a text such as ":", whose split returns no elements, so the
							// full text stays as the title.
							String[] split = message.getText().split(":");
							String textbody = message.getText();
							if (split.length >= 1) {
								textbody = split[0];
							}
							Bundle bundle = new Bundle();
							bundle.putString("PublicationId", publicationId);
							bundle.putString("ConversationId",message.getConversationIdOnServer() + "");
							bundle.putString("FileName", fileNameCOP);
							bundle.putInt("POSITION", pos);
							boolean isGroup = true;
							// Exactly two members count as a one-to-one chat, and any other size
							// is treated as a group.
							if(message.getMaxGroupSize() == 2){
								isGroup = false;
							}
							bundle.putBoolean("GROUP",isGroup);
							bundle.putBoolean("ArchiveStart",message.getArchiveStart());
							try {
								// A non-numeric badge string leaves this key out and is only
								// logged.
								bundle.putInt("BadgeSize",Integer.parseInt(message.getBadgeSize()));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							bundle.putString("Title", textbody);
							Intent intent = getActivity().getIntent();
							if(intent.getType()!=null && (Constants.HasGroupChat || "Approver".equals(role) || "Administrator".equals(role))){
								if (intent.getType().indexOf("image/") != -1) {
									Uri  imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
									if(imageUri!=null){
										bundle.putString("SharingImage", imageUri.toString());
										openDialogForAction(message,bundle,new MessagesTrailFragment(),intent);
									}
									else
										openFragment(message,bundle,new MessagesTrailFragment());
								} else if (intent.getType().equals("text/plain")) {
									String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
									if(sharedText!=null){
										bundle.putString("SharingText", sharedText);
										openDialogForAction(message, bundle,new MessagesTrailFragment(),intent);
									}
									else
										openFragment(message,bundle,new MessagesTrailFragment());
								}
							}
							else{
								openFragment(message,bundle,new MessagesTrailFragment());
							}
						}
					}
					// After each tap, the list is re-pointed at the adapter's getOrigArray result,
					// so later positions index that list.
					arrayListMessages = customUpdateMessageAdapter.getOrigArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Confirms forwarding of shared content. Cancel only closes the dialog and leaves the
			// extras on the activity intent, Discard drops the extras without opening anything,
			// and OK drops them and opens the target screen.
			private void openDialogForAction(final Message message,final Bundle bundle,final BaseFragment baseFragment,final Intent intent) {
				try {
					final Dialog customDialog = new Dialog(getActivity());
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View customView = inflater.inflate(R.layout.dialog_cancle_ok,null);
					customDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
					Button button_cancel = (Button) customView.findViewById(R.id.button_cancel);
					Button button_ok = (Button) customView.findViewById(R.id.button_ok);
					Button button_discard = (Button) customView.findViewById(R.id.button_discard);
					TextView textViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
					customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					customDialog.setContentView(customView);
					String []textfrom = message.getText().split(":");
					String textbody = textfrom[0];
					if(textbody!=null && !"".equals(textbody)){
						textViewTitle.setText("Forward to "+textbody+"?");
					}
					button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
					button_discard.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// With the extras removed, a later tap finds no stream or text and
								// opens the screen directly, even though the intent type is still
								// set.
								intent.removeExtra(Intent.EXTRA_STREAM);
								intent.removeExtra(Intent.EXTRA_TEXT);
								customDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					button_ok.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								intent.removeExtra(Intent.EXTRA_STREAM);
								intent.removeExtra(Intent.EXTRA_TEXT);
								openFragment(message,bundle,baseFragment);
								customDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					customDialog.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			// Hands the bundle to the new fragment and swaps it into the main container.
			private void openFragment(final Message message,final Bundle bundle,final BaseFragment baseFragment){
				try {
					baseFragment.setArguments(bundle);
					FragmentControl.replaceFragment(getActivity(), baseFragment,R.id.frameBhramar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Long press offers actions only for one-to-one conversations. Other rows show no dialog
		// but still consume the press.
		listResult.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int pos, long id) {
				boolean isAlert = false ; 
				if (arrayListMessages != null) {
					try {
						final Message message = arrayListMessages.get(pos);
						final ArrayList<String> arrayList = new ArrayList<String>(3);
						if (message.getMaxGroupSize() == 2) {
							// Call and Add need a phone number that is neither empty nor the
							// literal "null".
							if(message.getOtherPhoneNumber()!=null && !"".equals(message.getOtherPhoneNumber()) && !"null".equals(message.getOtherPhoneNumber())){
								arrayList.add(Call);
								arrayList.add(AddPhoneContacts);
							}
							String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
							// Deletion is offered for rows without a server update id, or for any
							// row when the role is Approver or Administrator.
							if (message.getUpdateIdOnServer() == 0 || ("Approver".equals(role) || "Administrator".equals(role))) {
								arrayList.add(Delete_Conversation);
							}
							isAlert = true;
						}
						// The list can be empty, for example a one-to-one row with no phone number
						// and a non-zero update id. That row still gets a dialog showing only the
						// title.
						final String[] shareItems = arrayList.toArray(new String[arrayList .size()]);
						final String []name = message.getText().split(":");
						AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
						if (name[0] != null) {
							builder.setTitle(name[0]);
						}
						builder.setItems(shareItems,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Entries are matched by label rather than by index, so their order in
							// arrayList does not matter.
							if (Delete_Conversation.equals(shareItems[item])) {
								deleteConversation(message,pos);
							} else if (Call.equals(shareItems[item])) {
								actionCall(message.getOtherPhoneNumber());
							} else if (AddPhoneContacts.equals(shareItems[item])) {
								addToContact(name[0],message.getOtherPhoneNumber());
							}
						}
						// Inserts a contact in one batch: a raw contact first, then its display
						// name and its mobile number as data rows.
						private void addToContact(String contactName,String contactNumber) { 
							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(); 
							// Zero here, the index the first insert will have.
							// withValueBackReference fills RAW_CONTACT_ID from that insert's
							// result.
							int rawContactID = ops.size(); 
							ops.add(ContentProviderOperation.
									newInsert(ContactsContract.RawContacts.CONTENT_URI) .withValue( ContactsContract.RawContacts.ACCOUNT_TYPE, null) .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null) .build());
							ops.add(ContentProviderOperation.
									newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference( ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID) .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName).build());
							ops.add(ContentProviderOperation.
									newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference( ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID) .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber) .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) .build()); 
							try { 
								fragment.getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops); 
								// The success toast shows only after the batch is applied; a
								// failed batch is only logged.
								Toast.makeText( fragment.getActivity(), contactName + " is successfully added",Toast.LENGTH_SHORT).show();
							} catch ( RemoteException e) { 
								e.printStackTrace();
							} catch ( OperationApplicationException e) { 
								e.printStackTrace();
							} 
						} 
					});
					if(isAlert){
						final AlertDialog shareAlert = builder.create();
						shareAlert.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Always true, so the long press is consumed and no item click follows.
			return true;
		}
	});
	}
	
	/**
	 * ACTION_CALL places the call directly, for example to "tel:12345", which needs the CALL_PHONE
	 * permission. A refusal is caught and logged.
	 */
	private void actionCall(String mobileNumber) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mobileNumber));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void userActiveInSessionComplete() {
	}
	/**
	 * Pager adapter over the fixed fragment list built by getFragments; the list does not change
	 * after construction.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;
		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case  R.id.button_Appointment :
				// Both booking buttons first require an active session and otherwise show an
				// alert.
				if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
					Constants.showAlert(getActivity());
				}
				else if(Constants.isBloodBank)
					FragmentControl.replaceFragment(getActivity(), "DonatationCriteriaOne",R.id.frameBhramar);
				else
					FragmentControl.replaceFragment(getActivity(), "AppointmentFragment",R.id.frameBhramar);
				break;
			case  R.id.button_campOrganize :
				if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
					Constants.showAlert(getActivity());
				}
				else
					FragmentControl.replaceFragment(getActivity(), "InvitationFragment",R.id.frameBhramar);
				break;
			case  R.id.onClickFacebook :
				showFBPage();
				break;
			case  R.id.onClickYoutube :
				showYoutubePage();
				break;
			case  R.id.button_appointmentView :
				showAppointmentView();
				break;
			case  R.id.slideNext :
				// ViewPager clamps the index to its page range, so Next on the last page or
				// Previous on the first stays put.
				pager.setCurrentItem(pager.getCurrentItem()+1, true);
				break;
			case  R.id.slidePrevious :
				pager.setCurrentItem(pager.getCurrentItem()-1, true);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Closes the popup, if one is shown, before leaving the screen.
	 */
	private void showAppointmentView() {
		if(popUp!=null)
			popUp.dismiss();
		FragmentControl.replaceFragment(getActivity(), "AppointmentsCalendarFragment",R.id.frameBhramar);
	}
	private void showYoutubePage() {
		try {
			if(popUp!=null)
				popUp.dismiss();
			String urlyouTube = Constants.YouTubeLink;
			Intent browserIntentYouTube = new Intent(Intent.ACTION_VIEW,Uri.parse(urlyouTube));
			startActivity(browserIntentYouTube);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showFBPage() {
		try {
			if(popUp!=null)
				popUp.dismiss();
			String urlFB = Constants.FacebookLink;
			Intent browserIntentFB = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFB));
			startActivity(browserIntentFB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showWebsite() {
		try {
			String urlFB = Constants.Website;
			Intent browserIntentFB = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFB));
			startActivity(browserIntentFB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showLinkedin() {
		try {
			String urlFB = Constants.LinkedinLink;
			Intent browserIntentFB = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFB));
			startActivity(browserIntentFB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showTwitter() {
		try {
			String urlFB = Constants.TwitterLink;
			Intent browserIntentFB = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFB));
			startActivity(browserIntentFB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the "Connect with us" list from each network whose flag is on and whose link is
	 * non-empty, in the fixed order Facebook, YouTube, Twitter, Linkedin, Website. Nothing is
	 * shown when no network qualifies.
	 */
	private void socialView(View v) {
		try {
			final ArrayList<String> arrayList = new ArrayList<String>();
			if(Constants.showFacebook && Constants.FacebookLink!=null && !"".equals(Constants.FacebookLink))
				arrayList.add("Facebook");
			if(Constants.showYouTube && Constants.YouTubeLink!=null && !"".equals(Constants.YouTubeLink))
				arrayList.add("YouTube");
			if(Constants.showTwitter && Constants.TwitterLink!=null && !"".equals(Constants.TwitterLink))
				arrayList.add("Twitter");
			if(Constants.showLinkedin && Constants.LinkedinLink!=null && !"".equals(Constants.LinkedinLink))
				arrayList.add("Linkedin");
			if(Constants.showWebsite && Constants.Website!=null && !"".equals(Constants.Website))
				arrayList.add("Website");
			final String[] shareItems = arrayList.toArray(new String[arrayList.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Connect with us");
			builder.setItems(shareItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					try {
						// Picks are matched by label, so the order of the list above can change
						// freely.
						if ("Facebook".equals(shareItems[item])) {
							showFBPage();
						} else if ("YouTube".equals(shareItems[item])) {
							showYoutubePage();
						} else if ("Twitter".equals(shareItems[item])) {
							showTwitter();
						} else if ("Linkedin".equals(shareItems[item])) {
							showLinkedin();
						} else if ("Website".equals(shareItems[item])) {
							showWebsite();
						}
					} catch (Exception e) {
					}
				}
			});
			final AlertDialog shareAlert = builder.create();
			if(shareItems.length >0)
				shareAlert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds slider pages from the stored HOT updates for the current user, keeping only updates
	 * that have an image path.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		try {
			arrayListUpdates = UpdatesServiceManager.readSpecifiedUpdates(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity()),"HOT",null);
			if(arrayListUpdates!=null && !arrayListUpdates.isEmpty()){
				for (int i = 0; i < arrayListUpdates.size(); i++) {
					Update u = arrayListUpdates.get(i);
					if(u.getImgpath()!=null)
						fList.add(COPViewPagerFragment.newInstance(getActivity().getApplicationContext(), u, i));
				}
			}
			else{
				// No hot updates: fall back to the bundled slider images
				for (int i = 0; i < Constants.sliderImages.length; i++) {
					fList.add(COPViewPagerFragment.newInstance("",Constants.sliderImages[i], i));
				}
			}
		} catch (Exception e) {
			// An exception partway through returns the pages built so far.
			e.printStackTrace();
		}
		return fList;
	}
}
