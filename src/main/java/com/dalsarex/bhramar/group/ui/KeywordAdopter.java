/*
 * Lists keyword strings, inflating one list_menu_keyword row per item from the list given to the
 * constructor rather than from ArrayAdapter's own storage.
 */
package com.dalsarex.bhramar.group.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.ArrayList;

public class KeywordAdopter extends ArrayAdapter<String> {
	ArrayList<String> arrayListKeywords;
	HomeActivity activity;

	public KeywordAdopter(Activity context, int textViewResourceId,
			ArrayList<String> arrayListKeywords) {
		// The base class gets no items, so getCount and getItem are overridden to read the keyword
		// list instead.
		super(context.getApplicationContext(), textViewResourceId);
		this.arrayListKeywords = arrayListKeywords;
		// The Activity passed in must be a HomeActivity, or this cast throws in the constructor.
		activity = (HomeActivity) context;
	}

	@Override
	public int getCount() {
		return arrayListKeywords.size();
	}

	@Override
	public String getItem(int position) {
		return arrayListKeywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final String keywords  = arrayListKeywords.get(position);
		// A new row is inflated on every call and convertView is ignored, which is the lint check
		// the annotation suppresses.
		View view = inflater.inflate(R.layout.list_menu_keyword, null);
		TextView textKeyword = (TextView) view.findViewById(R.id.textKeyword);	
		textKeyword.setText(keywords);
		return view;
	}
}
