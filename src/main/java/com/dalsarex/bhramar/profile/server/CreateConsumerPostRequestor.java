/*
 * Posts a new-user request and, once the server answers, records the server-assigned id on the
 * User, stores that user on the device and reports to the calling fragment's onTaskComplete. The
 * constructor prepares a spinner dialog that onPreExecute shows and onPostExecute dismisses before
 * it reads the inherited resCode and responseText. Success reaches the fragment as the user with a
 * null message; each failure arrives as a null user with a localized message.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.apache.http.entity.StringEntity;

public class CreateConsumerPostRequestor extends HttpPostRequestorTask {
	Context context;
	BaseFragment activity;
	User user = null;
	private ProgressDialog pDialog;

	public CreateConsumerPostRequestor(String url, StringEntity stringEntity,
			String contentType, BaseFragment context, BaseFragment activity,
			User user) {
		super(url, stringEntity, contentType);

		// Message strings come from the application context, while the dialog below is built on
		// the fragment's activity so that it can be shown.
		this.context = context.getActivity().getApplicationContext();
		this.user = user;
		this.activity = activity;

		pDialog = new ProgressDialog(context.getActivity());
		_onCreateDialog();
	}

	private void _onCreateDialog() {
		try {

			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);

			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			pDialog.setCancelable(true);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			pDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onProgressUpdate(Integer... Progress) {
		super.onProgressUpdate(Progress);
		try {
			pDialog.setProgress(Progress[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onPostExecute(Void text) {

		try {
			String message = null;
			super.onPostExecute(text);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if ((resCode == 201 || resCode == 200) && responseText != null
					&& !responseText.equals("")) {
				// The server answers with "<key>=<id>" for the created user
				String[] res = null;
				if (responseText != null) {
					res = responseText.split("=");
				}

				// Exactly two parts are required: "id=42" yields uid 42, while a body with no "="
				// or with two of them gets the retry message; a non-numeric id throws and is
				// caught below with the same message.
				if (res != null && res.length == 2) {

					String userID = res[1];

					int uid = Integer.parseInt(userID);
					user.setUidOnServer(uid);
					ProfileServiceManager.createUserOnDevice(
							activity.getActivity(), user);
					activity.onTaskComplete(user, message);
				} else {
					activity.onTaskComplete(null, context.getResources()
							.getString(R.string.try_after_sometime));
				}

			} else {
				message = context.getResources().getString(
						R.string.try_after_sometime);
				// A 406 status swaps the generic retry text for the user_name_already_exit string;
				// every other status keeps the generic text.
				if (resCode == 406)
					message = context.getResources().getString(
							R.string.user_name_already_exit);
				activity.onTaskComplete(null, message);
			}
		} catch (Exception mpe) {
			mpe.printStackTrace();
			activity.onTaskComplete(null, context.getResources().getString(
					R.string.try_after_sometime));
		}

	}

}
