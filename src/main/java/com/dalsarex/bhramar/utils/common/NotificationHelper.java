/*
 * Builds and posts status-bar notifications that open HomeActivity, with intent extras telling it
 * which screen to show. Each builder method follows the same path: it gets the
 * NotificationManager, fills an Intent with extras, and wraps it in a PendingIntent whose request
 * code is the type. It then builds the notification with the app icon, auto-cancel and a null
 * vibration pattern, and posts it using the type as the notification id. Most of these methods
 * first shorten long text to Constants.NOTIFICATION_MSG_LENGTH plus an ellipsis. Because the same
 * type is both request code and id, a later call with that type replaces the earlier notification
 * and its extras. CancelNotification removes one notification by id, and isAppInForeground checks
 * whether the top running task belongs to this package.
 */
package com.dalsarex.bhramar.utils.common;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.social.model.FriendRequest;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

	/**
	 * Posts a notification that asks HomeActivity to open the inbox. The default notification
	 * sound is always set here, and the text is used at full length.
	 */
	public static  void  notification(Context context,String  messageForNotification  ,int type, int ring, String imgpath){
		NotificationManager mNotificationManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		
		Intent notificationIntent = new Intent(context,HomeActivity.class);
		notificationIntent.putExtra("OPEN_INBOX", true);
		// Type 1 marks the intent with NEAREST. Any other type instead passes the HOME value from
		// the BhramarLogin preferences (default 0) as a DISPLAYMODE string; for example, a stored
		// HOME of 2 gives "2".
		if(type == 1)
			notificationIntent.putExtra("NEAREST", "OK");	
		else {
			int home=0;
			SharedPreferences sharedpreferences = context.getSharedPreferences("BhramarLogin",Context.MODE_PRIVATE);
			home=sharedpreferences.getInt("HOME", 0);

			notificationIntent.putExtra("DISPLAYMODE", ""+home);
		}

		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
		// these new extras, so a tap opens the latest content rather than the extras of an earlier
		// notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.bhramarlogo_header)
		.setContentTitle(context.getText(R.string.BHramarServiceN))
		.setAutoCancel(true).setContentText(messageForNotification);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);

		mBuilder.setVibrate(null);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());
	}

	/**
	 * Opens a post detail. The whole Update object travels in the intent as MyObjDetail, and its
	 * title becomes the notification text.
	 */
	public static  void  notification(Context context,Update  updateForNotification  ,int type, int ring, String imgpath){
		NotificationManager mNotificationManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		
		Intent notificationIntent = new Intent(context,HomeActivity.class);
		notificationIntent.putExtra("OPEN_POST_DETAIL", true);	
		notificationIntent.putExtra("MyObjDetail", updateForNotification);	
		
		String messageForNotification =updateForNotification.getTitle();
		// Titles longer than NOTIFICATION_MSG_LENGTH are cut to that many characters plus "...".
		// For example, if the limit were 40, a 50-character title would show 40 characters and
		// three dots. A null title is left null.
		if(messageForNotification!=null && messageForNotification.length()>Constants.NOTIFICATION_MSG_LENGTH){
			messageForNotification = messageForNotification.substring(0, Constants.NOTIFICATION_MSG_LENGTH)+"...";
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.bhramarlogo_header)
		.setContentTitle(context.getText(R.string.BHramarServiceN))
		.setAutoCancel(true).setContentText(messageForNotification);

		// Sound is set only when ring is 1; any other value gives a notification without sound.
		if(ring == 1){
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
		}

		mBuilder.setVibrate(null);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());
	}
	/**
	 * Opens the friend screen. Type is sent as REQUESTACCEPTED and also serves as request code and
	 * notification id, and the FriendRequest list travels as ISLOADED.
	 */
	public static void generateNotification(Context context,int type, String message, ArrayList<FriendRequest> newAndRefreshedUpdates) {

		NotificationManager mNotificationManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		

		Intent notificationIntent = new Intent(context,HomeActivity.class);

		notificationIntent.putExtra("OPEN_FRIEND_FRAGMENT", true);	
		notificationIntent.putExtra("REQUESTACCEPTED", type);	
		notificationIntent.putExtra("ISLOADED", newAndRefreshedUpdates);	
		if(message!=null && message.length()>Constants.NOTIFICATION_MSG_LENGTH){
			message = message.substring(0, Constants.NOTIFICATION_MSG_LENGTH)+"...";
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.bhramarlogo_header)
		.setContentTitle(context.getText(R.string.app_name))
		.setAutoCancel(true).setContentText(message);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		mBuilder.setVibrate(null);	
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());		
	}
	/**
	 * Opens the message trail screen. TOCKENS is added only when tockens is non-null.
	 */
	public static void generateChatNotification(Context context, String message, String tockens, int type, int ring) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, HomeActivity.class);
		notificationIntent.putExtra("MessagesTrailFragment", true);
		notificationIntent.putExtra("Action", "MessagesTrailFragment");

		// This extra is put before the truncation below, so the activity receives the full text
		// while the notification shows the shortened one.
		notificationIntent.putExtra("MESSAGE", message);
		if (tockens != null) {
			notificationIntent.putExtra("TOCKENS", tockens);
		}
		if (message != null && message.length() > Constants.NOTIFICATION_MSG_LENGTH) {
			message = message.substring(0, Constants.NOTIFICATION_MSG_LENGTH) + "...";
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.bhramarlogo_header)
				.setContentTitle(context.getText(R.string.app_name))
				.setAutoCancel(true).setContentText(message);

		if (ring == 1) {
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
		}

		mBuilder.setVibrate(null);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());
	}

	/**
	 * Shows a notification with only the message count, not the message details.
	 */
	public static void generateChatUpdateNotification(Context context, String message, String tockens, int type, int ring, boolean notfVal) {
		// Unlike generateChatNotification, TOCKENS is put even when null, and NOTIFICATION carries
		// notfVal. TimerIntentService calls this with id 102 and notfVal true.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, HomeActivity.class);
		notificationIntent.putExtra("ConversationsOnAPostFragment", true);
		notificationIntent.putExtra("MESSAGE", message);
		notificationIntent.putExtra("TOCKENS", tockens);
		notificationIntent.putExtra("Action", "ConversationsOnAPostFragment");
		notificationIntent.putExtra("NOTIFICATION", notfVal);
		
		if(message!=null && message.length()>Constants.NOTIFICATION_MSG_LENGTH){
			message = message.substring(0, Constants.NOTIFICATION_MSG_LENGTH)+"...";
		}


		PendingIntent contentIntent = PendingIntent.getActivity(context, type, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.bhramarlogo_header)
		.setContentTitle(context.getText(R.string.app_name))
		.setAutoCancel(true).setContentText(message);


		if(ring == 1){
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
		}

		mBuilder.setVibrate(null);		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());
	}

	/**
	 * Opens the chat screen with only a ChatFragment flag. The message is shown but not passed to
	 * the activity, and sound is always set.
	 */
	public static void generatePendingChatNotification(Context context, String message, String tockens, int type) {
		NotificationManager mNotificationManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context,HomeActivity.class);
		notificationIntent.putExtra("ChatFragment", true);

		if(message!=null && message.length()>Constants.NOTIFICATION_MSG_LENGTH){
			message = message.substring(0, Constants.NOTIFICATION_MSG_LENGTH)+"...";
		}


		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.bhramarlogo_header)
		.setContentTitle(context.getText(R.string.app_name))
		.setAutoCancel(true).setContentText(message);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		mBuilder.setVibrate(null);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());
	}


	/**
	 * Removes the notification posted with notifyId, which is the type given to the builder
	 * methods; for example, 102 clears the chat update summary.
	 */
	public static void CancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

	/**
	 * Uses the same NEAREST or DISPLAYMODE choice as the inbox notification, but flags
	 * ChatFragment, shortens the text and titles it with app_name.
	 */
	public static  void  notificationViewMessages(Context context,String  messageForNotification  ,int type, int ring, String imgpath){
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);		
		Intent notificationIntent = new Intent(context,HomeActivity.class);
		notificationIntent.putExtra("ChatFragment", true);
		
		if(type == 1)
			notificationIntent.putExtra("NEAREST", "OK");	
		else {
			int home=0;
			SharedPreferences sharedpreferences = context.getSharedPreferences("BhramarLogin",Context.MODE_PRIVATE);
			home=sharedpreferences.getInt("HOME", 0);

			notificationIntent.putExtra("DISPLAYMODE", ""+home);
		}
		
		if(messageForNotification!=null && messageForNotification.length()>Constants.NOTIFICATION_MSG_LENGTH){
			messageForNotification = messageForNotification.substring(0, Constants.NOTIFICATION_MSG_LENGTH)+"...";
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.bhramarlogo_header)
		.setContentTitle(context.getText(R.string.app_name))
		.setAutoCancel(true).setContentText(messageForNotification);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);

		mBuilder.setVibrate(null);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(type, mBuilder.build());
	}
	
	/**
	 * This method gives the foreground application status for calling the push notification. 
	 * @param context pass context of activity
	 * @return boolean true  application is running
	 * 				   false application is not running 
	 */
	public static boolean isAppInForeground(Context context) {
        // Asks for only the topmost running task. An empty list returns false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        if (task.isEmpty()) {
            return false;
        }
        // Package names are compared ignoring case, so true means an activity of this app's
        // package is on top.
        return task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
    }

}
