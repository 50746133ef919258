/*
 * Posts a new comment while showing a spinner dialog on the given activity: the dialog is shown
 * before the request and dismissed after it. A 406 reply is shown to the user as a long toast of
 * the server's text. After the reply, the calling UpdateDetailFragment or CommentFragment is told
 * the task ended.
 */
package com.dalsarex.bhramar.updates.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dalsarex.bhramar.updates.ui.CommentFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;

public class CreateCommentPostRequestor extends HttpPostRequestorTask {
	Activity activity;
	private Fragment fragment;
	private ProgressDialog pDialog;

	public CreateCommentPostRequestor(String url, StringEntity paramsEn,
			String message, Activity activity, Fragment fragment) {
		super(url, paramsEn, message, activity);
		this.activity = activity;
		this.fragment = fragment;
		pDialog = new ProgressDialog(this.activity);
		_onCreateDialog();
	}

	/**
	 * Failures while configuring the dialog are only printed; the dialog object still exists for
	 * onPreExecute to show.
	 */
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

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		try {
			pDialog.setProgress(progress[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void unused) {
		try {
			super.onPostExecute(unused);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (resCode == 406) {
				Toast.makeText(activity, responseText, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// the calling fragment is always told that the task finished
			if (activity != null) {
				// UpdateDetailFragment is handed back its own getDealPro value, while
				// CommentFragment receives the raw response code and text so it can judge the
				// result itself; with a null activity neither is called.
				if (fragment instanceof UpdateDetailFragment) {
					((UpdateDetailFragment) fragment)
							.onTaskComplete(((UpdateDetailFragment) fragment)
									.getDealPro());
				} else if (fragment instanceof CommentFragment) {
					((CommentFragment) fragment).onTaskCompleteCreateComment(
							resCode, responseText);

				}
			}
		}
	}
}
