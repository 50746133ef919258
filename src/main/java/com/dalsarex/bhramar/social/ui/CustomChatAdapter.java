/*
 * Turns a list of ChatUser messages into chat bubble rows. getView chooses layout chat_view for
 * chat id 1 and chat_view_1 for id 2, then fills in the message text, a placeholder picture and a
 * time label. The adapter keeps its own reference to the caller's list, and getCount reads that
 * list rather than ArrayAdapter's storage, which the super constructor leaves empty.
 */
package com.dalsarex.bhramar.social.ui;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.social.model.ChatUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomChatAdapter extends ArrayAdapter<String> {

	Activity activity;
	ArrayList<ChatUser> chatUserArray;
	View v;
	ChatUser chatUser = null;
	private TextView chatText,chatText1;
	private TextView chatTextTime;
	private ImageView chatUserImage, chatOnline,chatUserImage1;
	

	public CustomChatAdapter(Activity activity, ArrayList<ChatUser> arrayfrnd) {
		// The layout passed here is not used for rows, since getView inflates its own layouts.
		super(activity, R.layout.chat_view);
		this.activity = activity;
		chatUserArray = arrayfrnd;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A null entry yields an empty placeholder View instead of a bubble.
		chatUser = chatUserArray.get(position);
		if (chatUser == null) {
			return new View(activity);
		}
		LayoutInflater inflater = activity.getLayoutInflater();

		if (chatUser != null) {
			// Only ids 1 and 2 are handled, and ChatActivity sets only these two values.
			if (chatUser.getChatId() == 1) {
				v = (RelativeLayout) inflater.inflate(R.layout.chat_view, null);
			} else if(chatUser.getChatId() == 2){
				v = (RelativeLayout) inflater.inflate(R.layout.chat_view_1,null);
			}
		}

		if (chatUser.getChatId() == 1) {
			chatText = (TextView) v.findViewById(R.id.textView_chatText);
			chatText.setText(chatUser.getChatMessage());
			chatUserImage = (ImageView) v.findViewById(R.id.imageView_chatUserImage);
			chatUserImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.unknown));
	      } 
		else if(chatUser.getChatId() == 2){
			chatText1 = (TextView) v.findViewById(R.id.textView_chatText_1);
			chatText1.setText(chatUser.getChatMessage());
			chatUserImage1 = (ImageView) v.findViewById(R.id.imageView_chatUserImage_1);
			chatUserImage1.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.unknown));
		}
		
		   // The label shows the time at which the row is drawn, not when the message was sent, so
		   // it changes whenever the row is redrawn, for example after scrolling.
		   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
           String currentDateandTime = sdf.format(new Date());
           DateFormat.format("EEEE, MMMM d, yyyy ", new Date().getTime());
		   chatTextTime = (TextView) v.findViewById(R.id.textView_time);
		   chatTextTime.setText(currentDateandTime);		  
		return v;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
		return (chatUserArray == null) ? 0 : chatUserArray.size();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);

	}
	
		}
