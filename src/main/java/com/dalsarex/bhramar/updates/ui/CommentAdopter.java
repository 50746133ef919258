/*
 * Renders each Comment as a list row showing the poster's avatar, posted-as name, text and
 * relative time. The avatar URL is built from SettingFragment.changeUrl and the commenter's user
 * name, and ImageLoader loads it with R.drawable.unknown as the placeholder. Rows for the
 * signed-in user's own comments show the name in bold green, and tapping a loaded avatar opens it
 * in a full-screen zoomable dialog.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Comment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.CircularImageView;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;

import java.util.ArrayList;

public class CommentAdopter extends ArrayAdapter<Comment> {
	ArrayList<Comment> arrayListComment;
	Activity activity;
	ImageLoader imageLoaderPeople;

	/**
	 * The context must be an Activity, because it is cast here and later used for dialogs, assets
	 * and resources. The comments stay in the given list and are not added to ArrayAdapter's own
	 * storage.
	 */
	public CommentAdopter(Context context, int resource,
			ArrayList<Comment> object) {
		super(context, resource);
		arrayListComment = object;
		this.activity = (Activity) context;
		imageLoaderPeople = new ImageLoader(activity.getApplicationContext(),
				R.drawable.unknown, "people");
	}

	@Override
	public int getCount() {
		return arrayListComment.size();
	}

	@Override
	public Comment getItem(int position) {
		return arrayListComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Comment comment = arrayListComment.get(position);
		final String auther = ProfileServiceManager
				.getUserNameInSession(activity);
		View view = null;
		// A null comment returns a null view. An exception while filling the row is logged, and
		// the row is returned as far as it was built.
		if (comment != null) {
			try {
				// A fresh row is inflated every time, and convertView is not reused.
				view = inflater.inflate(R.layout.list_update_detail_comments,
						null);
				TextView textViewName = (TextView) view
						.findViewById(R.id.textViewName);
				TextView textViewTime = (TextView) view
						.findViewById(R.id.textViewTime);
				TextView textViewDesc = (TextView) view
						.findViewById(R.id.textViewDesc);
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.layout);

				final CircularImageView imageView = (CircularImageView) view.findViewById(R.id.imageViewUser);
				// For user name "u1", this gives changeUrl + "/match/downloadImage?uname=u1", and
				// the image is cached under "/u1".
				String url = SettingFragment.changeUrl + "/match/downloadImage?uname=" + comment.getUser().getUserName();
				imageLoaderPeople.DisplayImage(url, imageView,"/" + comment.getUser().getUserName());
				textViewName.setText(comment.getPostedAsName());
				textViewDesc.setText(comment.getText());
				textViewTime.setText(Constants.getTimeAgo(Long.valueOf(comment.getPostedAt()), null));
				// Own comments are found by comparing the commenter's user name with the session
				// user name.
				if (comment.getUser().getUserName().equals(ProfileServiceManager.getUserNameInSession(activity))) {
					textViewName.setTextColor(Color.parseColor("#07BA6A"));
					Typeface myTypeface = Typeface.createFromAsset(
							activity.getAssets(),
							activity.getResources().getString(
									R.string.typeFace));
					textViewName.setTypeface(myTypeface, Typeface.BOLD);
				}
				comment.getPostedAsName().equals(auther);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast assumes the view holds a BitmapDrawable. The placeholder check
						// compares constant states, which match when both drawables come from the
						// same resource.
						Bitmap bitMap = ((BitmapDrawable) imageView
								.getDrawable()).getBitmap();
						// Only open the zoom dialog for a loaded picture, not the placeholder
						if (bitMap != null
								&& imageView
										.getDrawable()
										.getConstantState() != activity.getResources()
												.getDrawable(R.drawable.unknown)
												.getConstantState()) {
							Dialog dialog = new Dialog(activity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_image);
							dialog.getWindow().setLayout(
									WindowManager.LayoutParams.FILL_PARENT,
									WindowManager.LayoutParams.FILL_PARENT);
							dialog.show();
							ZoomableImageView imageView = (ZoomableImageView) dialog
									.findViewById(R.id.imageChat);
							imageView.setImageBitmap(bitMap);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}
}
