/*
 * Turns a list of appointment updates into colored schedule rows and filters them by text.
 * updateArray holds the rows currently shown and origArray the full list; both start as the same
 * list, and getCount and getItem read updateArray rather than the ArrayAdapter's own storage.
 * MessageFilter searches origArray, and publishResults swaps updateArray for the matches and
 * notifies the list. publishResults also casts the hosting fragment to ChatFragment to read and
 * reset its isSomethingNew flag.
 */
package com.dalsarex.bhramar.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CustomUpdateScheduleAdapter extends ArrayAdapter<Update> {
	private BaseFragment fragment;
	private Context context;
	private Filter messageFilter;
	private View v;
	private SimpleDateFormat sdf;
	/**
	 * Set once the no-results toast has been shown, so repeated empty filters do not show it
	 * again; a non-empty result clears it.
	 */
	private boolean isResultDeclared = false;
	public ArrayList<Update> updateArray;
	public ArrayList<Update> origArray;
	
	public CustomUpdateScheduleAdapter(
			BaseFragment fragment,
			Context context, ArrayList<Update> arrayListUpdate, View v) {
		super(fragment.getActivity(), android.R.layout.simple_list_item_1);
		
		this.fragment = fragment;
		this.updateArray = arrayListUpdate;
		this.origArray=arrayListUpdate;
		this.context = fragment.getActivity().getApplicationContext();
	}
	public ArrayList<Update> getOrigArray(){
		return origArray;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			Update update = updateArray.get(position);
			String uname = ProfileServiceManager.getUserNameInSession(context);
			LayoutInflater inflater = fragment.getActivity()
					.getLayoutInflater();
			if(update != null)
			{
				
				// A fresh row is inflated on every call and kept in the field v, which is what
				// gets returned.
				v = inflater.inflate(R.layout.appointment_schedule_list, null);
				try {
					// Deal status 1 to 5 picks green, red, dark red, yellow or white. A
					// non-numeric or null status is caught, and any other number leaves the
					// layout's default background.
					int status = Integer.parseInt(update.getDealStatus());

					if(status==1)
					{
						v.setBackgroundColor(context.getResources().getColor(R.color.green_alert_color));
					}
					else if(status==2)
					{
						v.setBackgroundColor(context.getResources().getColor(R.color.red_alert_color));
					}
					else if(status==3)
					{
						v.setBackgroundColor(context.getResources().getColor(R.color.darkRed_alert_color));
					}
					else if(status==4)
					{
						v.setBackgroundColor(context.getResources().getColor(R.color.yellow_alert_color));
					}
					else if(status==5)
					{
						v.setBackgroundColor(context.getResources().getColor(R.color.white));
					}
					
				}
				catch(Exception e){
				}
				TextView textViewTitlePost = (TextView) v
						.findViewById(R.id.textViewName);
				textViewTitlePost.setText(update.getOrderName());
				
				TextView textViewMessage = (TextView) v
						.findViewById(R.id.textViewDesc);
				
				textViewMessage.setText(update.getTitle());
				TextView textViewTime = (TextView) v
						.findViewById(R.id.textViewTime);
				String timeText = Constants
						.getTimeForAppointmentClinicClose(update.getEventStartDate(), context);
				
				textViewTime.setText(timeText);
				// The time is hidden, keeping its space, when it equals the previous row's time,
				// so consecutive rows in one slot show the time once. The previous row's text
				// comes from Constants.getTime rather than the clinic-close variant used for this
				// row.
				if(position != 0)
				{
					if(timeText != null)
					{Update pastUpdate = updateArray.get(position-1);
					String pastTimeText = Constants
							.getTime(pastUpdate.getEventStartDate(), context);
					if(timeText.equals(pastTimeText))
					{
						textViewTime.setVisibility(View.INVISIBLE);
					}}
				}
				
				
				if(update.getTitle()==null||"".equals(update.getTitle())){
				textViewTitlePost.setText(Constants.freeTimeSlot);
				textViewTitlePost.setTextColor(Color.GRAY);
				
				}
				// A time matching any clinic-closed timing overrides the label and colors set
				// above with a white Clinic Closed label on dark red.
				for(int p=0;p<Constants.clinicClosedTimings.length; p++)
					{if(Constants.clinicClosedTimings[p].equals(timeText))
					{
					v.findViewById(R.id.mainLayout).setBackgroundColor(fragment.getResources().getColor(R.color.darkRed_alert_color));
					textViewTitlePost.setText("Clinic Closed");
					textViewTitlePost.setTextColor(Color.WHITE);
					}
					}
			}
			view = v;
		} catch (Exception e) {

		}
		// Any exception while building the row yields a null view.
		return view;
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
		return position;
	}
	@Override
	public Filter getFilter() {
		if (messageFilter == null)
			messageFilter = new MessageFilter();
		return messageFilter;
	}
	public void filterDeals(CharSequence serachName) {
		getFilter().filter(serachName);

	}
	public void resetData() {
		// Restores the full list without notifying, so the caller must refresh the list for the
		// change to show.
		updateArray = origArray;
	}
	class MessageFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			try {

				// Empty or null text restores the full list; otherwise rows whose order name or
				// title contains the text, ignoring case, are kept. Example: den matches the title
				// Dental check.
				if (constraint == null || constraint.length() == 0) {
					results.values = origArray;
					results.count = origArray.size();
				} else {

					String filterSring = constraint.toString().toUpperCase();

					ArrayList<Update> updateList = new ArrayList<Update>();
					for (Update m : origArray) {

						if ((m.getOrderName() != null && m.getOrderName().toUpperCase().contains(filterSring))
								|| (m.getTitle() != null && m.getTitle().toUpperCase().contains(filterSring)))
						{updateList.add(m);}

					}
					results.values = updateList;
					results.count = updateList.size();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			return results;

		}


		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				if (results != null) {
					// An empty result replaces the shown list with a new empty one. The toast
					// appears only when the fragment's flag is 0 and none has been shown since the
					// last non-empty result.
					if (results.count == 0) {
						updateArray = new ArrayList<Update>();
						notifyDataSetInvalidated();
						if (!isResultDeclared) {
							if(((ChatFragment)fragment).getIsSomethingNew() == 0)
							{Toast.makeText(fragment.getActivity().getApplicationContext(),
									R.string.no_Results, Toast.LENGTH_SHORT).show();
						isResultDeclared = true;}

						}

					} else {
						updateArray = (ArrayList<Update>) results.values;
						notifyDataSetChanged();
						isResultDeclared = false;
						((ChatFragment)fragment).setIsSomethingNew(-1);
					}
				}
			} catch (Exception e) {

			}

		}
	}
}
