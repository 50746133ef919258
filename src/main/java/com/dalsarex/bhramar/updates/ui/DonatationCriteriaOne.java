/*
 * Asks whether the user donated in the last 3 months with a No/Yes spinner. On Continue, a No
 * answer moves on to DonatationCriteriaTwo only if the session user is active; otherwise
 * Constants.showAlert is shown. A Yes answer opens DialogErrorForAction with the deferral message
 * on a transparent window.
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

public class DonatationCriteriaOne extends BaseFragment implements View.OnClickListener {

	private Spinner			spinner;
	/**
	 * No comes first, so it is the spinner's initial selection.
	 */
	String[]				stringSpinner	= { "No", "Yes" };

	private TextView		textTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.donation_criteria1, null);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		view.findViewById(R.id.button_continue).setOnClickListener(this);
		textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setText("Have you donated in last 3 months anywhere?");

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
		// The answer is matched by its label text, so renaming the spinner entries would stop both
		// branches from running; a null selection runs neither.
		if ("No".equals(spinner.getSelectedItem())) {
			if (!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())) {
				Constants.showAlert(getActivity());
			} else {
				// Puts the second criteria screen, looked up by name, into frameBhramar.
				FragmentControl.replaceFragment(getActivity(), "DonatationCriteriaTwo", R.id.frameBhramar);
			}
		} else if ("Yes".equals(spinner.getSelectedItem())) {
			DialogErrorForAction dialogError=new DialogErrorForAction(getActivity(), Constants.Deferral_error_msg, getResources().getString(R.string.ok), true);
			// A transparent window background lets only the dialog's own layout show.
			dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogError.show();

		}
	}
}
