/*
 * Adapter that lists every vital title from Constants.VitalTitles, each with the value stored
 * under that title in a RecordDate's vital map. The titles fix the count and order of the rows;
 * the map only supplies their values.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.model.RecordDate;
import com.dalsarex.bhramar.utils.common.Constants;

import java.util.HashMap;

public class VitalReadAdoptor  extends ArrayAdapter<String> {
	String[] vitalsName;
	Context context;
	/**
	 * Map taken from recordDate.getVitalValues() in the constructor, keyed by vital title.
	 */
	HashMap<String, String> hashMap;
	
	public VitalReadAdoptor(Context context, int spinnerItem,RecordDate recordDate) {
		super(context, spinnerItem);
		this.context = context;
		hashMap = recordDate.getVitalValues();
		vitalsName = Constants.VitalTitles; 
				
	}

	@Override
	public int getCount() {
		return vitalsName.length;
	}
	
	@Override
	public String getItem(int index) {
		return vitalsName[index];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_vitals, null);
		TextView textTitle = ((TextView)rowView.findViewById(R.id.textTitle));
		TextView textValue = ((TextView)rowView.findViewById(R.id.textValue));
		String keyPosition = vitalsName[position];
		// A title with no entry in the map gives null here.
		String value = hashMap.get(keyPosition);
		textTitle.setText(keyPosition);
	    textValue.setText(value);
		
		return rowView;
	}
}
