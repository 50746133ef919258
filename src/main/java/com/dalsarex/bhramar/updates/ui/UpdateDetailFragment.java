/*
 * Shows one update in a list, followed by its comments, and backs the bottom bar actions: share,
 * save or answer an event, chat with friends about the update, more options (delete, unpublish,
 * report) and writing a comment. onCreateView reads the Update from the arguments, fetches full
 * details when they are missing, and requests comments. The async callbacks done and both
 * onTaskComplete methods rebuild arrayListUpdateFinal and replace the list adapter. Every popup is
 * stored in the shared popUp field, and its buttons send clicks back to this fragment, so onClick
 * dispatches by view id for both screen buttons and popup views. The friend picker merges local
 * friends with group friends fetched from the server and binds them through query(). An attached
 * PDF is downloaded into a file cache on a background thread.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.group.server.GroupServiceManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.social.data.FriendDataManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.social.server.GetGroupFriends;
import com.dalsarex.bhramar.social.ui.CustomFriendsListAdapter;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.updates.data.UpdatesDataManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.server.AlarmService;
import com.dalsarex.bhramar.updates.server.CreateCommentPostRequestor;
import com.dalsarex.bhramar.updates.server.MessagePostRequester;
import com.dalsarex.bhramar.updates.server.SaveToFavouritePostRequestor;
import com.dalsarex.bhramar.updates.server.UpdateDetailGetRequestor;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.updates.server.ViewCommentGetRequester;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.imageManagement.Utils;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.jsonManagement.MyHttpGetRequestorFragment;
import com.dalsarex.bhramar.utils.uiManagement.ui.LoadMoreListView;
import com.dalsarex.bhramar.utils.uiManagement.ui.LoadMoreListView.OnLoadMoreListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment is its own click listener for the bottom bar, for the comment bar, and for every
 * popup it inflates. It becomes the list's item-click listener only after comments arrive in
 * onTaskComplete(ArrayList, int).
 */
public class UpdateDetailFragment extends MyHttpGetRequestorFragment implements OnClickListener,OnItemClickListener{
	
	/**
	 * Points at this fragment; it is set in onCreate. Anonymous listeners, popup views and server
	 * requestors receive it as the fragment to call back, and onCreateView already relies on it
	 * when it creates the comment requester.
	 */
	private UpdateDetailFragment activity;
	private ListView listViewUpdate;
	private ImageButton shareButton,buttonSocial,buttonSaveDeal,chatButton,buttonMoreBtn;
	
	/**
	 * Backs the detail list. Most rebuilds put the update at index 0 and again at index 1, then
	 * append comments; onItemClick treats position 1 as the row that opens the full comment
	 * screen.
	 */
	private ArrayList<UpdateInterface>  arrayListUpdateFinal;
	/**
	 * The update on screen. It is replaced by newer server copies in done and
	 * onTaskComplete(Update), and it is changed in place for save state, event answer and alarm
	 * time before being written to the local database.
	 */
	private Update dealPro;
	/**
	 * Holds whichever popup was shown last; each show method overwrites it. The popup action
	 * handlers dismiss it without a null check, so they can only be reached from a view inside a
	 * popup that was already shown.
	 */
	private PopupWindow popUp;
	private String uname,password;
	/**
	 * Display size in pixels, taken once in onCreateView. Popup offsets are fractions of the
	 * height: on a 2000 px screen, 0.22 gives h = 440, and showAsDropDown(view, 0, -440) lifts the
	 * popup 440 px above the anchor's bottom edge.
	 */
	private int heightScreen;
	private int widthScreen;

	 private String cmtText;
	 private EditText commentText;
	 private int uid;
	 private UpdateDetailAdapter updateAdapter;
	 private Button buttonPostCancel,buttonPost;
	 private View view,viewCmnt,viewBtns;
	 /**
	  * Page size sent as "count" for both the comment request and the group friends request. It
	  * starts at 5, and each load-more in the friend list adds 10, so later requests ask for 15,
	  * then 25. Comment reloads reuse whatever value it has reached.
	  */
	 private int count=5;
	 /**
	  * Friends offered in the chat dialog. It is filled from the local database and later replaced
	  * by the merged, de-duplicated, sorted list in onTaskCompleteOfGroupFriends.
	  */
	 private ArrayList<Friend> arrayListFrnd ;
	 private LoadMoreListView listView;
	 /**
	  * The adapter whose hashSetFriends clickedFrineds reads and which the search box filters. It
	  * is set in query and reset to customFriendAdapter after each filter pass, so it is null
	  * until query has bound a list.
	  */
	 private CustomFriendsListAdapter originalAdapter ; 
	 /**
	  * Request codes passed to startActivityForResult by the attachment chooser: 1 for camera
	  * capture, 3 for picking from the gallery.
	  */
	 private static final int PICK_FROM_CAMERA = 1;
	 private static final int PICK_FROM_FILE = 3;
	 /**
	  * Rebuilt on every attachment tap by captureImageInitialization, then shown.
	  */
	 private AlertDialog dialogSendAttachment;
	 /**
	  * File Uri where the camera app is asked to write the photo. It is named tmp_avatar_ plus the
	  * current milliseconds, in external storage.
	  */
	 private Uri mImageCaptureUri;
	 private CustomFriendsListAdapter customFriendAdapter;
	
	 
	 /**
	  * Date and time chosen for the reminder alarm. They start as the current moment in
	  * onCreateView and are updated by the two picker listeners. setOneTimeAlarm and both alarm
	  * dialogs read them. monthSelected is zero-based as in Calendar, so displays add 1.
	  */
	 private int     yearSelected;
	    private int     monthSelected;
	    private int     daySelected;
	    private int    hourSelected;
	    private int    minuteSelected;
	    
	    private Button  setDateBtn;
	    private Button  setTimeBtn;
	    private Button  setSaveBtn;
	    private Button  setCancleBtn;
	    /**
	     * Both picker dialogs are created once in onCreateView with the starting date and time.
	     * alertDialogshow only shows them.
	     */
	    private TimePickerDialog	timePickerDialog;
	    private DatePickerDialog	datePickerDialog;
	    /**
	     * The custom alarm dialog. It is rebuilt on each alertDialogshow call, and its save and
	     * cancel buttons dismiss it.
	     */
	    private Dialog				dateTimePicker;
	    
	    /**
	     * Stores the picked date and writes it on the date button as day-month-year, shifting the
	     * month: day 5 with selectedMonth 2 shows "5-3-" followed by the year.
	     */
	    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() 
	    {
	        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
	        {
	            yearSelected    = selectedYear;
	            monthSelected   = selectedMonth;
	            daySelected     = selectedDay;

	            setDateBtn.setText(new StringBuilder().append(selectedDay).append("-").append(selectedMonth + 1).append("-").append(selectedYear));

	        }
	    };
	   
	    // Callback received when TimePickerDialog finished
	    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener()
	    {
	        // Stores the picked 24-hour time. Hours under 12 get "AM" and the rest "PM", but the
	        // hour itself is not converted and the minute is not padded: 14 and 5 show as "14:5
	        // PM".
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	        {
	            hourSelected    = hourOfDay;
	            minuteSelected  = minute;
	            String AM_PM;
	            if(hourOfDay < 12) {
	            	AM_PM = "AM";
	            } else {
	            	AM_PM = "PM";
	            }
	            setTimeBtn.setText(new StringBuilder().append(hourSelected).append(":").append(minuteSelected).append(" ").append(AM_PM));
	        }
	    };
	 /**
	  * Returns the current update, which may have been replaced by a server copy since the
	  * fragment was created.
	  */
	 public Update getDealPro() {
			return dealPro;
		}
	
	/**
	 * Saves a self reference before onCreateView runs, because onCreateView hands it to the
	 * comment requester.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        activity = this;
	}
	
	/**
	 * Builds the screen. It wires the buttons, reads the Update argument, requests details when
	 * they are missing, requests the first comments, shows a two-row list, sets button icons,
	 * builds the pickers and starts the PDF download when a file path is present.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_new_update_detail, container,false);
		setHasOptionsMenu(true);
		
		 // get current date time with Calendar()
        final Calendar c = new GregorianCalendar();
        // The current date and time become the defaults for both pickers and for the first text
        // shown in the alarm dialog.
        yearSelected 	= c.get(Calendar.YEAR);
        monthSelected 	= c.get(Calendar.MONTH);
        daySelected 	= c.get(Calendar.DAY_OF_MONTH);
        hourSelected    = c.get(Calendar.HOUR_OF_DAY);
        minuteSelected  = c.get(Calendar.MINUTE);
		
		listViewUpdate=(ListView)view.findViewById(R.id.listViewUpdate);
		 shareButton = (ImageButton)view.findViewById(R.id.buttonShare);
		buttonSocial=(ImageButton)view.findViewById(R.id.buttonSocial);
		buttonSaveDeal=(ImageButton)view.findViewById(R.id.buttonSaveDeal);
		chatButton=(ImageButton)view.findViewById(R.id.buttonChat);
		buttonMoreBtn=(ImageButton)view.findViewById(R.id.buttonMoreBtn);
		commentText=(EditText)view.findViewById(R.id.editTextComment);
		buttonPost=(Button)view.findViewById(R.id.buttonPost);
		viewCmnt=view.findViewById(R.id.layoutComment);
		viewBtns=view.findViewById(R.id.layoutbuttons_bottom);
		buttonPostCancel=(Button)view.findViewById(R.id.buttonCancelPost);
		// All seven bar and comment buttons route to onClick, which picks the action by view id.
		chatButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		buttonSaveDeal.setOnClickListener(this);
		buttonSocial.setOnClickListener(this);
		buttonMoreBtn.setOnClickListener(this);
		buttonPost.setOnClickListener(this);
		buttonPostCancel.setOnClickListener(this);
		// Session credentials are cached in fields because every comment query string built later
		// in this class embeds them.
		uname=ProfileServiceManager.getUserNameInSession(getActivity());
		password =ProfileServiceManager.getUserPasswordInSession(getActivity());
		
		DisplayMetrics metrics = new DisplayMetrics();
		getSherlockActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightScreen = metrics.heightPixels;  
		widthScreen= metrics.widthPixels;
		arrayListUpdateFinal=new ArrayList<UpdateInterface>();
		// The caller must put an Update under "MyObjDetail". Every later step reads dealPro.
		dealPro= (Update) getArguments().getSerializable("MyObjDetail");

		// Details are fetched only when they are absent. Without a network connection a toast is
		// shown, and the screen goes on with the partial update.
		if (dealPro.getDetails()==null)
		{
			if(NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
			{
				String remoteJsonUrl="uname="+Uri.encode(ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()))+"&pubId="+dealPro.getUpdateIdOnServer()+"&appKey="+Constants.APPKEY_ANDROID+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext()));
				UpdateDetailGetRequestor task=new UpdateDetailGetRequestor(this,"getUpdateDetails");
				task.setMessageLoading("Getting remote JSON...");
				// Raises the shared static flag in InboxFragment before the detail task starts.
				InboxFragment.isAsyncWorking = true;
				task.execute(new String[] { remoteJsonUrl });
			}
			else
			{
				Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection_detail, Toast.LENGTH_LONG).show();
			}
		}
		// Starts the first comment request with count 5. The results come back through
		// onTaskComplete(ArrayList, int), which appends them after the two header rows.
		if (dealPro!=null)
		{
			String remoteJsonUrl="uname="+Uri.encode(uname)+"&pwd="+Uri.encode(password)+"&pubId="+dealPro.getUpdateIdOnServer()+"&count="+count+"&appKey="+Constants.APPKEY_ANDROID;
			ViewCommentGetRequester getRequester = new ViewCommentGetRequester(activity,"viewCommentsForPublication", true);
			getRequester.execute(new String[] {remoteJsonUrl});
		}
		arrayListUpdateFinal.clear();
		
		// The same update object fills both index 0 and index 1, giving the two rows that come
		// before any comment rows.
		arrayListUpdateFinal.add(0,dealPro);
		arrayListUpdateFinal.add(1,dealPro);
		
		// The adapter is created only when there is an update; the next two lines then use it.
		if (dealPro!=null)
			updateAdapter = new UpdateDetailAdapter(getActivity(), R.id.listViewComments, arrayListUpdateFinal,this);
		listViewUpdate.setAdapter(updateAdapter);
		updateAdapter.notifyDataSetChanged();
		
		// The user id keys the local database writes for saving, event answers, deletion and
		// alarms.
		uid=ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext());
        // btnChange chooses the save button icon. The check below then applies the favourite icon
        // whenever dealSave is "true", even for an event, so that icon replaces an event icon.
        btnChange();
        
        
        
    		if("true".equals(dealPro.getDealSave()))
				{
    				buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.ico_fav));

				}
        // Pickers open at the values captured above. Because the instances are kept, they hold
        // their last picked values across later openings.
        datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, yearSelected, monthSelected,daySelected); 
        timePickerDialog = new TimePickerDialog(getActivity(), timePickerListener, hourSelected, minuteSelected,true);
       
    	 // Starts the background PDF download when the update carries a file path. done repeats
    	 // this for a refreshed update.
    	 if (dealPro.getFilePath()!=null)
    	 {
    		 
    		 downloadPdfContent(dealPro.getFilePath(),dealPro.getUpdateIdOnServer());
    	 }
		return view;
	}
	/**
	 * Sets the action bar title to the store name and registers a watcher that enables Post only
	 * for non-blank text. Each call registers one more watcher, including calls made from delete,
	 * and all of them apply the same rule.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), dealPro.getStoreName());
		commentText.addTextChangedListener(new TextWatcher() 
		{
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
            	String cmtText = commentText.getText().toString().trim();
            	if (cmtText!=null)
        
				{
					// Text is trimmed first, so "   " counts as empty: Post stays unclickable and
					// grey. Any visible character makes it clickable and black.
					if(cmtText.length()!=0 && !"".equals(cmtText))
					{
						buttonPost.setClickable(true);
						buttonPost.setTextColor(Color.BLACK);
					}
					else 
					{
						buttonPost.setClickable(false);
						buttonPost.setTextColor(getResources().getColor(R.color.gray_1));

					}
				}
            }

                public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                public void afterTextChanged(Editable s) {}

                
            });
		
	}
	
	/**
	 * Only position 1, the second copy of the update, reacts. It opens the comment screen for this
	 * update.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try
		{
			if(position == 1){
			CommentFragment commentFragment = new CommentFragment();
			Bundle bundle = new Bundle();
			// The server id is parsed as a long. A non-numeric id throws, the exception is caught
			// and printed, and nothing opens.
			bundle.putLong("pubId", Long.parseLong(dealPro.getUpdateIdOnServer()));
			commentFragment.setArguments(bundle);
			
			FragmentControl.replaceFragment(getActivity(), commentFragment, R.id.frameBhramar);
			
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Handles clicks both from screen buttons and from views inside popups, because popups
	 * register this fragment as their listener. Ids not listed here are ignored.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.buttonShare:
				onClickShareBhramarBtn();
				break;
				
			case R.id.buttonSocial:
				
				// In the group build the social button opens the comment bar directly. Otherwise
				// it shows the publish popup, which offers a new post or a comment.
				if (Constants.isBhramarForGroup)
					onClickPostComment();
				else
					onClickShareSocialBtn();
				
				break;
				
			case R.id.buttonSaveDeal:
				onClickSaveBtn();
				break;
			case R.id.buttonChat:
				onClickChatBtn(v);
				break;
				
			case R.id.buttonMoreBtn:
				onClickMoreBtn(v);
				break;
				
			case R.id.deleteUpdate:
				onClickDelete();
				break;
				
			case R.id.unpublishUpdate:
				onClickUnpublish();
				break;
				
			case R.id.reportUpdate:
				onClickReport();
				break;
				
			case R.id.onClickViaSocial:
				onClickViaSocial();
				break;
				
			case R.id.onClickViaSMS:
				onClickViaSMS();
				break;
				
			case R.id.onClickNewChat:
				onClickNewChat();
				break;
				
			case R.id.onClickOldChat:
				onClickOldChat();
				break;
			case R.id.onClickpostUpdate:
				onClickPostUpdate();
				break;
				
			case R.id.onClickpostComment:
				onClickPostComment();
				break;
				
			case R.id.buttonPost:
				onClickPostCommnent();
				break;
				
			case R.id.buttonCancelPost:
				onClickPostCommnentCancel();
				break;
				
			case R.id.onClickYes:
				onClickYesBtn();
				break;
				
			case R.id.onClickNo:
				onClickNoBtn();
				break;
				
			case R.id.onClickMayBe:
				onClickMayBeBtn();
				break;
		}
	
	}
	
	/**
	 * Closes any open popup and swaps the comment bar back for the button bar, undoing
	 * onClickPostComment.
	 */
	private void onClickPostCommnentCancel() {
		if (popUp != null && popUp.isShowing()) 
		{
			   popUp.dismiss();
		   }
		viewCmnt.setVisibility(View.GONE);
		viewBtns.setVisibility(View.VISIBLE);
	
	}
	/**
	 * Shows a popup with SMS and social share choices, anchored to the fragment's root view and
	 * lifted by 22 percent of the screen height.
	 */
	private void onClickShareBhramarBtn() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_sms_social, null, false);
		
		popupView.findViewById(R.id.onClickViaSMS).setOnClickListener(activity);
		popupView.findViewById(R.id.onClickViaSocial).setOnClickListener(activity);
		int h = (int) (heightScreen * 0.22f);

		
		 popUp = new PopupWindow(view.getContext());
		
		popUp.setTouchable(true);
		popUp.setFocusable(true);
		popUp.setOutsideTouchable(true);
		// A touch outside the popup dismisses it and is consumed. Every other touch returns false
		// and reaches the popup's own views.
		popUp.setTouchInterceptor(new OnTouchListener() {
		   public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
		            popUp.dismiss();
		            return true;
		        }
		        return false;
		   }
		});
		
		popUp.setWidth(LayoutParams.WRAP_CONTENT);
		popUp.setHeight(LayoutParams.WRAP_CONTENT);
		popUp.setOutsideTouchable(false);
		popUp.setContentView(popupView);
		popUp.showAsDropDown(view, 0, -h);
	}
	/**
	 * Shows the publish popup, which offers a new post or a comment. It uses the same popup setup
	 * and offset as the share popup.
	 */
	private void onClickShareSocialBtn() 
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_publish, null, false);
		popupView.findViewById(R.id.onClickpostUpdate).setOnClickListener(activity);
		popupView.findViewById(R.id.onClickpostComment).setOnClickListener(activity);
		int h = (int) (heightScreen * 0.22f);

		 popUp = new PopupWindow(view.getContext());
		popUp.setTouchable(true);
		popUp.setFocusable(true);
		popUp.setOutsideTouchable(true);
		popUp.setTouchInterceptor(new OnTouchListener() {
		   public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
		            popUp.dismiss();
		            return true;
		        }
		        return false;
		   }
		});
		
		popUp.setWidth(LayoutParams.WRAP_CONTENT);
		popUp.setHeight(LayoutParams.WRAP_CONTENT);
		popUp.setOutsideTouchable(false);
		
		popUp.setContentView(popupView);
		popUp.showAsDropDown(view, 0, -h);
	}
	
	/**
	 * For an event, opens a Yes / No / Maybe popup. For anything else, flips the favourite state,
	 * swaps the icon, sends the new state to the server, stores the update locally and logs the
	 * action.
	 */
	private void onClickSaveBtn() {
		String isEvent = dealPro.getIsEvent();
		if (isEvent != null && isEvent.equals("true")) {
			//show event popup
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_yes_no_maybe, null, false);
			popupView.findViewById(R.id.onClickYes).setOnClickListener(activity);
			popupView.findViewById(R.id.onClickNo).setOnClickListener(activity);
			popupView.findViewById(R.id.onClickMayBe).setOnClickListener(activity);

			 popUp = new PopupWindow(view.getContext());
			popUp.setTouchable(true);
			popUp.setFocusable(true);
			popUp.setOutsideTouchable(true);
			popUp.setTouchInterceptor(new OnTouchListener() {
			   public boolean onTouch(View v, MotionEvent event) {
			        if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
			            popUp.dismiss();
			            return true;
			        }
			        return false;
			   }
			});
			
			popUp.setWidth(LayoutParams.WRAP_CONTENT);
			popUp.setHeight(LayoutParams.WRAP_CONTENT);
			popUp.setOutsideTouchable(false);
			
			popUp.setContentView(popupView);
			int h = (int) (heightScreen * 0.32f);
			
			// The event popup is shifted right by half the screen width and raised higher: 32
			// percent of a 2000 px height gives 640 px.
			popUp.showAsDropDown(view, widthScreen/2, -h);

		} else {
			try 
			{
				ImageButton buttonSaveDeal=(ImageButton)view.findViewById(R.id.buttonSaveDeal);
				// Any value other than "true", null included, counts as not saved. So "true"
				// becomes "false" with the outline icon, and null or "false" becomes "true" with
				// the filled icon. The new string is what gets sent.
				String save =dealPro.getDealSave();
				if("true".equals(save))
				{
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_favourite_detail));
					dealPro.setDealSave("false");
					sendSavedUpdateToServer(dealPro.getUpdateIdOnServer(),dealPro.getDealSave());
				}
				else
				{
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.ico_fav));
					dealPro.setDealSave("true");
					sendSavedUpdateToServer(dealPro.getUpdateIdOnServer(),dealPro.getDealSave());
				}
				
				// The local save runs after the flip, so the stored update carries the new state.
				// Any exception here, including one from the server request setup, is swallowed.
				UpdatesServiceManager.saveUpdate(getActivity().getApplicationContext(), dealPro, uid);
				UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"11",new Date().getTime()+"",null,"Saved "+dealPro.getDealSave(),null);
			} catch (Exception e) 
			{ 
			}

		}
	}
	//DealSaved
	private void sendSavedUpdateToServer(String pubId,String saved)
	{
		// Posts the saveToFavorites form with credentials, update id and the "true" or "false"
		// flag. The requestor gets this fragment as its callback target. An encoding failure is
		// ignored, and then no request is sent.
		try {
			
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			 nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			 nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
			 nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
			 nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(getActivity())));
			 nameValuePairs.add(new BasicNameValuePair("pubId",pubId));
			 nameValuePairs.add(new BasicNameValuePair("saved",saved));

				 
				 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				
				 SaveToFavouritePostRequestor httpGetRequest=new SaveToFavouritePostRequestor("saveToFavorites",entity,"application/x-www-form-urlencoded",activity);
				 httpGetRequest.execute();
			 }	 
			 catch (UnsupportedEncodingException e) 
			 {
		} 
		
	}
	/**
	 * Each answer closes the popup, sets its icon and stores an event code: Yes 12, No 13, Maybe
	 * 14. btnChange maps these same codes back to icons when the screen is rebuilt.
	 */
	public void onClickYesBtn() {
		popUp.dismiss();
		buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
		buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_accept));
		dealPro.setEventAction(12);
		eventActionUpdateInDBAndServerLog();
	}
	public void onClickNoBtn() {
		popUp.dismiss();
		buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
		buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_reject));
		dealPro.setEventAction(13);
		eventActionUpdateInDBAndServerLog();
	}
	public void onClickMayBeBtn() {
		popUp.dismiss();
		buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
		buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_maybe));
		dealPro.setEventAction(14);
		eventActionUpdateInDBAndServerLog();
	}
	
	/**
	 * Writes the event code to the local database under this user and update. It then logs it,
	 * using the code as the activity type and "Event " plus the code as the text.
	 */
	private void eventActionUpdateInDBAndServerLog() {
		UpdatesDataManager.saveEventAction(getActivity().getApplicationContext(), dealPro.getEventAction(), uid, dealPro.getUpdateIdOnServer());
		UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(), dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),dealPro.getEventAction()+"",new Date().getTime()+"",null,"Event "+dealPro.getEventAction(),null);
		
	}
	/**
	 * When the user has neither local friends nor group providers, shows the no-friends dialog.
	 * Otherwise shows the popup that offers old or new conversations. The local list here shadows
	 * the arrayListFrnd field.
	 */
	private void onClickChatBtn(View v) 
	{
		ArrayList<Friend> arrayListFrnd = new ArrayList<Friend>();
		 arrayListFrnd=FriendDataManager.readAllFriendsOfBhramar(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
		ArrayList<Provider> groupArray = GroupServiceManager.getCurrentUserGroupProviders(getActivity().getApplicationContext());
		 final Dialog dialog1 = new Dialog(v.getContext());
		 dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			if ((arrayListFrnd==null || arrayListFrnd.isEmpty()) && (groupArray==null || groupArray.isEmpty())) 
			{
				   
					dialog1.setContentView(R.layout.dialog_no_friends_for_chat);
				  	dialog1.show();
				  	// The dialog is wired after show(). That works because its content view was
				  	// already set, so findViewById finds the Yes and No buttons.
				  	inItDialog(dialog1,false,v);
			}
			else
			{
				startChatPreviousOrNew(v);
			}
		
		
	}
	/**
	 * Same popup setup as the share popup, but anchored to the tapped chat button instead of the
	 * root view.
	 */
	private void startChatPreviousOrNew(View v) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_old_new_chat, null, false);
			
			popupView.findViewById(R.id.onClickOldChat).setOnClickListener(activity);
			popupView.findViewById(R.id.onClickNewChat).setOnClickListener(activity);
			int h = (int) (heightScreen * 0.22f);

			 popUp = new PopupWindow(v.getContext());
			popUp.setTouchable(true);
			popUp.setFocusable(true);
			popUp.setOutsideTouchable(true);
			popUp.setTouchInterceptor(new OnTouchListener() {
			   public boolean onTouch(View v, MotionEvent event) {
			        if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
			            popUp.dismiss();
			            return true;
			        }
			        return false;
			   }
			});
			
			popUp.setWidth(LayoutParams.WRAP_CONTENT);
			popUp.setHeight(LayoutParams.WRAP_CONTENT);
			popUp.setOutsideTouchable(false);
			popUp.setContentView(popupView);
			popUp.showAsDropDown(v, 0, -h);
	}
	/**
	 * Wires a chat dialog. With isFriend true, it binds the friend list, the search box, send,
	 * attachment and load-more. With false, Yes opens the friend search screen by name and No just
	 * closes the dialog.
	 */
	private void inItDialog(final Dialog d, boolean isFriend,View v)
	{
		if (isFriend)
		{
			arrayListFrnd = new ArrayList<Friend>();
			 // The local friends load first so query() can fill the list right away. The group
			 // friends request runs asynchronously, and its result is merged later.
			 arrayListFrnd=FriendDataManager.readAllFriendsOfBhramar(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
					listView =(LoadMoreListView) d.findViewById(R.id.listViewFriends);
				    
				    String remoteJsonUrl =	"uname="+Uri.encode(uname)+"&isGroup=true&appKey="+Constants.APPKEY_ANDROID+"&count="+count+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()));
				    GetGroupFriends getRequestes = new GetGroupFriends(getActivity().getApplicationContext(), "viewAllFriends",activity,false);
						getRequestes.setMessageLoading("Getting remote JSON...");
						getRequestes.execute(new String[] {remoteJsonUrl});
					// query() needs listView, found just above. Without it no adapter is set, and
					// originalAdapter stays null.
					query();
					
					  final EditText editTextChat = (EditText)d.findViewById(R.id.editTextChat);
					  AutoCompleteTextView completeTextViewFrnd = (AutoCompleteTextView)d.findViewById(R.id.autoFriendSerchDialog);
					  try {
						// Filters the friend list as the user types. originalAdapter is checked
						// for null first, so typing before a list is bound does nothing.
						// Exceptions are swallowed.
						completeTextViewFrnd.addTextChangedListener(new TextWatcher() 
								{
				                        public void onTextChanged(CharSequence s, int start, int before, int count) 
				                        {
				                              try 
				                              {
				                                  
				                                  if (s != null) 
				                                  {
				                                      if (originalAdapter != null) 
				                                      {
				                                          // A deletion has count smaller than before, e.g.
				                                          // "ab" to "a" gives before 1, count 0. The data is
				                                          // reset first so the shorter query filters the full
				                                          // list again rather than the earlier, narrower
				                                          // result.
				                                          if (count < before) 
				                                          {
				                                        	  originalAdapter.resetData();
				                                          }
				                                          if(originalAdapter.getFilter() != null)
				                                          {
				                                        	  originalAdapter.getFilter().filter(s.toString());
				                                          }
				                                          if( customFriendAdapter != null)
				                                          {
				                                        	  customFriendAdapter.notifyDataSetChanged();
				                                        	    
				                                          }
				                                          
				                                          // After filtering, originalAdapter is pointed at
				                                          // customFriendAdapter. That is the adapter bound in
				                                          // query, so clickedFrineds reads its checked set.
				                                          originalAdapter = customFriendAdapter;
				                                      }
				                                  }
				                              } 
				                              catch (Exception e) 
				                              {}
				                        }

				                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				                        public void afterTextChanged(Editable s) {}

				                        
				                    });
					if( customFriendAdapter != null)
                    {
                  	  customFriendAdapter.notifyDataSetChanged();
                  	    
                    } 
					} catch (Exception e) {
					}
				     
					
					// Send needs at least one checked friend, non-blank message text and a network
					// connection, checked in that order, each with its own toast. On success the
					// field is cleared and the dialog cancelled.
					Button buttonSend=(Button)d.findViewById(R.id.buttonSend); 
				    buttonSend.setOnClickListener(new View.OnClickListener() 
				    {
				            public void onClick(View v) 
				            {
				            	String friendsUserNameChecked = clickedFrineds();
				            	if (friendsUserNameChecked!=null && !friendsUserNameChecked.equals("") )
					    			{
				            		
					    			String chatMsg = editTextChat.getText().toString().trim();
				            		if(chatMsg!=null && !chatMsg.equals(""))
						    		{
				            			if(NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
						            	{
				            					sendMsgToServer(friendsUserNameChecked,chatMsg);
						            			
				            					editTextChat.setText("");
					            	            d.cancel();
					    		           
						            			
						            	}
				            			else 
					            		{
					            			Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
					            		}
						    			
						    		}
					    			else
					    			{
					    				Toast.makeText(getActivity().getApplicationContext(), "Please enter text", Toast.LENGTH_LONG).show();
					    				
					    			}
				            	}
				            	else
					    			{
				            		Toast.makeText(getActivity().getApplicationContext(), "Please select friend from list", Toast.LENGTH_LONG).show();
					    				
					    			}
				            }

							// Posts createConversation with the update id, the comma-joined user
							// names in toIds, the text, the provider name and credentials. An
							// encoding failure silently skips the request.
							private void sendMsgToServer(String frnsName,
									String text) 
							{
								try 
								{
									 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									 nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
									 nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
									 nameValuePairs.add(new BasicNameValuePair("publicationId",dealPro.getUpdateIdOnServer()));
									 nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
									 nameValuePairs.add(new BasicNameValuePair("toIds",frnsName));
									 nameValuePairs.add(new BasicNameValuePair("text",text));
									 
									 nameValuePairs.add(new BasicNameValuePair("providerName",Constants.PROVIDER_NAME));
									 nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(getActivity())));

										 
										 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
										
										 MessagePostRequester httpGetRequest=new MessagePostRequester("createConversation",entity,"application/x-www-form-urlencoded",activity);
										 httpGetRequest.execute();
									 }	 
									 catch (UnsupportedEncodingException e) 
									 {
									
								} 
								
							}
				       });
				    // The attachment button also requires a checked friend. Each tap rebuilds and
				    // shows the camera-or-gallery chooser.
				    Button buttonAttachment=(Button)d.findViewById(R.id.buttonCamera); 
				    buttonAttachment.setOnClickListener(new View.OnClickListener() 
				    {
				            public void onClick(View v) 
				            {
				            	if(clickedFrineds()!=null && !clickedFrineds().equals(""))
				            		{
				            		captureImageInitialization();
						            dialogSendAttachment.show();
				            		}
				            	else 
				            	{
				            		Toast.makeText(getActivity().getApplicationContext(), "Please select friend from list", Toast.LENGTH_LONG).show();
				            	}
				            	
				            }
				            
				            private void captureImageInitialization() {
				            	/**
				            	 * a selector dialog to display two image source options, from camera 'Take from 
				            	 * camera' and from existing images 'Select from gallery'
				            	 */
				            	final String[] items = new String[] { "Take from camera",
										"Select from gallery" };
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										getActivity(),
										android.R.layout.select_dialog_item, items);
										// A two-item list dialog: item 0 starts camera capture,
										// any other item starts the gallery picker.
										AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
										builder.setTitle("Select Image");
										builder.setAdapter(adapter,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int item) { // pick from
															// camera
															if (item == 0) {
																Intent intent = new Intent(
																		MediaStore.ACTION_IMAGE_CAPTURE);
																// The capture target is a new timestamped JPEG in
																// external storage, passed as EXTRA_OUTPUT so the
																// camera app writes the full image there.
																mImageCaptureUri = Uri
																		.fromFile(new File(
																				Environment
																						.getExternalStorageDirectory(),
																				"tmp_avatar_"
																						+ String.valueOf(System.currentTimeMillis())
																						+ ".jpg"));
																intent.putExtra(MediaStore.EXTRA_OUTPUT,
																		mImageCaptureUri);
																try {
																	// If no app handles image capture,
																	// ActivityNotFoundException is swallowed and the tap
																	// does nothing.
																	intent.putExtra("return-data", true);
																	startActivityForResult(intent,
																			PICK_FROM_CAMERA);
																} catch (ActivityNotFoundException e) {
																}
															} // pick from file
															else {
																// Opens a chooser over apps that can return any
																// image type.
																Intent intent = new Intent();
																intent.setType("image/*");
																intent.setAction(Intent.ACTION_GET_CONTENT);
																startActivityForResult(Intent
																		.createChooser(intent,
																				"Complete action using"),
																		PICK_FROM_FILE);
															}
														}
													});
										dialogSendAttachment = builder.create();
	}
				    });
				   
				  listView.setOnLoadMoreListener(new OnLoadMoreListener() 
				          {
				              // Asks for 10 more friends by raising count and repeating the group
				              // request. query() later calls onLoadMoreComplete to end the list's
				              // loading state.
				              public void onLoadMore() 
				              {
				                  // Do the work to load more items at the end of list
				                      count=count+10;
									String remoteJsonUrl =	"uname="+Uri.encode(uname)+"&isGroup=true&appKey="+Constants.APPKEY_ANDROID+"&count="+count+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()));
									GetGroupFriends getRequestes = new GetGroupFriends(getActivity().getApplicationContext(), "viewAllFriends",activity,false);
									getRequestes.setMessageLoading("Getting remote JSON...");
									getRequestes.execute(new String[] {remoteJsonUrl});
				              }
				          });
						
		}
		else
		{
			 // No-friends dialog: Yes replaces this screen with the friend search fragment and
			 // closes the dialog; No only closes it.
			 Button buttonYes=(Button)d.findViewById(R.id.buttonYes); 
			    Button buttonNo=(Button)d.findViewById(R.id.buttonNo);
			    buttonYes.setOnClickListener(new View.OnClickListener() 
			    {
			            public void onClick(View v) 
			            {
						FragmentControl.replaceFragment(getSherlockActivity(), "SearchBhramarFriendsFragment", R.id.frameBhramar);
						d.dismiss();
			            }
			    });
			    buttonNo.setOnClickListener(new View.OnClickListener() 
			    {
			            public void onClick(View v) 
			            {
			                d.dismiss();
			                
			            }
			    }); 
		 }
			
	}
	/**
	 * Joins the user names of checked friends in originalAdapter's set with commas. Two checked
	 * friends a and b give "a,b" or "b,a", since HashSet order is not defined. No checks give "".
	 * It needs query() to have set originalAdapter.
	 */
	private String clickedFrineds()
	{
		Set<Friend> frndName= originalAdapter.hashSetFriends;
		List<Friend> listFrnd= new ArrayList<Friend>(frndName);
		StringBuilder friends = new StringBuilder();
		String delimiter = "";
		 for(int i=0;i<listFrnd.size();i++)
		 {
			 Friend friend=listFrnd.get(i);
			 if(friend.getChecked())
			 {
				 friends.append(delimiter);
				  
				  friends.append(friend.getUserName());
				  delimiter = ",";
			 }
			 
		 }
		return friends.toString();
	}
	
	/**
	 * Rebinds the friend list to a new adapter over arrayListFrnd while keeping the scroll
	 * position, and returns all user names comma-joined. Callers in this class ignore the return
	 * value, and the loop needs arrayListFrnd to be non-null.
	 */
	private String query()
	{
		
			 if(listView != null)
			 {
					 // Scroll position is saved as first visible index plus the first child's top
					 // offset. Index 12 at top -30 returns the list to row 12, shifted 30 px up,
					 // after the adapter swap. An empty list gives offset 0.
					 int index = listView.getFirstVisiblePosition();
		             View v = listView.getChildAt(0);
		             int i = (v == null) ? 0 : v.getTop();
		             customFriendAdapter = new CustomFriendsListAdapter(this, arrayListFrnd,false,true);
		                	listView.setAdapter(customFriendAdapter);
		                	customFriendAdapter.notifyDataSetChanged();
		                listView.setSelectionFromTop(index, i);
		                listView.onLoadMoreComplete();
		                
		                 originalAdapter = customFriendAdapter;
			 }
			 
			 StringBuilder friends = new StringBuilder();
				 String delimiter = "";

					// join the user names, divided by the delimiter
					for(int i=0;i<arrayListFrnd.size();i++)
					 {
					 Friend friend=arrayListFrnd.get(i);
					 friends.append(delimiter);
					  
					  friends.append(friend.getUserName());
					  delimiter = ",";
					 }
		
		return friends.toString();
	}

	/**
	 * Navigates to the chat screen by fragment name. The argument must be an UpdateDetailFragment,
	 * or the cast throws ClassCastException.
	 */
	public static void doneWithMsg(Fragment activity) {
		
		FragmentControl.replaceFragment(((UpdateDetailFragment)activity).getSherlockActivity(),"ChatFragment",R.id.frameBhramar);
		
	}
	/**
	 * Picks the more-options menu. A hot update gets unpublish and report at 12 percent height. An
	 * update whose store name equals the session user name gets delete, report and unpublish at 32
	 * percent. Anything else gets delete and report at 22 percent.
	 */
	public void onClickMoreBtn(View v) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View popupView;
		String uname =ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext());
		int h; 
		// The hot check comes first, so a hot update under the user's own store name still gets
		// the hot menu. The local uname shadows the field and is read fresh from the session.
		if ("true".equals(dealPro.getIsHot())) {
			popupView = inflater.inflate(R.layout.popup_report, null, false);
			popupView.findViewById(R.id.unpublishUpdate).setOnClickListener(
					activity);
			popupView.findViewById(R.id.reportUpdate).setOnClickListener(
					activity);
			h = (int) (heightScreen * 0.12f);
		} else if (dealPro.getStoreName().equals(uname)) {
			popupView = inflater.inflate(R.layout.popup_deal_report_unpublish,
					null, false);
			popupView.findViewById(R.id.deleteUpdate).setOnClickListener(
					activity);
			popupView.findViewById(R.id.reportUpdate).setOnClickListener(
					activity);
			popupView.findViewById(R.id.unpublishUpdate).setOnClickListener(
					activity);
			h = (int) (heightScreen * 0.32f);
		} else {
			popupView = inflater
					.inflate(R.layout.popup_del_report, null, false);
			popupView.findViewById(R.id.deleteUpdate).setOnClickListener(
					activity);
			popupView.findViewById(R.id.reportUpdate).setOnClickListener(
					activity);
			h = (int) (heightScreen * 0.22f);
		}

		popUp = new PopupWindow(v.getContext());
		popUp.setTouchable(true);
		popUp.setFocusable(true);
		popUp.setOutsideTouchable(true);
		popUp.setTouchInterceptor(new OnTouchListener() {
		   public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
		            popUp.dismiss();
		            return true;
		        }
		        return false;
		   }
		});
		
		popUp.setWidth(LayoutParams.WRAP_CONTENT);
		popUp.setHeight(LayoutParams.WRAP_CONTENT);
		popUp.setOutsideTouchable(false);
		popUp.setContentView(popupView);
		popUp.showAsDropDown(v, 0, -h);

	}
	/**
	 * Closes the more-options popup before asking for confirmation.
	 */
	private void onClickDelete()
	{
		popUp.dismiss();
		deleteUpdate();
		
	}
	
    /** delete update of logged in user*/
	private void deleteUpdate() {
		try {
			// The builder is made non-cancelable and later cancelable; the last call wins, so Back
			// closes the dialog. Yes removes the update through the service manager, logs it and
			// leaves the screen. Builder errors are swallowed.
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.alert_title_delate_deal)
			.setIcon(R.drawable.delete)
			.setMessage(R.string.reallyWantToDelete)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void
						onClick(DialogInterface dialog, int id) {
							UpdatesServiceManager
							.deleteUpdate(getActivity()
									.getApplicationContext(), dealPro, uid);
							
							UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"10",new Date().getTime()+"",null,null,null);
							
							getActivity().getSupportFragmentManager().popBackStack();
						}
					})
			.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void
						onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})

					.setCancelable(true).create().show();
		} catch (Exception e) {
		}

	}
	private void onClickReport()
	{
		popUp.dismiss();
		reportAbuse();
	}

	/**
	 * After a Yes, does nothing beyond a toast when offline. When online it shows a contact dialog
	 * offering email or SMS, sends the abuse report immediately, and for a hot update also removes
	 * it locally, whichever contact option is chosen later.
	 */
	private void reportAbuse() {
		try {
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.alert_title_abuse_deal)
			.setIcon(R.drawable.icon_abuse)
			.setMessage(R.string.reallyWantToAbuse)
			.setCancelable(true)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// Only the first network check gates the report. The email button
							// checks again because it opens an email client, while the SMS button
							// does not.
							if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())) 
							{

								Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
								} 
							else
							{
								AlertDialog.Builder builder1 = new AlertDialog.Builder(
										getActivity());
								builder1.setTitle(getResources().getString(
										R.string.contact_us));
								builder1.setIcon(R.drawable.icon_slider_contact_us);
								builder1.setMessage(R.string.msgContactUs);
								builder1.setCancelable(true);
								
								builder1.setNegativeButton(R.string.eMail, new DialogInterface.OnClickListener() {
				 		               public void onClick(DialogInterface dialog, int id) {
				 		                	dialog.dismiss();
				 		                		if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
				 		                	{
				 		                		Toast.makeText(getActivity().getApplicationContext(), R.string.network_demodeal_unavail,Toast.LENGTH_LONG).show();
				 		                	} else {
				 		                		sendEmail();
				 		                	}
				 		                   getActivity().getSupportFragmentManager().popBackStack();
				 		               }
								});
								builder1.setPositiveButton(R.string.SMS, new DialogInterface.OnClickListener() {
				 		               public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											sendSms();
											getActivity().getSupportFragmentManager().popBackStack();
									 	
										}});
								AlertDialog alert11 = builder1.create();
								alert11.show();
								
								// The report is sent right after the contact dialog appears, not
								// after the user chooses email or SMS. Both choices later pop the
								// back stack.
								UpdatesServiceManager.reportAbuseToServer(getActivity().getApplicationContext(),  dealPro, uid,ProfileServiceManager.getUserNameInSession(getActivity()));
								if ("true".equals(dealPro.getIsHot())) {
									UpdatesServiceManager.deleteUpdate(
											getActivity()
											.getApplicationContext(),
											dealPro, uid);
								}	
							}

						}
					})
			.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					}).create().show();
		} catch (Exception e) {
		}
	}
	private void onClickUnpublish()
	{
		popUp.dismiss();
		unPublish();
	}
	/**
	 * On Yes, posts deactivatePublication, then removes the local copy, logs and leaves the screen
	 * at once without waiting for the server. An encoding failure skips all of these steps.
	 */
	private void unPublish() {
		try {
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.alert_unpublish_update)
			.setIcon(R.drawable.delete)
			.setMessage(R.string.reallyWantToUnpublish)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void
						onClick(DialogInterface dialog, int id) 
						{
							try 
							{
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
								nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
								nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
								nameValuePairs.add(new BasicNameValuePair("pubId",dealPro.getUpdateIdOnServer()));
								nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(getActivity())));

								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);

									 HttpPostRequestorTask httpPostRequest=new HttpPostRequestorTask("deactivatePublication",entity,"application/x-www-form-urlencoded");
									 httpPostRequest.execute();
								UpdatesServiceManager.deleteUpdate(getActivity().getApplicationContext(), dealPro, uid);
								UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"10",new Date().getTime()+"",null,null,null);
								getActivity().getSupportFragmentManager().popBackStack();
							 } catch (UnsupportedEncodingException e) 
							 {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void
								onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).setCancelable(true).create().show();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	private void onClickViaSocial()
	{
		popUp.dismiss();
		viaSocialApps();
	}
	/**
	 * Offline, asks whether to share anyway and, on Yes, logs and shares a short text with the
	 * store name and phone. Online, logs and shares a longer text with a leading 0 on the phone,
	 * the link string, and the store name in the subject.
	 */
	private void viaSocialApps() 
	{
		try 
		{
			// In the offline branch the share is logged only after Yes. The online branch logs
			// before building the intent.
			if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())) 
			{

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
				alertDialogBuilder.setTitle(R.string.alert_no_connection);
				alertDialogBuilder.setIcon(R.drawable.attention);
				alertDialogBuilder.setMessage(R.string.Connection_message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						if (dealPro!=null)
						{
							UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"3",new Date().getTime()+"",null,"short message",null);
							sharingIntent.putExtra(Intent.EXTRA_TEXT, dealPro.getStoreName()+" "+ " - Call Now "+dealPro.getPhoneNumber() );
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.bestDeal));
							startActivity(Intent.createChooser(sharingIntent,"Share using"));
						}
						}
							})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int id) 
							{
								dialog.cancel();
							}
								});

								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}
						else 
						{
							UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(),dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"3",new Date().getTime()+"",null,"long message",null);
							Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
						
							if (dealPro!=null)
							{
								sharingIntent.putExtra(Intent.EXTRA_TEXT, dealPro.getStoreName()+"  -  "+" - Call Now "+"0"+dealPro.getPhoneNumber()+"  -  "+getResources().getText(R.string.BhramarLink));
								sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.bestDeal)+" -  "+dealPro.getStoreName());
								startActivity(Intent.createChooser(sharingIntent,"Share using"));
							
						}
						}
						} 
				
							
							catch (Exception e) 
								{
								}
					}
	private void onClickViaSMS()
	{
		popUp.dismiss();
		viaSMSEmail();
	}
	/**
	 * Logs the share, then opens the friends screen with prepared texts: MSG is short, MSG1 adds
	 * details and the link, plus a subject and the update id. Errors are swallowed.
	 */
	private void viaSMSEmail()
	{
		try {
			UpdatesServiceManager.sendOrLogActivityToServer(getActivity().getApplicationContext(), dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()),"2",new Date().getTime()+"",null,null,null);
			FriendsFragment friendsFragment = new FriendsFragment();
			Bundle bundle = new Bundle(); 
			// The coupon part appears only for a non-empty code. Code X1 adds " Coupon Code: X1",
			// while null or "" adds nothing, and the phone is always prefixed with 0.
			bundle.putString("MSG",dealPro.getStoreName()+((dealPro.getCouponCode()!=null && !"".equals(dealPro.getCouponCode()))?" Coupon Code: "+dealPro.getCouponCode():"")+" - Call Now "+"0"+dealPro.getPhoneNumber());
			bundle.putString("MSG1",dealPro.getStoreName()+" "+dealPro.getDetails()+((dealPro.getCouponCode()!=null && !"".equals(dealPro.getCouponCode()))?" Coupon Code: "+dealPro.getCouponCode():"")+" - Call Now "+"0"+dealPro.getPhoneNumber()+" "+getResources().getString(R.string.BhramarLink));
			bundle.putString("SUBJECT",getResources().getString(R.string.bestDeal)+" - "+dealPro.getStoreName());
			bundle.putString("ShareFrnd", "Share Deal With Friends");
			bundle.putString("DEALID",dealPro.getUpdateIdOnServer() );
			friendsFragment.setArguments(bundle);
			FragmentControl.replaceFragment(getSherlockActivity(), friendsFragment, R.id.frameBhramar);
		} catch (Exception e) {
		}
	}
	/**
	 * Builds the new-chat dialog. It wires it as a friend picker when local friends or group
	 * providers exist, and as the no-friends prompt otherwise, then shows it.
	 */
	private void onClickNewChat()
	{
		popUp.dismiss();
		
		final Dialog dialogNewChat = new Dialog(view.getContext());
		dialogNewChat.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNewChat.setContentView(R.layout.dialog_update_chat);
		ArrayList<Provider> groupProviders = GroupServiceManager.getCurrentUserGroupProviders(getActivity().getApplicationContext());
		 ArrayList<Friend> arrayFriend = FriendDataManager.readAllFriendsOfBhramar(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
		
		if ((arrayFriend != null && !arrayFriend.isEmpty()) || (groupProviders != null && !groupProviders.isEmpty())) 
		{
		  	  inItDialog(dialogNewChat,true,view);
		}
		else
		{
			inItDialog(dialogNewChat, false, view);
		}
		
		dialogNewChat.show();
	}
	/**
	 * Needs a network connection. It opens the conversation list for this update, passing its
	 * server id and store name.
	 */
	private void onClickOldChat()
	{
		popUp.dismiss();
		
		if (!NetworkConnection.isNetworkConnected(getActivity()
				.getApplicationContext())) {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.alert_no_connection, Toast.LENGTH_LONG).show();
		} else {
			ConversationsOnAPostFragment fragment = new ConversationsOnAPostFragment();
			Bundle bundle = new Bundle();
			/**
			 * store required parameters in bundle and send it to next fragment
			 */
			bundle.putString("PublicationId", dealPro.getUpdateIdOnServer());
			bundle.putString("Activity_Title", dealPro.getStoreName());
			fragment.setArguments(bundle);

			FragmentControl.replaceFragment(getSherlockActivity(), fragment,R.id.frameBhramar);
		}
	}
	
	/**
	 * Marks the update with the ring bell flag, shows a toast when the flag ends up as 1, then
	 * stores a reminder with a fixed value of 1 for daySpinner. Errors are printed.
	 */
	private void onClickRingBellBtn() 
	{
		int daySpinner = 1;
		try
		{
			UpdatesServiceManager.markUpdateAsRingBell(
					getActivity().getApplicationContext(), dealPro, uid);
			if (dealPro.getRing() == 1) {

				Toast.makeText(getActivity().getApplicationContext(),
						R.string.notify_addInterest, Toast.LENGTH_LONG).show();
			}
		//insert reminder in db
		UpdatesServiceManager.markUpdateAsReminder(getActivity().getApplicationContext(),dealPro,uid, daySpinner);		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Control set alarm.
	 */
	private void onClickAlarm()
	{
		
		// The alarm state comes from the local database copy for this user, not from dealPro, so
		// it reflects whatever markUpdateAsTimeAlarm stored earlier.
		if ("true".equals(UpdatesServiceManager.readUpdate(getActivity(), uid, dealPro.getUpdateIdOnServer()).getTimeAlarm())) 
		{
			//show popup with date and time to reset alarm
			chkAlarmSetOrNot();
		}
		else
		{
			alertDialogshow();
		}
	}
	/**
	 * Show msg with the current alarm date and time and ask whether the alarm should be reset.
	 */
	private void chkAlarmSetOrNot() 
	{
		// The date shown is taken from the selected fields, not from the stored alarm. Yes only
		// marks the update again through markUpdateAsTimeAlarm and does not open the pickers.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Reset Time Alarm");

		alertDialogBuilder.setIcon(R.drawable.alarm);
		String AM_PM;
		 if(hourSelected < 12) {
			AM_PM = "AM";
        }
		 else 
		 {
			AM_PM = "PM";
        }
		 // Day 3, month index 0, hour 9, minute 7 read "3-1-" plus the year, then " at 9:7 AM".
		 String timeSelected=new StringBuilder().append(daySelected).append("-").append(monthSelected+1).append("-").append(yearSelected).append(" at ").append(hourSelected).append(":").append(minuteSelected).append(" ").append(AM_PM).toString();
		 alertDialogBuilder.setMessage("The alarm is currently set for "+timeSelected+". Do you want to reset alarm ? ")
		                                                                        .setCancelable(false)
		                                                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		 {
		             public void onClick(DialogInterface dialog,int id) 
		             {
		            	 if (dealPro != null)
		     			{
		 		                          UpdatesServiceManager.markUpdateAsTimeAlarm(getActivity(), dealPro, uid);
		     			}
		             }
		         })
		                                                                       .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() 
		     {
		         public void onClick(DialogInterface dialog,int id) 
		         {
		              dialog.cancel();
		         }
		     });

		                                                         AlertDialog alertDialog = alertDialogBuilder.create();
		                                                         alertDialog.show();

	}
	 /**
	  * Shows the custom date and time dialog. Its buttons open the kept pickers, and Save keeps
	  * the dialog open until a future time is chosen.
	  */
	 private void alertDialogshow()
			    {
		 	dateTimePicker = new Dialog(getActivity());
		 	dateTimePicker.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		 	dateTimePicker.setTitle("Set Date and Time");
		 	dateTimePicker.setContentView(R.layout.setdatetimepicker);
		 	dateTimePicker.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.alarm);
		 	setDateBtn = (Button)  dateTimePicker.findViewById(R.id.btn_Date);
			// This listener is replaced a few lines below by the one that opens the date picker,
			// since a view holds one click listener.
			setDateBtn.setOnClickListener(this);
			setTimeBtn = (Button)  dateTimePicker.findViewById(R.id.btn_Time);
			setSaveBtn =  (Button) dateTimePicker.findViewById(R.id.buttonSet);
			setCancleBtn = (Button) dateTimePicker.findViewById(R.id.buttonCancle);
			
			String AM_PM;
			
			 if(hourSelected < 12) {
				AM_PM = "AM";
	        } else {
				AM_PM = "PM";
	        }
			setDateBtn.setText(new StringBuilder().append(daySelected).append("-").append(monthSelected+1).append("-").append(yearSelected));
			setTimeBtn.setText(new StringBuilder().append(hourSelected).append(":").append(minuteSelected).append(" ").append(AM_PM));
			//when the date button is clicked
			setDateBtn.setOnClickListener(new View.OnClickListener() 
			    {
			            public void onClick(View v) 
			            {
			            	datePickerDialog.show();
			                
			            }
			    });
			//when the time button is clicked
			setTimeBtn.setOnClickListener(new View.OnClickListener() 
		    {
		            public void onClick(View v) 
		            {
		            	timePickerDialog.show();
		            }
		    });
			//when save button is clicked
			setSaveBtn.setOnClickListener(new View.OnClickListener() 
		    {

		            public void onClick(View v) 
		            	{
		            		// Only a future time passes. On success the update is marked in the
		            		// database, the dialog closes and a confirmation toast appears.
		            		// Otherwise a toast asks for a correct date and the dialog stays open.
		            		boolean chk = setOneTimeAlarm();
		            		if (chk) 
		            		{
		            			UpdatesServiceManager.markUpdateAsTimeAlarm(getActivity(), dealPro, uid);
			            		dateTimePicker.dismiss();
			            		
			            		Toast.makeText(getActivity(), R.string.update_reminder, Toast.LENGTH_SHORT).show();//alarm set
							}
		            		else
		            		{
		            			Toast.makeText(getActivity(), R.string.select_correct_date, Toast.LENGTH_SHORT).show();
		            		}
		            	}

		    });
			//when the cancel button is clicked
			setCancleBtn.setOnClickListener(new View.OnClickListener() 
		    {
		            public void onClick(View v) 
		            {

		                dateTimePicker.dismiss();
		            }
		    }); 
			dateTimePicker.show();
		 }
	 /**
	  * Schedules a one-shot wake-up alarm carrying the update, its title, id and the user id, but
	  * only when the chosen moment is later than now. The result tells the caller whether it was
	  * set.
	  */
	 private boolean setOneTimeAlarm()
	  {
	      boolean isAlarmSet = false;
		  Calendar c = Calendar.getInstance();
	      AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

	      // Only month, year, day, hour and minute are overwritten, so seconds and milliseconds
	      // stay those of the current moment.
	      c.set(Calendar.MONTH, monthSelected);
	      c.set(Calendar.YEAR, yearSelected);
	      c.set(Calendar.DAY_OF_MONTH, daySelected);
	      c.set(Calendar.HOUR_OF_DAY, hourSelected);
	      c.set(Calendar.MINUTE, minuteSelected);
	      
	      long alarmtime = c.getTimeInMillis();
	      
	      Calendar t1 = Calendar.getInstance();
	      long currentTime = t1.getTimeInMillis();
	      
	      // Example: at 10:30:45, choosing 10:30 today gives 10:30:45, which is not later than the
	      // moment read just after, so the result is false. Choosing 10:31 succeeds and fires at
	      // 10:31:45.
	      if (alarmtime > currentTime)
	      {
	          Intent myIntent = new Intent(getActivity(), AlarmService.class);
	          myIntent.putExtra("TITLE", dealPro.getTitle());
	          myIntent.putExtra("DEALID",dealPro.getUpdateIdOnServer());
	          myIntent.putExtra("UID",uid);
	          myIntent.putExtra("MyObjDetail",dealPro);
	           
	          // The request code is the update's local id and FLAG_UPDATE_CURRENT is used, so
	          // saving again for the same update reuses the pending intent with new extras, and
	          // the new set() replaces the earlier alarm.
	          PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), dealPro.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	          am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
              
	          dealPro.setAlarmTime(c.getTimeInMillis());
	          isAlarmSet = true;
	            

	      }
		return isAlarmSet;
	      
	  }
	
	/**
	 * Opens the new-post screen prefilled from this update's category, store name, upload flag and
	 * server id.
	 */
	private void onClickPostUpdate()
	{
		popUp.dismiss();
		NewPostFragment newPostFragment =new NewPostFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", dealPro.getDealcategory());
		bundle.putString("provider", dealPro.getStoreName());
		bundle.putString("isUploadable", dealPro.getIsUploadable());
		bundle.putString("publicationId",dealPro.getUpdateIdOnServer());
		newPostFragment.setArguments(bundle);
		FragmentControl.replaceFragment(getSherlockActivity(), newPostFragment, R.id.frameBhramar);
	}
	/**
	 * Closes any popup and swaps the button bar for the comment bar. onClickPostCommnentCancel
	 * reverses this.
	 */
	public void onClickPostComment()
	{
		if (popUp != null && popUp.isShowing()) 
		{
			   popUp.dismiss();
		   }
		viewCmnt.setVisibility(View.VISIBLE);
		viewBtns.setVisibility(View.GONE);
	}
	
	/**
	 * Sends a non-blank comment. When offline it only shows a toast and keeps the text. When
	 * online it hides the keyboard, disables Post, sends the comment with postedAs "1", and clears
	 * the field.
	 */
	private void onClickPostCommnent() 
	{
		cmtText = commentText.getText().toString().trim();
		if (cmtText != null && !"".equals(cmtText) && dealPro != null) 
		{
			if (!NetworkConnection.isNetworkConnected(getActivity()))
			{
				Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
				return;
			}
			Constants.hideSoftKeyboard(getActivity());
			buttonPost.setClickable(false);
			buttonPost.setTextColor(getResources().getColor(R.color.gray_1));
			// Clearing the field afterwards also fires the onResume watcher, which keeps Post
			// disabled until new text is typed.
			CreateComment(uname, password, dealPro.getUpdateIdOnServer(),cmtText,"1",getActivity(),this);
			commentText.setText("");
		}

	}

	/**
	 * Sets the save button icon from the update. Events map code 0 or 14 to the maybe icon, 12 to
	 * accept and 13 to reject, and leave any other code unchanged. Non-events get the filled icon
	 * when dealSave is "true" and the outline icon otherwise. Exceptions are swallowed.
	 */
	public void btnChange()
	{
		try
		{
			 String save =dealPro.getDealSave();
			 String isEvent = dealPro.getIsEvent();
			if (isEvent != null && isEvent.equals("true")) {
				int eventCode = dealPro.getEventAction();
				if (eventCode == 0) {
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_maybe));
				} else if (eventCode == 12) {
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_accept));
				} else if (eventCode == 13) {
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_reject));
				} else if (eventCode == 14) {
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_maybe));
				}		                		
			} else {
				if("true".equals(save))
				{
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.ico_fav));
				}
				else
				{
					buttonSaveDeal.setScaleType(ScaleType.CENTER_INSIDE);
					buttonSaveDeal.setImageDrawable(getResources().getDrawable(R.drawable.icon_favourite_detail));
				}
			}		           
			if(dealPro.getTimeAlarm()!=null)
			{
				"true".equals(dealPro.getTimeAlarm());
			}
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * A non-null update replaces dealPro and restarts the PDF download when it has a file. A null
	 * update keeps the old one. The list is rebuilt with a single update row and no comments.
	 */
	public void done(Update update) {
		if (update != null) {
			dealPro = update;
			if (dealPro.getFilePath()!=null) downloadPdfContent(dealPro.getFilePath(),dealPro.getUpdateIdOnServer());
		}
	
		arrayListUpdateFinal.clear();

		// When the fragment is detached, no new adapter is made and the previous one is set again
		// over the cleared list.
		arrayListUpdateFinal.add(0, dealPro);
		if (dealPro != null && getActivity() != null){
			updateAdapter = new UpdateDetailAdapter(getActivity(),
					R.id.listViewComments, arrayListUpdateFinal, this);
		}
		listViewUpdate.setAdapter(updateAdapter);
		updateAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the list as two copies of the update followed by the given comments, and enables
	 * item clicks. With 3 comments and size 3 the list has 5 rows, and the update's total is 3. A
	 * null list gives just the 2 rows.
	 */
	public void onTaskComplete(ArrayList<UpdateInterface> arrayList,int size) 
	{
	    
		try 
		{
			// Assumes row 0 holds an Update. An empty list or another type throws, and the catch
			// below leaves the screen unchanged.
			Update deal = (Update) arrayListUpdateFinal.get(0);
			deal.setTotal(size);
			ArrayList<UpdateInterface> arrayListNew = new ArrayList<UpdateInterface>();
			arrayListNew.add(deal);
			arrayListNew.add(deal);
			if (arrayList!=null)
				arrayListNew.addAll(arrayList);
			arrayListUpdateFinal=arrayListNew;
			updateAdapter = new UpdateDetailAdapter(getActivity(),
					R.id.listViewComments, arrayListUpdateFinal, this);
			listViewUpdate.setAdapter(updateAdapter);
			updateAdapter.notifyDataSetChanged();
			listViewUpdate.setOnItemClickListener(this);
		} catch (Exception e) {
		}
}
	
	/**
	 * Replaces dealPro with the given update, shows it as the two header rows, restores the button
	 * bar, and requests comments again with the current count. Their arrival goes through
	 * onTaskComplete(ArrayList, int). A null update changes nothing.
	 */
	public void onTaskComplete(Update update) 
	{
		if (update != null) 
		{
			try 
			{
				arrayListUpdateFinal.clear();
				dealPro = update;
				arrayListUpdateFinal.add(0, dealPro);
				arrayListUpdateFinal.add(1, dealPro);
				updateAdapter = new UpdateDetailAdapter(getActivity(),
				R.id.listViewComments, arrayListUpdateFinal, this);
				listViewUpdate.setAdapter(updateAdapter);
				updateAdapter.notifyDataSetChanged();
				viewCmnt.setVisibility(View.GONE);
				viewBtns.setVisibility(View.VISIBLE);
				if (dealPro!=null)
				{
					String remoteJsonUrl="uname="+Uri.encode(uname)+"&pwd="+Uri.encode(password)+"&pubId="+dealPro.getUpdateIdOnServer()+"&count="+count+"&appKey="+Constants.APPKEY_ANDROID;
					ViewCommentGetRequester getRequester = new ViewCommentGetRequester(activity,"viewCommentsForPublication", true);
					getRequester.execute(new String[] {remoteJsonUrl});
				}
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * Posts a comment form when the given activity reports a network connection; otherwise it does
	 * nothing. Both the activity and the fragment go to the requestor. The activity parameter
	 * shadows the field of the same name.
	 */
	public void CreateComment(String id, String pwd,String postId, String textData,String postedAs,Activity activity, Fragment fragment) 
	{
		try 
		{
			if (NetworkConnection.isNetworkConnected(activity))
			 {
				
					 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					 nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
					 nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
					 nameValuePairs.add(new BasicNameValuePair("uname",id));
					 nameValuePairs.add(new BasicNameValuePair("pwd",pwd));
					 nameValuePairs.add(new BasicNameValuePair("pubId",""+postId));
					 nameValuePairs.add(new BasicNameValuePair("postedAs",postedAs));
					 nameValuePairs.add(new BasicNameValuePair("text",textData));
					 // This form is encoded as UTF-8 explicitly, while the other forms in this
					 // class use the entity's default encoding.
					 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
					
					 CreateCommentPostRequestor createComment=new CreateCommentPostRequestor("createComment",entity,"application/x-www-form-urlencoded",activity,fragment);
					 createComment.execute();
		 }	 
		 }
				
			catch (Exception e) 
			{
		
		e.printStackTrace();
		}
	
}
	/**
	 * Merges local friends with the group friends, marks the group ones with setGroup(true), drops
	 * duplicates and sorts. It rebinds the list when friends or providers exist. A null argument
	 * throws, and the exception is swallowed after the field is reloaded.
	 */
	public void onTaskCompleteOfGroupFriends(ArrayList<Friend> newGroupFriends) {
		try {
			arrayListFrnd = new ArrayList<Friend>();
			arrayListFrnd=FriendDataManager.readAllFriendsOfBhramar(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
			int size = newGroupFriends.size();
			for (int i = 0; i < size; i++) {
				Friend newFriend = new Friend();
				newFriend = newGroupFriends.get(i);
				newFriend.setGroup(true);
				arrayListFrnd.add(newFriend);
			}
			// De-duplication follows Friend's equals and hashCode, and the order follows its
			// compareTo. If a local friend and a group friend are equal, one of them stays, so the
			// group flag may not survive.
			Set<Friend> hashset = new HashSet<Friend>(arrayListFrnd);
	        // conversion from hashSet to ArrayList thus can be sorted
	        ArrayList<Friend> arrayList = new ArrayList<Friend>();
	        arrayList.addAll(hashset);
	        Collections.sort(arrayList);
	        arrayListFrnd = arrayList;
	        ArrayList<Provider> groupProviders = GroupServiceManager.getCurrentUserGroupProviders(getActivity().getApplicationContext());
			if (arrayListFrnd!=null && !arrayListFrnd.isEmpty() || (groupProviders != null && !groupProviders.isEmpty()))
				query();
		} catch (Exception e) {
		}
	}

	//delete function
	public void delete(Friend f, int position)
	{
		// Asks the server to undo the friendship, then deletes the friend from the device
		// database. A failure skips the rest of the try block, and its message is discarded.
		try {
			unDoFriendShip(f.getUserName(), position);
			FriendServiceManager.deleteFriendInDeviceDb(getActivity().getApplicationContext(), f, ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
		} catch (Exception e) {
			e.getMessage();
		}
		// After refreshing the adapter, onResume is called directly; it resets the title and
		// registers one more text watcher.
		customFriendAdapter.notifyDataSetChanged();
		onResume();
	}
	/**
	 * Posts undoFriendship with the friend as requested and the session user as requestor. A null
	 * user name sends nothing, and an encoding failure is ignored.
	 */
	private void unDoFriendShip(String userName, int position) 
	{
		
		String uname =ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext());
		if (userName != null) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requested", userName));
				nameValuePairs.add(new BasicNameValuePair("requestor", uname));
				nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext())));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				HttpPostRequestorTask httpPostRequest = new HttpPostRequestorTask("undoFriendship",entity,"application/x-www-form-urlencoded");
				httpPostRequest.execute();
			} catch (UnsupportedEncodingException e) {
			}

		}
	}
	/**
	 * Opens a chooser with the contact address as the recipient. Any exception, for example when
	 * no app can handle the intent, is swallowed.
	 */
	public void sendEmail() {
		try {

			String to = Constants.contactEmailGroup;
	        if(Constants.isBhramarForGroup)
	        	to = Constants.contactEmailGroup;

			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

			// need this to prompts email client only
			email.setType("message/rfc822");

			startActivity(Intent.createChooser(email, "Choose an Email client :"));

		} catch (Exception e) {
		}

	}

	/**
	 * Opens the messaging app with the contact number in the "address" extra. A failure shows a
	 * toast.
	 */
	public void sendSms() {
		try {
			String to = Constants.contactPhoneGroup;
			if(Constants.isBhramarForGroup)
				to = Constants.contactPhoneGroup;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.putExtra("address", to);
			i.setType("vnd.android-dir/mms-sms");

			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(),
					"SMS faild, please try again later!", Toast.LENGTH_LONG)
					.show();
		}
}
	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public void doneWithFavourites() 
	{
				
	}
/**
 * Downloads the update's PDF on a new thread into the per-update file cache, skipping the download
 * when the file already exists. The urlToDownload parameter is not read; the URL is built from
 * settings and session data.
 */
public void downloadPdfContent( final String urlToDownload,final String updateId)
{
    new Thread(new Runnable() {
		
		@Override
		public void run() 
		{
			File f=null;
			 try {
				 // Cache lookup failures, including Errors, are swallowed and leave f null. A null
				 // f then falls through to the download attempt, where opening the output stream
				 // fails and the catch below handles it.
				 FileCache fileCache=new FileCache(getActivity() , updateId);
					f=fileCache.getFile("", updateId+".pdf");
				} catch (Exception | Error e) 
			      {
				     
				     }
			 try
	         {
			 if(f==null || (f != null && !f.exists()))
			 {
            	 // URLEncoder turns spaces into "+", which is then replaced with "%20": the name
            	 // "a b" becomes "a%20b". The base address is URL-decoded first, and any spaces
            	 // left in the full URL are also replaced with %20.
            	 String uurls  = "/match/downloadPDFFile?uname="+URLEncoder.encode(ProfileServiceManager.getUserNameInSession(getActivity()), "UTF-8").replace("+", "%20")+"&pubId="+updateId+"&pwd="+URLEncoder.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()), "UTF-8").replace("+", "%20")+"&providerName="+Constants.PROVIDER_NAME;
    			 String urls = URLDecoder.decode(SettingFragment.changeUrl, "UTF-8")+uurls;
    			 String decodedURL = urls.toString();
         	     URL urll = new URL(decodedURL.replaceAll(" ", "%20"));
    				String restUrl = urll.toString();
    				HttpURLConnection conn = null;
    				InputStream is = null;
    				OutputStream os = null;
            	 try
                 {
                    URL imageUrl = new URL(restUrl);
                    conn= (HttpURLConnection) imageUrl.openConnection();
                    // The connection and each read time out after 30 seconds. getResponseCode
                    // already performs the request, before the input stream is read.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    System.out.println(""+conn.getResponseCode());
                    conn.setInstanceFollowRedirects(true);
                    is = conn.getInputStream();
                    os = new FileOutputStream(f);
                    Utils.CopyStream(is, os);
                    os.close();
                    os = null;
                    conn.disconnect();
                    // the request url carries the password, so only the update id is logged
                    System.out.println("--pdf downloaded--ok--"+updateId);
                 }
                 catch(Exception e)
                 {
                    // On any failure, streams are closed and the partial file is deleted, so the
                    // exists() check starts a fresh download next time.
                    e.printStackTrace();
                    if (os != null) { try { os.close(); } catch (Exception ce) { } }
                    if (f != null) f.delete();
                    if (is != null) { try { is.close(); } catch (Exception ce) { } }
                    if (conn != null) conn.disconnect();
                    
                 }
            	
			 }
    	 }
         catch (Exception ex)
         {
            ex.printStackTrace();
            
         }
		}
	}).start();
}

}
