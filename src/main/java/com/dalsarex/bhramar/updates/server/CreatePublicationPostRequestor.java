/*
 * Posts a new publication for one of many creation screens, showing a spinner dialog while it
 * runs. After the reply, onPostExecute dismisses the dialog and routes by status. A 200 or 201
 * reply calls the screen's success method and deletes an attached local file. A 406 reply passes
 * the server text to the order and appointment-calendar screens, and a 500 reply passes it to
 * DetailFragment. Dialog calls are skipped when no fragment was given, and exceptions are printed
 * rather than thrown.
 */
package com.dalsarex.bhramar.updates.server;

import android.app.ProgressDialog;

import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.chat.ui.AppointmentsDetailCalendarFragment;
import com.dalsarex.bhramar.profile.ui.DietFragment;
import com.dalsarex.bhramar.profile.ui.ExerciseFragment;
import com.dalsarex.bhramar.updates.ui.AppointmentFragment;
import com.dalsarex.bhramar.updates.ui.CreateAppearanceFragment;
import com.dalsarex.bhramar.updates.ui.CreateOrderFragment;
import com.dalsarex.bhramar.updates.ui.CreateReportFragment;
import com.dalsarex.bhramar.updates.ui.CreateTestFragment;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.updates.ui.DietPlanFragment;
import com.dalsarex.bhramar.updates.ui.InvestigationFragment;
import com.dalsarex.bhramar.updates.ui.InvitationFragment;
import com.dalsarex.bhramar.updates.ui.NewNoteForPatientFragment;
import com.dalsarex.bhramar.updates.ui.NewPostForClientFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.uiManagement.ui.MenuFragment;

import java.io.File;

import org.apache.http.entity.StringEntity;

public class CreatePublicationPostRequestor extends HttpPostRequestorTask {
	BaseFragment fragment;
	private ProgressDialog pDialog;
	/**
	 * Local file sent with the request; set only by the second constructor and deleted after a
	 * successful reply.
	 */
	private File file;

	public CreatePublicationPostRequestor(String url, StringEntity paramsEn,
			String message, BaseFragment fragment) {
		super(url, paramsEn, message);
		try {
			this.fragment = fragment;
			// With a null fragment no dialog is created, so pDialog stays null and every later
			// dialog call is guarded by a null check.
			if (fragment != null) {
				pDialog = new ProgressDialog(this.fragment.getActivity());
			}
			_onCreateDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CreatePublicationPostRequestor(String url, StringEntity paramsEn,
			String message, BaseFragment fragment, File fileName) {
		super(url, paramsEn, message);
		try {
			this.fragment = fragment;
			this.file = fileName;
			if (fragment != null) {
				pDialog = new ProgressDialog(this.fragment.getActivity());
			}
			_onCreateDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _onCreateDialog() {
		try {
			if (pDialog != null) {
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setCancelable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		try {
			if (pDialog != null) {
				pDialog.setProgress(progress[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (pDialog != null) {
				pDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void unused) {
		try {
			super.onPostExecute(unused);
			System.out.println(resCode + responseText);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The instanceof chain picks the first matching type, so if one listed fragment class
			// extends another, the branch nearer the top wins; unlisted BaseFragment types get no
			// callback.
			if (resCode == 200 || resCode == 201) {
				if (fragment != null) {
					if (fragment instanceof NewPostForClientFragment) {
						((NewPostForClientFragment) fragment)
								.donePublishUpdate();
					} else if (fragment instanceof DetailFragment) {
						((DetailFragment) fragment).donePublishPrescription(null);
					} else if (fragment instanceof ExerciseFragment) {
						((ExerciseFragment) fragment).donePublishExercise();
					} else if (fragment instanceof DietFragment) {
						((DietFragment) fragment).donePublishDiet();
					} else if (fragment instanceof NewNoteForPatientFragment) {
						((NewNoteForPatientFragment) fragment)
								.donePublishUpdate();
					} else if (fragment instanceof CreateOrderFragment) {
						((CreateOrderFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof DietPlanFragment) {
						((DietPlanFragment) fragment).donePublishDietPlans();
					} else if (fragment instanceof AppointmentFragment) {
						((AppointmentFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof InvitationFragment) {
						((InvitationFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof CreateReportFragment) {
						((CreateReportFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof CreateTestFragment) {
						((CreateTestFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof InvestigationFragment) {
						((InvestigationFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof CreateAppearanceFragment) {
						((CreateAppearanceFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof MenuFragment) {
						((MenuFragment) fragment).donePublishUpdate();
					} else if (fragment instanceof AppointmentsCalendarFragment) {
						((AppointmentsCalendarFragment) fragment)
								.donePublishUpdate();
					} else if (fragment instanceof AppointmentsDetailCalendarFragment) {
						((AppointmentsDetailCalendarFragment) fragment)
								.donePublishUpdate();
					}
				}
				// The file is deleted only after a 200 or 201 reply and only if its name is not
				// empty; the delete result is printed, not acted on.
				if (file != null) {
					if (! "".equals(file.getName())) {
						boolean status = file.delete();
						System.out.println(file.getName()+" file deleted "+status);
					}
				}
			} else if (resCode == 406) {
				// For a 406 reply only these three screens receive the server text, through the
				// donePublishUpdate overload that takes a String.
				if (fragment instanceof CreateOrderFragment) {
					((CreateOrderFragment) fragment)
							.donePublishUpdate(responseText);
				} else if (fragment instanceof AppointmentsCalendarFragment) {
					((AppointmentsCalendarFragment) fragment)
							.donePublishUpdate(responseText);
				} else if (fragment instanceof AppointmentsDetailCalendarFragment) {
					((AppointmentsDetailCalendarFragment) fragment)
							.donePublishUpdate(responseText);
				}
			} else if (resCode == 500) {
				// A 500 reply reaches DetailFragment through the same donePublishPrescription
				// method used on success, which gets null there and the server text here.
				if (fragment instanceof DetailFragment) {
					((DetailFragment) fragment).donePublishPrescription(responseText);
				}
			}
		} catch (Exception e) {
			// Because this catch wraps the whole method, an exception thrown inside a fragment
			// callback also skips the file deletion that follows it.
			e.printStackTrace();
		}
	}
}
