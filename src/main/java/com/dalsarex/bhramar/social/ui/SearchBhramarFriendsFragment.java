/*
 * Runs a partial-name user search and shows the matches in a paging list, one
 * CustomSearchResultAdapter row per result. The done button, the list's load-more callback and the
 * adapter's row handlers each build a query with the session credentials, the name and a result
 * count, then run a FetchFriendGetRequester against findByName. onTaskComplete swaps in a fresh
 * adapter over the result and keeps the scroll position. Tapping a row opens a dialog with that
 * Friend's name, email and mobile number. friendName and count hold the search state shared by all
 * three query paths.
 */
package com.dalsarex.bhramar.social.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.server.FetchFriendGetRequester;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.uiManagement.ui.AsyncTaskListener;
import com.dalsarex.bhramar.utils.uiManagement.ui.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchBhramarFriendsFragment extends BaseFragment implements AsyncTaskListener<ArrayList<Friend>, String>, View.OnClickListener {

	private EditText searchFriend;
	private LoadMoreListView listResult;
	private ArrayList<Friend> arrayListFriends;
	private CustomSearchResultAdapter customSearchResultAdapter;
	/**
	 * Number of results requested: it starts at 10 and grows by 5 on each load-more. It is never
	 * reset, so a new search keeps the larger count.
	 */
	private int count = 10 ;
	/**
	 * Last text submitted with done, reused by load-more and by refreshes after friendship
	 * actions. Before done is pressed it is null, and concatenation sends "partialName=null".
	 */
	private String friendName;

	public View onCreateView(android.view.LayoutInflater inflater,android.view.ViewGroup container,android.os.Bundle savedInstanceState) 
	{
		View vi=inflater.inflate(R.layout.activity_search_bhramar_friend, container, false);
		searchFriend = (EditText) vi.findViewById(R.id.editTextView_friend);
		listResult = (LoadMoreListView) vi.findViewById(R.id.listView_result);
		
		vi.findViewById(R.id.button_done).setOnClickListener(this);
		return vi;
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The friends read from the device database are what inItDialog indexes until the first
		// search result replaces them.
		arrayListFriends = new ArrayList<Friend>();				
		arrayListFriends = FriendServiceManager.readAllFriends(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity()));
	}
	/**
	 * Loads more results when online, otherwise shows the no-connection toast.
	 */
	public void onClickRefresh(View v) 
	{
		if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())) 
		{
			Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
		} else
			{
				pullToRefresh();
			}
	}
	private void pullToRefresh() {
		// count is raised before the query is built, so the first load-more asks for 15 results.
		// Only this query adds providerName.
		String friendName = this.friendName;
		count = count + 5;
		String remoteJsonUrl=
				"uname="+encodeQueryValue(ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()))+
				"&pwd="+encodeQueryValue(ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext()))+
				"&partialName="+encodeQueryValue(friendName)+
				"&count="+count+
				"&providerName="+Constants.PROVIDER_NAME+	
				"&appKey="+Constants.APPKEY_ANDROID;
		FetchFriendGetRequester task = new FetchFriendGetRequester(getActivity().getApplicationContext(), "findByName",this, ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()));
		task.setMessageLoading("Getting remote JSON...");
		// This fragment is passed as the listener, so the result arrives in onTaskComplete.
		task.execute(new String[] { remoteJsonUrl });
	}
	public void onClickListItem(){
		// Called from every onResume; each call replaces the previous item listener.
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int pos, long arg3) {
				try{
				final Dialog dialog=new Dialog(v.getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.friend_profile_dialog);
				// After a search, pos matches arrayListFriends because the adapter was built over
				// that same list.
				inItDialog(dialog,pos);
				dialog.show();
				}catch (Exception e) {
				//Can't proceed further
				}				
			}
		});		
	}
	private void inItDialog(Dialog dialog, int pos) {
		Friend friend = arrayListFriends.get(pos);
		TextView textName=(TextView)dialog.findViewById(R.id.friend_name);
		// The literal text "null" also counts as missing, and a missing value hides its view
		// rather than leaving it blank.
		if(friend.getFriendName()!=null && !(friend.getFriendName().equals("null"))){
			textName.setText(friend.getFriendName());
		}
		else textName.setVisibility(View.GONE);

		TextView textEmail =(TextView)dialog.findViewById(R.id.friend_email);
		if(friend.getEmailAddress()!=null && !friend.getEmailAddress().equals("null")){
			textEmail.setText(friend.getEmailAddress());
		}else{
			textEmail.setVisibility(View.GONE);
		}
		TextView textMobNo =(TextView)dialog.findViewById(R.id.friend_mobno);
		if(friend.getMobileNumber()!=null && !friend.getMobileNumber().equals("null")){
			textMobNo.setText(friend.getMobileNumber());
		}else{
			textMobNo.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		
		super.onResume();
		onClickListItem();
		FragmentControl.setTitle(getSherlockActivity(),"Search Friends");
		listResult.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
            	pullToRefresh();
            }
		});	
	};

	/**
	 * Takes friendName from the search box and searches with the current count; this query omits
	 * providerName.
	 */
	private void onClickDoneButton() {
		
		if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())) 
		{
			Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
		} else {
			friendName=searchFriend.getText().toString();
			String remoteJsonUrl=
			"uname="+encodeQueryValue(ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()))+
			"&pwd="+encodeQueryValue(ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext()))+
			"&partialName="+encodeQueryValue(friendName)+
			"&count="+count+
			"&appKey="+Constants.APPKEY_ANDROID;
			FetchFriendGetRequester task = new FetchFriendGetRequester(getActivity().getApplicationContext(), "findByName",this, ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()));
			task.setMessageLoading("Getting remote JSON...");
			task.execute(new String[] { remoteJsonUrl });	
		}
	}
	/**
	 * Null input gives null. UTF-8 is a charset every Java platform supports, so the fallback to
	 * the raw value is not reached in practice.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Reruns the last search with the same name and count, without reading the search box, so rows
	 * show their new status after a friendship action.
	 */
	public void onClickDoneButtonRefresh() {
		if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())) 
		{
			Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
		} else {
			String remoteJsonUrl=
			"uname="+encodeQueryValue(ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()))+
			"&pwd="+encodeQueryValue(ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext()))+
			"&partialName="+encodeQueryValue(friendName)+
			"&count="+count+
			"&appKey="+Constants.APPKEY_ANDROID;
			FetchFriendGetRequester task = new FetchFriendGetRequester(getActivity().getApplicationContext(), "findByName",this, ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext()));
			task.setMessageLoading("Getting remote JSON...");
			task.execute(new String[] { remoteJsonUrl });	
		}
	}
	
	@Override
	public void onTaskComplete(ArrayList<Friend> result, String message) {
		// A detached fragment has no activity for the toast or the adapter, so the result is
		// dropped.
		if (getActivity() == null) {
			return;
		}
		
		if(message!=null){
			Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		// The first visible row and its top offset are read before the adapter is replaced, so
		// setSelectionFromTop can restore the scroll position.
		int index = listResult.getFirstVisiblePosition();
		View v = listResult.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		if (result != null) 
		{
			arrayListFriends = result;
			// Each result gets a new adapter with no dialog, so status "5" rows here have no
			// dialog to close.
			customSearchResultAdapter = new CustomSearchResultAdapter(this, null,arrayListFriends,getActivity().getApplicationContext());		
			listResult.setAdapter(customSearchResultAdapter);
			customSearchResultAdapter.notifyDataSetChanged();
			listResult.setSelectionFromTop(index, top);
		}
		// Runs even when result is null, so the list always leaves its loading state.
		listResult.onLoadMoreComplete();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.button_done:
			onClickDoneButton();
			break;
		}
	}
}
