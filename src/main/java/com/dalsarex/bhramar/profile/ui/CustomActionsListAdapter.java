/*
 * List adapter that turns each action history entry into a freshly inflated row: provider, title,
 * an optional coupon code, one sub-row per recognised action type with its date, the sum of points
 * earned, and a deal image fetched from a server URL through ImageLoader. Rows are built from the
 * list passed to the constructor, not from the superclass's own storage, so getCount and getView
 * both read that list.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.MyActionDetail;
import com.dalsarex.bhramar.profile.model.MyActionHistory;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;

import java.util.ArrayList;

public class CustomActionsListAdapter  extends  ArrayAdapter<MyActionHistory>{

	Activity activity;

	ArrayList<MyActionHistory> arrayList;

	/**
	 * The superclass gets no items; the passed list is kept in arrayList and read directly by
	 * getCount and getView.
	 */
	public CustomActionsListAdapter(Activity activity,ArrayList<MyActionHistory> array) {
		super(activity, android.R.layout.simple_list_item_1);
		arrayList = array;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return arrayList == null?0:arrayList.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		try{
			MyActionHistory actionHistory = arrayList.get(position);
			LayoutInflater inflater = activity.getLayoutInflater();
			// A new row is inflated on every call and convertView is not reused, so nothing from
			// an earlier row carries over.
			layout = (LinearLayout) inflater.inflate(R.layout.list_item_points, null);
			LinearLayout layoutViewed = (LinearLayout) layout.findViewById(R.id.layoutViewed);
			LinearLayout layoutShared = (LinearLayout) layout.findViewById(R.id.layoutShared);
			LinearLayout layoutCheckDir = (LinearLayout) layout.findViewById(R.id.layoutCheckDir);
			LinearLayout layoutCalled = (LinearLayout) layout.findViewById(R.id.layoutCalled);
			LinearLayout layoutReviewed = (LinearLayout) layout.findViewById(R.id.layoutReviewed);

			TextView textViewProvider = (TextView) layout.findViewById(R.id.textProvider);
			TextView textViewTitle = (TextView) layout.findViewById(R.id.textTitle);
			TextView textViewCouponCode = (TextView) layout.findViewById(R.id.textCouponCode);
			
			//Viewed
			TextView textViewDescViewed = (TextView) layout.findViewById(R.id.textDescViewed);
			TextView textViewDateViewed = (TextView) layout.findViewById(R.id.textDateViewed);
			
			//Shared
			TextView textViewDescShared = (TextView) layout.findViewById(R.id.textDescShared);
			TextView textViewDateShared = (TextView) layout.findViewById(R.id.textDateShared);
			//Check directions
			TextView textViewDescCheckDir = (TextView) layout.findViewById(R.id.textDescCheckDir);
			TextView textViewDateCheckDir = (TextView) layout.findViewById(R.id.textDateCheckDir);
			
			//Called
			TextView textViewDescCalled = (TextView) layout.findViewById(R.id.textDescCalled);
			TextView textViewDateCalled = (TextView) layout.findViewById(R.id.textDateCalled);
			
			//reviewed
			TextView textViewDescReviewed = (TextView) layout.findViewById(R.id.textDescReviewed);
			TextView textViewDateReviewed = (TextView) layout.findViewById(R.id.textDateReviewed);
			
			//Points
			TextView textViewMyp = (TextView) layout.findViewById(R.id.textMyPoints);

			ImageView imageView = (ImageView) layout.findViewById(R.id.iconDeal);
			
			textViewProvider.setText(actionHistory.getProvider());
			textViewTitle.setText(actionHistory.getTitle());
			// getCouponCode must not return null: a null throws here and is rethrown below as a
			// RuntimeException. An empty code hides the coupon line.
			if(!actionHistory.getCouponCode().equals("")){
				textViewCouponCode.setText("Coupon Code: "+actionHistory.getCouponCode());
				textViewCouponCode.setVisibility(View.VISIBLE);
			}else{
				textViewCouponCode.setVisibility(View.GONE);
			}
			
			//set action details
			ArrayList<MyActionDetail> details = actionHistory.getDetails();
			int total=0;
			// All five action sub-rows start hidden; the loop shows only those whose type appears
			// in the details.
			layoutViewed.setVisibility(View.GONE);
			layoutShared.setVisibility(View.GONE);
			layoutCheckDir.setVisibility(View.GONE);
			layoutCalled.setVisibility(View.GONE);
			layoutReviewed.setVisibility(View.GONE);
			
			// Matches on the exact, case-sensitive description. A repeated type overwrites that
			// sub-row's text with the later entry. Example: details Viewed (5 points), Shared (10)
			// and an unmatched description (3) show two sub-rows and a total of 18, since points
			// are added for every detail whether or not it matched.
			for (MyActionDetail myActionDetail : details) {
				if("Viewed".equals(myActionDetail.getActionDesc())){
					textViewDescViewed.setText(myActionDetail.getActionDesc());
					textViewDateViewed.setText(myActionDetail.getDateOfAction());
					layoutViewed.setVisibility(View.VISIBLE);
				}else if("Shared".equals(myActionDetail.getActionDesc())){
					textViewDescShared.setText(myActionDetail.getActionDesc());
					textViewDateShared.setText(myActionDetail.getDateOfAction());
					layoutShared.setVisibility(View.VISIBLE);
				}else if("Checked directions".equals(myActionDetail.getActionDesc())){
					textViewDescCheckDir.setText(myActionDetail.getActionDesc());
					textViewDateCheckDir.setText(myActionDetail.getDateOfAction());
					layoutCheckDir.setVisibility(View.VISIBLE);
				}else if("Called".equals(myActionDetail.getActionDesc())){
					textViewDescCalled.setText(myActionDetail.getActionDesc());
					textViewDateCalled.setText(myActionDetail.getDateOfAction());
					layoutCalled.setVisibility(View.VISIBLE);
				}else if("Reviewed".equals(myActionDetail.getActionDesc())){
					textViewDescReviewed.setText(myActionDetail.getActionDesc());
					textViewDateReviewed.setText(myActionDetail.getDateOfAction());
					layoutReviewed.setVisibility(View.VISIBLE);
				}
				total += myActionDetail.getPointsEarned();
			}
			// Appending to an empty string turns the int total into the text for the points view.
			textViewMyp.setText(total+"");

			// A new loader per row, given the no_category drawable and the deal id.
			ImageLoader imageLoader = new ImageLoader(activity.getApplicationContext(), R.drawable.no_category,actionHistory.getDealId());

			// The URL combines the server base in SettingFragment.changeUrl, the deal id as pubId
			// and the session password; the password is URI-encoded so characters such as & or =
			// cannot break the query string.
			final String url = SettingFragment.changeUrl+"/match/downloadPublicationImage?pubId="+actionHistory.getDealId()+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(activity.getApplicationContext()));
			
			imageLoader.DisplayImage(url, imageView,"/"+ 0);
		}catch(Exception e){
			// Any failure while building the row, such as a null coupon code or details list, is
			// rethrown with the position attached rather than returning a half-filled row.
			throw new RuntimeException("Failed to build row at position " + position, e);
		}
		
		return layout;
	}

}
