package com.dalsarex.bhramar.nearby.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;

import com.dalsarex.bhramar.nearby.model.GooglePlaces;
import com.dalsarex.bhramar.nearby.model.Place;
import com.dalsarex.bhramar.nearby.model.PlacesList;
import com.dalsarex.bhramar.nearby.ui.LocalMainFragment;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.ui.AlertDialogManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background Async Task to Load Google places
 * */
public class LoadPlaces extends AsyncTask<String, String, String> {

   // Progress dialog
   private ProgressDialog pDialog;

   AlertDialogManager alert = new AlertDialogManager();
   private GooglePlaces googlePlaces;

   // KEY Strings
   public static String KEY_REFERENCE = "reference"; // id of the place
   public static String KEY_NAME = "name"; // name of the place
   public static String KEY_VICINITY = "vicinity"; // Place area name
   public static String KEY_PHONE = "phone"; // phone number of the place
   public static String KEY_DISTANCE = "distance";
   Activity activity;
   ArrayList<HashMap<String, String>> placesListItems = new ArrayList<HashMap<String, String>>();
   ArrayList<Update> newUpdates = new ArrayList<Update>();
   private PlacesList nearPlaces;
   private boolean searchFailed = false;
   private String item;
   private Context context;
   String keyword;
   private Fragment fragment;
   View v;
   /**
    * activity comes from the fragment now; it is null if the fragment is not attached, which turns
    * off the dialog below.
    */
   public LoadPlaces(String item, Context c,String keyword,Fragment fragment2,View v2){
   	this.item = item;
   	context = c;
   	activity = fragment2.getActivity();
   	this.keyword = keyword;
   	this.fragment = fragment2;
   	this.v = v2;
   }
   /**
    * Before starting background thread
    * Show Progress Dialog
    * */
   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // Without an activity no dialog is shown; onPostExecute checks the same condition before
      // dismissing.
      if(activity!=null) {
	      pDialog = new ProgressDialog(activity);
	      pDialog.setMessage(Html.fromHtml("<b>Search</b><br/>Loading Places..."));
	      pDialog.setIndeterminate(false);
	      pDialog.setCancelable(true);
	      pDialog.show();
      }
   }

   /**
    * getting Places JSON
    * */
   protected String doInBackground(String... args) {
      googlePlaces = new GooglePlaces();
 
  try {
        String types = item;
        
      int uid = ProfileServiceManager.getUserIdInSession(context);
      // Default search radius is 5*1000 = 5000, replaced by the saved setting when one exists.
      double radius = 5*1000;
      Settings curntSettings = SettingsDataManager.readSettings(context,uid);
		if(curntSettings!= null)
			radius = curntSettings.getRadius();
      Location locationSource = GpsTracker.getCurrentLocation(context, uid);

        // check if a current location is known
        if(locationSource!=null) {
        // A latitude or longitude of exactly 0 counts as no fix, so no search runs and nearPlaces
        // stays null.
        if(locationSource.getLatitude()!=0 && locationSource.getLongitude()!=0){
             nearPlaces = googlePlaces.search(locationSource.getLatitude(),
                  locationSource.getLongitude(), radius, types);

            }
        }
  }catch(Exception e){
     e.printStackTrace();
     searchFailed = true;
  }
       // Results reach onPostExecute through the nearPlaces field, not through the return value.
       return null;
   }

   /**
    * After completing background task
    * Dismiss the progress dialog and load the details of each place
    * **/
   protected void onPostExecute(String file_url) {
      // dismiss the dialog
      try {
      if(activity!=null) {
	      pDialog.dismiss();
      }
      // With no response the status stays "ZERO_RESULTS" (or "UNKNOWN_ERROR" if the search failed), so nothing is loaded.
      String status = searchFailed ? "UNKNOWN_ERROR" : "ZERO_RESULTS";
      if(nearPlaces!=null) {
      status = nearPlaces.status;
      }

         if (status.equals("OK")) {
            // Successfully got places details
             if (nearPlaces.results != null) {
                // loop through each place
                for (Place p : nearPlaces.results) {
                   HashMap<String, String> map = new HashMap<String, String>();
 
                   // Place reference won't display in listview - it will be hidden
                   // Place reference is used to get "place full details"
                   map.put(KEY_REFERENCE, p.reference);
				try{
				
                // One details task per place; each one adds its row and update to the shared lists
                // when it finishes, so rows arrive in completion order.
                LoadSinglePlaceDetailsAsync lspd = new LoadSinglePlaceDetailsAsync(activity,context, keyword, map, placesListItems, newUpdates, v);
                System.out.println(lspd);
                lspd.execute(p.reference);
				}catch(Exception e) {}
                }
             }
         }

				 // done() runs once all detail tasks have been started, not when they finish; the
				 // cast expects the fragment to be a LocalMainFragment.
				 if (activity instanceof HomeActivity) {
					((LocalMainFragment) fragment).done(status);
				 }
       
   }catch(Exception e) {e.printStackTrace();}

   }

}
