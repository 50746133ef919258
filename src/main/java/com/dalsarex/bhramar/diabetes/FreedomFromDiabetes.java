/*
 * Fills the shared static fields of Constants with this app's settings when the Android process
 * starts, so later code reads a configured Constants instead of defaults. onCreate first sets the
 * server address through setURL, then reads the installed version name to build the version-tagged
 * app key, and then assigns feature switches, texts, links and lookup arrays. Later code reads
 * these values from Constants, so onCreate must finish before anything that depends on them runs.
 */
package com.dalsarex.bhramar.diabetes;

import android.app.Application;

import com.dalsarex.bhramar.utils.common.Constants;

/**
 * Registered as the process-wide Application, so Android calls onCreate once per process start,
 * before any activity, service or receiver object is created, which is why global configuration is
 * placed here.
 */
public class FreedomFromDiabetes extends Application {

	@Override
	public void onCreate() {
		// The framework's own setup must run before this class uses getApplicationContext or the
		// package manager below.
		super.onCreate();

		// The server address is assigned before the version lookup, so a failing lookup still
		// leaves urlSet populated.
		setURL();

		try {
			// Flag 0 asks for the basic package information of this app's own package, which is
			// enough to read versionName.
			String versionName = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							getApplicationContext().getPackageName(), 0).versionName;
			Constants.APPVERSION = versionName;
			// The key carries the version as a query-style suffix, for example version 2.1 gives
			// "ANDROID&appVersion=2.1".
			Constants.APPKEY_ANDROID = "ANDROID&appVersion="
					+ Constants.APPVERSION;

		} catch (Exception e) {
			// A failed lookup leaves APPVERSION and APPKEY_ANDROID with their earlier values, and
			// the remaining assignments below still run.
			e.printStackTrace();
		}

		Constants.PROVIDER_NAME = "Dr. Sample";
		Constants.PROVIDER_NAME_TAG = "DRSAMP";
		Constants.DATABASE_NAME = "FFDDB.sqlite";
		Constants.DATABASE_FFD_181214 = 1;
		Constants.DATABASE_FFD_24032015 = 2;
		Constants.TITLE_Detail = "Your Freedom Chart";
		Constants.TITLE_ProfileEdit = "About You";
		Constants.TITLE_ProfileEditBackground = "About Your Diabetes";
		Constants.TITLE_ProfileEditMore = "More About You";
		Constants.TITLE_ProfileTest = "Your Test Reports";
		Constants.TITLE_Appointment = "Appointment";
		Constants.BLANK_MSG_TEXT = "My Sugar Levels";
		// Boolean switches turn app features on or off; only vitals, diet, exercise, medicine and
		// tests are enabled among the is-prefixed module switches.
		Constants.isAutoRegistered = false;
		Constants.isVitals = true;
		Constants.isDiet = true;
		Constants.isExercise = true;
		Constants.isMedicine = true;
		Constants.isAppointment = false;
		Constants.isCampOrganization = false;
		Constants.isMealPlan = false;
		Constants.isAppearance = false;
		Constants.isTests = true;
		Constants.isReport = false;
		Constants.showButtonOfApppointment = false;
		Constants.showButtonOfInvitation = false;
		Constants.showPostUpdate = true;
		Constants.HasCreateOrder = false;
		Constants.isCDC = false;
		Constants.isLabView = false;
		Constants.isBloodBank = false;
		Constants.HasDetailProfile = true;
		Constants.HasProfilePublicCheck = true;
		Constants.HasMyGroupMember = true;
		Constants.HasGroupChat = true;
		Constants.HasDetailChat = true;
		Constants.HasVitalClick = false;
		Constants.HasPatientProgressLevel = true;
		Constants.isFAQ = true;
		Constants.showWebsite = true;
		Constants.showFacebook = true;
		Constants.showYouTube = true;
		Constants.showLinkedin = false;
		Constants.showTwitter = false;
		Constants.isViewPagerInLogin = false;
		Constants.isBulkSMSOnGroup = false;
		Constants.smsInBackground = false;
		Constants.feedbackRequired = false;
		Constants.contactPhoneGroup = "+910000000000";
		Constants.contactEmailGroup = "info@clinic.example";
		Constants.TermsAndConditions = "http://www.clinic.example/Terms-and-Conditions?view=m";
		Constants.PrivacyPolicy = "http://www.clinic.example/Privacy-Policy?view=m";
		Constants.Website = "http://www.clinic.example";
		Constants.FacebookLink = "https://www.facebook.com/ExampleClinic";
		Constants.YouTubeLink = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
		Constants.TwitterLink = "";
		Constants.LinkedinLink = "";
		// Several fields are set to null on purpose, so code that reads them has to treat null as
		// "not used in this app".
		Constants.approverUNameMap = null;
		Constants.VALIDITY_IN_MONTHS = 3;
		Constants.registeringForProduct = null;
		Constants.Exercise1 = "Energy/Lymphatic";
		Constants.Exercise2 = "Climbing Stairs";
		Constants.Exercise3 = "7-Minute Workout";
		Constants.Exercise4 = "HIIT";
		Constants.ENTER_MINUTES = "Enter  in Minutes";
		// VitalKeys and VitalTitles both hold four entries and pair by index, so "Vitals1" is
		// shown as "Fasting".
		Constants.VitalKeys = new String[] { "Vitals1", "Vitals2", "Vitals3", "Vitals4" };
		Constants.VitalTitles = new String[] { "Fasting", "PP1", "PP2", "PP3" };
		// The header list has one more column than the titles, with "Date" first, so a table row
		// holds the date followed by the four readings.
		Constants.VitalHeaders = new String[] { "Date", "Fasting", "PP1", "PP2", "PP3" };
		Constants.TestKeys = null;
		Constants.TestTitles = null;
		Constants.TestHeaders = null;
		// Ready-made reply texts that can be offered as preset messages.
		Constants.TemplateMessages = new String[] { 
				"Very Good", "Good", "Great", "Lovely", "Excellent", 
				"Super", "Super duper", "Let's wait and watch",
				"YOU'RE NOW FREE!", "Was there any deviation?",
				"Let's see if system adjusts", "Good improvement",
				"Don't take insulin/medicines with sugar level below 140", "Much better",
				"Great continue the good work!", "Ok continue same dose","Decent", "Getting better",
				"Ok let's see tomorrow", "Great ...All the best","That's fine", "That's OK!",
				"Reduce morning dose by two units", "Reduce night dose by two units",
				"Today's fasting?" };
		Constants.medicinesName = new String[] { "Apidra\t", "Actrapid",
				"Analog 25/75", "Novorapid", "Humalog 50/50", "Humalog 30/70",
				"Humalog Mix", "Lantus", "Mixtard 30/70", "Mixtard 50/50",
				"Novopen 30/70", "Novomix 30/70", "Basal", "Bolus", "Basalog",
				"Levamir", "Tresiba", "Degludec", "Victoza", "Crevast",
				"Glycomet 250", "Glycomet 500", "Glycomet 500 SR",
				"Glycomet GP1", "Glycomet GP2", "Glycomet GP3/850", "Pioglar",
				"Glimisave", "Glimy 1", "Glimy 2", "Stagmet", "Atorec 10",
				"Atorec 20", "Diamicron xr 60", "Pioz MF", "Piopar 15",
				"Meclazide 80", "Jalra 50", "Xmet sr\t", "Glyciphage 500",
				"Glyciphage sr", "Metsmall", "Gimer 1", "Gimer 2", "Daonil\t",
				"Janumet 50/500", "Janumet 50/1000\t", "Zomelis 50/500",
				"Zomelis 50/1000\t", "Metzog", "Storvas", "Telma",
				"Tazloc", "Telma H", "Amaryl M2", "Metazid M", "Januvia",
				"Glizid M2", "Amaryl 1", "Glycinorm 80", "Ziglim M2",
				"Thyronorm 25\t", "Thyronorm 50", "Thyronorm 100",
				"Eltroxin 25", "Eltroxin 50", "Eltroxin 100", "Volix",
				"Onglyza\t", "Cardace", "Presopress", "Trivobit",
				"Losar", "Telmikind H80", "Homochek\t", "Ecosprin 75",
				"Ecosprin 150", "Ecosprin AV", "Ecosprin Gold", "Rosuvas F",
				"Glycomet GP Forte", "Trajenta\t", "Lipocut", "Diabetrol",
				"Neurobion", "Reclimet", "Fenofibrate HS", "Ramipril 10",
				"Volibo", "Pioz MF\t", "Indapamide", "Istavel 50", "Tri Olmezest",
				"Prolomet am 50\t", "Febustat\t", "Voglistar", "Metocard xl 50",
				"Clavix - as 150", "Olvance 20\t", "Rozucor 20", "Serotonin",
				"Glycomet gp 0.5", "Glimy 4", "Gillizid 80", "Glizid M",
				"Istamet 50/1000", "Galvus Met 50/500", "Glimy 3", "Huminsulin",
				"Basugine", "Diabeta SR", "Cetapin XR 500", "Triglynase",
				"Trivolib", "Kombiglyyze", "Vozuka Active 0.2", "Azulix MF",
				"Invokana", "Path G2", "Glykind M", "Gluconorm G3",
				"Glimisave Mv 1.3", "Glador 2mg", "Istavel", "Forminal",
				"Gzide", "Galvus 50", "Triglynase 2", "Glyciphage SR 500",
				"Glimisave M2", "Gemer forte 1", "Vobose 0.2", "Pioz 15",
				"Azulix1 MF forte", "Astromet G 0.5", "Vysov 50/850",
				"Glimisave MV 2.3", "Insugen 30/70", "Cyblex MV 80.3",
				"Azulix 2MF" };
		Constants.dietPlans = null;
		Constants.arrayDiets = null;
		// Weekday slots run in 24-hour "H:mm" strings, with a gap between "12:30" and "16:30".
		Constants.appointmentTimings = new String[] { "9:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "16:30",
				"17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00" };
		// The Saturday list equals the first seven weekday slots, ending at "12:30".
		Constants.appointmentTimingsSaturday = new String[] { "9:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30" };
		Constants.appointmentReasons = new String[] { "Toothache", "Extraction", "Filling", "Root Canal", "Cosmetic Work", "Cleanup",
				"Dental Work" };
		// Closed hours use a 12-hour "hh:mm AM/PM" format, not the 24-hour strings used in the
		// slot lists above.
		Constants.clinicClosedTimings = new String[] { "01:00 PM", "01:30 PM", "02:00 PM", "02:30 PM", "03:00 PM", "03:30 PM" };
		Constants.AppointmentErrorMsg = "Oops...Something went wrong while requesting an Appointment";
		Constants.AppointmentValidationDayMsg = "Please select a date of today or later excluding Sundays.";
		Constants.freeTimeSlot = "Free time slot";
		// Fallback minimum used when no venue-specific minimum applies.
		Constants.DEFAULT_MINREQUIRED = 15;
		Constants.venue = new String[] { "Corporate", "Residential Township", "Educational Institution" };
		// Read by the same index as venue: "Corporate" needs 25, "Residential Township" 50 and
		// "Educational Institution" 25, so both arrays must keep the same length and order.
		Constants.venue_minRequirment = new int[] { 25, 50, 25 };
		Constants.TITLE_INVITATION_CAMP = "Request to Organize camp";
		Constants.YAHOO = "Yahoo!";
		Constants.listTestsForReports = null;
		Constants.listPhotoAppearance = new String[] { "Appearance before program", "Appearance after program" };
		Constants.showViewPagerSlides = false;
		Constants.sliderImages = null;
		// A two-dimensional array with one row, where the first element names the row ("All
		// Tests") and the following thirteen are the test items.
		Constants.TestPackages = new String[][] {
				{ "All Tests","Weight:kg", "HbA1c", "Fasting PP", "Total Chol", "Vit B12", "Vit D3", 
					"kFT", "tFT", "lFT", "Urine","Iron", "Haemoglobin", "BP" }};
		// Same layout and items as TestPackages, differing only in the row label in the first
		// element.
		Constants.TestToBeDone = new String[][] {
				{ "Tests to be done","Weight:kg", "HbA1c", "Fasting PP", "Total Chol", "Vit B12", "Vit D3", 
					"kFT", "tFT", "lFT", "Urine","Iron", "Haemoglobin", "BP" }};
		// Eight progress stages listed in order, from "Sensitive" through "Normal Glucose
		// Tolerance Test".
		Constants.ProgressSets = new String[] { "Sensitive", "Initial",
				"Reduced Medicine", "Reduced insulin", "Free of Medicine",
				"Free of Insulin", "Free of Medicine and Insulin",
				"Normal Glucose Tolerance Test" };
		Constants.Deferral_Message_Donation = null;
		Constants.Deferral_Requirment_Title = null;
		Constants.Deferral_error_msg = null;
		Constants.Deferral_error_msg1 = null;
		// Each entry packs a venue name and a value into one string separated by a colon, so
		// readers must split on the first ':' to get the name.
		Constants.appointmentVenue = new String[] {
				"Prabhat Road:18.53-73.93", "Pune Station:18.60-73.50",
				"ShivajiNagar:18.58-73.66", "Aoundh:18.36-73.91" };
	}

	/**
	 * Sets the server address pair used for network calls.
	 */
	private void setURL() {
		// The host comes from the JVM system property "bhramar.host" when set, otherwise from the
		// built-in default; element 0 is the host with port and element 1 is the path "/Geoserve".
		Constants.urlSet = new String[] { System.getProperty("bhramar.host", "app-server.example:8080"), "/Geoserve" };
	}
}
