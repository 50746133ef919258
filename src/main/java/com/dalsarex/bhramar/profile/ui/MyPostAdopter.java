/*
 * Builds one row per Update from the list handed to the constructor, inflating a new layout on
 * every call instead of reusing convertView. The adapter keeps that list's reference and reads it
 * directly in getCount, getItem and getView. getView picks the layout from the item's status and
 * starts loading the publication image and store logo through the two loaders made in the
 * constructor. It then fills the text fields and the saved, alarm and favourite indicators.
 * Exceptions and Errors thrown while filling a row are caught and printed, and getView returns
 * whatever rowView holds at that point.
 */
package com.dalsarex.bhramar.profile.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyPostAdopter extends ArrayAdapter<Update> {
	private ImageLoader imageLoaderUpdate,imageLoaderLogo;
	/**
	 * rowView is a field rather than a local, so if getView fails before inflating, it returns the
	 * row built by an earlier call, or null on the first call.
	 */
	private View rowView;
    /**
     * Holds the item of the most recent getView call, shared across calls.
     */
    Update deal = null;
	ArrayList<Update> dealArray;
	BaseFragment fragment;

	public MyPostAdopter(BaseFragment fragment,
			int textViewResourceId, ArrayList<Update> origArray) {
		// ArrayAdapter gets no list here, so every count and item comes from the overrides below
		// reading dealArray.
		super(fragment.getActivity().getApplicationContext(), textViewResourceId);
				dealArray = origArray;
				this.fragment = fragment;
				imageLoaderUpdate = new ImageLoader(fragment.getActivity()
				.getApplicationContext(), R.drawable.no_category,
				"update");
				imageLoaderLogo = new ImageLoader(fragment.getActivity()
				.getApplicationContext(), -1,
				"Logo");
			}

			@Override
			public int getCount() {
				return dealArray.size();
			}

			@Override
			public Update getItem(int position) {
				return dealArray.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Narrows nothing: the int hashCode is widened to long, so items that are equal
				// under Update's hashCode get the same id.
				return dealArray.get(position).hashCode();
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent)  {
				try{
					deal = dealArray.get(position);
					if (deal != null) {
						LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
						String dealSave = deal.getDealSave();
						String dealStatus  =   deal.getDealStatus();

						// list_item is the default. A status containing "read" inflates the same
						// layout again, and a status exactly "blackListed" switches to
						// list_item_blacklist. A null save value or null status keeps the default,
						// as does any other status.
						rowView = inflater.inflate(R.layout.list_item, null);
						if (dealSave != null && dealStatus != null) {
							if (dealStatus.contains("read")) {
								rowView = inflater.inflate(R.layout.list_item, null);
							} else if ("blackListed".equals(dealStatus)) {
								rowView = inflater.inflate(R.layout.list_item_blacklist, null);
							}

						}


						ImageView imageViewIcon = (ImageView) rowView
								.findViewById(R.id.icon);

						// With zero images the icon is removed from the layout (GONE) and no image
						// request is made.
						if (deal.getNumberOfImages() == 0) {
							imageViewIcon.setVisibility(View.GONE);

						} else {
							// Call to get image from cache
							String url=SettingFragment.changeUrl+"/match/downloadPublicationImage?uname="
									+ Uri.encode(ProfileServiceManager.getUserNameInSession(fragment.getActivity()))
									+ "&pwd="
									+ Uri.encode(ProfileServiceManager
									.getUserPasswordInSession(fragment.getActivity()))
									+ "&pubId="
									+ deal.getUpdateIdOnServer();
							// Without keywords the image path is used directly
							if(deal.getKeywords()==null)
								url=deal.getImgpath();

							// The third argument is "/" + server id + "_0", so server id 42 gives
							// "/42_0".
							imageLoaderUpdate.DisplayImage(url,
									imageViewIcon, "/"+ deal.getUpdateIdOnServer()+"_0");


						}



						// The logo gets its own try, so a failure here, such as URLEncoder.encode
						// throwing on a null store name, is silently dropped and the rest of the
						// row is still filled. The one-argument URLEncoder.encode uses the
						// platform default charset.
						try {
							ImageView imageViewLogo = (ImageView) rowView
									.findViewById(R.id.imageViewLogo);
							String url=SettingFragment.changeUrl+"/match/downloadProviderImage?uname="
									+ Uri.encode(ProfileServiceManager.getUserNameInSession(fragment.getActivity()))
									+ "&password="
									+ Uri.encode(ProfileServiceManager
									.getUserPasswordInSession(fragment.getActivity()))
									+ "&storeName="
									+  URLEncoder.encode(deal.getStoreName());

							imageLoaderLogo.DisplayImage(url,
									imageViewLogo, "/"+URLEncoder.encode(deal.getStoreName()),false,true,true);


						}catch(Exception e){

						}
						//GettingTitle
						TextView textViewTitle = (TextView) rowView
								.findViewById(R.id.title);
						//GetTitleGroup
						TextView textViewTitleGroup = (TextView) rowView
								.findViewById(R.id.title_group);

						// A closed group ("true") with a matched keyword shows that keyword in the
						// group label. A closed group without a match leaves the label as the
						// layout defines it. Any other value pads the title by 10 on each side
						// instead.
						if("true".equals(deal.getIsClosedGroup())){
							if(deal.getKeywordMatched()!=null){
								textViewTitleGroup.setVisibility(View.VISIBLE);
								textViewTitleGroup.setText(deal.getKeywordMatched());
							}
						}else
							textViewTitle.setPadding(10, 10, 10, 10);


						// A name longer than STORE_NAME_LENGTH is cut to that many characters plus
						// "...". For a limit of 20, a 25-character name shows its first 20
						// characters followed by "...". A null store name throws here, and the
						// outer catch stops filling the row.
						if (deal != null && deal.getStoreName().length() > Constants.STORE_NAME_LENGTH) {
							textViewTitle.setText(deal.getStoreName().substring(
									0, Constants.STORE_NAME_LENGTH)
									+ "...");
						} else
							textViewTitle.setText(deal.getStoreName());



						// Only items without details get the bold custom typeface, loaded from the
						// asset path held in R.string.typeFace. If loading fails, the trace is
						// printed and the default font stays.
						if(deal != null&&deal.getDetails()==null){
							try {
								Typeface myTypeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), fragment.getResources().getString(R.string.typeFace));
								textViewTitle.setTypeface(myTypeface,Typeface.BOLD);
							}catch (Exception e){
								e.printStackTrace();
							}

						}


						TextView textViewDesc = (TextView) rowView
								.findViewById(R.id.desc);
						// The description falls back to the address when the item has no title.
						if(deal.getTitle()==null)
							textViewDesc.setText(deal.getAddress());
						else
							textViewDesc.setText(deal.getTitle());



						TextView textDistance = (TextView) rowView
								.findViewById(R.id.textDistance);
						TextView textStartDate = (TextView) rowView
								.findViewById(R.id.textEndDate);
						TextView textLike = (TextView) rowView
								.findViewById(R.id.textLike);
						TextView textShred = (TextView) rowView
								.findViewById(R.id.textShred);
						ImageView indicatorSave = (ImageView) rowView
								.findViewById(R.id.indicatorSave);
						// The save indicator is hidden for items without keywords and for
						// blacklisted items, whatever the later save or alarm state.
						if(deal.getKeywords()==null || ("blackListed").equals(dealStatus))
							indicatorSave.setVisibility(View.GONE);


						// A distance of exactly 0 hides the text but keeps its space (INVISIBLE).
						// Otherwise it is rounded to two decimals, so 3.456 shows "3.46 km".
						if (deal.getDistance()!=0){
							DecimalFormat decimalFormat = new DecimalFormat("0.00");
							textDistance.setText(decimalFormat.format(deal
									.getDistance()) + " km");
						}else
							textDistance.setVisibility(View.INVISIBLE);

						Date date;
						SimpleDateFormat formater;
						String strDate;
						// The event start date wins over the plain start date. Both are epoch
						// milliseconds, and "dd/MMM" in the default locale gives text like
						// "05/Mar". When both are 0, the field is made INVISIBLE.
						if (deal.getEventStartDate() != 0) {
							date = new Date(deal.getEventStartDate());
							formater = new SimpleDateFormat(
									"dd/MMM");
							strDate = formater.format(date);
							textStartDate.setText(strDate);
						} else 	if(deal.getStartDate()!=0){

							date = new Date(deal.getStartDate());
							formater = new SimpleDateFormat(
									"dd/MMM");
							strDate = formater.format(date);
							textStartDate.setText(strDate);

						}
						else {
							textStartDate.setVisibility(View.INVISIBLE);
						}



						StringBuffer info = new StringBuffer();


						// The review count is filled only for items not in a closed group; closed
						// groups leave textShred as laid out.
						if(!deal.getIsClosedGroup().equals("true")){

							if (deal.getNumberOfReviews() != 0) {

								// Counts below 10 get a leading zero, so 7 shows "07" and 12 shows
								// "12".
								if (deal.getNumberOfReviews() < 10) {
									info.append("0" + deal.getNumberOfReviews());
									textShred.setText(info);
                                    textShred.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment, 0, 0, 0);

								} else {
									info.append(deal.getNumberOfReviews());
									textShred.setText(info);
                                    textShred.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment, 0, 0, 0);
								}
							} else {

								textShred.setVisibility(View.INVISIBLE);
								info.append("00");
							}

						}

					// Non-null categories are cut to at most three characters and upper-cased:
					// "food" gives "FOO" and "tv" gives "TV". A null category reaches setText as
					// null, which leaves the label empty.
					String cat	= deal.getDealcategory();
						if (cat == null) {
							cat = null;
						} else {

							if(cat.length() > 2)
								cat = cat.substring(0, 3).toUpperCase() ;
							else
								cat = cat.substring(0, cat.length()).toUpperCase();

						}

							textLike.setText(cat);


						// A viewer favourite status of "1" puts the small favourite icon at the
						// right of the title. The save-and-alarm block below may replace it.
						if("1".equals(deal.getFavStatusWithViewer())){
							textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_fav_small, 0);
							indicatorSave.setImageDrawable(fragment.getActivity().getResources()
									.getDrawable(R.drawable.sign_save));

						}


						try{
							dealSave = deal.getDealSave();
							// The alarm counts as on when the time alarm is "true" or ring equals
							// 1.
							String alarm = ( "true".equals(deal.getTimeAlarm()) || deal.getRing()==1) ? "true":"false";
							int indicatorRes = 0;
							// For items that are not blacklisted, the right-hand title icon is
							// chosen as follows: saved only gives the favourite icon, alarm only
							// gives the bell, and both give the heart-bell. A null save value
							// throws at the first contains call, and the exception is logged at
							// verbose level.
							if ((dealSave.contains("true") || "true".equals(alarm))
									&& !"blackListed".equals(dealStatus)) {
								if (dealSave.contains("true") && !"true".equals(alarm)) {
									indicatorRes = R.drawable.ico_fav_small;

								} else if ("true".equals(alarm) && !dealSave.contains("true")) {
									indicatorRes = R.drawable.bell_active_out;

								} else if (dealSave.contains("true") && "true".equals(alarm)) {
									indicatorRes = R.drawable.heart_bell_active_out;
								}
								textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, indicatorRes, 0);
								indicatorSave.setImageDrawable(fragment.getActivity().getResources()
										.getDrawable(R.drawable.sign_save));

							}


						}catch(Exception e){
Log.v("Error",""+e.getMessage());
						}



					}
				} catch (Exception e) {
					e.printStackTrace();
				}catch (Error r){
                    // Errors are caught here as well as Exceptions, so failures such as running
                    // out of memory while inflating still end at the return below.
                    r.printStackTrace();

                }
				return rowView;
			}

}
