/*
 * Handles the reply of a group GET request by caching the JSON through GroupServiceManager. If the
 * session user is not yet flagged as a group member but the cached file now lists at least one
 * provider, the home page setting and the group flag are both set to 1. A HomeActivity caller is
 * then told the fetch has finished.
 */
package com.dalsarex.bhramar.group.server;

import android.app.Activity;

import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is GET request task for Category Fetching
 *
 */
public class FetchGroupGetRequesterTask extends HttpGetRequestorTask{
	
	// Activity passed by constructor
	private Activity activity;
	
	public FetchGroupGetRequesterTask(Activity act, String url) {
		super(act.getApplicationContext(), url);
		this.activity = act;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		
		if(json != null) {
			GroupServiceManager.writeToFile(json, context);
			if (ProfileServiceManager.getUserIsGroup(context) == 0) {
				// Reads back the file that was just written instead of parsing json again, so a
				// reply that writeToFile skipped leaves the old cache in use.
				ArrayList<Provider> groupProviders = GroupServiceManager.getCurrentUserGroupProviders(context);
				if (groupProviders != null && !groupProviders.isEmpty()) {
					final Settings settings = SettingsDataManager.readSettings(context, 
								ProfileServiceManager.getUserIdInSession(context));
					if (settings != null) {
						settings.setHomePage(1);
					}
					SettingsDataManager.updateSettings(context, settings);	
					ProfileServiceManager.saveIsGroup(context, 1);
				}
			}
			if (activity instanceof HomeActivity)
				((HomeActivity)activity).doneToFetchCategory();
		}
	}
}
