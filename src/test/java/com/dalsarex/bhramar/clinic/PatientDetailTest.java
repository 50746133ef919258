/*
 * Builds one patient of the doctor's clinic before the tests run, with vitals, a message to the
 * doctor and an order whose id the class keeps. Each test then has the doctor open that patient's
 * record from the first home conversation. The tests check what the record shows and that a reply,
 * a prescription, a progress level and requested tests reach the server, and then that the patient
 * can enter the test results. Server state is read with direct calls rather than through the
 * screens. All tests add to the same order, so what one writes may be seen by the next.
 */
package com.dalsarex.bhramar.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.updates.ui.InvestigationFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 30: the clinic opens a patient's record from the patient's conversation. */
public class PatientDetailTest extends ClinicTestCase {
	/**
	 * The order id returned by patient; the prescription and progress queries filter on it.
	 */
	static String order;

	@BeforeClass
	public static void patientWithVitals() throws Exception {
		account("drshah", "Dr Shah", "Administrator", "9811111111");
		// The vitals posted here are 110 and 140, on a publication dated 2026/12/01. The record
		// later shows them as 110|140| and, in the history view, as 01-December-2026|110|140|.
		order = patient("drshah", "priya", "Priya", "9822222222", "Sugar is up");
	}

	static DetailFragment openPatient() throws Exception {
		return openRecord(logIn("drshah", "pw123"));
	}

	@Test
	public void recordShowsVitalsHistoryAndTheConversationWithAReplyInPlace() throws Exception {
		DetailFragment detail = openPatient();
		assertEquals("My Sugar Levels", ((TextView) detail.getView().findViewById(R.id.textViewDetailTitle)).getText().toString());
		// texts ends each TextView's text with a bar, so 110|140| means two adjacent cells of one
		// row.
		waitForRows(detail, "110|140|");
		waitForRows(detail, "Sugar is up");

		((Spinner) detail.getView().findViewById(R.id.spinnerHistory)).setSelection(1);
		// Idle lets the spinner's selection listener run; entry 1 of the history spinner switches
		// the list to dated rows.
		idle();
		waitForRows(detail, "01-December-2026|110|140|");

		type(detail.getView(), R.id.editTextMessage, "Walk for 30 minutes");
		detail.getView().findViewById(R.id.buttonSend).performClick();
		// The reply is confirmed on the server, where its text appears form-encoded, with + for
		// each space.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClinicTestCase.call("GET", "getNewMessagesToMe?toId=priya&pwd=pw123&count=-1", null).contains("Walk+for+30+minutes");
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Test
	public void doctorWritesAPrescriptionAndSetsTheProgressLevel() throws Exception {
		DetailFragment detail = openPatient();
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose(Constants.Add_Prescription);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView medicines = (ListView) dialog.findViewById(R.id.listViewMedicines);
		View row = medicines.getAdapter().getView(0, null, medicines);
		Spinner name = (Spinner) row.findViewById(R.id.spinner);
		name.setSelection(((ArrayAdapter<String>) name.getAdapter()).getPosition("Lantus"));
		type(row, R.id.editTextDose, "10 units");
		dialog.findViewById(R.id.buttonUpdate).performClick();
		// Updating with only the name and dose filled leaves the dialog open and lists Lantus
		// under the error heading instead of saving.
		assertEquals("Please check the values:\nLantus\n", ((TextView) dialog.findViewById(R.id.textError)).getText().toString());
		type(row, R.id.editTextFreq1, "1");
		type(row, R.id.editTextFreq2, "0");
		type(row, R.id.editTextFreq3, "1");
		// The three frequency fields show on the record joined by hyphens, as 1-0-1.
		idle();
		dialog.findViewById(R.id.buttonUpdate).performClick();
		waitForRows(detail, "Lantus|10 units|1-0-1|");
		assertTrue(call("GET", "getUpdatesForSpecificParams?uname=priya&pwd=pw123&orderId=" + order
				+ "&categoryName=Prescription&status=-1", null).contains("Lantus"));
		// Reopening the dialog, row 0 still holds Lantus and its frequencies. Clearing only the
		// dose and updating stores a hyphen in the dose slot of the #@#-joined record: name, dose,
		// then the three frequencies.
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		choose(Constants.Add_Prescription);
		medicines = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewMedicines);
		row = medicines.getAdapter().getView(0, null, medicines);
		type(row, R.id.editTextDose, "");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonUpdate).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClinicTestCase.call("GET", "getUpdatesForSpecificParams?uname=priya&pwd=pw123&orderId=" + order
						+ "&categoryName=Prescription&status=-1", null).contains("Lantus#@#-#@#1#@#0#@#1");
			}
		});

		((Spinner) detail.getView().findViewById(R.id.spinnerProgress)).setSelection(2);
		// Idle runs the progress spinner's listener. Entry 2 shows the Reduced Medicine toast and
		// sends progressLevel 2 as a message to the patient.
		idle();
		waitForToast("Reduced Medicine");
		assertTrue(call("GET", "getMessagesToMe?toId=priya&pwd=pw123&count=-1", null).contains("\"progressLevel\":2"));
	}

	@Test
	public void doctorAsksForTestsAndThePatientEntersTheResults() throws Exception {
		DetailFragment detail = openPatient();
		HomeActivity doctor = (HomeActivity) detail.getActivity();
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		// This action opens the investigation screen as a new fragment on the doctor's activity.
		choose("Tests to be done");
		InvestigationFragment tests = shown(doctor, "InvestigationFragment");
		ListView list = (ListView) tests.getView().findViewById(R.id.listViewInvestigation);
		// Row 2 of the investigation list is HbA1c; checking it and giving an instruction makes it
		// the one test the patient later sees.
		View hba1c = list.getAdapter().getView(2, null, list);
		assertEquals("HbA1c", ((TextView) hba1c.findViewById(R.id.textTestName)).getText().toString());
		((CheckBox) hba1c.findViewById(R.id.checkBox_test)).setChecked(true);
		type(hba1c, R.id.editTextInstr, "Fasting");
		tests.getView().findViewById(R.id.buttonSave).performClick();
		waitForToast(Constants.YAHOO);
		// Saving the request writes a Progress record with status 2, read by progress with the
		// doctor's credentials.
		assertTrue(progress().contains("\"status\":\"2\""));
		detail = shown(doctor, "DetailFragment");
		type(detail.getView(), R.id.editTextMessage, "Please do the HbA1c test");
		detail.getView().findViewById(R.id.buttonSend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClinicTestCase.call("GET", "getNewMessagesToMe?toId=priya&pwd=pw123&count=-1", null).contains("HbA1c");
			}
		});

		// The patient logs in on a new activity, and her action list holds only two entries,
		// unlike the doctor's list, which offered prescriptions and tests.
		HomeActivity home = logIn("priya", "pw123");
		detail = openRecord(home);
		detail.getView().findViewById(R.id.buttonDetailActions).performClick();
		assertEquals("[Enter test results, Patient profile]",
				Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		choose("Enter test results");
		// The wait also needs the list's adapter to be set, because shown only checks that the
		// fragment is resumed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				InvestigationFragment f = (InvestigationFragment) home().getSupportFragmentManager().findFragmentByTag("InvestigationFragment");
				return f != null && f.isResumed() && ((ListView) f.getView().findViewById(R.id.listViewInvestigation)).getAdapter() != null;
			}
		});
		tests = shown(home, "InvestigationFragment");
		list = (ListView) tests.getView().findViewById(R.id.listViewInvestigation);
		// Only the checked test reaches the patient, with the doctor's Fasting instruction already
		// filled in.
		assertEquals(1, list.getAdapter().getCount());
		View result = list.getAdapter().getView(0, null, list);
		assertEquals("Fasting", ((TextView) result.findViewById(R.id.editTextInstr)).getText().toString());
		type(result, R.id.editTextDescr, "6.8");
		tests.getView().findViewById(R.id.buttonSave).performClick();
		waitForToast(Constants.YAHOO);
		// After the patient saves 6.8, the Progress record joins name, result, a hyphen and the
		// instruction with #@#, and its status becomes 1.
		assertTrue(progress(), progress().contains("HbA1c#@#6.8#@#-#@#Fasting") && progress().contains("\"status\":\"1\""));
	}

	/**
	 * Reads the Progress updates of the shared order as the doctor, calling the server anew each
	 * time, so every use gets fresh data.
	 */
	static String progress() throws Exception {
		return call("GET", "getUpdatesForSpecificParams?uname=drshah&pwd=pw123&orderId=" + order + "&categoryName=Progress&status=-1", null);
	}

	static HomeActivity home() {
		return HomeActivity.getInstance();
	}
}
