package com.dalsarex.bhramar.utils.layoutManagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.common.Constants;

/**
 * Message dialog with an OK button and an Invite button that shares the app's download link.
 * When goBack is set, OK also takes the user back from the current screen.
 */
public class DialogErrorWithInvite extends Dialog implements android.view.View.OnClickListener {

	String text = "";
	String ok = "";
	String invite = "";
	boolean goBack;
	Context context;

	public DialogErrorWithInvite(Context c, String text, String ok, String invite, boolean goBack) {
		super(c);
		this.text = text;
		this.ok = ok;
		this.invite = invite;
		this.goBack = goBack;
		this.context = c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_error_invite);

			TextView textView = (TextView) findViewById(R.id.textViewText);
			textView.setText(text);

			Button buttonOk = (Button) findViewById(R.id.buttonAction);
			buttonOk.setOnClickListener(this);
			buttonOk.setText(ok);

			Button buttonInvite = (Button) findViewById(R.id.buttonInvite);
			buttonInvite.setOnClickListener(this);
			buttonInvite.setText(invite);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonAction:
			this.dismiss();
			if (goBack && context instanceof Activity)
				((Activity) context).onBackPressed();
			break;
		case R.id.buttonInvite:
			this.dismiss();
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.Invitation_subject));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, Constants.PeriWinkleLink);
			context.startActivity(Intent.createChooser(sharingIntent, invite));
			break;
		}
	}
}
