/*
 * Adapter that shows a fixed array of progress level labels, each with its own text color and left
 * drawable chosen by its position. The labels come from the constructor rather than from
 * ArrayAdapter's own list, which is given no items, so getCount and getItem read the array
 * directly. The caller's array order must match the position-to-resource mapping in getView.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

public class ProgressAdopter extends ArrayAdapter<String> {
	String[] progressLevels;
	Context context;

	public ProgressAdopter(Context context, int spinnerItem,
			String[] progressLevels) {
		super(context, spinnerItem);
		this.context = context;
		this.progressLevels = progressLevels;

	}

	@Override
	public int getCount() {
		return progressLevels.length;
	}

	@Override
	public String getItem(int index) {
		return progressLevels[index];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions 0 to 7 each pick a matching drawable and color; any other position leaves both
		// at -1.
		int colorId = -1;
		int imageId = -1;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_text_white, null);
		TextView text = (TextView) rowView.findViewById(R.id.textView);
		switch (position) {
		case 0:
			imageId = R.drawable.patient_sensetive;
			colorId = R.color.patient_sensetive;
			break;
		case 1:
			imageId = R.drawable.patient_initial;
			colorId = R.color.patient_initial;
			break;
		case 2:
			imageId = R.drawable.patient_reduce_med;
			colorId = R.color.patient_reduce_med;
			break;
		case 3:
			imageId = R.drawable.patient_reduce_ins;
			colorId = R.color.patient_reduce_ins;
			break;
		case 4:
			imageId = R.drawable.patient_stop_med;
			colorId = R.color.patient_stop_med;
			break;
		case 5:
			imageId = R.drawable.patient_stop_ins;
			colorId = R.color.patient_stop_ins;
			break;
		case 6:
			imageId = R.drawable.patient_stop_all;
			colorId = R.color.patient_stop_all;
			break;
		case 7:
			imageId = R.drawable.patient_clear_gtt;
			colorId = R.color.patient_clear_gtt;
			break;

		}
		// For a position such as 8, getColor(-1) throws Resources.NotFoundException before setText
		// runs, so that row keeps the layout's own text and has no drawable.
		try {
			text.setTextColor(context.getResources().getColor(colorId));
			text.setText(progressLevels[position]);
			text.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
		} catch (Resources.NotFoundException nFE) {
			nFE.printStackTrace();
		}
		return rowView;
	}
}
