/*
 * Shows each Review as a row with its comment text, rating, full name and a profile image loaded
 * by URL. The adapter keeps its own list and sizes itself from it, because the superclass gets no
 * items. getView inflates a new row on every call instead of reusing convertView. The image URL is
 * SettingFragment.changeUrl plus a download path with the user name, spaces escaped as %20, and
 * "usrimg_" plus the name serves as the loader key.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Review;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;

import java.util.ArrayList;

public class CustomCommentsListAdapter extends ArrayAdapter<Review>
{
	Activity activity;
	ArrayList<Review> arrayList;
	/**
	 * Overwritten on each getView, so it only holds the most recent row's view.
	 */
	private ImageView image_user;
	private ImageLoader imageLoader;

	
	public CustomCommentsListAdapter(Activity activity, ArrayList<Review> array)
	{
		super(activity, android.R.layout.simple_list_item_1);
		this.activity = activity;
		arrayList=array; 
		imageLoader = new ImageLoader(activity.getApplicationContext(), R.drawable.unknown, null);
	}
	
	@Override
	public int getCount()
	{
		// A null list reports 0 rows, so getView is normally not called in that case.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(arrayList==null)
		{
			Toast.makeText(activity, "Comments could not be loaded - "+activity.getResources().getString(R.string.try_after_sometime), Toast.LENGTH_SHORT).show();
		}
		Review review = arrayList.get(position);		
		
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout layout1 = (LinearLayout) inflater.inflate(R.layout.list_item_comments, null);

		TextView textViewComments = (TextView) layout1.findViewById(R.id.textComments);
		textViewComments.setText(review.getComments());

		RatingBar ratingBar = (RatingBar) layout1.findViewById(R.id.ratingBarRate);
		ratingBar.setRating(review.getRating());
		
		/*Set userProfileImages*/
		String url = SettingFragment.changeUrl + "/match/downloadImage?uname=" + review.getUname().replaceAll(" ", "%20");
		System.out.println("Url" + url);
		
		image_user = (ImageView) layout1.findViewById(R.id.image_user_comment);
		imageLoader.DisplayImage(url, image_user, "usrimg_" + review.getUname());
		TextView user_name = (TextView) layout1.findViewById(R.id.user_name);
		user_name.setText(review.getFullName());
		return layout1;

	}

	

}
