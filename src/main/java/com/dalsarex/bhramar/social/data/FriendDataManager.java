/*
 * Stores a user's contacts in the local friendsTable and queues push messages in
 * pushNotificationTable, all through DBHelper with where clauses built as strings. Every read
 * opens a cursor and checks isAfterLast before moveToFirst, so an empty result skips the loop; it
 * then maps each row to a Friend and closes the cursor in finally. Names, push fields and id lists
 * pass through quoteLiteral or toQuotedList, which double single quotes before the text goes into
 * SQL. insertPushMsgInToDB writes push messages, and readFromPushTable later drains them by
 * posting each as a notification and deleting its row.
 */
package com.dalsarex.bhramar.social.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;
import com.dalsarex.bhramar.utils.uiManagement.model.PushMessage;

import java.util.ArrayList;

public class FriendDataManager {

	/**
	 * Adds a contact for user uid unless that user already has a name that matches ignoring case,
	 * then stores the generated row id on the passed Friend. Example: with "x y" saved, adding "X
	 * Y" upper-cases both sides to X Y, the query finds a row and ValidationException is thrown
	 * before any insert.
	 */
	public static void inserFriendOnDb(Context context, Friend friend, int uid) throws ValidationException {
		
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "uid", "friendname" };
			// Quotes in the name are doubled so the literal stays intact
			String selection = "upper(friendname) = '" + friend.getFriendName().toUpperCase().replace("'", "''") + "' and uid='" + uid + "'";
			cursor = DBHelper.query(context.getApplicationContext(), "friendsTable", columns, selection, null, null, null, null);
			// The isAfterLast test skips the probe on an empty result; any row left after
			// moveToFirst means the name is already taken.
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
					throw new ValidationException("This contact already exists");
			}
			ContentValues values = new ContentValues();
			values.put("friendname", friend.getFriendName());
			values.put("friendmob", friend.getMobileNumber());
			values.put("friendmail", friend.getEmailAddress());
			values.put("idOnServer", friend.getFriendIdOnServer());
			values.put("friendusername", friend.getUserName());
			values.put("uid", uid);
			// The id returned by the insert becomes the local friendId, which
			// deleteFriendInDeviceDb later uses to find this row.
			long fid = DBHelper.insert(context.getApplicationContext(), "friendsTable", values);
			friend.setFriendId(fid);
		} catch (ValidationException ve) {
			// Rethrown so the catch-all below does not absorb the duplicate-name error; any other
			// failure ends the method with friendId unchanged.
			throw ve;
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns the contacts of uid whose server id appears in frndIds, a comma-separated list,
	 * sorted by name ignoring case. Example: "4, '9'" becomes idOnServer in ('4','9'). A null list
	 * becomes in (null), which matches no row, so an empty list comes back.
	 */
	public static ArrayList<Friend> readChatFriends(Context context, int uid, String frndIds) {
		ArrayList<Friend> arrayListFrnd = new ArrayList<Friend>();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "friendid", "friendname", "friendmail", "friendgroup", "friendmob", "uid", "idOnServer","friendusername" };
			String selection = "uid='" + uid + "' and idOnServer in (" + toQuotedList(frndIds) + ")";
			cursor = DBHelper.query(context, "friendsTable", columns, selection, null, null, "upper(friendname) asc", null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Friend friend = new Friend();
					friend.setUid(uid);
					// Columns are looked up by name, so the order of the columns array does not
					// affect the mapping.
					friend.setFriendId(cursor.getInt(cursor.getColumnIndex("friendid")));
					friend.setFriendIdOnServer(cursor.getInt(cursor.getColumnIndex("idOnServer")));
					friend.setFriendName(cursor.getString(cursor.getColumnIndex("friendname")));
					friend.setUserName(cursor.getString(cursor.getColumnIndex("friendusername")));
					friend.setEmailAddress(cursor.getString(cursor.getColumnIndex("friendmail")));
					friend.setFriendGroup(cursor.getString(cursor.getColumnIndex("friendgroup")));
					friend.setMobileNumber(cursor.getString(cursor.getColumnIndex("friendmob")));
					arrayListFrnd.add(friend);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrayListFrnd;

	}

	/**
	 * Returns every contact of uid, with or without a server id, in case-insensitive name order;
	 * the list is empty when there are no rows or the query fails.
	 */
	public static ArrayList<Friend> readAllFriends(Context context, int uid) {
		ArrayList<Friend> arrayListFrnd = new ArrayList<Friend>();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "friendid", "friendname", "friendmail", "friendgroup", "friendmob", "uid", "idOnServer","friendusername" };
			String selection = "uid='" + uid + "'";
			cursor = DBHelper.query(context, "friendsTable", columns, selection, null, null,"upper(friendname) asc", null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Friend friend = new Friend();
					friend.setUid(uid);
					friend.setFriendId(cursor.getInt(cursor.getColumnIndex("friendid")));
					friend.setFriendIdOnServer(cursor.getInt(cursor.getColumnIndex("idOnServer")));
					friend.setFriendName(cursor.getString(cursor.getColumnIndex("friendname")));
					friend.setUserName(cursor.getString(cursor.getColumnIndex("friendusername")));
					friend.setEmailAddress(cursor.getString(cursor.getColumnIndex("friendmail")));
					friend.setFriendGroup(cursor.getString(cursor.getColumnIndex("friendgroup")));
					friend.setMobileNumber(cursor.getString(cursor.getColumnIndex("friendmob")));
					arrayListFrnd.add(friend);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrayListFrnd;
	}

	/**
	 * Same mapping as readAllFriends, but only rows with a nonzero idOnServer are kept.
	 */
	public static ArrayList<Friend> readAllFriendsOfBhramar(Context context, int uid) {
		ArrayList<Friend> arrayListFrnd = new ArrayList<Friend>();
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "friendid", "friendname", "friendmail", "friendgroup", "friendmob", "uid", "idOnServer","friendusername" };
			String selection = "uid='" + uid + "' and idOnServer <> '0' ";
			cursor = DBHelper.query(context, "friendsTable", columns, selection, null, null, "upper(friendname) asc", null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Friend friend = new Friend();
					friend.setUid(uid);
					friend.setFriendId(cursor.getInt(cursor.getColumnIndex("friendid")));
					friend.setFriendIdOnServer(cursor.getInt(cursor.getColumnIndex("idOnServer")));
					friend.setFriendName(cursor.getString(cursor.getColumnIndex("friendname")));
					friend.setUserName(cursor.getString(cursor.getColumnIndex("friendusername")));
					friend.setEmailAddress(cursor.getString(cursor.getColumnIndex("friendmail")));
					friend.setFriendGroup(cursor.getString(cursor.getColumnIndex("friendgroup")));
					friend.setMobileNumber(cursor.getString(cursor.getColumnIndex("friendmob")));
					arrayListFrnd.add(friend);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrayListFrnd;
	}

	/**
	 * Deletes the row with this friend's local friendId, scoped to the session user id from
	 * ProfileServiceManager. A null context or friend makes this a no-op, and failures are
	 * ignored.
	 */
	public static void deleteFriendInDeviceDb(Context context, Friend friend, int uid) {
		if (context == null || friend == null)
			return;
		try {
			String whereClause = String.format("%s='%s' and %s='%s'", "friendid", friend.getFriendId(), "uid", ProfileServiceManager.getUserIdInSession(context));
			DBHelper.delete(context, "friendsTable", whereClause);
		} catch (Exception e) { }
	}

	/**
	 * Counts the session user's rows with count(*). A true flag counts only rows with a nonzero
	 * idOnServer; false counts all of them. Returns 0 on a null context, a failed query or an
	 * empty cursor.
	 */
	public static int readNumberOfFriends(Context context, boolean userIdInSession) {
		int friendId = ProfileServiceManager.getUserIdInSession(context);
		if (context == null)
			return 0;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "count(*)" };
			String selection="";
			if(userIdInSession){
				selection = "uid='" + friendId + "' and idOnServer<>'0'";
			}else{
				selection = "uid='" + friendId + "'";
			}
			cursor = DBHelper.query(context, "friendsTable", columns, selection, null, null, null, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
					return cursor.getInt(0);
			}
		} catch (Exception e) { 
		} finally {
			if (cursor != null) cursor.close();
		}
		return 0;
	}
	
	/**
	 * Keeps at most one stored message per pushUId and pushType pair. The old row is deleted first
	 * and the new one inserted, so a repeat of the same pair replaces the earlier text and time.
	 */
	public static void insertPushMsgInToDB(Context context, PushMessage pushMessage) {
		if (context == null || pushMessage == null)
			return;
		
		String whereClause = "pushUId=" + quoteLiteral(pushMessage.getPushUid()) + " and pushType=" + quoteLiteral(pushMessage.getPushType());
		DBHelper.delete(context, "pushNotificationTable", whereClause);
		
		try {
			ContentValues values = new ContentValues();
			values.put("pushUId", Integer.valueOf(pushMessage.getPushUid()));
			values.put("pushType", pushMessage.getPushType());
			values.put("pushMsg", pushMessage.getPushMsg());
			values.put("pushTime", pushMessage.getPushTime());
			DBHelper.insert(context, "pushNotificationTable", values);
		} catch (Exception e) { }
	}

	/**
	 * Drains pending messages for the current user. The session id is first mapped to the
	 * server-side id through ProfileDataManager. Each matching row is posted through
	 * NotificationHelper, and rows of that type are then deleted so each message is shown once.
	 */
	public static void readFromPushTable(Context context) {
		if (context == null)
			return;
		int uidOfServer=ProfileDataManager.readUserIdFromServer(context, ProfileServiceManager.getUserIdInSession(context));
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "pushUId", "pushType", "pushMsg","pushTime" };
			String selection = "pushUId='"+uidOfServer+"'";
			cursor = DBHelper.query(context, "pushNotificationTable", columns, selection, null, null, null, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String pushType=cursor.getString(cursor.getColumnIndex("pushType"));
					String pushMsg=cursor.getString(cursor.getColumnIndex(("pushMsg")));
					
					// pushType must parse as an integer; a non-numeric value throws, the loop ends
					// in the catch below, and that row and any later ones stay in the table.
					NotificationHelper.generateNotification(context,Integer.parseInt(pushType),pushMsg,null);
					String whereClause = "pushUId='"+uidOfServer+"' and pushType=" + quoteLiteral(pushType);
					DBHelper.delete(context, "pushNotificationTable", whereClause);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) { 
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Wraps any value in single quotes and doubles inner quotes, e.g. it's becomes 'it''s'.
	 * String.valueOf turns null into the quoted text 'null'.
	 */
	private static String quoteLiteral(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Turns a comma-separated id string into a quoted SQL list. It trims spaces and drops one
	 * surrounding quote pair before requoting, so "3, '5'" yields '3','5' and not '3','''5'''. A
	 * null input gives the bare word null, and an empty string gives a single '' item.
	 */
	private static String toQuotedList(String ids) {
		if (ids == null)
			return "null";
		StringBuilder builder = new StringBuilder();
		for (String id : ids.split(",")) {
			String value = id.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length() - 1);
			if (builder.length() > 0)
				builder.append(",");
			builder.append(quoteLiteral(value));
		}
		return builder.toString();
	}
}
