/*
 * Shows the background and prescription part of the diabetic profile as a single list handled by
 * PrescriptionAdapter. onCreateView parses the saved medicines and diabetic details from the
 * user's details XML, or starts with empty ones. init then builds seven question rows
 * (CustomModel) followed by medicine rows (Medicines) in one UpdateInterface list. That list is
 * passed to the adapter along with the user, the save button and ProfileEditFragment.mode, so the
 * adapter handles the row widgets and the save button. onTaskComplete picks the next screen after
 * a server update.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.profile.model.CustomModel;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.CONTROL_TYPE;

import java.util.ArrayList;
import java.util.Calendar;

public class ProfileEditPrescription extends BaseFragment implements View.OnClickListener
{

	private User user;
	private Button button_save;
	private ListView list_prescription;
	ArrayList<Medicines> medicinesList;
	/**
	 * Mixed rows for the adapter: the seven CustomModel questions at positions 0 to 6, then the
	 * Medicines rows from position 7.
	 */
	ArrayList<UpdateInterface> arrayListAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.diabetic_profile_prescription, container, false);
		user = (User) getArguments().getSerializable("USER");
		// With saved details, both the medicines list and the DiabeticUser are parsed from the
		// XML. Without them, the user gets an empty list and a new DiabeticUser, so init always
		// finds both set unless parsing returns null.
		if (user.getDetailsXml() != null)
		{
			user.setMedicinesList(ProfileServiceManager.makeMedicinesList(user.getDetailsXml()));
			medicinesList = new ArrayList<Medicines>();
			medicinesList = user.getMedicinesList();
			user.setDiabeticUser(ProfileServiceManager.makeDiabeticUser(user.getDetailsXml()));
		}
		else
		{
			user.setMedicinesList(new ArrayList<Medicines>());
			user.setDiabeticUser(new DiabeticUser());
		}
		init(view);

		return view;
	}

	private void init(View v)
	{

		list_prescription = (ListView) v.findViewById(R.id.listView_prescription);
		button_save = (Button) v.findViewById(R.id.button_save);
		arrayListAll = new ArrayList<UpdateInterface>();

		try
		{
			// Touching the list hides the soft keyboard. Returning false lets the list still
			// scroll and handle taps.
			list_prescription.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					Constants.hideSoftKeyboard(getActivity());
					return false;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ArrayList<String> listYearsSince = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);

		// Forty year choices, newest first. With current year Y, the list runs from Y down to
		// Y-39.
		for (int i = 0; i < 40; i++)
		{
			listYearsSince.add("" + (year - i));
		}

		// The order here is "Yes" then "No", the reverse of the alcohol and tobacco lists on the
		// other diabetic screen.
		ArrayList<String> arrayListYesNo = new ArrayList<String>();
		arrayListYesNo.add("Yes");
		arrayListYesNo.add("No");

		String _diabetesSince, _diagnosedHow, _significantsStress, _takingInsulin, _familyHistory, _remarks;

		// Reached only if makeDiabeticUser returned null. Every answer then defaults to empty,
		// except stress, which gets "No", one of the listed choices.
		if (user.getDiabeticUser() == null)
		{
			_diabetesSince = _diagnosedHow = _significantsStress = _takingInsulin = _familyHistory = _remarks = "";
			_significantsStress = "No";
		}
		else
		{
			_diabetesSince = user.getDiabeticUser().getDiabetesSince();
			_diagnosedHow = user.getDiabeticUser().getDiagnosedHow();
			_significantsStress = user.getDiabeticUser().getSignificantStress();
			_takingInsulin = user.getDiabeticUser().getTakingInsulin();
			_familyHistory = user.getDiabeticUser().getFamilyHistory();
			_remarks = user.getDiabeticUser().getRemarks();
		}

		// Each CustomModel pairs a label and a current answer with a control type; the SPINNER
		// rows also carry their choice list.
		CustomModel diabetesSince = new CustomModel(getResources().getString(R.string.diabetesSince), _diabetesSince, CONTROL_TYPE.SPINNER, listYearsSince);
		CustomModel howWasItDiagnosed = new CustomModel(getResources().getString(R.string.howWasItDiagnosed), _diagnosedHow, CONTROL_TYPE.EDIT_TEXT, null);
		CustomModel didYouGoThroughSignificantStress = new CustomModel(getResources().getString(R.string.didYouGoThroughSignificantStress), _significantsStress, CONTROL_TYPE.SPINNER,
				arrayListYesNo);
		CustomModel howManyYearsAreYouTaking = new CustomModel(getResources().getString(R.string.howManyYearsAreYouTaking), _takingInsulin, CONTROL_TYPE.EDIT_TEXT, null);
		CustomModel familyHistory = new CustomModel(getResources().getString(R.string.familyHistory), _familyHistory, CONTROL_TYPE.EDIT_TEXT, null);
		CustomModel otherHealthProblems = new CustomModel(getResources().getString(R.string.otherHealthProblems), _remarks, CONTROL_TYPE.EDIT_TEXT, null);
		CustomModel currentMedications = new CustomModel(getResources().getString(R.string.currentMedications), _remarks, CONTROL_TYPE.TEXT_VIEW, null);

		arrayListAll.add(diabetesSince);
		arrayListAll.add(howWasItDiagnosed);
		arrayListAll.add(didYouGoThroughSignificantStress);
		arrayListAll.add(howManyYearsAreYouTaking);
		arrayListAll.add(familyHistory);
		arrayListAll.add(otherHealthProblems);
		arrayListAll.add(currentMedications);

		// With no saved medicines, ten blank Medicines rows with empty strings are offered for
		// entry.
		if (user.getMedicinesList() == null || user.getMedicinesList().size() == 0)
		{

			// No saved medicines: offer ten empty rows to fill in
			for (int i = 0; i < 10; i++)
			{
				Medicines m = new Medicines();
				m.setMedicineName("");
				m.setMedDossages("");
				m.setMedFrequency("");
				m.setMedInstruction("");
				arrayListAll.add(m);
			}

			// The adapter gets the live user and the save button, so any saving of these rows
			// starts in the adapter rather than in onClick here.
			PrescriptionAdapter medicinesAdopter = new PrescriptionAdapter(this, android.R.layout.simple_list_item_1, arrayListAll, user, button_save, ProfileEditFragment.mode);
			list_prescription.setAdapter(medicinesAdopter);
			medicinesAdopter.notifyDataSetChanged();
		}
		else
		{

			// Saved medicines are appended in their stored order after the question rows.
			for (int i = 0; i < user.getMedicinesList().size(); i++)
			{
				arrayListAll.add(user.getMedicinesList().get(i));
			}

			PrescriptionAdapter medicinesAdopter = new PrescriptionAdapter(this, android.R.layout.simple_list_item_1, arrayListAll, user, button_save, ProfileEditFragment.mode);
			list_prescription.setAdapter(medicinesAdopter);
			medicinesAdopter.notifyDataSetChanged();

		}

	}

	/**
	 * Sliding on the getSm() object is off while this screen is visible and turned back on in
	 * onPause.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), Constants.TITLE_ProfileEditBackground);
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(true);
	}

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Returns true whenever ProfileEditFragment.mode is set.
	 */
	public boolean onBackPressed()
	{
		if (ProfileEditFragment.mode != null)
			return true;
		else
			return false;
	}

	/**
	 * Sends the user as it stands to the server after a connectivity check. A
	 * NotConnectedException is shown as a long toast with its message.
	 */
	private void onClickSaveProfile()
	{
		try
		{
			if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
			{
				alertNoConnection();
			}
			else
			{

				ProfileServiceManager.updateUserOnServerAndDevice(this, user);

			}

		}
		catch (NotConnectedException nce)
		{
			Toast.makeText(getActivity().getApplicationContext(), nce.getMessage(), Toast.LENGTH_LONG).show();
		}
		catch (Exception exp)
		{
		}

	}

	/**
	 * Callback for the server update. It toasts any message, treats a null user as invalid
	 * credentials, and otherwise resumes the session on ProfileFragment or the conversations
	 * fragment, depending on the mode.
	 */
	@Override
	public void onTaskComplete(User resultUser, String message)
	{
		try
		{

			if (message != null)
			{
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}

			user = resultUser;
			if (user == null)
			{
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_credentials), Toast.LENGTH_SHORT).show();
				clearScreen();
			}
			else
			{
				if (ProfileEditFragment.mode == null)
				{
					ProfileServiceManager.resumeUserSession(this, new ProfileFragment(), R.id.frameBhramar);
				}
				else
				{
					ConversationsOnAPostFragment ibf = (ConversationsOnAPostFragment) (getActivity().getSupportFragmentManager()).findFragmentByTag("ConversationsOnAPostFragment");

					if (ibf == null)
					{
						ibf = new ConversationsOnAPostFragment();
					}

					ProfileServiceManager.resumeUserSession(this, ibf, R.id.frameBhramar);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The exception text is toasted only while the fragment is still attached to an
			// activity.
			if (getActivity() != null)
			{
				Toast.makeText(getActivity().getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Cancelable no-internet dialog with a single OK button that cancels it.
	 */
	private void alertNoConnection()
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setTitle(R.string.noInternet);
		builder1.setMessage(R.string.alert_no_connection);
		builder1.setCancelable(true);
		builder1.setIcon(R.drawable.fail);
		builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert11 = builder1.create();
		alert11.show();

	}

}
