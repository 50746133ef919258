/*
 * Runs a GET for a chat screen and shows a spinner from onPreExecute until the result arrives. It
 * reads the Subscriber object's "friends" array and builds one ChatUser per entry. The result goes
 * to ChatActivity.onTaskComplete only when the constructing context is a ChatActivity.
 * doInBackground turns any exception from the request into a null response, which onPostExecute
 * reports as the retry message.
 */
package com.dalsarex.bhramar.social.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.social.model.ChatUser;
import com.dalsarex.bhramar.social.ui.ChatActivity;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMRequestResponce extends HttpGetRequestorTask {
	ChatActivity activity ;
	Context context ;
	String uName = null ;
	Bitmap bm;
	String fullName;String email;String password ;boolean isExternal ;
	private ProgressDialog pDialog;
	public GCMRequestResponce(Context context,String url ) {
		super(context, url);
		this.context = context;
		pDialog = new ProgressDialog(context);
		_onCreateDialog();
		// Any other context still runs the request, but the result is not delivered anywhere.
		if(context instanceof ChatActivity)
			activity = (ChatActivity) context;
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
		pDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		bm = null ;
		JSONObject json = null ;
		try{
			// Exceptions are swallowed, so a failed request reaches onPostExecute as null.
			json = super.doInBackground(params);
		}
		catch(Exception e)
		{

		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		String errorString = null ;
		ArrayList<ChatUser> friendsToDisplay = null ;
		try{
			try
			{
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
				// Both keys must exist. A missing one throws, and the list stays null with no
				// error message.
				JSONArray allFriendsJson = json.getJSONObject("Subscriber").getJSONArray("friends");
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
				return ;
			}
		}
		finally{
			// Runs on every return path, so an attached activity is always called once.
			if(pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			if(activity != null)
				activity.onTaskComplete(friendsToDisplay, errorString);


		}

	}
	private ArrayList<ChatUser> formUsersFromJson(JSONArray friendsArray)
	{
		ArrayList<ChatUser> friends = null ;
		// An empty array gives null, which becomes a ValidationException and a null list.
		if(friendsArray == null || friendsArray.length() == 0)
		{
		}
		else
		{
			friends = new ArrayList<ChatUser>();

			try{
				for(int i =0 ; i < friendsArray.length();i++)
				{
					ChatUser singleFriend = new ChatUser();
					// A missing Subscriber key throws and ends the loop through the outer catch,
					// keeping the entries already added.
					JSONObject publicProp = friendsArray.getJSONObject(i).getJSONObject("Subscriber");
					if(publicProp != null)
					{
						try{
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
