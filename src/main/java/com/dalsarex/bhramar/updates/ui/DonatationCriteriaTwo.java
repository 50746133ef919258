/*
 * Second donation-eligibility step: asks whether the user suffers from the listed conditions,
 * using a No/Yes spinner. On Continue, No goes to AppointmentFragment if the session user is
 * active and to Constants.showAlert if not. Yes shows the deferral dialog on a transparent window,
 * the same way the first step does.
 */
package com.dalsarex.bhramar.updates.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

public class DonatationCriteriaTwo extends BaseFragment implements View.OnClickListener {
	private Spinner			spinner;
	/**
	 * No is listed first, so it is selected by default.
	 */
	String[]				stringSpinner	= { "No", "Yes" };
	private TextView		textTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.donation_criteria2, null);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		view.findViewById(R.id.button_continue).setOnClickListener(this);
		textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setText("Do you suffer from any of the following?");

		// The condition lists are set as hints, so they show as placeholder text while the fields
		// are empty.
		TextView diseases_name = (TextView) view.findViewById(R.id.textView_hint);
		diseases_name.setHint(R.string.diseases_name);

		TextView diseases_name1 = (TextView) view.findViewById(R.id.textView_hint1);
		diseases_name1.setHint(R.string.diseases_name1);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item_xlarge_text, stringSpinner);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_xlarge_text);
		spinner.setAdapter(spinnerArrayAdapter);
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button_continue:
			validate();
			break;
		}
	}

	private void validate() {

		// The answer is compared by label, so it must match the spinner strings exactly; a null
		// selection does nothing.
		if ("No".equals(spinner.getSelectedItem())) {
			if (!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())) {
				Constants.showAlert(getActivity());
			} else {
				// An active user who answers No moves on to the appointment screen in
				// frameBhramar.
				FragmentControl.replaceFragment(getActivity(), "AppointmentFragment", R.id.frameBhramar);
			}
		} else if ("Yes".equals(spinner.getSelectedItem())) {
			DialogErrorForAction dialogError=new DialogErrorForAction(getActivity(), Constants.Deferral_error_msg, getResources().getString(R.string.ok), true);
			dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogError.show();
		}
	}

}
