/*
 * Keeps the device's interestTable rows for a user in step with Interest objects. It adds,
 * removes, lists and counts interests through DBHelper, building SQL selection strings in which
 * single quotes in keyword and location text are doubled. Categories are stored upper-cased and
 * queries compare upper() of both sides, so keyword matches ignore case. Every method closes its
 * cursor in finally and swallows failures other than the duplicate check, so callers get an empty
 * list, a zero, a null or no change instead of an exception.
 */
package com.dalsarex.bhramar.updates.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.model.Interest;
import com.dalsarex.bhramar.updates.server.InterestsServiceManager;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InterestsDataManager {
	/**
	 * Flips membership. If a row with the same uid, keyword and (when given) location exists, it
	 * is deleted; otherwise one is inserted. A null context or interest does nothing, and any
	 * exception is swallowed.
	 */
	public static void toggleInterestInDeviceDb(Context context, Interest interest) {
		if (context == null || interest == null) return;
		Cursor cursor = null;
		try {
			String[] projection = new String[] { "uid", "category", "idOnServer" };
			// Quotes inside the keyword are doubled, so a keyword such as Men's becomes 'Men''s'
			// inside the SQL literal.
			String selection = "uid='" + interest.getUid() + "' and  upper("
					+ "category" + ")=upper('"
					+  interest.getKeyword().replaceAll("'", "''") + "')";
			// A null location leaves location out of the lookup, so a row under any location
			// counts as a match.
			if (interest.getLocation() != null) {
				selection += " and upper(location)=upper('"
						+ interest.getLocation().replaceAll("'", "''") + "')";
			}
			cursor = DBHelper
					.query(context, "interestTable" , projection, selection, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				// The delete matches keyword and uid only, so it removes every row for that
				// keyword whatever its location.
				String where = String.format(
						"upper(%s)=upper('%s') and %s='%s'", "category",
						interest.getKeyword().replaceAll("'", "''"), "uid",
						interest.getUid());
				DBHelper.delete(context, "interestTable", where);
			} else {
				ContentValues values = new ContentValues();
				values.put("category", interest.getKeyword().toUpperCase());
				values.put("location", interest.getLocation());
				values.put("uid", interest.getUid());
				DBHelper.insert(context, "interestTable", values);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Like toggleInterestInDeviceDb but never deletes. An existing matching row raises
	 * ValidationException with the duplicate-interest message, and that exception is rethrown past
	 * the catch-all so the caller can show it.
	 */
	public static void saveAsInterestInDeviceDb(Context context, Interest interest)
			throws ValidationException {
		if (context == null || interest == null) {
			return;
		}
		Cursor cursor = null;
		try {
			String[] projection = new String[] { "uid", "category", "idOnServer" };
			String selection = "uid='" + interest.getUid() + "' and  upper("
					+ "category" + ")=upper('"
					+  interest.getKeyword().replaceAll("'", "''") + "')";
			if (interest.getLocation() != null) {
				selection += " and upper(location)=upper('"
						+ interest.getLocation().replaceAll("'", "''") + "')";
			}
			cursor = DBHelper
					.query(context, "interestTable" , projection, selection, null, null, null, null);
			if (cursor.moveToFirst()) {
				throw new ValidationException(
						context.getString(R.string.duplicate_interest_msg));
			} else {
				ContentValues values = new ContentValues();
				values.put("category", interest.getKeyword().toUpperCase());
				values.put("location", interest.getLocation());
				values.put("uid", interest.getUid());
				
				DBHelper.insert(context, "interestTable", values);
			}
		} catch (ValidationException e) {
			throw e;
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the upper-cased category of each of the user's rows in cursor order, with repeats
	 * when one keyword is stored under several locations. Returns null only for a null context; no
	 * matches gives an empty list, and a failed query gives an empty or partial list.
	 */
	public static ArrayList<String> readAllInterestKeywords(Context context, int uid) {
		if (context == null) {
			return null;
		}
		
		Cursor cursor = null;
		ArrayList<String> interests = new ArrayList<String>();
		try {
			String[] projection = new String[] {
					"primarykey", "uid",
					"category" };
			String selection = "uid='" + uid + "'";
			cursor = DBHelper
					.query(context, "interestTable" , projection, selection, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String keyword= cursor.getString(cursor
							.getColumnIndex("category"));
					
					interests.add(keyword.toUpperCase());
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return interests;
	}
	
	
	/**
	 * Each Interest carries only keyword, location and primarykey as id, although more columns are
	 * projected. The list is sorted by keyword, ignoring case, before it is returned.
	 */
	public static ArrayList<Interest> readAllInterests(Context context, int uid) {
		if (context == null) {
			return null;
		}
		ArrayList<Interest> interests = new ArrayList<Interest>();
		Cursor cursor = null;
		try {
			String[] projection = new String[] {
					"primarykey", "uid",
					"category", "pin", "brand", "store",
					"location", "alertMode", "privacy",
					"uid", "newUpdates" };
			String selection = "uid='" + uid + "'";
			cursor = DBHelper
					.query(
						context, "interestTable" , projection, selection, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Interest interest = new Interest();
					interest
							.setKeyword(cursor.getString(cursor.getColumnIndex("category")));
					interest.setLocation(cursor
							.getString(cursor.getColumnIndex("location")));
					interest.setId(cursor
							.getInt(cursor.getColumnIndex("primarykey")));
					
					interests.add(interest);
					cursor.moveToNext();
				}
			}
			if (interests != null) {
				// Example: keywords SHOES, bags, Apple sort to Apple, bags, SHOES.
				Collections.sort(interests, new Comparator<Interest>() {
					@Override
					public int compare(Interest interest1, Interest interest2) {
						return interest1.getKeyword().compareToIgnoreCase(interest2.getKeyword());
					}
				});
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return interests;
	}
	
	/**
	 * Returns the categories of the user's interests whose stored lattitude and longitude lie
	 * inside the box around the point, each followed by a space, e.g. "SHOES BAGS ". With no
	 * matching row, keywords stays null and the method ends by returning null.
	 */
	public static String getLocationOfInterestInDb(Context context, double latitude,
			double longitude,int mUid) {
		try {
			StringBuffer keywords = null;
			Cursor cursor = null;
			String[] projection = new String[] {
					"primarykey", "uid",
					"category", "pin", "brand", "store",
					"location", "lattitude", "longitude", "alertMode", "privacy"
					, "uid" };
			// As the selection below uses them, indices 0 and 1 are the latitude min and max, and
			// 2 and 3 are the longitude min and max.
			double[] latlonMinMax = InterestsServiceManager.getLatlonMinMaxes(
					latitude, longitude);
			String selection = "uid='" + mUid + "' and lattitude <= "
					+ latlonMinMax[1] + " and lattitude >= " + latlonMinMax[0]
					+ " and longitude<=" + latlonMinMax[3]
					+ " and longitude>=" + latlonMinMax[2];
			
			try{
				cursor = DBHelper.query(context, "interestTable" , projection, selection, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Interest interest = new Interest();
						interest.setKeyword(cursor.getString(cursor
								.getColumnIndex("category")));
						interest.setLocation(cursor
								.getString(cursor.getColumnIndex("location")));
						if (keywords == null)
							keywords = new StringBuffer();
						keywords.append(interest.getKeyword() + " ");
						cursor.moveToNext();
					}
				}
				return keywords.toString();
			}catch (Exception e) {
				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}
	
	
	/**
	 * Sets newUpdates to cByInterests on every row of the user whose category matches keyMatched
	 * regardless of case. keyMatched is upper-cased in Java to meet the upper() on the column. An
	 * empty keyMatched changes nothing.
	 */
	public static void updateInterestWiseFreshNumbers(Context context, String keyMatched,int mUid, int cByInterests) {
		if (context == null || keyMatched == null)
			return;
		
		Cursor cursor = null;
		try {
			if (keyMatched != null && !"".equals(keyMatched)) {
				
				String where = String.format("%s='%s' and upper(%s)='%s'", "uid",
						mUid, "category", 
						keyMatched.replaceAll("'", "''").toUpperCase());
				ContentValues values = new ContentValues();
				values.put("newUpdates", cByInterests);
				DBHelper.update(context, "interestTable", values, where);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the newUpdates value of the first matching row for the user and keyword, ignoring
	 * case. Returns 0 for a null context, a null or empty keyword, no match or a failed query.
	 */
	public static int readInterestWiseFreshNumbers(Context context, String strKeywordOfTheUpdate,int mUid) {
		Cursor cursor = null;
		int count = 0;
		try {
			if (context == null || strKeywordOfTheUpdate == null
					|| "".equals(strKeywordOfTheUpdate)) {
				return 0;
			}
			String[] projection = new String[] { "newUpdates", "uid",
					"category" };
			
			String selection = "uid='" + mUid + "' and upper("
					+ "category" + ")='" + strKeywordOfTheUpdate.replaceAll("'", "''").toUpperCase() + "'";
			
			cursor = DBHelper.query(context, "interestTable" , projection,
							selection, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The return inside the loop reads only the first row, even when several
					// locations share the keyword.
					count = cursor.getInt(cursor.getColumnIndex("newUpdates"));
					cursor.moveToNext();
					return count;
				}
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}
	
}
