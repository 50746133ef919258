/*
 * Lets the user edit and save the diabetic test values held on a User passed in the fragment
 * arguments. On each resume the user's test list is rebuilt, either from default names and tags or
 * from stored strings, and handed to ProfileTestAdapter. Because the adapter edits that same list,
 * the save button serializes the user's edits to XML and sends the user through
 * ProfileServiceManager. The result comes back in onTaskComplete, which decides which fragment to
 * resume next.
 */
package com.dalsarex.bhramar.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.profile.model.Test;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.ArrayList;

public class ProfileTestFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diabetic_profile_test, container, false);
		listView = (ListView) view.findViewById(R.id.listView_prescription);

		view.findViewById(R.id.button_save).setOnClickListener(this);
		// The arguments must carry a Serializable User under "USER"; onResume dereferences this
		// field without a null check.
		user = (User) getArguments().getSerializable("USER");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), Constants.TITLE_ProfileTest);
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(false);
		// The list is set on the diabetic user on every resume. A null or empty stored list gives
		// the defaults; otherwise the stored strings are converted by StringToTestClass.
		if (user.getDiabeticUser().getArrayListTestString() == null || user.getDiabeticUser().getArrayListTestString().size() < 1) {
			ArrayList<Test> arrayListTest = new ArrayList<Test>();
			// The bound is the tag array's length, and index i pairs the name and the tag at the
			// same position, so TestNameAll needs at least as many entries.
			for (int i = 0; i < Constants.TestNameAll_TAG.length; i++) {
				arrayListTest.add(new Test(Constants.TestNameAll[i], Constants.TestNameAll_TAG[i]));
			}
			user.getDiabeticUser().setArrayListTests(arrayListTest);
		} else {
			user.getDiabeticUser().setArrayListTests(StringToTestClass(user.getDiabeticUser().getArrayListTestString()));
		}
		// The adapter receives the very list stored on the diabetic user, so row edits reach what
		// onClick passes to makeXML.
		ProfileTestAdapter adapter = new ProfileTestAdapter(ProfileTestFragment.this, R.layout.diabetic_profile_prescription, user
				.getDiabeticUser().getArrayListTests());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			try {
				// The XML built from the edited list is stored on the user before the update call.
				// A validation or connection failure shows that exception's message as a toast.
				user.setDetailsXml(ProfileServiceManager.makeXML(user, user.getDiabeticUser().getArrayListTests()));
				ProfileServiceManager.updateUserOnServerAndDevice(ProfileTestFragment.this, user);
			} catch (ValidationException e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (NotConnectedException e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(User resultUser, String message) {
		try {
			if (message != null) {
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}

			// The field is replaced by the result even when it is null; a null result shows the
			// invalid-credentials message and clears the screen.
			user = resultUser;
			if (user == null) {
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_credentials),
						Toast.LENGTH_SHORT).show();
				clearScreen();
			} else {
				// With no ProfileEditFragment mode set, the session resumes on a new
				// ProfileFragment. Otherwise it resumes on the ConversationsOnAPostFragment found
				// by tag, or a new one, after showing an alert if the session is not active.
				if (ProfileEditFragment.mode == null) {
					ProfileServiceManager.resumeUserSession(ProfileTestFragment.this, new ProfileFragment(), R.id.frameBhramar);
				} else {
					ConversationsOnAPostFragment ibf = (ConversationsOnAPostFragment) getActivity().getSupportFragmentManager()
							.findFragmentByTag("ConversationsOnAPostFragment");
					if (ibf == null) {
						ibf = new ConversationsOnAPostFragment();
					}
					if (!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())) {
						Constants.showAlert(getActivity());
					}
					ProfileServiceManager.resumeUserSession(ProfileTestFragment.this, ibf, R.id.frameBhramar);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The fragment may already be detached here, so the toast is shown only while an
			// activity is attached.
			if (getActivity() != null) {
				Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
