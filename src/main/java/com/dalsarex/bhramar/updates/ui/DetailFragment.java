/*
 * Builds the patient record screen around one ListView whose adapter follows the history spinner.
 * "Summary" shows headers, up to five newest vitals, the current prescription and the stored
 * conversation; each other choice fetches that category's publications and shows them with a
 * category adapter. Fetches go through UpdatesGetRequestor and answers arrive in the doneWith...
 * callbacks; currentHistory decides whether an answer may still replace the list. Messages are
 * read from local storage, refreshed from the server on resume and on broadcasts, and stored
 * before posting. The posting tasks report through their done callbacks, which refresh the
 * affected part.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.data.ChatDataManager;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.model.Diet;
import com.dalsarex.bhramar.profile.model.Exercise;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Appointment;
import com.dalsarex.bhramar.updates.model.DietPlans;
import com.dalsarex.bhramar.updates.model.DoctorsNote;
import com.dalsarex.bhramar.updates.model.Header;
import com.dalsarex.bhramar.updates.model.Invitation;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.RecordDate;
import com.dalsarex.bhramar.updates.model.Tests;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.server.CDCUpdateStatusChangeRequestor;
import com.dalsarex.bhramar.updates.server.ChangeProgressLevelPostRequestor;
import com.dalsarex.bhramar.updates.server.UpdatesGetRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A patient's record as the clinic sees it, opened from a conversation about the patient's order
 * (arg MyObjDetail, a Message). The summary shows the latest vitals, the current prescription and
 * the conversation, with a chat bar to write in place. The history spinner swaps in one category
 * of the patient's publications (GET getUpdatesForSpecificParams); the More button opens the
 * screens that add to the record. Doctors also set the progress level and write prescriptions.
 */
public class DetailFragment extends BaseFragment {
	/**
	 * Messages are read in pages of this size; tapping the DEMO_MSG_TEXT row adds another page to
	 * shown.
	 */
	private static final int PAGE = 20;
	/**
	 * The summary shows at most this many vitals, newest first.
	 */
	private static final int SUMMARY_VITALS = 5;
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final String LOCATION = "18.547792482496646-73.84156990796328";
	/** Label, categoryName on the server, action type UpdatesGetRequestor answers with. */
	private static final String[][] HISTORY = { { "Summary", null, null },
			{ "Vitals", "Vitals", "historicParameters" }, { "Prescriptions", "Prescription", "historicPrescription" },
			{ "Tests", "Progress", "Test History" }, { "Exercise", "Exercise", "Exercise" }, { "Diet", "Diet", "Diet" },
			{ "Appointments", "Appointment", "Appointment History" }, { "Notes", "Notes", "Notes History" },
			{ "Reports", "Report", "Test Comparison" }, { "Photos", "Appearance", "Patient Photo History" },
			{ "Camp requests", "Invitation", "Invitation" } };

	/**
	 * Taken from the MyObjDetail argument; onCreateView reads it and its fields directly, so the
	 * argument must be set.
	 */
	private Message message;
	private long conversationId;
	private String publicationId;
	private String orderId;
	private String uname;
	private String pwd;
	private boolean isDoctor;
	private ListView listView;
	private EditText editTextMessage;
	/**
	 * The enabled HISTORY rows in spinner order, so a spinner position indexes this list, not
	 * HISTORY.
	 */
	private ArrayList<String[]> historyChoices = new ArrayList<String[]>();
	/**
	 * The HISTORY row on screen; null before the spinner's first selection, and a row with a null
	 * categoryName means the summary. showHistory compares it by reference.
	 */
	private String[] currentHistory;
	/**
	 * The summary rows; showSummary clears and refills this same list each time.
	 */
	private ArrayList<UpdateInterface> items = new ArrayList<UpdateInterface>();
	private ArrayList<RecordDate> vitals = new ArrayList<RecordDate>();
	private ArrayList<Medicines> prescription = new ArrayList<Medicines>();
	private ArrayList<Message> messages = new ArrayList<Message>();
	/**
	 * How many messages loadMessages reads from storage; grows by PAGE per "load more" tap.
	 */
	private int shown = PAGE;
	/**
	 * Index into Constants.ProgressSets; changed only in doneWithChangeProgressLevel, after the
	 * server answers.
	 */
	private int progressLevel;
	/**
	 * Kept so a successful save in donePublishPrescription can dismiss it.
	 */
	private Dialog prescriptionDialog;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach only a resumed
	 * screen.
	 */
	private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() != null) {
				fetchNewMessages();
				if (intent.getBooleanExtra("mustReload", false)) {
					loadSummary();
				}
			}
		}
	};

	/**
	 * Asks a shown DetailFragment for new messages; mustReload also refreshes the vitals and the
	 * prescription (a push about either).
	 */
	public static void onReload(Context context, boolean mustReload) {
		// The action "DetailFragment" and extra "mustReload" must match the filter registered in
		// onResume and the extra the receiver reads.
		MessagesTrailFragment.broadcast(context, "DetailFragment", "mustReload", mustReload);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail, container, false);
		Bundle args = getArguments();
		message = (Message) args.getSerializable("MyObjDetail");
		conversationId = message.getConversationIdOnServer();
		publicationId = "" + message.getUpdateIdOnServer();
		orderId = message.getUpdateOrderId();
		progressLevel = message.getProgressLevel();
		uname = ProfileServiceManager.getUserNameInSession(getActivity());
		pwd = ProfileServiceManager.getUserPasswordInSession(getActivity());
		isDoctor = ProfileServiceManager.getIsUserDoctor(getActivity());

		((TextView) view.findViewById(R.id.textViewDetailTitle)).setText(decodeString(message.getText().split(":")[0]));
		listView = (ListView) view.findViewById(R.id.listViewDetail);
		editTextMessage = (EditText) view.findViewById(R.id.editTextMessage);
		if (args.getString("SharingText") != null) {
			editTextMessage.setText(args.getString("SharingText"));
			// Removed after use so a later view of this fragment does not put the shared text in
			// the box again.
			args.remove("SharingText");
		}
		// The chat bar is hidden only for non-doctors in builds without detail chat.
		if (!Constants.HasDetailChat && !isDoctor) {
			view.findViewById(R.id.layoutDetailChat).setVisibility(View.GONE);
		}
		view.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editTextMessage.getText().toString();
				// Whitespace-only text is not sent; other text is sent untrimmed after the box is
				// cleared.
				if (text.trim().length() > 0) {
					editTextMessage.setText("");
					sendText(text);
				}
			}
		});
		view.findViewById(R.id.buttonDetailActions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActions();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onItemClicked(parent.getAdapter().getItem(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// Removal is offered only to doctors and only on rows that are Update objects;
				// returning false lets other long presses go on as a click.
				if (isDoctor && item instanceof Update) {
					confirmRemove((Update) item);
					return true;
				}
				return false;
			}
		});
		// The progress and history spinners are set up before the first loads so that the fields
		// they use are filled.
		setUpProgress((Spinner) view.findViewById(R.id.spinnerProgress));
		setUpHistory((Spinner) view.findViewById(R.id.spinnerHistory));
		loadMessages();
		loadSummary();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(reloadReceiver, new IntentFilter("DetailFragment"));
		fetchNewMessages();
	}

	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(reloadReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	private void setUpProgress(Spinner spinner) {
		// Hidden when the build has no progress levels or no level names.
		if (!Constants.HasPatientProgressLevel || Constants.ProgressSets == null) {
			spinner.setVisibility(View.GONE);
			return;
		}
		spinner.setAdapter(new ProgressAdopter(getActivity(), R.layout.list_text_white, Constants.ProgressSets) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getView(position, convertView, parent);
			}
		});
		// An out-of-range level leaves the spinner on its first entry.
		if (progressLevel >= 0 && progressLevel < Constants.ProgressSets.length) {
			spinner.setSelection(progressLevel);
		}
		spinner.setEnabled(isDoctor);
		// The spinner reports its initial selection once after layout; initial holds that position
		// so the first callback posts nothing, then becomes INVALID_POSITION. With level 2 the
		// first callback for 2 is ignored, and picking 3 later posts 3. Picking the current level
		// again never posts.
		final int[] initial = { spinner.getSelectedItemPosition() };
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int initialPosition = initial[0];
				initial[0] = AdapterView.INVALID_POSITION;
				if (position != progressLevel && position != initialPosition) {
					changeProgressLevel(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** History categories whose feature this build has. */
	private void setUpHistory(Spinner spinnerHistory) {
		// One flag per HISTORY row in the same order, so reordering one needs the same change in
		// the other; Summary and Notes are always on.
		boolean[] enabled = { true, Constants.isVitals, Constants.isMedicine, Constants.isTests, Constants.isExercise,
				Constants.isDiet, Constants.isAppointment, true, Constants.isReport, Constants.isAppearance,
				Constants.isCampOrganization };
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < HISTORY.length; i++) {
			if (enabled[i]) {
				historyChoices.add(HISTORY[i]);
				labels.add(HISTORY[i][0]);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerHistory.setAdapter(adapter);
		spinnerHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting Summary redraws the local summary; any other row starts a fetch whose
				// answer replaces the list.
				currentHistory = historyChoices.get(position);
				if (currentHistory[1] == null) {
					showSummary();
				} else {
					fetchHistory(currentHistory[1], currentHistory[2]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// ---------- requests ----------

	private void fetchHistory(String categoryName, String actionType) {
		// The credentials are URI-encoded; orderId and categoryName go into the query as they are.
		String query = "uname=" + Uri.encode(uname) + "&pwd=" + Uri.encode(pwd) + "&providerName=" + Constants.PROVIDER_NAME + "&orderId="
				+ orderId + "&categoryName=" + categoryName + "&appKey=" + Constants.APPKEY_ANDROID + "&status=-1";
		UpdatesGetRequestor task = new UpdatesGetRequestor(this, "getUpdatesForSpecificParams", actionType, true);
		task.setMessageLoading("Getting remote JSON...");
		task.execute(new String[] { query });
	}

	/** The latest vitals and the current prescription for the summary. */
	private void loadSummary() {
		if (Constants.isVitals) {
			// "historicValues" instead of "historicParameters" makes the answer fill the summary
			// vitals through doneWithHistory, not the Vitals history.
			fetchHistory("Vitals", "historicValues");
		}
		if (Constants.isMedicine) {
			fetchHistory("Prescription", "Prescription");
		}
	}

	private void changeProgressLevel(int level) {
		try {
			List<NameValuePair> params = commonParams();
			params.add(new BasicNameValuePair("publicationId", publicationId));
			params.add(new BasicNameValuePair("orderId", orderId));
			params.add(new BasicNameValuePair("conversationId", "" + conversationId));
			params.add(new BasicNameValuePair("progressLevel", "" + level));
			// The level and conversation are handed to the task so doneWithChangeProgressLevel
			// receives the level that was sent.
			new ChangeProgressLevelPostRequestor(getActivity().getApplicationContext(), "changeProgressLevel",
					new UrlEncodedFormEntity(params), FORM, this, level, conversationId).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<NameValuePair> commonParams() {
		List<NameValuePair> params = MessagesTrailFragment.loginParams(uname, pwd);
		params.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
		return params;
	}

	/** Takes a record off the patient's history (POST deactivatePublication). */
	private void confirmRemove(final Update update) {
		new AlertDialog.Builder(getActivity()).setMessage("Remove this record?")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							List<NameValuePair> params = commonParams();
							// The server id of the long-pressed publication.
							params.add(new BasicNameValuePair("pubId", update.getUpdateIdOnServer()));
							new CDCUpdateStatusChangeRequestor("deactivatePublication", new UrlEncodedFormEntity(params),
									FORM, DetailFragment.this).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Posts the prescription made by MedicinesAdopter as the patient's new current prescription.
	 */
	public void sendToServer(String xml) {
		// A 12-hour clock with an AM/PM marker; the prescription is sent with status "1".
		String publishDate = new SimpleDateFormat("yyyy/MM/dd hh:mm a").format(new Date());
		sendToServer(this, xml, Constants.Prescription, Constants.Prescription, publishDate, "1", orderId, LOCATION,
				LOCATION, null, null, null);
	}

	// ---------- chat ----------

	private void loadMessages() {
		// Reads up to shown messages; the list is redrawn only while the summary is showing, so
		// new messages do not replace an open history.
		messages = MessagesTrailFragment.readMessages(getActivity(), conversationId, shown);
		if (currentHistory == null || currentHistory[1] == null) {
			showSummary();
		}
	}

	private void fetchNewMessages() {
		// Skipped when conversationId is 0 or there is no network.
		if (conversationId == 0 || !NetworkConnection.isNetworkConnected(getActivity())) {
			return;
		}
		String query = "publicationId=" + publicationId + "&toId=" + Uri.encode(uname) + "&pwd=" + Uri.encode(pwd) + "&conversationId="
				+ conversationId + "&count=-1&showMine=true&appKey=" + Constants.APPKEY_ANDROID;
		FetchchatURL2Requester.getInstanceDetailTrail(getActivity().getApplicationContext(), "getNewMessagesToMe", this,
				uname, publicationId, "" + conversationId).execute(new String[] { query });
	}

	/** Callback of FetchchatURL2Requester; the messages are already stored. */
	public void onTaskComplete(ArrayList<Message> newMessages, String msg, String friendsName, boolean refresh) {
		// The list is read again from storage rather than built from newMessages.
		loadMessages();
	}

	/** Messages read back from a file cache replace the conversation part of the summary. */
	public void onFileReadingComplete(ArrayList<Message> fileMessages) {
		messages = fileMessages;
		showSummary();
	}

	private void sendText(String text) {
		// Stored locally and shown before posting, so the message appears in the list before the
		// server answers.
		Message sent = MessagesTrailFragment.newMessage(uname, conversationId, publicationId, message.getTitle());
		sent.setUpdateIdOnServer(message.getUpdateIdOnServer());
		sent.setUpdateOrderId(orderId);
		sent.setText(encodeString(text));
		ChatDataManager.createMessage(getActivity(), ProfileServiceManager.getUserIdInSession(getActivity()), sent);
		loadMessages();
		List<NameValuePair> params = commonParams();
		// The encoded text, the same form that was stored locally.
		params.add(new BasicNameValuePair("text", sent.getText()));
		MessagesTrailFragment.postMessage(this, sent, params, null);
	}

	/** Callback of HttpPostRequestorTask: the message is stored as sent. */
	public void doneWithMessageSent(String[] keyTime) {
		loadMessages();
	}

	/** Callback of ReportSpamPostRequestor; the favourite is already stored. */
	public void doneWithFavorite() {
		showSummary();
	}

	// ---------- list ----------

	private void showSummary() {
		// && binds tighter than ||, so this returns when detached, or when a category other than
		// the summary is shown.
		if (getActivity() == null || currentHistory != null && currentHistory[1] != null) {
			return;
		}
		items.clear();
		if (!vitals.isEmpty()) {
			items.add(new Header("Vitals"));
			// vitals is newest first, so this takes the five newest.
			items.addAll(vitals.subList(0, Math.min(SUMMARY_VITALS, vitals.size())));
		}
		if (!prescription.isEmpty()) {
			items.add(new Header("Current prescription"));
			items.addAll(prescription);
		}
		// The Messages header is always added, even when there are no messages.
		items.add(new Header("Messages"));
		items.addAll(messages);
		listView.setAdapter(new DetailHistoryAdapter(this, R.layout.chat_view, items));
		// Scrolls to the last row, the end of the conversation.
		listView.setSelection(items.size() - 1);
	}

	private void showHistory(ArrayAdapter<?> adapter, String[] history) {
		// Reference check: an answer for a category the user has already left is dropped, e.g.
		// switching from Vitals to Diet before the Vitals answer arrives.
		if (currentHistory == history && getActivity() != null) {
			listView.setAdapter(adapter);
			if (adapter.getCount() == 0) {
				// The label is lowercased into the toast, e.g. "No vitals yet".
				Toast.makeText(getActivity(), "No " + history[0].toLowerCase() + " yet", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps an action type back to its HISTORY row; null for action types not in HISTORY.
	 */
	private String[] historyFor(String actionType) {
		for (String[] history : HISTORY) {
			if (actionType.equals(history[2])) {
				return history;
			}
		}
		return null;
	}

	private void onItemClicked(Object item) {
		if (item instanceof Message) {
			Message clicked = (Message) item;
			// The DEMO_MSG_TEXT row works as "load more": PAGE more messages are read.
			if (Constants.DEMO_MSG_TEXT.equals(clicked.getText())) {
				shown += PAGE;
				loadMessages();
			} else if (clicked.getMessageIdOnServer() != 0) {
				final Message favorite = clicked;
				String action = MessagesTrailFragment.favoriteAction(favorite);
				new AlertDialog.Builder(getActivity()).setItems(new String[] { action },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MessagesTrailFragment.toggleFavorite(DetailFragment.this, favorite, commonParams());
							}
						}).show();
			}
		} else if (item instanceof RecordDate && ((RecordDate) item).getVitalValues() != null) {
			ListView values = new ListView(getActivity());
			values.setAdapter(new VitalReadAdoptor(getActivity(), R.layout.list_item_vitals, (RecordDate) item));
			new AlertDialog.Builder(getActivity()).setTitle(((RecordDate) item).getDate()).setView(values)
					.setPositiveButton(R.string.ok, null).show();
		} else if (item instanceof Medicines && isDoctor) {
			editPrescription();
		}
	}

	// ---------- converting publications ----------

	private static final Comparator<Update> NEWEST_FIRST = new Comparator<Update>() {
		@Override
		public int compare(Update a, Update b) {
			long ta = time(a), tb = time(b);
			// Newest first, written with comparisons rather than by subtracting the longs: times 5
			// and 9 put 9 first.
			return ta < tb ? 1 : ta > tb ? -1 : 0;
		}
	};

	private static long time(Update update) {
		// The event start date when set (non-zero), otherwise the start date.
		return update.getEventStartDate() != 0 ? update.getEventStartDate() : update.getStartDate();
	}

	private ArrayList<Update> newestFirst(ArrayList<Update> updates) {
		// A null list counts as empty; the sort works on a copy so the caller's list keeps its
		// order.
		ArrayList<Update> sorted = updates == null ? new ArrayList<Update>() : new ArrayList<Update>(updates);
		Collections.sort(sorted, NEWEST_FIRST);
		return sorted;
	}

	private String dateOf(Update update) {
		return Constants.gettDateFormat(time(update), getActivity());
	}

	/** The values of prefix1, prefix2, ... (gaps allowed) in number order, split at "#@#". */
	private static ArrayList<String[]> fields(Update update, String prefix) {
		// The TreeMap orders by the numeric suffix, so "Diet10" follows "Diet2", and a key whose
		// suffix is not a number is skipped.
		TreeMap<Integer, String> ordered = new TreeMap<Integer, String>();
		HashMap<String, String> data = update.getDetailData();
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (entry.getKey().startsWith(prefix) && entry.getValue() != null) {
					try {
						ordered.put(Integer.parseInt(entry.getKey().substring(prefix.length())), entry.getValue());
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		ArrayList<String[]> values = new ArrayList<String[]>();
		for (String value : ordered.values()) {
			// A limit of -1 keeps trailing empty fields, so "a#@##@#" splits into "a", "" and "",
			// keeping each position.
			values.add(value.split("#@#", -1));
		}
		return values;
	}

	private static String at(String[] values, int i) {
		// A missing position reads as "".
		return i < values.length ? values[i] : "";
	}

	private RecordDate toRecordDate(Update update) {
		HashMap<String, String> data = update.getDetailData() == null ? new HashMap<String, String>()
				: update.getDetailData();
		// The first four vital values fill the row's columns; every value with a title also goes
		// into the map keyed by that title.
		String[] v = new String[4];
		HashMap<String, String> byTitle = new HashMap<String, String>();
		// With no VitalKeys configured the loop runs zero times and the row has empty columns.
		for (int i = 0; Constants.VitalKeys != null && i < Constants.VitalKeys.length; i++) {
			String value = decodeString(data.get(Constants.VitalKeys[i]));
			if (i < 4) {
				v[i] = value;
			}
			if (Constants.VitalTitles != null && i < Constants.VitalTitles.length) {
				byTitle.put(Constants.VitalTitles[i], value);
			}
		}
		RecordDate record = new RecordDate(dateOf(update), v[0], v[1], v[2], v[3]);
		record.setVitalValues(byTitle);
		return record;
	}

	private ArrayList<Medicines> toMedicines(Update update) {
		ArrayList<Medicines> list = new ArrayList<Medicines>();
		// Each prescription field holds name, dosage, three frequencies and instruction, in that
		// order.
		for (String[] v : fields(update, "Prescription")) {
			Medicines medicines = new Medicines(at(v, 0));
			medicines.setMedDossages(at(v, 1));
			medicines.setMedFrequency1(at(v, 2));
			medicines.setMedFrequency2(at(v, 3));
			medicines.setMedFrequency3(at(v, 4));
			medicines.setMedInstruction(at(v, 5));
			medicines.setUpdateId(update.getUpdateIdOnServer());
			list.add(medicines);
		}
		return list;
	}

	// ---------- callbacks of UpdatesGetRequestor ----------

	/** Vitals for the summary (action "historicValues"). */
	public void doneWithHistory(ArrayList<Update> updates) {
		// Cleared and refilled newest first, so showSummary takes the five newest.
		vitals.clear();
		for (Update update : newestFirst(updates)) {
			vitals.add(toRecordDate(update));
		}
		showSummary();
	}

	/** The newest prescription becomes the current one (action "Prescription"). */
	public void doneWithPrescription(ArrayList<Update> updates) {
		ArrayList<Update> sorted = newestFirst(updates);
		// Only the newest prescription counts; an empty answer clears the current prescription.
		prescription = sorted.isEmpty() ? new ArrayList<Medicines>() : toMedicines(sorted.get(0));
		showSummary();
	}

	public void doneWithHistoricParameters(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<RecordDate> rows = new ArrayList<RecordDate>();
		if (Constants.VitalHeaders != null && Constants.VitalHeaders.length >= 5) {
			// The header row is added only when at least five headers are configured.
			rows.add(new RecordDate(Constants.VitalHeaders));
		}
		for (Update update : newestFirst(updates)) {
			rows.add(toRecordDate(update));
		}
		// With no updates the header alone is dropped, so the list is empty and showHistory shows
		// the "No ... yet" toast.
		if (rows.size() == 1 && (updates == null || updates.isEmpty())) {
			rows.clear();
		}
		showHistory(new HistoricParametersAdapter(getActivity(), R.layout.list_detail_history, rows),
				historyFor("historicParameters"));
	}

	public void doneWithHistoricPrescription(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			// A Medicines holding only a date serves as the date row before that update's
			// medicines; the Tests, Exercise and Diet histories follow the same pattern.
			Medicines date = new Medicines();
			date.setDate(dateOf(update));
			rows.add(date);
			rows.addAll(toMedicines(update));
		}
		showHistory(new HistoricPrescriptionAdapter(this, R.layout.list_detail_prscription, rows),
				historyFor("historicPrescription"));
	}

	public void doneWithHistoricNewTests(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			Tests date = new Tests();
			// The date row also carries the decoded title of the update.
			date.setDate(dateOf(update) + " - " + decodeString(update.getTitle()));
			rows.add(date);
			for (String[] v : fields(update, "Progress")) {
				Tests test = new Tests();
				test.setTestTitle(decodeString(at(v, 0)));
				test.setTestDescription(decodeString(at(v, 1)));
				test.setUnit(decodeString(at(v, 2)));
				test.setTestInstruction(decodeString(at(v, 3)));
				rows.add(test);
			}
			// An extra row holding only the update id is added when the update has images.
			if (update.getNumberOfImages() > 0) {
				Tests report = new Tests();
				report.setUpdateId(update.getUpdateIdOnServer());
				rows.add(report);
			}
		}
		showHistory(new HistoricPrescriptionAdapter(this, R.layout.list_detail_exercise, rows),
				historyFor("Test History"));
	}

	/** Same rows as the test history. */
	public void doneWithProgress(ArrayList<Update> updates, boolean isProgress) {
		doneWithHistoricNewTests(updates, isProgress);
	}

	/** The tests asked for last ("Current Tests"): opens them for entering results. */
	public void doneWithHistoricTestsBefore(ArrayList<Update> updates) {
		// Only the newest answer is opened, with isCreateNew false so InvestigationFragment edits
		// it.
		ArrayList<Update> sorted = newestFirst(updates);
		if (sorted.isEmpty()) {
			Toast.makeText(getActivity(), Constants.NO_TESTS_TOSHOW, Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("MyObjDetail", message);
			bundle.putBoolean("isCreateNew", false);
			bundle.putSerializable("CurrentTests", sorted.get(0));
			openFragment(new InvestigationFragment(), bundle);
		}
	}

	public void doneWithHistoricExercise(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			Exercise date = new Exercise();
			date.setDate(dateOf(update));
			rows.add(date);
			for (String[] v : fields(update, "Exercise")) {
				Exercise exercise = new Exercise();
				exercise.setExerciseName(at(v, 0));
				exercise.setExerciseValue(at(v, 1));
				rows.add(exercise);
			}
		}
		showHistory(new HistoricPrescriptionAdapter(this, R.layout.list_detail_exercise, rows), historyFor("Exercise"));
	}

	public void doneWithHistoricDiet(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			Diet date = new Diet();
			date.setDate(dateOf(update));
			rows.add(date);
			for (String[] v : fields(update, "Diet")) {
				Diet diet = new Diet();
				diet.setDietTime(at(v, 0));
				diet.setDietName(at(v, 1));
				rows.add(diet);
			}
		}
		showHistory(new HistoricPrescriptionAdapter(this, R.layout.list_detail_exercise, rows), historyFor("Diet"));
	}

	public void doneWithHistoricAppointments(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			Appointment appointment = new Appointment();
			appointment.setText(decodeString(update.getTitle()));
			appointment.setDateText(dateOf(update));
			try {
				appointment.setStatus(Integer.parseInt(update.getDealStatus()));
			} catch (Exception e) {
			}
			// The end date is copied only for status 1 (visited); an unparsable status stays 0,
			// which the Appointment model reads as requested.
			if (appointment.getStatus() == 1) {
				appointment.setEndDate(update.getEndDate());
			}
			rows.add(appointment);
		}
		showHistory(new DetailHistoryAdapter(this, R.layout.list_detail_appointment, rows),
				historyFor("Appointment History"));
	}

	public void doneWithHistoricNotes(ArrayList<Update> updates, boolean isProgress) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			rows.add(new DoctorsNote(dateOf(update), decodeString(update.getDetails())));
		}
		showHistory(new HistoricPrescriptionAdapter(this, R.layout.list_detail_exercise, rows),
				historyFor("Notes History"));
	}

	/** Reports and patient photos: rows open the publication. */
	public void doneWithHistoricReports(ArrayList<Update> updates, boolean isProgress) {
		// Reports and photos share this callback: while Photos is selected its row is used, so the
		// reference check in showHistory passes; otherwise the Reports row is used.
		String[] history = currentHistory != null && "Patient Photo History".equals(currentHistory[2]) ? currentHistory
				: historyFor("Test Comparison");
		showHistory(new HistoricReportsAdapter(this, R.layout.update_message, newestFirst(updates), null), history);
	}

	public void doneWithInvitation(ArrayList<Update> updates) {
		ArrayList<UpdateInterface> rows = new ArrayList<UpdateInterface>();
		for (Update update : newestFirst(updates)) {
			Invitation invitation = new Invitation();
			HashMap<String, String> data = update.getDetailData() == null ? new HashMap<String, String>()
					: update.getDetailData();
			invitation.setDateOfCamp(decodeString(data.get("Invitation1")));
			invitation.setTimeFrom(decodeString(data.get("Invitation2")));
			invitation.setTimeTo(decodeString(data.get("Invitation3")));
			invitation.setLocation(decodeString(data.get("Invitation4")));
			invitation.setNoOfDoners(decodeString(data.get("Invitation5")));
			invitation.setContactNumber(decodeString(data.get("Invitation6")));
			invitation.setComment(decodeString(data.get("Invitation7")));
			invitation.setVenue(decodeString(data.get("Invitation8")));
			try {
				invitation.setStatusCode(Integer.parseInt(update.getDealStatus()));
			} catch (Exception e) {
			}
			// Copied for every status; 0 when the camp has not been held.
			invitation.setEndDate(update.getEndDate());
			rows.add(invitation);
		}
		showHistory(new DetailHistoryAdapter(this, R.layout.list_detail_invitation, rows), historyFor("Invitation"));
	}

	/** Opens the newest diet plan of the patient, or an empty one to fill. */
	public void doneWithDietPlans(ArrayList<Update> updates) {
		ArrayList<Update> sorted = newestFirst(updates);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MyObjDetail", message);
		if (!sorted.isEmpty()) {
			ArrayList<DietPlans> plans = new ArrayList<DietPlans>();
			for (String[] v : fields(sorted.get(0), "MealPlan")) {
				// An unparsable id stays 0; Boolean.parseBoolean gives true only for "true" in any
				// case.
				int id = 0;
				try {
					id = Integer.parseInt(at(v, 0));
				} catch (NumberFormatException e) {
				}
				plans.add(new DietPlans(id, decodeString(at(v, 1)), Boolean.parseBoolean(at(v, 2))));
			}
			// Set only when a plan exists; otherwise DietPlanFragment gets only the message and
			// starts empty.
			bundle.putSerializable("Current Diet Plan", plans);
			bundle.putString(Constants.Add_Diet_Plans, decodeString(sorted.get(0).getTitle()));
		}
		openFragment(new DietPlanFragment(), bundle);
	}

	// ---------- callbacks of the posting tasks ----------

	/** null after a saved prescription; otherwise the server's error text (500). */
	public void donePublishPrescription(String error) {
		if (getActivity() == null) {
			return;
		}
		// On an error the dialog stays open so the doctor can send again.
		if (error != null) {
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			return;
		}
		if (prescriptionDialog != null && prescriptionDialog.isShowing()) {
			prescriptionDialog.dismiss();
		}
		Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
		// Fetches the prescription again so the summary shows the saved one.
		fetchHistory("Prescription", "Prescription");
	}

	public void doneWithChangeProgressLevel(Fragment fragment, int level) {
		progressLevel = level;
		// The shared Message carries the new level into the screens opened from here.
		message.setProgressLevel(level);
		if (getActivity() != null) {
			// level came from a spinner position, so it indexes ProgressSets.
			Toast.makeText(getActivity(), Constants.ProgressSets[level], Toast.LENGTH_SHORT).show();
		}
	}

	/** A record was removed: the shown history is fetched again. */
	public void doneWithUpdateModify(Fragment fragment) {
		// After a removal the shown category is fetched again, or the summary data when the
		// summary is shown.
		if (currentHistory != null && currentHistory[1] != null) {
			fetchHistory(currentHistory[1], currentHistory[2]);
		} else {
			loadSummary();
		}
	}

	// ---------- actions ----------

	private void showActions() {
		// Each label is also the key onAction compares, so a label change must be made in both
		// places.
		final ArrayList<String> actions = new ArrayList<String>();
		if (isDoctor && Constants.isMedicine) {
			actions.add(Constants.Add_Prescription);
		}
		if (isDoctor && Constants.isTests) {
			actions.add("Tests to be done");
		}
		if (Constants.isTests) {
			actions.add("Enter test results");
		}
		if (isDoctor) {
			actions.add("Add note");
		}
		if (Constants.isReport) {
			actions.add("Add report");
		}
		if (Constants.isAppearance) {
			actions.add("Add photo");
		}
		if (isDoctor && Constants.isMealPlan) {
			actions.add("Diet plan");
		}
		if (Constants.HasDetailProfile) {
			actions.add("Patient profile");
		}
		if (isDoctor && Constants.isAppointment) {
			actions.add("Appointments");
		}
		if (isDoctor && Constants.isCampOrganization) {
			actions.add("Organize camp");
		}
		new AlertDialog.Builder(getActivity()).setItems(actions.toArray(new String[actions.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onAction(actions.get(which));
					}
				}).show();
	}

	private void onAction(String action) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("MyObjDetail", message);
		// The same message goes under both keys, for target screens that read either one.
		bundle.putSerializable("Message", message);
		if (Constants.Add_Prescription.equals(action)) {
			editPrescription();
		} else if ("Tests to be done".equals(action)) {
			bundle.putBoolean("isCreateNew", true);
			openFragment(new InvestigationFragment(), bundle);
		} else if ("Enter test results".equals(action)) {
			// Asks for the current tests; the answer arrives in doneWithHistoricTestsBefore.
			fetchHistory("Progress", Constants.Current_Tests);
		} else if ("Add note".equals(action)) {
			openFragment(new NewNoteForPatientFragment(), bundle);
		} else if ("Add report".equals(action)) {
			openFragment(new CreateReportFragment(), bundle);
		} else if ("Add photo".equals(action)) {
			openFragment(new CreateAppearanceFragment(), bundle);
		} else if ("Diet plan".equals(action)) {
			// The answer arrives in doneWithDietPlans, which opens the plan.
			fetchHistory("MealPlan", "MealPlan");
		} else if ("Patient profile".equals(action)) {
			openFragment(new PatientProfileFragment(), bundle);
		} else if ("Appointments".equals(action)) {
			openFragment(new AppointmentsCalendarFragment(), bundle);
		} else if ("Organize camp".equals(action)) {
			// The patient's order id travels under PatientUpdateId for the camp form.
			bundle.putString("PatientUpdateId", orderId);
			openFragment(new InvitationFragment(), bundle);
		}
	}

	private void openFragment(Fragment fragment, Bundle bundle) {
		fragment.setArguments(bundle);
		FragmentControl.replaceFragment(getActivity(), fragment, R.id.frameBhramar);
	}

	/** The current prescription in MedicinesAdopter rows, plus one empty row to add a medicine. */
	private void editPrescription() {
		// Copies, so edits in the dialog do not change prescription; the saved list comes back
		// through the fetch in donePublishPrescription.
		final ArrayList<Medicines> rows = new ArrayList<Medicines>();
		for (Medicines medicines : prescription) {
			Medicines copy = new Medicines(medicines.getMedicineName());
			copy.setMedDossages(medicines.getMedDossages());
			copy.setMedFrequency1(medicines.getMedFrequency1());
			copy.setMedFrequency2(medicines.getMedFrequency2());
			copy.setMedFrequency3(medicines.getMedFrequency3());
			copy.setMedInstruction(medicines.getMedInstruction());
			rows.add(copy);
		}
		// A trailing "none" row is the blank entry for a new medicine; the add button appends
		// another one.
		rows.add(new Medicines("none"));
		prescriptionDialog = new Dialog(getActivity());
		prescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		prescriptionDialog.setContentView(R.layout.dialog_prescription);
		final MedicinesAdopter adapter = new MedicinesAdopter(this, R.layout.list_item_medicines, rows,
				prescriptionDialog);
		((ListView) prescriptionDialog.findViewById(R.id.listViewMedicines)).setAdapter(adapter);
		prescriptionDialog.findViewById(R.id.buttonAddMedicine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rows.add(new Medicines("none"));
				adapter.notifyDataSetChanged();
			}
		});
		prescriptionDialog.show();
	}
}
