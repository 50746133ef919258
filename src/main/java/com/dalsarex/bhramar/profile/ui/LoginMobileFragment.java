/*
 * Signs a user in with only a mobile number: the trimmed number is the password, and the same
 * number plus Constants.PROVIDER_NAME_TAG is the user name. Sign-in needs the terms checkbox to be
 * ticked and a number of at least ten characters before ProfileServiceManager.authenticate is
 * called. Creating the view sets the patient auto-register flag to true. The user-name tab sets it
 * to false, so the flag follows the tab whose view was created last. Results come back through
 * onTaskComplete, which routes failures, known users and newly registered users the same way as
 * the parent login screen.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

public class LoginMobileFragment extends BaseFragment implements View.OnClickListener{

	private EditText editTextMobile;
	private CheckBox checkBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_signin_mobile, container, false);
		checkBox=(CheckBox)view.findViewById(R.id.check_boxTC);
		checkBox.setOnClickListener(this);
		editTextMobile = (EditText) view.findViewById(R.id.editTextMobile);
		// setRawInputType asks the keyboard for phone input without changing how the field shows
		// its text.
		editTextMobile.setRawInputType(InputType.TYPE_CLASS_PHONE);
		view.findViewById(R.id.buttonSignIn).setOnClickListener(this);
		inItTermsPolicy(view);
		// The flag is set each time the view is created, which includes every switch back to this
		// tab.
		ProfileServiceManager.setIsPatientLoginAutoregister(getActivity(), true);
		return view;
	}

	/**
	 * Binds the terms and policy links to open their URLs from Constants in a browser.
	 */
	private void inItTermsPolicy(View view) {
		TextView textTerms=(TextView)view.findViewById(R.id.textTerms);
		TextView textPolicy=(TextView)view.findViewById(R.id.textPolicy);
		textTerms.setOnClickListener(this);
		textPolicy.setOnClickListener(this);
		// Each later setOnClickListener replaces the earlier one, so these anonymous listeners,
		// not this fragment, handle taps on the two links.
		textTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TermsAndConditions));
				startActivity(browserIntent);
				
			}
		});
		textPolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PrivacyPolicy));
				startActivity(browserIntent);
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		// Both values are built before the switch, on every click. For example, an input of "
		// 9876543210 " gives the password "9876543210" and the user name "9876543210" followed by
		// the tag.
		String username = editTextMobile.getText().toString().trim() + Constants.PROVIDER_NAME_TAG;
		String password	= editTextMobile.getText().toString().trim();
		
		switch (v.getId()) {
		case R.id.buttonSignIn:
			// Without the terms checkbox ticked, only the terms dialog is shown and nothing is
			// validated or sent.
			if(checkBox.isChecked())
			{
				if (validateInput()) {
					// Clearing runs after both values were copied into locals, so the request
					// still gets what was typed, but the checkbox is unticked for the next
					// attempt.
					clearScreen();
					try {
						ProfileServiceManager.authenticate(this, InboxFragment.class, username, password);
					} catch (NotConnectedException e) {
						// Offline and bad-credential failures show a short toast; the form stays
						// cleared.
						Toast.makeText(getActivity(), R.string.alert_no_connection,Toast.LENGTH_SHORT).show();
					} catch (ValidationException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.invalid_credentials,Toast.LENGTH_SHORT).show();
					}
				}
			}
			else{
				new AlertDialog.Builder(getActivity())
						.setTitle(getResources().getString(R.string.termsTitle))
						.setMessage(getResources().getString(R.string.termsMessage))
						.setCancelable(true)
						.setIcon(R.drawable.logo_launcher)
						.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only for non-empty text of at least ten characters. Nine characters or empty
	 * text sets the same mobile-number error and returns false.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		try {
			if (editTextMobile.getText().toString().length()!=0){ 
				if(editTextMobile.getText().toString().length() < 10 )
				{
					editTextMobile.setError(getResources().getString(R.string.pls_enter_mobileNumber));
					isValid = false;
				}
				else
					isValid = true;
			}
			else
				editTextMobile.setError(getResources().getString(R.string.pls_enter_mobileNumber));
		} catch (Resources.NotFoundException e) {
		}
		return isValid;
	}


	/**
	 * Toasts a non-null message once: before routing for a failure or a known user, and inside the
	 * else branch for a new one.
	 */
	@Override
	public void onTaskComplete(User user, String message) {
		
		if(message!=null && (user==null || user.getIsNewOnServer()==false))
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		
		// A null user clears the form; a user not new on the server goes to startUserSession
		// toward InboxFragment.
		if (user==null)
			clearScreen();
		else if (user.getIsNewOnServer()==false)
			ProfileServiceManager.startUserSession(this, InboxFragment.class, user, true);
		else{
			try {
				if(message!=null)
					if(user!=null)
						Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				
				if (user==null)
					editTextMobile.setError(message);
				else {
					// Create a session for the newly registered user.
					clearScreen();
					// The session is stored before the welcome dialog, so it exists even if the
					// dialog's button is never tapped.
					ProfileServiceManager.createUserSession(getActivity().getApplicationContext(), user, true);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					// The title uses the mobile number when it is set and non-empty, and otherwise
					// falls back to the user name.
					if(user.getMobileNumber()!=null && !"".equals(user.getMobileNumber()))
						alertDialogBuilder.setTitle(getResources().getString(R.string.welcomee)+" "+user.getMobileNumber());
					else
						alertDialogBuilder.setTitle(getResources().getString(R.string.welcomee)+" "+user.getUserName());
					// This dialog cannot be cancelled; its button reopens HomeActivity over the
					// stack, with extras asking for profile editing for a newly registered user.
					alertDialogBuilder.setMessage(R.string.you_create).setCancelable(false).setPositiveButton(R.string.create_profile, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent = new Intent(getActivity(), HomeActivity.class);
							intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
							intent.putExtra("OPEN_PROFILE_EDIT", true);
							intent.putExtra("IS_NEW_REGISTERED_USER", true);
							startActivity(intent);
						}
					}).setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			} catch (Resources.NotFoundException e) {
			}
		}
		
		
	}

	@Override
	protected void clearScreen() {
		try {
			editTextMobile.setText("");
			checkBox.setChecked(false);
		} catch (Exception e) {
			
		}
	}
}
