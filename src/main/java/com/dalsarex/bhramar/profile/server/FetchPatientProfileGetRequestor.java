/*
 * Fetches a patient profile with an HTTP GET in the background and turns the returned JSON into a
 * User that carries a DiabeticUser. A spinner is shown while the request runs. The result goes to
 * the calling fragment through onTaskComplete together with a message string. The constructor
 * builds the dialog, onPreExecute shows it, and doInBackground turns any failure into null.
 * onPostExecute dismisses the dialog, goes down into Order.Customer and calls formUserFromJson.
 * That method reads each key in its own try block, so a missing or mistyped key leaves only that
 * setter uncalled.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.DiabeticUser;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class FetchPatientProfileGetRequestor extends HttpGetRequestorTask {
	/**
	 * Used for string resources and the 404 toast.
	 */
	Context context;
	private ProgressDialog pDialog;
	/**
	 * Receives every onTaskComplete callback and supplies the host activity for the dialog.
	 */
	BaseFragment activity;

	public FetchPatientProfileGetRequestor(Context context, String jsonUrl,
			BaseFragment fragmentActivity) {
		super(context, jsonUrl);
		this.context = context;
		this.activity = fragmentActivity;
		// The dialog is built from the fragment's host activity, so the fragment must be attached
		// when this task is constructed, or getActivity() returns null.
		pDialog = new ProgressDialog(activity.getActivity());
		_onCreateDialog();
	}

	private void _onCreateDialog() {
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling the dialog only hides it; the request continues and onPostExecute still
		// reports to the fragment.
		pDialog.setCancelable(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		JSONObject fetchedJson = null;
		try {
			// Any exception from the inherited fetch is swallowed and becomes a null result, which
			// onPostExecute treats as a failed request.
			fetchedJson = super.doInBackground(params);
		} catch (Exception e) {

		}
		return fetchedJson;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		User user = null;
		String msg = null;
		try {
			// The dialog is dismissed before any branch so the spinner goes away on every path,
			// including the failure callbacks.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// A null result, from a failed fetch or a swallowed exception, sends a null user with
			// the try-again message.
			if (json == null) {
				msg = context.getResources().getString(
						R.string.try_after_sometime);
				activity.onTaskComplete(user, msg);
			} else {
				super.onPostExecute(json);
				// resCode is inherited and read after the superclass call; a 404 only shows a
				// toast, and parsing and the callback below still run.
				if (resCode == 404) {
					Toast.makeText(context, R.string.invalid_credentials,
							Toast.LENGTH_SHORT).show();
				}
				try {
					// getJSONObject throws a JSONException when Order or Customer is absent, which
					// lands in the catch below and produces the try-again message.
					JSONObject loginUser = json.getJSONObject("Order")
							.getJSONObject("Customer");
					if (loginUser != null) {
						user = formUserFromJson(loginUser);
						// formUserFromJson returns null only when its outer try fails; the
						// ValidationException routes that to the catch, which reports try-again
						// rather than the exception's own text.
						if (user == null) {
							throw new ValidationException(
									context.getResources().getString(
											R.string.invalid_credentials));
						}
						msg = context
								.getResources()
								.getString(R.string.successfully_imported_profile);
						activity.onTaskComplete(user, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Nothing usable was parsed, so the fragment gets the try-again message.
					if (user == null) {
						msg = context.getResources().getString(
								R.string.try_after_sometime);
						activity.onTaskComplete(user, msg);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Reports whatever user and msg were set before the failure, possibly both null.
			activity.onTaskComplete(user, msg);
		}
	}

	/**
	 * Isolating each read lets a partial profile through: for example, a Customer with only
	 * "fullName" yields a User with just a name and an empty DiabeticUser.
	 */
	private User formUserFromJson(JSONObject loginUser) throws Exception {
		User user = null;
		try {
			user = new User();
			DiabeticUser dbUser = new DiabeticUser();

			try {
				user.setUidOnServer(loginUser.getInt("id"));
			} catch (Exception e) {

			}

			try {
				user.setName(loginUser.getString("fullName"));
			} catch (Exception e) {

			}

			try {
				user.setMobileNumber(loginUser.getString("mobileNumber"));
			} catch (Exception e) {
			}

			try {
				user.setEmailId(loginUser.getString("emailAddress"));
			} catch (Exception e) {
			}

			try {
				user.setProfession(loginUser.getString("profession"));
			} catch (Exception e) {
			}

			try {
				user.setEducation(loginUser.getString("education"));
			} catch (Exception e) {
			}

			try {
				// The boolean is stored as a string flag: true becomes "1", false becomes "0".
				user.setMarital(loginUser.getBoolean("isMarried") ? "1" : "0");
			} catch (Exception e) {
			}

			try {
				user.setGender(loginUser.getInt("gender"));
			} catch (Exception e) {
			}

			try {
				user.setLastName(loginUser.getString("lastName"));
			} catch (Exception e) {
			}

			try {
				user.setDesignation(loginUser.getString("designation"));
			} catch (Exception e) {
			}

			try {
				user.setWorkplace(loginUser.getString("organizationName"));
			} catch (Exception e) {
			}

			try {
				user.setCity(loginUser.getString("address"));
			} catch (Exception e) {
			}

			JSONObject fields = null;
			try {
				// Each info_fieldN entry is an object whose "value" is read with optString, which
				// gives "" when "value" is absent. Entries 1 to 6 and 17 to 28 are passed through
				// BaseFragment.decodeString before storing.
				fields = loginUser.getJSONObject("fields");
				if (fields != null) {
					try {
						dbUser.setDiabetesSince(BaseFragment.decodeString(fields
								.getJSONObject("info_field1").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setFamilyHistory(BaseFragment.decodeString(fields
								.getJSONObject("info_field2").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setDiagnosedHow(BaseFragment.decodeString(fields
								.getJSONObject("info_field3").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setSignificantStress(BaseFragment
								.decodeString(fields
										.getJSONObject("info_field4").optString(
												"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setTakingInsulin(BaseFragment.decodeString(fields
								.getJSONObject("info_field5").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setRemarks(BaseFragment.decodeString(fields
								.getJSONObject("info_field6").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						// The numbering jumps from 6 to 17 because entries 7 to 16 are read by the
						// medicine loop below.
						dbUser.setDob(BaseFragment.decodeString(fields
								.getJSONObject("info_field17").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setCurrExcercise(BaseFragment
								.decodeString(fields
										.getJSONObject("info_field18").optString(
												"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setContraIndications(BaseFragment
								.decodeString(fields
										.getJSONObject("info_field19").optString(
												"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setHeight(BaseFragment.decodeString(fields
								.getJSONObject("info_field20").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setWeightAtAdmission(BaseFragment
								.decodeString(fields
										.getJSONObject("info_field21").optString(
												"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setWeightAtEnd(BaseFragment.decodeString(fields
								.getJSONObject("info_field22").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setWakeUpTime(BaseFragment.decodeString(fields
								.getJSONObject("info_field23").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setSleepTime(BaseFragment.decodeString(fields
								.getJSONObject("info_field24").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setTvWatchDuration(BaseFragment
								.decodeString(fields
										.getJSONObject("info_field25").optString(
												"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setStress(BaseFragment.decodeString(fields
								.getJSONObject("info_field26").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setAlcohol(BaseFragment.decodeString(fields
								.getJSONObject("info_field27").optString(
										"value")));
					} catch (Exception e) {
					}

					try {
						dbUser.setSmoking(BaseFragment.decodeString(fields
								.getJSONObject("info_field28").optString(
										"value")));
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}

			try {
				// "fields" is fetched again in each block so that a failure in one block does not
				// stop the others.
				fields = loginUser.getJSONObject("fields");
				if (fields != null) {
					ArrayList<Medicines> medicinesList = new ArrayList<Medicines>();
					// i runs 0 to 9 and maps to info_field7 through info_field16; for example, i =
					// 3 reads info_field10. "###" marks an empty slot and is skipped. These values
					// are not passed through decodeString.
					for (int i = 0; i < 10; i++) {
						try {
							String medValue = fields
									.getJSONObject(
											"info_field" + (i + 7))
									.optString("value");
							if (!medValue.equals("###")) {
								medicinesList.add(makeMedicineObject(medValue));
							}
						} catch (Exception e) {

						}
					}
					// The list is set even when empty; if "fields" is absent the setter is not
					// called at all.
					user.setMedicinesList(medicinesList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				fields = loginUser.getJSONObject("fields");
				if (fields != null) {
					ArrayList<String> arrayList = new ArrayList<String>();
					// There is one read per entry of Constants.TestNameAll_TAG, starting at
					// info_field29; for example, i = 2 reads info_field31. A missing field adds
					// nothing, so later values move up one position in the list.
					for (int i = 0; i < Constants.TestNameAll_TAG.length; i++) {
						try {
							arrayList.add(fields
									.getJSONObject("info_field" + (29 + i))
									.optString("value"));
						} catch (Exception e) {

						}
					}
					dbUser.setArrayListTests((BaseFragment
							.StringToTestClass(arrayList)));
				}
			} catch (Exception e) {

			}
			
			// dbUser is attached last, so it carries whatever the blocks above managed to set.
			user.setDiabeticUser(dbUser);
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}
	
	/**
	 * Splits on "#@#" into name, dosage, frequency and instruction, with "" for any missing
	 * trailing part. For example, "A#@#B#@#C" gives three parts and an empty instruction.
	 * String.split drops trailing empty strings, so "A#@#B#@#" gives only two parts.
	 */
	private Medicines makeMedicineObject(String medValue) {
		Medicines m = new Medicines();
		String[] split = medValue.split("#@#");
		if(split.length==4) {
			m.setMedicineName(split[0]);
			m.setMedDossages(split[1]);
			m.setMedFrequency(split[2]);
			m.setMedInstruction(split[3]);
		} else if(split.length==3) {
			m.setMedicineName(split[0]);
			m.setMedDossages(split[1]);
			m.setMedFrequency(split[2]);
			m.setMedInstruction("");
		} else if(split.length==2) {
			m.setMedicineName(split[0]);
			m.setMedDossages(split[1]);
			m.setMedFrequency("");
			m.setMedInstruction("");
		} else if(split.length==1) {
			m.setMedicineName(split[0]);
			m.setMedDossages("");
			m.setMedFrequency("");
			m.setMedInstruction("");
		} else {
			m.setMedicineName("");
			m.setMedDossages("");
			m.setMedFrequency("");
			m.setMedInstruction("");
		}
		return m;
	}
}
