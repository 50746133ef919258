/*
 * unregister posts regId to the server's unregister path on the calling thread, blocking until the
 * reply, and clears GCMRegistrar's registered-on-server flag on a 2xx status; any exception is
 * only printed.
 */
package com.dalsarex.bhramar.utils.gcmManagement;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dalsarex.bhramar.profile.ui.SettingFragment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the app's server about GCM registration changes.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	/**
	 * Posts regId to <base>/unregister. On a 2xx reply the device is no longer marked as
	 * registered on the server.
	 */
	public static void unregister(final Context context, final String regId) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		try {
			// The multi-argument URI constructor quotes characters not allowed in a path; host and
			// base path come from SettingFragment's static fields.
			String restUrl = new URI("http", SettingFragment.hostUrl,
					SettingFragment.baseUrl + "unregister", null, null).toURL()
					.toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("regId", regId));
			HttpPost httpRequest = new HttpPost(restUrl);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			int resCode = httpResponse.getStatusLine().getStatusCode();
			// A non-2xx status or an exception leaves the registered-on-server flag as it was.
			if (resCode >= 200 && resCode < 300) {
				GCMRegistrar.setRegisteredOnServer(context, false);
			} else {
				Log.e(TAG, "unregister failed with status " + resCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
