/*
 * Posts a forgot-password request with a prepared body and shows a spinner while it runs. It then
 * maps the inherited HTTP status code to a user message. The message is delivered to the login
 * fragment that started the task from a finally block, so the fragment is notified whether or not
 * the status handling threw.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.ui.LoginFragment;
import com.dalsarex.bhramar.profile.ui.LoginUserNameFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class ForgotPasswordPostRequestor extends HttpPostRequestorTask {

	private ProgressDialog pDialog;
	Context context;
	BaseFragment baseFragment;

	public ForgotPasswordPostRequestor(String jsonUrl, StringEntity params,
			String contentType, Context context, BaseFragment loginActivityNew) {
		super(jsonUrl, params, contentType);
		this.context = context;
		baseFragment = loginActivityNew;
		// The dialog is built from the fragment's host activity, so the fragment must be attached
		// at construction.
		pDialog = new ProgressDialog(baseFragment.getActivity());

		_onCreateDialog();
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
		pDialog.show();
	}

	@Override
	protected void onPostExecute(Void json) {
		String msg = null;
		try {
			super.onPostExecute(json);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// 200 and 201 both count as sent; 404 means unknown credentials, 406 means a rejected
			// email address, and any other code asks the user to try later.
			switch (resCode) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_CREATED:
				msg = context.getResources().getString(R.string.passord_sent);
				break;
			case HttpStatus.SC_NOT_FOUND:
				msg = context.getResources().getString(
						R.string.invalid_credentials);
				break;
			case HttpStatus.SC_NOT_ACCEPTABLE:
				msg = context.getResources().getString(
						R.string.notValid_emailId);
				break;
			default:
				msg = context.getResources().getString(
						R.string.try_after_sometime);
				break;
			}
		} catch (Exception e) {
			// Any exception during post-processing falls back to the try-again message.
			msg = context.getResources().getString(R.string.try_after_sometime);
		} finally {
			// Only LoginFragment and LoginUserNameFragment get the callback, always with a null
			// user; any other BaseFragment is told nothing.
			if (baseFragment instanceof LoginFragment) {
				((LoginFragment) baseFragment).onTaskComplete(null, msg);
			} else if (baseFragment instanceof LoginUserNameFragment) {
				((LoginUserNameFragment) baseFragment).onTaskComplete(null,msg);
			}
		}
	}
}
