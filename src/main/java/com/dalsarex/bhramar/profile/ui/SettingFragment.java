/*
 * Shows and edits the signed-in user's settings: ringing, GPS flyby or silent mode, search radius,
 * home page mode and a home location picked on a map. inIt loads the stored Settings once into the
 * field settings and fills the widgets. The seek bar and the map or area pickers write straight
 * into that same object as the user works, while the radio groups are copied into it only when
 * saving. onBackPressed compares the widgets with a fresh read from storage and either asks to
 * save or moves to the conversations screen. Saving pushes the user to the server and the device,
 * stores the settings and resumes the session.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.updates.server.ServiceAutoStarter;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.updates.ui.MapActivity;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingFragment extends BaseFragment implements 
								SeekBar.OnSeekBarChangeListener,View.OnClickListener{

	public static int DEFAULTMODE = 1;	

	public static String hostUrl = Constants.urlSet[0];
	private static String appServerName = Constants.urlSet[1];
	public static String changeUrl = "http://" + hostUrl + appServerName;
	public static String baseUrl = appServerName + "/match/";

	private Spinner citySpinner;
	
	private Spinner cityInternalsSpinner;
	
	public int mode = 0;

	private TextView mProgressText;

	Settings settings = null;

	private SeekBar mSeekBar;

	protected int ring = 1;

	View v;
	
	/**
	 * Request code passed to startActivityForResult for the map picker and matched again in
	 * onActivityResult.
	 */
	private static final int PICK_FROM_MAP = 2;
	
	/**
	 * Coordinates last returned by the map picker or by GPS; 0.0 in both means nothing has been
	 * picked yet, so the stored home location is used instead.
	 */
	private double lat;
	
	private double lon;
	
	/**
	 * Home location in "lat-lon" form, kept equal to the user's home in settings; onBackPressed
	 * compares it with the stored value.
	 */
	protected String selectedlatlon;
	
	private TextView editLocationOnMap;
	
	private TextView textLocationOnMap;
	
	/**
	 * Last seek bar value in kilometres, compared by onBackPressed against the saved radius in
	 * metres.
	 */
	private int progessbar;
	
	/**
	 * Set to true when the settings has been modified. When this flag is set
	 * the user is prompted to save the modified settings. When the user clicks
	 * yes button the modified settings will be saved. When user clicks the no
	 * button the inbox fragment is opened.
	 */
	private boolean isDirty = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		
		v = inflater.inflate(R.layout.activity_setting, container, false);
		
		inIt(v);
		
		return v; 
	}

	private void inIt(View v) {
		try {
			
			// Without a signed-in user there are no settings to read, so the hosting activity is
			// closed and the view is left unfilled.
			if (!ProfileServiceManager.isUserInSession(getActivity())) {
				getActivity().finish();
			} else {
				this.editLocationOnMap = (TextView) v.findViewById(R.id.buttonEditLocationOnMap);
				editLocationOnMap.setOnClickListener(this);
				mProgressText = (TextView) v.findViewById(R.id.textSeekBar);
				
				Button buttonSaveSetting = (Button) v.findViewById(R.id.buttonSaveSetting);
				buttonSaveSetting.setOnClickListener(this);
				// Radius and home location changes made on this screen go straight into this
				// object, so it holds unsaved edits from here on.
				settings = SettingsDataManager.readSettings(getActivity().getApplicationContext(),ProfileServiceManager.getUserIdInSession(getActivity()));
				
				selectedlatlon = settings.getUser().getHomeLatLon();

				// personalize settings
				RadioGroup ringer = (RadioGroup) v.findViewById(R.id.setting_ringing);
				if (settings.getRing() == 1) {
					ringer.check(R.id.ringing_on);
				} else {
					ringer.check(R.id.ringing_off);
				}

				// personalize Flyby / Tap
				RadioGroup frequencyMode = (RadioGroup) v.findViewById(R.id.setting_frequencyMode);
				if (settings.getUseGPS() == 1) {
					frequencyMode.check(R.id.setting_flyby);
				} else {
					frequencyMode.check(R.id.setting_silent);
				}
				this.textLocationOnMap = (TextView) v.findViewById(R.id.textViewLocationOnMap);
				textLocationOnMap.setOnClickListener(this);
				
				if(settings.getUser().getHomeLatLon()!= null && !"".equals(settings.getUser().getHomeLatLon())){
					this.textLocationOnMap.setText("Location is set");
					this.editLocationOnMap.setVisibility(View.VISIBLE);
				}

				// personalize city
				// personalize seek bar
				citySpinner = (Spinner) v.findViewById(R.id.spinner_city);
				citySpinner.setVisibility(View.GONE);
				cityInternalsSpinner = (Spinner) v.findViewById(R.id.spinner_city_internals);
				cityInternalsSpinner.setVisibility(View.GONE);
				mSeekBar = (SeekBar) v.findViewById(R.id.seekBar1);
				// Radius is kept in metres and shown in whole kilometres, so 5500 becomes 5 and
				// the fraction is dropped.
				int distance = (int) (settings.getRadius() / 1000L);
				mSeekBar.setProgress(distance);
				mSeekBar.setOnSeekBarChangeListener(this);
				// setProgress ran before the listener was attached, so this call fills the label,
				// progessbar and radius for the first value; it also rounds the in-memory radius,
				// turning 5500 into 5000.
				onProgressChanged(mSeekBar, distance, false);
				
				//Group or grid mode
				
				RadioGroup appmode = (RadioGroup)v.findViewById(R.id.modeofapp);
				
				// Home page 1 selects group mode; any other value selects grid mode.
				if(settings.getHomePage() == 1){
					appmode.check(R.id.group_mode);
				}
				else{
					appmode.check(R.id.grid_mode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Opens the map picker centred on the last picked point, else on the stored home location
	 * split at its lat-lon hyphen, else on 0.0, 0.0.
	 */
	private void onClickSetLocationOnMap(){
			Intent i = new Intent(getActivity(), MapActivity.class);

			double majorLat = 0.0;
			double majorLon = 0.0;
			// A point counts as picked only when both values are non-zero; otherwise the stored
			// home location is used.
			if (this.lat != 0.0 && this.lon != 0.0) {
				i.putExtra("lat", this.lat);
				i.putExtra("lon", this.lon);
			} else {

				// home location is stored as "lat-lon"
				if(this.settings.getUser().getHomeLatLon() != null && !"".equals(this.settings.getUser().getHomeLatLon())){
					String homeLatLon = this.settings.getUser().getHomeLatLon();
					// A plain split on '-' would also cut at a negative sign, so the separator is
					// found by scanning.
					int sep = latLonSeparator(homeLatLon);
					majorLat = Double.parseDouble(homeLatLon.substring(0, sep));
					majorLon = Double.parseDouble(homeLatLon.substring(sep + 1));
				}
				i.putExtra("lat", majorLat);
				i.putExtra("lon", majorLon);
			}
			startActivityForResult(i, PICK_FROM_MAP);
		
	}	

	/**
	 * Index of the hyphen between lat and lon, skipping a leading sign and exponent signs.
	 */
	private static int latLonSeparator(String latlon) {
		// In "-12.5--45.2" index 5 is returned, giving -12.5 and -45.2; in "1.0E-5-3.0" the hyphen
		// at 4 follows E and is skipped, so 6 is returned.
		for (int k = 1; k < latlon.length(); k++) {
			if (latlon.charAt(k) == '-' && Character.toUpperCase(latlon.charAt(k - 1)) != 'E')
				return k;
		}
		return -1;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled pick leaves everything unchanged.
		if (resultCode != -1)
			return;

		switch (requestCode) {
		case PICK_FROM_MAP:
			// The picker returns its point as "lat,lon" text under the extra HI.
			String latlon = data.getStringExtra("HI");
			if (latlon != null) {
				String[] split = latlon.toString()
						.split(",");
				this.lat = Double.parseDouble(split[0]);
				this.lon = Double.parseDouble(split[1]);
				
				// Stored in the hyphen form that latLonSeparator reads back; the concatenation
				// uses Double.toString, which writes exponent forms for very small values.
				this.selectedlatlon = this.lat +"-"+this.lon;
				settings.getUser().setHomeLatLon(this.selectedlatlon);
				
				if(this.lat != 0.0 && this.lon != 0.0){
					this.textLocationOnMap.setText("Location is set");
					this.editLocationOnMap.setVisibility(View.VISIBLE);
				}

			} else {

				// With no point returned, the current GPS location fills lat and lon only; the
				// stored home location and the labels are not changed.
				Location defaultlatlon = GpsTracker
						.getCurrentLocation(
								getActivity()
										.getApplicationContext(),
								ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));

				this.lat = defaultlatlon
						.getLatitude();
				this.lon = defaultlatlon.getLongitude();
			}
			onResume();
			break;
		default:
			break;
		}
	}
	
	

	public void onClickHomeBtn(View view) {
	}

	private void spinnerLogic() {
	}
	
	/**
	 * Fills the area spinner with listAreaNames and preselects the index at which iteration over
	 * the keys of mapAreaLatlons meets the user's home location; choosing an item looks its name
	 * up in the map and writes that value as the home location.
	 */
	private void initAreaAdapter(final HashMap<String,String> mapAreaLatlons, ArrayList<String> listAreaNames) {
		try {

			int seletedAreaindex = 0;
			int i = 0;
			for (String area : mapAreaLatlons.keySet()) {

				if (mapAreaLatlons.get(area)
						.equals(this.settings.getUser().getHomeLatLon()))
					seletedAreaindex = i;
				i++;
			}

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item, listAreaNames);

			// Drop down layout style - list view with radio button
			dataAdapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			this.cityInternalsSpinner.setAdapter(dataAdapter1);
			this.cityInternalsSpinner.setSelection(seletedAreaindex);
			this.cityInternalsSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							String s = mapAreaLatlons.get(cityInternalsSpinner
									.getSelectedItem().toString());
							selectedlatlon = s;
							settings.getUser().setHomeLatLon(selectedlatlon);
							
						}

						@Override
						public void onNothingSelected(
								AdapterView<?> arg0) {
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Each check below runs only while isDirty is still false, so once a difference is found the
	 * later checks are skipped and the flag stays set for any later press.
	 */
	public void onBackPressed() {
		
		Settings savedSettings = SettingsDataManager.readSettings(getActivity() ,
				ProfileServiceManager.getUserIdInSession(getActivity()));
		
		// personalize settings
		RadioGroup ringer = (RadioGroup) v.findViewById(R.id.setting_ringing);
		// The checked button's position in the group decides the value: the first child means ring
		// 1, any other means 0.
		int ringerIndex = ringer
				.indexOfChild(v.findViewById(ringer
						.getCheckedRadioButtonId()));
		int ringValue = 0;
		if (ringerIndex == 0) {
			ringValue = 1;
		} else {
			ringValue = 0;
		}

		if(!isDirty){
			if(savedSettings.getRing() != ringValue){
				isDirty = true;
			}	
		}
		
		// personalize Flyby / Tap
		RadioGroup frequencyMode = (RadioGroup) v
				.findViewById(R.id.setting_frequencyMode);
		int frequencyIndex = frequencyMode
				.indexOfChild(v.findViewById(frequencyMode
						.getCheckedRadioButtonId()));
		
		if(!isDirty){
			if(savedSettings.getUseGPS() ==  frequencyIndex){
				isDirty = true;
			}	
		}	
		
		//Mode
		RadioGroup appmode = (RadioGroup) v
				.findViewById(R.id.modeofapp);
		int appModeIndex = appmode
				.indexOfChild(v.findViewById(appmode
						.getCheckedRadioButtonId()));
		
		if(!isDirty){
			if(settings.getHomePage() !=  appModeIndex){
				isDirty = true;
			}	
		}	
		// personalize city
		// personalize seek bar
		if(!isDirty){
			// The saved radius is in metres and progessbar in kilometres, so 5 km matches a saved
			// 5000.
			if(savedSettings.getRadius() !=  progessbar*1000 ){
				isDirty = true;
			}	
		}
		
		if(!isDirty){
			// A saved home of null counts as unchanged, whatever selectedlatlon holds.
			if(savedSettings.getUser() != null &&  savedSettings.getUser().getHomeLatLon() != null &&  !savedSettings.getUser().getHomeLatLon().equals(selectedlatlon)){
				isDirty = true;
			}	
		}
		
		if(isDirty){
			showAlertDialog();
		}
		else{
			
			// With nothing changed, the existing conversations fragment is reused by tag, or
			// FragmentControl is given the tag to create it.
			ConversationsOnAPostFragment ibf = (ConversationsOnAPostFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ConversationsOnAPostFragment");
			if(ibf != null) 
				FragmentControl.replaceFragment(getActivity(), ibf, R.id.frameBhramar);
			else
				FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
		}
	}

	
	/**
	 * Yes saves through saveSettings, which also navigates; No drops the edits and shows the
	 * inbox, reusing the fragment found by tag when there is one. The dialog cannot be dismissed
	 * without a choice.
	 */
	private void showAlertDialog() {
		
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.save_deal)
				.setIcon(R.drawable.icon_slider_setting)
				.setMessage("Save Settings ?").setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							saveSettings(v);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						InboxFragment ibf = (InboxFragment) getActivity().getSupportFragmentManager().findFragmentByTag("InboxFragment");
						if(ibf == null) 
							ibf = new InboxFragment();
						
						FragmentControl.replaceFragment(getActivity(), ibf, R.id.frameBhramar);
					}
				}).create().show();
	}
	
	

	/**
	 * Sends a broadcast addressed to ServiceAutoStarter with SETTINGS_CHANGED set to Yes when
	 * start is true and No otherwise; any failure to send is ignored.
	 */
	public static void changeServiceStatus(Context context, boolean start) {
		try {
			Intent notificationIntent = new Intent(context,
					ServiceAutoStarter.class);

			notificationIntent.putExtra("SETTINGS_CHANGED", start ? "Yes"
					: "No");
			context.sendBroadcast(notificationIntent);
		} catch (Exception exc) {
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {

			// The radius is written into settings, in metres, on every change, and before the
			// label is set, so a NotFoundException from the km string still leaves the new radius
			// in place.
			settings.setRadius(progress * 1000);
			mProgressText.setText(" " + progress + " "
					+ getResources().getString(R.string.km));
			this.progessbar = progress;
		} catch (Resources.NotFoundException e) {
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	/**
	 * Copies the three radio groups into settings, then saves and moves to the conversations
	 * fragment. A group whose checked id matches neither button keeps its loaded value. Any
	 * exception shows a short toast instead of navigating.
	 */
	private void saveSettings(View v) {
		try {
			RadioGroup frequencyMode = (RadioGroup) v
					.findViewById(R.id.setting_frequencyMode);
			int modeSelected = frequencyMode.getCheckedRadioButtonId();
			if (modeSelected == R.id.setting_flyby) {
				settings.setUseGPS(1);
			} else if (modeSelected == R.id.setting_silent) {
				settings.setUseGPS(0);
			}

			RadioGroup ringer = (RadioGroup) v
					.findViewById(R.id.setting_ringing);
			int ringerSelected = ringer.getCheckedRadioButtonId();
			if (ringerSelected == R.id.ringing_on) {
				settings.setRing(1);
			} else if (ringerSelected == R.id.ringing_off) {
				settings.setRing(0);
			}
			
			RadioGroup appmode = (RadioGroup) v.findViewById(R.id.modeofapp);
			int appmodeSelected = appmode.getCheckedRadioButtonId();
			if (appmodeSelected == R.id.group_mode) {
				settings.setHomePage(1);
			} else if (appmodeSelected == R.id.grid_mode) {
				settings.setHomePage(0);
			}
			// Radius and home location are already in settings from the seek bar and the pickers,
			// so only the radio groups needed copying above.
			ProfileServiceManager.updateUserOnServerAndDevice(this,
					settings.getUser());
			SettingsDataManager.updateSettings(getActivity()
					.getApplicationContext(), settings);
			
			ConversationsOnAPostFragment ibf = (ConversationsOnAPostFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ConversationsOnAPostFragment");
			if(ibf == null) 
				ibf = new ConversationsOnAPostFragment();
			
			ProfileServiceManager.resumeUserSession(this,ibf,R.id.frameBhramar);
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.network_demodeal_unavail, Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		try {
			
			super.onResume();
			
			// The title is set again on every resume, including the direct call from
			// onActivityResult.
			FragmentControl.setTitle(getSherlockActivity(), getString(R.string.settings));
			
			getActivity().getApplicationContext().getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE).getInt("ISGROUPMEMBER", 0);
			
			homeIconChanging();
		} catch (Exception e) {
		}
	}
	
	
	
	public void homeIconChanging() {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonSaveSetting:
			// The button's parent is used as the root for finding the radio groups, so the button
			// must sit directly in a RelativeLayout that also holds them.
			this.save((RelativeLayout)v.getParent());
			break;
		case R.id.textViewLocationOnMap:
			onClickSetLocationOnMap();
			break;
		case R.id.buttonEditLocationOnMap:
			onClickSetLocationOnMap();
			break;
		
		}
		
	}

	/**
	 * Asks for confirmation of the city first only when the city spinner is enabled, the area
	 * spinner is visible and the city is not Others; No closes the dialog and saves nothing.
	 * Otherwise it saves at once.
	 */
	private void save(final View v) {
		try {
			
			if(this.citySpinner.isEnabled() && (this.cityInternalsSpinner.getVisibility() == View.VISIBLE) &&  (!this.citySpinner.getSelectedItem().equals("Others"))) {

				new AlertDialog.Builder(getActivity()).setTitle(R.string.Attention).setIcon(R.drawable.attention)
				.setMessage(getResources().getString(R.string.alert_city_select) + " " + this.citySpinner.getSelectedItem().toString() + "?").setCancelable(false).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						saveSettings(v);

					}
				}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setCancelable(true).create().show();
			}
			else{
				saveSettings(v);
			}
		} catch (Exception e) {
		}
	}

}
