/*
 * Shows a list of Friend rows in one of three layouts, chosen by the chkbox and isStartChat flags
 * given at construction: a plain friend row with a role-coloured name, a share row with email and
 * call buttons, or a start-chat row. origarray holds the full list and arrayfrnd the list
 * currently shown. FriendFilter builds arrayfrnd from origarray by matching name or group text,
 * and resetData points arrayfrnd back at the full list. Checkbox changes set each Friend's checked
 * flag and gather those friends in hashSetFriends, which the owning fragment can read or replace.
 * Tapping a user picture opens it in a full-screen zoomable dialog.
 */
package com.dalsarex.bhramar.social.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.updates.ui.ZoomableImageView;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;

/***
 * 
 * @description share and custom of friends list
 */
public class CustomFriendsListAdapter extends ArrayAdapter<Friend> implements
		Filterable {

	/**
	 * The constructor accepts a FriendsFragment or otherwise casts to UpdateDetailFragment, so any
	 * other BaseFragment throws ClassCastException.
	 */
	BaseFragment fragment;
	/**
	 * Hash set used for can restrict the same data again and again for only
	 * friends
	 */
	HashSet<String> frnd = new HashSet<String>();
	/**
	 * Hash set used for can restrict the same data again and again for email
	 */
	HashSet<String> hashSetEmail = new HashSet<String>();
	/**
	 * Hash set used for can restrict the same data again and again for mobile
	 */
	HashSet<String> hashSetMobile = new HashSet<String>();

	/**
	 * Hash set used to store the selected number, email, and friend ID for
	 * SMock share Email
	 */
	public HashSet<Friend> hashSetFriends = new HashSet<Friend>();
	/**
	 * Holds the row built by the latest getView call; each call with a non-null friend inflates a
	 * fresh layout into it.
	 */
	private View v;
	/**
	 * Full list that FriendFilter searches; filtering never changes it.
	 */
	ArrayList<Friend> origarray;
	/**
	 * List the adapter currently shows. It starts as the same object as origarray and is replaced
	 * by filter results.
	 */
	ArrayList<Friend> arrayfrnd;

	private ImageLoader imageLoaderFriends;
	/**
	 * When true, and isStartChat is false, rows use the share layout with a checkbox.
	 */
	private boolean chkbox = false;
	/** under the condition of start chat this is used */
	private boolean isStartChat = false;

	/**
	 * These view fields are reassigned in whichever layout branch runs, so they refer to the most
	 * recently built row.
	 */
	private TextView friendName, textViewMetaDate, friendContact, friendEmail,
			friendNameTitle;
	private Button buttonEmail, buttonContact, buttonDelete;
	private CheckBox checkBox;

	/**
	 * Creates a new <code>CustomFriendsListAdapter</code> instance.
	 * 
	 * @param fragment
	 *            FriendsFragment or UpdateDetailFragment showing the list
	 * @param arrayfrnd
	 *            List of FriendsArray
	 * @param chkbox
	 *            use to manage check box of friends
	 * @param isStartChat
	 *            shows the start chat layout
	 */
	public CustomFriendsListAdapter(BaseFragment fragment,
			ArrayList<Friend> arrayfrnd, boolean chkbox, boolean isStartChat) {
		// ArrayAdapter's own storage stays empty, which is why getCount, getItem and getItemId
		// read arrayfrnd.
		super(fragment.getActivity(), android.R.layout.simple_list_item_1);

		if (fragment instanceof FriendsFragment) {
			FriendsFragment updateFriendFrag = (FriendsFragment) fragment;
			this.fragment = updateFriendFrag;
		} else {
			UpdateDetailFragment updateDetailFriendFrag = (UpdateDetailFragment) fragment;
			this.fragment = updateDetailFriendFrag;
		}
		this.origarray = arrayfrnd;
		this.chkbox = chkbox;
		this.isStartChat = isStartChat;

		// Both fields start on the same list object; only the filter gives arrayfrnd a different
		// list.
		this.arrayfrnd = arrayfrnd;
		// A single loader is created per adapter and used by every row.
		imageLoaderFriends = new ImageLoader(fragment.getActivity()
				.getApplicationContext(), R.drawable.unknown, "friends");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter() {
		// Creates the filter once and reuses it on later calls.
		if (this.friendFilter == null) {
			this.friendFilter = new FriendFilter();
		}
		return this.friendFilter;
	}

	public void filterFriends(CharSequence namePattern) {
		// Filtering is asynchronous: performFiltering runs on a worker thread, and publishResults
		// applies the result on the UI thread.
		getFilter().filter(namePattern);
	}

	Filter friendFilter;

	@Override
	public int getCount() {
		return this.arrayfrnd.size();
	}

	@Override
	public Friend getItem(int position) {
		return this.arrayfrnd.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Friends that are equal by hashCode get the same row id.
		return this.arrayfrnd.get(position).hashCode();
	}

	public void resetData() {
		// Does not call notifyDataSetChanged, so the caller must refresh the list afterwards.
		arrayfrnd = origarray;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Declared final so the click and check listeners below can capture this row's friend.
		final Friend _friend = arrayfrnd.get(position);
		if (_friend != null) {

			// Layout choice: both flags false gives the plain row; chkbox true with isStartChat
			// false gives the share row; isStartChat true gives the chat row whatever chkbox is.
			if (!chkbox&&!isStartChat) {

				v = inflater.inflate(R.layout.list_view_friend, null);
				friendName = (TextView) v.findViewById(R.id.friendName);
				textViewMetaDate = (TextView) v
						.findViewById(R.id.textViewMetaDate);
				friendNameTitle = (TextView) v
						.findViewById(R.id.friendNameTitle);
				buttonDelete = (Button) v.findViewById(R.id.buttonDelete);

				ImageView imageViewUser = (ImageView) v
						.findViewById(R.id.imageViewUser);

				imageViewUser.setOnClickListener(new MyOnClickListener(
						imageViewUser));

				final String mobileNo = _friend.getMobileNumber();
				final String emailId = _friend.getEmailAddress();
				final String education = _friend.getEducation();
				final String profession = _friend.getProfession();
				final boolean myFriend = _friend.isGroup();
				final String groupInfo = _friend.getGroupInfo();

				if (groupInfo != null) {
					friendNameTitle.setText(groupInfo);
				}

				friendName.setText(_friend.getFriendName());
				String friendRole = _friend.getFriendRole();
				String roleColor;

				// friendRole must not be null, since a switch on a null String throws
				// NullPointerException.
				switch (friendRole) {
				// Publisher gets one colour, Administrator and Approver share another, and any
				// other role stays black.
				case "Publisher":
					roleColor = "#50cb90";
					break;
				case "Administrator":
				case "Approver":
					roleColor = "#0101DF";
					break;
				default:
					roleColor = "#000000";
					break;
				}
				friendName.setTextColor(Color.parseColor(roleColor));

				// The button is hidden in this layout, although a delete listener is still
				// attached further down.
				buttonDelete.setVisibility(View.GONE);

				// The literal text "null" counts as missing, as does empty text. Education "BSc"
				// with profession "Engineer" shows "BSc,Engineer". A missing profession hides the
				// whole line, even if education was appended.
				if (education != null && !("".equals(education))
						&& !("null".equals(education))) {
					textViewMetaDate.append(education + ",");
				}

				if (profession != null && !("".equals(profession))
						&& !("null".equals(profession))) {
					textViewMetaDate.append(profession);
				} else {
					textViewMetaDate.setVisibility(View.GONE);
				}

				// The picture URL is the configured base URL followed by the download path and the
				// friend's user name.
				String _url = SettingFragment.changeUrl
						+ "/match/downloadImage?uname="
						+ _friend.getUserName();
				imageLoaderFriends.DisplayImage(_url, imageViewUser, "/"
						+ _friend.getUserName(), false);

			} else if (chkbox && !isStartChat) {
				v = inflater.inflate(R.layout.list_view_share_sms_email, null);
				friendName = (TextView) v.findViewById(R.id.friendName);
				textViewMetaDate = (TextView) v
						.findViewById(R.id.textViewMetaDate);
				friendContact = (TextView) v.findViewById(R.id.textViewContact);
				friendEmail = (TextView) v.findViewById(R.id.textViewEmail);

				buttonEmail = (Button) v.findViewById(R.id.buttonEmail);
				buttonContact = (Button) v.findViewById(R.id.buttonContact);

				checkBox = (CheckBox) v.findViewById(R.id.checkBox);
				ImageView imageViewUser = (ImageView) v
						.findViewById(R.id.imageViewUser);
				imageViewUser.setOnClickListener(new MyOnClickListener(
						imageViewUser));

				final String mobileNo = _friend.getMobileNumber();
				final String emailId = _friend.getEmailAddress();
				final String education = _friend.getEducation();
				final String profession = _friend.getProfession();
				String groupInfo = _friend.getGroupInfo();

				// A name X with group Y is shown as X, then a line break, then "(Y)"; a missing
				// group adds nothing.
				if (groupInfo != null && !("".equals(groupInfo))
						&& !("null".equals(groupInfo))) {
					groupInfo = "\n(" + _friend.getGroupInfo() + ")";
				} else {
					groupInfo = "";
				}

				friendName.setText(_friend.getFriendName() + groupInfo);

				// A missing mobile number hides both the number and the call button; a missing
				// email hides the address and the email button.
				if (mobileNo != null && !("".equals(mobileNo))
						&& !("null".equals(mobileNo))) {
					friendContact.setText(mobileNo);
				} else {
					friendContact.setVisibility(View.GONE);
					buttonContact.setVisibility(View.GONE);
				}
				if (emailId != null && !("".equals(emailId))
						&& !("null".equals(emailId))) {
					friendEmail.setText(emailId);
				} else {
					friendEmail.setVisibility(View.GONE);
					buttonEmail.setVisibility(View.GONE);
				}

				if (education != null && !("".equals(education))
						&& !("null".equals(education))) {
					textViewMetaDate.append(education + ",");
				}

				if (profession != null && !("".equals(profession))
						&& !("null".equals(profession))) {
					textViewMetaDate.append(profession);
				} else {
					textViewMetaDate.setVisibility(View.GONE);
				}

				String urlImage = SettingFragment.changeUrl
						+ "/match/downloadImage?uname="
						+ _friend.getUserName();
				imageLoaderFriends.DisplayImage(urlImage, imageViewUser,
						"/" + _friend.getUserName());
			}
			// chat section
			else if (isStartChat) {
				// The start-chat row has a name, meta line, checkbox and picture, but no contact
				// buttons.
				v = inflater.inflate(R.layout.list_view_start_chat, null);
				friendName = (TextView) v.findViewById(R.id.friendName);
				textViewMetaDate = (TextView) v.findViewById(R.id.textViewMetaDate);

				checkBox = (CheckBox) v.findViewById(R.id.checkBox);
				ImageView imageViewUser = (ImageView) v.findViewById(R.id.imageViewUser);
				imageViewUser.setOnClickListener(new MyOnClickListener(imageViewUser));

				final String education = _friend.getEducation();
				final String profession = _friend.getProfession();
				String groupInfo = _friend.getGroupInfo();

				if (groupInfo != null && !("".equals(groupInfo)) && !("null".equals(groupInfo))) {
					groupInfo = "\n(" + _friend.getGroupInfo() + ")";
				} else {
					groupInfo = "";
				}

				friendName.setText(_friend.getFriendName() + groupInfo);

				if (education != null && !("".equals(education)) && !("null".equals(education))) {
					textViewMetaDate.append(education + ",");
				}

				if (profession != null && !("".equals(profession)) && !("null".equals(profession))) {
					textViewMetaDate.append(profession);
				} else {
					textViewMetaDate.setVisibility(View.GONE);
				}

				String urlImage = SettingFragment.changeUrl + "/match/downloadImage?uname="
						+ _friend.getUserName();
				imageLoaderFriends.DisplayImage(urlImage, imageViewUser, "/" + _friend.getUserName());
			}

			// Rows are freshly inflated and start unchecked, so only a true state needs restoring.
			// Setting it before the listener is attached keeps the listener from firing for this
			// restore.
			if (checkBox != null) {
				if (_friend.getChecked()) {
					checkBox.setChecked(true);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								try {
									// Both branches add the friend, so the set gathers every
									// friend that was toggled, and each friend's checked flag
									// records its final state.
									if (isChecked == true) {
										_friend.setChecked(true);
										hashSetFriends.add(_friend);
									} else {
										_friend.setChecked(false);
										hashSetFriends.add(_friend);
									}
								} catch (Exception e) {
								}
							}
						});
			}

			// Opens a confirmation dialog; choosing yes passes the row's friend and position to
			// the owning fragment's delete, then redraws the list.
			if (buttonDelete != null) {

				buttonDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											fragment.getActivity());
									alertDialogBuilder
											.setTitle(
													fragment.getActivity()
															.getResources()
															.getString(
																	R.string.alert_delete_friend))
											.setIcon(R.drawable.delete);
									alertDialogBuilder
											.setMessage(
													fragment.getActivity()
															.getResources()
															.getString(
																	R.string.DeleteFriend))
											.setCancelable(false)
											.setPositiveButton(
													fragment.getActivity()
															.getResources()
															.getString(R.string.yes),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															// arrayfrnd is read when yes is pressed, so the
															// friend comes from the list shown at that moment,
															// at the position captured when the row was built.
															if (fragment instanceof FriendsFragment) {
																((FriendsFragment) fragment)
																		.delete(
																				arrayfrnd
																						.get(position),
																				position);
															}
															if (fragment instanceof UpdateDetailFragment) {
																((UpdateDetailFragment) fragment)
																		.delete(
																				arrayfrnd
																						.get(position),
																				position);
															}

															notifyDataSetChanged();
														}
													})
											.setNegativeButton(
													fragment.getActivity()
															.getResources()
															.getString(R.string.no),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									AlertDialog alertDialog = alertDialogBuilder
											.create();
									alertDialog.show();
								} catch (Resources.NotFoundException e) {
								}
							}
						});
			}
			if (buttonEmail != null) {
				buttonEmail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads the address at click time from the captured friend.
								sendEmail(_friend.getEmailAddress());
							}
						});
			}
			if (buttonContact != null) {
				buttonContact.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendMessage(_friend.getMobileNumber());
							}
						});
			}

		}
		// A non-focusable row lets the ListView keep handling item clicks even though the row
		// holds buttons and a checkbox.
		v.setFocusable(false);
		return v;
	}

	private void sendEmail(String emailAddress) {
		// ACTION_SEND with the message/rfc822 type, wrapped in a chooser, lets the user pick a
		// mail app, with the address prefilled as the recipient.
		Intent intentEmail = new Intent(Intent.ACTION_SEND);
		intentEmail.putExtra(Intent.EXTRA_EMAIL,
				new String[] { emailAddress });
		intentEmail.setType("message/rfc822");
		fragment.getActivity().startActivity(
				Intent.createChooser(intentEmail, "Choose an email provider :"));
	}

	private void sendMessage(String mobileNumber) {
		// ACTION_CALL places the call directly rather than opening the dialer, and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + mobileNumber));
		fragment.getActivity().startActivity(intent);
	}

	@SuppressLint("DefaultLocale")
	private class FriendFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			try {
				// A null or empty pattern returns origarray itself as the result.
				if (constraint == null || constraint.length() == 0) {
					results.values = origarray;
					results.count = origarray.size();
				} else {

					ArrayList<Friend> updateList = new ArrayList<Friend>();

					// Matching is case-insensitive on name or group. For example, "alp" matches the
					// group "Team Alpha".
					for (Friend f : origarray) {
						if ((f.getFriendName() != null && f.getFriendName()
								.toUpperCase()
								.contains(constraint.toString().toUpperCase()))
								|| (f.getFriendGroup() != null && f
										.getFriendGroup()
										.toUpperCase()
										.contains(
												constraint.toString()
														.toUpperCase()))) {
							updateList.add(f);
						}

						// The result is overwritten after each friend, so after the loop it holds
						// the full match list. If origarray is empty the result stays unset, with
						// a count of 0.
						results.values = updateList;
						results.count = updateList.size();

					}
				}
			} catch (Exception e) {
			}

			// Any exception is swallowed, and whatever the results held at that point is returned.
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				// A zero count shows a fresh empty list; for example, a pattern that matches no
				// name or group empties the list.
				arrayfrnd = results.count == 0 ? new ArrayList<Friend>() : (ArrayList<Friend>) results.values;
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	public HashSet<Friend> getHashSetFriends() {
		// Returns the live set rather than a copy, so later checkbox changes show up in it.
		return hashSetFriends;
	}

	public void setHashSetFriends(HashSet<Friend> hashSetFriends) {
		// Checkbox changes made after this call are added to the new set.
		this.hashSetFriends = hashSetFriends;
	}

	/** Shows the tapped user picture full screen unless it is the placeholder. */
	class MyOnClickListener implements View.OnClickListener {
		ImageView userImage;

		public MyOnClickListener(ImageView userImage) {
			this.userImage = userImage;
		}

		@Override
		public void onClick(View v) {
			try {
				// A drawable that is not a BitmapDrawable throws ClassCastException here, which
				// the catch below prints.
				Bitmap bitMap = ((BitmapDrawable) userImage
						.getDrawable()).getBitmap();
				Log.e("bm image", "" + bitMap);

				// Drawables loaded from the same resource share a constant state, so a picture
				// still showing the unknown drawable matches here and no dialog opens.
				if ((bitMap != null)
						&& (userImage.getDrawable()
								.getConstantState() != fragment
								.getActivity().getResources()
								.getDrawable(R.drawable.unknown)
								.getConstantState())) {
					Dialog dialog = new Dialog(
							fragment.getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_image);
					// The fullscreen flag together with match-parent layout makes the dialog cover
					// the whole screen.
					dialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					dialog.getWindow().setLayout(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
					dialog.show();

					ZoomableImageView image = (ZoomableImageView) dialog
							.findViewById(R.id.imageChat);
					// The zoomable view comes from the dialog_image layout set above and receives
					// the tapped picture's bitmap.
					image.setImageBitmap(bitMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
