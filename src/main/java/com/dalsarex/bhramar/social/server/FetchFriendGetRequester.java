/*
 * Runs a GET for a friend search and turns the JSON response into a list of Friend objects for a
 * SearchBhramarFriendsFragment. onPostExecute checks the stored user name and the response, reads
 * the "Subscribers" array, and passes it to formUsersFromJson. formUsersFromJson compares each
 * subscriber's friend-request record with the session user's server id to choose a status code.
 * The fragment callback sits in a finally block, so it runs on every path, including the early
 * returns, with either a list or an error string.
 */
package com.dalsarex.bhramar.social.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.ui.SearchBhramarFriendsFragment;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFriendGetRequester extends HttpGetRequestorTask {
	Context context ;
	String uName = null ;
	SearchBhramarFriendsFragment fragment ;
	Bitmap bm;
	String fullName;String email;String password ;boolean isExternal ;
	private ProgressDialog pDialog;
	/**
	 * The fragment is cast to SearchBhramarFriendsFragment here, so passing any other BaseFragment
	 * subclass throws ClassCastException at construction.
	 */
	public FetchFriendGetRequester(Context context,String url ,BaseFragment  fragment,String uName) {
		super(context, url);
		this.context = context ;
		this.uName = uName ;
		this.fragment = (SearchBhramarFriendsFragment) fragment ;
		 pDialog = new ProgressDialog(fragment.getActivity());
	}
	private void _onCreateDialog()
	{
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(true);

	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	

	@Override
	protected void onPostExecute(JSONObject json) {
		String errorString = null ;
		ArrayList<Friend> friendsToDisplay = null ;
		try{
			try
			{
				// With no user name, parsing is skipped, and the finally block hands the fragment
				// a null list and a null error.
				if(uName == null)
				{
					super.onPostExecute(json);
					if(pDialog != null && pDialog.isShowing())
						pDialog.dismiss();	
					return ;
				}
				// A null response means the request produced nothing, so the fragment gets the
				// retry message and no list.
				if(json == null)
				{
					errorString = context.getResources().getString(R.string.try_after_sometime);
					return ; 
				}
				super.onPostExecute(json);
				if(pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
			}
			catch(Exception e)
			{
				errorString = context.getResources().getString(R.string.try_after_sometime);
				
				return ; 
			}
			try
			{
				// getJSONArray throws when the key is missing or is not an array, and the catch
				// below turns that into the retry message.
				JSONArray allFriendsJson = json.getJSONArray("Subscribers");
				if(allFriendsJson == null)
				{
					throw new Exception (context.getResources().getString(R.string.invalid_credentials));
				}
				else
				{
					friendsToDisplay = formUsersFromJson(allFriendsJson);
					if(friendsToDisplay == null)
					{
						throw new ValidationException (context.getResources().getString(R.string.invalid_credentials));
					}
				}

			}
			catch(Exception e)
			{
				// Parse failures give the fragment a null list and a retry error string.
				errorString = context.getResources().getString(R.string.try_after_sometime);
				return ;
			}
		}
		finally{
			fragment.onTaskComplete(friendsToDisplay, errorString);

		}

	}
	private ArrayList<Friend> formUsersFromJson(JSONArray friendsArray)
	{
		ArrayList<Friend> friends = new ArrayList<Friend>() ;
		// A null or empty array returns an empty list, so a search with no match clears the screen's list.
		if(friendsArray == null || friendsArray.length() == 0)
		{
		}
		else
		{
			friends = new ArrayList<Friend>();
			// The session's local user id is mapped to its server id, because request records name
			// their sender by server id.
			int uId = ProfileServiceManager.getUserIdInSession(fragment.getActivity());
			int uIdOnServer = ProfileDataManager.readUserIdFromServer(fragment.getActivity(), uId);
			try{
				for(int i =0 ; i < friendsArray.length();i++)
				{
					Friend singleFriend = new Friend();
					JSONObject publicProp = friendsArray.getJSONObject(i).getJSONObject("Subscriber");
					if(publicProp != null)
					{
						JSONObject status = null ;
						try{
							status = friendsArray.getJSONObject(i).getJSONObject("FriendRequest");
						}
						catch(Exception e){}

						try{
							// A subscriber with no FriendRequest object gets status "-1", meaning
							// no request either way.
							if(status == null)
							{
								singleFriend.setRequestStatus("-1");
							}
						}
						catch(Exception e){break ;}
						try{
							singleFriend.setFriendName(publicProp.getString("fullName"));
							singleFriend.setEmailAddress(publicProp.getString("emailAddress"));
							singleFriend.setUserName(publicProp.getString("userName"));
							singleFriend.setMobileNumber(publicProp.getString("mobileNumber"));
							// A non-numeric or missing id throws here, and the empty catch drops
							// this subscriber from the list.
							singleFriend.setFriendIdOnServer(Integer.parseInt(publicProp.getString("id")));
							if(status != null)
							{
								int fromId = status.getInt("from");
								status.getInt("to");
								// Status 0 (pending) becomes "4" when the session user sent the
								// request and "5" otherwise. For example, from=12 with
								// uIdOnServer=12 gives "4". Status 1 becomes "1", and status 2
								// becomes "3" or "2" by the same sender test. Any other value
								// leaves the status unset.
								if(status.getInt("status") == 0)
								{
									if(fromId == uIdOnServer)
										singleFriend.setRequestStatus("4");
									else
										singleFriend.setRequestStatus("5");
									// not responded
								}
								else if(status.getInt("status") == 1)
								{
									singleFriend.setRequestStatus("1");
									// Accepted
								}
								else if(status.getInt("status") == 2)
								{
									if(fromId == uIdOnServer)
										singleFriend.setRequestStatus("3");
									else 
										singleFriend.setRequestStatus("2");
									// Rejected
								}
							}
							// An entry is added only after all five profile fields have parsed.
							friends.add(singleFriend);
						}
						catch(Exception e){}
					}
				}
			}
			catch(Exception e)
			{
			}
			return friends ;



		}
		return friends;
	}

}
