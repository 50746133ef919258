/*
 * A stand-in for GCMRegistrar of the Google Cloud Messaging client library (gcm.jar), which no
 * registry serves, so that the app's code runs. There is no Google service behind it: register()
 * makes a registration id locally (package name and a random UUID) and hands it to the app's
 * <package>.GCMIntentService as a REGISTRATION intent, as the real service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The library checks the device here; the stand-in has no device to check. */
	public static void checkDevice(Context context) {
	}

	/** The library checks the manifest's permissions here; the stand-in checks nothing. */
	public static void checkManifest(Context context) {
	}

	/**
	 * Registers the app: the id (the stored one, or a new local one) reaches
	 * GCMIntentService.onRegistered, which runs on the service's worker thread.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = context.getPackageName() + ":" + UUID.randomUUID().toString();
		}
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, regId);
		startIntentService(context, intent);
	}

	/**
	 * The library releases its retry receiver here; the stand-in holds none.
	 */
	public static void onDestroy(Context context) {
	}

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Clears the stored id and returns the old one.
	 */
	static String clearRegistrationId(Context context) {
		String oldRegId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		return oldRegId;
	}

	static void startIntentService(Context context, Intent intent) {
		intent.setClassName(context, GCMBroadcastReceiver.getDefaultIntentServiceClassName(context));
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
