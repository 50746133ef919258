/*
 * Filterable list adapter for Update items, each shown as name, decoded message, formatted time
 * and creator avatar. It holds two list references: origArray, the full list given to the
 * constructor, and updateArray, what the rows show. Both start as the same list, and only
 * filtering replaces updateArray. The filter searches origArray in the background, then on the UI
 * thread installs the result, reports an empty result once by toast and passes matches back to the
 * owning fragment.
 */
package com.dalsarex.bhramar.profile.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class CustomTestimonialAdapter extends ArrayAdapter<Update>{
	private BaseFragment fragment;
	TextView textViewDate;
	private ImageLoader imageLoaderPeople;
	public ArrayList<Update> updateArray;
	public ArrayList<Update> origArray;
	private Context context;

	public CustomTestimonialAdapter(BaseFragment f, Context context,ArrayList<Update> arrayListUpdate) {
		super(f.getActivity(), android.R.layout.simple_list_item_1);
		this.fragment = f;
		this.updateArray = arrayListUpdate;
		this.origArray = arrayListUpdate;
		this.context = context;
		
		// One loader shared by all rows, created with the avatar_contact drawable.
		imageLoaderPeople = new ImageLoader(fragment.getActivity().getApplicationContext(), R.drawable.avatar_contact,"people");

	}
	public ArrayList<Update> getOrigArray() {
		return origArray;
	}
	private View v;
	/**
	 * Set after the no-results toast and cleared by the next non-empty result, so repeated empty
	 * filters show the toast only once.
	 */
	private boolean isResultDeclared = false;


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			// Reads from updateArray, so after filtering, positions index the filtered list, not
			// origArray.
			final Update update = updateArray.get(position);
			LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
			if(update !=null){
				v = inflater.inflate(R.layout.list_my_favorite_msg, null);
				TextView textViewName=(TextView)v.findViewById(R.id.textViewName);
				TextView textViewMessage=(TextView)v.findViewById(R.id.textViewDesc) ;
				TextView textViewTime=(TextView)v.findViewById(R.id.textViewTime);
				ImageView imageViewPostCommenter=(ImageView)v.findViewById(R.id.imageViewUser);

				textViewName.setTypeface(textViewName.getTypeface(), Typeface.BOLD);
				try{
					String name = update.getOrderName();
					// A null or empty name leaves the layout's default text.
					if(name != null && !"".equals(name))textViewName.setText(name);
				}catch(Exception e){
				}

				if(update.getDetails() != null)textViewMessage.setText(BaseFragment.decodeString(update.getDetails()));

				textViewTime.setText(Constants.getTimeFormat1(update.getEventStartDate(), context));				

				if(update.getCreator() !=null){
					String url = SettingFragment.changeUrl+"/match/downloadImage?uname="+update.getCreator();
					imageLoaderPeople.DisplayImage(url, imageViewPostCommenter,"/"+update.getCreator());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns field v, the row most recently inflated by this adapter.
		return this.v;
	}

	@Override
	public int getCount() {
		return updateArray.size();
	}

	@Override
	public Update getItem(int position) {
		return updateArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the Update's hashCode, so they are only as stable as that method.
		return updateArray.get(position).hashCode();
	}

	private Filter updateFilter ;
	@Override
	public Filter getFilter() {
		if (updateFilter == null) {
			updateFilter = new UpdateFilter();
		}
		return updateFilter;
	}

	class UpdateFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			try{

				// A null or empty query restores the full list; otherwise matching is a
				// case-insensitive substring test on name, details or phone. Example: query ram
				// becomes RAM and matches the name Ramesh. Details are matched raw, while getView
				// shows them decoded.
				if ((constraint == null)||(constraint.length() == 0)) {
					results.values = origArray;
					results.count =  origArray.size();
				} else {

					String filterSeq = constraint.toString().toUpperCase();

					ArrayList<Update> nArrayMsgList = new ArrayList<Update>();

					for (Update u : origArray) {	

						if(( u.getOrderName()!= null && u.getOrderName().toUpperCase().contains(filterSeq)) || 
								(u.getDetails() != null && u.getDetails().toUpperCase().contains(filterSeq)) ||
								(u.getOrderPhone() != null && u.getOrderPhone().toUpperCase().contains(filterSeq)) ) 
						{
							nArrayMsgList.add(u);
						}
					}
					results.values = nArrayMsgList;
					results.count = nArrayMsgList.size();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			try{
				// Empty result: the rows are cleared, and the toast appears only if it has not
				// been shown yet and the fragment's getIsSomethingNew() is 0. Both branches cast
				// fragment to ChatFragment; if that cast fails, the empty catch ends the method
				// silently.
				if (results.count == 0) {
					updateArray = new ArrayList<Update>();
					notifyDataSetInvalidated();
					if(!isResultDeclared && ((ChatFragment)fragment).getIsSomethingNew() == 0){
						Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.no_Results, Toast.LENGTH_SHORT).show();
						isResultDeclared = true;
					}
				} else {
					// Non-empty result: the match list replaces updateArray and is handed to a
					// MyTestimonials fragment. The toast flag is cleared, and the fragment's
					// getIsSomethingNew value is set to -1.
					updateArray = (ArrayList<Update>) results.values;
					if(fragment instanceof MyTestimonials){
						((MyTestimonials) fragment).setArrayListUpdate(updateArray);
					}
					notifyDataSetChanged();
					isResultDeclared = false;
					((ChatFragment)fragment).setIsSomethingNew(-1);
				}
			}catch(Exception e){
			}
		}
	}

	public void filterDeals(CharSequence serachName) {
		// Filtering runs asynchronously; the rows change only when publishResults runs later.
		getFilter().filter(serachName);
	}

}
