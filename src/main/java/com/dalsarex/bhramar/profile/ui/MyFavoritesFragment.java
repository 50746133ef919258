/*
 * Shows the signed-in user's favourite posts, newest first, and lets the user act on each one.
 * Each resume re-reads the favourites through ChatServiceManager, passes them through
 * onTaskComplete to fill the list, and attaches the tap and long-press handlers. Image posts open
 * a zoomable image dialog with share, favourite, call and message buttons. Text posts open a
 * bottom action list, and a long press opens a copy/share dialog. Favourite changes are posted
 * through saveAsFavorite, and doneWithUnFavorite reloads everything by calling onResume again.
 * onCreateView must run before onResume, because the loaders and uname it sets are used there.
 */
package com.dalsarex.bhramar.profile.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.server.ReportSpamPostRequestor;
import com.dalsarex.bhramar.chat.ui.CustomUpdateMessageAdapter;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.server.GetConversationRequestor;
import com.dalsarex.bhramar.updates.ui.ZoomableImageView;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MyFavoritesFragment extends BaseFragment {

	private ListView listViewPosts;
	private String uname;
	/**
	 * Holds this fragment so the anonymous listeners, where `this` is the listener, can pass it to
	 * GetConversationRequestor and so doneWithUnFavorite can reach it.
	 */
	private MyFavoritesFragment fragment;
	/**
	 * The list currently bound to the adapter, or null after an empty load. Text-row dialogs open
	 * only while it is non-null.
	 */
	private ArrayList<Message> arrayListMessages;
	/**
	 * imageLoaderFriends loads profile pictures in the action list. imageLoaderMessage loads post
	 * images, and its file cache also holds the copies written for sharing.
	 */
	private ImageLoader imageLoaderFriends, imageLoaderMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_my_posts, container, false);
		listViewPosts = (ListView) view.findViewById(R.id.listViewPosts);
		// Both loaders and uname are set here, and the onResume handlers dereference them.
		imageLoaderFriends = new ImageLoader(getActivity()
				.getApplicationContext(), R.drawable.unknown, "friends");
		uname = ProfileServiceManager
				.getUserNameInSession(getActivity().getApplicationContext());
		imageLoaderMessage = new ImageLoader(getActivity()
				.getApplicationContext(), -1, "messages");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The empty catch at the end swallows any exception thrown here, so every step after the
		// failing one is skipped.
		try {
			FragmentControl
					.setTitle(
							getSherlockActivity(),
							getResources().getString(
									R.string.myFavourites));
			setHasOptionsMenu(true);
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Reading on each resume is what makes a return to this screen, or a call to
			// doneWithUnFavorite, show fresh data. The local result goes through the same
			// onTaskComplete path as a server reply, with a null message.
			ArrayList<Message> arrayList = ChatServiceManager
					.readFavoriteMessages(getActivity(),-1);
			onTaskComplete(arrayList, null);
			listViewPosts.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					final Message message = (Message) listViewPosts
							.getItemAtPosition(position);
					try {
						listViewPosts.setSelection(position);
						// The list stays unclickable while the tap is handled and is re-enabled
						// after the image branch.
						listViewPosts.setClickable(false);
						listViewPosts.setSelected(true);
						// Image branch: the row has no date (null or empty) and an image path that
						// is not null and not the literal "null". A row with a date matches
						// neither this branch nor the text branch below, so tapping it only
						// selects it.
						if (message != null
								&& (message.getDate() == null || ""
										.equals(message.getDate()))) {
							if (message.getImagePath() != null
									&& !"null".equals(message.getImagePath())) {
								final Dialog dialog = new Dialog(
										getActivity());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.dialog_image);
								dialog.getWindow().setBackgroundDrawable(
										getResources().getDrawable(
												R.color.transparent));
								final ZoomableImageView imageView = (ZoomableImageView) dialog
										.findViewById(R.id.imageChat);
								RelativeLayout shareLayout = (RelativeLayout)dialog.findViewById(R.id.shareLayout);
								shareLayout.setVisibility(View.VISIBLE);
								// For example, an image path of "p.jpg" gives changeUrl +
								// "/match/p.jpg". The share button uses this same string to locate
								// the cached copy.
								final String url = SettingFragment.changeUrl+"/match/" 
										+ message.getImagePath();
								Button button_share = (Button) dialog.findViewById(R.id.button_share);
								Button button_copy = (Button) dialog.findViewById(R.id.button_copy);
								button_copy.setVisibility(View.GONE);
								Button button_cancel = (Button) dialog.findViewById(R.id.button_cancel);
								Button button_delete = (Button) dialog.findViewById(R.id.button_delete);
								button_delete.setVisibility(View.GONE);
								Button button_message = (Button) dialog.findViewById(R.id.button_message);
								Button button_call = (Button) dialog.findViewById(R.id.button_call);
								final Button button_fav = (Button) dialog.findViewById(R.id.button_fav);
								// The favourite button appears only when the post's server
								// conversation id is not "0".
								if(!"0".equals(message.getConversationIdOnServer())) {
									button_fav.setVisibility(View.VISIBLE);
								}
								// Call and message are offered only on posts by other users. Call
								// also needs a mobile number, and message also needs
								// Constants.HasGroupChat.
								if(!uname.equals(message.getFriendUserName())) {
									if(message.getFriendMobileNumber() != null) {
										button_call.setVisibility(View.VISIBLE);
									}
									if(Constants.HasGroupChat) {
										button_message.setVisibility(View.VISIBLE);
									}
								}
								if("1".equals(message.getFavStatusWithViewer())){
									button_fav.setBackgroundResource(R.drawable.unfav_image);
								}
								button_share.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (!ProfileServiceManager
												.isUserActiveInGroup(getActivity()
														.getApplicationContext())) {
											Constants.showAlert(getActivity());
										} else {
											// A null Uri, for instance when the image is not yet a
											// BitmapDrawable, leaves the dialog open so the user
											// can try again.
											Uri bmpUri = getLocalBitmapUri(imageView, url, message.getMessageIdOnServer());
											if(bmpUri != null) {
												shareImageThroughApp(bmpUri);
												dialog.dismiss();
											}
										}
									}
								});
								
								button_fav.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										 // The checks run in this order: active group member, then
										 // network, then a non-zero server id. A status of "1"
										 // flips to "0" and posts saved=false. A null, empty or
										 // "0" status flips to "1" and posts true. Any other
										 // non-empty value changes nothing, but the dialog still
										 // closes. The local status changes before the server
										 // answers.
										 if(!ProfileServiceManager.isUserActiveInGroup(getActivity()
													.getApplicationContext())) {
											Constants.showAlert(getActivity());
										} else if(!NetworkConnection.isNetworkConnected(getActivity())) {
											Constants.showAlert(getActivity(), R.string.no_network);
										} else if(message.getMessageIdOnServer()==0) {
											Constants.showAlert(getActivity(), R.string.pls_try_after);
										} else if(message.getFavStatusWithViewer() !=null && !"0".equals(message.getFavStatusWithViewer()) && !"".equals(message.getFavStatusWithViewer())) {
											if("1".equals(message.getFavStatusWithViewer())) {
												message.setFavStatusWithViewer("0");
												saveAsFavorite("false", message);
												button_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.unfav_image));
											}
										} else {
											message.setFavStatusWithViewer("1");
											saveAsFavorite("true", message);
											button_fav.setBackgroundDrawable(getResources().getDrawable(R.drawable.fav_image));
										}
										dialog.dismiss();
									}
								});
								
								button_call.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										callContact(message.getFriendMobileNumber());
										dialog.dismiss();
									}
								});
								button_message.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(!ProfileServiceManager.isUserActiveInGroup(getActivity()
														.getApplicationContext())) {
											Constants.showAlert(getActivity());
										} else if (!NetworkConnection.isNetworkConnected(getActivity())){
											Constants.showAlert(getActivity(), R.string.no_network);
										} else if (message != null) {
											// This local uname shadows the field. The query string
											// URL-encodes the user, password and friend name, and
											// the requestor gets the fragment and the message for
											// its callback.
											String uname = ProfileServiceManager
													.getUserNameInSession(getActivity());
											String pwd = ProfileServiceManager
													.getUserPasswordInSession(getActivity()
															.getApplicationContext());
											String remoteJsonUrl = "uname=" + encodeParam(uname) + "&pwd=" + encodeParam(pwd)
													+ "&friendName=" + encodeParam(message.getFriendUserName()) + "&appKey="
													+ Constants.APPKEY_ANDROID;
											GetConversationRequestor getRequester = new GetConversationRequestor(
													fragment, "getConversationBetween", message);
											getRequester.execute(remoteJsonUrl);
										}
										dialog.dismiss();
									}
								});
								button_cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
								dialog.show();
								// The dialog is shown first and the image view is then looked up
								// again in the shown dialog.
								ZoomableImageView _imageView = (ZoomableImageView) dialog
										.findViewById(R.id.imageChat);

								// Local images are decoded straight from the file path. Error is
								// caught as well, so an OutOfMemoryError from a large bitmap is
								// printed instead of ending the app.
								if (message.getIsLocalImage()
										&& message.getImagePath() != null) {
									try {
										File imgFile = new File(
												message.getImagePath());
										if (imgFile.exists()) {
	
											Bitmap myBitmap = BitmapFactory
													.decodeFile(imgFile
															.getAbsolutePath());
											_imageView.setImageBitmap(myBitmap);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} catch (Error e) {
										e.printStackTrace();
									}
								} else {
	
									String _url = SettingFragment.changeUrl+"/match/" 
											+ message.getImagePath();
									// Remote images are cached under "/" plus the server message
									// id, the same key getLocalBitmapUri uses when sharing.
									imageLoaderMessage.DisplayImage(_url,
											_imageView, "/" +message.getMessageIdOnServer(),
											false);
								}
							}
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}

					listViewPosts.setClickable(true);
					
					// These labels also serve as the action keys in showActionList, which compares
					// them by exact text. A status that is neither "0" nor "1", such as null,
					// keeps the "Save" label.
					String favoriteStatus = "Save as your favorite";
					if("0".equals(message.getFavStatusWithViewer())) {
						favoriteStatus = "Save as your favorite";
					} else if("1".equals(message.getFavStatusWithViewer())) {
						favoriteStatus = "Remove as your favorite";
					}
					// Text branch: no date, and an image path that is null, "null" or empty.
					if (message != null
							&& (message.getDate() == null || ""
									.equals(message.getDate()))
							&& ((message.getImagePath() == null || "null"
									.equals(message.getImagePath())) || ""
									.equals(message.getImagePath()))) {
						if (arrayListMessages != null) {
							// Another user's post with a number gets three actions, and one
							// without a number gets two. The user's own post gets only the
							// favourite action, in the self layout.
							if (!uname.equals(message.getFriendUserName())) {
								if (message.getFriendMobileNumber() != null) {
									String [] actions = {"Message Contact",
											"Call Contact", favoriteStatus};
									showActionList(message,actions,false);
								} else {
									String [] actions = {"Message Contact",
											favoriteStatus};
									showActionList(message,actions,false);
								}
							} else {
								String [] actions = {favoriteStatus};
								showActionList(message,actions,true);
							}
						}
					}
				}
			});
			
			listViewPosts.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {
					final Message message = (Message) listViewPosts
							.getItemAtPosition(position);
					// Returns true only when the copy/share dialog was actually shown.
					boolean shown = false;
					try {
						listViewPosts.setSelection(position);
						listViewPosts.setClickable(false);
						listViewPosts.setSelected(true);
						if (message != null
								&& (message.getDate() == null || ""
										.equals(message.getDate()))
								&& ((message.getImagePath() == null || "null"
										.equals(message.getImagePath())) || ""
										.equals(message.getImagePath()))) {
							if (arrayListMessages != null) {
								LayoutInflater li = getActivity()
										.getLayoutInflater();
								View authView = li.inflate(
										R.layout.dialog_copy_share, null);
								final Dialog customDialog = new Dialog(
										getActivity());
								Button button_cancel = (Button) authView
										.findViewById(R.id.button_cancel);
								Button button_copy = (Button) authView.findViewById(R.id.button_copy);
								Button button_share = (Button) authView.findViewById(R.id.button_share);
								Button button_delete = (Button)authView.findViewById(R.id.button_delete);
								button_delete.setVisibility(View.GONE);
								customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								customDialog.setContentView(authView);
								// Pins the dialog to the top of the screen across its full width.
								customDialog.getWindow().getAttributes().gravity =  Gravity.TOP | Gravity.FILL_HORIZONTAL;
								button_cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										customDialog.dismiss();
									}
								});
								button_copy.setOnClickListener(new OnClickListener() {
										@SuppressLint("NewApi")
										@Override
										public void onClick(View v) {
											if(message.getText() != null) {
												try {
												// Up to SDK 10 the copy uses the legacy
												// android.text.ClipboardManager. Later versions use
												// ClipData with android.content.ClipboardManager,
												// which appeared in API 11, hence the NewApi
												// suppression. The text is passed through the
												// inherited decodeString first.
												if (Build.VERSION.SDK_INT <= 10) {
													ClipboardManager clipboard_below = (ClipboardManager) getActivity()
															.getSystemService(
																	Context.CLIPBOARD_SERVICE);
													clipboard_below
															.setText(decodeString(message
																	.getText()));
												} else {
													android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
															.getSystemService(
																	Context.CLIPBOARD_SERVICE);
													ClipData clip = ClipData
															.newPlainText(
																	"Copy",
																	decodeString(message
																			.getText()));
													clipboard
															.setPrimaryClip(clip);
												}
												}catch(Exception e) {
													e.printStackTrace();
												}
											}
											customDialog.dismiss();
											}
									});
								button_share.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (!ProfileServiceManager
												.isUserActiveInGroup(getActivity()
														.getApplicationContext())) {
											Constants.showAlert(getActivity());
										} else {
											
											// Re-reads the row by its captured position; this
											// variable shadows the outer message. The dialog
											// closes only when the decoded text is non-null.
											final Message message = (Message) listViewPosts
													.getItemAtPosition(position);
											Intent sharingIntent = new Intent(Intent.ACTION_SEND);
											sharingIntent.setType("text/plain");
											if(decodeString(message.getText()) != null) {
												if (message.getText() != null) {
													sharingIntent.putExtra(
															Intent.EXTRA_TEXT,
															decodeString(message.getText()));
													startActivity(Intent.createChooser(sharingIntent, "Share using"));
											    }
												customDialog.dismiss();
											}
										}
									}
								});
								customDialog.show();
								shown = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// consumed only when the copy/share dialog opened; other rows keep their tap action
					return shown;
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends a form-encoded POST with the app key, app version, pubId (the server message id),
	 * entityType "1", the session credentials and saved "true" or "false". The request runs
	 * through ReportSpamPostRequestor under the "saveToFavorites" action, with this fragment and
	 * the message passed in. An UnsupportedEncodingException from building the entity is printed,
	 * and nothing is sent.
	 */
	private void saveAsFavorite(String saved, Message message) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",
					Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("pubId", message.getMessageIdOnServer()+""));
			nameValuePairs.add(new BasicNameValuePair("entityType", "1"));
			nameValuePairs.add(new BasicNameValuePair("uname",
							ProfileServiceManager
									.getUserNameInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("pwd",
					ProfileServiceManager
							.getUserPasswordInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("saved", saved));
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
					nameValuePairs);
			ReportSpamPostRequestor reportSpam = new ReportSpamPostRequestor(
					"saveToFavorites", postEntity,
					"application/x-www-form-urlencoded", this,message);
			reportSpam.execute(new String[0]);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void fetchMessageFromServer(int _count) {
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding. For example, "a b&c"
	 * becomes "a+b%26c". If UTF-8 is unavailable, the raw text is returned.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * arrayListMessages ends up aliasing result, so the in-place sort also orders the field. For
	 * example, postedAt values 100, 300, 200 become 300, 200, 100. Collections.sort is stable, so
	 * equal times keep their read order. A null or empty result clears the adapter and the field
	 * and shows the "no favourites" dialog.
	 */
	public void onTaskComplete(ArrayList<Message> result, String message) {
		try {
			if (result != null && result.size()>0) {
				arrayListMessages = new ArrayList<Message>();
				arrayListMessages = result;
				// Newest posts first
				Collections.sort(result, new Comparator<Message>() {
					@Override
					public int compare(Message lhs, Message rhs) {
						long lhs_time = lhs.getPostedAt();
						long rhs_time = rhs.getPostedAt();
						// Compares the values instead of subtracting them, so a long difference is
						// never cast to int and cannot overflow.
						return lhs_time > rhs_time ? -1
								: (lhs_time < rhs_time) ? 1 : 0;
					}
				});
				
				CustomUpdateMessageAdapter customUpdateMessageAdapter = new CustomUpdateMessageAdapter(
						this, getActivity().getApplicationContext(), result);
				listViewPosts.setAdapter(customUpdateMessageAdapter);
				customUpdateMessageAdapter.notifyDataSetChanged();
			} else {
				arrayListMessages = null;
				listViewPosts.setAdapter(null);
				DialogErrorForAction dialogError = new DialogErrorForAction(
						getActivity(),
						getResources().getString(R.string.no_favourites_to_show_1),
						getResources().getString(R.string.ok));
				dialogError.getWindow().setBackgroundDrawable(
						new ColorDrawable(0));
				dialogError.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling onResume directly reruns the whole setup: title, action bar, a fresh read from
	 * storage, and new listeners.
	 */
	public void doneWithUnFavorite() {
		fragment.onResume();
	}
	
	/**
	 * ACTION_CALL needs the CALL_PHONE permission. A SecurityException or any other failure is
	 * printed, and a null number does nothing.
	 */
	private void callContact(String mobileNumber){
        if(mobileNumber!=null){
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                String phoneNumber = mobileNumber;
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
	
	
	/**
	 * Home/up acts as a back press, and the superclass result is still returned.
	 */
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	      switch(item.getItemId()) {
	      case android.R.id.home:
	         getActivity().onBackPressed();
	         break;
	      default:
	         break;
	      }

	      return super.onOptionsItemSelected(item);
	   }
	
	/**
	 * isSelf picks the self layout. For other users it fills a header with the name, the address
	 * when it is not null or "null", and the profile picture from downloadImage, cached under "/"
	 * plus the user name.
	 */
	private void showActionList(final Message message, final String [] actions, boolean isSelf){
	    final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(isSelf){
        	dialog.setContentView(R.layout.alert_listview_self);
        } else{
        	dialog.setContentView(R.layout.alert_listview);
        }
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       
        final ListView list_alert = (ListView)dialog.findViewById(R.id.alert_list);
        Button buttonCancel = (Button)dialog.findViewById(R.id.buttonCancel);
        if(!isSelf){
        	ImageView myImage_profile = (ImageView)dialog.findViewById(R.id.myImage_profile);
        	TextView textViewFriendName = (TextView)dialog.findViewById(R.id.textViewFriendName);
        	textViewFriendName.setText(message.getFriendName());
        	if(message.getFriendAddress()!=null && !"null".equals(message.getFriendAddress())){
        		TextView textViewFriendAddress = (TextView)dialog.findViewById(R.id.textViewFriendAddress);
        		textViewFriendAddress.setVisibility(View.VISIBLE);
        		textViewFriendAddress.setText(message.getFriendAddress());
        	}
        	String _url = SettingFragment.changeUrl + "/match/downloadImage?uname=" + message.getFriendUserName();
    		imageLoaderFriends.DisplayImage(_url, myImage_profile, "/" + message.getFriendUserName());
        }
        // Each tapped row is dispatched by comparing its label text with the literals below, so
        // they must match the labels built in the tap handler.
        list_alert.setAdapter(new ArrayAdapter(getActivity().getApplicationContext(), R.layout.my_textview, actions));
        list_alert.setOnItemClickListener(new OnItemClickListener() {
    	
    	@Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
        	
            String id_alert = (String)list_alert.getItemAtPosition(position);
            if(id_alert.equals("Message Contact")){
            	// These actions check isUserActiveInSession, whereas the image dialog checks
            	// isUserActiveInGroup.
            	if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
                    Constants.showAlert(getActivity());
                } else if(!NetworkConnection.isNetworkConnected(getActivity())){
                		Constants.showAlert(getActivity(),R.string.no_network);
                } else {
                	String uname = ProfileServiceManager
        					.getUserNameInSession(getActivity());
        			String pwd = ProfileServiceManager
        					.getUserPasswordInSession(getActivity().getApplicationContext());
        			String remoteJsonUrl = "uname=" + encodeParam(uname) + "&pwd=" + encodeParam(pwd)
        					+ "&friendName=" + encodeParam(message.getFriendUserName()) + "&appKey="
        					+ Constants.APPKEY_ANDROID;
        			GetConversationRequestor getRequester = new GetConversationRequestor(
        					fragment, "getConversationBetween", message);
        			getRequester.execute(remoteJsonUrl);
                }
            } else if("Save as your favorite".equals(id_alert)) {
            	if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
                    Constants.showAlert(getActivity());
                } else if(!NetworkConnection.isNetworkConnected(getActivity())){
                    Constants.showAlert(getActivity(),R.string.no_network);
                } else {
                    // The local status is set before the request is sent, so the message shows the
                    // new state even if the post fails.
                    message.setFavStatusWithViewer("1");
                    saveAsFavorite("true", message);
                }
            } else if("Remove as your favorite".equals(id_alert)) {
            	if(!ProfileServiceManager.isUserActiveInSession(getActivity().getApplicationContext())){
                    Constants.showAlert(getActivity());
                } else if(!NetworkConnection.isNetworkConnected(getActivity())){
                    Constants.showAlert(getActivity(),R.string.no_network);
                } else {
                    message.setFavStatusWithViewer("0");
                    saveAsFavorite("false", message);
                }
            } else if(id_alert.equals("Call Contact")){
            	callContact(message.getFriendMobileNumber());
            }
            // Every choice closes the sheet, including one that only showed an alert.
            dialog.dismiss();
        }
    });
        
    buttonCancel.setOnClickListener(new OnClickListener() {
    	@Override
		public void onClick(View v) {
			
			dialog.dismiss();
		}
	});
    dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the home-up enabled in onResume, so the next screen starts without it.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * Works only when the view holds a BitmapDrawable, and returns null otherwise or on an
	 * IOException. It asks the loader to display the same url and key again, then writes the
	 * bitmap to the cache file for that url named "/" + id + ".jpg", creating parent folders
	 * first. PNG is lossless, so the quality value 90 has no effect.
	 */
	private Uri getLocalBitmapUri(ImageView chatUserImage, String url, Long messageId) {
	    Uri bmpUri = null;
	    if (chatUserImage.getDrawable() instanceof BitmapDrawable) {
	        BitmapDrawable bmpDrawable = (BitmapDrawable) chatUserImage.getDrawable();
	        Bitmap bmp = bmpDrawable.getBitmap();
	        try {
	        	imageLoaderMessage.DisplayImage(url,chatUserImage,"/"+messageId, false);
				FileCache fileCache = imageLoaderMessage.getFileCache();
				File file = fileCache.getFile(url,"/"+messageId+".jpg");
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		        out.close();
		        bmpUri = Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			} 
	    }
	    return bmpUri;
	}
	private void shareImageThroughApp(Uri bmpUri) {
		Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
	    shareIntent.setType("image/*");
	    getActivity().startActivity(Intent.createChooser(shareIntent, "Share Image"));
	}
}
