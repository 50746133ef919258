/*
 * Greets the session user by name and offers two ways on. The profile button needs a network
 * connection and then starts ProfileEditFragment with mode "Step2" and FLAG_ACTIVITY_CLEAR_TOP.
 * The skip button hands off to ProfileServiceManager.resumeUserSession with InboxFragment. Back
 * brings up the home screen instead of leaving this activity.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.NetworkConnection;

public class RegistrationStep2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_registration_two);
			
			TextView welcomeUserNameTextView = (TextView) findViewById(R.id.loggedInUserNameTextView);
			// Spaces pad the name on both sides; if this step fails, the screen shows the layout
			// without the name.
			welcomeUserNameTextView.setText(" "+ProfileServiceManager.getUserNameInSession(this)+" ");
		} catch (Exception e) {
			return;
		}
	}

	public void onClickProfileBtn(View btn) {
		if (!NetworkConnection.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					ProfileEditFragment.class);
			intent.putExtra("mode", "Step2");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void onClickSkipBtn(View v) {
		ProfileServiceManager.resumeUserSession(this, InboxFragment.class);
	}

	@Override
	public void onBackPressed() {
	    // Starts the launcher in a new task rather than calling super, so this activity is not
	    // finished.
	    Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(startMain);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Exception e) {
            return;
        }
	}

}
