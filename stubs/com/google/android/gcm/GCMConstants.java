/*
 * A stand-in for GCMConstants of the Google Cloud Messaging client library (gcm.jar), which no
 * registry serves, so that the app's code runs: the intent actions and extras the stand-in uses.
 */
package com.google.android.gcm;

public final class GCMConstants {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private GCMConstants() {
	}
}
