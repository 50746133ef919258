package com.dalsarex.bhramar.utils.layoutManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.common.Constants;

/**
 * Message dialog with an OK button and an Invite button that shares the app's download link.
 * When goBack is set, OK also takes the user back from the current screen.
 */
public class DialogErrorWithInvite extends DialogErrorForAction {

	String invite = "";

	public DialogErrorWithInvite(Context c, String text, String ok, String invite, boolean goBack) {
		super(c, text, ok, goBack);
		this.invite = invite;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button buttonInvite = (Button) findViewById(R.id.buttonInvite);
		buttonInvite.setVisibility(View.VISIBLE);
		buttonInvite.setOnClickListener(this);
		buttonInvite.setText(invite);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.buttonInvite) {
			super.onClick(v);
			return;
		}
		this.dismiss();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.Invitation_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, Constants.PeriWinkleLink);
		context.startActivity(Intent.createChooser(sharingIntent, invite));
	}
}
