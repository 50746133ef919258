package com.dalsarex.bhramar.updates.server;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;

public class  ServiceAutoStarter extends BroadcastReceiver{ 
	
	/**
	 * This static field is shared by every instance of this receiver in the process. It starts at
	 * false again whenever the process is recreated.
	 */
	static boolean serviceIsOn = false;  //intial value of service state is off
	
	@Override

	public void onReceive(Context context, Intent intent) {
     // Any exception here is swallowed, and serviceIsOn keeps whatever value it had reached.
     try{
	      if (intent != null) {
	    	  
	          // "Yes" starts the service, any other value stops it
	          String shouldto = intent.getStringExtra("SETTINGS_CHANGED");
	          Intent i = new Intent(context.getApplicationContext(), GpsTracker.class);
	          if(shouldto!=null){//settings changed, so follow them instead of toggling
	        	if("Yes".equals(shouldto)){
	        		context.getApplicationContext().startService(i);
	        		serviceIsOn = true;
	        	} else {
	        		context.getApplicationContext().stopService(i);
	        		serviceIsOn = false;
	        	}
	          } else {
	        	  
	        	// Without a user in session the toggle is skipped. This return also skips
	        	// rebuilding the notification view below.
	        	if(!ProfileServiceManager.isUserInSession(context)){
	        		return;
	        	}
	            //ok so i dont have settings value
	        	Log.v("ServiceAutoStarter", "CHANGE_SERVICE Not Defined");
	        	// This flips only the state this receiver last requested. It is not read from
	        	// GpsTracker, so it can differ from whether the service is actually running.
	        	if(serviceIsOn)serviceIsOn = false;
	        	else serviceIsOn = true;//this is for simple toggle
	        	
	        	//intial value of service is false must be
	        	//meaning the user clicks on the notification icon to start it
	        	//and so its not defined
	        	
                  
                 if(!serviceIsOn) {
                	 Log.v("ServiceAutoStarter", "Stopping Service");
                	 context.getApplicationContext().stopService(i);
                 } else {
                	 Log.v("ServiceAutoStarter", "Starting Service");
                	 context.getApplicationContext().startService(i);
                 }
	          }
	          	    
	        	//build the notification view
	          RemoteViews notificationView = new RemoteViews(context.getPackageName(),
	        		R.layout.custom_notification_2);
	          
			  notificationView.setImageViewResource(R.id.notifiation_image, R.drawable.bhramarlogo_header);
			  
			  if(serviceIsOn){
				  notificationView.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.ServiceRunning)); 
				  
			  } else {
				  notificationView.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.ServiceStopped)); 
				  
			  }
			  
			  Intent onService = new Intent(context,ServiceAutoStarter.class);			  
			  // The intent targets this receiver and carries no SETTINGS_CHANGED extra, so a tap
			  // always takes the toggle path.
			  PendingIntent p = PendingIntent.getBroadcast(
	                  context, 1002, onService,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			  
		      notificationView.setOnClickPendingIntent(R.id.notification_service_status,
		                  p);
		      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1002,
		    		  new NotificationCompat.Builder(context).setSmallIcon(R.drawable.bhramarlogo_header).setContent(notificationView).build());
	          
	        }
	    }catch(Exception e){
	    	
	    }
	  }
	

}
