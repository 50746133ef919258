/*
 * Shows and edits a user's diabetes background and a grid of ten medicine rows, starting from a
 * User passed in the arguments under "USER". onCreateView parses the user's details XML into a
 * medicines list and a DiabeticUser, or gives blanks when there is no XML. It then runs init,
 * which binds views and builds the spinner lists, and init ends by calling prepareView to fill
 * them. Save checks the network, then collectData copies the form back into the user, rebuilds the
 * details XML and hands the user and ProfileEditFragment.mode to ProfileEditDiabeticFragment.
 * onResume and onPause turn the HomeActivity sliding menu off and on around this screen.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class PrescriptionProfileFragment extends BaseFragment implements
		View.OnClickListener {

	private Spinner spinner_diabetesSince, spinner_significantStress;
	private Button button_save;
	private EditText editText_diagnosedHow, editText_insulin, editText_familyHistory,
			editText_otherHealthProblems;
	/**
	 * Four parallel lists indexed 0 to 9, holding the name, dosage, frequency and instruction
	 * boxes of one medicine row at the same index.
	 */
	private ArrayList<EditText> editTextList, editTextFreq1, editTextFreq2,
			editTextFreq3;
	private ArrayList<String> listYearsSince;

	private ArrayList<String> arrayListYesNo;
	ArrayList<Medicines> medicinesList;

	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_profile_prescription,
				container, false);

		// The "USER" argument is required; the cast assumes the caller stored a User there.
		user = (User) getArguments().getSerializable("USER");
		if (user.getDetailsXml() != null) {

			user.setMedicinesList(ProfileServiceManager
					.makeMedicinesList(user.getDetailsXml()));

			medicinesList = new ArrayList<Medicines>();
			// The field now refers to the list held by user. In the no-XML branch it stays null,
			// which tells prepareView to build blank rows.
			medicinesList = user.getMedicinesList();
			user.setDiabeticUser(ProfileServiceManager.makeDiabeticUser(user
					.getDetailsXml()));
		} else {
			user.setMedicinesList(new ArrayList<Medicines>());
			user.setDiabeticUser(new DiabeticUser());
		}
		init(rootView);
		return rootView;
	}

	private void init(View rootView) {

		button_save = (Button) rootView.findViewById(R.id.button_save);
		button_save.setOnClickListener(this);

		spinner_diabetesSince = (Spinner) rootView
				.findViewById(R.id.spinner_diabetesSince);
		editText_diagnosedHow = (EditText) rootView
				.findViewById(R.id.editText_diagnosedHow);
		spinner_significantStress = (Spinner) rootView
				.findViewById(R.id.spinner_significantStress);
		editText_insulin = (EditText) rootView
				.findViewById(R.id.editText_insulin);
		editText_familyHistory = (EditText) rootView
				.findViewById(R.id.editText_familyHistory);
		editText_otherHealthProblems = (EditText) rootView
				.findViewById(R.id.editText_otherHealthProblems);

		// Med editTexts
		editTextList = new ArrayList<EditText>(10);
		editTextFreq1 = new ArrayList<EditText>(10);
		editTextFreq2 = new ArrayList<EditText>(10);
		editTextFreq3 = new ArrayList<EditText>(10);
		for (int i = 0; i < 10; i++) {
			// Rows are found by tags formed as a prefix plus the index, e.g. "editTextMedName0" to
			// "editTextMedName9". A tag missing from the layout yields a null entry at that index.
			EditText editText = (EditText) rootView
					.findViewWithTag("editTextMedName" + i);
			editTextList.add(editText);
		}

		for (int i = 0; i < 10; i++) {
			EditText editText = (EditText) rootView
					.findViewWithTag("editTextMedFreq1" + i);
			editTextFreq1.add(editText);
		}

		for (int i = 0; i < 10; i++) {
			EditText editText = (EditText) rootView
					.findViewWithTag("editTextMedFreq2" + i);
			editTextFreq2.add(editText);
		}

		for (int i = 0; i < 10; i++) {
			EditText editText = (EditText) rootView
					.findViewWithTag("editTextMedFreq3" + i);
			editTextFreq3.add(editText);
		}

		// Years Since DropDown
		listYearsSince = new ArrayList<String>();
		// Builds the newest-first year list. In year Y it holds Y, Y-1, …, Y-39, so position 0 is
		// always the current year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int i = 0;
		while (i < 40) {
			listYearsSince.add("" + (year - i));
			i = i + 1;
		}

		// Selection text is stored as given, so saved values must be exactly "Yes" or "No" to be
		// found again by indexOf.
		arrayListYesNo = new ArrayList<String>();
		arrayListYesNo.add("Yes");
		arrayListYesNo.add("No");

		prepareView();
	}

	private void prepareView() {

		ArrayAdapter<String> yearDataAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_custom_profile,
				listYearsSince);
		yearDataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_diabetesSince.setAdapter(yearDataAdapter);
		// The stored year is matched by exact string. If it is null, older than 39 years or not a
		// year string, indexOf returns -1 and the spinner stays on position 0.
		if (user.getDiabeticUser() != null) {
			int diabetesIndex = listYearsSince.indexOf(user.getDiabeticUser()
					.getDiabetesSince());
			if (diabetesIndex >= 0)
				spinner_diabetesSince.setSelection(diabetesIndex);
		}

		// Writes every selection straight into the user's DiabeticUser. If that object is missing,
		// the exception is caught, so nothing is stored until save.
		spinner_diabetesSince
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						try {
							user.getDiabeticUser().setDiabetesSince(
									parent.getItemAtPosition(pos).toString());
						} catch (Exception e) {

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		editText_diagnosedHow.setText(user.getDiabeticUser().getDiagnosedHow());

		ArrayAdapter<String> stressDataAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_custom_profile, arrayListYesNo);
		stressDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_significantStress.setAdapter(stressDataAdapter);
		if (user.getDiabeticUser() != null) {
			// Same lookup as the year spinner: an unknown or null stored value leaves "Yes",
			// position 0, selected.
			int significantStress = arrayListYesNo.indexOf(user.getDiabeticUser()
					.getSignificantStress());
			if (significantStress >= 0)
				spinner_significantStress.setSelection(significantStress);
		}
		spinner_significantStress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						try {
							user.getDiabeticUser().setSignificantStress(
									parent.getItemAtPosition(pos).toString());
						} catch (Exception e) {

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		editText_insulin.setText(user.getDiabeticUser().getTakingInsulin());
		editText_familyHistory.setText(user.getDiabeticUser().getFamilyHistory());
		editText_otherHealthProblems.setText(user.getDiabeticUser().getRemarks());

		// Existing medicines fill rows by their own index, so the list is expected to hold no more
		// than the ten rows built in init.
		if (medicinesList != null) {

			for (int i = 0; i < medicinesList.size(); i++) {
				Medicines medicines = medicinesList.get(i);
				editTextList.get(i).setText(
						decodeString(medicines.getMedicineName()));
				editTextFreq1.get(i).setText(medicines.getMedDossages());
				editTextFreq2.get(i).setText(medicines.getMedFrequency());
				editTextFreq3.get(i).setText(medicines.getMedInstruction());
			}
		} else {
			// With no loaded medicines, ten blank entries are built so every row shows empty text.
			// They live only in this field, not on the user.
			medicinesList = new ArrayList<Medicines>();
			for (int i = 0; i < 10; i++) {
				Medicines medicines = new Medicines();
				medicines.setMedicineName("");
				medicines.setMedDossages("");
				medicines.setMedFrequency("");
				medicines.setMedInstruction("");

				medicinesList.add(medicines);
			}

			for (int i = 0; i < medicinesList.size(); i++) {
				Medicines medicines = medicinesList.get(i);
				editTextList.get(i).setText(
						decodeString(medicines.getMedicineName()));
				editTextFreq1.get(i).setText(medicines.getMedDossages());
				editTextFreq2.get(i).setText(medicines.getMedFrequency());
				editTextFreq3.get(i).setText(medicines.getMedInstruction());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title and the disabled sliding menu are set on each resume and undone in onPause, so
		// they apply only while this fragment is visible.
		FragmentControl.setTitle(getSherlockActivity(),
				Constants.TITLE_ProfileEditBackground);
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_save:
			onClickSaveProfile();
			break;

		default:
			break;
		}
	}

	/**
	 * Reports true whenever an edit mode was set on ProfileEditFragment and false otherwise; what
	 * the caller does with it lies outside this class.
	 */
	public boolean onBackPressed() {
		if (ProfileEditFragment.mode != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Profile related methods
	 */
	private void onClickSaveProfile() {
		try {
			// Without a connection only the alert is shown and nothing is collected or navigated.
			// Any exception thrown here is caught silently.
			if (!NetworkConnection.isNetworkConnected(getActivity()
					.getApplicationContext())) {
				alertNoConnection();
			} else {
				collectData();
			}
		} catch (Exception e) {
		}
	}

	private void collectData() {

		try {
			// Reuses the DiabeticUser that the spinner listeners already write into, or creates
			// one if the user has none.
			DiabeticUser diabeticUser = user.getDiabeticUser();
			if (diabeticUser == null) {
				diabeticUser = new DiabeticUser();
			}

			// getSelectedItem returns null on a spinner with no selection; the toString call would
			// then throw, and the catch below returns before anything is navigated.
			diabeticUser.setDiabetesSince(spinner_diabetesSince
					.getSelectedItem().toString());
			diabeticUser.setDiagnosedHow(editText_diagnosedHow
					.getText().toString());
			diabeticUser.setSignificantStress(spinner_significantStress
					.getSelectedItem().toString());
			diabeticUser.setTakingInsulin(editText_insulin.getText()
					.toString());
			diabeticUser.setFamilyHistory(editText_familyHistory
					.getText().toString());
			diabeticUser.setRemarks(editText_otherHealthProblems
					.getText().toString());
			user.setDiabeticUser(diabeticUser);

			// The XML is built from the user at this point. The medicine rows are read only after
			// this, so the XML holds the medicines list the user already carried, not the rows
			// just typed.
			user.setDetailsXml(ProfileServiceManager.makeXML(user, user
					.getDiabeticUser().getArrayListTests()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The rows are rebuilt from all ten boxes, empty ones included, so the saved list always
		// matches the grid's size.
		medicinesList = new ArrayList<Medicines>();

		try {
			for (int i = 0; i < editTextList.size(); i++) {
				Medicines medicines = new Medicines();
				// Only the name goes through encodeString, mirroring the decodeString used when
				// filling the rows; the other three fields are saved as typed.
				medicines.setMedicineName(encodeString(editTextList
						.get(i).getText().toString()));
				medicines.setMedDossages(editTextFreq1.get(i).getText()
						.toString());
				medicines.setMedFrequency(editTextFreq2.get(i).getText()
						.toString());
				medicines.setMedInstruction(editTextFreq3.get(i)
						.getText().toString());

				medicinesList.add(medicines);
			}
		} catch (Exception e) {
		}

		user.setMedicinesList(medicinesList);
		try {
			Bundle args = new Bundle();
			args.putSerializable("USER", user);
			// Forwards the edit mode so the next fragment can make the same mode-dependent choice
			// as onTaskComplete.
			args.putString("MODE", ProfileEditFragment.mode);
			ProfileEditDiabeticFragment profileEditDiabeticFragment = new ProfileEditDiabeticFragment();
			profileEditDiabeticFragment.setArguments(args);
			FragmentControl.replaceFragment(getActivity(),
					profileEditDiabeticFragment, R.id.frameBhramar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskComplete(User resultUser, String message) {
		try {

			if (message != null) {
				Toast.makeText(getActivity().getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}

			user = resultUser;

			// A null result is treated as failed credentials: a toast is shown and the screen is
			// cleared.
			if (user == null) {
				Toast.makeText(
						getActivity().getApplicationContext(),
						this.getResources()
								.getString(R.string.invalid_credentials),
						Toast.LENGTH_SHORT).show();
				clearScreen();
			} else {
				// With no edit mode the session resumes on a new ProfileFragment. Otherwise it
				// returns to the conversation screen, reusing the instance tagged
				// "ConversationsOnAPostFragment" when the fragment manager still holds it.
				if (ProfileEditFragment.mode == null) {
					ProfileServiceManager.resumeUserSession(this,
							new ProfileFragment(), R.id.frameBhramar);
				} else {
					ConversationsOnAPostFragment conversationsOnAPostFragment = (ConversationsOnAPostFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"ConversationsOnAPostFragment");
					if (conversationsOnAPostFragment == null) {
						conversationsOnAPostFragment = new ConversationsOnAPostFragment();
					}
					ProfileServiceManager.resumeUserSession(this,
							conversationsOnAPostFragment, R.id.frameBhramar);
				}
			}
		} catch (Exception e) {
		}
	}

	private void alertNoConnection() {

		// Creating an Alert Dialog Window
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Setting the title for the alert dialog
		builder.setTitle(R.string.noInternet);

		// Setting the content for the alert dialog
		builder.setMessage(R.string.alert_no_connection);

		// Setting whether the alert dialog is cancel-able or not
		builder.setCancelable(true);

		// Setting the icon for the alert dialog
		builder.setIcon(R.drawable.fail);

		// The single OK button only dismisses the dialog. No retry is offered, so the user must
		// press save again.
		builder.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Creating the alert dialog window using the builder class
		AlertDialog alert = builder.create();

		// Displaying the alert dialog
		alert.show();
	}

	@Override
	public void onPause() {
		// Restores the sliding menu that onResume disabled, so it does not stay locked after
		// leaving this screen.
		super.onPause();
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(true);
	}
}
