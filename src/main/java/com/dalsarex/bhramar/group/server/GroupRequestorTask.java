/*
 * Posts a group request and, for any non-empty reply, parses it, caches it through
 * GroupServiceManager, calls done() on the GroupMenuFragment and sets
 * NewPostFragment.hasGroupChanged; the status code is not checked.
 */
package com.dalsarex.bhramar.group.server;

import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.group.ui.GroupMenuFragment;
import com.dalsarex.bhramar.updates.ui.NewPostFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequestorTask extends HttpPostRequestorTask {

	// Context
	private Context context;

	// Fragment notified when the groups have been stored
        private GroupMenuFragment activity;


	public GroupRequestorTask(String url, StringEntity params,
			String method_type, Context context, GroupMenuFragment activity) {
		super(url, params, method_type, context);
		this.context = context;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			super.onPostExecute(result);
			if (responseText != null && !responseText.equals("")) {
				// Invalid JSON throws to the catch, which skips done() and the flag, so the
				// fragment is not notified.
				JSONObject jsonObj = new JSONObject(responseText);
                Log.e("json", jsonObj + "");
				if (jsonObj != null)
					GroupServiceManager.writeToFile(jsonObj, context);

				// done() runs even when writeToFile stored nothing because the reply had no
				// non-empty Providers array.
				activity.done();
				NewPostFragment.hasGroupChanged = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
