/*
 * Turns a comments JSON response from an HTTP GET into Comment objects and hands them to the
 * fragment that started the request. The constructor keeps the fragment only if it is an
 * UpdateDetailFragment, CommentFragment or MyCommentFragment, and shows a progress dialog only for
 * the last. onPostExecute then reads the response, builds the list through parseJSONArray, calls
 * the matching onTaskComplete and closes the dialog. Each Comment carries a User and an Update,
 * both built from objects nested in the same array element.
 */
package com.dalsarex.bhramar.updates.server;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.ui.MyCommentFragment;
import com.dalsarex.bhramar.updates.model.Comment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.ui.CommentFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCommentGetRequester extends HttpGetRequestorTask {
	/**
	 * Stays null when the constructor receives any other fragment type, and then no callback is
	 * ever made.
	 */
	Fragment fragment;
	/**
	 * Created and shown only for MyCommentFragment, and null otherwise, which the finally block in
	 * onPostExecute allows for.
	 */
	private ProgressDialog progressDialog = null;

	public ViewCommentGetRequester(Fragment fragment, String fullAddress,
			boolean isProgress) {
		// The context is taken from the fragment's activity before the type checks, so the
		// fragment must already be attached to an activity.
		super(fragment.getActivity().getApplicationContext(), fullAddress,
				isProgress);
		if (fragment instanceof UpdateDetailFragment)
			this.fragment = (UpdateDetailFragment) fragment;
		else if (fragment instanceof CommentFragment) {
			this.fragment = (CommentFragment) fragment;
		} else if (fragment instanceof MyCommentFragment) {
			this.fragment = (MyCommentFragment) fragment;
			// The dialog appears as soon as the requester is built, before execute is called, and
			// stays up until onPostExecute.
			progressDialog = new ProgressDialog(fragment.getActivity());
			progressDialog.setMessage("Please Wait....");
			progressDialog.show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		try {
			super.onPostExecute(json);
			if (json != null) {
				// "CommentsData" and its "Comments" array are required. If either is missing, the
				// JSONException is caught below, so no callback runs.
				JSONObject jsonObject = json.getJSONObject("CommentsData");
				// Total sits at the top level of the response, beside CommentsData, and falls back
				// to 0 when it is absent or not an integer. Only UpdateDetailFragment receives it.
				int total = 0;
				try {
					total = json.getInt("Total");
				} catch (Exception e) {
				}
				JSONArray jsonCommentsArray = jsonObject
						.getJSONArray("Comments");
				
				if (jsonCommentsArray != null
						&& jsonCommentsArray.length() > 0) {
					if (fragment != null) {
						if (fragment instanceof UpdateDetailFragment) {
							((UpdateDetailFragment) fragment).onTaskComplete(parseJSONArray(jsonCommentsArray),total);
						}
						if (fragment instanceof CommentFragment) {
							((CommentFragment) fragment).onTaskComplete(parseJSONArray(jsonCommentsArray));
						}
						if (fragment instanceof MyCommentFragment) {
							((MyCommentFragment) fragment).onTaskComplete(parseJSONArray(jsonCommentsArray));
						}
					}
				} else {
					// With an empty array, UpdateDetailFragment receives (null, 0) and
					// MyCommentFragment receives null, while CommentFragment receives no call.
					if (fragment instanceof UpdateDetailFragment) {
						((UpdateDetailFragment) fragment).onTaskComplete(null,0);
					}
					if (fragment instanceof MyCommentFragment) {
						((MyCommentFragment) fragment).onTaskComplete(null);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The dialog is dismissed after the callback has run, and also when the response is
			// null or cannot be read.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Builds one Comment per array element, each with a User and an Update attached. A missing id
	 * is tolerated, but the other Comment fields and the User object are required: one absent key
	 * throws a JSONException that skips only that element, so the returned list can be shorter
	 * than the array. Each Publication field is read in its own try block, so a missing field, or
	 * a missing Publication that leaves jsonObjectUpdate null, only leaves that Update field
	 * unset.
	 */
	private ArrayList<UpdateInterface> parseJSONArray(JSONArray jsonArray) {

		ArrayList<UpdateInterface> arrayListComment = new ArrayList<UpdateInterface>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Comment comment = new Comment();
			User user = new User();
			Update update = new Update();
			try {
				JSONObject object = jsonArray.getJSONObject(i);

				if (object != null) {
					JSONObject json = object.getJSONObject("Comment");
					try {
						// A missing or non-numeric id leaves the comment's id unset.
						comment.setId(json.getLong("id"));
					} catch (Exception e) {

					}
					comment.setBadgeSize(json.getInt("badgeSize"));
					comment.setGroupSize(json.getInt("groupSize"));
					comment.setText(json.getString("text"));
					// postedAt is handled as milliseconds, and the Date built from it is used only
					// for the printed output.
					comment.setPostedAt(json.getLong("postedAt"));
					Date dt = new Date();
					dt.setTime(json.getLong("postedAt"));
					System.out.println("Date incoming is " + dt);
					System.out.println("Time of JSOn = " + json.getLong("postedAt") + " " + json.getString("text"));
					comment.setPostedAs(json.getInt("postedAs"));
					comment.setPostedAsName(json.getString("postedAsName"));
					comment.setConversingAs(json.getString("conversingAs"));
					JSONObject jsonObjectUser = json.getJSONObject("User");
					user.setUserName(jsonObjectUser.getString("userName"));
					user.setUidOnServer((int)jsonObjectUser.getLong("id"));
					user.setUserName(jsonObjectUser.getString("userName"));
					user.setEmailId(jsonObjectUser.getString("emailAddress"));

					// Null when Publication is absent; each later field read then throws a
					// NullPointerException, which its own catch absorbs.
					JSONObject jsonObjectUpdate = null;
					try {
						jsonObjectUpdate = json.getJSONObject("Publication");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setUpdateIdOnServer("" + jsonObjectUpdate.getLong("id"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						update.setTitle(jsonObjectUpdate.getString("title"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setStoreName(jsonObjectUpdate
								.getString("Provider"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setCreator(jsonObjectUpdate.getString("creator"));
						update.setContactEmail(jsonObjectUpdate
								.getString("contactEmail"));
						update.setFavStatusWithViewer(jsonObjectUpdate
								.getString("favStatusWithViewer"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The start date defaults to the current time and is replaced only when
						// startDate is a non-empty numeric string. For example, "1500" gives 1500,
						// while "abc" throws after the default is set, so the default stays.
						update.setStartDate(new Date().getTime());
						String jsonStartDate = jsonObjectUpdate
								.getString("startDate");
						if (jsonStartDate != null
								&& !jsonStartDate.equals("")) {
							update.setStartDate(Long
									.parseLong(jsonStartDate));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The end and event dates have no default, so an absent, empty or non-numeric
					// value leaves them unset.
					try {
						String jsonEndDate = jsonObjectUpdate
								.getString("endDate");
						if (jsonEndDate != null && !jsonEndDate.equals("")) {
							update.setEndDate(Long.parseLong(jsonEndDate));
						}
					} catch (Exception e) {
					}
					try {
						String jsonEventStartDate = jsonObjectUpdate
								.getString("eventStartDate");
						if (jsonEventStartDate != null
								&& !jsonEventStartDate.equals("")) {
							update.setEventStartDate(Long
									.parseLong(jsonEventStartDate));
						}
					} catch (Exception e) {
					}
					try {
						String jsonEventEndDate = jsonObjectUpdate
								.getString("eventEndDate");
						if (jsonEventEndDate != null
								&& !jsonEventEndDate.equals("")) {
							update.setEventEndDate(Long
									.parseLong(jsonEventEndDate));
						}
					} catch (Exception e) {
					}
					try {
						update.setTitle(jsonObjectUpdate.getString("title"));
						update.setTitleRegional(jsonObjectUpdate.getString("titleRegional"));
					} catch (Exception e) {

					}
					try {
						update.setNumberOfImages(jsonObjectUpdate.getInt("numberOfImages"));
					} catch (Exception e) {

					}
					try {
						update.setIsClosedGroup(jsonObjectUpdate
								.getString("isClosedGroup"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setIsHot(jsonObjectUpdate.getString("isHot"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setIsOfInterest(jsonObjectUpdate
								.getString("isOfInterest"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setNumberOfReviews(jsonObjectUpdate
								.getInt("numReviews"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setKeywordMatched(jsonObjectUpdate
								.getString("keywordMatched"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Category, name and price come from a nested Product object. The price
					// arrives as a string and is parsed to a float, so "99.5" gives 99.5f.
					try {
						update.setDealcategory(jsonObjectUpdate.getJSONObject(
								"Product").getString("category"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setProductName(jsonObjectUpdate.getJSONObject(
								"Product").getString("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						update.setMrp(Float.parseFloat(jsonObjectUpdate
								.getJSONObject("Product").getString("price")));
					} catch (Exception e) {
					}
					// Reached only when every required field above has parsed, so only complete
					// comments are added.
					comment.setUser(user);
					comment.setUpdate(update);
					UpdateInterface _comment = new Comment();
					_comment = comment;
					arrayListComment.add(_comment);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Empty when every element failed or the array had no entries.
		return arrayListComment;
	}

}
