/*
 * Backs a list of Update rows: it keeps the full list and a filtered view of it, builds each row
 * from an Update, and lets blacklisted rows be deleted after a confirmation dialog. The filter
 * matches text case-insensitively against several Update fields on a worker thread and swaps the
 * shown list in publishResults, notifying the list view. getCount, getItem and getItemId all read
 * dealArray, so whatever the filter or resetData last stored is what appears. Row images come from
 * two ImageLoader instances whose URLs carry the session user name and password, and deletion goes
 * through the update service and then the owning InboxFragment.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomUpdatesListAdapter extends ArrayAdapter<Update> implements Filterable {
	/**
	 * Holds the row built by the latest getView call and is what getView returns, including when
	 * the item is null or binding stops partway.
	 */
	private View v;
	/**
	 * Set after the no-results toast so repeated empty filter results show it once; a non-empty
	 * result clears it.
	 */
	private boolean isResultDeclared = false;
	InboxFragment fragment;
	Filter dealFilter;
	/**
	 * Item bound by the current getView call; overwritten on every call, so the delete listener
	 * reads the list again instead of this field.
	 */
	Update deal = null;
	/**
	 * Non-null only while binding a blacklisted row, whose layout contains the delete button.
	 */
	private Button buttonDelete;
	private ImageLoader imageLoaderUpdate;
	private ImageLoader imageLoaderLogo;
	/**
	 * Full list given at construction; the filter always searches this one.
	 */
	public ArrayList<Update> origArray;
	/**
	 * List currently shown; starts as the same object as origArray and is replaced by filter
	 * results or an empty list.
	 */
	public ArrayList<Update> dealArray;
	
	
	public CustomUpdatesListAdapter(InboxFragment fragment, int textViewResourceId, ArrayList<Update> origArray) {
		// The ArrayAdapter's own list is left empty; counts and items come from dealArray through
		// the overrides below.
		super(fragment.getActivity().getApplicationContext(), textViewResourceId);
		this.origArray = origArray;
		this.dealArray = origArray;
		this.fragment = fragment;
		// The update loader is given R.drawable.no_category, the logo loader -1.
		imageLoaderUpdate = new ImageLoader(fragment.getActivity().getApplicationContext(), R.drawable.no_category, "update");
		imageLoaderLogo = new ImageLoader(fragment.getActivity().getApplicationContext(), -1, "Logo");
	}
	
	public CustomUpdatesListAdapter(BaseFragment fragment, int textViewResourceId, ArrayList<Update> origArray) {
		super(fragment.getActivity().getApplicationContext(), textViewResourceId);
		this.origArray = origArray;
		this.dealArray = origArray;
		// The fragment field is set only for an InboxFragment; otherwise it stays null.
		if (fragment instanceof InboxFragment)
			this.fragment = (InboxFragment) fragment;
		imageLoaderUpdate = new ImageLoader(fragment.getActivity().getApplicationContext(), R.drawable.no_category, "update");
		imageLoaderLogo = new ImageLoader(fragment.getActivity().getApplicationContext(), -1, "Logo");
	}
	
	public ArrayList<Update> getDealArray(){
		return dealArray;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused, so every call filters through the same DealFilter.
		if (dealFilter == null)
			dealFilter = new DealFilter();
		return dealFilter;
	}

	/**
	 * Runs asynchronously: performFiltering on a worker thread, then publishResults on the UI
	 * thread.
	 */
	public void filterDeals(CharSequence serachName) {
		this.getFilter().filter(serachName);
	}

	private class DealFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			try {
				if (constraint != null && constraint.length() != 0) {
					// Upper-casing both sides makes the match case-insensitive, e.g. "pizza"
					// matches a store name "Corner Pizza".
					String constraintStr = constraint.toString().toUpperCase();
					ArrayList<Update> updateList = new ArrayList<Update>();
					for (Update d : origArray) {
						// A row matches when any of six fields contains the constraint; null
						// fields are skipped rather than failing.
						if ((d.getKeywords() != null && d.getKeywords().toUpperCase().contains(constraintStr)) || (d.getStoreName() != null && d.getStoreName().toUpperCase().contains(constraintStr)) || (d.getDetails() != null && d.getDetails().toUpperCase().contains(constraintStr)) || (d.getDealcategory() != null && d.getDealcategory().toUpperCase().contains(constraintStr)) || (d.getProductName()!= null && d.getProductName().toUpperCase().contains(constraintStr)) || (d.getKeywordMatched()!= null && d.getKeywordMatched().toUpperCase().contains(constraintStr)))
							updateList.add(d);
						// Values and count are refreshed after each element, so after the loop
						// they describe the whole match list; an empty origArray leaves count at 0
						// and values null.
						results.values = updateList;
						results.count = updateList.size();
					}
				} else {
					// A null or empty constraint returns origArray itself, restoring the full
					// list.
					results.values = origArray;
					results.count = origArray.size();
				}
			} catch (Exception exception) {
			}
			// Any exception during filtering is swallowed, returning whatever was set, count 0 if
			// nothing was.
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			try {
				// An empty result replaces dealArray with a fresh empty list, not null, so
				// getCount returns 0.
				if (results.count == 0) {
					dealArray = new ArrayList<Update>();
					notifyDataSetInvalidated();
					// The toast appears only when getIsSomethingNew() is 0 and none has been shown
					// since the last non-empty result.
					if (!isResultDeclared && fragment.getIsSomethingNew() == 0) {
						Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.no_Results, Toast.LENGTH_SHORT).show();
						isResultDeclared = true;
					}
				} else {
					// The cast relies on performFiltering storing an ArrayList in values.
					dealArray = (ArrayList<Update>) results.values;
					notifyDataSetChanged();
					isResultDeclared = false;
					// Setting the flag to -1 keeps later empty results from passing the == 0 check
					// until it is set back to 0.
					fragment.setIsSomethingNew(-1);
				}
			} catch (Exception exception) {
				
			}
		}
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
		// Ids are the item's hashCode, so two items with equal hashes share an id.
		return dealArray.get(position).hashCode();
	}

	/**
	 * Points dealArray back at the full list; no notify call is made here.
	 */
	public void resetData() {
		dealArray = origArray;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			deal = dealArray.get(position);
			if (deal != null) {

				LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
				String dealSave = deal.getDealSave();
				String dealStatus = deal.getDealStatus();
				// A new row is inflated on every call; convertView is not reused.
				v = inflater.inflate(R.layout.list_item, null);
				buttonDelete = null;
				// Both status strings must be non-null for a layout switch; a status containing
				// "read" keeps the default layout, and only exactly "blackListed" gets the layout
				// with a delete button.
				if (dealSave != null && dealStatus != null) {
					if (dealStatus.contains("read"))
						v = inflater.inflate(R.layout.list_item, null);
					else if ("blackListed".equals(dealStatus)) {
						v = inflater.inflate(R.layout.list_item_blacklist, null);
						buttonDelete = (Button) v.findViewById(R.id.buttonDelete_list);
					}
				}
				ImageView imageViewIcon = (ImageView) v.findViewById(R.id.icon);
				if(deal.getNumberOfImages() == 0){
					imageViewIcon.setVisibility(View.GONE);
				}else{
					String url = SettingFragment.changeUrl+ "/match/downloadPublicationImage?uname=" + Uri.encode(ProfileServiceManager.getUserNameInSession(fragment.getActivity()))+ "&pwd=" +  Uri.encode(ProfileServiceManager.getUserPasswordInSession(fragment.getActivity()))+ "&pubId=" + deal.getUpdateIdOnServer();
					// Updates without keywords load from their own image path instead of the
					// server endpoint.
					if(deal.getKeywords() == null){
						url = deal.getImgpath();
					}
					// The last argument is "/" plus the server id plus "_0", e.g. id 42 gives
					// "/42_0".
					imageLoaderUpdate.DisplayImage(url, imageViewIcon, "/" + deal.getUpdateIdOnServer() + "_0");
				}
				
				try {
					ImageView imageViewLogo = (ImageView) v.findViewById(R.id.imageViewLogo);
					// A null store name makes URLEncoder.encode throw; the catch logs it so the
					// rest of the row still binds.
					String url = SettingFragment.changeUrl+ "/match/downloadProviderImage?uname=" + Uri.encode(ProfileServiceManager.getUserNameInSession(fragment.getActivity())) + "&password=" +  Uri.encode(ProfileServiceManager.getUserPasswordInSession(fragment.getActivity())) + "&storeName=" +  URLEncoder.encode(deal.getStoreName());
					imageLoaderLogo.DisplayImage(url, imageViewLogo, "/" + URLEncoder.encode(deal.getStoreName()), false, true, true);
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				TextView textViewTitle = (TextView) v.findViewById(R.id.title);
				TextView textViewTitleGroup = (TextView) v.findViewById(R.id.title_group);
				// Closed-group rows show the matched keyword above the title when there is one;
				// other rows get 10 pixels of padding on each side of the title.
				if("true".equals(deal.getIsClosedGroup())){
					if(deal.getKeywordMatched() != null){
						textViewTitleGroup.setVisibility(View.VISIBLE);
						textViewTitleGroup.setText(deal.getKeywordMatched());
					}
				}else{
					textViewTitle.setPadding(10, 10, 10, 10);
				}
				String posterName = deal.getStoreName();
				// Names longer than Constants.STORE_NAME_LENGTH are cut to that many characters
				// plus "...", so with a limit of 10 a 14-character name shows 10 characters and an
				// ellipsis.
				if (posterName != null && posterName.length() > Constants.STORE_NAME_LENGTH) {
					textViewTitle.setText(posterName.substring(0, Constants.STORE_NAME_LENGTH) + "...");
				} else
					textViewTitle.setText(posterName);

				// Rows without details get a bold title in the font named by the typeFace string
				// resource, loaded from assets; a failure is only logged.
				if (deal != null && deal.getDetails() == null) {
					try {
						Typeface myTypeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), fragment.getResources().getString(R.string.typeFace));
						textViewTitle.setTypeface(myTypeface, Typeface.BOLD);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				TextView textViewDesc = (TextView) v.findViewById(R.id.desc);
				if (deal.getTitle() == null) {
					textViewDesc.setText(deal.getAddress());
				} else {
					textViewDesc.setText(deal.getTitle());
				}

				TextView textDistance = (TextView) v.findViewById(R.id.textDistance);

				// The view with id textEndDate is used here for the start date.
				TextView textStartDate = (TextView) v.findViewById(R.id.textEndDate);

				TextView textLike = (TextView) v.findViewById(R.id.textLike);
				TextView textShred = (TextView) v.findViewById(R.id.textShred);

				ImageView ll = (ImageView) v.findViewById(R.id.indicatorSave);
				// The save indicator is hidden for updates without keywords and for blacklisted
				// rows; otherwise it may be replaced with sign_save below.
				if (deal.getKeywords() == null || "blackListed".equals(dealStatus)) {
					ll.setVisibility(View.GONE);
				}

				// Zero distance hides the label with INVISIBLE, keeping its space; otherwise it
				// shows two decimals, e.g. 3.456 becomes "3.46 km".
				if (deal.getDistance() != 0) {
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					textDistance.setText(decimalFormat.format(deal.getDistance()) + " km");
				} else {
					textDistance.setVisibility(View.INVISIBLE);
				}

				// The event start date wins over the start date; both are epoch milliseconds shown
				// as two-digit day and abbreviated month in the default locale, and with neither
				// the label is made invisible.
				if (deal.getEventStartDate() != 0l) {
					Date date = new Date(deal.getEventStartDate());
					SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM");
					String dateText = df2.format(date);
					textStartDate.setText(dateText);
				} else if (deal.getStartDate() != 0l) {
					Date date = new Date(deal.getStartDate());
					SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM");
					String dateText = df2.format(date);
					textStartDate.setText(dateText);
				} else {
					textStartDate.setVisibility(View.INVISIBLE);
				}
				
				StringBuffer info = new StringBuffer();
				// Counts below 10 are zero-padded to two digits, e.g. 7 shows "07" and 12 shows
				// "12"; zero hides the label.
				if (deal.getNumberOfReviews() != 0) {
					if (deal.getNumberOfReviews() < 10) {
						info.append("0" + deal.getNumberOfReviews());
						textShred.setText(info);	
						textShred.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment, 0, 0, 0);
					} else {
						info.append(deal.getNumberOfReviews() + "");						
						textShred.setText(info);						
						textShred.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment, 0, 0, 0);
					}
				} else {
					textShred.setVisibility(View.INVISIBLE);
					info.append("00");
				}
				
				// The matched keyword is shortened to at most three upper-case characters, e.g.
				// "shoes" gives "SHO" and "tv" gives "TV".
				String cat = deal.getKeywordMatched();
				if(cat!= null){
				int catLen = cat.length();
				if (catLen > 2) catLen = 3;
				cat = cat.substring(0, catLen);
				cat = cat.toUpperCase();
				}
				textLike.setText(cat);	

				try {
					dealSave = deal.getDealSave();
					String alarm = deal.getTimeAlarm();
					// The alarm counts as on when the time alarm is "true" or ring is 1.
					if (!"true".equals(alarm) && deal.getRing() != 1)
						alarm = "false";
					else alarm = "true";
					// A null save flag throws here and is caught below, leaving the row without
					// these icons.
					if (dealSave.contains("true") || "true".equals(alarm)) {
						if (!"blackListed".equals(dealStatus)) {
							int d = 0;
							// Saved only shows the favourite icon, alarm only the bell, both the
							// combined heart-bell, placed at the end of the title.
							if (dealSave.contains("true") && !"true".equals(alarm))
								d = R.drawable.ico_fav_small;
							else if ("true".equals(alarm) && !dealSave.contains("true"))
								d = R.drawable.bell_active_out;
							else if (dealSave.contains("true") && "true".equals(alarm))
								d = R.drawable.heart_bell_active_out;
							textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, d, 0);
							ll.setImageDrawable((fragment.getActivity().getResources().getDrawable(R.drawable.sign_save)));
						}
					}
				} catch (Exception exception) {
					Log.v("Error", ""+ exception.getMessage());
				}

				// Only blacklisted rows have a delete button
				if (buttonDelete != null) {
				buttonDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
							builder.setTitle(R.string.alert_title_delate_deal);
							builder.setIcon(R.drawable.delete);
							// The later setCancelable(true) overrides setCancelable(false), so the
							// dialog can be dismissed with back.
							builder.setMessage(R.string.reallyWantToDelete).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// The item is read again by the captured position because the
									// field deal may have been overwritten by later getView calls.
									deal = dealArray.get(position);
									// Deletes through the update service with the session user id,
									// then removes the row from the fragment and calls its
									// onResume directly.
									UpdatesServiceManager.deleteUpdate(fragment.getActivity().getApplicationContext(), deal, ProfileServiceManager.getUserIdInSession(fragment.getActivity()));
									fragment.deleteAt(position);
									fragment.onResume();
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).setCancelable(true);
							AlertDialog alert = builder.create();
							alert.show();
						} catch (Exception exception) {
						}
					}
				});
				}
			}
		} catch (Exception exception) {
			// Exceptions and Errors alike are logged, and whatever v currently holds is returned.
			Log.e("Error", "" + exception.getMessage(), exception);
		} catch (Error error) {
			Log.e("Error", "" + error.getMessage(), error);
		}
		return v;
	}
}
