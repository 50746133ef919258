/*
 * Central store for the app's shared string keys, table and column names, action and status codes,
 * notification ids, and the mutable static flags and arrays that other code sets at runtime, plus
 * a handful of static helpers. The helpers turn epoch milliseconds into display text (relative
 * ages, clock times that follow the device 12/24-hour setting, and short or full dates), build
 * zero-padded date strings from separate day, month and year ints, and save or load a JSONObject
 * as one line of text. Every member is static, so each non-final field is process-wide state: a
 * value one screen assigns is what every later reader sees until the process restarts. writeToFile
 * and readFromFile pair as writer and reader of the same one-line format; the other helpers need
 * no particular call order.
 */
package com.dalsarex.bhramar.utils.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
	public static final String NOTE_DATE = "Note Date";
	//Graphical View or ListView
	public static final int SHOWGRID = 0;
	public static final int SHOWLIST = 1;
	// Google API project id registered to use GCM.
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Tag used on log messages.
	public static final String TAG = "GCMDemo";

	public static final String NO_MESSAGE = "noMessage";
	// Wait time for GCM
	public static final long WaitTimeForGCM = 15000;//1000*15
	// Display message on the screen
	public static final String DISPLAY_MESSAGE_ACTION =
	"com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	// Parameters appended with DISPLAY_MESSAGE_ACTION Intent
	public static final String EXTRA_MESSAGE = "message";

	public static final String MyObj = "MyObj";
	public static final String PENDING_MESSAGE = "PendingMessage";
	public static final String DEMO_MSG_TEXT="See more Messages";
	/**
	 * Broadcasts a message to be displayed on the screen.
	 */
	public static void displayMessage(Context context, String message) {
		// The text travels as the EXTRA_MESSAGE string extra, which a receiver reads back with
		// getStringExtra(EXTRA_MESSAGE); sendBroadcast returns at once and delivery to matching
		// receivers happens asynchronously, so nothing here waits for the text to appear.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
	
	public static final String NO_TESTS_TOSHOW="No tests to show.";

	/**
	 * Turns a timestamp into a short age label by subtracting it from the current clock and
	 * walking fixed thresholds: under 1 minute gives now, under 2 minutes 1m, under 59 minutes the
	 * whole minutes (45 minutes gives 45m), under 90 minutes 1h, up to 23 hours the whole hours,
	 * under 48 hours 1d, under 30 days the rounded day count or, from 7 days on, a month-and-day
	 * label, and beyond that a month-and-day label that gains the year past 360 days.
	 */
	public static String getTimeAgo(long time, Context ctx) {
		// Values below 10^12 are taken as seconds and scaled, so 1,500,000,000 becomes
		// 1,500,000,000,000 ms; values already at or above the threshold pass through as
		// milliseconds. The product stays below 10^15, far from long overflow.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = new Date().getTime();
		// A future timestamp or a non-positive one, including 0 or any negative input that passed
		// through the scaling, returns now instead of a negative or meaningless age.
		if (time > now || time <= 0) {
			return "now";
		}

		final long diff = now - time;
		String tA;
		if (diff < MINUTE_MILLIS) {
			tA="now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			tA="1m";
		} else if (diff < 59 * MINUTE_MILLIS) {
			int minutes=(int) (diff / MINUTE_MILLIS);
			tA= minutes + "m";
		} else if (diff < 90 * MINUTE_MILLIS) {
			// Covers the gap between 59 and 90 minutes, so 59.5 minutes also shows 1h rather than
			// 59m.
			tA= "1h";
		} else if (diff <= 23 * HOUR_MILLIS) {
			// Integer division truncates: 22 hours 59 minutes shows 22h, exactly 23 hours shows
			// 23h, and 23 hours 50 minutes exceeds the bound and falls through to 1d.
			int hours=(int) (diff / HOUR_MILLIS);
			tA=hours + "h";
		} else if (diff < 48 * HOUR_MILLIS) {
			tA= "1d";
		} else if (diff < (long) (30 * DAY_MILLIS)) {
			// Rounding on a double, unlike the truncation used for minutes and hours, makes 3.6
			// days show 4d, and 6.5 days already rounds to 7, which switches to the date label
			// below.
			int days=(int) Math.round((double) diff / DAY_MILLIS);
			if(days>=7){
			    // The month name and the date itself follow the default locale and time zone,
			    // because each formatter in this method is built without either.
			    SimpleDateFormat shortD = new SimpleDateFormat("MMM d");
				tA=shortD.format(new Date(time));
			}else{
				tA=days + "d";
			}
		} else if (diff < (long) (12 * MONTH)) {
			// Between 30 and 360 days, MONTH being a flat 30 days, only month and day are shown.
			SimpleDateFormat shortD = new SimpleDateFormat("MMM d");

			tA=shortD.format(new Date(time));
		} else if (diff > (long) 12 * MONTH) {
			// Past 360 days the year is appended so that labels a year apart are told apart.
			SimpleDateFormat shortD = new SimpleDateFormat("MMM d,yyyy");

			tA=shortD.format(new Date(time));
		} else {
			// Reached only when diff equals exactly 12 * MONTH, because the two branches above
			// take everything strictly less and strictly greater; it then prints the rounded day
			// count with a space, 360 d.
			int months=(int)Math.round((double) diff / DAY_MILLIS);
			
			tA= months + " d";
		}
		
		return tA;
	}

	/**
	 * Unit sizes in milliseconds used by getTimeAgo and getTimeFormat1; declaration order does not
	 * matter for their use inside the methods above.
	 */
	private static final long SECOND_MILLIS = 1000;
	private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	/**
	 * DAY_MILLIS is 86,400,000 and, unlike its neighbours, is public.
	 */
	public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
	/**
	 * A flat 30 days, 2,592,000,000 ms, not a calendar month, so 12 * MONTH is 360 days.
	 */
	private static final long MONTH = 30 * DAY_MILLIS;
  
	/**
	 * Formats only the clock time of a timestamp, choosing HH:mm or hh:mm a from the device's
	 * 24-hour setting, which is all the context supplies; 14:05 comes out as 14:05 or 02:05 PM,
	 * with the marker text set by the default locale.
	 */
	public static String getTime(long time,Context context)
    {
    SimpleDateFormat shortD;  

    Date dateTime = new Date(time);
    if (DateFormat.is24HourFormat(context))
  	  shortD = new SimpleDateFormat("HH:mm");
    else
  	  shortD= new SimpleDateFormat("hh:mm a");
  
	long today =  dateTime.getTime();
   
	// format receives a long, which DateFormat.format(Object) accepts as a Number of epoch
	// milliseconds, so this formats the same instant as dateTime.
	return shortD.format(today);
	  
    }
  
  
    /**
     * Shows only the clock time when the timestamp falls on the current calendar day, and the day,
     * abbreviated month and time otherwise, honouring the 12/24-hour setting in both cases.
     */
    public static String getTimeOrDate(long time,Context context)
    {
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
    // Today is decided by comparing both instants rendered as dd-MM-yy text in the default time
    // zone, so the test follows calendar days, not a 24-hour window: a stamp from one minute
    // before midnight stops counting as today one minute later.
    boolean isToday=(sdf.format(new Date()).equals(sdf.format( time)));

    SimpleDateFormat shortD;  
    Date dateTime = new Date(time); 
    if(isToday)
  	{
  	 if (DateFormat.is24HourFormat(context))
    	  shortD = new SimpleDateFormat("HH:mm");
      else
    	  shortD= new SimpleDateFormat("hh:mm a");
  	}
     else
      {
	    shortD=new SimpleDateFormat("dd-MM ");
        // For other days the day and abbreviated month precede the time, in 24-hour or 12-hour
        // form as the setting dictates.
        if (DateFormat.is24HourFormat(context))
    	  shortD = new SimpleDateFormat("dd MMM HH:mm");
        else
    	  shortD= new SimpleDateFormat("dd MMM hh:mm a");
      }
	long today =  dateTime.getTime();
   
	return shortD.format(today);
	  
    }
  
    /**
     * Both branches pick the same pattern, so the result is always 12-hour with an AM/PM marker
     * whatever the device setting; in an English locale this matches the text of
     * clinicClosedTimings entries such as 01:00 PM.
     */
    public static String getTimeForAppointmentClinicClose(long time,Context context)
    {
    SimpleDateFormat shortD;  

    Date dateTime = new Date(time);
    if (DateFormat.is24HourFormat(context))
  	  shortD = new SimpleDateFormat("hh:mm a");
    else
  	  shortD= new SimpleDateFormat("hh:mm a");
  
	long today =  dateTime.getTime();
   
	return shortD.format(today);
	  
    }
    /**
     * Labels a timestamp by elapsed 24-hour windows rather than calendar days: under one day gives
     * the clock time, strictly between one and two days gives Yesterday, over two days gives
     * dd/MM/yyyy, and a difference of exactly one or exactly two days falls through to the clock
     * time. A future timestamp makes dif negative and also yields the clock time.
     */
    public static String getTimeFormat1(long time,Context context) {
		java.util.Date date=new java.util.Date(time);
		java.util.Date now = new java.util.Date();
				SimpleDateFormat sdf;
				if(DateFormat.is24HourFormat(context))
					sdf=new SimpleDateFormat("HH:mm");
				else
					sdf=new SimpleDateFormat("hh:mm a");
		    
				long nowLong=now.getTime();
				// Example: a dif of 30 hours lies between 24 and 48 hours and gives Yesterday,
				// while 20 hours gives the clock time even if that moment was on the previous
				// calendar day.
				long dif=nowLong-time;
			
				// This local shadows the class field of the same name and holds the same
				// 86,400,000 value.
				long DAY_MILLIS = 24 * HOUR_MILLIS;
				if(dif<DAY_MILLIS)
					return sdf.format(date.getTime());
				else if(dif>DAY_MILLIS&&dif<(2*DAY_MILLIS))
					return "Yesterday";
				else if(dif>(2*DAY_MILLIS))

					return (new SimpleDateFormat("dd/MM/yyyy")).format(new Date(time))+"";
				else
					return sdf.format(date.getTime());

}

    /**
     * Store listing prefix ending in id=, so a package name appended to it forms the full page
     * address.
     */
    public static final String Update_Application_Link = "https://play.google.com/store/apps/details?id=";

	public static final String OFFLINE_SYNC = "SyncData";

	/**
	 * Starts null; any reader must check for null before indexing until something assigns it.
	 */
	public static String[] urlSet;

	/**
	 * Sector names for getKeywordsMap: OPEN and REALTY produce keyword entries, while HEALTHCARE
	 * and EDUCATION produce an empty map. The field is not final, so the array itself can be
	 * swapped at runtime.
	 */
	public static String[] sectorSets = new String[]{"OPEN", "REALTY", "HEALTHCARE", "EDUCATION"};
	
	public static String TITLE_INVITATION_CAMP = "Request for Visit";

	/**
	 * Returns a new map from an uppercase display label to a lowercase key for the given sector,
	 * matched case-insensitively, so realty yields the same four entries as REALTY. The outer map
	 * is local and rebuilt on every call, so nothing is cached and a caller may change the result
	 * without affecting later calls. An unknown sector, an empty sector or null gives an empty
	 * map; null works because equalsIgnoreCase(null) is false and HashMap accepts a null key.
	 */
	public static HashMap<String, String> getKeywordsMap(String string) {
		HashMap<String, HashMap<String, String>> KEYWORDSMAP = new HashMap<String, HashMap<String, String>>();

		HashMap<String, String> keywords = new HashMap<String, String>();
		// Labels must be unique within a sector, since a second put with the same label overwrites
		// the earlier value.
		if ("OPEN".equalsIgnoreCase(string)) {
			keywords.put("ACCESSORIES", "accessories");
			keywords.put("ART CLASSES", "art");
			keywords.put("BOOKS AND MAGAZINES", "books_magazines");
			keywords.put("CAMPS", "camp");
			keywords.put("CLOTHES", "clothes");
			keywords.put("COFFEE", "coffee");
			keywords.put("DANCE CLASSES", "dance_classes");
			keywords.put("DRAMA CLASSES", "drama");
			keywords.put("ELECTRONICS", "electronics");
			keywords.put("EVENTS AND PARTIES", "events");
			keywords.put("FOOD", "food");
			keywords.put("HEALTH AND FITNESS", "gym");
			keywords.put("HOME AND GARDEN", "home_gardning");
			keywords.put("JEWELLERY", "jewellery");
			keywords.put("NIGHTLIFE", "lounges");
			keywords.put("MOVIES", "movies");
			keywords.put("MUSIC CLASSES", "music_classes");
			keywords.put("RESTAURANTS AND HOTELS", "cook");
			keywords.put("SOCIAL CAUSES", "social");
			keywords.put("SPA AND SALONS", "spa");
			keywords.put("SPIRITUALITY", "spirituality");
			keywords.put("SPORTS CLUBS", "sports_fun");
			keywords.put("SWEETS", "sweets");
			keywords.put("TATTOOS", "tattos");
			keywords.put("TIMEPASS", "timepass");
			keywords.put("TRAVEL", "travel");
			keywords.put("VEHICLES", "vehicles");
		} else if ("REALTY".equalsIgnoreCase(string)) {
			keywords.put("EVENTS", "events");
			keywords.put("NEW LAUNCHES", "newlaunches");
			keywords.put("ANNOUNCEMENTS", "announcements");
			keywords.put("ISSUES", "issues");
		} else if ("EDUCATION".equalsIgnoreCase(string)
				|| "HEALTHCARE".equalsIgnoreCase(string)) {
		} else if ("MATRIMONY".equalsIgnoreCase(string)) {

		}
		// Storing and then fetching under the same key hands back the very keywords instance built
		// above.
		KEYWORDSMAP.put(string, keywords);
		return KEYWORDSMAP.get(string);
	}

	/**
	 * Builds a year/month/day string with month and day padded to two digits by
	 * DecimalFormat("00") and the year printed as given: dd=5, mm=3, yy=7 gives 7/03/05. The month
	 * is used exactly as passed, with no shift from a 0-based month, and values of 100 or more
	 * keep all their digits.
	 */
	public static String serverDateFormatToSend(int dd,int mm, int yy) {
		String publishDate="";

		publishDate= yy+"/"+new DecimalFormat("00").format(mm)+"/"+new DecimalFormat("00").format( dd);

		return publishDate;

	}
	/**
	 * Same layout as serverDateFormatToSend plus a space and hh:min, each padded to two digits:
	 * dd=5, mm=3, yy=7, hh=9, min=4 gives 7/03/05 09:04. There is no AM/PM marker, so 9 and 21
	 * print as 09 and 21.
	 */
	public static String serverDateTimeFormatToSend(int dd,int mm, int yy,int hh,int min) {
		String publishDate="";

		publishDate= yy+"/"+new DecimalFormat("00").format(mm)+"/"+new DecimalFormat("00").format( dd)+" "+
				new DecimalFormat("00").format(hh)+":"+new DecimalFormat("00").format(min);
		return publishDate;

	}
	/**
	 * Gives day, full month name and four-digit year separated by hyphens, with the month spelled
	 * out in the default locale; the output depends only on the timestamp, the default locale and
	 * the default time zone.
	 */
	public static String gettDateFormat(long time, Context context) {
		SimpleDateFormat sdf;

		java.util.Date date=new java.util.Date(time);
		sdf=new SimpleDateFormat("dd-MMMM-yyyy");
		return sdf.format(date.getTime());
	}

	/**
	 * Saves jsonObj as a single line of text in a file named fileName inside a FileCache scoped to
	 * the user name in the current session, replacing any earlier content because FileWriter opens
	 * without append. JSONObject.toString emits no line breaks and escapes any inside string
	 * values, which is what lets readFromFile parse the file line by line. A null object writes
	 * nothing, and exceptions are printed and swallowed, so the caller gets no sign that a save
	 * failed.
	 */
	public static void writeToFile(JSONObject jsonObj, Context context, String fileName) {
		if (jsonObj != null) {
			try {
				FileCache fileCache = new FileCache(context, ProfileServiceManager.getUserNameInSession(context));
				if (fileCache != null) {
					File file = fileCache.getFile(null, fileName);
					// A null file skips the write without any message.
					if (file != null) {
						FileWriter jsonFileWriter = null;
						try {
							jsonFileWriter = new FileWriter(file);
							jsonFileWriter.write(jsonObj.toString());
							// flush pushes buffered characters out before close, and close runs in
							// finally so the handle is released even when write throws.
							jsonFileWriter.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (jsonFileWriter != null)
									jsonFileWriter.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				// Catches exceptions from constructing the FileCache or resolving the session user
				// name, as well as anything else thrown above.
				e.printStackTrace();
			}
		}
	}

	// Parses each line as JSON and returns the last one; null on read or parse errors
	public static JSONObject readFromFile(String fileName) {
		BufferedReader br = null;
		// Starting from an empty object means an empty file returns {} rather than null; a blank
		// line, however, makes the JSONObject constructor throw and the call returns null.
		JSONObject myJson = new JSONObject();
		try {
			// fileName is opened directly as a path, unlike writeToFile, which resolves its name
			// through FileCache; a missing file raises FileNotFoundException, an IOException, and
			// gives null.
			br = new BufferedReader(new FileReader(fileName));
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				// Each line replaces the previous result, so only the last line survives, yet a
				// malformed earlier line still aborts the whole read with null.
				myJson = new JSONObject(sCurrentLine);
			}
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			// The finally block runs even after the early null returns, so the reader is closed on
			// every path that opened it.
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return myJson;
	}

	/**
	 * Hides the on-screen keyboard using the window token of whichever view currently has focus in
	 * the activity.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags value 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so the keyboard
			// is hidden even when the user opened it explicitly.
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			// no focused view, nothing to hide
		}
	}

	/**
	 * Shows a message-only dialog with the launcher icon and one OK button; setCancelable(true)
	 * also lets back dismiss it. stringId must name a string resource, or getString throws
	 * Resources.NotFoundException before any dialog appears. As with any AlertDialog, call on the
	 * main thread while the activity window is still attached.
	 */
	public static void showAlert(Activity context, int stringId) {
		new AlertDialog.Builder(context)
				.setMessage(context.getResources().getString(stringId))
				.setCancelable(true)
				.setIcon(R.drawable.logo_launcher)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// cancel dismisses the dialog and would also fire a cancel listener,
						// though none is set here.
						dialog.cancel();
					}
				}).create().show();
	}

	public static void showAlert(Activity context) {
		// Convenience form that shows the contact_coordinator string.
		showAlert(context, R.string.contact_coordinator);
	}

	public static final String FB_APP_ID = "YOUR_FB_APP_ID";

	public static String APPVERSION="appVersion";
	
	
	public final static String APPKEY_POST = "ANDROID";
	/**
	 * Ends with &appVersion=v, so a version appended directly completes a second query parameter:
	 * adding 1.2 gives ANDROID&appVersion=v1.2. APPKEY_POST holds the plain value without that
	 * suffix.
	 */
	public static String APPKEY_ANDROID = "ANDROID&appVersion=v";
	
	public static final String ACCEPTED = "1";
	public static final String WAITINGFORRESULT = "0";

	/**
	 * Because groupNumber is a non-null literal, showPassword is false, isBhramarForGroup is true
	 * and getOpenUpdates is the text false; all three are fixed at class initialisation, and
	 * setting groupNumber to null would flip them together.
	 */
	public static final String groupNumber="-1";

	public static final boolean showPassword = groupNumber==null;



	public static final boolean isBhramarForGroup=groupNumber!=null;





	public static final String getOpenUpdates=groupNumber==null?"true":"false";

	public static String PROVIDER_NAME = "Dr. Mehra";
	public static String PROVIDER_NAME_TAG = "DRMEHR";

	/**
	 * The database file name is not final, and the integer versions below rise by one per entry
	 * from 1 to 5; the first two are also non-final and can be reassigned.
	 */
	public static String DATABASE_NAME = "FFDDB.sqlite";
	public static int DATABASE_FFD_181214 = 1;
	public static int DATABASE_FFD_24032015 = 2;
	public static final int DATABASE_FFD_16072015 = 3;
	public static final int DATABASE_FFD_21072015 = 4;
	public static final int DATABASE_FFD_28072015 = 5;

	public static String TITLE_Detail = "Your Freedom Chart";
	public static String TITLE_ProfileEdit = "About You";
	public static String TITLE_ProfileEditBackground = "About Your Diabetes";
	public static String TITLE_ProfileEditMore = "More About You";
	public static String TITLE_ProfileTest="Your Test Reports";
	public static String TITLE_Appointment="Appointment";
	

	public static String BLANK_MSG_TEXT = "New Message";

	public static final int STORE_NAME_LENGTH = 36;
	public static final int TITLE_NAME_LENGTH = 36;
	public static final int NOTIFICATION_MSG_LENGTH = 48;
	public static final String FILE_DETAIL = "DETAILS";
	public static final String FILE_PATIENT = "PATIENTS";
	public static final String FILE_COPF = "COPF";
	public static final String FILE_FRIENDS = "FRIENDS";
	public static final String FILE_FAV = "FAV";
	public static final String FILE_MTF = "MTF_";
	public static final String FILE_HashmapUpdate = "UpdateHashmap";

	public final static String COPF = "ConversationsOnAPostFragment";
	public final static String MTF = "MessagesTrailFragment";


	/**
	 * Android replaces a posted notification that reuses an id, so these ids and
	 * NOTIFICATION_ID_NEARBY_ALERT must stay distinct; 0 and 1 sit apart from the 100 to 103
	 * block.
	 */
	public final static int NOTIFICATION_ID_NEW_UPDATES=0;
	public final static int NOTIFICATION_ID_FRIEND_REQUEST_FETCH=100;
	public final static int NOTIFICATION_ID_CHAT_TRAIL=101;
	public final static int NOTIFICATION_ID_VIEW_CONVERSATIONS=102;
	public final static int NOTIFICATION_ID_CONVERSATIONS_UPDATES=103;

	/**
	 * Stored as the text true, not a boolean, so it is compared as a string.
	 */
	public static final String isActiveInGroupDefault = "true";
	public static final String SETTINGS_CHANGED = "SETTINGS_CHANGED";
	public static final String INBOX_ACTIVITY = "inbox_activity";
	public static final String TABLE_USERS = "registrationTable";
	public static final String TABLE_SETTINGS = "settingTable";
	public static final String TABLE_PUSH = "pushNotificationTable";
	public static final String TABLE_UPDATES = "dealTable";
	public static final String TABLE_FRIENDS = "friendsTable";
	public static final String TABLE_INTERESTS = "interestTable";
	public static final String TABLE_LOYALTY = "loyaltyTable";
	public static final String TABLE_GROUPS = "groupTable";
	public static final String TABLE_MESSAGE = "messageTable";
	public static final String TABLE_CONVERSATIONS = "conversationTable";
	public static final String TABLE_SYNCH = "SynchTable";
	public static final String TABLE_FAVORITE_MESSAGES="favMessageTable";

	public static final int NOTIFICATION_ID_NEARBY_ALERT = 1;

	public final static String CONST_STR_GROUPFILE_NAME = "groups";

	public static final String SELECTED_INTEREST = "selectedInterest";
	public static final String SELECTED_CATEGORY = "selectedCategory";
	public static final String SELECTED_PROVIDER = "selectedProvider";
	public static final String APP_PREFERENCES_ORDERID="UserMode";

	public static final String APP_PREFERENCES_MESSAGE_COUNT="MessageCount";
	public static final String MESSAGE_COUNT="1000"; 
	public static final String CACHE_DIR_NAME = "Bhramar";

	public static final String APP_PREFERENCES_LOGIN="BhramarLogin";

	public static final String CHOOSE_CATEGORY = "Choose Category";
	public static final String CHOOSE_GROUP = "Choose Group";
	public static final String CHOOSE_ORGANISATION="Choose Recepients";
	public static final String CAMP_REQUEST_MSG = "Camp Request";

	public static final String USER_ID = "uid";
	public static final String DEALID = "DEALID";
	public static final String GET_JSON = "Getting remote JSON...";

	public static final String SUBJECT = "SUBJECT";
	public static final String MSG = "MSG";
	public static final String MSG1 = "MSG1";

	public static final String NONE="none";
	/**
	 * Generic action codes are the strings 0 to 6, with -1 kept for NOPRIORACTION outside that
	 * range; as strings they compare with equals, not ==.
	 */
	public static final String GENERIC_ACTION_CLEAR_ALL="0";
	public static final String GENERIC_ACTION_REFRESH="1";
	public static final String GENERIC_ACTION_INVITE_BHRAMAR="2";
	public static final String GENERIC_ACTION_ADD_MEMBERSHIP="3";
	public static final String GENERIC_ACTION_REMOVE_MEMBERSHIP="4";
	public static final String GENERIC_ACTION_NEARBY="5";
	public static final String GENERIC_ACTION_FEATURED_UPDATE="6";
	public static final String NOPRIORACTION="-1";

	/**
	 * Deal action codes run 0 to 11 as strings and share their text with the generic action codes,
	 * so a value such as 2 means different actions depending on which set it came from.
	 */
	public static final String DEAL_ACTION_REVIEW = "0";
	public static final String DEAL_ACTION_VIEW = "1";
	public static final String DEAL_ACTION_SHARE_BHRAMAR = "2";
	public static final String DEAL_ACTION_SHARE_SOCIAL = "3";
	public static final String DEAL_ACTION_CALL = "4";
	public static final String DEAL_ACTION_MAP = "5";
	public static final String DEAL_ACTION_VIDEO = "6";
	public static final String DEAL_ACTION_WEBSITE = "7";
	public static final String DEAL_ACTION_AVAIL = "8";
	public static final String DEAL_ACTION_HOT = "9";
	public static final String DEAL_ACTION_DELETE = "10";
	public static final String DEAL_ACTION_SAVE = "11";

	/**
	 * Event answers continue the numbering at 12 to 14, but as ints rather than strings like the
	 * deal actions.
	 */
	public static final int EVENT_YES = 12;
	public static final int EVENT_NO =13 ;
	public static final int EVENT_MAY_BE =14 ;

	public static final String ALL = "All";
	public static final String OTHERS = "Others";

	public static final String COL_ID = "id";
	/**
	 * COL_FID_ON_SERVER and COL_IID_ON_SERVER hold the same text, idOnServer, so both name one
	 * column or key; editing one constant does not change the other.
	 */
	public static final String COL_FID_ON_SERVER = "idOnServer";
	public static final String COL_IID_ON_SERVER = "idOnServer";

	public static final String COL_NAME="name";
	public static final String COL_PROFILE="profile";
	public static final String COL_PROFESSION="profession";
	public static final String COL_EDUCATION="education";
	public static final String COL_GENDER="gender";
	public static final String COL_AGE="age";

	public static final String COL_EMAIL_ID="emailId";
	public static final String COL_MOBILE_NUMBER="mobileNumber";

	/**
	 * The city value is stored under the key address.
	 */
	public static final String COL_CITY="address";
	public static final String COL_PIN="pin";

	public static final String COL_HOME_LATLON="homelatlon";

	public static final String COL_DESIGNATION = "designation";
	public static final String COL_WORKSPACE = "organizationName";

	public static final String COL_GROUP_NAME = "groupname";
	public static final String COL_ROLE= "role";
	public static final String COL_PRIVACY = "privacy";
	/**
	 * Same text as COL_DEAL_CATEGORY below, category.
	 */
	public static final String COL_KEYWORD= "category";

	public static final String COL_UPDATE= "update";

	public static final String COL_NUMNEW= "newUpdates";
	public static final String COL_NO_FRIENDS_ACTED_ON_UPDATE="friendsWhoActedOnUpdate";

	public static final String COL_GROUP_ID="groupid";
	public static final String COL_GROUP_USERID="groupuserid";
	public static final String COL_GROUP_ADMIN="groupAdmin";
	public static final String COL_GROUP_ROLE="groupRole";
	public static final String COL_CANPOST_FOR_GROUP="canPostForGroup";


	public static final String COL_FRIEND_NAME="friendname";
	public static final String COL_FRIEND_USER_NAME="friendusername";
	public static final String COL_FRIEND_ID="friendid";
	public static final String COL_FRIEND_GRPID = "friendgrpid";
	public static final String COL_FRIEND_GROUP = "friendgroup";

	public static final String COL_FRIEND_MOB="friendmob";
	public static final String COL_FRIEND_EMAIL="friendmail";
	public static final String COL_FRIEND_MOBILE_NUMBER="friendMobileNumber";

	public static final String COL_PROFILE_IMAGE = "pImage";

	public static final String COL_SETTINGS_DISTANCE="distance";
	/**
	 * Default stored as text, 55000, next to its column name; COL_SETTINGS_REGULAR_RING_VALUE
	 * likewise stores 1 as text.
	 */
	public static final String COL_SETTINGS_DISTANCE_VALUE="55000";
	public static final String COL_SETTINGS_HOMEPAGE="minutes";
	public static final String COL_SETTINGS_HOURS="hours"; 
	public static final String COL_SETTINGS_MODE="mode";
	public static final String COL_SETTINGS_TIMEMODE="timemode";
	public static final String COL_SETTINGS_REGULAR_RING="ringer";
	public static final String COL_SETTINGS_REGULAR_RING_VALUE="1";

	public static final String COL_DEAL_ID = "dealid";
	public static final String COL_DEAL_TITLE = "dealtitle";
	public static final String COL_DEAL_TYPE = "type";
	public static final String COL_DEAL_KEYWORDS="dealkeywords";
	public static final String COL_DEAL_KEYWORD_MATCHED="keywordMatched";
	public static final String COL_DEAL_CATEGORY = "category";
	public static final String COL_DEAL_LOCATION="deallocation";
	public static final String COL_DEAL_LAT="deal_lat";
	public static final String COL_DEAL_LON="deal_lon";
	public static final String COL_DEAL_RATING="dealrating";
	public static final String COL_NO_REVIEWS="noOfReviews";
	public static final String COL_DEAL_IS_SHAREABLE="isShareable";
	public static final String COL_DEAL_IS_REVIEWABLE="isReviewable";
	public static final String COL_DEAL_IS_DISCUSSABLE="isDiscussable";
	public static final String COL_DEAL_STATUS="dealStatus";
	public static final String COL_DEAL_DETAIL="dealdetail";
	public static final String COL_DEAL_PRICE="dealprice";
	public static final String COL_DEAL_MRP="dealmrp";
	public static final String COL_DEAL_BRAND="dealbrand";
	public static final String COL_DEAL_ADDRESS="deal_address";
	public static final String COL_DEAL_EMAIL="deal_email";
	public static final String COL_DEAL_PHONENUMBER="deal_phonenumber";
	public static final String COL_DEAL_PHONENUMBER1="deal_phonenumber1";
	public static final String COL_DEAL_PHONENUMBER2="deal_phonenumber2";

	public static final String COL_DEAL_TIME="dealDownTime";
	public static final String COL_DEAL_SHARINGTEXT="deal_sharingtext";

	public static final String COL_DEAL_IMG_PATH="dealimgpath";
	public static final String COL_DEAL_CREATOR="creator";

	public static final String COL_DEAL_WEBSITE="deal_website";
	public static final String COL_DEAL_RINGBELL="ring";
	public static final String COL_DEAL_POINTS="dealpoints";
	public static final String COL_DEAL_TIME_ALARM="timealarm";
	public static final String COL_DEAL_ALERT_DATE="alertdate";
	public static final String COL_DEAL_SAVE="dealSave";
	public static final String COL_COUPON_CODE="couponcode";
	public static final String COL_DEAL_CONTACT_EMAIL="contactEmail";

	public static final String COL_IS_UPLOADABLE="uploadable";
	public static final String COL_IS_OF_INTEREST="isOfInterest";
	public static final String COL_IS_EVENT="isEvent";
	public static final String COL_DEAL_EVENT_START_DATE="eventStartDate";
	public static final String COL_DEAL_EVENT_END_DATE="eventEndDate";
	public static final String COL_START_TIME="starttime";
	public static final String COL_END_TIME="endtime";
	public static final String COL_START_DATE="startDate";
	public static final String COL_END_DATE="endDate";
	public static final String COL_IS_UNIQUE_COUPON="uniqueCoupon";

	public static final String COL_IS_VIDEO_EXTERNAL="isVideoExternal";
	public static final String COL_VIDEO_PATH="videoPath";
	public static final String COL_DEAL_NUMBER_OF_IMG="numberOfImages";

	public static final String COL_INTEREST_ID="primarykey";
	public static final String COL_INTEREST_ID_ON_SERVER="interestId";

	public static final String COL_IS_ACTIVE = "isActive";

	public static final String COL_IS_HOT = "isHot";
	public static final String COL_IS_CLOSED_GROUP = "isClosedGroupe";

	public static final String COL_UID_ON_SERVER = "uidOnServer";
	/**
	 * Same text, uid, as USER_ID above.
	 */
	public static final String COL_USER_ID = "uid";
	public static final String COL_GCM_REGISTRATION_ID = "gcmRegId";
	public static final String COL_AGENT_NAMES = "agentsName";

	public static final String COL_LOYALTY_ID = "loyaltyId";
	public static final String COL_LOYALTY_NAME = "loyaltyName";
	public static final String COL_LOYALTY_PLACE = "loyaltyPlace";


	public static final String COL_PUSH_UID="pushUId";
	public static final String COL_PUSH_TYPE="pushType";
	public static final String COL_PUSH_MSG="pushMsg";
	public static final String COL_PUSH_TIME="pushTime";


	public static final String COL_POINTS="totalPoints";

	public static final String COL_USER_ID_SET="settingUser";
	public static final String COL_SETTING_ID="settingId";


	public static final String COL_ACTION_ID="action_id";
	public static final String COL_ALERTMODE="alertMode";

	public static final String COL_EVENT_ACTION="eventAction";

	public static final String COL_ADDINFO="additionalinfo";
	public static final String COL_ADDINFO1="additionalinfo1";

	// Conversation table columns
	public static final String COL_CONVERSATION_ID_LOCAL_PK = "convoIdPK";
	/**
	 * Several conversation names equal message-table names below: updateIdOnServer,
	 * userIdOnServer, title, imagePath, participants, maxGroupSize and progressLevel, and
	 * messageIdOnServer here equals COL_MSG_ID_ON_SERVER.
	 */
	public static final String COL_CONVERSATION_ID_ON_SERVER = "convoIdOnServer";
	public static final String COL_CONVERSATION_MSG_ID_PK = "messageIdPK";
	public static final String COL_CONVERSATION_MSG_ID_ON_SERVER = "messageIdOnServer";
	public static final String COL_CONVERSATION_UPDATE_ID_ON_SERVER = "updateIdOnServer";
	public static final String COL_CONVERSATION_ORDER_ID_ON_SERVER = "orderIdOnServer";
	public static final String COL_CONVERSATION_USER_ID_ON_SERVER = "userIdOnServer";
	public static final String COL_CONVERSATION_USER_NAME = "userName";
	public static final String COL_CONVERSATION_USER_FULL_NAME = "userFullName";
	public static final String COL_CONVERSATION_USER_EMIALADDRESS = "userEmailAddress";
	public static final String COL_CONVERSATION_USER_MOBLIE = "userMobileNumber";
	public static final String COL_CONVERSATION_USER_LAST_UPDATED_PROFILE_TIME = "userLastUpdatedProfileTime";
	public static final String COL_CONVERSATION_GROUP_OTHER_PHONE_NO = "otherPhoneNumber";
	public static final String COL_CONVERSATION_PARTICIPANTS = "participants";
	public static final String COL_CONVERSATION_MSG_MAX_GROUP_SIZE = "maxGroupSize";
	public static final String COL_CONVERSATION_TITLE = "title";
	public static final String COL_CONVERSATION_TEXT = "text";
	public static final String COL_CONVERSATION_IMAGE_PATH = "imagePath";
	public static final String COL_CONVERSATION_STORE_NAME = "storeName";
	public static final String COL_CONVERSATION_POSTED_AT = "postedAt";
	public static final String COL_CONVERSATION_READ_STATUS = "readStatus";
	public static final String COL_CONVERSATION_BADGE_SIZE = "badgeSize";
	public static final String COL_CONVERSATION_PROGRESS_LEVEL = "progressLevel";

	// Message table columns
	public static final String COL_MSG_ID_LOCAL_PK = "msgIdPK";
	public static final String COL_MSG_ID_ON_SERVER = "messageIdOnServer";
	public static final String COL_MSG_TEMP_MSG_ID = "tempMsgId";
	public static final String COL_MSG_CONVERSATION_ID_ON_SERVER = "conversationIdOnServer";
	public static final String COL_MSG_UPDATE_ID_ON_SERVER = "updateIdOnServer";
	public static final String COL_MSG_UPDATE_ORDER_ID = "updateOrderId";
	public static final String COL_MSG_USER_ID_ON_SERVER = "userIdOnServer";
	public static final String COL_MSG_TITLE = "title";
	/**
	 * Capitalised Text, unlike text for conversations; SQLite matches column names regardless of
	 * case, but as a JSON or map key the case must match exactly.
	 */
	public static final String COL_MSG_TEXT = "Text";
	public static final String COL_MSG_IMAGE_PATH = "imagePath";
	public static final String COL_MSG_IS_LOCAL_IMAGE = "isLocalImage";
	public static final String COL_MSG_BYTE_ARRAY = "byteArray";
	public static final String COL_MSG_MSG_STATUS = "msgStatus";
	public static final String COL_MSG_CREATED_DATE = "createdDate";
	public static final String COL_MSG_SERVER_CREATED_DATE = "serverCreatedDate";
	public static final String COL_MSG_SENT_DATE = "sentDate";
	public static final String COL_MSG_RCVD_DATE = "rcvdDate";
	public static final String COL_MSG_DATE_HEADER = "dateHeader";
	public static final String COL_MSG_ARCHIVE_START = "archiveStart";
	public static final String COL_MSG_FAV_STATUS_WITH_VIEWER = "favStatusWithViewer";
	public static final String COL_MSG_FRIEND_NAME = "friendName";
	public static final String COL_MSG_FRIENDS_NAME = "friendsName";
	public static final String COL_MSG_FRIEND_USER_NAME = "friendUserName";
	public static final String COL_MSG_FRIEND_ADDRESS = "friendAddress";
	public static final String COL_MSG_FRIEND_EMAIL_ADDRESS = "friendEmailAddress";
	public static final String COL_MSG_FRIEND_MOBILE_NUMBER = "friendMobileNumber";
	public static final String COL_MSG_FRIEND_LAST_UPDATED_PROFILE_TIME = "friendLastUpdatedProfileTime";
	public static final String COL_MSG_PARTICIPANTS = "participants";
	public static final String COL_MSG_MAX_GROUP_SIZE = "maxGroupSize";
	public static final String COL_MSG_POSTED_AS = "PostedAs";
	public static final String COL_MSG_PRODUCT_NAME = "productName";
	public static final String COL_MSG_PROVIDER_NAME = "providerName";
	public static final String COL_MSG_PUBLICATION = "publication";
	public static final String COL_MSG_PROGRESS_LEVEL = "progressLevel";

	public static final String ACTION = "Action";
	/**
	 * The value is spelled with three s characters; anything matching on it must use the constant
	 * or this exact text.
	 */
	public static final String ADDRESS = "Addresss";
	public static final String CALL_US = "Call Us";
	public static final String REVIEW = "Review";

	public static final String INVITATION1 = "Invitation1";
	public static final String INVITATION2 = "Invitation2";
	public static final String INVITATION3 = "Invitation3";
	public static final String INVITATION4 = "Invitation4";
	public static final String INVITATION5 = "Invitation5";
	public static final String INVITATION6 = "Invitation6";
	public static final String INVITATION7 = "Invitation7";
	public static final String INVITATION8 = "Invitation8";
	public static final String INVITATION9 = "Invitation9";

	public static final String PRESCRIPTION0 = "Prescription0";
	public static final String PRESCRIPTION1 = "Prescription1";
	public static final String PRESCRIPTION2 = "Prescription2";
	public static final String PRESCRIPTION3 = "Prescription3";
	public static final String PRESCRIPTION4 = "Prescription4";
	public static final String PRESCRIPTION5 = "Prescription5";

	public static final String Diet_Plans_SEE = "Current Diet Plan";

	/**
	 * A three-character marker; neither # nor @ is special in regular expressions, so String.split
	 * on it splits on the literal text.
	 */
	public static final String XML_TAG = "#@#";

	public static final String COL_DETAILS_XML = "detailsXml";

	public static final String COL_MENTOR = "mentor";
	public static final String COL_STORE = "store";

	public static final String COL_DEAL_PRODUCTNAME = "dealProductName";
	public static final String COL_DETAIL_REGIONAL = "detailRegional";
	public static final String COL_TITLE_REGIONAL = "titleRegional";
	public static final String COL_ADDRESS_REGIONAL = "addressRegional";
	public static final String COL_STORE_NAME_REGIONAL = "storeNameRegional";
	public static final String COL_PRODUCT_NAME_REGIONAL = "productNameRegional";

	public static final String COL_BRAND = "brand";
	public static final String COL_MARITAL = "marital";

	/**
	 * Status codes are strings that overlap across groups: 2 is both requested and rejected by me,
	 * 5 is both the free-slot status and requested by friend, and STATUS_YES 4 and STATUS_NO 3
	 * reuse request codes, so a check must know which group a value belongs to.
	 */
	public final static String FREETIMESLOT_APPOINTMENT_STATUS = "5";
	public final static String STATUS_REQUESTED = "2";
	public final static String STATUS_DONE = "1";
	public final static String STATUS_CANCEL = "0";

	public final static String REJECTED_BY_ME ="2";
	public final static String REJECTED_BY_FRIEND ="3";
	public final static String REQUESTED_BY_ME ="4";
	public final static String REQUESTED_BY_FRIEND ="5";

    /**
     * Parallel arrays of 12 entries: the key at index i goes with the display name at the same
     * index, such as kFT with KFT, so entries must be added, removed or reordered in both
     * together.
     */
    public static String[] TestNameAll_TAG={"hba1c","fastingPP","totalChol","vitb12","vitd3","kFT","tFT","lFT","urine","iron","hemoglobin","bP"};
	public static String[] TestNameAll={"Hba1c","Fasting PP","Total Chol","Vit b12","Vit d3","KFT","TFT","LFT","Urine","Iron","Hemoglobin","BP"};

	/**
	 * Plain static feature switches, all false except HasCreateOrder; nothing here persists them,
	 * so they return to these defaults whenever the process restarts.
	 */
	public static boolean isAutoRegistered=false;
	public static boolean isVitals=false;
	public static boolean isDiet=false;
	public static boolean isExercise=false;
	public static boolean isMedicine=false;
	public static boolean isAppointment=false;
	public static boolean isCampOrganization=false;
	public static boolean isMealPlan=false;
	public static boolean isAppearance=false;
	public static boolean isTests=false;
	public static boolean isReport=false;
	public static boolean showButtonOfApppointment=false;
	public static boolean showButtonOfInvitation=false;
	public static boolean showPostUpdate=false;
	public static boolean HasCreateOrder=true;
	public static boolean isCDC=false;
	public static boolean isLabView = false;
	public static boolean isBloodBank = false;
	public static boolean HasDetailProfile=false;
	public static boolean HasProfilePublicCheck=false;
	public static boolean HasMyGroupMember=false;
	public static boolean HasGroupChat=false;

	public static boolean HasDetailChat=false;
	public static boolean HasVitalClick=false;
	public static boolean HasPatientProgressLevel=false;
	public static boolean isFAQ=false;

	public static final String MAP="Map";
	public static final String WEBSITE = "Website";

	public static final String Add_Prescription="Add Prescription";
	public static final String Current_Tests="Current Tests";


	public static final String Exercise="Exercise";
	public static final String Diet="Diet";
	public static final String Add_Diet_Plans=" Add Diet Plan";

	//Test keys
	public static final String TEST1 ="Test1";
	public static final String TEST2="Test2";
	public static final String TEST3 ="Test3";
	public static final String TEST4 ="Test4";
	public static final String TEST5="Test5";

	public static final String Exercise_Title="What I exercised today";
	public static final String Diet_Title="What I ate today";

	public static final String TEST_DATE="Test Date";

	public static final String COL_LASTNAME="lastName";

	public static final String COL_ORDER_ID="orderId";

	public static final String COL_LATTITUDE="lattitude";
	public static final String COL_LONGITUDE="longitude";

	public static final String COL_LOCATION="location";

	public static final String COL_USER_NAME="userName";
	public static final String COL_PASSWORD="password";
	public static final String PREFS_SLIDER_POSITION="prefrenceSlider";

	/**
	 * These arrays, like listTestsForReports, medicinesName, dietPlans, TestPackages, TestToBeDone
	 * and arrayDiets further down, start null, so any reader must check before indexing.
	 */
	public static String[] VitalKeys=null;

	public static String[] VitalTitles=null;

	public static String[] VitalHeaders=null;

	/**
	 * TestKeys and TestTitles pair by index over four tests; TestHeaders has an extra leading Date
	 * column, so the title at index i is the header at index i + 1, Sugar being at 0 and 1.
	 */
	public static String[] TestKeys={TEST1,TEST2,TEST3,TEST4};

	public static String[] TestTitles={"Sugar","Blood","RBC","WBC"};

	public static String[] TestHeaders={"Date","Sugar","Blood","RBC","WBC"};

	/**
	 * Preset message texts; neither the array reference nor its elements are fixed, so a change
	 * made anywhere is seen by every later reader.
	 */
	public static String[] TemplateMessages={"Call the clinic and take an appointment","Please call when free"};

	public static final String Progress="Progress";	
	public static final String Diabetic_Health_Status="Vitals";
	public static String[] listTestsForReports=null;

	public static String[] medicinesName=null;

	public static String[] dietPlans=null;

	public static String[] listPhotoAppearance={"Appearance before program","Appearance after program"};
	public static final String Appearance="Appearance";

	public static boolean showViewPagerSlides=false;
	/**
	 * Starts null while showViewPagerSlides is false.
	 */
	public static int[] sliderImages=null;

	public static String[][] TestPackages=null;
	public static String[][] TestToBeDone=null;



	public static final String VITAL1 = "Vitals1";
	public static final String VITAL2 = "Vitals2";
	public static final String VITAL3 = "Vitals3";
	public static final String VITAL4 = "Vitals4";
	public static final String VITAL5 = "Vitals5";
	public static final String VITAL6 = "Vitals6";
	public static final String VITAL7 = "Vitals7";
	public static final String VITAL8 = "Vitals8";
	public static final String VITAL9 = "Vitals9";
	public static final String VITAL10 = "Vitals10";

	public static final String Prescription = "Prescription";
	public static final String Appearance_History = "Patient Photo History";
	public static final String Test_History="Test History";
	public static final String Test_Comparison="Test Comparison";

	public static String[][][] arrayDiets=null;

	/**
	 * Fifteen weekday slots in 24-hour text without a leading zero: seven half-hour slots from
	 * 9:30 to 12:30 and eight from 16:30 to 20:00. The Saturday array holds exactly the first
	 * seven, the morning block.
	 */
	public static String[] appointmentTimings={"9:30","10:00","10:30","11:00","11:30","12:00","12:30","16:30","17:00","17:30","18:00","18:30","19:00","19:30","20:00"};
	public static String[] appointmentTimingsSaturday={"9:30","10:00","10:30","11:00","11:30","12:00","12:30"};
	public static String[] appointmentReasons=null;

	/**
	 * Six half-hour entries written as hh:mm a, from 01:00 PM to 03:30 PM, the same shape
	 * getTimeForAppointmentClinicClose produces, unlike the slots above.
	 */
	public static String[] clinicClosedTimings={"01:00 PM","01:30 PM","02:00 PM","02:30 PM","03:00 PM","03:30 PM"};

	public static final String Reports="Report";

	public static final String Investigation_Title="Now do these tests";

	public static final String Investigation_Title_Patient="Latest Tests";

	public static final String Parameters="Parameters";

	public static final String Invitation_History="Invitation History";
	public static final String Appointment_History="Appointment History";
	public static final String Parameters_Graph="Parameters Graph";


	public static final String STATUS_YES="4";
	public static final String STATUS_NO="3";
	
	public static final String appointment_title_prefix="I have an appointment for ";
	public static final String appointment_title_prefix_doctor="You have an appointment for ";

	public static final String appointment_title_substring="have an appointment for ";

	public static final String Appointment="Appointment";

	public static final String PUBLISH_DATE = "Reading Date";

	public static final String Notes="Notes";

	public static final String Notes_History="Notes History";

	public static final String Invitation="Invitation";

	public static final String Historic_Values="historicValues";

	public static final String Mentor="Mentor";

	public static final String MealPlan="MealPlan";

	public static final String Create_Appearance = "Upload Photo";

	public static final String Create_Test="Create Test";

	public static final String Create_Report = "Create Report";

	public static final String Historic_Parameters="historicParameters";

	public static final String Historic_Prescription="historicPrescription";

	public static String AppointmentErrorMsg="Oops...Something went wrong while requesting an Appointment.Check data you have entered.";
	public static String AppointmentValidationDayMsg="Please select a date of today or later excluding Sundays.";

	public static String[] appointmentVenue=null;

	public static String freeTimeSlot="Free time slot";

	public static final int COUNT = 10;
	public static final int MEDICINES_COUNT=10;

	public static final int COUNT_INCRIMENT=5;

	public static String[] registeringForProduct=null;

	public static String Exercise1=null;

	public static String Exercise2=null;

	public static String Exercise3=null;

	public static String Exercise4=null;

	public static String ENTER_MINUTES="Enter  in Minutes";

	public static final String TYPE_DURATION="Enter Type and Duration";
		
	public static int DEFAULT_MINREQUIRED=15;

	/**
	 * venue and venue_minRequirment pair by index: Corporate needs 25, Residential Township 50 and
	 * Educational Institution 25; DEFAULT_MINREQUIRED, 15, is a separate value.
	 */
	public static String[] venue={"Corporate","Residential Township","Educational Institution"};

	public static int[] venue_minRequirment={25,50,25};

	public static String YAHOO="Thank You!";

    public static boolean feedbackRequired=false;
    
    public static final String NO_IMAGE="noImage";
    
    public static boolean showWebsite=false;
    public static boolean showFacebook=false;
    public static boolean showYouTube=false;
    public static boolean showLinkedin=false;
    public static boolean showTwitter=false;
    public static boolean isViewPagerInLogin=false;
    
    public static boolean isBulkSMSOnGroup=false;
    
    public static boolean smsInBackground=false;

    public static String contactPhoneGroup=null;

    public static String contactEmailGroup=null;
    
	public static String TermsAndConditions="http://www.app.example/legal/terms.html";
	public static String PrivacyPolicy="http://www.app.example/legal/privacy.html";
	public static final String PeriWinkleLink="Please download Bhramar from:- http://www.app.example";
	
	public static String Website=null;
	public static String FacebookLink=null;
	public static String YouTubeLink=null;
	public static String TwitterLink=null;
	public static String LinkedinLink=null;
	
    /**
     * Starts null; it must be assigned before any lookup.
     */
    public static HashMap<String,String> approverUNameMap = null;
    
    public static final String Publisher= "Publisher";
    public static final String Viewer= "Viewer";
    public static final String Approver= "Approver";
    public static final String Administrator= "Administrator";

	public static final String Patient_Profile = "Patient Profile";

	public static final String Testimonial = "Testimonial";
	
	public static final String OPEN_UPDATE = "Open Updates";
	
	public static int VALIDITY_IN_MONTHS = 12;

    public static final int TIME_DIALOG_ID = 999;

    /**
     * Color.rgb packs an opaque ARGB int: 164, 0, 0 becomes 0xFFA40000 and 150, 150, 150 becomes
     * 0xFF969696.
     */
    public static final int SELECTED_TAB_COLOR = Color.rgb(164, 0, 0);
    public static final int UNSELECTED_TAB_COLOR = Color.rgb(150, 150, 150);

    public static String[] tabIds ={"add","inbox","hotdeals","nearbyfacilities"};

     public static String[] ProgressSets=null;
     /**
      * Levels run consecutively from 0 to 6, seven values that fit the indices of a seven-entry
      * array; the -1 level lies outside that range and cannot serve as an index.
      */
     public final static int PATIENT_PROGRESS_LEVEL_SENSETIVE=-1;
     public static final int PATIENT_PROGRESS_LEVEL_INITIAL=0;
     public static final int PATIENT_PROGRESS_LEVEL_REDUCE_MED=1;
     public static final int PATIENT_PROGRESS_LEVEL_REDUCE_INS=2;
     public static final int PATIENT_PROGRESS_LEVEL_STOP_MED=3;
     public static final int PATIENT_PROGRESS_LEVEL_STOP_INS=4;
     public static final int PATIENT_PROGRESS_LEVEL_STOP_ALL=5;
     public static final int PATIENT_PROGRESS_LEVEL_CLEAR_GTT=6;
 	 
 	public static final String IMAGE = "image";
 	
    /**
     * The deferral texts start null; code that displays them must handle null until they are
     * assigned.
     */
    public static String Deferral_Message_Donation=null;
   	
    public static String Deferral_Requirment_Title=null;
    
    public static String Deferral_error_msg=null;
    public static String Deferral_error_msg1=null;
}
