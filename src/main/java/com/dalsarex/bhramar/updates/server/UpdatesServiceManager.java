/*
 * Wraps the local update store and the update-related server calls for one user id. Most local
 * methods check for a null context or update, hand the work to UpdatesDataManager and swallow any
 * exception, so callers learn of a failure only through a null or zero result. Cleanup methods
 * build one SQL where clause and use it twice: first to walk dealTable and delete each matching
 * row's cached images, then to delete the rows. Server calls either queue an activity in a sync
 * table when offline or post form-encoded pairs through background tasks. The getJSON overloads
 * build a query string from session credentials, location, radius, keywords and group, then start
 * a background fetch.
 */
package com.dalsarex.bhramar.updates.server;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.MyPostGetRequesterTask;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.data.UpdatesDataManager;
import com.dalsarex.bhramar.updates.model.Interest;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.jsonManagement.MyHttpGetRequestorFragment;
import com.dalsarex.bhramar.utils.jsonManagement.MyHttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * There are no fields, and every public method is static, so calls share no in-memory state; they
 * meet only through the database, the image folders and session data.
 */
public class UpdatesServiceManager {

	/**
	 * create or update updates
	 */
	public static HashSet<Update> createUpdates(Context context, ArrayList<Update> newUpdates, int uid) {
		// Null comes back both for null input and for any exception in the data layer, so callers
		// must null-check the result.
		HashSet<Update> insertedUpdates = null;
		if (newUpdates != null) {
			try {
				// Copying the list into a HashSet removes entries that are equal under Update's
				// equals and hashCode, so each duplicate reaches the data layer once.
				HashSet<Update> notifSet = new HashSet<Update>(newUpdates);
				insertedUpdates = UpdatesDataManager.createUpdates(context, notifSet, uid);
			} catch (Exception e) {
				// do nothing
			}
		}
		return insertedUpdates;
	}

	public static ArrayList<Update> readSpecifiedUpdates(Context context, int uid, String whereClauseDescription, String keywordIfAny) {
		if (context == null)
			return null;
		// keywordIfAny goes through unchanged and may be null; readAllUpdatesMap calls the same
		// method with null.
		return UpdatesDataManager.readSpecifiedUpdates(context, uid, whereClauseDescription, keywordIfAny);
	}

	/**
	 * get all the updates as map for uid
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static HashMap<String, Update> readAllUpdatesMap(Context context, int uid, String whereClauseDescription) {
		// Null is returned for a null context, a null read or any exception; an empty list gives
		// an empty map instead.
		HashMap<String, Update> hashMap = null;

		if (context == null) {
			return hashMap;
		}
		try {
			ArrayList<Update> updatesOfGivenUser = UpdatesDataManager.readSpecifiedUpdates(context, uid, whereClauseDescription, null);
			if (updatesOfGivenUser == null) {
				return hashMap;
			}
			hashMap = new HashMap<String, Update>();
			for (Update update : updatesOfGivenUser) {
				// The map is keyed by server id, so if two updates share an id, the later one in
				// the list replaces the earlier.
				hashMap.put(update.getUpdateIdOnServer(), update);
			}
		} catch (Exception e) {
			return hashMap;
		}
		return hashMap;
	}

	/**
	 * refreshes the stored update
	 * 
	 * @param context
	 * @param uid
	 */
	public static void refreshUpdate(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.refreshUpdate(context, update, uid);
		} catch (Exception e) {
			// do nothing
		}
	}

	public static Update readUpdate(Context context, int uid, String dealId) {
		// The null test short-circuits before parsing. The parse runs outside the try, so a
		// non-numeric dealId throws NumberFormatException to the caller, while ids of 0 or below
		// return null.
		if (context == null || dealId == null || Integer.parseInt(dealId) <= 0)
			return null;
		Update update = null;
		try {
			update = UpdatesDataManager.readUpdate(context, uid, dealId);
		} catch (Exception e) {
		}
		return update;
	}

	public static void markUpdateAsReminder(Context context, Update update, int uid, int repeatFreq) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.markUpdateRemind(context, update, uid, repeatFreq);
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void markUpdateAsRead(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			// The string "read" picks the read flag; reportAbuseToServer uses the same call with
			// "blackListed".
			UpdatesDataManager.markUpdateAsReadOrBlacklisted(context, update, uid, "read");
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void markUpdateAsRingBell(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.markUpdateAsRingBell(context, update, uid);
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void markUpdateAsTimeAlarm(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.markUpdateAsTimeAlarm(context, update, uid);
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void markUpdateAsRedeemed(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.markUpdateAsRedeemed(context, update, uid);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Saves the update; for a hot update the store name is also toggled as
	 * an interest
	 * 
	 * @param context
	 * @param update
	 */
	public static void saveUpdate(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.saveUpdate(context, update, uid);

			// The save runs first, so if getIsHot returns null, the comparison throws inside the
			// try and only the interest step is skipped.
			if (update.getIsHot().equals("true")) {
				InterestsServiceManager.toggleInterestInDeviceDb(context, update.getStoreName(), uid);
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void deleteUpdate(Context context, Update update, int uid) {
		if (context == null || update == null)
			return;
		try {
			UpdatesDataManager.deleteUpdate(context, update, uid);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Deletes all unsaved updates that are of interest or of a closed group
	 * 
	 * @param context
	 * @param uid
	 */
	public static void deleteAllUnsavedUpdates(Context context, int uid) {
		if (context == null)
			return;
		// The where clause matches rows flagged as of interest or closed-group that are not saved,
		// for this uid, which is quoted as a string literal.
		try {
			// delete associated images
			String whereClause = "(isOfInterest='true' or isClosedGroupe='true') and dealSave='false' and uid='" + uid + "'";
			// Images go first because deleteImagesForUpdates reads the dealid values from the very
			// rows the next call deletes; reversing the order would leave their files behind.
			deleteImagesForUpdates(context, uid, whereClause);
			UpdatesDataManager.deleteUpdates(context, uid, whereClause);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Deletes all unsaved entries whose end date has expired
	 * 
	 * @param context
	 * @param uid
	 */
	public static void deleteOldUnsavedUpdates(Context context, int uid) {
		if (context == null)
			return;
		// Beyond the deleteAllUnsavedUpdates filter, rows with endDate 0 are kept, and the rest
		// are deleted only when endDate is below the current epoch millis; for example, an endDate
		// one millisecond in the past matches.
		try {
			// delete associated images
			String whereClause = "(isOfInterest='true' or isClosedGroupe='true') and dealSave='false' and uid='" + uid + "' and "
					+ "endDate <> 0" + " and " + "endDate < " + new Date().getTime();
			// Same ordering as in deleteAllUnsavedUpdates: files first, rows second.
			deleteImagesForUpdates(context, uid, whereClause);
			UpdatesDataManager.deleteUpdates(context, uid, whereClause);
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void deleteHotUpdates(Context context) {
		if (context == null)
			return;
		try {
			// Takes no uid, so the choice of rows rests entirely with the data layer.
			UpdatesDataManager.deleteHotUpdates(context);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Deletes the cached images of the updates matching the where clause
	 * 
	 * @param context
	 * @param uid
	 * @param whereClause
	 */
	private static void deleteImagesForUpdates(Context context, int uid, String whereClause) {
		// The finally block closes the cursor on every path. If the query yields null, moveToFirst
		// throws, the catch absorbs it, and the null check skips the close.
		Cursor cursor = null;
		try {
			String[] columnsToReturn = { "dealid", "dealSave" };
			// Only the dealid column is read in the loop below.
			cursor = DBHelper.query(context, "dealTable", columnsToReturn, whereClause, null, null, null, null);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// The dealid value becomes the file-name prefix that deleteDealImgs matches.
					String publisherId = cursor.getString(cursor.getColumnIndex("dealid"));
					// delete associated images
					deleteDealImgs(context, publisherId);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// do nothing
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static void deleteDealImgs(Context context, String publisherId) {
		File dir;
		try {
			// The base folder is the app's folder on external storage when it is mounted,
			// otherwise the app cache; getDealImgPaths picks it the same way, so both resolve the
			// same paths.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				dir = new File(Environment.getExternalStorageDirectory(), "Bhramar");
			} else {
				dir = context.getCacheDir();
			}
			// listFiles returns null when the update folder is missing or unreadable, which the
			// next check covers.
			File[] images = new File(dir.getAbsolutePath() + "/update").listFiles();
			if (images != null) {
				for (int i = 0; i < images.length; i++) {
					// The trailing underscore bounds the prefix: for id 42 this deletes 42_0 and
					// 42_1 but not 420_0.
					if (images[i].getName().startsWith(publisherId + "_")) {
						images[i].delete();
					}
				}
			}
			try {
				dir = new File(dir.getAbsolutePath() + "/" + publisherId);
			} catch (Exception e) {
				return;
			}
			if (dir.exists()) {
				// Only direct children are deleted, and File.delete on a folder fails unless it is
				// empty, so the final folder delete returns false if anything is left.
				File[] filesToDelete = dir.listFiles();
				if (filesToDelete != null) {
					for (int i = 0; i < filesToDelete.length; i++) {
						filesToDelete[i].delete();
					}
				}
				dir.delete();
			}
		} catch (Exception e) {
			// do nothing
		}

	}

	public static void sendOrLogActivityToServer(Context context, String publisherId, String uname, String actionID, String startTime, String endTime,
			String additionalInfo, String additionalInfo1) {
		try {
			// Offline, the activity is stored for a later sync; online, it is posted at once.
			if (NetworkConnection.isNetworkConnected(context) == false) {
				// The "sync:" prefix marks queued entries; a null additionalInfo1 stores just
				// "sync:", and "x" stores "sync:x".
				UpdatesDataManager.insertInToSynch(context, publisherId, uname, actionID, startTime, endTime, additionalInfo, (additionalInfo1 == null ? "sync:" : "sync:" + additionalInfo1));
			} else {
				sendActivityToServer(context, publisherId, uname, actionID, startTime, endTime, additionalInfo, additionalInfo1);
			}
		} catch (Exception e) {
			// do nothing
		}

	}

	public static void sendActivityToServer(Context context, String publisherId, String uname, String actionID, String startTime, String endTime,
			String additionalInfo, String additionalInfo1) {
		try {
			// The installed versionName is folded into additionalInfo1; for versionName 2.1 and
			// info x the value sent is "appVersion2.1 x", with nothing after the space when the
			// info is null.
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			pairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			pairs.add(new BasicNameValuePair("pubId", publisherId));
			pairs.add(new BasicNameValuePair("uname", uname));
			pairs.add(new BasicNameValuePair("actionId", actionID));
			pairs.add(new BasicNameValuePair("startTime", startTime));
			pairs.add(new BasicNameValuePair("endTime", endTime));
			pairs.add(new BasicNameValuePair("additionalInfo", additionalInfo));
			pairs.add(new BasicNameValuePair("additionalInfo1", "appVersion" + versionName + " " + (additionalInfo1 == null ? "" : additionalInfo1)));

			// initiate post request in background
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pairs);
			// The first argument names the server action; execute starts the background task and
			// returns without waiting for a reply.
			HttpPostRequestorTask httpGetRequest = new HttpPostRequestorTask("actedOnUpdate", ent, "application/x-www-form-urlencoded");
			httpGetRequest.execute();
		} catch (Exception e) {
			// do nothing
		}
	}

	public static double calDistance(Location locationSource, Location locationDest) {
		// distanceTo gives metres as a float, so dividing by 1000 gives kilometres; 2500 m returns
		// 2.5. The returned value is the raw figure.
		double distanceInKm = locationSource.distanceTo(locationDest) / 1000;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		decimalFormat.format(distanceInKm);
		return distanceInKm;
	}

	public static void getNearByUpdates(Context context, Location currentLocation) {
		double lat = currentLocation.getLatitude();
		double lng = currentLocation.getLongitude();

		// The session user id is used instead of a passed-in id, so the lookup follows whoever is
		// logged in.
		int uid = ProfileServiceManager.getUserIdInSession(context);

		// check for a nudge whether the user and update are nearby
		Update update = UpdatesServiceManager.getLocationOfUpdatesInDb(context, lat, lng, uid);
		if (update != null) {
			// Only the single update returned by the lookup is shown; nothing happens when none is
			// nearby.
			NotificationHelper.notification(context, update, 1, 1, null);
		}
	}

	public static void postReviewToServer(Update update, String reviewText, float rating, String uname) {
		if (update == null || reviewText == null)
			return;
		try {
			// prepare contents for the post request
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			pairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			// Concatenating with an empty string turns the server id into text; the rating goes
			// out as its float text, so 4.5 is sent as "4.5".
			pairs.add(new BasicNameValuePair("dealId", "" + update.getUpdateIdOnServer()));
			pairs.add(new BasicNameValuePair("uname", uname));
			pairs.add(new BasicNameValuePair("text", reviewText));
			pairs.add(new BasicNameValuePair("rating", "" + rating));

			// initiate post request in background
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pairs);
			HttpPostRequestorTask httpGetRequest = new HttpPostRequestorTask("createReview", ent, "application/x-www-form-urlencoded");
			httpGetRequest.execute();
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void getCommentsFromServer(MyHttpGetRequestorFragment host, Update update) {
		if (host == null || update == null)
			return;
		try {
			// Review fetches are capped at 5 per request by the count parameter.
			String remoteJsonUrl = "dealId=" + update.getUpdateIdOnServer() + "&count=5&appKey=" + Constants.APPKEY_ANDROID;

			// The task gets the application context from the host's activity, so the host must be
			// attached; otherwise getActivity returns null and the catch absorbs the resulting
			// exception.
			MyHttpGetRequestorTask getRequester = new MyHttpGetRequestorTask(host.getActivity().getApplicationContext(), "viewReviews", host);
			getRequester.execute(new String[] { remoteJsonUrl });
		} catch (Exception e) {
			// do nothing
		}
	}

	public static void reportAbuseToServer(Context context, Update update, int uid, String uname) {
		if (context == null || update == null || uname == null)
			return;
		// The update is blacklisted locally before the post is built, so it stays marked even if
		// encoding or starting the request fails.
		try {
			// mark as blacklisted in local db
			UpdatesDataManager.markUpdateAsReadOrBlacklisted(context, update, uid, "blackListed");

			// prepare contents for the post request
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			pairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			pairs.add(new BasicNameValuePair("dealId", "" + update.getUpdateIdOnServer()));
			pairs.add(new BasicNameValuePair("uname", uname));

			// initiate post request in background
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pairs);
			HttpPostRequestorTask httpGetRequest = new HttpPostRequestorTask("reportAbuse", ent, "application/x-www-form-urlencoded");
			httpGetRequest.execute();
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Returns null when the update folder is missing or on any exception.
	 */
	public static String[] getDealImgPaths(Context context, String publisherId, int endPos) {
		File dir;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				dir = new File(Environment.getExternalStorageDirectory(), "Bhramar");
			} else {
				dir = context.getCacheDir();
			}
			try {
				dir = new File(dir.getAbsolutePath() + "/update");
			} catch (Exception e) {
				return null;
			}
			// Paths are built whether or not the files exist: id 42 with endPos 3 gives
			// update/42_0, 42_1 and 42_2, and an endPos of 0 or below gives an empty array.
			if (dir.exists()) {
				// build the paths {pubid}_0 up to {pubid}_(endPos - 1)
				ArrayList<String> filesNamesLst = new ArrayList<String>();
				for (int i = 0; i < endPos; i++) {
					filesNamesLst.add(dir.getAbsolutePath() + "/" + publisherId + "_" + i);
				}
				String[] toReturn = new String[filesNamesLst.size()];
				return filesNamesLst.toArray(toReturn);
			}
		} catch (Exception e) {
			// do nothing
		}
		return null;
	}

	public static Update getLocationOfUpdatesInDb(Context context, double lat, double lng, int uid) {
		Update toReturn = null;
		try {
			// Any exception becomes null, which getNearByUpdates treats as nothing nearby.
			toReturn = UpdatesDataManager.getLocationOfUpdatesInDb(context, lat, lng, uid);
		} catch (Exception e) {
			// do nothing
		}
		return toReturn;
	}

	public static int getFreshUpdatesForMatchedKeyword(Context context, String interestKw, int uid) {
		if (context == null || interestKw == null) {
			return 0;
		}
		int count = 0;
		try {
			// A null context or keyword, or any exception, yields 0.
			count = UpdatesDataManager.getFreshUpdatesForMatchedKeyword(context, interestKw, uid);
		} catch (Exception e) {
			// do nothing
		}
		return count;
	}

	public static void getJSON(Context context, int uid, String currentLocatedCityName, String kw, String groupId, boolean clearLastTab) {
		try {
			// Settings are read only for the keyword case; if they are null there, the exception
			// is printed and no fetch starts.
			Settings settings = SettingsDataManager.readSettings(context, uid);
			long radius;
			double radiusDouble;
			// With no keyword the radius is fixed at 1000 whatever the settings say; with a
			// keyword, the user's saved radius is used.
			radius = kw == null ? 1000L : settings.getRadius();
			radiusDouble = (double) radius;
			getJSON(context, uid, currentLocatedCityName, kw, groupId, clearLastTab, radiusDouble);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getJSON(Context context, int uid, String currentLocatedCityName, String kw, String groupId, boolean clearLastTab, double radius) {
		try {
			String remoteJsonUrl = "";

			// get the parameters whether good or bad condition
			String password = Uri.encode(ProfileServiceManager.getUserPasswordInSession(context));

			// Three silent exits: no network, no session user, or a uid that is not the session
			// user's.
			if (NetworkConnection.isNetworkConnected(context) == false) {
				return;
			}
			if (ProfileServiceManager.isUserInSession(context) == false) {
				return;
			}
			if (uid != ProfileServiceManager.getUserIdInSession(context)) {
				return;
			}

			Settings settings = SettingsDataManager.readSettings(context, uid);
			int ring = settings.getRing();

			// Index 0 of the returned array is the latitude and index 1 the longitude; the lookup
			// runs once per value.
			Double lat = GpsTracker.getCurrentLocationLatLons(context, uid)[0];
			Double lon = GpsTracker.getCurrentLocationLatLons(context, uid)[1];
			// The uname parameter is filled from currentLocatedCityName exactly as passed in.
			remoteJsonUrl = "appKey=ANDROID&lat=" + lat + "&lon=" + lon + "&uname=" + Uri.encode(currentLocatedCityName) + "&pwd=" + password + "&radius="
					+ radius + "&headersOnly=true&getAll=true&providerName="+ Constants.PROVIDER_NAME;

			// #1,generate kws'
			// parameter by getting all interest keywords by iterating
			// over kws list
			ArrayList<Interest> allInterests = InterestsServiceManager.readAllInterests(context, uid);
			// With no explicit keyword, every stored interest is sent. Keywords food and coffee
			// become food|coffee, then URL-encoded; an empty interest list sends an empty keywords
			// value.
			if (allInterests != null && kw == null) {
				int i = 0;
				StringBuffer allKeywordsCommaSeparated = new StringBuffer();
				for (Interest interest : allInterests) {
					String keywordTxt = interest.getKeyword();
					allKeywordsCommaSeparated.append(keywordTxt);
					// The separator is appended only between items, so there is no trailing pipe.
					if (i < allInterests.size() - 1) {
						allKeywordsCommaSeparated.append("|");
					}
					i++;
				}
				try {
					remoteJsonUrl += "&keywords=" + URLEncoder.encode(allKeywordsCommaSeparated.toString(), "UTF-8");
				} catch (Exception e) {
					// do nothing
				}
			}
			// if there is a particular key word , pass the same as param
			else if (kw != null && !kw.trim().equals("")) {
				// Latitude and longitude both exactly 0 are treated as having no fix, so a keyword
				// search is cancelled. A keyword made only of spaces skips this branch and
				// continues with no keywords parameter.
				if (lat.doubleValue() == 0 && lon.doubleValue() == 0) {
					// The toast is suppressed when Constants.isBhramarForGroup is true; the
					// request is cancelled either way.
					if (Constants.isBhramarForGroup == false) {
						Toast.makeText(context,
								context.getResources().getString(R.string.no_location_no_updates),
								Toast.LENGTH_LONG).show();
					}
					return;
				}
				try {
					remoteJsonUrl += "&keywords=" + URLEncoder.encode(kw, "UTF-8");
				} catch (Exception e) {
					// do nothing
				}
			}
			// #2,get groups digest
			if (groupId != null && !groupId.trim().equals("")) {
				// The group id is appended as given, without encoding.
				remoteJsonUrl += "&group=";
				remoteJsonUrl += groupId;
			}

			// the password is masked before logging
			Log.e("Json Link", "" + remoteJsonUrl.replace("&pwd=" + password + "&", "&pwd=***&"));
			Log.e("Json ring", "" + ring);

			// initiate background location updates saver task
			UpdatesGetRequestor getRequester = new UpdatesGetRequestor(context, "mapKeywords", kw, lat, lon, ring, clearLastTab);

			getRequester.setMessageLoading("Getting remote JSON...");

			// The flag is set before execute, so it already reads true while the task runs;
			// nothing in this method clears it.
			InboxFragment.isAsyncWorking = true;
			getRequester.execute(new String[] { remoteJsonUrl });
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Retrieves the updates around the current location of the user in
	 * session, for all keywords
	 * 
	 * @param fragment
	 */
	public static void getJSON(BaseFragment fragment) {
		// These lines run outside the try, so a detached fragment or null settings throws to the
		// caller.
		Context context = fragment.getActivity().getApplicationContext();
		int uid = ProfileServiceManager.getUserIdInSession(context);
		String uname = ProfileServiceManager.getUserNameInSession(context);
		String password = Uri.encode(ProfileServiceManager.getUserPasswordInSession(context));
		Settings settings = SettingsDataManager.readSettings(context, uid);
		long radius = settings.getRadius();
		try {
			double radiusDouble = (double) radius;
			String remoteJsonUrl = "";
			String kw;

			// #1,generate kws
			kw = "ALL";

			if (NetworkConnection.isNetworkConnected(context) == false) {
				return;
			}
			if (ProfileServiceManager.isUserInSession(context) == false) {
				return;
			}
			if (uid != ProfileServiceManager.getUserIdInSession(context)) {
				return;
			}
			Double lat = GpsTracker.getCurrentLocationLatLons(context, uid)[0];
			Double lon = GpsTracker.getCurrentLocationLatLons(context, uid)[1];
			remoteJsonUrl = "appKey=ANDROID&lat=" + lat + "&lon=" + lon + "&uname=" + Uri.encode(uname) + "&pwd=" + password + "&radius="
					+ radiusDouble + "&headersOnly=true&providerName=" + Constants.PROVIDER_NAME;

			// request only when both coordinates are known
			if (lat.doubleValue() == 0 && lon.doubleValue() == 0) {
				return;
			}

			if (kw != null && !kw.trim().equals("")) {
				if (lat.doubleValue() == 0 && lon.doubleValue() == 0) {
					if (Constants.isBhramarForGroup == false) {
						Toast.makeText(context,
								context.getResources().getString(R.string.no_location_no_updates),
								Toast.LENGTH_LONG).show();
					}
					return;
				}
				// This overload also adds quick=true and getAll=true, giving keywords=ALL at the
				// end.
				remoteJsonUrl += "&quick=true&getAll=true&keywords=";
				try {
					remoteJsonUrl += URLEncoder.encode(kw, "UTF-8");
				} catch (Exception e) {
					// do nothing
				}
			}

			// the password is masked before logging
			Log.e("Json Link..............", "" + remoteJsonUrl.replace("&pwd=" + password + "&", "&pwd=***&"));

			// initiate background location updates saver task
			MyPostGetRequesterTask getRequester = new MyPostGetRequesterTask(fragment, "mapKeywords", true);
			getRequester.execute(new String[] { remoteJsonUrl });
		} catch (Exception e) {
			// do nothing
		}
	}

	private HashMap<String, String> initGooglePlacesInfo() {
		HashMap<String, String> gPlaceKwMap = null;
		try {
			// Keys are upper-case interest names; values are pipe-separated place types.
			gPlaceKwMap = new HashMap<String, String>();
			gPlaceKwMap
					.put("ALL NEARBY",
							"clothing_store|cafe|bar|hair_care|stadium");
			gPlaceKwMap.put("ACCESSORIES",
					"clothing_store|department_store |shoe_store|shopping_mall|jewelry_store");
			gPlaceKwMap.put("ART CLASSES", "art_gallery");
			gPlaceKwMap.put("BOOKS AND MAGAZINES", "book_store|library");
			gPlaceKwMap.put("CAMPS", "campground|rv_park");
			gPlaceKwMap.put("CLOTHES",
					"clothing_store|department_store|shoe_store|shopping_mall");
			gPlaceKwMap.put("COFFEE", "cafe|restaurant|food");
			gPlaceKwMap.put("ELECTRONICS", "electrician|electronics_store");
			gPlaceKwMap.put("EVENTS AND PARTIES", "florist");
			gPlaceKwMap
					.put("FOOD",
							"cafe |restaurant|food|bakery|bar|meal_delivery|meal_takeaway");
			gPlaceKwMap
					.put("HEALTH AND FITNESS",
							"dentist|doctor|health|hair_care|gym|pharmacy");
			gPlaceKwMap
					.put("HOME AND GARDEN",
							"bakerychurch|electrician|florist|furniture_store|general_contractor|grocery_or_supermarket|hardware_store|home_goods_store|laundry|locksmith|plumber|pet_store|painter|real_estate_agency|roofing_contractor|veterinary_care");
			gPlaceKwMap.put("NIGHTLIFE", "night_club|bar|liquor_store|casino");
			gPlaceKwMap.put("MOVIES", "movie_rental|movie_theater");
			gPlaceKwMap.put("RESTAURANTS AND HOTELS",
					"lodging|restaurant|food|bar");
			gPlaceKwMap.put("SPA AND SALONS", "beauty_salon|hair_care|spa");
			gPlaceKwMap
					.put("SPORTS", "bicycle_store|bowling_alley|campground|stadium");
			gPlaceKwMap.put("SWEETS", "bakery");
			gPlaceKwMap.put("TATTOOS", "beauty_salon");
			gPlaceKwMap.put("TRAVEL",
					"travel_agency|train_station|taxi_stand|bus_station");
			gPlaceKwMap.put("VEHICLES",
					"car_dealer|car_rental|bicycle_store|car_repair|car_wash");

		} catch (Exception e) {
			// do nothing
		}
		return gPlaceKwMap;
	}

	/**
	 * Takes a keyword and returns the google places types string
	 * (|clothing|shop) of the first matching key, or null if none matches
	 * 
	 * @param gPlaceKwMap
	 * @param kw
	 * @return
	 */
	private String getGooglePlacesTypeForInterest(
			HashMap<String, String> gPlaceKwMap, Interest kw) {
		try {
			StringBuffer urlAttachmentPlaeApi = new StringBuffer();
			Set<String> keySet = gPlaceKwMap.keySet();
			for (String key : keySet) {
				// contains is a case-sensitive substring test, so keyword ART matches key ART
				// CLASSES but art matches nothing. HashMap order is unspecified, so when several
				// keys match, the winner is not fixed.
				if (key.contains(kw.getKeyword())) {
					// match found
					String googlePlacesTypeForThisKeyword = gPlaceKwMap.get(key);
					if (googlePlacesTypeForThisKeyword != null
							&& !"".equals(googlePlacesTypeForThisKeyword.trim())) {
						/**
						 * Format will be like-
						 * 
						 * |clothing_store|cafe|bar|hair_care|stadium
						 * 
						 * so as the google places allows multiple types for one
						 * url
						 */
						urlAttachmentPlaeApi.append("|")
								.append(googlePlacesTypeForThisKeyword);
					}
					// The method returns on the first matching key, even if its value is blank,
					// which yields an empty string; ART CLASSES yields |art_gallery.
					return urlAttachmentPlaeApi.toString();
				}
			}
			return null;
		} catch (Exception e) {
			// A null map or interest, or a null keyword, ends up here as null, the same result as
			// no match.
			return null;
		}
	}
}
