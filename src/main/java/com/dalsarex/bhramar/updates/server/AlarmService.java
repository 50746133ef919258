/*
 * Handles an alarm broadcast whose extras carry a serialized Update under "MyObjDetail" and an int
 * "UID". Together they look up the stored copy of that update. Only when the stored copy's
 * time-alarm value is the string "true" is the update marked and a notification posted.
 */
package com.dalsarex.bhramar.updates.server;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.NotificationHelper;

public class AlarmService extends BroadcastReceiver {

	private Update dealObject;
	NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle b = intent.getExtras();
		dealObject = (Update) b.getSerializable("MyObjDetail");
		b.getString("DEALID");
		int btnId = b.getInt("UID");
		Update dealPro = UpdatesServiceManager.readUpdate(context, btnId,
				dealObject.getUpdateIdOnServer());
		if ("true".equals(dealPro.getTimeAlarm())) {
			UpdatesServiceManager.markUpdateAsTimeAlarm(context, dealPro, btnId);
			NotificationHelper
					.notification(context, dealPro, dealPro.getId(), 1, null);
		}
	}
}
