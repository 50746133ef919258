/*
 * onCreateView reads the optional arguments and fills the group spinner through loadGroups, which
 * builds parallel lists providers and groups in the same order as the spinner's labels. Choosing a
 * row refills the category spinner through showCategories. send checks the title and the network,
 * builds the form with FormPostFragment's publicationParams and addPhoto, and posts it
 * asynchronously; donePublish handles the reply. The static hasGroupChanged flag, set elsewhere,
 * makes onResume rebuild the list.
 */
package com.dalsarex.bhramar.updates.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.model.Category;
import com.dalsarex.bhramar.group.model.Group;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.group.server.GroupServiceManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * A new update posted to one of the user's groups (POST createPublication): group, category of
 * the group's provider, title, text and, unless the update it answers is not uploadable, a photo.
 * Optional args category, provider and isUploadable come from the update being answered. The
 * group list is re-read from the stored groups whenever hasGroupChanged was set (after a group
 * fetch or a join).
 */
public class NewPostFragment extends FormPostFragment {
	/**
	 * Static, so every instance shares it and it can be set with no instance alive; it starts
	 * true.
	 */
	public static boolean hasGroupChanged = true;

	private Spinner spinnerGroup;
	private Spinner spinnerCategory;
	private EditText editTextTitle;
	private EditText editTextDetails;
	private String category;
	private String provider;
	/** One row per group the user may post to: provider, then the group (null: no group). */
	private ArrayList<Provider> providers = new ArrayList<Provider>();
	/**
	 * Parallel to providers: the spinner position indexes both lists.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateForm(inflater, container, getText(R.string.user_upload), R.id.textFormDate);
		spinnerGroup = (Spinner) view.findViewById(R.id.spinnerForm1);
		spinnerCategory = (Spinner) view.findViewById(R.id.spinnerForm2);
		editTextTitle = (EditText) view.findViewById(R.id.editTextFormTitle);
		editTextDetails = (EditText) view.findViewById(R.id.editTextFormDetails);
		Bundle args = getArguments();
		if (args != null) {
			category = args.getString("category");
			provider = args.getString("provider");
			// Only the exact string "false" hides the photo; a missing or other value keeps it.
			if ("false".equals(args.getString("isUploadable"))) {
				imageView.setVisibility(View.GONE);
			}
		}
		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Works because the labels were added in the same order as providers.
				showCategories(providers.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Cleared before the first load so the onResume that follows creation does not load the
		// list again.
		hasGroupChanged = false;
		loadGroups();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// groups fetched or joined while this screen was away
		if (hasGroupChanged) {
			hasGroupChanged = false;
			loadGroups();
		}
	}

	private void loadGroups() {
		providers.clear();
		groups.clear();
		ArrayList<String> labels = new ArrayList<String>();
		boolean isDoctor = ProfileServiceManager.getIsUserDoctor(getActivity());
		ArrayList<Provider> stored = GroupServiceManager.getCurrentUserGroupProviders(getActivity());
		int selected = -1;
		for (int i = 0; stored != null && i < stored.size(); i++) {
			Provider p = stored.get(i);
			// A provider is added once per group it may post to, so the same Provider can fill
			// several rows.
			for (int j = 0; p.getGroup() != null && j < p.getGroup().size(); j++) {
				Group group = p.getGroup().get(j);
				// Doctors get every group; others only groups whose getCanPostForGroup is the
				// string "true".
				if (isDoctor || "true".equals(group.getCanPostForGroup())) {
					// The first row whose provider name matches the argument is preselected.
					// Example: argument "X" and rows "X - A", "X - B" select row 0.
					if (p.getProviderName().equals(provider) && selected < 0) {
						selected = providers.size();
					}
					providers.add(p);
					groups.add(group);
					labels.add(p.getProviderName() + " - " + group.getGroupName());
				}
			}
		}
		// The fallback row, with the app's own provider and no group, means the spinner is never
		// empty, so get(selected) below always has a row to return.
		if (providers.isEmpty()) {
			Provider own = new Provider();
			own.setProviderName(Constants.PROVIDER_NAME);
			providers.add(own);
			groups.add(null);
			labels.add(Constants.PROVIDER_NAME);
		}
		// With no match, selected is still -1, so this picks the first row.
		selected = Math.max(selected, 0);
		spinnerGroup.setAdapter(adapter(labels));
		spinnerGroup.setSelection(selected);
		showCategories(providers.get(selected));
	}

	private void showCategories(Provider p) {
		ArrayList<String> names = new ArrayList<String>();
		if (p.getArrayListCategory() != null) {
			for (Category c : p.getArrayListCategory()) {
				names.add(c.getCategoryName());
			}
		}
		if (names.isEmpty()) {
			// A provider without categories offers only the category argument, or "General" when
			// that is absent.
			names.add(category != null ? category : "General");
		}
		spinnerCategory.setAdapter(adapter(names));
		// If the argument is not among the names, the first category stays selected.
		if (category != null && names.contains(category)) {
			spinnerCategory.setSelection(names.indexOf(category));
		}
	}

	@Override
	void send() {
		String title = editTextTitle.getText().toString().trim();
		if ("".equals(title)) {
			editTextTitle.setError("Please enter a title");
			return;
		}
		if (!NetworkConnection.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
			return;
		}
		int position = spinnerGroup.getSelectedItemPosition();
		// Null only for the fallback row, which sends a null group name.
		Group group = groups.get(position);
		try {
			List<NameValuePair> params = publicationParams(providers.get(position).getProviderName(),
					spinnerCategory.getSelectedItem().toString(), group == null ? null : group.getGroupName(), title,
					editTextDetails.getText().toString().trim());
			addPhoto(params);
			// An anonymous subclass, so that after the requestor's own onPostExecute it can pass
			// on its resCode and responseText fields.
			new CreatePublicationPostRequestor("createPublication", new UrlEncodedFormEntity(params, "UTF-8"),
					"application/x-www-form-urlencoded", this) {
				@Override
				protected void onPostExecute(Void unused) {
					super.onPostExecute(unused);
					donePublish(resCode, responseText);
				}
			}.execute();
		} catch (Exception e) {
			// On any failure while building or starting the request, only the stack trace is
			// printed and the form stays open.
			e.printStackTrace();
		}
	}

	/** 200 or 201: posted, back to the previous screen; otherwise the server's text is shown. */
	private void donePublish(int resCode, String responseText) {
		// The reply can arrive after the fragment has left its activity.
		if (getActivity() == null) {
			return;
		}
		if (resCode == 200 || resCode == 201) {
			Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			Toast.makeText(getActivity(), responseText != null ? responseText : getString(R.string.try_after_sometime),
					Toast.LENGTH_LONG).show();
		}
	}
}
