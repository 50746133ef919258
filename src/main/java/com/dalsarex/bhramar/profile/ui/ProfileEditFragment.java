/*
 * Shows the personal details of a passed-in or stored user in a form. On either button it copies
 * the form back into that same User object and hands it on, with the shared mode, as the "USER"
 * and "MODE" arguments of the next editor screen. Fields start blank when the stored value is null
 * or the text "null", and age is shown only when positive. The gender spinner position is the
 * stored gender code, so the spinner entries and the codes must stay in the same order.
 */
package com.dalsarex.bhramar.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

/**
 * First screen of the profile editor ("About You"): the user's own details. Next hands the user on
 * to PrescriptionProfileFragment, then ProfileEditDiabeticFragment, which saves; Test reports hands
 * it to ProfileTestFragment. The user comes from the "USER" argument, else from the session.
 */
public class ProfileEditFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shared by the editor chain: null after a save returns to ProfileFragment, any other value
	 * ("StepEdit", "Step2") to the conversations screen.
	 */
	public static String mode;

	/**
	 * The User being edited; it is not null after onCreateView, since a new User is used when
	 * neither the argument nor the stored user is available.
	 */
	private User user;
	private EditText editTextName, editTextLastName, editTextEmail, editTextAge, editTextEducation,
			editTextProfession, editTextDesignation, editTextWorkplace, editTextCity;
	private Spinner spinnerGender;
	private CheckBox checkBoxMarried, checkBoxPublic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
		if (getArguments() != null && getArguments().getSerializable("USER") != null)
			user = (User) getArguments().getSerializable("USER");
		else
			try {
				// Any failure reading the stored user is ignored; the null check below then falls
				// back to a new User.
				user = ProfileDataManager.readUser(getActivity().getApplicationContext(),
						ProfileServiceManager.getUserNameInSession(getActivity()), null);
			} catch (Exception e) {
			}
		if (user == null)
			user = new User();

		editTextName = (EditText) view.findViewById(R.id.editText_name);
		editTextLastName = (EditText) view.findViewById(R.id.editText_lastName);
		editTextEmail = (EditText) view.findViewById(R.id.editText_email);
		editTextAge = (EditText) view.findViewById(R.id.editText_age);
		editTextEducation = (EditText) view.findViewById(R.id.editText_education);
		editTextProfession = (EditText) view.findViewById(R.id.editText_profession);
		editTextDesignation = (EditText) view.findViewById(R.id.editText_designation);
		editTextWorkplace = (EditText) view.findViewById(R.id.editText_workplace);
		editTextCity = (EditText) view.findViewById(R.id.editText_city);
		spinnerGender = (Spinner) view.findViewById(R.id.spinner_gender);
		checkBoxMarried = (CheckBox) view.findViewById(R.id.checkBox_married);
		checkBoxPublic = (CheckBox) view.findViewById(R.id.checkBox_public);
		view.findViewById(R.id.button_next).setOnClickListener(this);
		view.findViewById(R.id.button_tests).setOnClickListener(this);

		// Index is the gender code: 0 female, 1 male.
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_profile,
				new String[] { "Female", "Male" });
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGender.setAdapter(genderAdapter);

		setText(editTextName, user.getName());
		setText(editTextLastName, user.getLastName());
		setText(editTextEmail, user.getEmailId());
		if (user.getAge() > 0)
			editTextAge.setText("" + user.getAge());
		setText(editTextEducation, user.getEducation());
		setText(editTextProfession, user.getProfession());
		setText(editTextDesignation, user.getDesignation());
		setText(editTextWorkplace, user.getWorkplace());
		setText(editTextCity, user.getCity());
		// Any gender other than 1 selects Female (position 0), so collectData then saves 0 for it.
		spinnerGender.setSelection(user.getGender() == 1 ? 1 : 0);
		// Marital status is kept as "1" or "0"; any other value shows unchecked.
		checkBoxMarried.setChecked("1".equals(user.getMarital()));
		// Public unless the stored value is exactly "Private", so a null value shows as public.
		checkBoxPublic.setChecked(!"Private".equals(user.getChkProfile()));
		return view;
	}

	/**
	 * Skips null and the literal "null" so a field never shows that word.
	 */
	private void setText(EditText editText, String value) {
		if (value != null && !"null".equals(value))
			editText.setText(value);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The HomeActivity sliding menu is off while this form is in front; onPause turns it back
		// on.
		FragmentControl.setTitle(getSherlockActivity(), Constants.TITLE_ProfileEdit);
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// The form is copied into user before either button acts, so both next screens receive the
		// edits.
		collectData();
		BaseFragment next;
		if (v.getId() == R.id.button_tests) {
			// The test editor saves straight away, so it gets the stored details and medicines
			// to send back with the tests.
			if (user.getDetailsXml() != null) {
				user.setDiabeticUser(ProfileServiceManager.makeDiabeticUser(user.getDetailsXml()));
				user.setMedicinesList(ProfileServiceManager.makeMedicinesList(user.getDetailsXml()));
			}
			// Guarantees ProfileTestFragment receives a non-null DiabeticUser even without stored
			// details.
			if (user.getDiabeticUser() == null)
				user.setDiabeticUser(new DiabeticUser());
			next = new ProfileTestFragment();
		} else {
			next = new PrescriptionProfileFragment();
		}
		Bundle args = new Bundle();
		args.putSerializable("USER", user);
		// The static mode travels as an argument so the later screens of the chain receive it.
		args.putString("MODE", mode);
		next.setArguments(args);
		FragmentControl.replaceFragment(getActivity(), next, R.id.frameBhramar);
	}

	private void collectData() {
		user.setName(editTextName.getText().toString().trim());
		user.setLastName(editTextLastName.getText().toString().trim());
		user.setEmailId(editTextEmail.getText().toString().trim());
		try {
			// A blank or non-numeric age, such as "" or "3a", is saved as 0, which onCreateView
			// then shows as an empty field.
			user.setAge(Integer.parseInt(editTextAge.getText().toString().trim()));
		} catch (NumberFormatException e) {
			user.setAge(0);
		}
		user.setEducation(editTextEducation.getText().toString().trim());
		user.setProfession(editTextProfession.getText().toString().trim());
		user.setDesignation(editTextDesignation.getText().toString().trim());
		user.setWorkplace(editTextWorkplace.getText().toString().trim());
		user.setCity(editTextCity.getText().toString().trim());
		// The spinner position becomes the gender code: Female 0, Male 1.
		user.setGender(spinnerGender.getSelectedItemPosition());
		user.setMarital(checkBoxMarried.isChecked() ? "1" : "0");
		// Checked gives "Public", unchecked "Private", the two values onCreateView reads back.
		user.setChkProfile(checkBoxPublic.isChecked() ? "Public" : "Private");
	}
}
