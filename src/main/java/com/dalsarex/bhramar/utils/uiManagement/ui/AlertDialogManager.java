package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalsarex.bhramar.R;

/**
 * Shows a simple alert with a title, a message and an OK button.
 */
public class AlertDialogManager {

	/**
	 * @param status true shows the success icon, false the failure icon, null no icon
	 */
	public static void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null)
			alertDialog.setIcon(status ? R.drawable.icon_accept : R.drawable.fail);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
}
