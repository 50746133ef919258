/*
 * Loads the user's publications with an HTTP GET and shows a progress dialog while loading. The
 * "Publications" array is parsed into Update objects by UpdatesGetRequestor.parseJSONArray. When
 * the caller is a MyPostsFragment, the list is delivered through done. Any failure dismisses the
 * dialog and, if that fragment is still attached, calls done(null).
 */
package com.dalsarex.bhramar.profile.server;

import android.app.ProgressDialog;

import com.dalsarex.bhramar.profile.ui.MyFavoritesFragment;
import com.dalsarex.bhramar.profile.ui.MyPostsFragment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.UpdatesGetRequestor;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostGetRequesterTask extends HttpGetRequestorTask {

	MyPostsFragment myPostsFragment = null;
	MyFavoritesFragment myFavoritesFragment = null;
	private ProgressDialog progressDialog = null;
	BaseFragment baseFragment;

	public MyPostGetRequesterTask(BaseFragment baseFragment, String jsonUrl,
			boolean compress) {
		// The superclass receives the application context and the compress flag; only the dialog
		// uses the activity.
		super(baseFragment.getActivity().getApplicationContext(), jsonUrl,
				compress);
		this.baseFragment = baseFragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created here on the UI thread from the host activity, so the fragment must
		// still be attached when the task starts.
		progressDialog = new ProgressDialog(baseFragment.getActivity());
		progressDialog.setMessage("Please wait");
		progressDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		try {
			// A null json throws a NullPointerException here, and a missing "Publications" key
			// throws a JSONException; both go to the catch.
			JSONArray jsonArray = json.getJSONArray("Publications");
			if (jsonArray != null) {
				ArrayList<Update> newAndRefreshedUpdates = UpdatesGetRequestor
						.parseJSONArray(baseFragment.getActivity()
								.getApplicationContext(), jsonArray, false);
				if (baseFragment instanceof MyPostsFragment) {
					myPostsFragment = ((MyPostsFragment) baseFragment);
					myPostsFragment.done(newAndRefreshedUpdates);
				} else if (baseFragment instanceof MyFavoritesFragment) {
					myFavoritesFragment = (MyFavoritesFragment) baseFragment;
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// the fragment is told nothing could be loaded
			if (baseFragment instanceof MyPostsFragment && baseFragment.isAdded()) {
				((MyPostsFragment) baseFragment).done(null);
			}

		}
	}
}
