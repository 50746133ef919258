/*
 * app_launched is called once per launch; it keeps its state in the "apprater" preferences: launch
 * count, first-launch time and the dontshowagain flag. It counts the launch, records the first
 * launch time, and shows the dialog once both thresholds are met, committing the editor at the
 * end. The dialog's Rate and No buttons set dontshowagain, which stops all later counting.
 */
package com.dalsarex.bhramar.utils.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalsarex.bhramar.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		// Once the flag is set, launches are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no first launch was recorded yet.
		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}

		// Both must hold: at least 7 launches and at least 3 days (259,200,000 ms) since the
		// first. "Remind me later" changes nothing stored, so the dialog appears again on each
		// later launch.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= dateFirstLaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
			// The same editor is passed so the buttons write through it; the dialog is
			// asynchronous, so the commit below happens before any button is pressed.
			showRateDialog(context, editor);
		}
		editor.commit();
	}

	private static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {
		String appTitle = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate " + appTitle);
		builder.setMessage("If you enjoy using " + appTitle
				+ ", please take a moment to rate it. Thanks for your support!");
		builder.setPositiveButton("Rate " + appTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						String appPackageName = context.getPackageName();
						try {
							// The market: scheme is tried first and the web page is used when no
							// app handles it; NEW_TASK is needed because the context may not be an
							// activity.
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + appPackageName))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} catch (ActivityNotFoundException anfe) {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName))
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						dialog.dismiss();
					}
				});
		builder.setNeutralButton("Remind me later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("No, thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
