/*
 * Supplies a list of action-sheet labels to a list view. The first row and the "INVESTIGATIONS",
 * "BEFORE/AFTER" and "MORE" labels get the header background and white text, and every other row
 * gets black text.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

import java.util.ArrayList;

public class ActionSheetAdapter extends ArrayAdapter<String> {

	Context context;
	ArrayList<String> actionSheet;

	/**
	 * The items stay in the given list and are not passed to the superclass, so getCount and
	 * getItem read actionSheet, and items added through ArrayAdapter's own methods would not show.
	 */
	public ActionSheetAdapter(Context context, int resource,
			ArrayList<String> actionSheet) {
		super(context, resource);
		this.context = context;
		this.actionSheet = actionSheet;
	}

	@Override
	public int getCount() {
		return actionSheet.size();
	}

	@Override
	public String getItem(int position) {
		return actionSheet.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is never reused.
		View view = inflater.inflate(R.layout.my_textview, null);
		title = actionSheet.get(position);
		TextView textView = (TextView) view.findViewById(R.id.tv);
		if (position == 0) {
			textView.setPadding(25, 25, 25, 25);
			textView.setTextSize(20);
		}
		if (title.equals("INVESTIGATIONS") || title.equals("BEFORE/AFTER")
				|| title.equals("MORE") || position == 0) {
			textView.setBackgroundResource(R.drawable.dialog_actionsheet_title);
			textView.setTextColor(context.getResources()
					.getColor(R.color.white));
			textView.setText(title);
		} else {
			textView.setTextColor(context.getResources()
					.getColor(R.color.black));
			textView.setText(title);
		}
		return view;
	}

}
