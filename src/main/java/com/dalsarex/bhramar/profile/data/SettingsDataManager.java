/*
 * Keeps per-user settings in the local "settingTable", keyed by the user's local id in the
 * settingUser column, together with the user's home coordinates stored as text. readSettings needs
 * the user to exist in the profile table, stores a default settings row the first time it finds
 * none, and otherwise fills Settings from the stored row; the two home-location helpers build on
 * it. updateSettings rewrites the row and then passes the home page on to ProfileServiceManager.
 */
package com.dalsarex.bhramar.profile.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;

public class SettingsDataManager {
    
    /**
     * Writes the given settings of the user into the settings table.
     */
    public static void createSettings(Context ctx, Settings settings, User user) {
        // Any exception, including one from a null settings or user, is discarded, so a failed
        // insert goes unnoticed by the caller.
        try {
            ContentValues values = new ContentValues();
            values.put("mode", settings.getUseGPS());
            values.put("settingUser", user.getId());
            values.put("homelatlon", user.getHomeLatLon());
            values.put("minutes", settings.getHomePage());
            values.put("distance", settings.getRadius());
            values.put("ringer", settings.getRing());
            DBHelper.insert(ctx, "settingTable", values);

        } catch (Exception e) {
        }
    }
    /**
     * Returns null when no user with userId exists, which also covers a null ctx because readUser
     * then returns null before ctx is used here.
     */
    public static Settings readSettings(Context ctx, int userId) {
        Settings settings = null;
        User user = null;
        user = ProfileDataManager.readUser(ctx, userId);
        if (user == null) {
            return settings;
        }
        
        SharedPreferences pref = ctx.getSharedPreferences("BhramarLogin", 0);
        int groupOfUser = pref.getInt("GROUP", 0);
        // Group 1 gives home page 1; any other value, including the default 0 when GROUP was never
        // saved, gives 0.
        int assignedHomePage = (groupOfUser == 1) ? 1 : 0;
                                
        Cursor cursor = null;
        try {
            String[] columns = { "distance", "ringer", "mode", "timemode", "homelatlon", "hours", "minutes"};
            String whereClause = "settingUser" + "=" + "'" + userId + "'";
            cursor = DBHelper.query(ctx, "settingTable", columns, whereClause, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                // no settings stored yet for this user: store the defaults
                ContentValues values = new ContentValues(); 
                values.put("settingUser", userId);
                values.put("minutes", assignedHomePage);
                values.put("distance", "55000");
                values.put("ringer", "1");
                values.put("mode", 1);                    
                values.put("homelatlon", "");  
                // The returned Settings is built only from the user and home page; the default
                // distance, ringer and mode written here are not copied into it.
                DBHelper.insert(ctx, "settingTable", values);
                
                settings = new Settings(user, assignedHomePage);
            } else {                    
                settings = new Settings(user, assignedHomePage);

                int index = cursor.getColumnIndex("distance");
                settings.setRadius(cursor.getInt(index));
                
                index = cursor.getColumnIndex("ringer");
                settings.setRing(cursor.getInt(index));
                
                index = cursor.getColumnIndex("mode");
                // mode and minutes are read as text and parsed; a non-numeric value throws, the
                // exception is printed, and the Settings filled up to that point is returned.
                settings.setUseGPS(Integer.parseInt(cursor.getString(index)));
                
                index = cursor.getColumnIndex("minutes");
                settings.setHomePage(Integer.parseInt(cursor.getString(index)));
                
                index = cursor.getColumnIndex("homelatlon");
                String latlonStr = cursor.getString(index); 
                if(latlonStr==null){
                    latlonStr = "";
                }
                settings.getUser().setHomeLatLon(latlonStr);
                
                // Only the first row is used; this advance has no effect on the result.
                cursor.moveToNext();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return settings;
    }
    
    /**
     * Returns the stored home text, or "" when the user or its settings cannot be read or the text
     * is null.
     */
    public static String getDefaultHomeLatlonOfUser(Context ctx, int userId){
        String defaultHome = null;
        Settings settings = SettingsDataManager.readSettings(ctx, userId);
        if(settings==null){
                defaultHome = "";
        }else{
            defaultHome = settings.getUser().getHomeLatLon();
        }
        if(defaultHome==null){
            defaultHome = "";
        }        
        return defaultHome;
    }
    
    
    /**
     * Always returns a Location; its coordinates are set only when the stored text splits into
     * parseable numbers.
     */
    public static Location getDefaultHomeLocationOfUser(Context ctx, int userId){
        String defaultHome = null;
        Settings settings = SettingsDataManager.readSettings(ctx, userId);
        if(settings==null){
                defaultHome = "";
        }else{
            defaultHome = settings.getUser().getHomeLatLon();
        }
        
        Location homeLoc = new Location(LocationManager.GPS_PROVIDER);
        // stored as "lat-lon"
        if(defaultHome!=null && !"".equals(defaultHome) && defaultHome.contains("-")){
            String homeLat = "0";
            String homeLon = "0";
            try{
                // The search starts at index 1 so a leading minus on the latitude is not taken as
                // the separator, and a hyphen right after E or e is skipped as an exponent sign.
                // Example: "-12.5--45.25" splits at index 5 into -12.5 and -45.25; "1.5E-5-3"
                // skips the hyphen at 4 and splits at 6 into 1.5E-5 and 3.
                int sep = defaultHome.indexOf('-', 1);
                while (sep > 0 && Character.toUpperCase(defaultHome.charAt(sep - 1)) == 'E')
                    sep = defaultHome.indexOf('-', sep + 1);
                // With no separator sep is -1 and substring throws, leaving both coordinates
                // untouched; if only the longitude fails to parse, the latitude is already set.
                homeLat = defaultHome.substring(0, sep);
                homeLon = defaultHome.substring(sep + 1);
                homeLoc.setLatitude(Double.parseDouble(homeLat));
                homeLoc.setLongitude(Double.parseDouble(homeLon));
            }catch(Exception e){
                
            }
        }
 
        return homeLoc;
    }
    
    /**
     * Finds the row by the user's local id. If the update throws, saveHomePage is not called, and
     * exceptions from either call are discarded.
     */
    public static void updateSettings(Context ctx,Settings settings){        
        try {
            String whereClause = "settingUser" + "=" + "'" + settings.getUser().getId() + "'";
            ContentValues values = new ContentValues();
            values.put("settingUser", settings.getUser().getId());
            values.put("mode", settings.getUseGPS());
            values.put("minutes", settings.getHomePage());
            values.put("distance", settings.getRadius());
            values.put("ringer", settings.getRing());
            values.put("homelatlon", settings.getUser().getHomeLatLon());
            DBHelper.update(ctx, "settingTable", values, whereClause);
            ProfileServiceManager.saveHomePage(ctx, settings.getHomePage());
        } catch (Exception e) {
        }
    }

}
