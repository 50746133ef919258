package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A new update posted to one of the user's groups (POST createPublication): group, category of
 * the group's provider, title, text and, unless the update it answers is not uploadable, a photo.
 * Optional args category, provider and isUploadable come from the update being answered. The
 * group list is re-read from the stored groups whenever hasGroupChanged was set (after a group
 * fetch or a join).
 */
public class NewPostFragment extends BaseFragment implements View.OnClickListener {
	public static boolean hasGroupChanged = true;
	private static final int PICK_IMAGE = 41;
	private static final String LOCATION = "18.547792482496646-73.84156990796328";

	private Spinner spinnerGroup;
	private Spinner spinnerCategory;
	private EditText editTextTitle;
	private EditText editTextDetails;
	private ImageView imageView;
	private Bitmap bitmap;
	private String category;
	private String provider;
	/** One row per group the user may post to: provider, then the group (null: no group). */
	private ArrayList<Provider> providers = new ArrayList<Provider>();
	private ArrayList<Group> groups = new ArrayList<Group>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_form_post, container, false);
		((TextView) view.findViewById(R.id.textFormHeading)).setText(R.string.user_upload);
		view.findViewById(R.id.textFormDate).setVisibility(View.GONE);
		spinnerGroup = (Spinner) view.findViewById(R.id.spinnerForm1);
		spinnerCategory = (Spinner) view.findViewById(R.id.spinnerForm2);
		editTextTitle = (EditText) view.findViewById(R.id.editTextFormTitle);
		editTextDetails = (EditText) view.findViewById(R.id.editTextFormDetails);
		imageView = (ImageView) view.findViewById(R.id.imageForm);
		imageView.setOnClickListener(this);
		view.findViewById(R.id.buttonFormSend).setOnClickListener(this);
		Bundle args = getArguments();
		if (args != null) {
			category = args.getString("category");
			provider = args.getString("provider");
			if ("false".equals(args.getString("isUploadable"))) {
				imageView.setVisibility(View.GONE);
			}
		}
		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				showCategories(providers.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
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
		int selected = 0;
		for (int i = 0; stored != null && i < stored.size(); i++) {
			Provider p = stored.get(i);
			for (int j = 0; p.getGroup() != null && j < p.getGroup().size(); j++) {
				Group group = p.getGroup().get(j);
				if (isDoctor || "true".equals(group.getCanPostForGroup())) {
					if (p.getProviderName().equals(provider) && selected == 0) {
						selected = providers.size();
					}
					providers.add(p);
					groups.add(group);
					labels.add(p.getProviderName() + " - " + group.getGroupName());
				}
			}
		}
		if (providers.isEmpty()) {
			Provider own = new Provider();
			own.setProviderName(Constants.PROVIDER_NAME);
			providers.add(own);
			groups.add(null);
			labels.add(Constants.PROVIDER_NAME);
		}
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
			names.add(category != null ? category : "General");
		}
		spinnerCategory.setAdapter(adapter(names));
		if (category != null && names.contains(category)) {
			spinnerCategory.setSelection(names.indexOf(category));
		}
	}

	private ArrayAdapter<String> adapter(List<String> values) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageForm) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		} else if (v.getId() == R.id.buttonFormSend) {
			send();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				if (picked != null) {
					bitmap = picked;
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void send() {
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
		Group group = groups.get(position);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appKey", "ANDROID"));
			params.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			params.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity())));
			params.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity())));
			params.add(new BasicNameValuePair("providerName", providers.get(position).getProviderName()));
			params.add(new BasicNameValuePair("categoryName", spinnerCategory.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("groupNames", group == null ? null : group.getGroupName()));
			params.add(new BasicNameValuePair("locationName", LOCATION));
			params.add(new BasicNameValuePair("publicationId", null));
			params.add(new BasicNameValuePair("latlon", LOCATION));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("details", editTextDetails.getText().toString().trim()));
			params.add(new BasicNameValuePair("status", "1"));
			if (bitmap != null) {
				params.add(new BasicNameValuePair("file1", ImageUtils.getImageBase64String(bitmap)));
				params.add(new BasicNameValuePair("fileExt1", "pic.png"));
			}
			new CreatePublicationPostRequestor("createPublication", new UrlEncodedFormEntity(params),
					"application/x-www-form-urlencoded", this) {
				@Override
				protected void onPostExecute(Void unused) {
					super.onPostExecute(unused);
					donePublish(resCode, responseText);
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 200 or 201: posted, back to the previous screen; otherwise the server's text is shown. */
	private void donePublish(int resCode, String responseText) {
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
