/*
 * Covers an administrator registering a patient, then working in a patient's record: reading the
 * profile, writing a note, filing a report and saving a diet plan. Each screen is reached through
 * the record's action button and a labelled choice, then waited on with shown or waitForRows
 * before asserting. The third test sets static Constants values before opening the record, and its
 * assertions show the report and diet plan screens built from them.
 */
package com.dalsarex.bhramar.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.ui.CreateOrderFragment;
import com.dalsarex.bhramar.updates.ui.CreateReportFragment;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.updates.ui.DietPlanFragment;
import com.dalsarex.bhramar.updates.ui.NewNoteForPatientFragment;
import com.dalsarex.bhramar.updates.ui.PatientProfileFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorWithInvite;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 31: registering a patient, the patient's profile and the clinic's notes. */
public class ClinicRecordsTest extends ClinicTestCase {

	@BeforeClass
	public static void clinic() throws Exception {
		account("drrao", "Dr Rao", "Administrator", "9844444444");
	}

	@Test
	public void administratorRegistersAPatientOnceWhoseLoginThenCarriesTheOrder() throws Exception {
		HomeActivity home = logIn("drrao", "pw123");
		CreateOrderFragment form = open(home, "CreateOrderFragment");
		type(form.getView(), R.id.editFirstName, "Kiran");
		type(form.getView(), R.id.editLastName, "Das");
		type(form.getView(), R.id.editMobileNumber, "98555");
		form.getView().findViewById(R.id.buttonSend).performClick();
		// The five-digit number is refused with a field error, and the form stays.
		assertEquals("Pls enter mobile Number", ((EditText) form.getView().findViewById(R.id.editMobileNumber)).getError().toString());

		type(form.getView(), R.id.editMobileNumber, "9855555555");
		form.getView().findViewById(R.id.buttonSend).performClick();
		// Success shows the Constants.YAHOO toast, then moves to ConversationsOnAPostFragment.
		waitForToast(Constants.YAHOO);
		shown(home, "ConversationsOnAPostFragment");
		// An account made later with the same mobile number is validated with Dr Rao among its
		// agents.
		account("kiran", "Kiran", "Viewer", "9855555555");
		assertTrue(call("GET", "validateAndFetchSubscriber?uname=kiran&pwd=pw123", null).contains("\"agents\":\"Dr Rao\""));

		form = open(home, "CreateOrderFragment");
		type(form.getView(), R.id.editFirstName, "Kiran");
		type(form.getView(), R.id.editLastName, "Das");
		type(form.getView(), R.id.editMobileNumber, "9855555555");
		form.getView().findViewById(R.id.buttonSend).performClick();
		// A second registration with the same number is refused.
		waitForToast("A patient with this mobile number is registered already");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void doctorReadsThePatientsProfileAndWritesANoteTheNotesHistoryShows() throws Exception {
		patient("drrao", "anil", "Anil", "9866666666", "Feeling dizzy");
		// The profile details are stored as XML, and their values 2015 and 170 must later appear
		// as profile rows.
		call("POST", "editConsumer", "{\"userName\":\"anil\",\"detailsXml\":\"<root><diabetesSince>2015</diabetesSince><height>170</height></root>\"}");
		DetailFragment detail = openRecord(logIn("drrao", "pw123"));
		HomeActivity home = (HomeActivity) detail.getActivity();
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose("Patient profile");
		PatientProfileFragment profile = shown(home, "PatientProfileFragment");
		waitForRows(profile, R.id.listView_patientProfile, "Anil|");
		String rows = rows(profile, R.id.listView_patientProfile);
		assertTrue(rows, rows.contains("9866666666|") && rows.contains("2015|") && rows.contains("170|"));

		home.onBackPressed();
		detail = shown(home, "DetailFragment");
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose("Add note");
		NewNoteForPatientFragment note = shown(home, "NewNoteForPatientFragment");
		type(note.getView(), R.id.editTextComments, "Reduce salt");
		note.getView().findViewById(R.id.buttonSend).performClick();
		waitForToast(Constants.YAHOO);

		detail = openRecord(home);
		Spinner history = (Spinner) detail.getView().findViewById(R.id.spinnerHistory);
		// The Notes entry is picked by its position in the history spinner's adapter. Idling lets
		// the selection load before the rows are awaited.
		history.setSelection(((ArrayAdapter<String>) history.getAdapter()).getPosition("Notes"));
		idle();
		waitForRows(detail, "Reduce salt|");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aBuildWithReportsAndMealPlansFilesThemInTheRecord() throws Exception {
		patient("drrao", "sunil", "Sunil", "9877777777", "Report attached");
		HomeActivity home = logIn("drrao", "pw123");
		// These statics are set before the record opens, so the actions and screens below can use
		// them.
		Constants.isReport = true;
		Constants.listTestsForReports = new String[] { "HbA1c", "Lipid profile" };
		Constants.isMealPlan = true;
		Constants.dietPlans = new String[] { "Low carb" };
		Constants.arrayDiets = new String[][][] { { { "Breakfast", "Oats" }, { "Lunch", "Dal" } } };
		DetailFragment detail = openRecord(home);
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose("Add report");
		CreateReportFragment report = shown(home, "CreateReportFragment");
		((Spinner) report.getView().findViewById(R.id.spinner_test)).setSelection(1);
		type(report.getView(), R.id.editTextDesc, "Normal");
		report.getView().findViewById(R.id.buttonUpdate).performClick();
		// The save is done once a DialogErrorWithInvite is showing.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogErrorWithInvite;
			}
		});
		home.onBackPressed();
		detail = shown(home, "DetailFragment");
		Spinner history = (Spinner) detail.getView().findViewById(R.id.spinnerHistory);
		history.setSelection(((ArrayAdapter<String>) history.getAdapter()).getPosition("Reports"));
		idle();
		waitForRows(detail, "Lipid profile|");

		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose("Diet plan");
		DietPlanFragment plan = shown(home, "DietPlanFragment");
		// The one plan's four entries appear in array order: Breakfast, Oats, Lunch, Dal.
		assertEquals("Breakfast|\nOats|\nLunch|\nDal|\n", rows(plan, R.id.listView));
		plan.getView().findViewById(R.id.buttonSave).performClick();
		waitForToast(Constants.YAHOO);
		detail = shown(home, "DetailFragment");
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose("Diet plan");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				DietPlanFragment f = (DietPlanFragment) HomeActivity.getInstance().getSupportFragmentManager().findFragmentByTag("DietPlanFragment");
				// The reopened plan screen must be resumed and hold a "Current Diet Plan" argument
				// before its rows are compared with the saved ones.
				return f != null && f.isResumed() && f.getArguments().containsKey("Current Diet Plan");
			}
		});
		assertEquals("Breakfast|\nOats|\nLunch|\nDal|\n", rows(shown(home, "DietPlanFragment"), R.id.listView));
	}
}
