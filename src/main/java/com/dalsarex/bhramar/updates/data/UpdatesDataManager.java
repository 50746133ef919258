/*
 * Keeps a local table of updates ("dealTable") in step with copies received from the server,
 * answers the app's list and lookup queries on it, and queues user actions in "SynchTable" until
 * they are sent. createUpdates and refreshUpdate merge server copies into rows keyed by dealid and
 * uid, using readUpdate to find the stored copy first. readSpecifiedUpdates turns a filter string
 * and keyword into a WHERE clause through getWhereClause, maps each row back to an Update and adds
 * a distance from the device location. The mark, save and delete methods each change a few columns
 * of the row matched by dealid and uid. Every database call goes through DBHelper with the
 * caller's Context, and most methods swallow exceptions, so callers see null, an empty result or
 * simply no change rather than an error.
 */
package com.dalsarex.bhramar.updates.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.updates.server.InterestsServiceManager;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds only static methods and no fields, so every call reads or writes the database afresh and
 * nothing is cached between calls.
 */
public class UpdatesDataManager {

	/**
	 * Merges a batch of server updates into the table for one user and returns the ones that had
	 * no stored row; a null batch returns null. Each update takes one of three paths: no stored
	 * copy (new, inserted and returned), stored copy at least as new (only counts and flags
	 * refreshed), or stored copy older (user state carried over, then re-inserted). An exception
	 * outside the per-update try ends the loop and returns the set built so far.
	 */
	public static HashSet<Update> createUpdates(Context context,
			HashSet<Update> updateDetails, int userId) {
		if (updateDetails == null)
			return null;

		// Collects only updates with no stored copy; replaced and refreshed updates are not added,
		// so the caller gets just the ones new to this user.
		HashSet<Update> newUpdates = new HashSet<Update>();

		try {
			Update iUpdate = null;
			Update readUpdate = null;
			String whereClause = null;
			ContentValues contentValues = null;

			for (Iterator<Update> iter = updateDetails.iterator(); iter
					.hasNext();) {
				iUpdate = iter.next();
				// Looks up the stored row for the same server id and user; readUpdate also returns
				// null when its query fails, so a failed read sends the update down the new-update
				// path.
				readUpdate = readUpdate(context, userId,
						iUpdate.getUpdateIdOnServer());

				if (readUpdate != null) {
					// Compares start dates to decide which copy wins. For example, stored 1000 and
					// incoming 1000 take this branch and keep the stored row; stored 1000 and
					// incoming 2000 fall through to the replace path below.
					if (readUpdate.getStartDate() >= iUpdate
							.getStartDate()) {
						// stored copy is not older: refresh only the review
						// count and the hot/interest flags
						whereClause = String.format("%s='%s' and %s='%s'",
								"dealid",
								escapeQuotes(iUpdate.getUpdateIdOnServer()),
								"uid",
								Integer.valueOf(userId));
						// Only these three columns change here; the stored title, details, user
						// status and alarm columns stay as they are.
						contentValues = new ContentValues();
						contentValues
								.put("noOfReviews",
										Long.valueOf(iUpdate
												.getNumberOfReviews()));
						// Here the server's hot and interest flags overwrite the stored ones,
						// whereas on the replace path below the stored flags are copied onto the
						// incoming update instead.
						contentValues.put("isHot",
	                                    	 iUpdate.getIsHot());
						contentValues.put("isOfInterest",
                                                 iUpdate.getIsOfInterest());
						DBHelper.update(context,
								"dealTable",
								contentValues, whereClause);
						// Skips the insert at the end of the loop, so a copy that is not newer
						// never produces a second row.
						continue;
					}
					
					// Copies the user's local state (saved flag, read status, interest and hot
					// flags, ring, alarm time, event action and time alarm) onto the newer server
					// copy before the old row is dropped, so the insert below keeps what the user
					// had set.
					iUpdate.setDealSave(readUpdate.getDealSave());
					iUpdate.setDealStatus(readUpdate.getDealStatus());
					iUpdate.setIsOfInterest(readUpdate.getIsOfInterest());
					iUpdate.setIsHot(readUpdate.getIsHot());
					iUpdate.setRing(readUpdate.getRing());
					iUpdate.setAlarmTime(readUpdate.getAlarmTime());
					iUpdate.setEventAction(readUpdate.getEventAction());
					iUpdate.setTimeAlarm(readUpdate.getTimeAlarm());

					// Called before the insert below, after the user's state has been copied
					// across, so the fresh row is written with that state whatever this call
					// removes.
					UpdatesServiceManager.deleteUpdate(context, iUpdate,
							userId);
				} else {
					// add to newupdates list
					newUpdates.add(iUpdate);
				}

				// A separate try per update, so one failing insert is printed and the loop carries
				// on with the next update.
				try {
					// Builds the full row from the incoming update; numbers are boxed because
					// ContentValues only takes objects.
					contentValues = new ContentValues();
					contentValues
							.put("dealid",
									iUpdate.getUpdateIdOnServer());
					contentValues.put("uid",
							Integer.valueOf(userId));
					contentValues.put(
							"category",
							iUpdate.getDealcategory());
					contentValues.put(
	                                    "keywordMatched",
	                                    iUpdate.getKeywordMatched());
					contentValues
							.put("dealkeywords",
									iUpdate.getKeywords());
					contentValues
							.put("isClosedGroupe",
									iUpdate.getIsClosedGroup());
					contentValues
							.put("dealbrand",
									iUpdate.getStoreName());
					contentValues.put(
							"dealtitle",
							iUpdate.getTitle());
					contentValues.put(
							"dealdetail",
							iUpdate.getDetails());
					contentValues
							.put("deallocation",
									iUpdate.getLocation());
					contentValues
							.put("dealProductName",
									iUpdate.getProductName());
					contentValues.put(
							"dealimgpath",
							iUpdate.getImgpath());
					contentValues.put(
							"deal_address",
							iUpdate.getAddress());
					contentValues.put(
							"deal_phonenumber",
							iUpdate.getPhoneNumber());
					contentValues.put(
							"deal_lat",
							iUpdate.getLat());
					contentValues.put(
							"deal_lon",
							iUpdate.getLon());
					contentValues
							.put("numberOfImages",
									Integer.valueOf(iUpdate
											.getNumberOfImages()));
					contentValues
							.put("startDate",
									Long.valueOf(iUpdate.getStartDate()));
					contentValues.put(
							"endDate",
							Long.valueOf(iUpdate.getEndDate()));
					contentValues
							.put("dealDownTime",
									Long.valueOf(iUpdate
											.getDownLoadedTime()));
					contentValues
							.put("friendsWhoActedOnUpdate",
									iUpdate.getFriendsWhoActedOnUpdate());
					// The primarykey column holds the update's interest id on the server, and
					// readSpecifiedUpdates and readUpdate read it back into the same field.
					contentValues
							.put("primarykey",
									Long.valueOf(iUpdate
											.getInterestIdOnServer()));
					contentValues
							.put("couponcode",
									iUpdate.getCouponCode());
					contentValues
							.put("dealpoints",
									iUpdate.getPoints());
					contentValues.put(
							"dealmrp",
							Float.valueOf(iUpdate.getMrp()));
					contentValues.put(
							"deal_phonenumber1",
							iUpdate.getPhoneNumber1());
					contentValues.put(
							"deal_phonenumber2",
							iUpdate.getPhoneNumber2());
					contentValues.put(
							"deal_email",
							iUpdate.getEmail());
					contentValues.put(
							"deal_website",
							iUpdate.getWebsite());
					contentValues
							.put("deal_sharingtext",
									iUpdate.getSharingText());
					contentValues
							.put("isVideoExternal",
									iUpdate.getIsVideoExternal());
					contentValues
							.put("isEvent",
									iUpdate.getIsEvent());
					contentValues.put(
							"videoPath",
							iUpdate.getVideoPath());
					contentValues
							.put("titleRegional",
									iUpdate.getTitleRegional());
					contentValues
							.put("detailRegional",
									iUpdate.getDetailRegional());
					contentValues
							.put("storeNameRegional",
									iUpdate.getStoreNameRegional());
					contentValues
							.put("addressRegional",
									iUpdate.getAddressRegional());
					contentValues
							.put("productNameRegional",
									iUpdate.getProductNameRegional());
					contentValues
							.put("uploadable",
									iUpdate.getIsUploadable());
					contentValues
							.put("uniqueCoupon",
									iUpdate.getIsUniqueCoupon());
					contentValues.put(
	                                    "dealrating",
	                                    Float.valueOf(iUpdate.getRating()));
					contentValues
							.put("noOfReviews",
									Long.valueOf(iUpdate
											.getNumberOfReviews()));
					contentValues.put(
	                                    "dealStatus",
	                                    iUpdate.getDealStatus());
					contentValues.put("dealSave",
	                                    iUpdate.getDealSave());
					contentValues.put("isHot",
	                                    iUpdate.getIsHot());
					contentValues.put("isOfInterest",
	                                    iUpdate.getIsOfInterest());
					// Ring, alert date, time alarm and event action come from the stored row on
					// the replace path and from the server object on the new path.
					contentValues.put("ring",
	                                    Integer.valueOf(iUpdate.getRing()));
					contentValues.put("alertdate",
	                                    Long.valueOf(iUpdate.getAlarmTime()));
					contentValues.put("timealarm",
	                                    iUpdate.getTimeAlarm());
					contentValues.put("eventAction",
	                                    Integer.valueOf(iUpdate.getEventAction()));
					contentValues.put("creator",
	                                    iUpdate.getCreator());
					contentValues.put("contactEmail",
	                                    iUpdate.getContactEmail());
					contentValues.put("eventStartDate",
	                                    Long.valueOf(iUpdate.getEventStartDate()));
					contentValues.put("eventEndDate",
	                                    Long.valueOf(iUpdate.getEventEndDate()));
					contentValues.put("isShareable",iUpdate.getShareable());
					contentValues.put("isDiscussable",iUpdate.getDiscussable());
					contentValues.put("isReviewable",iUpdate.getReviewable());
					// One insert per update, made on both the new path and the replace path.
					DBHelper.insert(context,
							"dealTable",
							contentValues);

					contentValues = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}

		// Holds only updates that had no stored row, possibly fewer than were inserted if an
		// exception stopped the loop early.
		return newUpdates;
	}

	/**
	 * Builds an SQL condition from tokens found anywhere in the filter text by substring test,
	 * plus an optional keyword condition. Returns null for a null, blank or ALL filter, meaning no
	 * extra condition. Example: filter "SAVED READ" with keyword "pizza" gives dealSave='true' and
	 * dealStatus='read' and upper(dealkeywords) like '%PIZZA%'. When no token matches and no
	 * keyword applies, the result is an empty string.
	 */
	private static String getWhereClause(String filter, String keyword) {

		if (filter == null || filter.trim().length() == 0)
			return null;

		filter = filter.trim();
		// Any filter containing ALL, even next to other tokens, returns null before the keyword is
		// looked at, so the keyword is dropped too.
		if (filter.contains("ALL")) {
			return null;
		}

		// Each later clause is joined with " and " only when something is already in the buffer,
		// so the result never starts with a connector.
		StringBuffer whereClauseBuffer = new StringBuffer();

		// "UNSAVED" also contains "SAVED", so it is tested first
		if (filter.contains("UNSAVED")) {
			whereClauseBuffer.append("dealSave='false'");
		} else if (filter.contains("SAVED")) {
			whereClauseBuffer.append("dealSave='true'");
		}

		// Substring test, so READ is found inside any longer token that contains it.
		if (filter.contains("READ")) {
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}
			whereClauseBuffer.append("dealStatus='read'");
		}

		// An endDate of 0 is kept out, so only updates with a real end time that has already
		// passed match; the current time is taken in milliseconds when the clause is built.
		if (filter.contains("OLD")) {
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}

			// date clause for retrieving old updates:
			// endDate does not equal 0 and endDate less than currentTime
			whereClauseBuffer.append("(endDate <> 0 and endDate < "
					+ new Date().getTime() + ")");
		}

		// INTEREST, MY GROUPS and HOT are exclusive, with the first match winning. INTEREST is
		// skipped when the keyword is MY GROUPS, because the keyword branch below then adds the
		// closed-group condition; with keyword MY GROUPS, filter "INTEREST HOT" falls through to
		// the HOT branch.
		if (filter.contains("INTEREST") && (keyword == null || !"MY GROUPS".equals(keyword))) {
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}
			whereClauseBuffer.append("(isOfInterest='true' or isClosedGroupe='true')");
		}else if (filter.contains("MY GROUPS")) {
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}
			whereClauseBuffer.append("(isClosedGroupe='true')");
	     }else if(filter.contains("HOT")){
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}
			whereClauseBuffer.append("(isHot='true' )");
		}

		// Matches rows that have an alert date set, as written by markUpdateRemind or
		// markUpdateAsTimeAlarm.
		if (filter.contains("ALERT")) {
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}
			whereClauseBuffer.append("alertdate <> 0");
		}

		// An empty keyword or the keyword ALL adds nothing, leaving only the filter conditions.
		if (keyword != null && keyword.length() > 0 && !"ALL".equals(keyword)) {
			if (whereClauseBuffer.length() > 0) {
				whereClauseBuffer.append(" and ");
			}

			// MY GROUPS is a reserved keyword that selects closed-group rows instead of searching
			// keywords.
			if ("MY GROUPS".equals(keyword)) {
				whereClauseBuffer.append("(isClosedGroupe='true' )");
			} else {
				// Case-insensitive substring search: both sides are upper-cased and single quotes
				// in the keyword are doubled, so "o'reilly" becomes like '%O''REILLY%'.
				whereClauseBuffer.append("upper(dealkeywords) like '%"
						+ keyword.replaceAll("'", "''").toUpperCase() + "%'");
			}
		}

		return whereClauseBuffer.toString();
	}

	// doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		// For example, ab'c becomes ab''c; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Method returns the list of Updates
	 */
	public static ArrayList<Update> readSpecifiedUpdates(Context context,
			int userId, String filter, String keyword) {
		// Returns the user's updates that match the filter and keyword, newest download first.
		// Returns null for a null context, an empty list when nothing matches, and the rows read
		// so far if an exception stops the loop. Each update gets a distance when both the device
		// and the update have usable coordinates.
		String filterString = getWhereClause(filter, keyword);
		// The user id is compared as a quoted literal, the same way every other query in this
		// class writes uid.
		String whereClause = "uid='" + userId
				+ "'";
		if (filterString != null) {
			whereClause += (" and " + filterString);
		}

		ArrayList<Update> updateList = null;
		Cursor cursor = null;
		Location loc = null;
		Update iUpdate = null;

		// Checked after the clause is built but before any database access.
		if (context == null)
			return null;

		try {
			updateList = new ArrayList<Update>();
			// These names must match the getColumnIndex lookups below; a column missing from this
			// list makes its lookup fail and ends the read in the catch.
			String[] columns = { "id",
					"uid",
					"dealid",
					"couponcode",
					"category",
					"dealbrand",
					"dealprice",
					"dealmrp",
					"deallocation",
					"dealrating",
					"dealpoints",
					"dealtitle",
					"dealdetail",
					"dealkeywords",
					"dealStatus",
					"dealimgpath",
					"dealProductName",
					"dealSave",
					"dealDownTime",
					"deal_address",
					"deal_phonenumber",
					"deal_lat",
					"deal_lon",
					"numberOfImages",
					"startDate",
					"endDate",
					"keywordMatched",
					"friendsWhoActedOnUpdate",
					"noOfReviews",
					"primarykey",
					"startDate",
					"endDate",
					"keywordMatched",
					"noOfReviews",
					"primarykey",
					"ring",
					"deal_phonenumber1",
					"deal_phonenumber2",
					"deal_email",
					"titleRegional",
					"detailRegional",
					"storeNameRegional",
					"addressRegional",
					"productNameRegional",
					"deal_website",
					"deal_sharingtext",
					"isVideoExternal",
					"eventAction",
					"isEvent",
					"videoPath",
					"isClosedGroupe",
					"isHot",
					"isOfInterest",
					"uniqueCoupon",
					"uploadable",
					"alertdate",
					"timealarm",
					"contactEmail",
					"creator",
					"eventStartDate",
					"eventEndDate",
			        "isDiscussable",
			        "isReviewable",
			        "isShareable"};

			// Sorted by download time, newest first, so the list shows the latest arrivals at the
			// top.
			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null,
					"dealDownTime DESC", null);

			// An empty result returns before the location lookup, so no location is requested when
			// there is nothing to place.
			if (cursor.isAfterLast())
				return updateList;

			// The device location is fetched once and reused for every row; it may be null, and
			// then no distance is set.
			loc = GpsTracker.getCurrentLocation(context, userId);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				// A fresh Update per row; none of its fields are shared between rows.
				iUpdate = new Update();
				iUpdate.setUserId(cursor.getInt(cursor
						.getColumnIndex("uid")));

				iUpdate.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				iUpdate.setUpdateIdOnServer(cursor.getString(cursor
						.getColumnIndex("dealid")));
				iUpdate.setDealcategory(cursor.getString(cursor
						.getColumnIndex("category")));
				iUpdate.setStoreName(cursor.getString(cursor
						.getColumnIndex("dealbrand")));

				iUpdate.setDealPrice(cursor.getFloat(cursor
						.getColumnIndex("dealmrp")));
				iUpdate.setMrp(cursor.getFloat(cursor
						.getColumnIndex("dealmrp")));
				iUpdate.setRating(cursor.getFloat(cursor
						.getColumnIndex("dealrating")));
				iUpdate.setPoints(cursor.getString(cursor
						.getColumnIndex("dealpoints")));

				iUpdate.setDetails(cursor.getString(cursor
						.getColumnIndex("dealdetail")));
				iUpdate.setLocation(cursor.getString(cursor
						.getColumnIndex("deallocation")));
				iUpdate.setImgpath(cursor.getString(cursor
						.getColumnIndex("dealimgpath")));
				iUpdate.setCouponCode(cursor.getString(cursor
						.getColumnIndex("couponcode")));
				iUpdate.setDealStatus(cursor.getString(cursor
						.getColumnIndex("dealStatus")));
				iUpdate.setProductName(cursor.getString(cursor
						.getColumnIndex("dealProductName")));

				iUpdate.setAddress(cursor.getString(cursor
						.getColumnIndex("deal_address")));
				iUpdate.setPhoneNumber(cursor.getString(cursor
						.getColumnIndex("deal_phonenumber")));
				iUpdate.setLat(cursor.getString(cursor
						.getColumnIndex("deal_lat")));
				iUpdate.setLon(cursor.getString(cursor
						.getColumnIndex("deal_lon")));
				iUpdate.setDealSave(cursor.getString(cursor
						.getColumnIndex("dealSave")));
				iUpdate.setTitle(cursor.getString(cursor
						.getColumnIndex("dealtitle")));
				iUpdate.setKeywords(cursor.getString(cursor
						.getColumnIndex("dealkeywords")));

				iUpdate.setNumberOfImages(cursor.getInt(cursor
						.getColumnIndex("numberOfImages")));
				iUpdate.setStartDate(cursor.getLong(cursor
						.getColumnIndex("startDate")));
				iUpdate.setEndDate(cursor.getLong(cursor
						.getColumnIndex("endDate")));
				iUpdate.setDownLoadedTime(cursor.getLong(cursor
						.getColumnIndex("dealDownTime")));
				iUpdate.setNumberOfReviews(cursor.getLong(cursor
						.getColumnIndex("noOfReviews")));
				iUpdate.setFriendsWhoActedOnUpdate(cursor.getString(cursor
						.getColumnIndex("friendsWhoActedOnUpdate")));
				// Reads back the interest id that createUpdates writes into primarykey.
				iUpdate.setInterestIdOnServer(cursor.getLong(cursor
						.getColumnIndex("primarykey")));
				iUpdate.setRing(cursor.getInt(cursor
						.getColumnIndex("ring")));

				iUpdate.setPhoneNumber1(cursor.getString(cursor
						.getColumnIndex("deal_phonenumber1")));
				iUpdate.setPhoneNumber2(cursor.getString(cursor
						.getColumnIndex("deal_phonenumber2")));
				iUpdate.setEmail(cursor.getString(cursor
						.getColumnIndex("deal_email")));
				iUpdate.setWebsite(cursor.getString(cursor
						.getColumnIndex("deal_website")));
				iUpdate.setSharingText(cursor.getString(cursor
						.getColumnIndex("deal_sharingtext")));

				iUpdate.setIsVideoExternal(cursor.getString(cursor
						.getColumnIndex("isVideoExternal")));
				iUpdate.setIsEvent(cursor.getString(cursor
						.getColumnIndex("isEvent")));
				iUpdate.setEventAction(cursor.getInt(cursor
						.getColumnIndex("eventAction")));
				iUpdate.setVideoPath(cursor.getString(cursor
						.getColumnIndex("videoPath")));
				iUpdate.setIsClosedGroup(cursor.getString(cursor
						.getColumnIndex("isClosedGroupe")));

				iUpdate.setTitleRegional(cursor.getString(cursor
						.getColumnIndex("titleRegional")));
				iUpdate.setDetailRegional(cursor.getString(cursor
						.getColumnIndex("detailRegional")));
				iUpdate.setStoreNameRegional(cursor.getString(cursor
						.getColumnIndex("storeNameRegional")));
				iUpdate.setAddressRegional(cursor.getString(cursor
						.getColumnIndex("addressRegional")));
				iUpdate.setProductNameRegional(cursor.getString(cursor
						.getColumnIndex("productNameRegional")));
				iUpdate.setIsHot(cursor.getString(cursor
						.getColumnIndex("isHot")));
				iUpdate.setIsOfInterest(cursor.getString(cursor
						.getColumnIndex("isOfInterest")));

				iUpdate.setKeywordMatched(cursor.getString(cursor
						.getColumnIndex("keywordMatched")));
				iUpdate.setIsUniqueCoupon(cursor.getString(cursor
						.getColumnIndex("uniqueCoupon")));
				iUpdate.setIsUploadable(cursor.getString(cursor
						.getColumnIndex("uploadable")));

				iUpdate.setAlarmTime(cursor.getLong(cursor
						.getColumnIndex("alertdate")));
				iUpdate.setTimeAlarm(cursor.getString(cursor
						.getColumnIndex("timealarm")));

				iUpdate.setContactEmail(cursor.getString(cursor
						.getColumnIndex("contactEmail")));
				iUpdate.setCreator(cursor.getString(cursor
						.getColumnIndex("creator")));

				iUpdate.setEventStartDate(cursor.getLong(cursor
						.getColumnIndex("eventStartDate")));
				iUpdate.setEventEndDate(cursor.getLong(cursor
						.getColumnIndex("eventEndDate")));
				
				iUpdate.setShareable(cursor.getString(cursor
						.getColumnIndex("isShareable")));
				
				iUpdate.setDiscussable(cursor.getString(cursor
						.getColumnIndex("isDiscussable")));
				
				iUpdate.setReviewable(cursor.getString(cursor
						.getColumnIndex("isReviewable")));

				// A coordinate of 0, on the device or on the update, is taken as unknown, and the
				// distance is then left unset. A stored coordinate that is not a number is
				// treated as 0 in the same way, and the row is still added.
				if (iUpdate.getLat() != null && iUpdate.getLon() != null
						&& loc != null && loc.getLatitude() != 0
						&& loc.getLongitude() != 0) {
					double lat = 0;
					double lon = 0;
					try {
						lat = Double.parseDouble(iUpdate.getLat());
						lon = Double.parseDouble(iUpdate.getLon());
					} catch (NumberFormatException e) {
						lat = 0;
						lon = 0;
					}
					if (lat != 0 && lon != 0) {

					Location loc2 = new Location("gps");
					loc2.setLatitude(lat);
					loc2.setLongitude(lon);

					// The distance comes from UpdatesServiceManager.calDistance between the device
					// location and the update's location, in whatever unit that method returns.
					double distance = UpdatesServiceManager.calDistance(loc,
							loc2);
					iUpdate.setDistance(distance);
					}
				}

				// Rows are added whether or not a distance could be set.
				updateList.add(iUpdate);
			}
		} catch (Exception e) {
		} finally {
			// Runs on the early return for an empty result as well as after the loop, so the
			// cursor is closed on every path.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			iUpdate = null;
			loc = null;
		}

		return updateList;
	}

	/**
	 * Removes an update's row and then its images. A userId of -1 drops the uid condition, so the
	 * deal is removed for all users. A null context or update does nothing, and exceptions are
	 * swallowed.
	 */
	public static void deleteUpdate(Context context, Update iUpdate, int userId) {
		String whereClause = null;

		if (context == null || iUpdate == null)
			return;

		try {
			if (userId == -1) {
				// Only the quoted server id is matched here, so every stored row with this dealid
				// is deleted.
				whereClause = String.format("%s='%s'",
						"dealid",
						escapeQuotes(iUpdate.getUpdateIdOnServer()));
			} else {
				whereClause = String
						.format("%s='%s' and %s='%s'",
								"dealid",
								escapeQuotes(iUpdate.getUpdateIdOnServer()),
								"uid",
								Integer.valueOf(userId));
			}
			DBHelper.delete(context, "dealTable",
					whereClause);
			// Runs only if the row delete did not throw, and takes the server id, not the local
			// row id.
			UpdatesServiceManager.deleteDealImgs(context,
					iUpdate.getUpdateIdOnServer());
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes rows matching the caller's clause exactly as given, so the clause must already
	 * contain any user condition and quoting it needs.
	 */
	public static void deleteUpdates(Context context, int userId,
			String whereClause) {
		if (context == null)
			return;

		try {
			DBHelper.delete(context, "dealTable",
					whereClause);
		} catch (Exception e) {
		}
	}

	// delete all hot updates unsaved
	public static void deleteHotUpdates(Context context) {
	        String whereClause = null;
	        if (context == null)
	            return;

	        try {
	            // Saved hot updates are kept; saveUpdate also clears isHot when an update is
	            // saved, so saved rows stop matching here.
	            whereClause = "isHot='true' and dealSave='false'";
	            DBHelper.delete(context, "dealTable",
	                    whereClause);
	        } catch (Exception e) {
	        }
	}

	/**
	 * Writes the given value into dealStatus, unless a stored row for this update and user is
	 * already blackListed. Once that status is set this method never changes it again. A null
	 * context or update does nothing.
	 */
	public static void markUpdateAsReadOrBlacklisted(Context context,
			Update iUpdate, int userId, String value) {
		if (context == null || iUpdate == null)
			return;

		Cursor cursor = null;
		try {
			String[] columns = {
					"dealid",
					"uid",
					"dealStatus" };
			String whereClause = "dealid='" + escapeQuotes(iUpdate.getUpdateIdOnServer())
					+ "' and uid='" + userId + "'";

			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null, null, null);

			// With no stored row the method still runs the update below; it matches no row and
			// changes nothing.
			if (cursor.isAfterLast()) {
				// no stored row for this update
			} else {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					String readBlackStatus = cursor
							.getString(cursor
									.getColumnIndex("dealStatus"));
					// Returns without writing; the finally block still closes the cursor.
					if ("blackListed".equals(readBlackStatus))
						return;
				}
			}

			// Rebuilt with String.format, matching the same dealid and uid as the query above.
			String whereClause1 = String.format("%s='%s' and %s='%s'",
					"dealid",
					escapeQuotes(iUpdate.getUpdateIdOnServer()), "uid",
					Integer.valueOf(userId));

			ContentValues contentValues = new ContentValues();
			contentValues.put(
					"dealStatus", value);
			DBHelper.update(context, "dealTable",
					contentValues, whereClause1);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

	// ringBell function
	public static void markUpdateAsRingBell(Context context, Update iUpdate,
			int userId) {
		// Flips the ring flag between 0 and 1 and stores the new value in both the row and the
		// object. A stored 0 becomes 1 and any other stored value becomes 0. With no stored row
		// the read value stays 0, so 1 is written (to no row) and set on the object.
		if (context == null || iUpdate == null)
			return;

		Cursor cursor = null;
		try {
			int ringBell = 0;
			String[] columns = { "dealid",
					"uid",
					"ring" };
			String whereClause = "dealid='" + escapeQuotes(iUpdate.getUpdateIdOnServer())
					+ "' and uid='" + userId + "'";

			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null, null, null);

			// The cursor must be moved to its first row before a value can be read.
			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				// no stored row for this update
			} else {
				ringBell = cursor.getInt(cursor
						.getColumnIndex("ring"));
			}

			String whereClause1 = String.format("%s='%s' and %s='%s'",
					"dealid",
					escapeQuotes(iUpdate.getUpdateIdOnServer()), "uid",
					Integer.valueOf(userId));

			ContentValues contentValues = new ContentValues();
			contentValues.put("ring",
					Integer.valueOf(ringBell == 0 ? 1 : 0));
			DBHelper.update(context, "dealTable",
					contentValues, whereClause1);

			// Keeps the caller's object in step with what was written, so the screen does not need
			// to read the row again.
			iUpdate.setRing(ringBell == 0 ? 1 : 0);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

	// TimeAlarm function
	public static void markUpdateAsTimeAlarm(Context context, Update iUpdate,
			int userId) {
		// Toggles the timealarm string for an update. A null or false value becomes true and
		// stores the object's alarm time in alertdate; true becomes false and leaves alertdate
		// unchanged. Any other stored value is written back as it is.
		if (context == null || iUpdate == null)
			return;

		Cursor cursor = null;
		try {
			// Default used when no stored row exists, so that case toggles to false.
			String timeAlarm = "true";
			String[] columns = { "dealid",
					"uid",
					"timealarm",
					"alertdate" };
			String whereClause = "dealid='" + escapeQuotes(iUpdate.getUpdateIdOnServer())
					+ "' and uid='" + userId + "'";

			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null, null, null);

			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				// no stored row for this update
			} else {
				timeAlarm = cursor
						.getString(cursor
								.getColumnIndex("timealarm"));
			}

			String whereClause1 = String.format("%s='%s' and %s='%s'",
					"dealid",
					escapeQuotes(iUpdate.getUpdateIdOnServer()), "uid",
					Integer.valueOf(userId));

			ContentValues contentValues = new ContentValues();
			// Only the switch to true writes alertdate, so turning the alarm off keeps the last
			// alert time in the row.
			if (timeAlarm == null || "false".equals(timeAlarm)) {
				timeAlarm = "true";
				long alertDate = iUpdate.getAlarmTime();
				contentValues.put("alertdate",
						Long.valueOf(alertDate));
			} else if ("true".equals(timeAlarm)) {
				timeAlarm = "false";
			}
			contentValues.put("timealarm",
					timeAlarm);
			DBHelper.update(context, "dealTable",
					contentValues, whereClause1);

			// The object takes the new toggle value, which matches what was written to the row.
			iUpdate.setTimeAlarm(timeAlarm);
			iUpdate.setAlarmTime(iUpdate.getAlarmTime());
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}
	

	/**
	 * Clears the stored coupon code, but only for unique coupons that have a non-empty code; other
	 * updates are left unchanged. A null context or update does nothing.
	 */
	public static void markUpdateAsRedeemed(Context context, Update iUpdate,
			int userId) {
		if (context == null || iUpdate == null)
			return;

		Cursor cursor = null;
		try {

			// Tested on the caller's object, not on the stored row; the stored code is cleared
			// only when the object itself has a code and is marked unique.
			if ((iUpdate.getCouponCode() != null && !"".equals(iUpdate
					.getCouponCode()))
					&& "true".equals(iUpdate.getIsUniqueCoupon())) {
				// reset Coupon Code
				String whereClause = String
						.format("%s='%s' and %s='%s'",
								"dealid",
								escapeQuotes(iUpdate.getUpdateIdOnServer()),
								"uid",
								Integer.valueOf(userId));

				ContentValues contentValues = new ContentValues();
				contentValues.put(
						"couponcode", "");
				DBHelper.update(context, "dealTable",
						contentValues, whereClause);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

	/**
	 * Marks the update as read and stores its saved flag. When the flag is "true" it also clears
	 * isHot and sets isOfInterest, moving the row out of the HOT filter and into the INTEREST
	 * filter.
	 */
	public static void saveUpdate(Context context, Update iUpdate, int userId) {
		if (context == null || iUpdate == null)
			return;

		try {
			String whereClause = String.format("%s='%s' and %s='%s'",
					"dealid",
					escapeQuotes(iUpdate.getUpdateIdOnServer()), "uid",
					Integer.valueOf(userId));

			ContentValues contentValues = new ContentValues();
			contentValues.put("dealStatus",
					"read");
			contentValues.put("dealSave",
					iUpdate.getDealSave());
			// A null dealSave throws here; the exception is swallowed and the row is not updated
			// at all, not even the read status.
			if(iUpdate.getDealSave().equals("true")){
			        contentValues.put("isHot",
                                      "false");
			        contentValues.put("isOfInterest",
                                     	 "true");
			      
			}
			DBHelper.update(context, "dealTable",
					contentValues, whereClause);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores an event action for one update and user. An action of 0 returns at once, so this
	 * method can never reset the column to 0.
	 */
	public static void saveEventAction(Context context, int action, int userId,
			String iUpdateIdOnServer) {
		if (context == null || action == 0)
			return;

		try {
			String whereClause = String
					.format("%s='%s' and %s='%s'",
							"dealid",
							escapeQuotes(iUpdateIdOnServer), "uid",
							Integer.valueOf(userId));

			ContentValues contentValues = new ContentValues();
			contentValues.put(
					"eventAction", Integer.valueOf(action));

			DBHelper.update(context, "dealTable",
					contentValues, whereClause);
		} catch (Exception e) {
		}
	}

	/**
	 * Queues one user action in SynchTable for readFromSynch to send later. userName, action_id
	 * and startTime must be non-null; the deal id, end time and both extra fields may be null.
	 */
	public static void insertInToSynch(Context context, String dealid,
			String userName, String action_id, String startTime,
			String endTime, String additionalInfo, String additionalInfo1) {
		if (context == null || userName == null || action_id == null
				|| startTime == null)
			return;

		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("dealid",
					dealid);
			contentValues.put("userName",
					userName);
			contentValues.put("action_id",
					action_id);
			contentValues.put("starttime",
					startTime);
			contentValues.put("endtime",
					endTime);
			contentValues.put(
					"additionalinfo",
					additionalInfo);
			contentValues.put(
					"additionalinfo1",
					additionalInfo1);
			DBHelper.insert(context, "SynchTable",
					contentValues);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends every queued action of the signed-in user to the server, one call per row, then
	 * deletes that user's queue. The return value of the send call is not checked, so rows are
	 * removed whether or not sending worked.
	 */
	public static void readFromSynch(Context context) {
		if (context == null)
			return;

		Cursor cursor = null;
		// Read outside the try, so the same user name is used for both the query and the delete in
		// finally.
		String userName = ProfileServiceManager.getUserNameInSession(context);
		try {
			String[] columns = {
					"dealid",
					"userName",
					"action_id",
					"starttime",
					"endtime",
					"additionalinfo",
					"additionalinfo1" };
			String whereClause = "userName='" + escapeQuotes(userName) + "'";

			cursor = DBHelper.query(context,
					"SynchTable", columns, whereClause,
					null, null, null, null);

			// An empty queue skips sending, but the delete in finally still runs.
			if (cursor.isAfterLast()) {
				// This means that the table does not contain any info
			} else {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					UpdatesServiceManager
							.sendActivityToServer(
									context,
									cursor.getString(cursor
											.getColumnIndex("dealid")),
									cursor.getString(cursor
											.getColumnIndex("userName")),
									cursor.getString(cursor
											.getColumnIndex("action_id")),
									cursor.getString(cursor
											.getColumnIndex("starttime")),
									cursor.getString(cursor
											.getColumnIndex("endtime")),
									cursor.getString(cursor
											.getColumnIndex("additionalinfo")),
									cursor.getString(cursor
											.getColumnIndex("additionalinfo1")));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			// Runs even after an exception while sending, so one call always clears this user's
			// queue; this delete sits outside the catch, so an exception from it reaches the
			// caller.
			String whereClause = "userName='" + escapeQuotes(userName) + "'";
			DBHelper.delete(context, "SynchTable",
					whereClause);
		}
	}

	// find a ringing update near the given location
	public static Update getLocationOfUpdatesInDb(Context context, double lat,
			double lon, int userId) {
		// Returns the full stored update for the first ringing row whose coordinates fall in a box
		// around the given point, or null when none is found or the query fails.
		Update iUpdate = null;
		Cursor cursor = null;

		try {
			String[] columns1 = {
					"dealid",
					"uid",
					"category",
					"dealbrand",
					"deal_lat",
					"deal_lon" };

			// Going by the comparisons below, index 0 and 1 are the lower and upper latitude
			// bounds and index 2 and 3 the lower and upper longitude bounds.
			double[] latitudeLongLimits = InterestsServiceManager
					.getLatlonMinMaxes(lat, lon);

			// Matches rows of this user inside the box with ring set to 1; no order is given, so
			// with several matches the database picks which comes first.
			String whereClause = "uid='" + userId
					+ "' and ((deal_lat <= " + latitudeLongLimits[1]
					+ " and deal_lat >= " + latitudeLongLimits[0]
					+ ") and (deal_lon<=" + latitudeLongLimits[3]
					+ " and deal_lon>=" + latitudeLongLimits[2]
					+ ")) and ring='1'";

			cursor = DBHelper.query(context,
					"dealTable", columns1, whereClause,
					null, null, null, null);

			// Only the first matching row is used; its full data is read again through readUpdate
			// by server id.
			if (cursor == null || cursor.moveToFirst() == false
					|| cursor.isAfterLast())
				return null;

			String updateId = cursor
					.getString(cursor
							.getColumnIndex("dealid"));
			// readUpdate also adds the distance from the device's current location, not from the
			// lat and lon passed in here.
			iUpdate = readUpdate(context, userId, updateId);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return iUpdate;
	}

	// read update

	public static Update readUpdate(Context context, int userId, String updateId) {
		// Returns the stored update with the given server id for this user, or null when there is
		// no row, the context is null or the query fails before a row is read. If several rows
		// match, each one overwrites the previous, so the last row in download-time order (the
		// oldest download) is returned.
		Update iUpdate = null;
		Cursor cursor = null;
		Location loc = null;

		if (context == null)
			return null;

		try {
			String[] columns = { "id",
					"dealid",
					"couponcode",
					"category",
					"dealbrand",
					"dealprice",
					"dealmrp",
					"deallocation",
					"dealrating",
					"dealpoints",
					"dealtitle",
					"dealdetail",
					"dealkeywords",
					"dealStatus",
					"dealimgpath",
					"dealProductName",
					"dealSave",
					"dealDownTime",
					"deal_address",
					"deal_phonenumber",
					"deal_lat",
					"deal_lon",
					"numberOfImages",
					"startDate",
					"noOfReviews",
					"friendsWhoActedOnUpdate",
					"primarykey",
					"startDate",
					"noOfReviews",
					"primarykey",
					"ring",
					"deal_phonenumber1",
					"deal_phonenumber2",
					"deal_email",
					"titleRegional",
					"detailRegional",
					"storeNameRegional",
					"addressRegional",
					"productNameRegional",
					"deal_website",
					"deal_sharingtext",
					"isVideoExternal",
					"eventAction",
					"isEvent",
					"videoPath",
					"isClosedGroupe",
					"isHot",
					"isOfInterest",
					"endDate",
					"keywordMatched",
					"uniqueCoupon",
					"uploadable",
					"alertdate",
					"timealarm",
					"contactEmail",
					"creator",
					"eventStartDate",
					"eventEndDate",
					"isDiscussable",
					"isReviewable",
					"isShareable" };

			// The server id is quote-escaped; the user id is an int and is quoted as a literal.
			String whereClause = "uid='" + userId
					+ "' and dealid='" + escapeQuotes(updateId) + "'";
			
			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null,
					"dealDownTime DESC", null);

			// An empty result returns null before the location lookup.
			if (cursor.isAfterLast())
				return null;

			loc = GpsTracker.getCurrentLocation(context, userId);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				// A new object per row replaces the previous one, so only the last row survives
				// the loop.
				iUpdate = new Update();

				iUpdate.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				iUpdate.setUpdateIdOnServer(cursor.getString(cursor
						.getColumnIndex("dealid")));
				iUpdate.setDealcategory(cursor.getString(cursor
						.getColumnIndex("category")));
				iUpdate.setStoreName(cursor.getString(cursor
						.getColumnIndex("dealbrand")));

				iUpdate.setDealPrice(cursor.getFloat(cursor
						.getColumnIndex("dealmrp")));
				iUpdate.setMrp(cursor.getFloat(cursor
						.getColumnIndex("dealmrp")));
				iUpdate.setRating(cursor.getFloat(cursor
						.getColumnIndex("dealrating")));
				iUpdate.setPoints(cursor.getString(cursor
						.getColumnIndex("dealpoints")));
				iUpdate.setDetails(cursor.getString(cursor
						.getColumnIndex("dealdetail")));
				iUpdate.setLocation(cursor.getString(cursor
						.getColumnIndex("deallocation")));
				iUpdate.setImgpath(cursor.getString(cursor
						.getColumnIndex("dealimgpath")));
				iUpdate.setCouponCode(cursor.getString(cursor
						.getColumnIndex("couponcode")));
				iUpdate.setDealStatus(cursor.getString(cursor
						.getColumnIndex("dealStatus")));
				iUpdate.setProductName(cursor.getString(cursor
						.getColumnIndex("dealProductName")));

				iUpdate.setAddress(cursor.getString(cursor
						.getColumnIndex("deal_address")));
				iUpdate.setPhoneNumber(cursor.getString(cursor
						.getColumnIndex("deal_phonenumber")));
				iUpdate.setLat(cursor.getString(cursor
						.getColumnIndex("deal_lat")));
				iUpdate.setLon(cursor.getString(cursor
						.getColumnIndex("deal_lon")));
				iUpdate.setDealSave(cursor.getString(cursor
						.getColumnIndex("dealSave")));
				iUpdate.setTitle(cursor.getString(cursor
						.getColumnIndex("dealtitle")));
				iUpdate.setKeywords(cursor.getString(cursor
						.getColumnIndex("dealkeywords")));
				iUpdate.setNumberOfImages(cursor.getInt(cursor
						.getColumnIndex("numberOfImages")));
				iUpdate.setStartDate(cursor.getLong(cursor
						.getColumnIndex("startDate")));
				iUpdate.setEndDate(cursor.getLong(cursor
						.getColumnIndex("endDate")));
				iUpdate.setDownLoadedTime(cursor.getLong(cursor
						.getColumnIndex("dealDownTime")));
				iUpdate.setNumberOfReviews(cursor.getLong(cursor
						.getColumnIndex("noOfReviews")));
				iUpdate.setInterestIdOnServer(cursor.getLong(cursor
						.getColumnIndex("primarykey")));
				iUpdate.setRing(cursor.getInt(cursor
						.getColumnIndex("ring")));
				iUpdate.setPhoneNumber1(cursor.getString(cursor
						.getColumnIndex("deal_phonenumber1")));
				iUpdate.setPhoneNumber2(cursor.getString(cursor
						.getColumnIndex("deal_phonenumber2")));
				iUpdate.setEmail(cursor.getString(cursor
						.getColumnIndex("deal_email")));
				iUpdate.setWebsite(cursor.getString(cursor
						.getColumnIndex("deal_website")));
				iUpdate.setSharingText(cursor
						.getString(cursor
								.getColumnIndex("deal_sharingtext")));

				iUpdate.setIsVideoExternal(cursor.getString(cursor
						.getColumnIndex("isVideoExternal")));
				iUpdate.setIsEvent(cursor.getString(cursor
						.getColumnIndex("isEvent")));
				iUpdate.setEventAction(cursor.getInt(cursor
						.getColumnIndex("eventAction")));
				iUpdate.setVideoPath(cursor.getString(cursor
						.getColumnIndex("videoPath")));
				iUpdate.setIsClosedGroup(cursor.getString(cursor
						.getColumnIndex("isClosedGroupe")));

				iUpdate.setTitleRegional(cursor.getString(cursor
						.getColumnIndex("titleRegional")));
				iUpdate.setDetailRegional(cursor.getString(cursor
						.getColumnIndex("detailRegional")));
				iUpdate.setStoreNameRegional(cursor
						.getString(cursor
								.getColumnIndex("storeNameRegional")));
				iUpdate.setAddressRegional(cursor.getString(cursor
						.getColumnIndex("addressRegional")));
				iUpdate.setProductNameRegional(cursor
						.getString(cursor
								.getColumnIndex("productNameRegional")));
				iUpdate.setIsHot(cursor.getString(cursor
						.getColumnIndex("isHot")));
				iUpdate.setIsOfInterest(cursor
						.getString(cursor
								.getColumnIndex("isOfInterest")));

				iUpdate.setKeywordMatched(cursor.getString(cursor
						.getColumnIndex("keywordMatched")));
				iUpdate.setIsUniqueCoupon(cursor
						.getString(cursor
								.getColumnIndex("uniqueCoupon")));
				iUpdate.setIsUploadable(cursor.getString(cursor
						.getColumnIndex("uploadable")));

				iUpdate.setAlarmTime(cursor.getLong(cursor
						.getColumnIndex("alertdate")));
				iUpdate.setTimeAlarm(cursor.getString(cursor
						.getColumnIndex("timealarm")));

				iUpdate.setContactEmail(cursor.getString(cursor
						.getColumnIndex("contactEmail")));
				iUpdate.setCreator(cursor.getString(cursor
						.getColumnIndex("creator")));

				iUpdate.setEventStartDate(cursor
						.getLong(cursor
								.getColumnIndex("eventStartDate")));
				iUpdate.setEventEndDate(cursor.getLong(cursor
						.getColumnIndex("eventEndDate")));
				
				iUpdate.setShareable(cursor.getString(cursor
						.getColumnIndex("isShareable")));
				
				iUpdate.setDiscussable(cursor.getString(cursor
						.getColumnIndex("isDiscussable")));
				
				iUpdate.setReviewable(cursor.getString(cursor
						.getColumnIndex("isReviewable")));

				// Unlike readSpecifiedUpdates, there is no NumberFormatException catch here: a
				// non-numeric coordinate goes to the outer catch, and the method then returns the
				// filled object without a distance.
				if (iUpdate.getLat() != null && iUpdate.getLon() != null
						&& loc != null && loc.getLatitude() != 0
						&& loc.getLongitude() != 0) {
					double lat = Double.parseDouble(iUpdate.getLat());
					double lon = Double.parseDouble(iUpdate.getLon());
					if (lat != 0 && lon != 0) {

					Location loc2 = new Location("gps");
					loc2.setLatitude(lat);
					loc2.setLongitude(lon);

					double distance = UpdatesServiceManager.calDistance(loc,
							loc2);
					iUpdate.setDistance(distance);
					}
				}
			}
		} catch (Exception e) {
			// The failure is logged under this tag; whatever iUpdate holds at that point is still
			// returned.
			Log.e("******Failed to read updates",e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			loc = null;
		}

		return iUpdate;
	}

	// set remind date for an update
	public static void markUpdateRemind(Context context, Update iUpdate,
			int userId, int days) {
		// Sets the alert date to the stored end date minus the given number of days, using the
		// device's calendar. With no end date (0, or no stored row) the object's existing alarm
		// time is written instead. A null context or update does nothing.
		if (context == null || iUpdate == null)
			return;

		Cursor cursor = null;
		try {

			long endDate = 0;
			String[] columns = { "dealid",
					"uid",
					"endDate" };
			String whereClause = "dealid='" + escapeQuotes(iUpdate.getUpdateIdOnServer())
					+ "' and uid='" + userId + "'";

			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null, null, null);

			// The cursor must be moved to its first row before endDate can be read.
			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				// no stored row for this update
			} else {

				endDate = cursor
						.getLong(cursor
								.getColumnIndex("endDate"));

			}

			String whereClause1 = String.format("%s='%s' and %s='%s'",
					"dealid",
					escapeQuotes(iUpdate.getUpdateIdOnServer()), "uid",
					Integer.valueOf(userId));

			ContentValues contentValues = new ContentValues();

			// set alarm date
			if (endDate != 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(endDate);
				cal.add(Calendar.DAY_OF_YEAR, -days);

				long alertDate = cal.getTimeInMillis();
				iUpdate.setAlarmTime(alertDate);
			}

			// Written in both cases, so the row and the object always agree on the alert time
			// after a successful run.
			long alertDate = iUpdate.getAlarmTime();
			contentValues.put("alertdate",
					Long.valueOf(alertDate));

			DBHelper.update(context, "dealTable",
					contentValues, whereClause1);

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

	/**
	 * Counts this user's rows whose details are null or empty and whose keywords contain the given
	 * word; SQLite LIKE ignores ASCII case. Returns 0 for a null context, no result or any
	 * failure.
	 */
	public static int getFreshUpdatesForMatchedKeyword(Context context,
			String interestMatchedWord, int userId) {
		int freshUpdateCount = 0;
		Cursor cursor = null;

		if (context == null)
			return freshUpdateCount;

		try {
			String[] columns = { "count(*)" };

			String whereClause = "uid='" + userId
					+ "' and (dealdetail is null or dealdetail='')"
					+ " and dealkeywords like "
					+ "'%" + escapeQuotes(interestMatchedWord) + "%'";

			// The sort order has no effect on a single count(*) row.
			cursor = DBHelper.query(context,
					"dealTable", columns, whereClause,
					null, null,
					"dealDownTime DESC", null);

			if (cursor.isAfterLast())
				return freshUpdateCount;

			// count(*) yields one row, so the loop reads column 0 once and breaks.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				freshUpdateCount = cursor.getInt(0);
				break;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return freshUpdateCount;

	}
	
	/**
	 * Stores one server update for a user. If no row exists, it is inserted as an update of
	 * interest through createUpdate; otherwise the server-owned columns are overwritten without
	 * comparing start dates. User state such as status, saved flag, ring, alarm, event action, hot
	 * and interest flags, and the image path is never touched on the refresh path.
	 */
	public static void refreshUpdate(Context iContext,Update update,int uid){
		if(iContext == null || update == null){
			return;
		}
		
		try{
			// readUpdate returns null on failure as well as on absence, so a failed read leads to
			// an insert.
			Update readUpdate = readUpdate(iContext, uid,  update.getUpdateIdOnServer());
			if(readUpdate == null){
				// create update
				update.setIsOfInterest("true");
				// Called before createUpdate, which reads getImgpath for the dealimgpath column.
				update.setImgpathFromUrl(iContext, null);
				createUpdate(iContext, update, uid);
			}
			else{
				// refresh the stored copy with the server fields
				String whereClause = String.format("%s='%s' and %s='%s'",
						"dealid",
						escapeQuotes(update.getUpdateIdOnServer()),
						"uid",
						Integer.valueOf(uid));
				// Only server-side fields are listed here; any column left out keeps its stored
				// value.
				ContentValues contentValues = new ContentValues();
	            contentValues.put("couponcode",
	                    update.getCouponCode());
	            contentValues.put("category",
	                    update.getDealcategory());
	            contentValues.put("dealbrand",
	                    update.getStoreName());
	            contentValues.put("dealtitle",
	                    update.getTitle());
	            contentValues.put("dealdetail",
	                    update.getDetails());
                    contentValues.put("dealpoints",
                            update.getPoints());
                    contentValues.put("deallocation",
                            update.getLocation());
                    contentValues.put("dealmrp",
                            Float.valueOf(update.getMrp()));
                    contentValues.put("dealrating",
                            Float.valueOf(update.getRating()));
                    contentValues.put("dealProductName",
                            update.getProductName());
                    contentValues.put("deal_address",
                            update.getAddress());
                    contentValues.put("deal_phonenumber",
                            update.getPhoneNumber());
                    contentValues.put("deal_lat",
                            update.getLat());
                    contentValues.put("deal_lon",
                            update.getLon());
                    contentValues.put("dealkeywords",
                            update.getKeywords());
                    contentValues.put("numberOfImages",
                            Integer.valueOf(update.getNumberOfImages()));
                    contentValues.put("startDate",
                            Long.valueOf(update.getStartDate()));
                    contentValues.put("endDate",
                            Long.valueOf(update.getEndDate()));
                    contentValues.put("dealDownTime",
                            Long.valueOf(update.getDownLoadedTime()));
                    contentValues.put("noOfReviews",
                            Long.valueOf(update.getNumberOfReviews()));
                    contentValues.put(
                            "friendsWhoActedOnUpdate",
                            update.getFriendsWhoActedOnUpdate());
                    contentValues.put(
                            "primarykey",
                            Long.valueOf(update.getInterestIdOnServer()));
                    contentValues.put("deal_phonenumber1",
                            update.getPhoneNumber1());
                    contentValues.put("deal_phonenumber2",
                            update.getPhoneNumber2());
                    contentValues.put("deal_email",
                            update.getEmail());
                    contentValues.put("deal_website",
                            update.getWebsite());
                    contentValues.put("deal_sharingtext",
                            update.getSharingText());
                    contentValues.put(
                            "isVideoExternal",
                            update.getIsVideoExternal());
                    contentValues.put("isEvent",
                            update.getIsEvent());
                    contentValues.put("videoPath",
                            update.getVideoPath());
                    contentValues.put(
                            "isClosedGroupe",
                            update.getIsClosedGroup());
                    contentValues.put(
                            "titleRegional",
                            update.getTitleRegional());
                    contentValues.put(
                            "detailRegional",
                            update.getDetailRegional());
                    contentValues.put(
                            "storeNameRegional",
                            update.getStoreNameRegional());
                    contentValues.put(
                            "addressRegional",
                            update.getAddressRegional());
                    contentValues.put(
                            "productNameRegional",
                            update.getProductNameRegional());
                    contentValues.put(
                            "uploadable",
                            update.getIsUploadable());
                    contentValues.put(
                            "uniqueCoupon",
                            update.getIsUniqueCoupon());
	            // Matches on dealid and uid, the same key that readUpdate used above.
	            DBHelper.update(iContext, "dealTable", contentValues, whereClause);
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Inserts one row built from the given update, using the same columns createUpdates writes in
	 * its insert. The context is not checked here; the only caller, refreshUpdate, has already
	 * checked it. Exceptions are swallowed.
	 */
	private static void createUpdate(Context context,Update update,int uid){
		if(update == null){
			return;
		}
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put("dealid",
					update.getUpdateIdOnServer());
			contentValues.put("uid", Integer.valueOf(uid));
			contentValues.put("couponcode",
					update.getCouponCode());
			contentValues.put("category",
					update.getDealcategory());
			contentValues.put("dealbrand",
					update.getStoreName());
			contentValues.put("dealtitle",
					update.getTitle());
			contentValues.put("dealdetail",
					update.getDetails());
            contentValues.put("dealpoints",
                    update.getPoints());
            contentValues.put("deallocation",
                    update.getLocation());
            contentValues.put("dealmrp",
                    Float.valueOf(update.getMrp()));
            contentValues.put("dealrating",
                    Float.valueOf(update.getRating()));
            contentValues.put("dealStatus",
                    update.getDealStatus());
            contentValues.put("dealSave",
                    update.getDealSave());
            contentValues.put("dealProductName",
                    update.getProductName());
            contentValues.put("dealimgpath",
                    update.getImgpath());
            contentValues.put("deal_address",
                    update.getAddress());
            contentValues.put("deal_phonenumber",
                    update.getPhoneNumber());
            contentValues.put("deal_lat",
                    update.getLat());
            contentValues.put("deal_lon",
                    update.getLon());
            contentValues.put("dealkeywords",
                    update.getKeywords());
            contentValues.put("numberOfImages",
                    Integer.valueOf(update.getNumberOfImages()));
            contentValues.put("startDate",
                    Long.valueOf(update.getStartDate()));
            contentValues.put("endDate",
                    Long.valueOf(update.getEndDate()));
            contentValues.put(
                    "keywordMatched",
                    update.getKeywordMatched());
            contentValues.put("dealDownTime",
                    Long.valueOf(update.getDownLoadedTime()));
            contentValues.put("noOfReviews",
                    Long.valueOf(update.getNumberOfReviews()));
            contentValues.put(
                    "friendsWhoActedOnUpdate",
                    update.getFriendsWhoActedOnUpdate());
            contentValues.put(
                    "primarykey",
                    Long.valueOf(update.getInterestIdOnServer()));
            contentValues.put("ring",
                    Integer.valueOf(update.getRing()));
            contentValues.put("deal_phonenumber1",
                    update.getPhoneNumber1());
            contentValues.put("deal_phonenumber2",
                    update.getPhoneNumber2());
            contentValues.put("deal_email",
                    update.getEmail());
            contentValues.put("deal_website",
                    update.getWebsite());
            contentValues.put("deal_sharingtext",
                    update.getSharingText());
            contentValues.put(
                    "isVideoExternal",
                    update.getIsVideoExternal());
            contentValues.put("isEvent",
                    update.getIsEvent());
            contentValues.put("eventAction",
                    Integer.valueOf(update.getEventAction()));
            contentValues.put("videoPath",
                    update.getVideoPath());
            contentValues.put(
                    "isClosedGroupe",
                    update.getIsClosedGroup());
            contentValues.put("titleRegional",
                    update.getTitleRegional());
            contentValues.put(
                    "detailRegional",
                    update.getDetailRegional());
            contentValues.put(
                    "storeNameRegional",
                    update.getStoreNameRegional());
            contentValues.put(
                    "addressRegional",
                    update.getAddressRegional());
            contentValues.put(
                    "productNameRegional",
                    update.getProductNameRegional());
            // Takes the object's flags as they are; refreshUpdate sets isOfInterest to "true"
            // before calling.
            contentValues.put("isHot",
                    update.getIsHot());
            contentValues.put("isOfInterest",
                    update.getIsOfInterest());
            contentValues.put(
                    "uploadable",
                    update.getIsUploadable());
            contentValues.put(
                    "uniqueCoupon",
                    update.getIsUniqueCoupon());
            contentValues.put("alertdate",
                    Long.valueOf(update.getAlarmTime()));
            contentValues.put("timealarm",
                    update.getTimeAlarm());
            contentValues.put("creator",
                    update.getCreator());
            contentValues.put("contactEmail",
                    update.getContactEmail());
            contentValues.put(
                    "eventStartDate",
                    Long.valueOf(update.getEventStartDate()));
            contentValues.put(
                    "eventEndDate",
                    Long.valueOf(update.getEventEndDate()));
            contentValues.put(
                    "isShareable",
                    update.getShareable());
            contentValues.put(
                    "isDiscussable",
                    update.getDiscussable());
            contentValues.put(
                    "isReviewable",
                    update.getReviewable());
            // Plain insert with no check for an existing row, so callers must first make sure none
            // exists for this dealid and uid.
            DBHelper.insert(context, "dealTable", contentValues);
		}catch(Exception ex){
		}
	}
}
