/*
 * Runs a simple chat screen. onCreate binds the message list and input field and starts with an
 * empty message list. Each send click appends a ChatUser holding the typed text, clears the field,
 * and builds a fresh CustomChatAdapter over the whole list. The parity of the send counter sets
 * each message's chat id, and that id picks the bubble layout the adapter inflates. onTaskComplete
 * shows a supplied list instead of the local one.
 */
package com.dalsarex.bhramar.social.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.social.model.ChatUser;

import java.util.ArrayList;

public class ChatActivity extends Activity {

		ChatUser chatUser = null;
		private EditText editChatMsg;
		private ListView listView;
		private ArrayList<ChatUser> chatArray;
	    /**
	     * Counts sent messages; its parity picks the chat id of the next message.
	     */
	    int count = 0;
		
		private CustomChatAdapter customChatAdapter;

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_chat_main);						
			
			listView = (ListView) findViewById(R.id.listView_Chat);
			editChatMsg = (EditText) findViewById(R.id.messageEdit);
			listView.setVisibility(View.VISIBLE);
			chatArray = new ArrayList<ChatUser>();
			chatArray.clear();
		}
	

		
		/***
		 * Adds the typed message to the chat list; the bubble side alternates
		 * with every message sent.
		 */
		public void onClickSendButton(View v) {
			 ChatUser chatUser = new ChatUser();
			 chatUser.setChatId(1);
			 // The counter is checked before it is incremented. Count 0 gives id 2, count 1 keeps
			 // id 1, and count 2 gives id 2 again, so the first message uses id 2.
			 if(count% 2 ==0)
			 {chatUser.setChatId(2);}
			 chatUser.setChatMessage(editChatMsg.getText().toString());
             count++;
			 chatArray.add(chatUser);
			 editChatMsg.setText("");
			 customChatAdapter = new CustomChatAdapter(this, chatArray);
			 listView.setAdapter(customChatAdapter);
			 // Scrolls to the newest row; with three messages this selects index 2.
			 listView.setSelection(customChatAdapter.getCount() - 1);
			 customChatAdapter.notifyDataSetChanged();
		}

		
		@Override
		protected void onResume() {
			super.onResume();
			
		}

		/***
		 * Shows the given chat messages in the list.
		 */
		
		public void onTaskComplete(ArrayList<ChatUser> chatUser, String msg) {
			// chatArray is left unchanged, so the next send click shows chatArray again in place
			// of this list.
			customChatAdapter = new CustomChatAdapter(this, chatUser);
			listView.setAdapter(customChatAdapter);
			customChatAdapter.notifyDataSetChanged();

		}

	}
