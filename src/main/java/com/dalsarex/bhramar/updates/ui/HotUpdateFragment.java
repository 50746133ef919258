package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class HotUpdateFragment extends BaseFragment{

	HotUpdateFragment hotUpdateFragment;
	public static final String FRAGMENT_BUNDLE_KEY = "FRAGMENT_BUNDLE_KEY";
	public Context mcontext;
	/***
	 * arrayListUpdates - List Of Updates
	 */
	ArrayList<Update> arrayListUpdates = null;
	InputStream istr = null;
	Bitmap bitM = null;
	/**
	 * This method returns the Fragment that displays a HotFragment image
	 * corresponding to the Update passed.
	 * 
	 * @param context
	 *            - Android context
	 * @param update
	 *            - {@link#Update} object - needed to get the image, update id,
	 *            title,img path
	 * @return The fragment
	 */
	public Fragment newInstance(Context context, Update update) {
		HotUpdateFragment hotUpdateFragment = new HotUpdateFragment();
		if (update != null) {
			Bundle bdl = new Bundle(1);
			bdl.putString("id", update.getUpdateIdOnServer());
			bdl.putString("img", update.getImgpath());
			bdl.putString("title", update.getTitle() == null ? "" : update.getTitle().replaceAll("\\<.*?\\>", ""));
			hotUpdateFragment.setArguments(bdl);
		}
		hotUpdateFragment.mcontext = context;

		return hotUpdateFragment;
	}

	/**
	 * This method returns the Fragment that displays the image at the given
	 * path, or the static placeholder image when no image is given.
	 * 
	 * @param context
	 *            - Android context
	 * @param fName
	 *            - image path, or "noImage" for the placeholder
	 * @return The fragment
	 */
	public Fragment newInstance(Context context, String fName) {
		HotUpdateFragment hotUpdateFragment = new HotUpdateFragment();
		if (fName != null && !fName.equals("noImage")) {
			Bundle bdl = new Bundle(1);
			bdl.putString("img", fName);
			hotUpdateFragment.setArguments(bdl);
		}
		hotUpdateFragment.mcontext = context;

		return hotUpdateFragment;
	}
	
	
	/**
	 * Fragment onCreateView method - refer Android documentation or any
	 * tutorial to know about this method in fragments.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.activity_hotfragment, container, false);
		try {
			Bundle args = getArguments();
			ZoomableImageView imageViewHot = (ZoomableImageView) v
					.findViewById(R.id.imageHot);
			
			if(args == null)
			{
				mcontext = getActivity().getApplicationContext();
				istr = mcontext.getAssets().open("hotupdates_static_1.png");
				bitM = BitmapFactory.decodeStream(istr);
				istr.close();
				imageViewHot.setImageBitmap(bitM);
				((TextView) v.findViewById(R.id.textViewTitleHot))
				.setText("To be featured in this premium space, contact us today!");
			}
			else{
			String uidOnServer = args.getString("id");
			String imagePath = args.getString("img");
			String title = args.getString("title");

			if (title != null) {
				if(imagePath!=null && new File(imagePath).exists())
				{
					Bitmap bm = ImageUtils.decodeFile(imagePath,false); 
					imageViewHot.setImageBitmap(bm);
				}
				else{
					// image not cached locally, load it from the server
					ImageLoader imageLoader=new ImageLoader(getActivity().getApplicationContext(), R.drawable.no_category, "update");
					String url=SettingFragment.changeUrl + "/match/"
							+ "downloadPublicationImage?uname=" + Uri.encode(ProfileServiceManager.getUserNameInSession(getActivity())) + "&pwd="
							+ Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()))+"&pubId="+uidOnServer;
					imageLoader.DisplayImage(url, imageViewHot,"/"+uidOnServer+"_0");
				}
				TextView tv = (TextView) v.findViewById(R.id.textViewTitleHot);
				tv.setText(title);

				
			} else {
				((TextView) v.findViewById(R.id.textViewTitleHot))
						.setVisibility(View.GONE);
				imageViewHot.setImageBitmap(BitmapFactory
						.decodeFile(imagePath));
			}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
catch (Error e) {
e.printStackTrace();
}
		return v;

	}

	/**
	 * Fragment onResume method - refer Android documentation or any tutorial to
	 * know about this method in fragments.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fragment onAttach method - refer Android documentation or any tutorial to
	 * know about this method in fragments.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Fragment onDetach method - refer Android documentation or any tutorial to
	 * know about this method in fragments.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Listener to get notified when Rss item is selected.
	 * 
	 */
	public interface OnItemSelectedListener {
		/**
		 * Method called on selection.
		 */
		public void onRssItemSelected(String link);
	}

	private void updateDetail() {
		//get the bundle and get the corresponding data
		Bundle args = getArguments();
		String uidOnServer = args.getString("id");

		int uid = ProfileServiceManager.getUserIdInSession(mcontext);
		Update u = UpdatesServiceManager.readUpdate(getActivity(), uid, uidOnServer);
		
		if (u != null && !"blackListed".equals(u.getDealStatus()) && u.getKeywords()!=null) {
			UpdatesServiceManager.sendOrLogActivityToServer(mcontext, u.getUpdateIdOnServer(),
					ProfileServiceManager.getUserNameInSession(mcontext), "1", String.valueOf(new Date().getTime()), null, "Hot Update", null);
			
			
			/**
			 * Now mark the update as read.
			 */
			UpdatesServiceManager.markUpdateAsRead(
					mcontext, u, uid);

			Bundle bundle = new Bundle();
			bundle.putSerializable("MyObjDetail", u);
			UpdateDetailFragment detailFragment = new UpdateDetailFragment();
			detailFragment.setArguments(bundle);
			FragmentControl.replaceFragment(getSherlockActivity(), detailFragment, R.id.frameBhramar);
		}
	}

}
