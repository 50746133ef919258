/*
 * Signs a user in by fetching their profile image and subscriber record from the server, building
 * a local User from the JSON and storing it on the device, then reporting to the calling
 * fragment's onTaskComplete. doInBackground first downloads the image into the bm field, which
 * formUserFromJson later saves to the file cache, and then runs the inherited GET. onPostExecute
 * chooses between importing the subscriber, auto-registering on a 404, registering an external
 * account, or reporting failure. The parse helpers turn nested requirement and friend arrays into
 * lists, skipping entries that lack required fields.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.updates.model.Interest;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchConsumerGetRequestor extends HttpGetRequestorTask {
	Context context;
	String uName;
	BaseFragment activity;
	String password, fullName, email, homeLatLong;
	private ProgressDialog pDialog;
	/**
	 * Only the longer constructor sets this; the shorter one leaves it false, with fullName, email
	 * and homeLatLong null.
	 */
	boolean isExternal;

	private ArrayList<Friend> friends;
	private Bitmap bm;

	public FetchConsumerGetRequestor(Context context, String url,
			BaseFragment activity, String uname, String passW, String fullName,
			String emailId, String homeLatLon, boolean isExternal) {
		super(context, url);
		this.context = context;
		this.uName = uname;
		this.fullName = fullName;
		this.password = passW;
		this.email = emailId;
		this.homeLatLong = homeLatLon;
		this.isExternal = isExternal;
		this.activity = activity;
		pDialog = new ProgressDialog(activity.getActivity());
		_onCreateDialog();
	}

	private void _onCreateDialog() {

		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);

		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		pDialog.setCancelable(true);
	}

	/**
	 * Plain login: no profile fields are given, so a failed import is reported rather than
	 * registered.
	 */
	public FetchConsumerGetRequestor(Context context, String url,
			BaseFragment activity, String uname, String passw) {
		super(context, url);
		this.context = context;
		this.uName = uname;
		this.password = passw;
		this.activity = activity;
		pDialog = new ProgressDialog(activity.getActivity());
		_onCreateDialog();

	}

	protected void onPreExecute() {
		super.onPreExecute();
		pDialog.show();

	}

	@Override
	protected JSONObject doInBackground(String... url) {
		bm = null;
		JSONObject jj = null;

		try {

			// The image request runs before the JSON request; any failure, including a missing
			// image, leaves bm null and the login continues without a picture.
			URL newurl = new URL(SettingFragment.changeUrl
					+ "/match/downloadImage?uname="
					+ Uri.encode(uName));
			InputStream input = newurl.openStream();
			if (input != null) {
				try {
					bm = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			}

		} catch (Exception e) {
		}

		try {

			// Exceptions from the inherited GET become a null result, which onPostExecute treats
			// as a network failure.
			jj = super.doInBackground(url);
		} catch (Exception ex) {
		}
		return jj;
	}

	protected void onPostExecute(JSONObject json) {
		String message = null;
		User newUser = null;

		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();

			}

			// A null body reports the retry message with a null user and stops before the
			// inherited onPostExecute runs.
			if (json == null) {
				message = context.getResources().getString(
						R.string.try_after_sometime);

				activity.onTaskComplete(newUser, message);
				return;
			}

			super.onPostExecute(json);

			if (resCode == 404) {
				boolean isAutoregister = false;
				try {
					isAutoregister = ProfileServiceManager
							.getPatientLoginAutoregister(context);
				} catch (Exception e2) {
					isAutoregister = false;
				}
				// Auto-registration needs both the global Constants flag and the stored setting;
				// an error while reading the setting counts as off.
				if (Constants.isAutoRegistered == true && isAutoregister) {

					User registerUser = new User();
					// For names containing PROVIDER_NAME_TAG the password value is also stored as
					// the mobile number, and only those names get registered; any other name just
					// gets a toast.
					if (uName.trim().contains(Constants.PROVIDER_NAME_TAG))
						registerUser.setMobileNumber(password.trim());

					registerUser.setUserName(uName.trim());
					registerUser.setIsNewOnServer(true);

					if (Constants.showPassword) {

						registerUser.setPassword(password.trim());
						registerUser.setRePassword(password.trim());
					} else {
						registerUser.setPassword(password.trim());
						registerUser.setRePassword(password.trim());
					}
					if (uName.trim().contains(Constants.PROVIDER_NAME_TAG))
						ProfileServiceManager.createUserOnServerAndDevice(
								activity, registerUser);
					else {
						Toast.makeText(
								context,
								"Its a Doctor's account.Enter valid credentials",
								Toast.LENGTH_SHORT).show();
					}
					return;

				} else {
					// Without auto-registration a 404 shows the invalid-credentials toast and then
					// continues to the subscriber parsing below.
					Toast.makeText(context, R.string.invalid_credentials,
							Toast.LENGTH_SHORT).show();
				}

			} else if (json == null) {

				Toast.makeText(context, R.string.try_after_sometime,
						Toast.LENGTH_SHORT).show();

			}

			try {

				// getJSONObject throws when "Subscriber" is absent; that exception, like a
				// ValidationException for a rejected user, is caught below and sends control to
				// the final block.
				JSONObject loginUser = json.getJSONObject("Subscriber");
				if (loginUser != null) {

					newUser = formUserFromJson(loginUser);
					if (newUser == null) {
						throw new ValidationException(context
								.getResources().getString(
										R.string.invalid_credentials));
					}

					ProfileServiceManager.createUserOnDevice(
							activity.getActivity(), newUser);
					message = context
							.getResources()
							.getString(R.string.successfully_imported_profile);
					activity.onTaskComplete(newUser, message);
				}
				return;

			} catch (Exception e) {
				// Only a ValidationException carries its text forward; other errors leave message
				// null for the final callback.
				if (e instanceof ValidationException)
					message = e.getMessage();
			}

		} catch (Exception e) {
			e.printStackTrace();
			activity.onTaskComplete(newUser, message);
			return;
		}

		// No usable subscriber: register external accounts, otherwise report back
		try {
			// External sign-ins whose record was missing or rejected are registered on the server
			// and device from the constructor's profile fields; plain logins report the failure
			// with a null user.
			if (isExternal == true) {

				newUser = new User();
				newUser.setUserName(uName);
				newUser.setPassword(password);
				newUser.setName(fullName);
				newUser.setEmailId(email);
				newUser.setHomeLatLon(homeLatLong);

				ProfileServiceManager.createUserOnServerAndDevice(
						activity, newUser);
			} else
				activity.onTaskComplete(newUser, message);
		} catch (Exception e2) {
			e2.printStackTrace();
			activity.onTaskComplete(newUser, message);
		}

	}

	/**
	 * Returns null both when the JSON's userName and password do not exactly equal the entered
	 * ones and when any required field is missing, because the outer catch turns that exception
	 * into null.
	 */
	private User formUserFromJson(JSONObject loginUser) throws Exception {

		JSONArray array;
		ArrayList<Interest> interestArrayList;
		boolean isPublicProfile;
		User user = null;

		try {
			if (uName.equals(loginUser.getString("userName"))
					&& password.equals(loginUser.getString("password"))) {
				user = new User();
				user.setUidOnServer(loginUser.getInt("id"));
				user.setUserName(uName);
				user.setPassword(loginUser.getString("password"));
				user.setName(loginUser.getString("fullName"));
				user.setMobileNumber(loginUser.getString("mobileNumber"));
				user.setEmailId(loginUser.getString("emailAddress"));
				user.setAge(loginUser.getInt("age"));
				user.setProfession(loginUser.getString("profession"));
				user.setEducation(loginUser.getString("education"));
				user.setMarital((loginUser.getBoolean("isMarried")) ? "1" : "0");
				user.setHomeLatLon(loginUser.getString("homeLatlon"));
				user.setDetailsXml(loginUser.getString("detailsXml"));
				// These fields are optional as a group: the first missing one stops the rest, so a
				// missing designation also leaves workplace, city, role, active and
				// isActiveInGroup unset. A missing isActiveInGroup alone defaults to "true".
				try {
					user.setLastName(loginUser.getString("lastName"));
					user.setDesignation(loginUser.getString("designation"));
					user.setWorkplace(loginUser.getString("organizationName"));
					user.setCity(loginUser.getString("address"));
					user.setRole(loginUser.getString("role"));
					user.setActive(loginUser.getString("isActive"));
					try {
						user.setIsActiveInGroup(loginUser
								.getString("isActiveInGroup"));
					} catch (Exception e) {
						user.setIsActiveInGroup("true");
					}

				}

				catch (Exception e) {
					e.printStackTrace();
				}

				// A missing Order skips all three; an Order without a mentor still keeps the order
				// id and agents, since the null mentor throws only on the last call.
				try {
					if (loginUser.getJSONObject("Order") != null) {
						user.setOrderId(loginUser.getJSONObject("Order")
								.optString("id"));
						user.setAgentsName(loginUser.getJSONObject("Order")
								.optString("agents"));
						user.setMentor(loginUser.getJSONObject("Order")
								.optJSONObject("mentor").optString("fullName"));
					}
				}

				catch (Exception e) {
				}

				isPublicProfile = loginUser.getBoolean("isPublic");
				if (isPublicProfile) {

					user.setChkProfile("Public");
				} else
					user.setChkProfile("Private");

				user.setGender(loginUser.getInt("gender"));

				// The path stays null when no image was downloaded or the save fails.
				String _imagePath = null;

				if (bm != null) {
					_imagePath = saveBitMapToFile(activity.getActivity(), bm,
							uName);

				}

				user.setProfileImagepath(_imagePath);

				array = loginUser.getJSONArray("requirements");
				interestArrayList = parseJSONArray(array);
				user.setInterests(interestArrayList);

				// A missing or empty friends array is swallowed here, so friends keeps its earlier
				// value, null in a fresh task.
				try {
					array = loginUser.getJSONArray("friends");
					if (array == null) {
						throw new Exception(context.getResources().getString(
								R.string.invalid_credentials));
					}
					friends = formFriendFromJson(array);
					if (friends == null) {
						throw new ValidationException(context.getResources()
								.getString(R.string.invalid_credentials));
					}

				} catch (Exception e) {
					// friends not there
				}

				user.setFriends(friends);

			}
		} catch (Exception mpe) {

			mpe.printStackTrace();
			return null;
		}
		return user;
	}

	/**
	 * Writes the bitmap as PNG into the "people" file cache under the given id and returns the
	 * absolute path, or null if any step throws; the stream is closed even when compression fails.
	 */
	private String saveBitMapToFile(Activity activity, Bitmap bm, String id) {
		String saveImgPath = null;
		try {
			FileCache fcache = new FileCache(activity, "people");
			File mngFile = fcache.getFile(null, id);
			FileOutputStream outputStream = new FileOutputStream(mngFile);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			saveImgPath = mngFile.getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return saveImgPath;
	}

	/**
	 * Returns null rather than an empty list for a null or empty array. An element whose
	 * Requirement lacks id, location or a first keyword is skipped, while an element with no
	 * Requirement object ends the loop, keeping what was parsed so far.
	 */
	private ArrayList<Interest> parseJSONArray(JSONArray array) {
		ArrayList<Interest> interestArrayList = null;

		if (array != null && array.length() != 0) {
			interestArrayList = new ArrayList<Interest>();
			try {

				for (int i = 0; i < array.length(); i++) {

					Interest interest = new Interest();

					String keyword;
					JSONObject satObj = array.getJSONObject(i).getJSONObject(
							"Requirement");
					if (satObj != null) {
						try {
							interest.setIidOnServer(satObj.getInt("id"));
							interest.setLocation(satObj.getString("location"));

							keyword = satObj.getJSONArray("keywords")
									.getJSONObject(0).getString("Keyword");
							interest.setKeyword(keyword);
							interestArrayList.add(interest);

						} catch (Exception ex) {

						}
					}
				}

			} catch (Exception e) {
			}
		}

		return interestArrayList;
	}

	/**
	 * Like the requirement parser, yields null for a null or empty array and stops at an element
	 * without a Friend object. id, fullName, emailAddress and userName are required per friend; a
	 * failure there logs and skips that friend.
	 */
	private ArrayList<Friend> formFriendFromJson(JSONArray friendArray) {
		ArrayList<Friend> friendsArrayList = null;

		if (friendArray != null && friendArray.length() != 0) {
			friendsArrayList = new ArrayList<Friend>();

			int uid;
			uid = ProfileServiceManager
					.getUserIdInSession(activity.getActivity()
							.getApplicationContext());
			ProfileDataManager.readUserIdFromServer(activity
					.getActivity().getApplicationContext(), uid);
			try {

				for (int i = 0; i < friendArray.length(); i++) {

					Friend friend = new Friend();

					JSONObject satObj = friendArray.getJSONObject(i)
							.getJSONObject("Friend");
					if (satObj != null) {
						try {
							friend.setFriendIdOnServer(Integer
									.parseInt(satObj.getString("id")));
							friend.setFriendName(satObj.getString("fullName"));
							friend.setEmailAddress(satObj
									.getString("emailAddress"));
							friend.setUserName(satObj.getString("userName"));
							// mobileNumber and homeLatlon are optional: if mobileNumber is
							// missing, homeLatlon is not read, but the friend is still added.
							try {
								friend.setMobileNumber(satObj
										.getString("mobileNumber"));
								friend.setHomeLatlon(satObj
										.getString("homeLatlon"));
							} catch (Exception ex) {

							}

							friendsArrayList.add(friend);

						} catch (Exception ex) {
							Log.e("Failed to parse interest", ex.getMessage());

						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		return friendsArrayList;
	}

}
