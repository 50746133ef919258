/*
 * Shows the user's updates from the device store in a list, narrowed by a keyword spinner, a
 * saved/all toggle and a search box, and ordered by one of four sort modes. onCreateView calls
 * init to wire views and listeners, then, in display mode 1, reads the updates and builds the
 * spinner's keywords from them. Spinner choices, the saved toggle and new interests all lead to
 * readUpdates, which replaces the list adapter; filteredData and setSort then reapply the search
 * text and sort to that adapter. The static myself reference lets the static done callback reread
 * and rebuild the keywords on the instance that last ran init. The sort mode is kept in Update's
 * static mode, so it carries across rereads.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.data.FriendDataManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.updates.server.InterestsServiceManager;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.common.AppRater;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InboxFragment extends BaseFragment implements
		View.OnClickListener {
	protected static final int ADD_INTEREST =1;
	private Button buttonSort;
	private View newSortLayout;
	/**
	 * Assigned in init and used by done, the AsyncTaskRunner and the sort popup's click listeners,
	 * so it points at the instance whose init ran last.
	 */
	public static InboxFragment myself = null; 
	/**
	 * Cleared in init and again in done.
	 */
	public static boolean isAsyncWorking = false;
	private ArrayList<Update> arrayListUpdates = new ArrayList<Update>();
	private AutoCompleteTextView completeTextViewdeal;
	private CustomUpdatesListAdapter customListViewAdapter;
	private ListView listView;
	/**
	 * Last arguments passed to filteredData, kept so populateUpdatesList can replay the same
	 * search after a reread.
	 */
	private CharSequence s1;
	private int start1, before1, count1;
	private PopupWindow popUp;
	/**
	 * List scroll position, saved before each adapter replacement and restored after it.
	 */
	private Parcelable state;
	private Spinner keywordsSpinner;
	private TextView textViewLocation; ArrayList<String> keywordsList = null;
	ArrayList<String> KEYWORDS = null;
	ArrayList<String> RESOURCES = null;
	/**
	 * -1 unless done runs while isOnClickGrid is set; it then holds 1 or 0 from done's flag.
	 */
	private int isSomethingNew = -1;
	private boolean isOnClickGrid = false;
	ImageButton buttonTab, buttonSaved;
	/**
	 * Set in onResume so the next spinner selection skips a reread; the spinner listener clears
	 * it.
	 */
	boolean isFresh = false;
	/**
	 * Static display mode; 1 means the inbox list is shown. It is set from the DISPLAYMODE intent
	 * extra, forced to 1 by a group argument or a new interest, and set to 0 by onClickIconInbox.
	 */
	public static int CURRENTLY_DISPLAYING = 1;
	protected static final int INTEREST_MAIN = 0;
	boolean bShowingGroupsOnly = false;
	String savedOrAllFilter = ""; // "" shows all updates, "SAVED" only the saved ones
	private ArrayList<String> allInterestsOfThisUser;
	/**
	 * "" or "ALL" (any case) means no keyword; the title then shows the buzzbox string instead of
	 * the keyword.
	 */
	private String currentSelectedKeyword = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_alldeals, container,
				false);	
		init(view);	
		// readUpdates must run before initializeKeywordsFilter, because the spinner's keywords are
		// collected from the list it loads.
		if(CURRENTLY_DISPLAYING == 1)
		{
			readUpdates();
			initializeKeywordsFilter(false);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
					true);
			// Retaining the instance keeps fields such as the saved/all filter and the current
			// keyword across configuration changes.
			setRetainInstance(true);

			// With no user in session the host activity is closed; any exception or error in this
			// method is swallowed.
			if (!ProfileServiceManager.isUserInSession(getActivity())) {
				getActivity().finish();
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private void init(View v) {
		try {
			buttonTab = (ImageButton)v.findViewById(R.id.iconInbox);		
			buttonSaved = (ImageButton)v.findViewById(R.id.buttonSaved);
			buttonSaved.setOnClickListener(this);
			myself = this;
			isAsyncWorking = false;
			this.arrayListUpdates = new ArrayList<Update>();
			newSortLayout = (View) v.findViewById(R.id.shortStrip);
			keywordsList = new ArrayList<String>();
			keywordsSpinner = (Spinner) v.findViewById(R.id.spinnerKeywords);
			keywordsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View v, int pos, long arg3) {
					try {
						int color1 = getResources().getColor(R.color.white);
						// The spinner's first child is the view showing the selection; it is
						// recoloured white.
						if (parent.getChildAt(0) != null) {
								((TextView) parent.getChildAt(0))
										.setTextColor(color1);
						}

						// Stored before the reread so the title and any later fallback in
						// readUpdates use the new keyword.
						currentSelectedKeyword = parent.getItemAtPosition(pos).toString();

						// Don't reread in case it is the first time loading
						// inbox
						if (!isFresh)
							readUpdates();

						isFresh = false; 


						// Same title rule as in onResume: a real keyword becomes the title, while
						// "" or "ALL" shows the buzzbox string.
						if (currentSelectedKeyword != null
								&& !currentSelectedKeyword
										.equalsIgnoreCase("ALL")
								&& !currentSelectedKeyword.equals("")) {
							FragmentControl.setTitle(getSherlockActivity(),
									currentSelectedKeyword);
						} else {
							FragmentControl.setTitle(getSherlockActivity(),
									getString(R.string.buzzbox));
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			completeTextViewdeal = (AutoCompleteTextView) v
					.findViewById(R.id.autoSearchDeal);

			listView = (ListView) v.findViewById(R.id.deals_list);
			buttonSort = (Button) v.findViewById(R.id.buttonShort);
			buttonSort.setOnClickListener(this);

			textViewLocation = (TextView) v.findViewById(R.id.textViewRadius);

			// A groupSlider argument opens the inbox on that group: mode 1, the group as keyword,
			// and a fetch request for it; with isLocal true it is also saved as an interest.
			String groupSlider = getArguments() == null ? null : getArguments().getString("groupSlider");
			if (groupSlider != null) {
				Log.e("groupSlider", groupSlider);
				CURRENTLY_DISPLAYING = 1;
				currentSelectedKeyword = groupSlider;

				int uid = ProfileServiceManager.getUserIdInSession(getActivity());
				String uname = ProfileServiceManager.getUserNameInSession(getActivity());

				UpdatesServiceManager.getJSON(getActivity().getApplicationContext(), uid, uname,
						groupSlider, "1", false);
				if (getArguments().getBoolean("isLocal", false)) {
					addInterest(currentSelectedKeyword, true);
				}
			}

			onSearchInUpdatesList();
			int uid = ProfileServiceManager
					.getUserIdInSession(getActivity().getApplicationContext());
			Location locationSource = GpsTracker.getCurrentLocation(
					getActivity().getApplicationContext(), uid);
			// A fix at exactly latitude 0 and longitude 0 is treated as no location; a null
			// location skips the prompt. Yes opens the settings fragment and No just closes the
			// dialog.
			if (locationSource != null && locationSource.getLatitude() == 0
					&& locationSource.getLongitude() == 0) {
				AlertDialog.Builder aleBuilder = new AlertDialog.Builder(
						getActivity());
				aleBuilder
						.setTitle(R.string.alert_title_abuse_deal)
						.setIcon(R.drawable.attention)
						.setMessage(R.string.quicl_alert_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										FragmentControl.replaceFragment(getActivity(), "SettingFragment", R.id.frameBhramar);
										
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alertDialog = aleBuilder.create();
				alertDialog.show();
			}
			FriendDataManager.readFromPushTable(getActivity()
					.getApplicationContext());
			AppRater.app_launched(getActivity());
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		// The list's item click listener is set again on each resume.
		onClickUpdatesListItem();
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);

		if (currentSelectedKeyword != null
				&& !currentSelectedKeyword.equalsIgnoreCase("ALL")
				&& !currentSelectedKeyword.equals("")) {
			FragmentControl.setTitle(getSherlockActivity(), currentSelectedKeyword);
		} else {
			FragmentControl.setTitle(getSherlockActivity(), getString(R.string.buzzbox));
		}

		getSherlockActivity().getSupportActionBar().setIcon(R.drawable.icon_group_slider);
		try {
			if (ProfileServiceManager.isUserInSession(getActivity())) {
				// Marking the view fresh makes the next spinner selection skip its reread.
				isFresh = true;
				Intent intent = getActivity().getIntent();
				String str = null;
				if(intent != null ){
				str = intent.getStringExtra("DISPLAYMODE");
			} 
				// The DISPLAYMODE extra is applied once and then removed, so later resumes keep
				// the current mode. A non-numeric value is printed and ignored, and the extra
				// stays in place.
				if (str != null && !str.equals("")) {
					try {
						CURRENTLY_DISPLAYING = Integer.parseInt(str);
						intent.removeExtra("DISPLAYMODE");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
		}
	}

	public void onClickHelp(View v) {
		Dialog myDialog = new Dialog(getActivity());
		myDialog.setContentView(R.layout.custom_alert_dialog);
		myDialog.setTitle(getResources().getString(R.string.help));
		WebView webView = (WebView) myDialog.findViewById(R.id.webView121);
		webView.setBackgroundColor(Color.WHITE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loads the bundled FAQ page, jumping to the updates anchor.
		String url = "file:///android_asset/BhramarFAQs.html#updates0";
		webView.loadUrl(url);
		myDialog.show();
	}

	public void onDestroy() {
		super.onDestroy();
		// AsyncTaskRunner checks listView for null before touching it after this runs.
		listView = null;
		keywordsList = null;
	}

	private void onSearchInUpdatesList() {
		try {
			completeTextViewdeal.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					filteredData(s, start, before, count);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		} catch (Exception e) {
		}
	}

	private void filteredData(CharSequence s, int start, int before, int count) {
		// The arguments are stored before the null checks, so they can be replayed later even when
		// no adapter exists yet.
		s1 = s;
		start1 = start;
		count1 = count;
		before1 = before;
		if (s == null || customListViewAdapter == null)
			return;
		// The text "MY GROUPS" (any case) only re-sorts and applies no text filter.
		if ("MY GROUPS".equalsIgnoreCase(s.toString()))
			setSort(Update.getMODE());
		else {
			// "ALL NEARBY" (exact case) becomes an empty filter with before and count set to 0, so
			// no reset happens and every item matches.
			if ("ALL NEARBY".equals(s.toString())) {
				s = "";
				before = 0;
				count = 0;
			}
			try {
				// count < before means text was removed, e.g. deleting one character gives before
				// 1 and count 0; the adapter data is then reset before the shorter filter runs.
				if (count < before) {
					customListViewAdapter.resetData();
				}
				if (customListViewAdapter.getFilter() != null) {
					customListViewAdapter.getFilter().filter(s.toString());
				}
				// After filtering, the current sort mode is applied again.
				setSort(Update.getMODE());
			} catch (Exception e) {
			}
		}
	}

	public void onClickClearSearch(View v) {
		if ("null".equals(completeTextViewdeal)
				&& completeTextViewdeal.equals(""))
			return;
		// Setting the text fires the text watcher, so filteredData runs with the emptied text.
		completeTextViewdeal.setText("");
	}

	/**
	 * Stores the mode in Update, sorts the list returned by the adapter's getDealArray and
	 * refreshes the adapter. Modes: 1 ascending distance, 2 descending review count, 3 newest
	 * download first, and anything else, such as 0 or -1, newest start date first.
	 */
	private void setSort(int mode) {
		Update.setMODE(mode);
		ArrayList<Update> newListOfUpdate = new ArrayList<Update>();
		if (customListViewAdapter != null) {
			newListOfUpdate = customListViewAdapter
					.getDealArray();
		}
		if (newListOfUpdate != null) {
			Collections.sort(newListOfUpdate, new Comparator<Update>() {
				@Override
				public int compare(Update lhs, Update rhs) {
					// Every branch below overwrites this starting value.
					int toReturn = 1;
					if (Update.MODE == 1) {
						Double lhsDist = lhs.getDistance();
						Double rhsDist = rhs.getDistance();
						toReturn = (lhsDist > rhsDist) ? 1
								: (lhsDist < rhsDist) ? -1 : 0;
					} else if (Update.MODE == 2) {// most viewed
						int lhsDist = (int) lhs.getNumberOfReviews();
						int rhsDist = (int) rhs.getNumberOfReviews();
						// Nested ternary gives -1 when lhs is larger, 0 when equal and 1 when
						// smaller, so larger counts sort first.
						toReturn = (lhsDist >= rhsDist) ? (lhsDist > rhsDist) ? -1
								: 0
								: 1;
					} else if (Update.MODE == 3) { // Recent
						// A -1 time sorts after real times. Collections.sort is stable, so items
						// with -1 keep their relative order.
						if (lhs.getDownLoadedTime() != -1
								&& rhs.getDownLoadedTime() != -1) {
							long lhsDist = lhs.getDownLoadedTime();
							long rhsDist = rhs.getDownLoadedTime();
							toReturn = (lhsDist >= rhsDist) ? (lhsDist > rhsDist) ? -1
									: 0
									: 1;

						} else {
							toReturn = (lhs.getDownLoadedTime() == rhs.getDownLoadedTime()) ? 0
									: (lhs.getDownLoadedTime() == -1) ? 1 : -1;
						}
					} else { // Latest, Start Date Based.
						if (lhs.getStartDate() != -1 && rhs.getStartDate() != -1) {
							long lhsDist = lhs.getStartDate();
							long rhsDist = rhs.getStartDate();
							toReturn = (lhsDist >= rhsDist) ? (lhsDist > rhsDist) ? -1
									: 0
									: 1;
						} else {
							// Start date -1 goes after real dates; e.g. start dates 5, -1, 9 sort
							// to 9, 5, -1.
							toReturn = (lhs.getStartDate() == rhs.getStartDate()) ? 0
									: (lhs.getStartDate() == -1) ? 1 : -1;
						}
					}

					return toReturn;
				}
			});
			if (customListViewAdapter != null) {
				customListViewAdapter.notifyDataSetChanged();
			}
		}
	}
			

	public void onClickLatest(View v) {
		// popUp is assigned only in onClickInboxShort, so these sort handlers need the popup to
		// have been shown first.
		popUp.dismiss();
		setSort(0);
		buttonSort.setText(R.string.publish);
	}

	public void onClickRecent(View v) {
		popUp.dismiss();
		setSort(3);
		buttonSort.setText(R.string.downloded);
	}

	public void onClickNearPlaces(View v) {
		popUp.dismiss();
		setSort(1);
		buttonSort.setText(R.string.distance_);
	}

	public void onClickMostViewed(View v) {
		popUp.dismiss();
		setSort(2);
		buttonSort.setText(R.string.mostViewed);
	}


	@Override
	public void onClick(View v) {
		{
			// The four sort ids belong to the popup's items, whose listener is the myself
			// instance; each one closes the popup, sorts and relabels the sort button.
			int id = v.getId();
			if (id == R.id.buttonShort) {
				onClickInboxShort(v);
			} else if (id == R.id.buttonSaved) {
				onClickInboxSaved();
			} else if (id == R.id.onClickLatest) {
				popUp.dismiss();
				setSort(0);
				buttonSort.setText(R.string.publish);
			} else if (id == R.id.onClickRecent) {
				popUp.dismiss();
				setSort(3);
				buttonSort.setText(R.string.downloded);
			} else if (id == R.id.onClickNearPlaces) {
				popUp.dismiss();
				setSort(1);
				buttonSort.setText(R.string.distance_);
			} else if (id == R.id.onClickMostViewed) {
				popUp.dismiss();
				setSort(2);
				buttonSort.setText(R.string.mostViewed);
			}
		}
	}


	public void onClickInboxShort(View v) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_lat_rec_ner_most,
				null, false);
		((View) popupView.findViewById(R.id.onClickLatest))
				.setOnClickListener(InboxFragment.myself);
		((View) popupView.findViewById(R.id.onClickRecent))
				.setOnClickListener(InboxFragment.myself);
		((View) popupView.findViewById(R.id.onClickNearPlaces))
				.setOnClickListener(InboxFragment.myself);
		((View) popupView.findViewById(R.id.onClickMostViewed))
				.setOnClickListener(InboxFragment.myself);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightScreen = metrics.heightPixels;
		// The popup is raised by 45% of the screen height above the anchor, e.g. 1920 px tall
		// gives h = 864 and a y offset of -864.
		int h = (int) (heightScreen * .45f);
		popUp = new PopupWindow(v.getContext());
		popUp.setTouchable(true);
		popUp.setFocusable(true);
		popUp.setOutsideTouchable(true);
		popUp.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it and consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popUp.dismiss();
					return true;
				}
				return false;
			}
		});
		popUp.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popUp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popUp.setOutsideTouchable(false);
		popUp.setContentView(popupView);
		popUp.showAsDropDown(v, 0, -h);
	}

	private void onClickInboxSaved() {
		// Switches between "" (all updates) and "SAVED", swaps the star icon to match, then
		// rereads with the new filter.
		if ("".equals(savedOrAllFilter))
			savedOrAllFilter = "SAVED";
		else
			savedOrAllFilter = "";

		if (!"".equals(savedOrAllFilter))
			buttonSaved.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_fav));
		else
			buttonSaved.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_favourite_detail));

		populateUpdatesList();
	}


	



	private void readUpdates() {
		try {
			// Scroll state is saved here because a new adapter replaces the old one below.
			state = listView.onSaveInstanceState();
			String category = "INTEREST";
			String selectedKeyword = "";

			String groupSlider = "";
			if(getActivity().getIntent() != null){
			groupSlider = getActivity().getIntent().getStringExtra("groupSlider");
			}
			// A groupSlider extra on the activity intent switches the query category from
			// "INTEREST" to "MY GROUPS".
			if(groupSlider != null)
				category = "MY GROUPS";

			// The spinner's selection wins; currentSelectedKeyword is used only when nothing is
			// selected.
			if (keywordsSpinner.getSelectedItem() == null) {
				selectedKeyword = currentSelectedKeyword;
			} else {
				selectedKeyword = keywordsSpinner.getSelectedItem().toString();
			}

			// Builds "category,filter[,keyword]", e.g. keyword FOOD with the saved filter gives
			// "INTEREST,SAVED,FOOD", while "ALL" with no filter gives "INTEREST,". An empty
			// keyword adds a trailing empty part ("INTEREST,,") and is then sent as "ALL".
			String descr = category + "," + savedOrAllFilter;
			if (!"ALL".equals(selectedKeyword)
					&& !"MY GROUPS".equals(selectedKeyword))
				descr += "," + selectedKeyword;

			if (selectedKeyword.equals("")) {
				selectedKeyword = "ALL";
			}

			arrayListUpdates = UpdatesServiceManager.readSpecifiedUpdates(getActivity()
					.getApplicationContext(), ProfileServiceManager
					.getUserIdInSession(getActivity()), descr, selectedKeyword);

			customListViewAdapter = new CustomUpdatesListAdapter(this,
					R.layout.list_item, arrayListUpdates);

			listView.setAdapter(customListViewAdapter);
			customListViewAdapter.notifyDataSetChanged();
			listView.onRestoreInstanceState(state);
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initializeKeywordsFilter(boolean clear) {
		// With clear true the spinner gets an empty list. Otherwise it gets the distinct,
		// upper-cased keywords of the loaded updates, sorted, with the current keyword first and
		// "ALL" after it.
		keywordsList = new ArrayList<String>();
		
		System.out.println(" List Size :-"+arrayListUpdates.size()+" KeywordFilter:-"+clear);

		if (!clear) 
		{

			Set<String> keywords = new HashSet<String>();

			if (arrayListUpdates != null && !arrayListUpdates.isEmpty()) {
				for (Update update : arrayListUpdates) {
					if (update.getKeywords() != null) {
						String kwdsOfUpdate[] = update.getKeywords().split(",");
						for (String kwd : kwdsOfUpdate) 
						{
							// Blank entries and entries starting with "null" are skipped, and
							// "ALL" and the current keyword are left out here so they are not
							// listed twice.
							if (kwd == null || "null".equals(kwd)
									|| "".equals(kwd.trim())|| kwd.startsWith("null"))
								continue;
							kwd = kwd.toUpperCase().trim();
							
							if ("ALL".equalsIgnoreCase(kwd)||kwd.equalsIgnoreCase(currentSelectedKeyword))
							{
								// Do nothing
							}
							else
								keywords.add(kwd);
						}
					}
				}
			}
	
			keywordsList.addAll(keywords);
			Collections.sort(keywordsList);
	
			int i = 0;
			if (currentSelectedKeyword != null && !currentSelectedKeyword.trim().equals("")) {
				// Example: current keyword "food" and update keywords "Food, travel" and
				// "music,ALL" give FOOD, ALL, MUSIC, TRAVEL. With no current keyword the list
				// starts with ALL. With "ALL" as current, ALL is listed once.
				keywordsList.add(i, currentSelectedKeyword.toUpperCase());
				i++;
			}
	
			if (!"ALL".equalsIgnoreCase(currentSelectedKeyword))
				keywordsList.add(i, "ALL");
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, keywordsList);
		dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		keywordsSpinner.setAdapter(dataAdapter);
	}

	private void populateUpdatesList() {
		try {
			String mode = null;
			// Rereads first; with a non-empty result the search box text and the last filter are
			// replayed on the new adapter.
			readUpdates();
			if (arrayListUpdates != null && !arrayListUpdates.isEmpty()) {
				completeTextViewdeal.setText(s1);
				filteredData(s1, start1, before1, count1);
				Intent intent1 = getActivity().getIntent();
				if(intent1 != null ){
				mode = intent1.getStringExtra("NEAREST");
				} 
				// A NEAREST extra of "OK" clears the search, forces distance sorting and clears
				// the activity's intent, so this happens only once.
				if (mode != null) {
					if (mode.equals("OK")) {
						completeTextViewdeal.setText("");
						Update.setMODE(1);
						buttonSort.setText(R.string.distance_);
						setSort(1);
						getActivity().setIntent(null);
					}
				}
				setSort(Update.getMODE());
			} else {
				// An empty list sets mode -1, which the comparator treats like the start-date
				// order.
				setSort(-1);
			}
			int uid = ProfileServiceManager.getUserIdInSession(getActivity()
					.getApplicationContext());
			// After the list is shown, the fresh count for the current keyword is reset to 0.
			InterestsServiceManager.updateInterestWiseFreshNumbers(getActivity()
					.getApplicationContext(), currentSelectedKeyword, uid, 0);
		} catch (Exception e) {
		}
	}

	private void onClickUpdatesListItem() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				try {
					Update deal = (Update) listView.getItemAtPosition(pos);
					// Blacklisted updates and updates without keywords do not open; others go to
					// the detail fragment as a serialized "MyObjDetail" argument.
					if (!"blackListed".equals(deal.getDealStatus())&&deal.getKeywords()!=null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("MyObjDetail", deal);
						UpdateDetailFragment detailFragment = new UpdateDetailFragment();
						detailFragment.setArguments(bundle);
						FragmentControl.replaceFragment(getSherlockActivity(), detailFragment, R.id.frameBhramar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onClickDelete(View v) {
	}

	private void showDialog(int id) {
		try {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View dialogview = inflater.inflate(R.layout.alert_add_update,
					null);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			dialogbuilder.setTitle("Add your Interest");
			dialogbuilder.setView(dialogview);
			final AlertDialog dialogDetails = dialogbuilder.create();

			final EditText editTextKeyword = (EditText) dialogDetails
					.findViewById(R.id.edit_keyword);
			Button add_button = (Button) dialogDetails
					.findViewById(R.id.button_add_interest);
			add_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String keyword = editTextKeyword.getText().toString().toUpperCase();
					
					// Empty input shows an error and keeps the dialog open. Otherwise the
					// upper-cased keyword is added, with true as the second argument when it is
					// not in allInterestsOfThisUser.
					if (editTextKeyword.getText().toString().length() == 0) {
						editTextKeyword.setError(getResources().getString(
								R.string.pls_enter_cat));
					} else {
						boolean z = (allInterestsOfThisUser.contains(keyword) == false);
						addInterest(keyword, z);
						dialogDetails.dismiss();
					}
				}
			});
			editTextKeyword.setText("");
			editTextKeyword.setError(null);
			dialogDetails.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			dialogDetails.show();
		} catch (Exception e) {
		}
	}	

	private void addInterest(String keyword, boolean toggle){
		try{
			// Interests are always saved, never toggled.
			boolean toggleInterest = false;
			int uid = ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext());			
			keyword = keyword.toUpperCase();
			// "ALL NEARBY" saves every entry of KEYWORDS except the three menu entries ADD NEW,
			// ALL NEARBY and MY GROUPS.
			if (keyword.equals("ALL NEARBY")) { //All nearby button
				for (String k : KEYWORDS) {
					if ("ADD NEW".equals(k) || "ALL NEARBY".equals(k) || "MY GROUPS".equals(k))
						continue;

					if (toggleInterest) 
						InterestsServiceManager.toggleInterestInDeviceDb(getActivity().getApplicationContext(), k, uid);
					else
						InterestsServiceManager.saveAsInterestInDeviceDb(getActivity().getApplicationContext(), k, uid);
				}
			} 
			else 
			{
				if (toggleInterest) 
					InterestsServiceManager.toggleInterestInDeviceDb(getActivity().getApplicationContext(), keyword, uid);
				else
					InterestsServiceManager.saveAsInterestInDeviceDb(getActivity().getApplicationContext(), keyword, uid);
			}//add interest ends.
			
			// Resets the view to the new interest: grid flag on, all-updates filter, the keyword
			// as current, empty search and display mode 1. onResume is then called directly to
			// reapply the title, listeners and fresh flag, and finally a fetch is requested for
			// the keyword.
			isOnClickGrid = true;
			savedOrAllFilter = "";
			currentSelectedKeyword = keyword;
			
			completeTextViewdeal.setText("");
			CURRENTLY_DISPLAYING = 1;
			resetSaveButton();
			onResume();
			String uname = ProfileServiceManager.getUserNameInSession(getActivity());
			UpdatesServiceManager.getJSON(getActivity().getApplicationContext(), uid, uname,
					keyword, null, false);
		} catch (ValidationException e) {
		} catch (Exception e) {
		}
	}

	private void resetSaveButton() {
		// The filter is emptied first, so the not-saved icon is the one shown.
		savedOrAllFilter = "";
		if (!"".equals(savedOrAllFilter))
		buttonSaved.setImageDrawable(getResources().getDrawable(
				R.drawable.ico_fav));
		else
			buttonSaved.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_favourite_detail));
	}

	/**
	 * Reads the updates with the same arguments readUpdates uses, then shows them in a new
	 * adapter; it writes to and reads from the fragment's shared arrayListUpdates field rather
	 * than its own result.
	 */
	public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<Update>> {

		private final Context mContext;
		private int uid;
		private String descr, selectedKeyword;
		InboxFragment fragment;

		public AsyncTaskRunner(InboxFragment context, int uid,
				String whereClauseDescription, String keywordIfAny) {
			this.mContext = context.getActivity().getApplicationContext();
			this.uid = uid;
			this.descr = whereClauseDescription;
			this.selectedKeyword = keywordIfAny;
			this.fragment = context;
		}
		
		@Override
		protected ArrayList<Update> doInBackground(String... params) {
			arrayListUpdates = UpdatesServiceManager.readSpecifiedUpdates(mContext, uid,
					descr, selectedKeyword);
			return arrayListUpdates;
		}

		protected void onPostExecute(ArrayList<Update> result) {
			super.onPostExecute(result);
			// Results of null, zero or one item leave the current list unchanged.
			if (arrayListUpdates == null || arrayListUpdates.size() <= 1)
				return;
			if (myself != null && listView != null) {
				Log.e("********Async On Post execute", "**-*-*--*-*-"
						+ keywordsList.size());

				customListViewAdapter = new CustomUpdatesListAdapter(myself,
						R.layout.list_item, arrayListUpdates);
				if(customListViewAdapter != null){
				listView.setAdapter(customListViewAdapter);
				}

				customListViewAdapter.notifyDataSetChanged();
				// Restores the scroll state saved by the last readUpdates.
				listView.onRestoreInstanceState(state);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Static callback that refreshes myself: it rereads the list, rebuilds the keywords and clears
	 * isAsyncWorking. The parameter hides the field of the same name, so the field is set through
	 * myself: 1 or 0 only after a grid click, otherwise -1.
	 */
	public static void done(boolean isSomethingNew) {
		try {
			if (myself != null) {
				myself.readUpdates();
				myself.initializeKeywordsFilter(false);
				isAsyncWorking = false;

				if (myself.isClickOnGrid())
					myself.isSomethingNew = (isSomethingNew) ? 1 : 0;
				else
					myself.isSomethingNew = -1;
				if (CURRENTLY_DISPLAYING == 1) 
				{
					// In display mode 1 the fresh count for the current keyword is reset to 0.
					InterestsServiceManager.updateInterestWiseFreshNumbers(myself.getActivity(),
							myself.currentSelectedKeyword,
							ProfileServiceManager.getUserIdInSession(myself.getActivity()), 0);
				}
			}
		} catch (Exception e) {
		}
	}

	public void onClickIconInbox(View v){
		
		SharedPreferences scopePrefs = this.getActivity().getApplicationContext().getSharedPreferences("BhramarLogin", 0);
		// HOME defaults to 0 when the preference is missing; the mode becomes 0 only while the
		// list is visible and HOME is 0.
		int home = scopePrefs.getInt("HOME", 0);		
		if(listView.getVisibility() == View.VISIBLE && home == 0){
			CURRENTLY_DISPLAYING = 0;
		}
	}

	private void setCurrentAddressText() {
		// Stays as the network-unavailable text when there is no location, no address or any
		// exception; otherwise becomes locality plus admin area of the first address found.
		String currentAddress = getResources().getString(
				R.string.nw_unavailable);
		try {
			Geocoder geo = new Geocoder(getActivity().getApplicationContext(), Locale.ENGLISH);
			Location mostRecentLocation = GpsTracker.getCurrentLocation(
					getActivity().getApplicationContext(),
					ProfileServiceManager.getUserIdInSession(getActivity()
							.getApplicationContext()));
			List<Address> addresses = geo.getFromLocation(
					mostRecentLocation.getLatitude(),
					mostRecentLocation.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty())
				currentAddress = "You are now at "
						+ addresses.get(0).getLocality() + " "
						+ addresses.get(0).getAdminArea();
		} catch (Exception e) {
		}
		if(textViewLocation != null && currentAddress   != null)
		textViewLocation.setText(currentAddress);
	}

	public void deleteAt(int position) {
		if (arrayListUpdates != null) {
			// position must be between 0 and size-1, or remove throws IndexOutOfBoundsException;
			// the adapter must exist whenever the list is non-null.
			arrayListUpdates.remove(position);
			customListViewAdapter.notifyDataSetChanged();
		}
	}

	public int getIsSomethingNew() {
		return isSomethingNew;
	}

	public void setIsSomethingNew(int isSomethingNew) {
		this.isSomethingNew = isSomethingNew;
	}

	public void setOnClickGrid(boolean isOnClickGrid) {
		this.isOnClickGrid = isOnClickGrid;
	}
	public boolean isClickOnGrid() {
		return isOnClickGrid;
	}
	public CharSequence getSearchText() {
		// Last text passed to filteredData, or null before any search change.
		return s1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu1, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		boolean handled =true;
		// The more-options item opens the host HomeActivity's secondary sliding menu; other items
		// go to the base class.
		if (item.getItemId() == R.id.moreOption) {
			SlidingMenu sm = ((HomeActivity)getActivity()).getSm();
			sm.showSecondaryMenu();
		} 
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
