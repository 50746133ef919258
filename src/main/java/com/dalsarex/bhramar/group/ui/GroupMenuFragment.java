/*
 * Runs the group side menu: an expandable list of the user's group providers, an entry that opens
 * the inbox for all groups, and an entry for joining a group by code. Each onResume reloads the
 * providers from GroupServiceManager, refreshes the counts of local categories, installs a new
 * GroupMenuAdopter and then re-expands the group saved when a child was last tapped. The join
 * dialog posts the code along with the session user name and password through
 * AddGroupPostRequestorTask, handing it this fragment, and done() shows the menu and rebuilds it.
 */
package com.dalsarex.bhramar.group.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.model.Category;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.group.server.AddGroupPostRequestorTask;
import com.dalsarex.bhramar.group.server.GroupServiceManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.InterestsServiceManager;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingFragmentActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GroupMenuFragment extends Fragment {

	private ExpandableListView expandableListView;
	/**
	 * Set in onCreateView and used by the click listeners to reach the host activity.
	 */
	private GroupMenuFragment mySelf;
	private TextView textViewAdd;
	private TextView textViewAllGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.menu_expandable_list, container,
					false);
			expandableListView = (ExpandableListView) view
					.findViewById(R.id.expListView);

			textViewAdd = (TextView) view.findViewById(R.id.textViewAdd);
			// The add-group entry is hidden entirely when Constants.isBhramarForGroup is set.
			if (Constants.isBhramarForGroup) {
				textViewAdd.setVisibility(View.GONE);
			}
			textViewAllGroup = (TextView) view
					.findViewById(R.id.textViewAllGroup);

			mySelf = this;

		} catch (Exception e) {
			e.printStackTrace();
			// On an inflate failure the fragment has no view, so the later field access in
			// onResume throws and is caught there.
			view = null;
		}
		return view;
	}

	/**
	 * Shows the group menu on the home screen and rebuilds it by running onResume directly,
	 * including super.onResume().
	 */
	public void done() {
		if (getActivity() instanceof HomeActivity)
			((HomeActivity) getActivity()).showGroupMenu();
		onResume();
	}

	@Override
	public void onResume() {
		try {

			super.onResume();
			Context context = getActivity().getApplicationContext();

			ArrayList<Provider> groupProviders = GroupServiceManager
					.getCurrentUserGroupProviders(getActivity()
							.getApplicationContext());
			// The all-groups entry is shown only when at least one provider exists.
			if (groupProviders == null || groupProviders.isEmpty()) {
				textViewAllGroup.setVisibility(View.GONE);
			} else {
				textViewAllGroup.setVisibility(View.VISIBLE);
			}

			// Starting from an empty list means the loop and the adapter still get a list when the
			// service returns null, producing an empty menu.
			ArrayList<Provider> groupName = new ArrayList<Provider>();
			if (GroupServiceManager.getCurrentUserGroupProviders(context) != null) {
				groupName = GroupServiceManager
						.getCurrentUserGroupProviders(context);
			}
			for (final Provider provider : groupName) {
				ArrayList<Category> existingCategories = provider
						.getArrayListCategory();
				if (existingCategories != null) {
					for (Category category : existingCategories) {
						// Only local categories get a fresh count, looked up by category name and
						// session user id; other categories keep their current widget value. The
						// loop changes the same provider objects handed to the adapter, so the new
						// counts reach the badges.
						if (category.isLocal()) {
							category.setWidget(InterestsServiceManager
									.readInterestWiseFreshNumbers(
											getActivity()
													.getApplicationContext(),
											category.getCategoryName(),
											ProfileServiceManager
													.getUserIdInSession(getActivity()
															.getApplicationContext())));
						}
					}
				}		
			}
		
			// A new adapter on every resume drops any expansion the user made, which is why the
			// saved group is re-expanded right after.
			final GroupMenuAdopter adapter = new GroupMenuAdopter(getActivity(), groupName);
			expandableListView.setAdapter(adapter);
			// Must follow setAdapter, because expanding a group needs the new adapter's groups to
			// exist.
			getPositionFromShareprefrance();
			textViewAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final Dialog dialog = new Dialog(mySelf.getActivity());

					if (NetworkConnection.isNetworkConnected(getActivity()
							.getApplicationContext())) {

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_add_group_slider);
						dialog.show();
						if (dialog != null) {
							final EditText editText = (EditText) dialog
									.findViewById(R.id.edit_group_no);
							Button button = (Button) dialog
									.findViewById(R.id.button_add_group);

							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String groupCode = editText.getText()
											.toString();
									// A blank or whitespace-only code sets an error on the field
									// and leaves the dialog open; anything else is sent and the
									// dialog closes.
									if (groupCode == null
											|| groupCode.trim().equals("")) {

										editText.setError("Please enter a group code");

									} else {
										sendGroupRequestToServer(groupCode);
										editText.setText("");
										dialog.dismiss();
									}

								}

								private void sendGroupRequestToServer(
										String groupCode) {
									try {

										Log.e("groupCode", groupCode);

										// Form fields for the join request: fixed app key, app
										// version, session user name and password, the entered
										// code and the open-updates flag.
										List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
										nameValuePairs.add(new BasicNameValuePair(
												"appKey", "ANDROID"));
										nameValuePairs
												.add(new BasicNameValuePair(
														"appVersion",
														Constants.APPVERSION));
										nameValuePairs
												.add(new BasicNameValuePair(
														"uname",
														ProfileServiceManager
																.getUserNameInSession(getActivity()
																		.getApplicationContext())));

										nameValuePairs
												.add(new BasicNameValuePair(
														"pwd",
														ProfileServiceManager
																.getUserPasswordInSession(getActivity()
																		.getApplicationContext())));
										nameValuePairs
												.add(new BasicNameValuePair(
														"groupId", groupCode));

										nameValuePairs
												.add(new BasicNameValuePair("getOpenUpdates",
														Constants.getOpenUpdates));

										// The form entity's constructor declares
										// UnsupportedEncodingException, the only exception caught
										// below; if it is thrown, no request is sent and nothing
										// is shown to the user.
										UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
												nameValuePairs);

										// Posts to "addToGroup" as a URL-encoded form and passes
										// this fragment as the last argument.
										AddGroupPostRequestorTask httpPostRequest = new AddGroupPostRequestorTask(
												"addToGroup", entity,
												"application/x-www-form-urlencoded",
												getActivity()
														.getApplicationContext(),
												GroupMenuFragment.this);
										httpPostRequest.execute();

									} catch (UnsupportedEncodingException e) {

									}

								}
							});

						}
					} else {
						// Offline path: a simple alert whose OK button only cancels it; no join
						// dialog is shown.
						AlertDialog.Builder builder1 = new AlertDialog.Builder(
								mySelf.getActivity());
						builder1.setTitle(R.string.noInternet);
						builder1.setMessage(R.string.plsConnectInternet);
						builder1.setCancelable(true);
						builder1.setIcon(R.drawable.fail);
						builder1.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert11 = builder1.create();

						alert11.show();

					}
				}
			});

			textViewAllGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the inbox with groupSlider set to "ALL" in the main frame, then closes
					// the sliding menu.
					Bundle bundle = new Bundle();
					bundle.putString("groupSlider", "ALL");
					InboxFragment inboxFragment = new InboxFragment();
					inboxFragment.setArguments(bundle);
					FragmentControl.replaceFragment(getActivity(),
							inboxFragment, R.id.frameBhramar);
					((SlidingFragmentActivity) getActivity())
							.getSlidingMenu().toggle();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins the lines of an app-private file with no separators, so a file holding "a" and "b" on
	 * two lines yields "ab"; a missing file or read error returns an empty string.
	 */
	public static String readFileAsString(Context c, String fileName) {
		String ret = "";
		try {
			FileInputStream inputStream = c.openFileInput(fileName);
			if (inputStream != null) {

				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return ret;
	}

	private void getPositionFromShareprefrance() {
		try {
			SharedPreferences preferences = getActivity()
					.getSharedPreferences("prefrenceSlider", 0);

			SharedPreferences.Editor editor = preferences.edit();

			// -1 is the default, meaning no tap has been saved since the last restore.
			int groupPos = preferences.getInt("groupPos", -1);

			if (groupPos != -1) {
				expandableListView.expandGroup(groupPos);
			}
			// Removing groupPos means a saved tap re-expands its group only once; childPos stays.
			// If expandGroup throws, this line is skipped and the same position is tried again on
			// the next resume.
			editor.remove("groupPos").commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
