/*
 * Shows a list of diet plans as a flat list of two row kinds, section headers and plain entries,
 * chosen by each plan's header flag. Like the history adapter, it reads the caller's list directly
 * instead of ArrayAdapter's internal storage.
 */
package com.dalsarex.bhramar.updates.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.model.DietPlans;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class DietPlanAdoptor extends ArrayAdapter<DietPlans> {
	/**
	 * Held by reference; the overridden count and item methods read this list.
	 */
	ArrayList<DietPlans> arrayListDietPlans;
	BaseFragment baseFragment;
	public DietPlanAdoptor(BaseFragment fragment, int resource, ArrayList<DietPlans> arrayList) {
		super(fragment.getActivity(), resource);
		this.arrayListDietPlans = arrayList;
		this.baseFragment = fragment;
	}

	@Override
	public DietPlans getItem(int position) {
		return arrayListDietPlans.get(position);
	}
	@Override
	public int getCount() {
		return arrayListDietPlans.size();
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the plan's own hashCode, so two plans that hash alike share an id.
		return arrayListDietPlans.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		LayoutInflater inflater = baseFragment.getActivity().getLayoutInflater();
		DietPlans dietPlans = arrayListDietPlans.get(position);
		View view;
		// Header plans use the list_header layout and regular plans the list_text layout; both
		// show only the diet name, and a new view is inflated on every call.
		if (dietPlans.isHeader()) {
			view = inflater.inflate(R.layout.list_header, null);
			TextView textViewArchive = (TextView) view.findViewById(R.id.textViewArchive);
			textViewArchive.setText(dietPlans.getDietName());
		} else {
			view = inflater.inflate(R.layout.list_text, null);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(dietPlans.getDietName());
		}
		return view;
	}
}
