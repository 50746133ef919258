/*
 * Reads the count of pending messages from the server and saves it as MSGCOUNT in the
 * "BhramarLogin" preferences. The count is stored only when a user name was given and the response
 * is not null; in both branches a showing progress dialog is dismissed first.
 */
package com.dalsarex.bhramar.chat.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;

import org.json.JSONObject;

public class FetchPendingMessagesRequester  extends HttpGetRequestorTask {

	Context context;
	String uName = null;
	private ProgressDialog pDialog;
	Activity activity;
	Bitmap bm;
	boolean isExternal;
	String fullName;
	String email;
	String password;

	public FetchPendingMessagesRequester(Context context,
			String webServiceUrl, Activity activity, String uName) {
		super(context, webServiceUrl, false);
		this.context = context;
		this.uName = uName;
		this.activity = activity;
		pDialog = new ProgressDialog(activity);
		_onCreateDialog();
	}

	/**
	 * Sets up a cancelable spinner with a wait message; this class never calls show on it.
	 */
	private void _onCreateDialog() {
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
		try {
			super.onPostExecute(json);
			if (uName != null) {

				if (json == null) {
					return;
				}

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// "num" is read as a string. A non-numeric value throws and is logged.
				int nums = Integer.parseInt(json.getString("num"));
				System.out.println("Numbers:-" + nums);
				// The stored MSGCOUNT is replaced with the latest count, zero included.
				{
					SharedPreferences spref = context.getSharedPreferences(
							"BhramarLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spref.edit();
					editor.putInt("MSGCOUNT", nums);
					// commit writes synchronously on the calling thread.
					editor.commit();
				}
			} else {
				// Without a user name, nothing is parsed or stored; only the dialog is dismissed.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
