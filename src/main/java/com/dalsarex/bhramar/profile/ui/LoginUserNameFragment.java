/*
 * Signs a user in with a user name and password. The user must tick the terms checkbox, and both
 * fields must be non-empty before the trimmed values go to ProfileServiceManager.authenticate.
 * Creating the view sets the patient auto-register flag to false, the opposite of the mobile tab.
 * A forgot-password link posts the typed user name when the device is online. onTaskComplete
 * toasts any message, then either clears the form or starts a session toward InboxFragment; this
 * fragment has no separate branch for users new on the server.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ForgotPasswordPostRequestor;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.apache.http.entity.StringEntity;

public class LoginUserNameFragment extends BaseFragment implements View.OnClickListener{

	private EditText editTextUsername;
	private EditText editTextPassword;
	private CheckBox checkBox;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_signin_username, container, false);
		checkBox=(CheckBox)view.findViewById(R.id.check_boxTC);
		checkBox.setOnClickListener(this);
		editTextUsername = (EditText) view.findViewById(R.id.editTextUsername);
		editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
		view.findViewById(R.id.forgot_password).setOnClickListener(this);
		view.findViewById(R.id.buttonSignIn).setOnClickListener(this);
		inItTermsPolicy(view);
		// This is set on every view creation, so returning to this tab sets the flag back to
		// false.
		ProfileServiceManager.setIsPatientLoginAutoregister(getActivity(), false);
		return view;
	}
	private void inItTermsPolicy(View view) {
		TextView textTerms=(TextView)view.findViewById(R.id.textTerms);
		TextView textPolicy=(TextView)view.findViewById(R.id.textPolicy);
		textTerms.setOnClickListener(this);
		textPolicy.setOnClickListener(this);
		// These listeners replace the ones just set to this fragment, so the links open the terms
		// and policy URLs in a browser.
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
		// Both fields are read and trimmed on every click, so the forgot-password branch sends the
		// trimmed name.
		String username = editTextUsername.getText().toString().trim();
		String password	= editTextPassword.getText().toString().trim();
		
		switch (v.getId()) {
		case R.id.buttonSignIn:
			// An unticked terms box shows the terms dialog instead of validating or sending
			// anything.
			if(checkBox.isChecked())
			{
			if (validateInput()) {
				// The form is cleared after the values were copied into locals, so the request
				// still sends them, and the terms box must be ticked again.
				clearScreen();
				try {
					ProfileServiceManager.authenticate(this, InboxFragment.class, username, password);
				} catch (NotConnectedException e) {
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
		case R.id.forgot_password:
			forgotPasswordToServer(username);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the user name before the password and marks only the first empty one. A missing
	 * string resource leaves the result false.
	 */
	private boolean validateInput() {
		boolean valid = false;
		try {
			if (editTextUsername.getText().toString().length()==0) {
				editTextUsername.setError(getResources().getString(R.string.pls_login_name));
			} else if (editTextPassword.getText().toString().length()==0) {
				editTextPassword.setError(getResources().getString(R.string.pls_enter_password));
			} else
				valid = true;
		} catch (Resources.NotFoundException e) {
		}
		return valid;
	}
	
	
	@Override
	public void onTaskComplete(User loginUser, String msg){
		
		if(msg!=null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		
		if (loginUser==null)
			clearScreen();
		else 
			ProfileServiceManager.startUserSession(this, InboxFragment.class, loginUser, true);
	}
	
	@Override
	protected void clearScreen(){
		try {
			editTextUsername.setText("");
			editTextPassword.setText("");
			checkBox.setChecked(false);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Offline, the no-connection dialog is shown and nothing is sent.
	 */
	private void forgotPasswordToServer(String uName) {
		if (!NetworkConnection.isNetworkConnected(getActivity())) 
			alertNoConnection();
		else 
		{
			try {
				// Only an exactly empty string gets the field error; any other name becomes the
				// request body.
				if (uName != null && "".equals(uName))
				{
					editTextUsername.setError(getResources().getString(R.string.pls_enter_UserName));
				} else {
					// The name is posted as the body with the JSON content type, and this fragment
					// is passed to the requestor; any exception is swallowed, so a failure gives
					// no message.
					StringEntity entity = new StringEntity(uName);		
					ForgotPasswordPostRequestor postRequest = new ForgotPasswordPostRequestor("forgotPassword", entity, "application/json", getActivity(), this);
					postRequest.execute();
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * A cancelable dialog whose OK button only closes it.
	 */
	private void alertNoConnection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.noInternet);
		builder.setMessage(R.string.alert_no_connection_authLater);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.fail);
		builder.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
