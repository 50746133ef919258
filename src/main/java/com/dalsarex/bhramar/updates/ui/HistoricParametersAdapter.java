/*
 * Lists RecordDate rows, each showing a date, a fasting value and three pp values in five text
 * fields, with alternating row colours. The adapter keeps its own list reference instead of the
 * ArrayAdapter storage, so getCount, getItem and getView all read arrayList.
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

import java.util.ArrayList;

public class HistoricParametersAdapter extends ArrayAdapter<RecordDate> {

	ArrayList<RecordDate>	arrayList;
	Context	context;

	public HistoricParametersAdapter(Context context, int textViewResourceId, ArrayList<RecordDate> data) {
		// The base adapter gets no items; everything is read from the list passed here, which is
		// kept by reference, so changes to that list show after a data-change notice.
		super(context, textViewResourceId);
		this.arrayList = data;
		this.context = context;

	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public RecordDate getItem(int position) {
		return this.arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the position and not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; convertView is not reused.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.list_detail_history, null);
		// Only row 0 gets its own colour on each of the five cells.
		if (position == 0) {
			v.findViewById(R.id.date).setBackgroundColor(context.getResources().getColor(R.color.history_date));
			v.findViewById(R.id.fasting).setBackgroundColor(context.getResources().getColor(R.color.history_fasting));
			v.findViewById(R.id.pp1).setBackgroundColor(context.getResources().getColor(R.color.history_pp1));
			v.findViewById(R.id.pp2).setBackgroundColor(context.getResources().getColor(R.color.history_pp2));
			v.findViewById(R.id.pp3).setBackgroundColor(context.getResources().getColor(R.color.history_pp3));
		}
		// Even positions use dark_skin and odd ones use ligth_skin, so rows alternate starting
		// from row 0.
		if (position % 2 == 0)
			v.setBackgroundColor(context.getResources().getColor(R.color.dark_skin));
		else
			v.setBackgroundColor(context.getResources().getColor(R.color.ligth_skin));
		TextView field0 = (TextView) v.findViewById(R.id.field0);
		TextView field1 = (TextView) v.findViewById(R.id.field1);
		TextView field2 = (TextView) v.findViewById(R.id.field2);
		TextView field3 = (TextView) v.findViewById(R.id.field3);
		TextView field4 = (TextView) v.findViewById(R.id.field4);
		RecordDate recordDate = arrayList.get(position);
		field0.setText(recordDate.getDate());
		field1.setText(recordDate.getFasting());
		field2.setText(recordDate.getPp1());
		field3.setText(recordDate.getPp2());
		field4.setText(recordDate.getPp3());
		return v;
	}

}
