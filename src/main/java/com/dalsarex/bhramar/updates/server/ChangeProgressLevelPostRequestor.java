/*
 * Posts a progress-level change for a conversation. On a 200 or 201 reply it first writes the new
 * level into the locally stored conversation through ChatServiceManager, then tells a
 * DetailFragment caller.
 */
package com.dalsarex.bhramar.updates.server;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;

public class ChangeProgressLevelPostRequestor extends HttpPostRequestorTask {

	Fragment activity;
	private Context context;
	private int progressLevel;

	private long convId;

	public ChangeProgressLevelPostRequestor(Context context,String url,
			StringEntity paramsEn, String message, Fragment activity,
			int progressLevel, long convId) {
		super(url, paramsEn, message);
		this.context = context;
		this.convId = convId;
		// The fragment and the level are both kept only for a DetailFragment; for any other caller
		// they stay null and 0.
		if (activity instanceof DetailFragment) {
			this.activity = activity;
			this.progressLevel = progressLevel;
		}
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		System.out.println(resCode + responseText);
		if (resCode == 200 || resCode == 201) {
			ChatServiceManager.updateConvProgressLevel(context, progressLevel,
					this.convId);
			if (activity instanceof DetailFragment) {
				((DetailFragment) activity).doneWithChangeProgressLevel(
					activity, this.progressLevel);
			}
		}
	}

}
