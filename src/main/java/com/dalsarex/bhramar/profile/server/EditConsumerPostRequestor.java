/*
 * Posts an edited profile and, on status 200 or 201, writes the same User into local storage
 * through ProfileDataManager before handing it to the fragment's onTaskComplete. The fragment is
 * optional: when it is null no progress dialog is created or shown and no callback is made, but
 * the local update still happens on success.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.apache.http.entity.StringEntity;

public class EditConsumerPostRequestor extends HttpPostRequestorTask {
	Context context;
	BaseFragment fragment;
	User user = null;
	private ProgressDialog pDialog;

	public EditConsumerPostRequestor(String url, StringEntity stringEntity,
			String contentType, Context context, BaseFragment fragment, User user) {
		super(url, stringEntity, contentType);

		this.context = context;
		this.user = user;
		this.fragment = fragment;
		if (fragment != null) {
			pDialog = new ProgressDialog(fragment.getActivity());
			_onCreateDialog();
		}
	}

	private void _onCreateDialog() {

		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);

		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		pDialog.setCancelable(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (fragment != null)
			pDialog.show();
	}

	protected void onProgressUpdate(Integer... Progress) {
		super.onProgressUpdate(Progress);
		if (fragment != null)
			pDialog.setProgress(Progress[0]);
	}

	protected void onPostExecute(Void text) {

		String message = null;
		try {
			super.onPostExecute(text);
			if (fragment != null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
			// Success returns early; a non-success status, or any exception in this block
			// swallowed by the empty catch, falls through to the failure report below.
			if (resCode == 200 || resCode == 201) {
				ProfileDataManager.updateUser(context, user);
				if (fragment != null)
					fragment.onTaskComplete(user, message);
				return;
			}
		}

		catch (Exception mpe) {

		}

		// Failed response or error while handling it
		if (fragment != null) {
			message = fragment.getResources().getString(
					R.string.try_after_sometime);
			// Unlike the create task, failure passes the unchanged user rather than null, together
			// with the retry text.
			fragment.onTaskComplete(user, message);

		}
	}

}
