/*
 * Fetches the state of friend requests and builds a Friend from each request's "to" user. Accepted
 * requests are also saved to the device database. Parsing sets the requestAccepted field, which
 * the finally block in onPostExecute reads afterwards. That block then either hands the list to a
 * FriendsFragment or, for another fragment type, posts a "request accepted" notification. With a
 * null fragment the task still parses and saves but reports to nobody.
 */
package com.dalsarex.bhramar.social.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchFriendRequestStatusGetRequester extends HttpGetRequestorTask {
	Context context ;
	String uName = null ;
	BaseFragment fragment ;
	Bitmap bm;
	String fullName;String email;String password ;boolean isExternal ;
	private ProgressDialog pDialog;
	private boolean requestAccepted = false ;
	public FetchFriendRequestStatusGetRequester(Context context,String url ,BaseFragment  fragment,String uName) {
		super(context, url);
		this.context = context ;
		this.uName = uName ;
		// When no fragment is given, no dialog is created, which is why later code checks pDialog
		// for null.
		if(fragment != null)
		{
			if(fragment instanceof FriendsFragment)
				this.fragment = (FriendsFragment) fragment ;
			else
				this.fragment = fragment ;
			pDialog = new ProgressDialog(fragment.getActivity());
			_onCreateDialog();
		}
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
				// A null response sets the retry message before the finally block reports it.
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
				JSONArray allFriendsJson = json.getJSONArray("FriendRequests");
				if(allFriendsJson == null)
				{
					throw new Exception (context.getResources().getString(R.string.invalid_credentials));
				}
				else
				{
					// An empty array yields null from the parser, which becomes a
					// ValidationException caught below.
					friendsToDisplay = formUsersRequestStatusFromJson(allFriendsJson);
					if(friendsToDisplay == null)
					{
						throw new ValidationException (context.getResources().getString(R.string.invalid_credentials));
					}
				}

			}
			catch(Exception e)
			{
				// Parse failures return with errorString still null, so a FriendsFragment receives
				// a null list and no error message.
				return ;
			}
		}
		finally{
			// For a fragment that is not a FriendsFragment, notification 2 is posted only when at
			// least one accepted request was parsed and a user is in session.
			if(fragment != null)
			{
				if(fragment instanceof FriendsFragment)
					((FriendsFragment)fragment).onTaskComplete(friendsToDisplay, errorString);
				else if(friendsToDisplay != null && !(friendsToDisplay.isEmpty()) && requestAccepted)
					if(ProfileServiceManager.isUserInSession(context))
					{
						NotificationHelper.generateNotification(fragment.getActivity(), 2,fragment.getResources().getString(R.string.request_accepted), null);
					}
			}


		}

	}
	private ArrayList<Friend> formUsersRequestStatusFromJson(JSONArray friendsArray)
	{
		// friends stays null for a null or empty array, and onPostExecute treats that null as a
		// failure.
		ArrayList<Friend> friends = null ;
		if(friendsArray == null || friendsArray.length() == 0)
		{
		}
		else
		{
			friends = new ArrayList<Friend>();

			try{
				for(int i =0 ; i < friendsArray.length();i++)
				{
					Friend singleFriend = new Friend();
					JSONObject publicProp = friendsArray.getJSONObject(i).getJSONObject("FriendRequest");
					if(publicProp != null)
					{

						try
						{
							// A request without a "from" key is skipped entirely.
							publicProp.getString("from");
						}
						catch(Exception e)
						{
							continue ;
						}
						// Name, user name and id share one try block, so a failure stops the
						// remaining fields in that block. The entry still continues to the
						// optional fields.
						try{
							singleFriend.setFriendName(publicProp.getJSONObject("to").getString("fullName"));
							singleFriend.setUserName(publicProp.getJSONObject("to").getString("userName"));
							singleFriend.setFriendIdOnServer(Integer.parseInt(publicProp.getJSONObject("to").getString("id")));
						}
						catch(Exception e){	e.printStackTrace();}
						// Each optional field has its own try block, so one missing field does not
						// drop the others.
						try{
							singleFriend.setEmailAddress(publicProp.getJSONObject("to").getString("emailAddress"));
						}
						catch(Exception e){	e.printStackTrace();}
						try{
							singleFriend.setMobileNumber(publicProp.getJSONObject("to").getString("mobileNumber"));
						}
						catch(Exception e){	e.printStackTrace();}
						try{
							singleFriend.setHomeLatlon(publicProp.getJSONObject("to").getString("homeLatlon"));
						}
						catch(Exception e){	e.printStackTrace();}
						try{	
							singleFriend.setEducation(publicProp.getJSONObject("to").getString("education"));
						}
						catch(Exception e){	e.printStackTrace();}
						try{
							singleFriend.setProfession(publicProp.getJSONObject("to").getString("profession"));
						}
						catch(Exception e){	e.printStackTrace();}
						try{
							singleFriend.setIsMarried(publicProp.getJSONObject("to").getString("isMarried"));
						}
						catch(Exception e){	e.printStackTrace();}
						try{
							// An entry missing "on" or "status" throws here and is not added to
							// the list.
							publicProp.getString("on");
							// an accepted request is stored as a friend on the device
							if(publicProp.getString("status").equals("1"))
							{
								// The flag is never reset during the loop, so one accepted request
								// anywhere in the array enables the notification.
								requestAccepted = true ;
								try {
									// The friend is stored under the session user's local id, the
									// same id that readAllFriends takes.
									FriendServiceManager.saveAsFriendInDeviceDb(context,singleFriend, ProfileServiceManager.getUserIdInSession(context));
								} catch (ValidationException e) {
								}
							}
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
