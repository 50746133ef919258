/*
 * Reuses HomeActivity's screen behaviour with the membership layout, hiding the tab button and
 * labelling the header as membership.
 */
package com.dalsarex.bhramar.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

public class MembershipActivity extends HomeActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_membership);
		 Button button = (Button) findViewById(R.id.imageButtonTab);
		 button.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		homeIconChanging();
		// Set in onResume rather than onCreate, so the label is applied again each time the
		// activity comes back to the front.
		TextView homeText =  (TextView) findViewById(R.id.homeText);
		homeText.setText(R.string.membership);
	}

}
