/*
 * Stores and loads user profiles in the local "registrationTable" through DBHelper, mapping each
 * User property to a column and back. createUser inserts a row, updateUser rewrites the row found
 * by userName, and the readers rebuild User objects from cursor rows with one shared
 * column-to-setter mapping. authenticate delegates to the userName/password reader, which tells an
 * unknown userName (null result) apart from a wrong password (ValidationException). Most methods
 * discard exceptions and return a default or partly built result, so callers see failure only as
 * -1, 0, null or a shorter list. readUserIdFromServer also records its answer in a static field
 * shared by all callers.
 */
package com.dalsarex.bhramar.profile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileDataManager {

	/**
	 * Set by readUserIdFromServer each time it runs with a non-null context, even to 0 when no row
	 * matched; being static, one value is shared across the whole process.
	 */
	private static int uidOnServer;

	/**
	 * Returns the row id from DBHelper.insert, or -1 when ctx or user is null or any step throws.
	 * The uid column is not written here, and several properties go to differently named columns
	 * (profile image path to pImage, chkProfile to profile, workplace to organizationName, city to
	 * address), which every reader below mirrors.
	 */
	public static long createUser(Context ctx, User user) {
		// Stays -1 when the null check fails or an exception is caught before insert returns.
		long rowId = -1;
		try {
			if ((user != null) && (ctx != null)) {
				ContentValues values = new ContentValues();
				values.put("name", user.getName());
				values.put("uidOnServer", user.getUidOnServer());
				values.put("userName", user.getUserName());
				values.put("password", user.getPassword());
				values.put("mobileNumber", user.getMobileNumber());
				values.put("emailId", user.getEmailId());
				values.put("age", user.getAge());
				values.put("education", user.getEducation());
				values.put("profession", user.getProfession());
				values.put("marital", user.getMarital());
				values.put("pImage", user.getProfileImagepath());
				values.put("gcmRegId", user.getGcmRegistrationId());
				values.put("gender", user.getGender());
				values.put("profile", user.getChkProfile());
				values.put("orderId", user.getOrderId());
				values.put("detailsXml", user.getDetailsXml());
				values.put("agentsName", user.getAgentsName());
				values.put("mentor", user.getMentor());

				values.put("lastName", user.getLastName());
				values.put("designation", user.getDesignation());
				values.put("organizationName", user.getWorkplace());
				values.put("address", user.getCity());
				values.put("role", user.getRole());
				values.put("isActive", user.getIsActive());

				rowId = DBHelper.insert(ctx, "registrationTable", values);
			}

		} catch (Exception e) {
		}

		return rowId;
	}

	/**
	 * Looks a user up by local uid. The id on the returned User comes from the userId argument,
	 * not from the row. Returns null when ctx is null, no row matches or the query throws; if a
	 * getter throws partway through a row, the partly filled User is returned.
	 */
	public static User readUser(Context ctx, int userId) {
		User user = null;
		try {
			if (ctx != null) {

				Cursor cursor = null;
				try {

					String[] columns = { "uid", "userName", "password",
							"uidOnServer", "age", "name",
							"education", "profession", "marital",
							"pImage", "mobileNumber", "emailId",
							"gcmRegId", "gender", "profile",
							"orderId", "detailsXml", "agentsName",
							"mentor",

							"lastName", "designation",
							"organizationName", "address", "role",
							"isActive" };

					// The int is embedded as a quoted literal, so userId 7 gives uid='7'.
					String whereClause = "uid" + "=" + "'" + userId + "'";
					cursor = DBHelper
							.query(ctx, "registrationTable", columns, whereClause, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						// A new User is built for each row, so if several rows matched, the last
						// one wins.
						while (!cursor.isAfterLast()) {
							user = new User();
							int index;
							user.setId(userId);

							index = cursor.getColumnIndex("uidOnServer");
							user.setUidOnServer(cursor.getInt(index));

							index = cursor.getColumnIndex("userName");
							user.setUserName(cursor.getString(index));

							index = cursor.getColumnIndex("name");
							user.setName(cursor.getString(index));

							index = cursor.getColumnIndex("password");
							user.setPassword(cursor.getString(index));

							index = cursor.getColumnIndex("emailId");
							user.setEmailId(cursor.getString(index));

							index = cursor.getColumnIndex("mobileNumber");
							user.setMobileNumber(cursor.getString(index));

							index = cursor.getColumnIndex("age");
							user.setAge(cursor.getInt(index));

							index = cursor.getColumnIndex("education");
							user.setEducation(cursor.getString(index));

							index = cursor.getColumnIndex("profession");
							user.setProfession(cursor.getString(index));

							index = cursor.getColumnIndex("marital");
							// marital is read as an int and kept as its decimal text, so a stored
							// 2 becomes "2".
							user.setMarital(String.valueOf(cursor.getInt(index)));

							index = cursor.getColumnIndex("pImage");
							user.setProfileImagepath(cursor.getString(index));

							index = cursor.getColumnIndex("gcmRegId");
							user.setGcmRegistrationId(cursor.getString(index));

							index = cursor.getColumnIndex("gender");
							user.setGender(cursor.getInt(index));

							index = cursor.getColumnIndex("profile");
							user.setChkProfile(cursor.getString(index));

							index = cursor.getColumnIndex("orderId");
							user.setOrderId(cursor.getString(index));

							index = cursor.getColumnIndex("detailsXml");
							user.setDetailsXml(cursor.getString(index));

							index = cursor.getColumnIndex("agentsName");
							user.setAgentsName(cursor.getString(index));

							index = cursor.getColumnIndex("mentor");
							user.setMentor(cursor.getString(index));

							index = cursor.getColumnIndex("lastName");
							user.setLastName(cursor.getString(index));

							index = cursor.getColumnIndex("designation");
							user.setDesignation(cursor.getString(index));

							index = cursor.getColumnIndex("organizationName");
							user.setWorkplace(cursor.getString(index));

							index = cursor.getColumnIndex("address");
							user.setCity(cursor.getString(index));

							index = cursor.getColumnIndex("role");
							user.setRole(cursor.getString(index));

							index = cursor.getColumnIndex("isActive");
							user.setActive(cursor.getString(index));

							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
				} finally {
					// Closing here covers both the normal path and a getter that threw.
					if (cursor != null) {
						cursor.close();
					}

				}
			}

		} catch (Exception e) {
		}
		return user;
	}

	/**
	 * Looks a user up by userName, and also by password when password is non-null, so a null
	 * password matches on the name alone. When nothing matches, a second query on the name alone
	 * decides the outcome: if the name exists, ValidationException is thrown; if not, null is
	 * returned. Other exceptions are discarded and the user built so far is returned.
	 */
	public static User readUser(Context ctx, String userId, String password) throws ValidationException {
		User user = null;
		try {
			if ((ctx != null) && (userId != null)) {
				Cursor cursor = null;
				try {

					String[] columns = { "uid", "userName", "password",
							"uidOnServer", "age", "name",
							"education", "profession", "marital",
							"pImage", "mobileNumber", "emailId",
							"gcmRegId", "gender", "profile",
							"orderId", "detailsXml", "agentsName",
							"mentor",

							"lastName", "designation",
							"organizationName", "address", "role",
							"isActive" };

					// quotes are doubled so the values stay inside the SQL literals
					String whereClause = "userName" + "=" + "'" + userId.replace("'", "''") + "'";
					if (password != null) {
						// Example: userId it's and password a'b give the clause userName='it''s'
						// and password='a''b'.
						whereClause += " and " + "password" + "=" + "'" + password.replace("'", "''") + "'";
					}
					cursor = DBHelper
							.query(ctx, "registrationTable", columns, whereClause, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						// As in the uid lookup, the last matching row wins, but here the id is
						// read from the row's uid column.
						while (!cursor.isAfterLast()) {
							user = new User();
							int index = cursor.getColumnIndex("uid");
							user.setId(cursor.getInt(index));

							index = cursor.getColumnIndex("uidOnServer");
							user.setUidOnServer(cursor.getInt(index));

							index = cursor.getColumnIndex("userName");
							user.setUserName(cursor.getString(index));

							index = cursor.getColumnIndex("password");
							user.setPassword(cursor.getString(index));

							index = cursor.getColumnIndex("name");
							user.setName(cursor.getString(index));

							index = cursor.getColumnIndex("emailId");
							user.setEmailId(cursor.getString(index));

							index = cursor.getColumnIndex("mobileNumber");
							user.setMobileNumber(cursor.getString(index));

							index = cursor.getColumnIndex("age");
							user.setAge(cursor.getInt(index));

							index = cursor.getColumnIndex("education");
							user.setEducation(cursor.getString(index));

							index = cursor.getColumnIndex("profession");
							user.setProfession(cursor.getString(index));

							index = cursor.getColumnIndex("marital");
							user.setMarital(String.valueOf(cursor.getInt(index)));

							index = cursor.getColumnIndex("pImage");
							user.setProfileImagepath(cursor.getString(index));

							index = cursor.getColumnIndex("gcmRegId");
							user.setGcmRegistrationId(cursor.getString(index));

							index = cursor.getColumnIndex("gender");
							user.setGender(cursor.getInt(index));

							index = cursor.getColumnIndex("profile");
							user.setChkProfile(cursor.getString(index));

							index = cursor.getColumnIndex("orderId");
							user.setOrderId(cursor.getString(index));

							index = cursor.getColumnIndex("detailsXml");
							user.setDetailsXml(cursor.getString(index));

							index = cursor.getColumnIndex("agentsName");
							user.setAgentsName(cursor.getString(index));

							index = cursor.getColumnIndex("mentor");
							user.setMentor(cursor.getString(index));

							index = cursor.getColumnIndex("lastName");
							user.setLastName(cursor.getString(index));

							index = cursor.getColumnIndex("designation");
							user.setDesignation(cursor.getString(index));

							index = cursor.getColumnIndex("organizationName");
							user.setWorkplace(cursor.getString(index));

							index = cursor.getColumnIndex("address");
							user.setCity(cursor.getString(index));

							index = cursor.getColumnIndex("role");
							user.setRole(cursor.getString(index));

							index = cursor.getColumnIndex("isActive");
							user.setActive(cursor.getString(index));

							cursor.moveToNext();
						}
					}

					// if user is not found
					if (user == null) {
						// Closed and nulled before the second query so the finally block does not
						// close this cursor a second time if the second query throws before cursor
						// is reassigned.
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
						// The password condition is left out, so a hit here means only the
						// password failed to match.
						whereClause = "userName" + "=" + "'" + userId.replace("'", "''") + "'";
						cursor = DBHelper.query(ctx, "registrationTable", columns, whereClause, null,
								null, null, null);

						if (cursor != null) {
							cursor.moveToFirst();
							// A row here means the userName exists but did not match together with
							// the given password.
							if (!cursor.isAfterLast()) {
								throw new ValidationException(ctx.getResources().getString(R.string.invalid_credentials));
							}
						}
					}
				} catch (ValidationException e) {
					// Rethrown explicitly because the broader catch below would otherwise discard
					// it; the method-level catch repeats this for the same reason.
					throw e;
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}

				}
			}

		} catch (ValidationException e) {
			throw e;
		} catch (Exception e) {
		}
		return user;
	}

	/**
	 * Overwrites the row whose userName equals the user's userName; userName and uidOnServer are
	 * not among the written columns, so they never change here. Does nothing when ctx or user is
	 * null, and any exception is discarded, so callers cannot tell whether a row was updated.
	 */
	public static void updateUser(Context ctx, User user) {
		try {
			if ((ctx != null) && (user != null)) {
				ContentValues values = new ContentValues();

				values.put("age", user.getAge());
				values.put("education", user.getEducation());
				values.put("profession", user.getProfession());
				values.put("marital", user.getMarital());
				values.put("pImage", user.getProfileImagepath());
				values.put("password", user.getPassword());
				values.put("name", user.getName());
				values.put("mobileNumber", user.getMobileNumber());
				values.put("emailId", user.getEmailId());
				values.put("gcmRegId", user.getGcmRegistrationId());
				values.put("gender", user.getGender());
				values.put("profile", user.getChkProfile());
				values.put("orderId", user.getOrderId());
				values.put("detailsXml", user.getDetailsXml());
				values.put("agentsName", user.getAgentsName());
				values.put("mentor", user.getMentor());
				values.put("lastName", user.getLastName());
				values.put("designation", user.getDesignation());
				values.put("organizationName", user.getWorkplace());
				values.put("address", user.getCity());
				values.put("role", user.getRole());

				values.put("isActive", user.getIsActive());

				String userName = user.getUserName();
				// A null userName is concatenated as the text null, giving userName='null', which
				// matches only a row whose name is literally that string.
				String whereClause = "userName" + "=" + "'"
						+ (userName == null ? null : userName.replace("'", "''")) + "'";
				DBHelper.update(ctx, "registrationTable", values, whereClause);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Same results as the three-argument readUser: the matched User, null for an unknown userName,
	 * or ValidationException when the name exists but the password does not match.
	 */
	public static User authenticate(Context ctx, String userId, String password) throws ValidationException {
		User user = readUser(ctx, userId, password);
		return user;
	}

	/**
	 * Returns uidOnServer for the given local uid, or 0 when ctx is null, no row matches or the
	 * query fails; with several matches the last row's value wins.
	 */
	public static int readUserIdFromServer(Context ctx, int userIdInSession) {
		int serverUid = 0;
		try {
			if (ctx != null) {
				Cursor cursor = null;
				try {

					String[] columns = { "uid", "uidOnServer" };
					String whereClause = "uid" + "=" + "'" + userIdInSession + "'";
					cursor = DBHelper
							.query(ctx, "registrationTable", columns, whereClause, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {

							int index = cursor.getColumnIndex("uidOnServer");
							serverUid = cursor.getInt(index);

							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}

				}
				// Runs after the cursor is closed, so the shared field is updated even when the
				// query failed and serverUid is still 0.
				uidOnServer = serverUid;
			}

		} catch (Exception e) {
		}
		return serverUid;

	}

	/**
	 * Loads every row of registrationTable, with no where clause and no ordering requested.
	 * Returns null only when ctx is null; otherwise a list that is empty when there are no rows
	 * and holds the users read before any failure.
	 */
	public static List<User> readAllUsers(Context ctx)
	{
	    List<User> userList = null;
	    try
	    {
	        if (ctx != null)
	        {
	            Cursor cursor = null;
	            // Created before the query so that a failed query still yields an empty list
	            // rather than null.
	            userList = new ArrayList<User>();
	            try
	            {

	                String[] columns = { "uid", "userName", "password", "uidOnServer", "age", "name", "education", "profession", "marital", "pImage", "mobileNumber", "emailId", "gcmRegId", "gender", "profile", "orderId", "detailsXml", "agentsName", "mentor",

	                "lastName", "designation", "organizationName", "address", "role", "isActive" };
	                cursor = DBHelper.query(ctx, "registrationTable", columns, null, null, null, null, null);
	                if (cursor != null)
	                {
	                    cursor.moveToFirst();
	                    while (!cursor.isAfterLast())
	                    {
	                        User user = new User();
	                        int index = cursor.getColumnIndex("uid");
	                        user.setId(cursor.getInt(index));

	                        index = cursor.getColumnIndex("uidOnServer");
	                        user.setUidOnServer(cursor.getInt(index));

	                        index = cursor.getColumnIndex("userName");
	                        user.setUserName(cursor.getString(index));

	                        index = cursor.getColumnIndex("name");
	                        user.setName(cursor.getString(index));

	                        index = cursor.getColumnIndex("password");
	                        user.setPassword(cursor.getString(index));

	                        index = cursor.getColumnIndex("emailId");
	                        user.setEmailId(cursor.getString(index));

	                        index = cursor.getColumnIndex("mobileNumber");
	                        user.setMobileNumber(cursor.getString(index));

	                        index = cursor.getColumnIndex("age");
	                        user.setAge(cursor.getInt(index));

	                        index = cursor.getColumnIndex("education");
	                        user.setEducation(cursor.getString(index));

	                        index = cursor.getColumnIndex("profession");
	                        user.setProfession(cursor.getString(index));

	                        index = cursor.getColumnIndex("marital");
	                        user.setMarital(String.valueOf(cursor.getInt(index)));

	                        index = cursor.getColumnIndex("pImage");
	                        user.setProfileImagepath(cursor.getString(index));

	                        index = cursor.getColumnIndex("gcmRegId");
	                        user.setGcmRegistrationId(cursor.getString(index));

	                        index = cursor.getColumnIndex("gender");
	                        user.setGender(cursor.getInt(index));

	                        index = cursor.getColumnIndex("profile");
	                        user.setChkProfile(cursor.getString(index));

	                        index = cursor.getColumnIndex("orderId");
	                        user.setOrderId(cursor.getString(index));

	                        index = cursor.getColumnIndex("detailsXml");
	                        user.setDetailsXml(cursor.getString(index));

	                        index = cursor.getColumnIndex("agentsName");
	                        user.setAgentsName(cursor.getString(index));

	                        index = cursor.getColumnIndex("mentor");
	                        user.setMentor(cursor.getString(index));

	                        index = cursor.getColumnIndex("lastName");
	                        user.setLastName(cursor.getString(index));

	                        index = cursor.getColumnIndex("designation");
	                        user.setDesignation(cursor.getString(index));

	                        index = cursor.getColumnIndex("organizationName");
	                        user.setWorkplace(cursor.getString(index));

	                        index = cursor.getColumnIndex("address");
	                        user.setCity(cursor.getString(index));

	                        index = cursor.getColumnIndex("role");
	                        user.setRole(cursor.getString(index));

	                        index = cursor.getColumnIndex("isActive");
	                        user.setActive(cursor.getString(index));
	                        // Added only after all columns are set, so a row whose getter throws
	                        // is left out of the list.
	                        userList.add(user);

	                        cursor.moveToNext();
	                    }
	                }
	            }
	            catch (Exception e)
	            {
	            }
	            finally
	            {
	                if (cursor != null)
	                {
	                    cursor.close();
	                }

	            }
	        }

	    }
	    catch (Exception e)
	    {
	    }
	    return userList;
	}

}
