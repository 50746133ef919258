/*
 * Runs a GET through HttpGetRequestorTask behind a spinner dialog, then reads ratings and reviews
 * from the JSON according to the fragment that started it. For an UpdateDetailFragment it saves
 * the deal's average rating to dealTable and builds Review objects from "Reviews". For a
 * CommentsActivity it only builds the Review objects. The result JSON is then handed to the
 * fragment and the dialog is dismissed.
 */
package com.dalsarex.bhramar.utils.jsonManagement;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalsarex.bhramar.updates.model.Review;
import com.dalsarex.bhramar.updates.ui.CommentsActivity;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHttpGetRequestorTask extends HttpGetRequestorTask {

	private MyHttpGetRequestorFragment jsonActivity;
	private ProgressDialog pDialog;
	private String totalPoint;
	String loggedInUName = null;

	/**
	 * The dialog is shown from the constructor, before execute is called, and needs the fragment
	 * attached to an activity.
	 */
	public MyHttpGetRequestorTask(Context context, String path,
			MyHttpGetRequestorFragment jsonActivity) {
		super(context, path);
		this.jsonActivity = jsonActivity;
		pDialog = new ProgressDialog(jsonActivity.getActivity());
		_onCreateDialog();
	}

	private void _onCreateDialog() {
		pDialog.setMessage("Please Wait..");
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(true);
		pDialog.show();
	}

	public String getLoggedInUName() {
		SharedPreferences pref = context.getSharedPreferences("BhramarLogin",
				0); // 0 - for private mode
		loggedInUName = pref.getString("UNAME", null);
		return loggedInUName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... query) {
		return super.doInBackground(query);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		try {
			if (jsonActivity instanceof UpdateDetailFragment) {

				ArrayList<Review> arrayListRev = new ArrayList<Review>();

				if (json != null) {
					String avg = json.getString("AvgRating");
					// A non-numeric dealId throws here, and the outer catch then skips the rating
					// update and the reviews.
					int dealId = Integer.parseInt(json.getString("dealId"));

					updateDatabase(avg, dealId);

					JSONArray entriesArray = json.getJSONArray("Reviews");

					if (entriesArray != null && entriesArray.length() > 0) {

						for (int i = 0; i < entriesArray.length(); i++) {
							// Each entry has its own try, so one malformed review is dropped while
							// the rest are still read.
							try {
								Review review = new Review();

								final JSONObject pub = entriesArray
										.getJSONObject(i);

								if (pub != null) {
									final JSONObject reviewObj = pub
											.getJSONObject("Review");
									if (reviewObj != null) {

										review.setComments(reviewObj
												.getString("text"));
										review.setRating(Float
												.parseFloat(reviewObj
														.getString("rating")));

										final JSONObject subc = reviewObj
												.getJSONObject("Subscriber");
										if (subc != null) {

											review.setUname(subc
													.getString("userName"));
											review.setFullName(subc
													.getString("fullName"));

											arrayListRev.add(review);
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}

			} else if (jsonActivity instanceof CommentsActivity) {

				ArrayList<Review> arrayListRev = new ArrayList<Review>();

				if (json != null) {

					JSONArray entriesArray = json.getJSONArray("Reviews");

					if (entriesArray != null && entriesArray.length() > 0) {

						for (int i = 0; i < entriesArray.length(); i++) {
							// No per-entry try in this branch, so one bad entry ends the loop
							// through the outer catch.
							Review review = new Review();

							final JSONObject pub = entriesArray
									.getJSONObject(i);

							if (pub != null) {
								final JSONObject reviewObj = pub
										.getJSONObject("Review");
								if (reviewObj != null) {

									review.setComments(reviewObj
											.getString("text"));
									review.setRating(Float.parseFloat(reviewObj
											.getString("rating")));

									final JSONObject subc = reviewObj
											.getJSONObject("Subscriber");
									if (subc != null) {

										review.setUname(subc
												.getString("userName"));
										review.setFullName(subc
												.getString("fullName"));

										arrayListRev.add(review);
									}
								}
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the catch, so the fragment always receives the JSON, null included, and the
		// dialog is closed even when parsing failed.
		jsonActivity.setJsonObject(json);
		pDialog.dismiss();
	}

	private void updateDatabase(String avg, int dealId) {
		try {

			// For dealId 17 this gives the clause dealid='17'.
			String where = String.format("%s='%s'", "dealid", dealId);

			ContentValues values = new ContentValues();

			values.put("dealrating", avg);

			DBHelper.update(context, "dealTable", values, where);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
