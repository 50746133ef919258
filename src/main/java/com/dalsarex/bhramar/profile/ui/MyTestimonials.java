/*
 * Shows the signed-in user's testimonials in a list and lets them copy, share, call about or
 * deactivate each one. onCreateView first calls getUpdates, which reads a cached copy from a
 * per-user internal file and records that file in fileName. It then displays the cache and starts
 * an UpdatesGetRequestor that is given this fragment. doneWithTestimonials shows any non-empty
 * list and writes it back to fileName. After a deactivation, doneWithUpdateModify removes the
 * entry and rewrites the file, so getUpdates must have run before either of them writes.
 */
package com.dalsarex.bhramar.profile.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.CDCUpdateStatusChangeRequestor;
import com.dalsarex.bhramar.updates.server.UpdatesGetRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MyTestimonials extends BaseFragment {
	
	/**
	 * Set in onCreate and used by onCreateView and getUpdates to reach the activity, so it must be
	 * assigned before the view is built.
	 */
	private MyTestimonials fragment;
	private CustomTestimonialAdapter customTestimonialAdapter;
	private ListView listViewPosts;
	/**
	 * Target file for every write-back; getUpdates assigns it, and both write paths dereference
	 * it.
	 */
	private File fileName=null;
	private FileInternal fileCache=null;
	/**
	 * List currently backing the adapter; it is replaced by setArrayListUpdate and
	 * doneWithTestimonials, and searched by getUpdatefromPubId.
	 */
	ArrayList<Update> updateList=new ArrayList<Update>();
	public void setArrayListUpdate(ArrayList<Update> arrayListUpdates){
		updateList=arrayListUpdates;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my_posts, container,
				false);
		listViewPosts = (ListView) view.findViewById(R.id.listViewPosts);
		// Cached list first, passed with fromFile=true so an empty or missing cache shows no
		// "nothing to show" dialog before the server answers.
		updateList=getUpdates();
		doneWithTestimonials(updateList, false, true);
		try{
			String remoteJsonUrl=null;
			String uname=ProfileServiceManager.getUserNameInSession(fragment.getActivity());
			String password=ProfileServiceManager.getUserPasswordInSession(fragment.getActivity());
			try {
				// Credentials are URL-encoded before being joined into the query string; if
				// building fails, remoteJsonUrl stays null and is still handed to execute.
				remoteJsonUrl = new StringBuilder("uname="+encodeParam(uname)+"&pwd="+encodeParam(password)+"&providerName=" + Constants.PROVIDER_NAME+"&orderId=-1&categoryName=Testimonial"+"&appKey="+ Constants.APPKEY_ANDROID+"&status=2").toString();
				} catch(Exception e){
				e.printStackTrace();
			}
			// The requestor receives this fragment so the fetched list can be tied back to it.
			UpdatesGetRequestor task = new UpdatesGetRequestor(fragment, "getUpdatesForSpecificParams", "Testimonial",true);
			task.setMessageLoading("Getting remote JSON...");
			task.execute(remoteJsonUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// Enables this fragment's search menu, then sets the title and the up arrow on each
			// resume.
			setHasOptionsMenu(true);
			FragmentControl.setTitle(this.getSherlockActivity(), this
					.getResources().getString(R.string.my_testimonials));
			this.getSherlockActivity().getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);

			// The click listener is attached on every resume, so it replaces any earlier one
			// instead of stacking.
			listViewPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					final Update update = (Update) listViewPosts
							.getItemAtPosition(position);
					try {
						listViewPosts.setSelection(position);
						listViewPosts.setClickable(false);
						listViewPosts.setSelected(true);
						// A dialog opens only for an update with non-empty details; otherwise the
						// tap does nothing beyond the selection calls above.
						if (update != null) {
							if (update.getDetails() != null
									&& !"".equals(update.getDetails())) {
								LayoutInflater inflater = getActivity()
										.getLayoutInflater();
								View customView = inflater.inflate(
										R.layout.dialog_copy_share, null);
								final Dialog customDialog = new Dialog(
										getActivity());

								Button button_cancel = (Button) customView
										.findViewById(R.id.button_cancel);
								Button button_copy = (Button) customView
										.findViewById(R.id.button_copy);
								Button button_share = (Button) customView
										.findViewById(R.id.button_share);
								Button button_delete = (Button) customView
										.findViewById(R.id.button_delete);
								Button button_call = (Button) customView
										.findViewById(R.id.button_call);

								// The call button is made visible only when a phone number is
								// present.
								if (update.getOrderPhone() != null
										&& !"".equals(update.getOrderPhone())) {
									button_call.setVisibility(View.VISIBLE);
								}
								customDialog
										.requestWindowFeature(Window.FEATURE_NO_TITLE);
								customDialog.setContentView(customView);
								// Pins the dialog to the top of the window at full width.
								customDialog.getWindow().getAttributes().gravity = Gravity.TOP
										| Gravity.FILL_HORIZONTAL;

								button_cancel
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												customDialog.dismiss();
											}
										});

								button_delete
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													// Deletion only sends the request; the entry leaves
													// the list later, in doneWithUpdateModify. Failures
													// here are silently ignored.
													deactivateTestimonialUpdate(update
															.getUpdateIdOnServer());
													customDialog.dismiss();
												} catch (Exception e) {
												}
											}
										});

								button_call
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													callContact(update
															.getOrderPhone());
													customDialog.dismiss();
												} catch (Exception e) {
												}
											}
										});

								button_copy
										.setOnClickListener(new View.OnClickListener() {
											@SuppressLint("NewApi")
											@Override
											public void onClick(View v) {
												if (update.getDetails() != null) {
													try {
														// API 10 and below lack ClipData, so the older
														// text-only clipboard is used; newer versions set a
														// plain-text clip labelled "Copy".
														if (Build.VERSION.SDK_INT <= 10) {
															android.text.ClipboardManager clipboard_below = (android.text.ClipboardManager) getActivity()
																	.getSystemService(
																			Context.CLIPBOARD_SERVICE);
															clipboard_below
																	.setText(decodeString(update.getDetails()));
														} else {
															android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
																	.getSystemService(
																			getActivity().CLIPBOARD_SERVICE);
															android.content.ClipData clip = android.content.ClipData
																	.newPlainText(
																			"Copy",
																			decodeString(update
																					.getDetails()));
															clipboard
																	.setPrimaryClip(clip);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												customDialog.dismiss();
											}
										});
								button_share
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Sharing requires the user to be active in the
												// group; otherwise an alert is shown and the dialog
												// stays open.
												if (!ProfileServiceManager
														.isUserActiveInGroup(getActivity()
																.getApplicationContext()))
													Constants
															.showAlert(getActivity());
												else {
													Intent sharingIntent = new Intent(
															Intent.ACTION_SEND);
													sharingIntent
															.setType("text/plain");
													if (MyTestimonials
															.decodeString(update
																	.getDetails()) != null) {
														if (update.getDetails() != null) {
															// Shares the quoted details followed by the author,
															// e.g. details Great and name X give "Great" plus a
															// new line and " - Testimonial by X", passed through
															// decodeString.
															sharingIntent
																	.putExtra(
																			Intent.EXTRA_TEXT,
																			decodeString("\""+update
																					.getDetails()
																					+ "\" \n - Testimonial by "+update.getOrderName()));
															startActivity(Intent
																	.createChooser(
																			sharingIntent,
																			"Share using"));
														}
														// The dialog closes only when the decoded details
														// are non-null.
														customDialog.dismiss();
													}
												}
											}
										});
								customDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){}
		}
	
	public void doneWithTestimonials(ArrayList<Update> result,boolean isProgress, boolean fromFile) {
		try {
			// A non-empty result replaces the list, is persisted, and gets a fresh adapter. On the
			// cache path, this writes the same data back to the file it came from.
			if (result != null && result.size() > 0) {
				updateList = result;
				if (result != null && !result.isEmpty()) {
					//persist the testimonials to disk.
					BaseFragment.writeTestimonialToFile(result, fileName.getAbsolutePath());
				}
				customTestimonialAdapter = new CustomTestimonialAdapter(this, getActivity().getApplicationContext(), result);
				listViewPosts.setAdapter(customTestimonialAdapter);
				customTestimonialAdapter.notifyDataSetChanged();
			} else if(!fromFile && (updateList==null || updateList.size()==0)){
				DialogErrorForAction dialogError = new DialogErrorForAction(
						getActivity(),getResources().getString(R.string.no_testimonials_to_show),
						getResources().getString(R.string.ok));
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialogError.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the cache handle once, keyed by the session user name under a Testimonial folder. If
	 * the folder holds files, file "0" is read. Otherwise the handle for "0" is still fetched so
	 * later writes have a target. Returns null when nothing was read or on any error, which
	 * doneWithTestimonials treats as empty.
	 */
	private ArrayList<Update> getUpdates(){
		ArrayList<Update> datewiseUpdates=null;
		try {
			ArrayList<Update> result=null;
			if(fileCache==null)
				fileCache = new FileInternal(fragment.getActivity(),ProfileServiceManager.getUserNameInSession(fragment.getActivity())+File.separator+ "/" + "Testimonial");
			if(fileCache.listFile()>0){
				fileName = fileCache.getFile(null, "0");
				if (fragment != null && fileName !=null){
					result = readTestimonialFromFile(fileName);
					datewiseUpdates=result;
				}
			} else {
				if (fileCache != null) {
					fileName = fileCache.getFile(null, "0");
				}
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		return datewiseUpdates;
	}
	
		
	
	
	/**
	 * Null passes through as null, and the caller's string concatenation then inserts the text
	 * "null"; otherwise UTF-8 form encoding is used, e.g. "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}
	
	/**
	 * Starts a direct call through a tel: URI; a null number does nothing, and a failure to start
	 * the activity is only printed.
	 */
	private void callContact(String mobileNumber) {
		String phoneNumber;
		if(mobileNumber != null){
			try
		    {		
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				phoneNumber=mobileNumber;
		        callIntent.setData(Uri.parse("tel:" + phoneNumber));
		        startActivity(callIntent);
		    }
		    catch (Exception e){
		    	e.printStackTrace();
		    }
		}
		}
	
	/**
	 * Sends the session credentials, app version and publication id as a form-encoded entity.
	 * pubId is also given to the requestor alongside this fragment, so the completion can identify
	 * which entry to drop.
	 */
	private void deactivateTestimonialUpdate(String pubId) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey",
					"ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("uname",
					ProfileServiceManager.getUserNameInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("pubId",
					pubId));
			nameValuePairs
					.add(new BasicNameValuePair(
							"pwd",
							ProfileServiceManager
									.getUserPasswordInSession(getActivity())));
			// The UrlEncodedFormEntity constructor declares UnsupportedEncodingException, the only
			// exception this method catches.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs);
			CDCUpdateStatusChangeRequestor httpGetRequest = new CDCUpdateStatusChangeRequestor(
					"deactivatePublication", entity,
					"application/x-www-form-urlencoded", fragment, pubId);
			httpGetRequest.execute();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Removes the entry whose server id matches pubId, then rewrites the cache file and rebuilds
	 * the adapter. If no entry matches, remove(null) removes nothing unless the list holds a null,
	 * and the file is still rewritten.
	 */
	public void doneWithUpdateModify(Fragment activity,String pubId) {
		if(updateList!=null){
			updateList.remove(getUpdatefromPubId(pubId));
			//persist the testimonials to disk.
			BaseFragment.writeTestimonialToFile(updateList, fileName.getAbsolutePath());
			customTestimonialAdapter = new CustomTestimonialAdapter(this, getActivity().getApplicationContext(), updateList);
			listViewPosts.setAdapter(customTestimonialAdapter);
			customTestimonialAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Linear scan that returns the first entry with an equal server id, or null if none matches or
	 * there is no list.
	 */
	public Update getUpdatefromPubId(String pubId) {
		if (updateList != null) {
			for (int i = 0; i < updateList.size(); i++) {
				if (updateList.get(i).getUpdateIdOnServer().equals(pubId))
					return updateList.get(i);
			}
		}
		return null;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			// API 10 and below use an EditText action view, and filtering runs only when the
			// keyboard's Done action fires. The menu is cleared first so this fragment's search
			// item is the only one.
			if (Build.VERSION.SDK_INT <= 10) {
				menu.clear();
				inflater.inflate(R.menu.menu_search, menu);
				final EditText editText = (EditText) menu.findItem(R.id.menu_search).getActionView();
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String searchKeyword = editText.getText().toString();
							loadData(searchKeyword);
						}
						// Returning false leaves default editor handling, such as closing the
						// keyboard, in place.
						return false;
					}
					
					private void loadData(String query){
						if(customTestimonialAdapter != null){
							customTestimonialAdapter.getFilter().filter(query.toString());
						}
					}
					
				});
				final MenuItem menuItem = menu.findItem(R.id.menu_search);
				menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Clearing focus on expand keeps the keyboard from opening until the user
						// taps the field.
						editText.clearFocus();
						return true;
					}

				});
			} else {
				// Newer versions use a SearchView that filters on every text change; submit
				// returns false so the view's default submit handling still runs.
				inflater.inflate(R.menu.menu_header_chattrail, menu);
				SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView(); 
				search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}
					
					/**
					 * Filters the list each time the query text changes.
					 * */
					@Override
					public boolean onQueryTextChange(String query) {
						loadData(query);
						return true;
					}
					
					private void loadData(String query){
						// Before any list has been shown the adapter is null, so typing has no
						// effect.
						if(customTestimonialAdapter != null){
							customTestimonialAdapter.getFilter().filter(query.toString());
						}
					}
					
				});
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow hides the soft keyboard first, then acts like the back button.
		case android.R.id.home:
			Constants.hideSoftKeyboard(getActivity());
			(getActivity()).onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
