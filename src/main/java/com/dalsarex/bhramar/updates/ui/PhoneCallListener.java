/*
 * Logs the length of a phone call as an activity on the current update by timing the interval from
 * the phone going off-hook to its return to idle. The listener keeps the start time and a calling
 * flag between callbacks, then sends both timestamps through UpdatesServiceManager with activity
 * type "4".
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.util.Log;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

public class PhoneCallListener extends PhoneStateListener {

	/**
	 * Set on OFFHOOK and cleared once the call is logged, so an IDLE with no call before it sends
	 * nothing.
	 */
	private boolean isPhoneCalling = false;
	Context context;
	BaseFragment fragment;
	long startTime;

	PhoneCallListener(BaseFragment frag, Context cont) {
		this.fragment = frag;
		this.context = cont;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		try {
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// call started
				startTime = System.currentTimeMillis();
				// A second OFFHOOK before IDLE resets startTime to the later moment.
				isPhoneCalling = true;
			}

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (isPhoneCalling) {
					// call ended: log its start and end time
					long endTime = System.currentTimeMillis();
					// fragment must be an UpdateDetailFragment; otherwise the cast throws and
					// the call is not logged.
					UpdatesServiceManager.sendOrLogActivityToServer(fragment
							.getActivity(), ((UpdateDetailFragment) fragment)
							.getDealPro().getUpdateIdOnServer(),
							ProfileServiceManager
									.getUserNameInSession(this.fragment
											.getActivity()),
							"4", String
									.valueOf(startTime), String
									.valueOf(endTime), null, null);
					isPhoneCalling = false;
				}
			}
		} catch (Exception ex) {
			isPhoneCalling = false;
			Log.w("PhoneCallListener", "Could not log call activity", ex);
		}
	}

}
