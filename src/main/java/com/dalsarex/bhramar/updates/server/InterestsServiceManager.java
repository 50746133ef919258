package com.dalsarex.bhramar.updates.server;

import android.app.NotificationManager;
import android.content.Context;

import com.dalsarex.bhramar.updates.data.InterestsDataManager;
import com.dalsarex.bhramar.updates.model.Interest;
import com.dalsarex.bhramar.utils.common.ValidationException;

import java.util.ArrayList;

public class InterestsServiceManager {


	/**
	 * Toggles the given keyword as an interest of the user in the device DB
	 * and cancels the notification with id 1.
	 * Failures are ignored.
	 */
	public static void toggleInterestInDeviceDb(Context applicationContext,String Interest,int uid){
		try{
			Interest interest = new Interest();
			interest.setKeyword(Interest);
			interest.setUid(uid);
			
			// The keyword and uid are the only fields set on the Interest passed down.
			InterestsDataManager.toggleInterestInDeviceDb(applicationContext, interest);
			NotificationManager notificationManager = 
					(NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 1 is cancelled only after the toggle returns. If the toggle throws, the
			// notification stays.
			notificationManager.cancel(1);
		}catch(Exception e){
		}
	}
	
	/**
	 * Saves the given keyword as an interest of the user in the device DB.
	 * Failures, including validation failures, are ignored.
	 * @throws ValidationException 
	 */
	public static void saveAsInterestInDeviceDb(Context applicationContext,String Interest,int uid) throws ValidationException{
		try{
			Interest interest = new Interest();
			interest.setKeyword(Interest);
			interest.setUid(uid); 
			
			InterestsDataManager.saveAsInterestInDeviceDb(applicationContext, interest);
			
		}catch (ValidationException e) {
		}catch(Exception e){
			
		}
		return;
	}
	
	public static String getLocationOfInterestInDb(Context applicationContext,
			double currentLat, double currentLon,int uid){
		// Passes the position and uid straight through. The returned string comes unchanged from
		// InterestsDataManager.
		return InterestsDataManager.getLocationOfInterestInDb(applicationContext,currentLat,currentLon,uid);
	}
	
	/**
	 * Returns {minLat, maxLat, minLon, maxLon}. The longitude margin (0.001) is ten times the
	 * latitude margin (0.0001). For example, lat 12.9716 gives 12.9715..12.9717, and lon 77.5946
	 * gives 77.5936..77.5956.
	 */
	public static double[] getLatlonMinMaxes(double currentLat, double currentLon){
		double maxLat = currentLat+.0001;
		double minLat = currentLat-.0001;
		double maxLon = currentLon+.001;
		double minLon = currentLon-.001;
		return new double[]{minLat,maxLat,minLon,maxLon};
	}


	/**
	 * Reads all interests of the user from the device DB.
	 */
	public static ArrayList<Interest> readAllInterests(Context applicationContext, int uid) {		
		
		return InterestsDataManager.readAllInterests(applicationContext, uid);
	}
	
	/**
	 * Reads all interest keywords of the user from the device DB.
	 */
	public static ArrayList<String> readAllInterestKeywords(Context applicationContext, int uid) {		
		
		return InterestsDataManager.readAllInterestKeywords(applicationContext, uid);
	}

	public static void updateInterestWiseFreshNumbers(Context applicationContext,
			String matchKeyword, int uid, int totalFreshFound) {
		InterestsDataManager.updateInterestWiseFreshNumbers(applicationContext,matchKeyword,uid,totalFreshFound);
		
	}

	public static int readInterestWiseFreshNumbers(Context applicationContext,
			String matchKeyword, int uid) {
		return InterestsDataManager.readInterestWiseFreshNumbers(applicationContext,matchKeyword,uid);
	}

}
