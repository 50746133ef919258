/*
 * Builds the rows of a diabetic-profile prescription editor and writes each edit back into the
 * shared row list and the User. getView picks a layout by the row's type and position: CustomModel
 * rows become a spinner or a text field, depending on their control type, row 6 becomes a header,
 * and Medicines rows become a four-field medicine entry. Listeners copy edits into the row objects
 * in arrayList and, for the known positions, into the user's DiabeticUser. The save button reads
 * rows 0 to 5 back into a DiabeticUser, collects every row from 7 on as medicines, and replaces
 * the screen with ProfileEditDiabeticFragment. Rows must arrive in this fixed positional layout,
 * since both getView and the save handler index them by number.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.CustomModel;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.uiManagement.model.CONTROL_TYPE;

import java.util.ArrayList;

/**
 * Count, items and ids all come from arrayList, which the listeners edit in place, so the caller's
 * list always holds the latest input.
 */
public class PrescriptionAdapter extends ArrayAdapter<UpdateInterface> {

	/**
	 * buttonSaveProfile may be null, in which case getView attaches no save handler.
	 */
	private Button buttonCancle, buttonSaveProfile;
	/**
	 * Holds the spinner of the most recently built spinner row; each row's listener works from its
	 * own captured values instead.
	 */
	private Spinner spinnerDiabeticSince;
	private User user;
	/**
	 * Fixed layout: 0 and 2 are spinners, 1 and 3 to 5 are text rows, 6 is a header, and 7 onward
	 * are Medicines.
	 */
	ArrayList<UpdateInterface> arrayList;
	/**
	 * Reused on every save: it is cleared and refilled from rows 7 onward.
	 */
	ArrayList<Medicines> arrayListMedicines;
	ProfileEditPrescription baseFragment;
	Activity activity;
	/**
	 * Passed on unchanged to the next fragment under the key "MODE".
	 */
	private String mode;

	/**
	 * Constructs a new array adapter for the given fragment and resource ID.
	 * 
	 * @param baseFragment
	 *            The fragment hosting the list.
	 * @param textViewResourceId
	 *            The resource ID for the array adapter.
	 * @param data
	 *            The rows to show.
	 * @param User
	 *            The user being edited.
	 * @param buttonSaveProfile
	 *            The save button.
	 * @param MODE
	 *            The mode passed on to the next screen.
	 */
	public PrescriptionAdapter(ProfileEditPrescription baseFragment,
			int textViewResourceId, ArrayList<UpdateInterface> data, User User,
			Button buttonSaveProfile, String MODE) {
		// The superclass gets no list, so getCount and getItem below read arrayList directly.
		super(baseFragment.getActivity(), textViewResourceId);
		this.user = User;
		activity = baseFragment.getActivity();
		this.baseFragment = baseFragment;
		arrayList = data;
		this.buttonSaveProfile = buttonSaveProfile;
		arrayListMedicines = new ArrayList<Medicines>();
		mode = MODE;
	}

	@Override
	public int getCount() {
		// Size follows arrayList, so rows added to or removed from the caller's list show up on
		// the next refresh.
		return arrayList.size();
	}

	@Override
	public UpdateInterface getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates a fresh layout and attaches new
		// listeners to it.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stays null for a CustomModel row that matches no branch, such as a spinner without items
		// at a position other than 6, and null is then returned.
		View view = null;

		UpdateInterface UI = arrayList.get(position);
		if (UI instanceof CustomModel) {
			final CustomModel customModel = ((CustomModel) arrayList
					.get(position));

			// A spinner row needs an item list; without one, it falls through to the checks below.
			if (CONTROL_TYPE.SPINNER.equals(customModel.getDataType())
					&& customModel.getArrayListSpinnerItem() != null) {

				view = inflater.inflate(
						R.layout.prescription_custom_model_diabetic, null);
				spinnerDiabeticSince = (Spinner) view
						.findViewById(R.id.spinner_diabetesSince);
				TextView diabetesSinceTextView = (TextView) view
						.findViewById(R.id.diabetesSince);
				diabetesSinceTextView.setText(customModel.getTextName());
				final ArrayList<String> listYearsSince = customModel
						.getArrayListSpinnerItem();
				ArrayAdapter<String> yearDataAdapter = new ArrayAdapter<String>(
						activity, R.layout.spinner_custom_profile,
						listYearsSince);
				yearDataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerDiabeticSince.setAdapter(yearDataAdapter);

				// Only positions 0 and 2 prefill, 0 from diabetesSince and 2 from
				// significantStress.
				if (user.getDiabeticUser() != null) {
					String diabetesSince = null;
					if (position == 0)
						diabetesSince = user.getDiabeticUser()
								.getDiabetesSince();
					else if (position == 2)
						diabetesSince = user.getDiabeticUser()
								.getSignificantStress();
					// An empty string or the literal text "null" counts as no value, so the
					// spinner keeps its default selection.
					if (diabetesSince != null && !"".equals(diabetesSince)
							&& !diabetesSince.equals("null")) {
						// indexOf returns -1 when the stored text is not one of the spinner items.
						int selectedIndex = listYearsSince
								.indexOf(diabetesSince);
						spinnerDiabeticSince.setSelection(selectedIndex);
					}
				}
				spinnerDiabeticSince
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int pos, long id) {
								try {

									// position is the row index captured from getView, so each
									// spinner writes only to its own field; DiabeticUser is
									// updated only if it already exists.
									if (position == 0) {
										if (user.getDiabeticUser() != null)
										user.getDiabeticUser()
												.setDiabetesSince(
														parent.getItemAtPosition(
																pos)
																.toString());
									} else if (position == 2) {
										if (user.getDiabeticUser() != null)
											user.getDiabeticUser()
													.setSignificantStress(
															parent.getItemAtPosition(
																	pos).toString());
									}
									// The row value is what the save handler reads, so it is set
									// even when DiabeticUser is null.
									customModel.setValue(parent
											.getItemAtPosition(pos).toString());
									arrayList.set(position, customModel);
								} catch (Exception e) {
									// Any exception is only printed; the selection stays on
									// screen.
									e.printStackTrace();
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> arg0) {
							}
						});
			} else if (CONTROL_TYPE.EDIT_TEXT.equals(customModel.getDataType())) {
				view = inflater.inflate(R.layout.prescription_custom_model,
						null);
				final EditText editTextRemarks = (EditText) view
						.findViewById(R.id.editText_remarks);
				TextView textView = (TextView) view
						.findViewById(R.id.remarks);

				// Each text row prefills from its field: 1 from diagnosedHow, 3 from
				// takingInsulin, 4 from familyHistory, 5 from remarks. Empty or "null" text shows
				// the hint instead; if the user or field is null, neither is set.
				if (position == 1 && user.getDiabeticUser() != null
						&& user.getDiabeticUser().getDiagnosedHow() != null) {
					String remarks = user.getDiabeticUser()
							.getDiagnosedHow();
					if (remarks != null && !"".equals(remarks)
							&& !remarks.equals("null"))
						editTextRemarks.setText(remarks);
					else
						editTextRemarks.setHint(activity.getResources()
								.getString(R.string.howWasItDiagnosed));
				}
				else if (position == 3 && user.getDiabeticUser() != null
						&& user.getDiabeticUser().getTakingInsulin() != null) {
					String remarks = user.getDiabeticUser()
							.getTakingInsulin();
					// Only row 3 switches to numeric input, and only when a takingInsulin value
					// exists.
					editTextRemarks
							.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
					if (remarks != null && !"".equals(remarks)
							&& !remarks.equals("null"))
						editTextRemarks.setText(remarks);
					else
						editTextRemarks.setHint(activity.getResources()
								.getString(R.string.howManyYearsAreYouTaking));
				} else if (position == 4 && user.getDiabeticUser() != null
						&& user.getDiabeticUser().getFamilyHistory() != null) {
					String remarks = user.getDiabeticUser()
							.getFamilyHistory();
					if (remarks != null && !"".equals(remarks)
							&& !remarks.equals("null"))
						editTextRemarks.setText(remarks);
					else
						editTextRemarks.setHint(activity.getResources()
								.getString(R.string.familyHistory));
				} else if (position == 5 && user.getDiabeticUser() != null
						&& user.getDiabeticUser().getRemarks() != null) {
					String remarks = user.getDiabeticUser()
							.getRemarks();
					if (remarks != null && !"".equals(remarks)
							&& !remarks.equals("null"))
						editTextRemarks.setText(remarks);
					else
						editTextRemarks.setHint(activity.getResources()
								.getString(R.string.otherHealthProblemsHint));
				}

				textView.setText(customModel.getTextName());

				editTextRemarks.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// The row value is trimmed, so "  12 " is stored as "12", while the
						// DiabeticUser field below gets the untrimmed text.
						String newVal = s.toString().trim();
						customModel.setValue(newVal);
						arrayList.set(position, customModel);
						// Text that is empty after trimming restores the position's hint but
						// leaves the DiabeticUser field untouched, so it keeps its last non-empty
						// text while the row value becomes empty.
						if (newVal != null && "".equals(newVal)) {
							switch (position) {

							case 1:
								editTextRemarks
										.setHint(activity.getResources()
												.getString(
														R.string.howWasItDiagnosed));
								break;
							case 3:
								editTextRemarks
										.setHint(activity.getResources()
												.getString(
														R.string.howManyYearsAreYouTaking));
								break;
							case 4:
								editTextRemarks.setHint(activity
										.getResources().getString(
												R.string.familyHistory));
								break;
							case 5:
								editTextRemarks.setHint(activity
										.getResources()
										.getString(
												R.string.otherHealthProblemsHint));
								break;
							default:
								break;
							}
						} else if (newVal != null && !"".equals(newVal)) {

							// getDiabeticUser may return null here; the exception is caught below,
							// and only the row value keeps the edit.
							try {
								switch (position) {
								case 1:
									user.getDiabeticUser()
											.setDiagnosedHow(
													editTextRemarks.getText()
															.toString());
									break;
								case 3:
									user.getDiabeticUser()
											.setTakingInsulin(
													editTextRemarks.getText()
															.toString());
									break;
								case 4:
									user.getDiabeticUser()
											.setFamilyHistory(
													editTextRemarks.getText()
															.toString());
									break;
								case 5:
									user.getDiabeticUser()
											.setRemarks(
													editTextRemarks.getText()
															.toString());
									break;
								default:
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else if (position == 6) {

				view = inflater.inflate(R.layout.prescription_header_box,
						null);
			}
		} else if (UI instanceof Medicines) {
			// Medicine row fields: Tab holds the name, Freq1 the dosage, Freq2 the frequency and
			// Freq3 the instruction.
			view = inflater.inflate(R.layout.list_item_prescription, null);
			final Medicines medicines = (Medicines) arrayList.get(position);
			final EditText editTextTab = (EditText) view
					.findViewById(R.id.editTextTab);
			final EditText editTextFreq1 = (EditText) view
					.findViewById(R.id.editTextFreq1);
			final EditText editTextFreq2 = (EditText) view
					.findViewById(R.id.editTextFreq2);
			final EditText editTextFreq3 = (EditText) view
					.findViewById(R.id.editTextFreq3);
			// The name is shown only when it is neither null nor the text "null"; the other three
			// fields are set as they are.
			if ((medicines.getMedicineName() != null)
					&& !"null".equals(medicines.getMedicineName())) {
				editTextTab.setText(medicines.getMedicineName());
			}
			editTextFreq1.setText(medicines.getMedDossages());
			editTextFreq2.setText(medicines.getMedFrequency());
			editTextFreq3.setText(medicines.getMedInstruction());

			editTextTab.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// The length test holds for any string, so every edit, clearing included, is
					// copied to the Medicines object, and focus is then requested back on the name
					// field.
					if (editTextTab.getText().toString().length() >= 0) {
						medicines.setMedicineName(editTextTab.getText()
								.toString());
						arrayList.set(position, medicines);
						editTextTab.requestFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTextFreq1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Every change to the dosage is copied, including clearing it.
					if (editTextFreq1.getText().toString().length() >= 0) {
						medicines.setMedDossages(editTextFreq1.getText()
								.toString());
						arrayList.set(position, medicines);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editTextFreq2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Frequency and instruction copy every edit without any check.
					medicines.setMedFrequency(editTextFreq2.getText()
							.toString());
					arrayList.set(position, medicines);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editTextFreq3.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					medicines.setMedInstruction(editTextFreq3.getText()
							.toString());
					arrayList.set(position, medicines);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// The save listener is set again on every getView call, each replacing the last; all of
		// them read the same arrayList and user.
		if (buttonSaveProfile != null) {

			buttonSaveProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {

						// An existing DiabeticUser is updated in place, otherwise a new one is
						// made; either way it is stored on the user below.
						DiabeticUser db = user.getDiabeticUser();
						if (db == null)
							db = new DiabeticUser();
						// Rows 0 to 5 must be CustomModel; any other type throws
						// ClassCastException, which is caught below, so the medicines are not
						// collected and the screen does not change.
						db.setDiabetesSince(((CustomModel) arrayList.get(0))
								.getValue());
						db.setDiagnosedHow(((CustomModel) arrayList.get(1))
								.getValue());
						db.setSignificantStress(((CustomModel) arrayList
								.get(2)).getValue());
						db.setTakingInsulin(((CustomModel) arrayList.get(3))
								.getValue());
						db.setFamilyHistory(((CustomModel) arrayList.get(4))
								.getValue());
						db.setRemarks(((CustomModel) arrayList.get(5))
								.getValue());
						user.setDiabeticUser(db);
						// Built after setDiabeticUser so that the XML reflects the values just
						// copied from the rows.
						user.setDetailsXml(ProfileServiceManager
								.makeXML(
										user,
										user.getDiabeticUser()
												.getArrayListTests()));

						// Rows from index 7 onwards are medicines
						arrayListMedicines.clear();
						// With 10 rows, i runs from 0 to 2 and adds rows 7, 8 and 9; with 7 or
						// fewer rows the loop does not run and the list stays empty.
						for (int i = 0; i < arrayList.size() - 7; i++) {
							arrayListMedicines
									.add((Medicines) arrayList.get(i + 7));
						}
						user.setMedicinesList(arrayListMedicines);

						try {

							// The whole user goes to the next screen serialized in the bundle,
							// together with the mode.
							Bundle bundle = new Bundle();
							bundle.putSerializable("USER", user);
							bundle.putString("MODE", mode);
							ProfileEditDiabeticFragment profileEditDiabeticFragment=new ProfileEditDiabeticFragment();
							profileEditDiabeticFragment.setArguments(bundle);
							// The new fragment takes over the R.id.frameBhramar container of the
							// host activity; a failure here is printed after the user has already
							// been updated.
							FragmentControl.replaceFragment(
									baseFragment.getSherlockActivity(),
									profileEditDiabeticFragment, R.id.frameBhramar);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}
		if (buttonCancle != null) {
			buttonCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

		}

		// May be null, as described where view is declared.
		return view;
	}

}
