package com.dalsarex.bhramar.clinic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts of the clinic and its patients, and the few moves the clinic's screens need. */
abstract class ClinicTestCase extends AppTestCase {

	/** An account made as the clinic's back office makes it, with its role. */
	static void account(String user, String fullName, String role, String mobile) throws Exception {
		String reply = call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"pw123\",\"fullName\":\""
				+ fullName + "\",\"mobileNumber\":\"" + mobile + "\",\"emailAddress\":\"" + user
				+ "@clinic.example\",\"role\":\"" + role + "\"}");
		assertTrue(reply, reply.startsWith("201"));
	}

	/**
	 * A patient of the doctor's clinic, as other devices make one: the clinic registers the number, the patient signs
	 * up with it, posts vitals on the order and writes about them to the doctor. Returns the order id.
	 */
	static String patient(String doctor, String user, String first, String phone, String text) throws Exception {
		String order = call("POST", "createOrder", "uname=" + doctor + "&pwd=pw123&customerFirstName=" + first
				+ "&customerLastName=Nair&customerPhone=" + phone + "&dueDate=2027%2F06%2F01").split("=")[1];
		account(user, first, "Viewer", phone);
		String pub = call("POST", "createPublication", "uname=" + user + "&pwd=pw123&providerName=Dr.+Sample&orderId=" + order
				+ "&categoryName=Vitals&title=My+Sugar+Levels&status=1&eventStartDate=2026%2F12%2F01&details="
				+ URLEncoder.encode("<root><Vitals1>110</Vitals1><Vitals2>140</Vitals2><Vitals3>0</Vitals3><Vitals4>0</Vitals4></root>", "UTF-8"))
				.split("=")[1];
		call("POST", "createMessage", "uname=" + user + "&pwd=pw123&publicationId=" + pub + "&toIds=" + doctor
				+ "&conversationId=0&text=" + URLEncoder.encode(text, "UTF-8") + "&tempMsgId=t1");
		return order;
	}

	/** Opens a screen by its tag name, as the app's own buttons do. */
	static <T extends Fragment> T open(HomeActivity home, final String tag) throws Exception {
		FragmentControl.replaceFragment(home, tag, R.id.frameBhramar);
		return shown(home, tag);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T shown(final HomeActivity home, final String tag) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.isResumed();
			}
		});
		return (T) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Picks an entry of the list dialog shown last. */
	static void choose(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		int i = Arrays.asList(items).indexOf(item);
		assertTrue(item + " not in " + Arrays.toString(items), i >= 0);
		shadowOf(dialog).clickOnItem(i);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	/** Opens the first conversation of the home list, a patient's record. */
	static DetailFragment openRecord(HomeActivity home) throws Exception {
		final ListView conversations = (ListView) home.findViewById(R.id.list_get_Msg);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return conversations.getAdapter() != null && conversations.getAdapter().getCount() > 0;
			}
		});
		clickRow(conversations, 0);
		return shown(home, "DetailFragment");
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** What a list shows, row by row. */
	static String rows(Fragment screen, int listId) {
		ListView list = (ListView) screen.getView().findViewById(listId);
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			b.append(texts(list.getAdapter().getView(i, null, list))).append("\n");
		return b.toString();
	}

	static void waitForRows(final Fragment screen, final int listId, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(screen, listId).contains(text);
			}
		});
	}

	static void waitForRows(DetailFragment detail, String text) throws Exception {
		waitForRows(detail, R.id.listViewDetail, text);
	}

	static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private TimeZone zone;

	/** The clinic's devices keep the clinic's time (India), which its calendar's half-hour slots are drawn in. */
	@Before
	public void clinicTime() {
		zone = TimeZone.getDefault();
		android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone("Asia/Kolkata"));
	}

	@After
	public void deviceTime() {
		android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(zone.getID()));
	}

	/** Day d of next month. */
	static Calendar day(int d) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, d);
		return c;
	}

	static String ymd(Calendar day) {
		return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
	}

	/** Opens the calendar once its appointments are in, and shows the given day of next month. */
	static ListView showDay(HomeActivity home, Calendar day) throws Exception {
		final AppointmentsCalendarFragment cal = open(home, "AppointmentsCalendarFragment");
		final TextView number = (TextView) cal.getView().findViewById(R.id.textView_number);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return number.getText().length() > 0;
			}
		});
		cal.getView().findViewById(R.id.nextMonth).performClick();
		idle();
		gridCell(cal, day).performClick();
		idle();
		return (ListView) cal.getView().findViewById(R.id.list_appointment_schedule);
	}

	static View gridCell(AppointmentsCalendarFragment cal, Calendar day) {
		return cal.getView().findViewById(R.id.calendar).findViewWithTag(day.get(Calendar.DAY_OF_MONTH) + "-"
				+ day.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "-" + day.get(Calendar.YEAR));
	}

	static String row(ListView slots, int position, int id) {
		return ((TextView) slots.getAdapter().getView(position, null, slots).findViewById(id)).getText().toString();
	}
}
