/*
 * An HttpPostRequestorTask that posts a conversation-delete request built from a URL, a body and
 * an auth value. One constructor also records the list position and conversation id; the other
 * leaves both at 0. After the base onPostExecute runs, it logs the inherited resCode and, on 200
 * or 201 from a ConversationsOnAPostFragment, prints a line.
 */
package com.dalsarex.bhramar.chat.server;

import android.util.Log;

import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.apache.http.entity.StringEntity;

public class DeleteConversationPostRequestor extends HttpPostRequestorTask {
	int position;
	BaseFragment baseFragment;
	int conversationId;

	public DeleteConversationPostRequestor(String url, StringEntity stringEntity,
			String auth, int position, int conversationId,
			BaseFragment baseFragment) {
		super(url, stringEntity, auth);
		this.position = position;
		this.baseFragment = baseFragment;
		this.conversationId = conversationId;
	}

	public DeleteConversationPostRequestor(String url, StringEntity stringEntity,
			String auth, 
			BaseFragment baseFragment) {
		super(url, stringEntity, auth);
		this.baseFragment = baseFragment;
	}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.e("onPostExecute", "resCodeonPostExecute" + resCode);
		// Counts both 200 OK and 201 Created as success. Any other code does nothing more after
		// logging.
		if (resCode == 200 || resCode==201) {
			if (baseFragment instanceof ConversationsOnAPostFragment) {
				System.out.println("ConversationsOnAPostFragment");
			}
		}

	}

}
