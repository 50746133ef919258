package com.dalsarex.bhramar.utils.layoutManagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.uiManagement.ui.DialogError;

/**
 * DialogError without a title. When goBack is set (the default), the button also takes the user
 * back from the screen that has nothing to show.
 */
public class DialogErrorForAction extends DialogError {

	boolean goBack = true;
	Context context;

	public DialogErrorForAction(Context c, String text, String action) {
		this(c, text, action, true);
	}

	public DialogErrorForAction(Context c, String text, String action, boolean goBack) {
		super(c, null, text, action);
		this.goBack = goBack;
		this.context = c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.textViewTitle).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.buttonAction && goBack && context instanceof Activity)
			((Activity) context).onBackPressed();
	}
}
