/*
 * Builds a form of vital readings plus a comment and sends them as a "Vitals" publication, or
 * saves them to a file when offline. inIt labels the views tagged "textViewVital"+i from
 * Constants.VitalTitles. onResume gathers the EditTexts tagged "editTextVital"+i into
 * editTextArrayList in the same index order, which makeXML relies on to pair each field with
 * Constants.VitalKeys[i]. onResume also picks the offline file through makeFile. A send click
 * validates, defaults the date, builds the title and XML body, and calls sentToServer. publishDate
 * is shared by the date picker, the send path and onPause, which clears it.
 */
package com.dalsarex.bhramar.updates.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.LimitedRangeDatePickerDialog;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;
import com.dalsarex.bhramar.utils.uiManagement.ui.AlertDialogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class NewPostForClientFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Inflated root, kept so onResume can find the vital fields by tag after inIt has run.
	 */
	View view;

	private EditText editTextComments;
	private TextView textPublishDate;
	private Button button_send;
	/**
	 * Date as "yyyy/MM/dd", set by the date picker; null means the send uses today's date.
	 */
	private String publishDate;
	private TextView textViewVital;

	/**
	 * Index i lines up with Constants.VitalTitles[i] and VitalKeys[i]; an entry is null when no
	 * view carries that tag.
	 */
	private ArrayList<EditText> editTextArrayList;
	/**
	 * Target for the serialized offline request; set by makeFile on every resume and left
	 * unchanged if makeFile fails.
	 */
	private File fileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any exception here, including a failed cast to HomeActivity, makes the method return
		// null.
		try {
			view = inIt(inflater, container);
			((HomeActivity) getActivity()).setHomeText(R.string.user_upload);
			return view;
		} catch (Exception e) {

		}
		return null;
	}

	private View inIt(LayoutInflater inflater, ViewGroup container) {
		View view = null;
		try {
			// Being offline only shows a toast; the form is still built because sends can be saved
			// to a file.
			if (!NetworkConnection
					.isNetworkConnected(getActivity().getApplicationContext())) {
				Toast.makeText(getActivity().getApplicationContext(),
						R.string.alert_no_connection, Toast.LENGTH_LONG)
						.show();
			}
			view = inflater.inflate(R.layout.fragment_newpost_client,
					container, false);
			button_send = (Button) view.findViewById(R.id.buttonSend);
			button_send.setOnClickListener(this);
			editTextComments = (EditText) view
					.findViewById(R.id.editTextComments);
			textPublishDate = (TextView) view.findViewById(R.id.textPublishDate);
			textPublishDate.setOnClickListener(this);

			// For i = 2 the tag is "textViewVital2"; a missing tag throws at setText, and the
			// catch inside the loop lets the other labels still be set.
			for (int i = 0; i < Constants.VitalTitles.length; i++) {
				try {
					textViewVital = (TextView) view.findViewWithTag("textViewVital" + i);
					textViewVital.setText(Constants.VitalTitles[i]);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			
			try {
				LinearLayout ll = (LinearLayout) view
						.findViewById(R.id.shahadeHospital);
				// Returning false hides the keyboard without consuming the touch, so child views
				// still get it.
				ll.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent ev) {
						Constants.hideSoftKeyboard(getActivity());
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(), getActivity()
				.getResources().getString(R.string.todaysUpdate));
		setHasOptionsMenu(true);

		// Resetting the label matches onPause nulling publishDate, so the label and the stored
		// value agree.
		textPublishDate.setText("Reading Date");

		// Rebuilt on each resume. Null results from findViewWithTag are kept so that indices stay
		// aligned with the key arrays.
		editTextArrayList = new ArrayList<EditText>(Constants.VitalTitles.length);

		for (int i = 0; i < Constants.VitalTitles.length; i++) {
			EditText editText = (EditText) view.findViewWithTag("editTextVital"
					+ i);
			editTextArrayList.add(editText);
		}

		// The file name includes the current Date, so each resume picks a new target.
		makeFile();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the date makes sends after returning fall back to today.
		publishDate = null;

	}

	private void onClickSendUpdate() {
		if (validation()) {
			// Calendar.MONTH is zero-based, hence the +1; a month index of 2 with day 5 gives "03"
			// and "05".
			if (publishDate == null) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				publishDate = new StringBuilder().append(year).append("/")
						.append(new DecimalFormat("00").format(month))
						.append("/")
						.append(new DecimalFormat("00").format(day)).toString();
			}

			String title = encodeString(editTextComments.getText().toString()
					.trim());
			// A blank comment is replaced with the encoded Constants.BLANK_MSG_TEXT, so the title
			// is never empty.
			if ("".equals(title)) {
				title = encodeString(Constants.BLANK_MSG_TEXT);
			}
			String descr = makeXML();
			Log.e("Description is", descr);
			sentToServer(title, descr, null, publishDate);
		} else {
			Constants.showAlert(getActivity(), R.string.enterAtleastOne);
		}
	}

	/**
	 * Returns true as soon as one non-null field has non-blank trimmed text. It returns false when
	 * every field is blank or null, or when the list is empty.
	 */
	private boolean validation() {
		boolean status = false;
		String value = null;
		for (EditText editText : editTextArrayList) {
			if (editText == null) {
				continue;
			}
			value = editText.getText().toString().trim();
			if (value != null && !"".equals(value)) {
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Wraps each field as <key>value</key> inside <root>. With keys a and b, a holding " 72 " and
	 * b blank, the result is <root><a>72</a><b>0</b></root>. Null fields are left out, and an
	 * exception at one index drops only that element.
	 */
	private String makeXML() {
		StringBuffer xml = new StringBuffer("<root>");
		try {
			for (int i = 0; i < Constants.VitalTitles.length; i++) {
				try {
					if (editTextArrayList.get(i) != null) {
						editTextArrayList.get(i).getText().toString();
						xml.append("<" + Constants.VitalKeys[i] + ">")
								.append(getValue(editTextArrayList.get(i)
										.getText().toString()))
								.append("</" + Constants.VitalKeys[i] + ">");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			xml.append("</root>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml.toString();
	}

	/**
	 * Trims the text and turns blank input into "0". Null input is caught, and null is returned.
	 */
	private String getValue(String str) {
		String val = null;
		try {
			val = str.trim();
			if ("".equals(val)) {
				val = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	private void sentToServer(String title, String description, String location,
			String publishDate) {
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",
					Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("uname",
					ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("pwd",
					ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext())));

			nameValuePairs.add(new BasicNameValuePair("providerName",
					Constants.PROVIDER_NAME));

			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",
					Constants.APPVERSION));

			nameValuePairs.add(new BasicNameValuePair("orderId",
					ProfileServiceManager.getUserOrderIdInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("productName", "Regular"));
			nameValuePairs.add(new BasicNameValuePair("categoryName", "Vitals"));
			nameValuePairs.add(new BasicNameValuePair("groupNames", null));

			nameValuePairs.add(new BasicNameValuePair("locationName",
					"18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("publicationId", null));

			nameValuePairs.add(new BasicNameValuePair("latlon",
					"18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("details", description));
			nameValuePairs.add(new BasicNameValuePair("status", "1"));
			// onClickSendUpdate always sets publishDate first, so from that path eventStartDate is
			// always sent.
			if (publishDate != null) {
				nameValuePairs.add(new BasicNameValuePair("eventStartDate",
						publishDate));
			}
			// Connectivity is checked again at send time; the check in inIt only drove a toast.
			if (!NetworkConnection.isNetworkConnected(getActivity())) {
				// Offline: store the request locally for a later sync
				try {
					// Pairs are copied into a HashMap so the request can be serialized. A repeated
					// name keeps its last value, and null values stay null.
					HashMap<String, String> privateNamevalue = new HashMap<String, String>();
					for (int i = 0; i < nameValuePairs.size(); i++) {
						privateNamevalue.put(nameValuePairs.get(i).getName(),
								nameValuePairs.get(i).getValue());
					}
					FileOutputStream fos = new FileOutputStream(
							fileName.getAbsoluteFile());
					ObjectOutputStream oos = null;
					// Closing the ObjectOutputStream also closes fos; if its constructor throws,
					// fos is closed directly.
					try {
						oos = new ObjectOutputStream(fos);
						oos.writeObject(privateNamevalue);
					} finally {
						if (oos != null) {
							oos.close();
						} else {
							fos.close();
						}
					}
					AlertDialogManager.showAlertDialog(
							getActivity(),
							getResources().getString(
									R.string.offlineDialogTitle),
							getResources().getString(
									R.string.offlineDialogMessage), false);
					// After a successful save the form is cleared and the view moves on. On an
					// IOException none of this runs, so the form keeps its input.
					clearData();
					System.out.println(getResources().getString(
							R.string.offlineDialogMessage)
							+ fileName.getName());

					FragmentControl
							.replaceFragment(getActivity(),
									"ConversationsOnAPostFragment",
									R.id.frameBhramar);

					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Online path: the pairs become a form-encoded body. The button is made
				// unclickable once the request starts, to stop a second send.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs);

				CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor(
						"createPublication", entity,
						"application/x-www-form-urlencoded", this);
				httpGetRequest.execute();
				button_send.setClickable(false);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonSend) {
			onClickSendUpdate();
		} else if (id == R.id.textPublishDate) {
			displayPublishDate();
		}

	}

	@SuppressLint("NewApi")
	private void displayPublishDate() {

		DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, so 0 becomes "01". The label then shows the chosen
				// date.
				publishDate = new StringBuilder().append(year).append("/")
						.append((new DecimalFormat("00").format(monthOfYear + 1)))
						.append("/")
						.append(new DecimalFormat("00").format(dayOfMonth))
						.toString();
				System.out.println(publishDate);
				textPublishDate.setText(publishDate);
			}
		};

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// The dialog opens on today. From API 11 its maximum is set to now, so future dates cannot
		// be picked.
		LimitedRangeDatePickerDialog datePickerDialog = new LimitedRangeDatePickerDialog(
				getActivity(), pickerListener, year, month, day, null, Calendar.getInstance());
		if (Build.VERSION.SDK_INT >= 11) {
			DatePicker datePicker = datePickerDialog.getDatePicker();
			datePicker.setMaxDate(c.getTimeInMillis());
		}

		datePickerDialog.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.moreOption) {
			// Opens the sliding menu's secondary panel; returning true consumes the item.
			SlidingMenu sm = ((HomeActivity) getActivity()).getSm();
			sm.showSecondaryMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Calling onResume resets the date label, rebuilds the field list and picks a new file name.
	 * The fields are then emptied and the view switches fragments.
	 */
	public void donePublishUpdate() {

		onResume();
		clearData();
		Toast.makeText(getActivity().getApplicationContext(), Constants.YAHOO,
				Toast.LENGTH_SHORT).show();
		FragmentControl.replaceFragment(getActivity(),
				"ConversationsOnAPostFragment", R.id.frameBhramar);
	}

	/**
	 * Null-safe; empties the vitals and the comment but leaves publishDate alone.
	 */
	private void clearData() {

		if (editTextArrayList != null) {
			for (EditText editText : editTextArrayList) {
				if (editText != null) {
					editText.setText("");
				}
			}
		}
		if (editTextComments != null) {
			editTextComments.setText("");
		}
	}

	/**
	 * The directory is the user name + File.separator + "/" + "SyncData". The file is "newPost_" +
	 * user name + Date.toString(). A failure is logged and fileName is left as it was.
	 */
	private void makeFile() {
		try {
			FileInternal fileCache = new FileInternal(getActivity(),
					new StringBuilder().append(
							ProfileServiceManager.getUserNameInSession(getActivity()))
							.append(File.separator).append("/")
							.append("SyncData").toString());
			fileName = fileCache.getFile(
					null,
					"newPost_"
							+ ProfileServiceManager.getUserNameInSession(getActivity())
							+ new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
