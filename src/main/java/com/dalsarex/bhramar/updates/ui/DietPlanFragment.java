/*
 * Shows a diet plan as a list of header and item rows, lets an Administrator or Approver rename
 * items, and publishes the list as a MealPlan publication. onCreateView reads the plan list, a
 * Message and an optional title from the arguments, then sets isAddDietPlan and isDoctor. onResume
 * either sorts the supplied plans by id or builds a list from Constants.arrayDiets. In add mode it
 * also puts a list-navigation spinner in the action bar, and choosing an entry refills the list.
 * Save turns arrayListPlans into tagged text with makeXml and posts it through
 * CreatePublicationPostRequestor, and onPause restores the standard action bar.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.DietPlans;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class DietPlanFragment extends BaseFragment implements View.OnClickListener, ActionBar.OnNavigationListener {
	private ListView			listView;
	/**
	 * Rows shown and saved; fillDietPlans replaces the list wholesale, while the edit dialog
	 * renames rows in place.
	 */
	private ArrayList<DietPlans>	arrayListPlans;
	/**
	 * Self-reference used inside the anonymous listeners and handed to the request object.
	 */
	private DietPlanFragment	baseFragment;
	private Message				messages;
	/**
	 * Stays true unless the arguments carry a non-empty plan list; in add mode the title comes
	 * from the message and the plan spinner is shown.
	 */
	boolean						isAddDietPlan	= true;
	private boolean				isDoctor;
	private String				role;
	/**
	 * Suffix stripped from dietPlanTitle in onResume and appended again in the publication title.
	 */
	private static String		PLANS			= " Plan";
	private String				currentDietPlan;
	/**
	 * Index i of this array names the day table at index i of arrayListAllDiets.
	 */
	private String[]			dietPlans		= Constants.dietPlans;
	String						dietPlanTitle	= null;
	/**
	 * Built only when Constants.arrayDiets has exactly as many entries as dietPlans; otherwise it
	 * stays null.
	 */
	private ArrayList<String[][]>	arrayListAllDiets;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diet_plan, null);
		listView = (ListView) view.findViewById(R.id.listView);
		view.findViewById(R.id.buttonSave).setOnClickListener(this);
		baseFragment = this;
		Bundle bundle = getArguments();
		arrayListPlans = (ArrayList<DietPlans>) bundle.getSerializable("Current Diet Plan");
		// A non-empty list means an existing plan is being viewed, so add mode is turned off and
		// the title is read from the arguments.
		if (arrayListPlans != null && arrayListPlans.size() > 0) {
			isAddDietPlan = false;
			dietPlanTitle = bundle.getString(" Add Diet Plan");
		} else {
			view.findViewById(R.id.buttonSave).setOnClickListener(this);
		}
		if (dietPlanTitle == null)
			dietPlanTitle = "Diet Plans";
		messages = (Message) bundle.getSerializable("MyObjDetail");
		role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
		// Only these two roles may edit and save; any other role, including a null one, hides the
		// save button with INVISIBLE, so it keeps its space in the layout.
		if (role != null && ("Administrator".equals(role) || "Approver".equals(role))) {
			isDoctor = true;
		} else {
			isDoctor = false;
			view.findViewById(R.id.buttonSave).setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The add-mode title is the message text before the first colon, so "Breakfast:Oats" gives
		// "Breakfast"; a text made only of colons splits to an empty array and the full text is
		// kept.
		String[] strings = messages.getText().split(":");
		String textbody = messages.getText();
		if (strings.length >= 1)
			textbody = strings[0];
		if (isDoctor && isAddDietPlan) {
			FragmentControl.setTitle(getSherlockActivity(), BaseFragment.decodeString(textbody));
		} else {
			FragmentControl.setTitle(getSherlockActivity(), BaseFragment.decodeString(dietPlanTitle));
			// Dropping the suffix turns "Diabetic Plan" into "Diabetic", so sendToServer can add
			// PLANS back without doubling it.
			if (dietPlanTitle.contains(PLANS))
				dietPlanTitle = dietPlanTitle.replace(PLANS, "");
			currentDietPlan = dietPlanTitle;
		}
		if (isAddDietPlan) {
			ActionBar actionbar = getSherlockActivity().getSupportActionBar();
			actionbar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_LIST);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item_white_text, dietPlans);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_white_text);
			actionbar.setListNavigationCallbacks(spinnerArrayAdapter, this);

		}
		// Supplied plans are shown in ascending diet id order; otherwise the first predefined plan
		// is loaded, which needs arrayListAllDiets to have been built.
		if (arrayListPlans != null && messages != null) {
			Collections.sort(arrayListPlans, new Comparator<DietPlans>() {
				@Override
				public int compare(DietPlans dietPlans, DietPlans dietPlans2) {
					// Equal ids return 0, and Collections.sort is stable, so rows sharing an id
					// keep their incoming order.
					return dietPlans.getDietID() > dietPlans2.getDietID() ? 1
							: (dietPlans.getDietID() < dietPlans2.getDietID() ? -1 : 0);

				}
			});
			setAdopter();
		} else {
			AllDietPlansValues();
			fillDietPlans(arrayListAllDiets.get(0));
			currentDietPlan = dietPlans[0];
		}
	}

	/**
	 * Copies each plan's day table from Constants.arrayDiets, keeping the same order so that
	 * spinner position i selects table i.
	 */
	private void AllDietPlansValues() {
		String[][][] arrayDiets = Constants.arrayDiets;
		if (arrayDiets != null && arrayDiets.length == dietPlans.length) {
			arrayListAllDiets = new ArrayList<String[][]>(dietPlans.length);
			for (int i = 0; i < arrayDiets.length; i++) {
				String[][] strings = arrayDiets[i];
				arrayListAllDiets.add(strings);
			}
		}
	}

	/**
	 * Binds arrayListPlans to a fresh adapter; for editing roles, tapping a non-header row opens a
	 * rename dialog.
	 */
	private void setAdopter() {
		final DietPlanAdoptor dietPlanAdoptor = new DietPlanAdoptor(this, R.layout.fragment_diet_plan, arrayListPlans);
		listView.setAdapter(dietPlanAdoptor);
		dietPlanAdoptor.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (isDoctor) {
					final DietPlans dietPlans = arrayListPlans.get(position);
					if (!dietPlans.isHeader()) {
						System.out.println("" + dietPlans.getDietName());
						final Dialog dialog = new Dialog(baseFragment.getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_diet_plan_edit);
						// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, giving a
						// full-width dialog sized to its content.
						dialog.getWindow().setLayout(-1, -2);
						final EditText editTextDiet = (EditText) dialog.findViewById(R.id.editTextDiet);
						editTextDiet.setText(dietPlans.getDietName());
						editTextDiet.setSelection(editTextDiet.getText().length());
						Button buttonEdit = (Button) dialog.findViewById(R.id.buttonEdit);
						buttonEdit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String dietText = editTextDiet.getText().toString();
								// The row object is renamed in place, so a later save sends the
								// new name, and notifyDataSetChanged redraws it.
								arrayListPlans.get(position).setDietName(dietText);
								dietPlanAdoptor.notifyDataSetChanged();
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Flattens a day table: the first string of each inner array becomes a header row and the rest
	 * become items, with ids counted across all rows. For {{"Day 1","Tea","Toast"},{"Day
	 * 2","Milk"}}, the ids run from 0 to 4 and the headers sit at 0 and 3.
	 */
	private void fillDietPlans(String[][] arrayDays) {
		arrayListPlans = new ArrayList<DietPlans>();
		int dietId = 0;
		for (int i = 0; i < arrayDays.length; i++) {
			for (int j = 0; j < arrayDays[i].length; j++) {
				if (j == 0)
					arrayListPlans.add(new DietPlans(dietId, arrayDays[i][j], true));
				else
					arrayListPlans.add(new DietPlans(dietId, arrayDays[i][j]));
				dietId++;
			}
		}

		setAdopter();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.buttonSave:
			// The save runs only for editing roles.
			if (isDoctor)
				onClickSave();
			break;
		}
	}

	private void onClickSave() {
		String xml = makeXml("MealPlan");
		sendToServer(xml);
	}

	// Each entry is written as id#@#encodedName#@#isHeader inside a numbered tag
	public String makeXml(String xml) {
		StringBuffer buffer = new StringBuffer("<root>");
		try {
			for (int i = 0; i < arrayListPlans.size(); i++) {
				String tag = xml + (i + 1);
				DietPlans plans = arrayListPlans.get(i);
				String value = plans.getDietID() + "#@#" + BaseFragment.encodeString(plans.getDietName()) + "#@#"
						+ plans.isHeader();
				buffer.append("<" + tag + ">").append(value).append("</" + tag + ">");
			}
			System.out.println(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The closing tag is added after the catch, so the root is closed even if building an
		// entry fails partway.
		buffer.append("</root>");
		System.out.println(buffer.toString());
		return buffer.toString();
	}

	/**
	 * Builds a form-encoded createPublication request from session credentials, the message's
	 * order id, the MealPlan category, a title and the xml as details, then starts it with this
	 * fragment.
	 */
	public void sendToServer(String xml) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("orderId", messages.getUpdateOrderId()));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager
					.getUserNameInSession(baseFragment.getActivity())));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager
					.getUserPasswordInSession(baseFragment.getActivity())));
			nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("productName", "Regular"));
			nameValuePairs.add(new BasicNameValuePair("categoryName", "MealPlan"));
			nameValuePairs.add(new BasicNameValuePair("groupNames", null));
			nameValuePairs.add(new BasicNameValuePair("locationName", "0.0-0.0"));
			nameValuePairs.add(new BasicNameValuePair("publicationId", null));
			nameValuePairs.add(new BasicNameValuePair("latlon", "0.0-0.0"));
			// With currentDietPlan set to "Diabetic", the title reads "Now follow this diet plan:
			// Diabetic Plan".
			nameValuePairs.add(new BasicNameValuePair("title", "Now follow this diet plan: " + currentDietPlan
					+ PLANS));
			nameValuePairs.add(new BasicNameValuePair("details", xml));
			nameValuePairs.add(new BasicNameValuePair("status", "1"));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
			CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor(
					"createPublication", formEntity, "application/x-www-form-urlencoded", baseFragment);
			httpGetRequest.execute();
			try {
				formEntity = new UrlEncodedFormEntity(nameValuePairs);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSherlockActivity().getSupportActionBar().setNavigationMode(
				com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * Shows a short toast and pops the back stack, leaving this screen.
	 */
	public void donePublishDietPlans() {
		Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		fillDietPlans(arrayListAllDiets.get(itemPosition));
		currentDietPlan = dietPlans[itemPosition];
		return false;
	}
}
