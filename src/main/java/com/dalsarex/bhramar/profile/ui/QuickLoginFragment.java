/*
 * Lets a user log in by picking one of the device's accounts whose name looks like an email
 * address. onCreateView reads the "LOCATION" argument and fills a spinner from AccountManager;
 * with no accounts at all, it opens the system add-account screen instead. A tap on the login
 * button sends the selected name to ProfileServiceManager.authenticate with InboxFragment as the
 * target. A connection or validation failure shows a toast and finishes the activity.
 */
package com.dalsarex.bhramar.profile.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.regex.Pattern;

public class QuickLoginFragment extends BaseFragment implements View.OnClickListener {

	Spinner account_Spinner = null;
	private Button loginButton;
	private ArrayAdapter<String> adapter;
	private String uName;
	private String location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_quicklogin, container, false);
		loginButton = (Button) view.findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
		location = getArguments().getString("LOCATION");
		account_Spinner = (Spinner) view.findViewById(R.id.user_name_login);

		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			Account[] accounts = AccountManager.get(getActivity().getApplicationContext()).getAccounts();

			// With no accounts, the spinner never gets an adapter, so a later login tap finds no
			// selection and stops at the check in onClickLoginBtn.
			if (accounts == null || accounts.length == 0) {
				Toast.makeText(getActivity().getApplicationContext(), "Please add an account from Settings > Account&Sync",
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(Settings.ACTION_ADD_ACCOUNT);
				startActivity(i);

			} else {
				adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						String possibleEmail = account.name;
						adapter.add(account.name);
						System.out.println("Email Accounts : " + possibleEmail);
						// The adapter is attached only once a name has matched, so with no
						// matching accounts the spinner stays without one.
						account_Spinner.setAdapter(adapter);

					}
				}
			}
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onClickLoginBtn(View v) {

		try {
			// This is null when the spinner has no adapter or the adapter holds no names, and the
			// method then asks the user to add an account.
			Object selected = account_Spinner.getSelectedItem();
			if (selected == null) {
				Toast.makeText(getActivity().getApplicationContext(), "Please add an account from Settings > Account&Sync",
						Toast.LENGTH_SHORT).show();
				return;
			}
			uName = selected.toString();
			try {

				// The selected account name is passed for all four user fields, along with the
				// location read from the arguments.
				ProfileServiceManager.authenticate(QuickLoginFragment.this, InboxFragment.class, uName, uName, uName, uName,
						location, true);
			} catch (NotConnectedException e) {
				// After either failure, the message is shown and the hosting activity is closed.
				Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				getActivity().finish();

			} catch (ValidationException e) {

				Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled; any other view id is ignored.
		switch (v.getId()) {
		case R.id.button_login:
			onClickLoginBtn(v);
			break;
		default:
			break;
		}
	}

}
