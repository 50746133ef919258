/*
 * Shows one row per Test, each with a title and two editable fields for the before and after
 * values. Typing in either field writes the trimmed text straight into that row's Test object in
 * the list given to the constructor. The caller's list therefore already holds the edits without a
 * separate copy step. Item count and lookup read that same list.
 */
package com.dalsarex.bhramar.profile.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.Test;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class ProfileTestAdapter extends ArrayAdapter<Test> {
	ArrayList<Test> arrayListTest;
	BaseFragment baseFragment;

	public ProfileTestAdapter(BaseFragment baseFragment, int resource, ArrayList<Test> objects) {
		// No objects are passed to super, so ArrayAdapter's own storage stays empty; that is why
		// getItem and getCount are overridden to read arrayListTest instead.
		super(baseFragment.getActivity().getApplicationContext(), resource);
		this.baseFragment = baseFragment;
		this.arrayListTest = objects;
	}

	@Override
	public Test getItem(int position) {
		return arrayListTest.get(position);
	}

	@Override
	public int getCount() {
		return arrayListTest.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) baseFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// A new row is inflated on each call and convertView is not used, so the listeners added
		// below belong only to this row's fields.
		view = inflater.inflate(R.layout.list_test, null);
		TextView testTitle = (TextView) view.findViewById(R.id.testTitle);
		EditText actionBefore = (EditText) view.findViewById(R.id.actionBefore);
		EditText actionAfter = (EditText) view.findViewById(R.id.actionAfter);
		final Test test = arrayListTest.get(position);

		if (test != null) {
			// A value that is null or the literal text "null" is not shown, and the field keeps
			// the layout's own text.
			if (test.getTestName() != null && !"null".equals(test.getTestName())) {
				testTitle.setText(test.getTestName());
			}
			if (test.getTestBefore() != null && !"null".equals(test.getTestBefore())) {
				actionBefore.setText(test.getTestBefore());
			}
			if (test.getTestAfter() != null && !"null".equals(test.getTestAfter())) {
				actionAfter.setText(test.getTestAfter());
			}

		}
		// The listeners are attached after the fields are filled, so the setText calls above do
		// not write the same values back into the Test.
		actionAfter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed before storing, so typing " 120 " stores "120".
				String newVal = s.toString().trim();
				test.setTestAfter(newVal);
				// The same object is put back at the same position, so the list keeps the
				// reference it already held.
				arrayListTest.set(position, test);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		actionBefore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newVal = s.toString().trim();
				test.setTestBefore(newVal);
				arrayListTest.set(position, test);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}
}
