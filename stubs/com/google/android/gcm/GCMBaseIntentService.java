/*
 * A stand-in for GCMBaseIntentService of the Google Cloud Messaging client library (gcm.jar),
 * which no registry serves, so that the app's code runs: an IntentService that turns
 * REGISTRATION and RECEIVE intents into the onRegistered / onUnregistered / onError / onMessage
 * callbacks that the app's GCMIntentService overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Returning true would retry in the library; the stand-in has nothing to retry.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			String messageType = intent.getStringExtra(GCMConstants.EXTRA_SPECIAL_MESSAGE);
			if (GCMConstants.VALUE_DELETED_MESSAGES.equals(messageType)) {
				String total = intent.getStringExtra(GCMConstants.EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
		String unregistered = intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			String oldRegistrationId = GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, oldRegistrationId);
		} else if (GCMConstants.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			onRecoverableError(context, error);
		} else if (error != null) {
			onError(context, error);
		}
	}
}
