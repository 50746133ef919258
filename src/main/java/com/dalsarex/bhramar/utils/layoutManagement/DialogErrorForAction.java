package com.dalsarex.bhramar.utils.layoutManagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

/**
 * Message dialog with one button. When goBack is set (the default), the button also takes the
 * user back from the screen that has nothing to show.
 */
public class DialogErrorForAction extends Dialog implements android.view.View.OnClickListener {

	String text = "";
	String action = "";
	boolean goBack = true;
	Context context;

	public DialogErrorForAction(Context c, String text, String action) {
		this(c, text, action, true);
	}

	public DialogErrorForAction(Context c, String text, String action, boolean goBack) {
		super(c);
		this.text = text;
		this.action = action;
		this.goBack = goBack;
		this.context = c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_error_msg);
			findViewById(R.id.textViewTitle).setVisibility(View.GONE);

			TextView textView = (TextView) findViewById(R.id.textViewText);
			textView.setText(text);

			Button button = (Button) findViewById(R.id.buttonAction);
			button.setOnClickListener(this);
			button.setText(action);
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
		}
	}
}
