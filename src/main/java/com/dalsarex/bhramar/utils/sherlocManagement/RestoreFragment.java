/*
 * Runs a restore in stages. onResume asks the server once for the user's conversations.
 * onTaskComplete stores each one and starts one message fetch per conversation, and each fetch
 * reports back through onTaskConversationMsgDone. When the reports match the number of
 * conversations, favourites are gathered from the stored messages and saved, and restoreDone swaps
 * this screen for the conversations screen. Each stage returns early if the fragment has no
 * activity.
 */
package com.dalsarex.bhramar.utils.sherlocManagement;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.server.FetchMessagePerConversation;
import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;

import java.util.ArrayList;

/**
 * Restores the user's conversations, their messages and the favourite messages from the server
 * (as after a new install), then opens the conversations screen.
 */
public class RestoreFragment extends BaseFragment {

	/**
	 * Stops a second server request when the fragment resumes again.
	 */
	private boolean started = false;
	/**
	 * loadedConversations reaching totalConversations marks the final fetch report.
	 */
	private int totalConversations = 0;
	private int loadedConversations = 0;
	private ArrayList<Message> conversations = new ArrayList<Message>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_restore, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), getResources().getString(R.string.restoring_messages));
		if (!started) {
			started = true;
			String remoteJsonUrl = "publicationId=-1&toId=" + Uri.encode(ProfileServiceManager.getUserNameInSession(getActivity()))
					+ "&pwd=" + Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()))
					+ "&count=-1&appKey=" + Constants.APPKEY_ANDROID;
			FetchchatURL2Requester task = new FetchchatURL2Requester(this, "getMessagesToMe");
			task.execute(new String[] { remoteJsonUrl });
		}
	}

	/**
	 * The conversations (one latest message each): each is stored, then its messages are fetched.
	 */
	public void onTaskComplete(ArrayList<Message> result, String message) {
		if (getActivity() == null)
			return;
		// With no conversations, or no result at all, the restore goes straight to restoreDone.
		if (result == null || result.isEmpty()) {
			restoreDone();
			return;
		}
		Context context = getActivity().getApplicationContext();
		conversations = result;
		totalConversations = result.size();
		for (Message conversation : result) {
			ChatServiceManager.createOrUpdateConversation(context, conversation);
			String remoteJsonUrl = "publicationId=-1&toId=" + Uri.encode(ProfileServiceManager.getUserNameInSession(context))
					+ "&pwd=" + Uri.encode(ProfileServiceManager.getUserPasswordInSession(context))
					+ "&conversationId=" + conversation.getConversationIdOnServer()
					+ "&count=1000&appKey=" + Constants.APPKEY_ANDROID;
			// Each task gets this fragment and its conversation, so with 3 conversations, 3 tasks
			// run and each reports back once.
			FetchMessagePerConversation task = new FetchMessagePerConversation(context, this, "getMessagesToMe", conversation);
			task.execute(new String[] { remoteJsonUrl });
		}
	}

	/**
	 * The messages of one conversation are stored. After the last one the favourites are taken
	 * from the stored messages.
	 */
	public void onTaskConversationMsgDone(Message message) {
		loadedConversations++;
		// With 3 conversations, the first two reports return here and only the third goes on.
		if (loadedConversations < totalConversations || getActivity() == null)
			return;
		Context context = getActivity().getApplicationContext();
		ArrayList<Message> favorites = new ArrayList<Message>();
		for (Message conversation : conversations) {
			ArrayList<Message> messages = ChatServiceManager.readMessagesOfConversation(context,
					conversation.getConversationIdOnServer(), -1);
			if (messages == null)
				continue;
			for (Message stored : messages) {
				// A stored message counts as a favourite when its favourite status with the viewer
				// is the string "1".
				if ("1".equals(stored.getFavStatusWithViewer()))
					favorites.add(stored);
			}
		}
		doneWithFavoriteMSG(favorites, null);
	}

	/**
	 * Stores the favourite messages and ends the restore.
	 */
	public void doneWithFavoriteMSG(ArrayList<Message> messages, String message) {
		if (getActivity() == null)
			return;
		if (messages != null && !messages.isEmpty())
			ChatServiceManager.createFavoriteMessages(getActivity().getApplicationContext(), messages);
		restoreDone();
	}

	private void restoreDone() {
		// The inclusive pop removes the back-stack entry named RestoreFragment and every entry
		// above it before the conversations screen fills the frame.
		getActivity().getSupportFragmentManager().popBackStack("RestoreFragment",
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
	}
}
