/*
 * Handles connectivity broadcasts. When mobile or Wi-Fi is connected or connecting, it loads sync
 * data from file and then sends pending messages through BaseFragment; otherwise it only logs.
 */
package com.dalsarex.bhramar.utils.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

public class NetworkBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo activeNetworkWifi = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Either network is enough. A null NetworkInfo, as for a network type the device
			// lacks, counts as disconnected.
			if ((activeNetwork != null && activeNetwork.isConnectedOrConnecting())
					|| (activeNetworkWifi != null && activeNetworkWifi
							.isConnectedOrConnecting())) {
				Log.i("NET","connectetrue");
				BaseFragment.getSyncDataFromFile(context);
				BaseFragment.sendPendingMessage(context);
			} else {
				Log.i("NET","not connectefalse");
			}

		} catch (Exception e) {
			// Any failure, including a null ConnectivityManager, is printed and swallowed, so the
			// receiver never throws.
			e.printStackTrace();
		}
	}

}
