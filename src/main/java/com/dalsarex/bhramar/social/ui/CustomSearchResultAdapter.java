/*
 * Builds one list row per Friend in a search result and wires the row's two buttons to friendship
 * actions on the server. getView reads the Friend's request status string and picks the button
 * labels, visibility and click handlers. Each handler calls one of the private request methods,
 * which post a form with the session user name and password through HttpPostRequestorTask. Most
 * handlers then ask the hosting SearchBhramarFriendsFragment to rerun its search. The list, the
 * hosting fragment and the optional dialog are fixed at construction and shared by every row's
 * handlers.
 */
package com.dalsarex.bhramar.social.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.ProfileFragment;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CustomSearchResultAdapter extends ArrayAdapter<Friend> {
	private ImageView friendImage;
	private TextView friendName;
	private Button buttonReject, button_invite;
	/**
	 * searchResult, friendName, buttonReject and button_invite are overwritten on every getView
	 * call, so they refer to the last row built; the click handlers fetch their Friend again
	 * through arrayfrnd.get(position).
	 */
	private Friend searchResult = null;
	ArrayList<Friend> arrayfrnd;
	Context context;		
	View v;
	/**
	 * True only for a FriendsFragment host; in that case the Invite button does nothing.
	 */
	private boolean isFriendActivity = false;
	BaseFragment fragment;
	/**
	 * Closed after Accept or Reject on a status "5" row; the search fragment passes null here.
	 */
	private Dialog dialog=null;

	public CustomSearchResultAdapter(BaseFragment fragment,Dialog dialog,ArrayList<Friend> array,Context context) 
	{
		// The ArrayAdapter's own list is left empty and rows come from arrayfrnd, which is why
		// getCount is overridden.
		super(fragment.getActivity(), R.layout.search_friend_view);
		// The fragment field is set only for a FriendsFragment, ProfileFragment or
		// SearchBhramarFriendsFragment host; any other BaseFragment leaves it null.
		if(fragment instanceof FriendsFragment){
			this.fragment=(FriendsFragment)fragment;
			isFriendActivity = true;
		}
		else if(fragment instanceof ProfileFragment){
			this.fragment=(ProfileFragment)fragment;
			isFriendActivity = false;
		}
		if(fragment instanceof SearchBhramarFriendsFragment ){
			this.fragment=(SearchBhramarFriendsFragment)fragment;
		}
		arrayfrnd=array;
		this.context=context;		
		this.dialog=dialog;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Positions past the end of arrayfrnd yield no view.
		if(position >= arrayfrnd.size()) {
			return null;
		}
		searchResult = arrayfrnd.get(position);
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own buttons and listeners.
		RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.search_friend_view, null);
		friendName = (TextView) rowView.findViewById(R.id.friend_name);
		friendName.setText(searchResult.getFriendName());

		buttonReject = (Button) rowView.findViewById(R.id.button_reject);
		button_invite = (Button) rowView.findViewById(R.id.button_invite);

		// The status string picks the row state: "-1" shows only Invite, "0" and "5" show Accept
		// and Reject, "4" a disabled Sent plus Cancel, "1" a disabled Friends, "3" and "2" a
		// disabled Rejected, with "2" adding Cancel. Any other value leaves both buttons with
		// their layout text and no listeners.
		if("-1".equals(searchResult.getRequestStatus())){
			//INVITE
			button_invite.setText("Invite");
			buttonReject.setText("Reject");
			buttonReject.setVisibility(View.GONE);
			// The handler reads the Friend at the captured position when clicked, so it acts on
			// whatever arrayfrnd holds at that index at that moment.
			button_invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					// A validation or connectivity failure is shown as a toast and skips the
					// refresh.
					if(!isFriendActivity){
						try {
							sendFriendshipRequest(arrayfrnd.get(position).getUserName(),position);
							((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
						} catch (ValidationException | NotConnectedException e) {
							//Cant send friendship request
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			// Reject is hidden in this state, so this listener stays idle while the button is
			// GONE.
			buttonReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// "2" is the status posted for a rejection and "1" for an acceptance; only
						// "1" makes responseOfFriendShip store the Friend on the device.
						responseOfFriendShip(arrayfrnd.get(position).getUserName(),position	,"2");
						((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
					} catch (Exception e) {
						//Can't send response
					}
				}
			});
		}
		else if("0".equals(searchResult.getRequestStatus())){
			//ACCEPT OR REJECT
        	button_invite.setText("Accept");
			buttonReject.setText("Reject");
			// The refresh here casts the host without checking, so this state expects a
			// SearchBhramarFriendsFragment host.
			button_invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					try {
						responseOfFriendShip(arrayfrnd.get(position).getUserName(), position, "1");
						((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
					} catch (ValidationException e) {
						//Can't send response
					}
				}
			});
			buttonReject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						responseOfFriendShip(arrayfrnd.get(position).getUserName(),position,"2");
						((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
					} catch (Exception e) {
						//Can't send response
					}
				}
			});
        }
		//SENT
		else if("4".equals(searchResult.getRequestStatus())){
			button_invite.setText(" Sent ");
			// The disabled Sent label is recoloured with a color resource from the host activity.
			button_invite.setTextColor(fragment.getActivity().getResources().getColor(R.color.slider_background_dark_strip));
			button_invite.setEnabled(false);
			button_invite.setClickable(false);
			buttonReject.setText("Cancel");
			buttonReject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					// cancelFriendShipRequest reports nothing back, so the refresh runs whether or
					// not a request was posted.
					cancelFriendShipRequest(arrayfrnd.get(position).getUserName(),position);
					((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
				}
			});
		}
		else if("5".equals(searchResult.getRequestStatus())){
			//ACCEPT OR REJECT
			button_invite.setText("Accept");
			buttonReject.setText("Reject");
			// Status "5" is the only state that checks the host type before refreshing and also
			// closes the dialog, so these rows also work inside a dialog opened from another
			// fragment.
			button_invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					try {
						responseOfFriendShip(arrayfrnd.get(position).getUserName(),position,"1");
						if(fragment instanceof  SearchBhramarFriendsFragment)
							((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
						// The dialog closes only when the response was sent without an exception.
						if(dialog!=null)
							dialog.dismiss();
					} catch (Exception e) {
						//Can't send response
					}
				}
			});
			buttonReject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						responseOfFriendShip(arrayfrnd.get(position).getUserName(),position,"2");
						if(fragment instanceof  SearchBhramarFriendsFragment)
							((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Unlike Accept, Reject closes a showing dialog even after a failed response.
					if(dialog!=null && dialog.isShowing())
						dialog.dismiss();
				}
			});		
    	}
		//FRIEND
		else if("1".equals(searchResult.getRequestStatus())){
			button_invite.setText("Friends");
			button_invite.setEnabled(false);
			button_invite.setClickable(false);
			buttonReject.setVisibility(View.GONE);
		}
		else if("3".equals(searchResult.getRequestStatus())){
			button_invite.setText("Rejected");
			button_invite.setEnabled(false);
			button_invite.setClickable(false);
			buttonReject.setVisibility(View.GONE);
		}
		else if("2".equals(searchResult.getRequestStatus())){
			button_invite.setText("Rejected");
			button_invite.setEnabled(false);
			button_invite.setClickable(false);
			// Cancel on a rejected row posts an undo of that rejection.
			buttonReject.setText("Cancel");
			buttonReject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					unDoFriendShipRejection(arrayfrnd.get(position).getUserName(),position);
					((SearchBhramarFriendsFragment)fragment).onClickDoneButtonRefresh();
				}
			});
		}
		return rowView;
	}

	/**
	 * Posts the signed-in user's answer to a request from frndName: the current user goes in
	 * "requested" and the other user in "requestor". When offline it shows the no-connection toast
	 * and throws ValidationException, so callers skip their refresh. On "1" it also saves the
	 * Friend at position to the device database. For a FriendsFragment or ProfileFragment host it
	 * then swaps FriendsFragment into the main frame.
	 */
	private void responseOfFriendShip(String frndName, final int position,String responcefrnd) throws ValidationException {
		final String uname=ProfileServiceManager.getUserNameInSession(context); 
		if(!NetworkConnection.isNetworkConnected( fragment.getActivity().getApplicationContext())){
			try {
				// The exception is caught straight away, so a missing string resource and being
				// offline both end in the same toast and ValidationException.
				throw new NotConnectedException(fragment.getResources().getString(R.string.alert_no_connection));
			} catch (Resources.NotFoundException | NotConnectedException e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				throw new ValidationException(e.getMessage());
			}
		}
		else if(fragment!=null){
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requested", uname));
				nameValuePairs.add(new BasicNameValuePair("requestor", frndName));
				nameValuePairs.add(new BasicNameValuePair("status", responcefrnd));
				nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(fragment.getActivity().getApplicationContext())));
				nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				HttpPostRequestorTask httpPostRequest = new HttpPostRequestorTask("changeFriendshipStatus", entity, "application/x-www-form-urlencoded");
				// Nothing here waits for or reads the reply to the post, so the steps below run
				// whatever the server answers.
				httpPostRequest.execute();			
			} catch (UnsupportedEncodingException e) {
				//Can't send responce
			}
			if("1".equals(responcefrnd)){
				
				try {
					// A failed local save is ignored, so the device database can miss a friend the
					// server has accepted.
					FriendServiceManager.saveAsFriendInDeviceDb(fragment.getActivity().getApplicationContext(), arrayfrnd.get(position),ProfileServiceManager.getUserIdInSession(context));
				} catch (Exception e) {
					//Can't save the friend on the device
				}
			}
			else if("2".equals(responcefrnd)){

			}
			// Both host types lead to the same FriendsFragment replacement.
			if(fragment instanceof FriendsFragment){
				FragmentControl.replaceFragment(fragment.getActivity(), "FriendsFragment",R.id.frameBhramar);
			}
			else if(fragment instanceof ProfileFragment){
				FragmentControl.replaceFragment(fragment.getActivity(), "FriendsFragment",R.id.frameBhramar);
			}
		}
	}

	/**
	 * Here the roles are reversed: the current user is the "requestor" and frndName the
	 * "requested" one. A null name or host throws ValidationException, and being offline throws
	 * NotConnectedException for the caller to show.
	 */
	private void sendFriendshipRequest(String frndName, int position) throws ValidationException, NotConnectedException {
		if (frndName == null || fragment == null) {
			throw new ValidationException("Invalid Friend specified to friendship request");
		}
		if(!NetworkConnection.isNetworkConnected( fragment.getActivity().getApplicationContext()))
			throw new NotConnectedException(fragment.getResources().getString(R.string.alert_no_connection));
		else
		{
			try {
				String uname=ProfileServiceManager.getUserNameInSession(fragment.getActivity());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requested", frndName));
				nameValuePairs.add(new BasicNameValuePair("requestor", uname));
				nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(fragment.getActivity().getApplicationContext())));
				nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);				
				HttpPostRequestorTask httpPostRequest = new HttpPostRequestorTask("requestFriendship", entity, "application/x-www-form-urlencoded");
				httpPostRequest.execute();	
				
			} catch (UnsupportedEncodingException e) {	
				//Can't send friendship request
			}					
		}

	}
	/**
	 * Being offline is caught and dropped silently, so the caller cannot tell whether anything was
	 * posted. Unlike the request and response forms, this one carries no providerName.
	 */
	private void cancelFriendShipRequest(String userName,int position) {
		final String uname=ProfileServiceManager.getUserNameInSession(context); 
		if(!NetworkConnection.isNetworkConnected( fragment.getActivity().getApplicationContext())){
			try {
				throw new NotConnectedException(fragment.getResources().getString(R.string.alert_no_connection));
			} catch (Resources.NotFoundException | NotConnectedException e) {

			}
		}
		else if(fragment!=null){
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requested", userName));
				nameValuePairs.add(new BasicNameValuePair("requestor", uname));
				nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(fragment.getActivity().getApplicationContext())));
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				HttpPostRequestorTask httpPostRequest = new HttpPostRequestorTask("cancelFriendshipRequest", entity, "application/x-www-form-urlencoded");
				httpPostRequest.execute();			
			} catch (UnsupportedEncodingException e) {
				//Can't send responce
			}			
		}
	}

	/**
	 * Same steps as cancelFriendShipRequest, but posted to undoFriendshipRejection.
	 */
	private void unDoFriendShipRejection(String userName,int position) {
		final String uname=ProfileServiceManager.getUserNameInSession(context); 
		if(!NetworkConnection.isNetworkConnected( fragment.getActivity().getApplicationContext())){
			try {
				throw new NotConnectedException(fragment.getResources().getString(R.string.alert_no_connection));
			} catch (Resources.NotFoundException | NotConnectedException e) {
			}
		}
		else if(fragment!=null){
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requested", userName));
				nameValuePairs.add(new BasicNameValuePair("requestor", uname));
				nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(fragment.getActivity().getApplicationContext())));
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				HttpPostRequestorTask httpPostRequest = new HttpPostRequestorTask("undoFriendshipRejection", entity, "application/x-www-form-urlencoded");
				httpPostRequest.execute();			
			} catch (UnsupportedEncodingException e) {
				//Can't send responce
			}			
		}
	}

	@Override
	public int getCount() {
		// Counts arrayfrnd rather than the superclass's empty list; a null list gives zero rows.
		return arrayfrnd==null?0:arrayfrnd.size();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
}
