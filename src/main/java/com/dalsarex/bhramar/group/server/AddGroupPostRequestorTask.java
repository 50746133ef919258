/*
 * Sends the add-group request and handles the reply. A 200 or 201 reply with a body is cached
 * through GroupServiceManager, sets the home page setting to 1, flags the session user as a group
 * member, refreshes updates and calls done() on a GroupMenuFragment. Any other reply is shown as a
 * toast. The static NewPostFragment.hasGroupChanged is set after a successful add.
 */
package com.dalsarex.bhramar.group.server;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dalsarex.bhramar.group.ui.GroupMenuFragment;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.RegistrationFragment;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.updates.ui.NewPostFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupPostRequestorTask extends HttpPostRequestorTask {

//Context
private Context context;

//Fragment notified when the group has been added
Fragment fragment;


public AddGroupPostRequestorTask(String url, StringEntity params,
		String method_type, Context context, Fragment fragment) {
	super(url, params, method_type, context);
	this.context = context;
	
	// Only a GroupMenuFragment or a RegistrationFragment is kept; any other fragment leaves the
	// field null, so no callback runs later.
	if (fragment instanceof GroupMenuFragment)
		this.fragment = (GroupMenuFragment) fragment;
	else if(fragment instanceof RegistrationFragment)
		this.fragment = (RegistrationFragment) fragment;
}

@Override
protected void onPreExecute() {
	
	super.onPreExecute();
		
	
}

@Override
protected void onPostExecute(Void result) {
	try {
		super.onPostExecute(result);
		// Any status other than 200 or 201 counts as a failure, and the raw body is shown as the
		// message.
		if(resCode != 201 && resCode != 200){
			if(responseText != null){
				//if have some error message to display
				Toast.makeText(context, responseText, Toast.LENGTH_SHORT).show();
			}
		}
		else{
		// A success with an empty body falls to the else branch, which toasts that empty text.
		if(responseText != null && !responseText.equals("")){
			
			// A body that is not valid JSON throws here and jumps to the catch, so nothing is
			// cached and no fragment is notified.
			JSONObject jsonObj = new JSONObject(responseText);
			if(jsonObj != null){
				GroupServiceManager.writeToFile(jsonObj, context);
				//setting homepage
				final Settings settings = SettingsDataManager.readSettings(context, ProfileServiceManager.getUserIdInSession(context));
				settings.setHomePage(1);
				SettingsDataManager.updateSettings(context, settings);
				
				//setting is group to 1
				ProfileServiceManager.saveIsGroup(context, 1);
			}
			
			
			//refreshing the updates after adding group
			try{
			// Errors from the refresh are swallowed, so they cannot stop the fragment callback
			// below.
			int userId = ProfileServiceManager.getUserIdInSession(context);
			String userName = ProfileServiceManager.getUserNameInSession(context);
			UpdatesServiceManager.getJSON(context, userId,
					userName, null, "1", false);
			}
			catch(Exception e){
				
			}
			
			if(fragment instanceof GroupMenuFragment){
				((GroupMenuFragment)fragment).done();
			}
			else if(fragment instanceof RegistrationFragment){
				//registration needs no callback
			}
			
			NewPostFragment.hasGroupChanged = true;
		} else
			if(responseText != null){
				//if have some error message to display
				Toast.makeText(context, responseText, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}
}
