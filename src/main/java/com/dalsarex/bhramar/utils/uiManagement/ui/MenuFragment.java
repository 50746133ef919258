/*
 * Builds and runs the side menu shown in the sliding drawer. onCreateView inflates the layout and
 * wires the powered-by footer. onResume rebuilds the menu list and installs the item click handler
 * each time the fragment resumes. Which items appear depends on static flags in Constants and on
 * the user's role and order id in the session, so a change there shows on the next resume. A tap
 * is dispatched by comparing the item's title resource id: it either swaps a named fragment into
 * frameBhramar and toggles the sliding menu, or opens a dialog or an external intent.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.layoutManagement.DialogForFeedback;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingFragmentActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.Menu;

import java.util.ArrayList;

public class MenuFragment extends BaseFragment implements OnClickListener {

	/**
	 * Filled with the menu items in onResume; the item click listener reads the tapped Menu back
	 * through this list's adapter.
	 */
	private ListView listMenu;
	/**
	 * Set to this in onResume; the click handlers use it to reach the hosting activity when they
	 * replace fragments.
	 */
	private MenuFragment menuFragment;
	private TextView textPoweredBy, textCompanyName;
	private LinearLayout layoutPoweredBy;
	/**
	 * Set to this in onCreateView; it is passed to the feedback dialog, and donePublishUpdate uses
	 * it to get the activity.
	 */
	private BaseFragment baseFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_fragment, container, false);
		try {
			baseFragment = this;
		} catch (Exception e) {

		}
		listMenu = (ListView) v.findViewById(R.id.listMenu);
		layoutPoweredBy = (LinearLayout) v
				.findViewById(R.id.layoutPoweredBy);
		textPoweredBy = (TextView) v.findViewById(R.id.textPoweredBy);
		textCompanyName = (TextView) v.findViewById(R.id.textPoweredBy_website);
		textCompanyName.setOnClickListener(this);
		// The powered-by footer is made visible and bold only in the group build; otherwise it
		// keeps the visibility the layout gives it.
		if (Constants.isBhramarForGroup) {
			layoutPoweredBy.setVisibility(LinearLayout.VISIBLE);
			textPoweredBy.setTypeface(null, Typeface.BOLD);
			textCompanyName.setTypeface(null, Typeface.BOLD);
		}
		// This replaces the listener set a few lines above, because a View keeps a single click
		// listener; a tap opens the fixed URL in whichever app handles ACTION_VIEW.
		textCompanyName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://vendor.example"));
				startActivity(browserIntent);
			}
		});
		return v;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		menuFragment = this;
		Menu menu = null;
		// The list is rebuilt from scratch on every resume, so the session role and order id read
		// below are current each time the menu is shown.
		ArrayList<Menu> arrayListMenu = new ArrayList<Menu>();
		// menuTitles and imgIds are parallel arrays: entry j of each forms one Menu. Both must
		// keep the same length and order, and a shorter imgIds throws
		// ArrayIndexOutOfBoundsException in the loop.
		int[] menuTitles = { R.string.home, R.string.profile,
				R.string.resources,
				R.string.about_us, R.string.contact_us, R.string.menu_settings,
				R.string.help, R.string.menu_update };

		int[] imgIds = { R.drawable.icon_slider_home, R.drawable.icon_slider_profile,
				R.drawable.icon_slider_resources,
				R.drawable.icon_slider_aboutus, R.drawable.icon_slider_contact_us, R.drawable.icon_slider_setting,
				R.drawable.icon_slider_help, R.drawable.icon_slider_update};

		for (int j = 0; j < menuTitles.length; j++) {
			menu = new Menu();
			menu.setMenuTitles(menuTitles[j]);
			menu.setImgIds(imgIds[j]);
			arrayListMenu.add(menu);
		}

		if (Constants.isFAQ) {

			Menu menu1 = new Menu();
			menu1.setMenuTitles(R.string.faq);
			menu1.setImgIds(R.drawable.icon_slider_faq);
			// Inserts FAQ right after the resources entry found by indexOf, which relies on
			// Menu.equals matching a Menu built from only a title. With resources at index 2 of
			// the eight base items, FAQ lands at index 3. If indexOf returns -1, the item goes to
			// index 0.
			arrayListMenu.add(arrayListMenu.indexOf(new Menu(R.string.resources))+1, menu1);
		}
		if (Constants.feedbackRequired) {
			// Administrators and approvers get My testimonials. Other users get Send testimonial
			// only when the session holds a non-empty order id, and anyone else gets neither.
			String role = ProfileServiceManager
					.getUserRoleInSession(getActivity()
							.getApplicationContext());
			menu = new Menu();
			if (role != null
					&& ("Administrator".equals(role) || "Approver"
							.equals(role))) {
				menu.setMenuTitles(R.string.my_testimonials);
				menu.setImgIds(R.drawable.icon_slider_testimonial);
				// Placed after contact us. With FAQ already inserted, contact us sits at index 5,
				// so this entry lands at index 6; without FAQ it lands at index 5.
				arrayListMenu.add(arrayListMenu.indexOf(new Menu(R.string.contact_us))+1, menu);

			} else if (ProfileServiceManager.getUserOrderIdInSession(getActivity()) != null
					&& !"".equals(ProfileServiceManager
							.getUserOrderIdInSession(getActivity()))) {
				menu.setMenuTitles(R.string.send_testimonial);
				menu.setImgIds(R.drawable.icon_slider_testimonial);
				arrayListMenu.add(arrayListMenu.indexOf(new Menu(R.string.contact_us))+1, menu);
			}

		}
		// Sign out is appended last unless the second entry of Constants.urlSet is exactly
		// "/Geoserve".
		if(!"/Geoserve".equals(Constants.urlSet[1])){
			Menu menu1 = new Menu();
			menu1.setMenuTitles(R.string.sign_out);
			menu1.setImgIds(R.drawable.icon_slider_signout);
			arrayListMenu.add(menu1);
		}

		MenuAdopter menuAdopter = new MenuAdopter(getActivity(),
				R.id.layout_event, arrayListMenu);

		listMenu.setAdapter(menuAdopter);
		menuAdopter.notifyDataSetChanged();
		listMenu.setOnItemClickListener(new OnItemClickListener() {

			private WebView webView;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item is read through the adapter, and each branch below matches on its title
				// resource id, so two items with the same title would take the same branch.
				Menu menu = (Menu) listMenu.getAdapter().getItem(position);
				if (R.string.home == menu.getMenuTitles()) {

					// Each navigation branch swaps the named fragment into frameBhramar and then
					// toggles the sliding menu.
					FragmentControl.replaceFragment(
							menuFragment.getActivity(),
							"ConversationsOnAPostFragment",
							R.id.frameBhramar);
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.toggle();

				} 
				else if (R.string.profile == menu.getMenuTitles()) {

					FragmentControl.replaceFragment(menuFragment.getActivity(),
							"ProfileFragment", R.id.frameBhramar);
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.toggle();

				}
				else if (R.string.resources == menu.getMenuTitles()) {	
						// Inactive users get Constants.showAlert instead of the resources
						// fragment. The toggle statement after the else is outside it and runs
						// either way.
						if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext()))				
						Constants.showAlert(getActivity());
						else
				
						FragmentControl.replaceFragment(menuFragment.getActivity(),
											"HotUpdateFragmentMain", R.id.frameBhramar);
							((SlidingFragmentActivity) getActivity()).getSlidingMenu().toggle();
				}
				else if (R.string.faq == menu.getMenuTitles()) {

					try {
						// FAQ, about us and help each open the custom_alert_dialog layout and load
						// a bundled HTML page from the app assets into its webView121, with
						// JavaScript enabled. Any exception is swallowed, so if a step before show
						// fails, no dialog appears.
						String FAQs = "file:///android_asset/FAQs.html";
						final Dialog dialog = new Dialog(
								((HomeActivity) getActivity()));
						dialog.setContentView(R.layout.custom_alert_dialog);
						dialog.setTitle(getResources().getString(R.string.faq));

						webView = (WebView) dialog
								.findViewById(R.id.webView121);
						WebView view1 = (WebView) dialog
								.findViewById(R.id.webView121);
						view1.setBackgroundColor(Color.WHITE);
						WebSettings webSettings = view1.getSettings();
						webSettings.setJavaScriptEnabled(true);
						view1.loadUrl(FAQs);

						dialog.show();

					} catch (Exception e) {
					}

				} else if (R.string.about_us == menu.getMenuTitles()) {

					try {

						String FAQs = "file:///android_asset/about_us.html";
						final Dialog dialog = new Dialog(
								((HomeActivity) getActivity()));
						dialog.setContentView(R.layout.custom_alert_dialog);
						// The about title puts the version from Constants.APPVERSION in
						// parentheses after the localized title.
						dialog.setTitle(getResources().getString(
								R.string.about_us)
								+ " (Ver. " + Constants.APPVERSION + ")");

						webView = (WebView) dialog
								.findViewById(R.id.webView121);
						WebView view1 = (WebView) dialog
								.findViewById(R.id.webView121);
						view1.setBackgroundColor(Color.WHITE);
						WebSettings webSettings = view1.getSettings();
						webSettings.setJavaScriptEnabled(true);
						view1.loadUrl(FAQs);

						dialog.show();

					} catch (Exception e) {
					}

				}
				else if(R.string.send_testimonial == menu.getMenuTitles()) {  	
					  try
					   {
					      	// The feedback dialog gets the fragment and the localized send label,
					      	// and its window background is made transparent before it is shown.
					      	DialogForFeedback dialogError=new DialogForFeedback(baseFragment,getActivity().getResources().getString(R.string.send));
							dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					   	    dialogError.show();
					   }
					   catch(Exception e){
					  	}				
				}
				else if (R.string.my_testimonials == menu.getMenuTitles()) {
					try{
					FragmentControl.replaceFragment(menuFragment.getActivity(),
							"MyTestimonials", R.id.frameBhramar);
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.toggle();
					}catch(Exception e){}
				}
				else if (R.string.contact_us == menu.getMenuTitles()) {	
					contactUs();						
			}
				else if (R.string.menu_settings == menu.getMenuTitles()) {

					FragmentControl.replaceFragment(menuFragment.getActivity(),
							"SettingFragment", R.id.frameBhramar);
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.toggle();

				} 						
				

				else if (R.string.help == menu.getMenuTitles()) {

					try {
						String FAQs = "file:///android_asset/HelpDiabetes.html";
						final Dialog dialog = new Dialog(
								((HomeActivity) getActivity()));
						dialog.setContentView(R.layout.custom_alert_dialog);
						dialog.setTitle(getResources()
								.getString(R.string.help));

						webView = (WebView) dialog
								.findViewById(R.id.webView121);
						WebView view1 = (WebView) dialog
								.findViewById(R.id.webView121);
						view1.setBackgroundColor(Color.WHITE);
						WebSettings webSettings = view1.getSettings();
						webSettings.setJavaScriptEnabled(true);
						view1.loadUrl(FAQs);

						dialog.show();

					} catch (Exception e) {
					}

				}

				
				else if (R.string.menu_update == menu.getMenuTitles()) {

				   updateApplication();
                    
                    
				} 
				

				else if (R.string.sign_out == menu.getMenuTitles()) {
					signOut();
				}
			}

			 // Opens the store listing for this package through a market: URI, and falls back to
			 // the web store URL when no app handles that scheme.
			 private void updateApplication(){
				 
				 
	                String appPackageName = getActivity().getPackageName();
	                try {
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	                } catch (android.content.ActivityNotFoundException anfe) {
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
	                }
			 }
			/* signout functionality. */
			private void signOut() {
				try {
					// In the confirmation dialog, Yes clears the session and finishes the
					// activity, and No only dismisses. The later setCancelable(true) overrides the
					// earlier false, so the dialog can also be cancelled.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.Attention);
					builder.setIcon(R.drawable.sign_out);
					builder.setMessage(R.string.reallyWantToSignOut)
							.setCancelable(false)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											ProfileServiceManager
													.clearUserSession(getActivity()
															.getApplicationContext());
											getActivity().finish();
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();

										}
									}).setCancelable(true);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

				} catch (Exception e) {
				}

			}
			
			// Offers three ways to make contact: the negative button sends email, the positive
			// button sends SMS and the neutral button places a call. Each goes to the group
			// contact when isBhramarForGroup is set, and to the string resources otherwise.
			private void contactUs() {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						((HomeActivity) getActivity()));
				builder1.setTitle(getResources().getString(
						R.string.contact_us));
				builder1.setIcon(R.drawable.icon_slider_contact_us);
				builder1.setMessage(R.string.msgContactUs);
				
				builder1.setCancelable(true);
				builder1.setNegativeButton(
						R.string.eMail, 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {

										dialog.dismiss();

										// Email needs a connection; when offline, the user gets a
										// toast and no intent is started.
										if (!NetworkConnection
												.isNetworkConnected(getActivity().getApplicationContext())) {
											Toast.makeText(
													getActivity().getApplicationContext(),
													R.string.network_demodeal_unavail,
													Toast.LENGTH_LONG)
													.show();
										} else {
											sendEmail();

										}

									}

									private void sendEmail() {
										try{
											String to ="";
											if(Constants.isBhramarForGroup)
												to = Constants.contactEmailGroup;
											else
												to = getResources().getString(R.string.contactEmail);
											Intent email = new Intent(android.content.Intent.ACTION_SEND);
											email.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { to });
											// The message/rfc822 type limits the chooser to apps
											// that handle email.
											email.setType("message/rfc822");
											startActivity(Intent.createChooser(email,"Choose an Email client :"));
										}
										catch(Exception e){}
									}
								});
				
				builder1.setPositiveButton(
						R.string.SMS, 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
										sendSms();										
									}

									private void sendSms() {
										try{
											String to ="";
											if(Constants.isBhramarForGroup){
												to = Constants.contactPhoneGroup;
											}
											else{
												to = getResources().getString(R.string.contactPhone);
											}
											// Opens the messaging app with the recipient prefilled
											// through the address extra and the mms-sms directory
											// type; failures are swallowed.
											Intent i = new Intent("android.intent.action.VIEW");
											i.putExtra("address", to);
											i.setType("vnd.android-dir/mms-sms");
											startActivity(i);
										}catch(Exception e){}
									}
								});
				
				builder1.setNeutralButton(
						R.string.call, 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {

										dialog.cancel();
										makeCall();
									}

									private void makeCall() {
										// ACTION_CALL places the call directly without a dialer
										// step. It picks the number the same way as SMS.
										Intent intent = new Intent(Intent.ACTION_CALL);
										String to = Constants.isBhramarForGroup ? Constants.contactPhoneGroup
												: getResources().getString(R.string.contactPhone);
										intent.setData(Uri.parse("tel:"+to));
										getActivity().startActivity(intent);
									}
								});
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});

		// When offline, a tap shows a toast. Otherwise it installs LinkMovementMethod, so links in
		// the footer text respond to taps from then on.
		textPoweredBy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					if(!NetworkConnection.isNetworkConnected(getActivity())){
						Toast.makeText(getActivity(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
					} else {
						textPoweredBy.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}catch(Exception e){}
			}
		});
	}

	
	/**
	 * Left empty; a tap on the company name goes to the listener installed later in onCreateView,
	 * which replaced this one.
	 */
	@Override
	public void onClick(View v) {
	}

	
	/**
	 * Toggles the sliding menu and shows the Constants.YAHOO text as a toast. Any failure, such as
	 * a host that is not a SlidingFragmentActivity, is swallowed.
	 */
	public void donePublishUpdate(){
		try{
			((SlidingFragmentActivity) getActivity()).getSlidingMenu().toggle();
			Toast.makeText(baseFragment.getActivity(), Constants.YAHOO, Toast.LENGTH_LONG).show();
		}catch(Exception e){
		}
		
	}
}
