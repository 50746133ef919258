/*
 * Shows a dialog with a text box and a send button. Trimmed, non-empty text is encoded and passed
 * to the opening fragment's sendToServer as a Testimonial, together with today's date and a new
 * file in the user's SyncData folder. The dialog then closes.
 */
package com.dalsarex.bhramar.utils.layoutManagement;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user write a testimonial and sends it as a "Testimonial" publication through the
 * fragment that opened the dialog (kept in the SyncData folder while offline).
 */
public class DialogForFeedback extends Dialog implements android.view.View.OnClickListener {

	BaseFragment baseFragment;
	String sendLabel;
	EditText editFeedback;

	public DialogForFeedback(BaseFragment baseFragment, String sendLabel) {
		super(baseFragment.getActivity());
		this.baseFragment = baseFragment;
		this.sendLabel = sendLabel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The title feature has to be requested before setContentView sets the layout.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_feedback);
			editFeedback = (EditText) findViewById(R.id.editFeedback);
			Button button = (Button) findViewById(R.id.buttonSend);
			button.setText(sendLabel);
			button.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.buttonSend)
			return;
		String text = editFeedback.getText().toString().trim();
		// Blank or whitespace-only text shows an error on the field and sends nothing.
		if (text.length() == 0) {
			editFeedback.setError(getContext().getResources().getString(R.string.feedback_hint));
			return;
		}
		String uname = ProfileServiceManager.getUserNameInSession(getContext());
		// The constructor creates the user's SyncData folder under the app's files directory if it
		// is missing.
		FileInternal fileCache = new FileInternal(getContext(), uname + File.separator + "SyncData");
		// The url argument is ignored; the name ends with the user name and the current time in
		// milliseconds, so each send gets its own file.
		File fileName = fileCache.getFile(null, "newTestimonial_" + uname + new Date().getTime());
		// dated today as yyyy/MM/dd, as the diet and exercise screens send theirs
		String publishDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		baseFragment.sendToServer(baseFragment, BaseFragment.encodeString(text), "Testimonial", "Testimonial",
				publishDate, fileName);
		dismiss();
	}
}
