/*
 * Shows one login carousel page: a factory stores a message and a drawable resource id in the
 * arguments, and onCreateView inflates the page layout, sets that resource as the image background
 * and shows the message as text. A second factory stores an update's server id, image path and
 * title under other keys, which onCreateView does not read.
 */
package com.dalsarex.bhramar.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.model.Update;

/**
 * 
 * Manage view pager in login page
 */
public class LoginViewPagerFragment extends Fragment implements View.OnClickListener{
	
	
	/**
	 * Argument key for the page text; the resource id is stored under "ID".
	 */
	public static final String EXTRA_MESSAGE="EXTRA_MESSAGE";
	
	/**
	 * Create a new instance of LoginViewPagerFragment holding the id, image
	 * path and title of the given update.
	 */
	public static final LoginViewPagerFragment newInstance( Context applicationContext ,Update update) {
		LoginViewPagerFragment viewPagerFragment = new LoginViewPagerFragment();
		if (update != null) {
			// The capacity of 1 is only a starting size; the bundle grows to hold all three
			// entries.
			Bundle bundle = new Bundle(1);
			bundle.putString("id", update.getUpdateIdOnServer());
			bundle.putString("img", update.getImgpath());
			bundle.putString("title", update.getTitle());
			viewPagerFragment.setArguments(bundle);
		}
		return viewPagerFragment;
	}
	
	public static final LoginViewPagerFragment newInstance(String message,int id) {
		LoginViewPagerFragment viewPagerFragment = new LoginViewPagerFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString(EXTRA_MESSAGE, message);
		bundle.putInt("ID", id);
		viewPagerFragment.setArguments(bundle);
		return viewPagerFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		String message =getArguments().getString(EXTRA_MESSAGE);
		int id = getArguments().getInt("ID");
		View v = inflater.inflate(R.layout.login_pager_fragment,
				container, false);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
		// A value of 0, which getInt returns when "ID" is absent, leaves the image with no
		// background.
		imageView.setBackgroundResource(id);
		imageView.setOnClickListener(this);
		TextView messageTextView = (TextView) v.findViewById(R.id.textView);
		messageTextView.setText(message);
		return v;
	}


	@Override
	public void onClick(View v) {
		
	}
}
