/*
 * Hosts the sign-in screen, which has two tabs: mobile number and user name. Each tab click puts a
 * fresh LoginMobileFragment or LoginUserNameFragment into the frameLogin container and swaps the
 * two tab buttons' colours. onResume installs the mobile tab when the container is empty.
 * onTaskComplete routes a login result three ways: no user clears the form; a known user goes to
 * ProfileServiceManager.startUserSession toward InboxFragment; a user new on the server gets a
 * session and a welcome dialog that opens profile editing in HomeActivity. The rest are form
 * helpers for a group mode driven by the doctor checkbox.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import org.apache.http.entity.StringEntity;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
	private EditText editTextUsername;
	private EditText editTextPassword;
	/**
	 * Holds the user from the most recent onTaskComplete call, or null after a failed one.
	 */
	private User user;
	/**
	 * The two tab buttons; onClick keeps exactly one of them styled as selected.
	 */
	private Button buttonMobile, buttonUserName;
	private CheckBox checkBoxIsDoctor;
	private TextView forgot_passwordText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_signin, container, false);

		buttonMobile = (Button) view.findViewById(R.id.mobile);
		buttonMobile.setOnClickListener(this);
		buttonUserName = (Button) view.findViewById(R.id.userName);
		buttonUserName.setOnClickListener(this);
		
		/**
		 *  Hide the keyboard when the user touch outside on edittext.
		 */
        try {
            // The listener sits on the root view, so it fires for touches that land on the
            // background rather than on a child that handles them.
            view.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    Constants.hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so normal event handling still
                    // runs after the keyboard is hidden.
                    return false;
                }
            });
        } catch ( Exception e ) {
            e.printStackTrace( );
        }

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Loads the font from assets on every call, using the path stored in R.string.typeFace, so an
	 * activity must be attached.
	 */
	public void setTypeFace(TextView textView) {
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.typeFace));
		textView.setTypeface(myTypeface);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty form frame of this view gets the default mobile tab; a tab already shown stays.
		ViewGroup frameLogin = getView() == null ? null : (ViewGroup) getView().findViewById(R.id.frameLogin);
		if (frameLogin == null || frameLogin.getChildCount() == 0)
			FragmentControl.replaceFragmentRemoveStack(getSherlockActivity(), new LoginMobileFragment(), R.id.frameLogin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobile:
			// A new child fragment is made even when this tab is already shown, so any text typed
			// in it is discarded.
			FragmentControl.replaceFragmentRemoveStack(getSherlockActivity(), new LoginMobileFragment(), R.id.frameLogin);
			// The selected tab gets white text and the blue drawable, and the other tab gets the
			// gray drawable and the unselected colour.
			buttonMobile.setTextColor(getResources().getColor(R.color.white));
			buttonMobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_blue_mobile));
			buttonUserName.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_gray_dr));
			buttonUserName.setTextColor(getResources().getColor(R.color.unselected_top));
			break;

		case R.id.userName:
			FragmentControl.replaceFragmentRemoveStack(getSherlockActivity(), new LoginUserNameFragment(), R.id.frameLogin);
			buttonUserName.setTextColor(getResources().getColor(R.color.white));
			buttonUserName.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_blue_dr));
			buttonMobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_gray));
			buttonMobile.setTextColor(getResources().getColor(R.color.unselected_top));
			break;
		default:
			break;
		}
	}


	/**
	 * Receives a login or registration result as a user and an optional message and decides the
	 * next screen from getIsNewOnServer.
	 */
	@Override
	public void onTaskComplete(User loginUser, String msg){

		// A new user's message is held back here and shown inside the else branch below, so each
		// non-null message is toasted once on every path.
		if(msg!=null && (loginUser==null || loginUser.getIsNewOnServer()==false))
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

		
		user = loginUser;

		// A null user means failure and only clears the form; a user not new on the server is
		// handed straight to startUserSession.
		if (user==null)
			clearScreen();
		else if (user.getIsNewOnServer()==false)
			ProfileServiceManager.startUserSession(this, InboxFragment.class, user, true);
		else{
			try {
				if(msg!=null)
					if(user!=null)
						Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

				user = loginUser;

				if (user==null)
					editTextUsername.setError(msg);
				else {
					// Create a session for the newly registered user.
					clearScreen();
					// The session is created before the dialog is shown, so it exists even if the
					// user never taps the button.
					ProfileServiceManager.createUserSession(getActivity().getApplicationContext(), user, true);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					// The title prefers the mobile number; for a null or empty number it falls
					// back to the user name, giving the welcome text, then a space, then that
					// value.
					if(user.getMobileNumber()!=null && !"".equals(user.getMobileNumber()))
						alertDialogBuilder.setTitle(getResources().getString(R.string.welcomee)+" "+user.getMobileNumber());
					else
						alertDialogBuilder.setTitle(getResources().getString(R.string.welcomee)+" "+user.getUserName());
					// The dialog cannot be dismissed with back or by tapping outside, so its
					// single button is the only way forward.
					alertDialogBuilder.setMessage(R.string.you_create).setCancelable(false).setPositiveButton(R.string.create_profile, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent = new Intent(getActivity(), HomeActivity.class);
							// CLEAR_TOP finishes any activities above an existing HomeActivity,
							// and SINGLE_TOP lets that instance take the intent instead of a new
							// instance being created.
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
	protected void clearScreen(){
		try {
			editTextUsername.setText(""); 
			editTextPassword.setText("");
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only when the required fields are non-empty, and sets an error on the first
	 * failing field only; a missing string resource leaves the result false.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		// In group mode the password is checked first, and the user name is required only while
		// the doctor checkbox is checked.
		if(Constants.isBhramarForGroup)
		{
			try {
				if(editTextPassword.getText().toString().length()==0)
				{
					editTextPassword.setError(getResources().getString(R.string.pls_enter_valid_value));
					isValid = false;
				}
				else if(editTextUsername.getText().toString().length()==0 &&  checkBoxIsDoctor.isChecked())
				{ 
					editTextUsername.setError(getResources().getString(R.string.pls_enter_valid_value));
					isValid = false;
				}
				else{
					isValid = true;
				}
			} catch (Resources.NotFoundException e) {
			}
		}
		else{
			try {
				// Outside group mode the user name is checked before the password.
				if (editTextUsername.getText().toString().length()==0 ) {
					
					editTextUsername.setError(getResources().getString(R.string.pls_login_name));
				
				} else if (editTextPassword.getText().toString().length()==0) {
					editTextPassword.setError(getResources().getString(R.string.pls_enter_password));
				} else
					isValid = true;
			} catch (Resources.NotFoundException e) {
			}
		}
		return isValid;
	}

	/**
	 * Resumes an existing session toward InboxFragment and does nothing when none exists;
	 * exceptions are swallowed.
	 */
	private void initProceedButtonText() {
		try {
			if (ProfileServiceManager.isUserInSession(getActivity()))
				ProfileServiceManager.resumeUserSession(getActivity(),InboxFragment.class);
		} catch (Exception e) {

		}
	}

	/**
	 * Checks connectivity first and shows the no-connection dialog without looking at the name
	 * when offline.
	 */
	private void forgotPasswordToServer(String uName) {
		if (!NetworkConnection.isNetworkConnected(getActivity())) 
			alertNoConnection();
		else 
		{
			try {
				// Only an exactly empty string gets the field error; any other value is sent.
				if (uName != null && "".equals(uName)) {
					editTextUsername.setError(getResources().getString(R.string.pls_enter_UserName));
				} else {
					// The raw name is the whole request body, posted with the JSON content type;
					// the requestor is given this fragment as well, and exceptions are swallowed.
					StringEntity entity = new StringEntity(uName);		
					ForgotPasswordPostRequestor postRequest = new ForgotPasswordPostRequestor("forgotPassword", entity, "application/json", getActivity(), this);
					postRequest.execute();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Shows a cancelable dialog whose OK button only closes it.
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

	/**
	 * Clears the fields first, then reconfigures them for the doctor checkbox state.
	 */
	private void dislayEditText(){
		clearScreen();
		// When checked, the fields take user-name and password hints and icons, and the
		// forgot-password link is shown.
		if(checkBoxIsDoctor.isChecked()){
			editTextUsername.setHint(R.string.username);
			editTextPassword.setHint(R.string.password);
			editTextUsername.setCompoundDrawablesWithIntrinsicBounds(R.drawable.username, 0, 0, 0);
			editTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password, 0, 0, 0);
			editTextPassword.setInputType(129);
			forgot_passwordText.setVisibility(View.VISIBLE);

		}
		else{
			// When unchecked, the password field becomes a numeric mobile-number entry. INVISIBLE
			// hides the link but keeps its layout space.
			forgot_passwordText.setVisibility(View.INVISIBLE);
			editTextPassword.setHint(R.string.mobile_no);
			editTextPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			editTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.username, 0, 0, 0);
		}

	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Wires the doctor checkbox so each tap toggles the user-name field and reconfigures the form.
	 */
	private void groupImplementation() {
		checkBoxIsDoctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean checked = ((CheckBox) v).isChecked();

				if(checked){
					editTextUsername.setVisibility(View.VISIBLE);
				}
				else{
					// GONE removes the user-name field from layout, so it also takes no space.
					editTextUsername.setVisibility(View.GONE);
				}
				dislayEditText();
				// The font is set after dislayEditText has changed the input type, since Android
				// can reset a password field's typeface when its input type changes.
				editTextPassword.setTypeface(Typeface.createFromAsset(
						getActivity().getAssets(), getResources()
						.getString(R.string.typeFace)));
			}
		});
	}

}
