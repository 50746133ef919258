/*
 * A stand-in for GCMBroadcastReceiver of the Google Cloud Messaging client library (gcm.jar),
 * which no registry serves, so that the app's code runs: the manifest receiver for the c2dm
 * RECEIVE and REGISTRATION intents, which hands each intent to <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return getDefaultIntentServiceClassName(context);
	}

	static final String getDefaultIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
