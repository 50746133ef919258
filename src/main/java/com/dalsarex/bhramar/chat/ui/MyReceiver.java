/*
 * Fetches new messages for one conversation when a broadcast arrives. The TOCKENS extra is split
 * on commas into a conversation id and a publication id, which together with the session user name
 * form the request query for FetchchatURL2Requester. The fragment given to the constructor is
 * passed to that requester, and it is null when the receiver is built with no arguments.
 */
package com.dalsarex.bhramar.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

public class MyReceiver extends BroadcastReceiver {
	BaseFragment fragment;
	private String uname;
	private String tockens;
	public MyReceiver() {

	}

	public MyReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		uname = ProfileServiceManager
				.getUserNameInSession(context);
		tockens = intent
				.getStringExtra("TOCKENS");
		FetchchatURL2Requester msgRequestorTask = null;
		if (tockens != null) {
			try {
				// Fewer than two comma-separated parts throws an index error, which the catch
				// below prints and drops.
				String[] split = tockens.split(",");
				String conversationId = split[0];
				String publicationId = split[1];
				String remoteJsonUrl = "publicationId="
						+ publicationId + "&toId="
						+ Uri.encode(uname) + "&conversationId="
						+ conversationId + "&appKey=" + Constants.APPKEY_ANDROID;
				msgRequestorTask = FetchchatURL2Requester.getInstanceConversations(
						context, "getNewMessagesToMe",fragment,
						ProfileServiceManager
						.getUserNameInSession(context), publicationId,
						conversationId);

				if (msgRequestorTask != null) {
					msgRequestorTask.execute(new String[] { remoteJsonUrl });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
