/*
 * Shows the signed-in user's profile screen. It reads the stored user and the session role, fills
 * in the name, email, photo and friend counts, and hides or shows sections based on the role and
 * build flags. Taps on the screen's views go through onClick, which leads to navigation in the
 * main frame, a change-password dialog, a pending-requests fetch, a contact picker or a share
 * chooser. The password update and the pending-request fetch run asynchronously and report back
 * through the two onTaskComplete overloads to mySelf, which onResume sets. The contact picker
 * returns through onActivityResult, which saves the picked contact as a friend and redraws the
 * screen.
 */
package com.dalsarex.bhramar.profile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.group.server.GroupServiceManager;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.data.FriendDataManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.model.FriendRequest;
import com.dalsarex.bhramar.social.server.FriendServiceManager;
import com.dalsarex.bhramar.social.server.GetFriendRequestsGetRequester;
import com.dalsarex.bhramar.social.ui.CustomSearchResultAdapter;
import com.dalsarex.bhramar.updates.ui.ZoomableImageView;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for every view registered in onCreateView and
 * initDataOnScreen, so a new clickable view needs both a setOnClickListener call and a branch in
 * onClick.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	MyPostsFragment myPostsFragment;
	ImageButton buttonTab;
	/**
	 * Reference to this fragment that is passed to server calls as their result callback; it is
	 * assigned only in onResume, so it is null until the fragment first resumes.
	 */
	ProfileFragment mySelf;
	/**
	 * User record read from the device store in onCreateView; the password dialog changes its
	 * password in place, and the image, dialog and destroy code read its image path.
	 */
	User user = null;
	ImageView imageView;
	/**
	 * Change-password dialog; onTaskComplete(User, String) dismisses it, so it must already be set
	 * when an update result arrives.
	 */
	private Dialog dialog;
	private EditText editTextOldPass;
	private TextView editTextNewPass;
	private EditText editTextConformPass;
	/**
	 * Trimmed values captured when the confirm button is pressed; oldPass is also used to put the
	 * user's password back when the server update throws.
	 */
	private String oldPass = null;
	private String newPass = null;
	private String conformPass = null;
	/**
	 * Session role string, read in onCreateView before initDataOnScreen, which branches on it.
	 */
	private String role;
	/**
	 * Set only in the Administrator or Approver branch of initDataOnScreen; it chooses which
	 * invitation text the share intent carries.
	 */
	private boolean isDoctor;

	/**
	 * Request code for the contact picker, matched in onActivityResult; the share chooser uses
	 * 321, which has no case there.
	 */
	private static final int PICK_REQUEST = 2;

	public ProfileFragment() {
	}

	/**
	 * Inflates the layout and wires the click listeners, then returns null when no user is in
	 * session, so the fragment has no view in that case. Any exception also gives null. Texts and
	 * visibility are filled in only when a stored user is found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		try {

			v = inflater.inflate(R.layout.fragment_my_profile, container,
					false);

			v.findViewById(R.id.textViewEdit).setOnClickListener(this);
			v.findViewById(R.id.textChangePassword).setOnClickListener(this);
			// In group builds the change-password link is made INVISIBLE, so it keeps its space in
			// the layout, while the pending and add-friend rows below are removed with GONE.
			if (Constants.isBhramarForGroup)
				v.findViewById(R.id.textChangePassword).setVisibility(
						View.INVISIBLE);

			v.findViewById(R.id.onClickEditBtn).setOnClickListener(this);
			v.findViewById(R.id.onClickInviteFriends).setOnClickListener(this);
			v.findViewById(R.id.pendingFriend).setOnClickListener(this);
			v.findViewById(R.id.layout_myFriends).setOnClickListener(this);
			v.findViewById(R.id.layout_addFriends).setOnClickListener(this);
			v.findViewById(R.id.layout_pokeFriends).setOnClickListener(this);

			// Kept as local references so the group-build check below can hide them.
			RelativeLayout layout_pendingFriends = (RelativeLayout) v
					.findViewById(R.id.layout_pendingFriends);
			layout_pendingFriends.setOnClickListener(this);
			RelativeLayout layout_addFriends = (RelativeLayout) v
					.findViewById(R.id.layout_addFriends);
			layout_addFriends.setOnClickListener(this);

			if (Constants.isBhramarForGroup) {
				layout_pendingFriends.setVisibility(View.GONE);
				layout_addFriends.setVisibility(View.GONE);
			}

			if (!ProfileServiceManager.isUserInSession(getActivity())) {
				return null;
			}

			myPostsFragment = new MyPostsFragment();
			// The user is looked up by the session user name; a null result leaves the layout with
			// its default texts.
			user = ProfileDataManager.readUser(getActivity()
					.getApplicationContext(),
					ProfileServiceManager.getUserNameInSession(getActivity()),
					null);
			// Read before initDataOnScreen because its role branches depend on this field.
			role = ProfileServiceManager
					.getUserRoleInSession(getActivity().getApplicationContext());

			if (user != null) {
				initDataOnScreen(v, user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return v;
	}

	public void onClickHomeBtn(View v) {

	}

	public void onClickMyAction(View v) {

	}

	/**
	 * Replaces the main frame with the friends screen by name; several onClick branches share
	 * this.
	 */
	private void onClickMyFriend() {

		FragmentControl.replaceFragment(getSherlockActivity(),
				"FriendsFragment", R.id.frameBhramar);
	}

	public void onClickFriend(View view) {
		FragmentControl.replaceFragment(getSherlockActivity(),
				"FriendsFragment", R.id.frameBhramar);
	}

	/**
	 * Opens the profile editor in StepEdit mode only when a network connection exists; otherwise
	 * it shows a long no-connection toast.
	 */
	private void onClickEditBtn() {
		
		if(!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext())){
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.alert_no_connection, Toast.LENGTH_LONG).show();
		}else{
		FragmentControl.replaceFragment(getSherlockActivity(),
				"ProfileEditFragment", R.id.frameBhramar);
	
		ProfileEditFragment.mode = "StepEdit"; }

	}

	/**
	 * Fills the screen from user and the session values. The whole body sits in one try, so any
	 * Exception or Error is printed and every later step is skipped, leaving those views as they
	 * were.
	 */
	private void initDataOnScreen(final View v, final User user) {
		try {
			if (user == null) {
				return;
			}
			TextView textFullName = (TextView) v
					.findViewById(R.id.edit_name_profile);
			TextView textProfession = (TextView) v
					.findViewById(R.id.edit_profession_profile);
			TextView textEmail = (TextView) v
					.findViewById(R.id.edit_email_profileEdit);
			TextView textViewChangePassword = (TextView) v
					.findViewById(R.id.textChangePassword);
			buttonTab = (ImageButton) v.findViewById(R.id.iconMyProfile);

			imageView = (ImageView) v.findViewById(R.id.myImage_profile);
			imageView.setOnClickListener(this);
			v.findViewById(R.id.imageViewDiet).setOnClickListener(this);
			v.findViewById(R.id.imageViewExercise).setOnClickListener(this);
			v.findViewById(R.id.imageViewFavorites).setOnClickListener(this);
			v.findViewById(R.id.imageViewFavoritesDr).setOnClickListener(this);

			String mentor = ProfileServiceManager.getUserMENTORNameInSession(getActivity());
			String agents = ProfileServiceManager.getUserAGENTNameInSession(getActivity());

			
			// The session may hold the literal text null; both that and a real null become an
			// empty string, so later tests only need to check for empty.
			if (mentor == null || ("null")
					.equals(mentor)){
			
			mentor = "";}
			if (agents == null || ("null")
					.equals(agents))
				agents = "";

			String profession = "";
			if (user.getProfession() != null && !("null").equals(user.getProfession()))
					profession = user.getProfession();
			
			// With no mentor only the doctor line is built; for example, agents "X" gives "Your
			// doctor: X". Otherwise the mentor and doctor lines are joined by a newline.
			if (mentor != null && ("").equals(mentor))
				profession = "Your doctor: " + agents;
			else
				profession = "Your mentor: " + mentor
						+ "\n" + "Your doctor: " + agents;
			

			// Without a usable first name the name view is hidden; the last name is appended
			// afterwards, and the joined name is shown only as the greeting in the viewer branch.
			String fullName = user.getName();
			
			if (fullName != null && !("").equals(fullName) && !("null").equals(fullName)){
				textFullName.setText(fullName);
			}else{ textFullName.setVisibility(View.GONE);}
			
			if (user.getLastName() != null && !("null").equals(user.getLastName()))
					fullName = fullName + " " + user.getLastName();
			
			// The role decides the layout. Administrator or Approver hides the viewer section,
			// shows the doctor favourites icon and sets isDoctor. A Publisher without an order id
			// gets the same layout but not isDoctor. A Viewer, or anyone with an order id, sees
			// the mentor/doctor text and a greeting. Any other role hides the profession and
			// friends rows and makes the viewer section invisible while it keeps its space.
			if (role != null && ("Administrator").equals(role)|| ("Approver").equals(role)) {

				v.findViewById(R.id.layoutViewer).setVisibility(View.GONE);
				v.findViewById(R.id.imageViewFavoritesDr).setVisibility(
						View.VISIBLE);
				textProfession.setVisibility(View.GONE);

				isDoctor = true;
			} else if(role != null && ("Publisher").equals(role) && ProfileServiceManager.getUserOrderIdInSession(getActivity())==null){

				v.findViewById(R.id.layoutViewer).setVisibility(View.GONE);
				v.findViewById(R.id.imageViewFavoritesDr).setVisibility(
						View.VISIBLE);
				textProfession.setVisibility(View.GONE);
				
			}else if (role != null && (("Viewer").equals(role)|| ProfileServiceManager.getUserOrderIdInSession(getActivity())!=null)) {
				textProfession.setText(profession);
				if (fullName != null && !("").equals(fullName) && !("null").equals(fullName)){
					textFullName.setText(" Dear " + fullName);
				}else{ textFullName.setVisibility(View.GONE);	}
				// In diet or exercise builds the viewer section stays unless the session has no
				// agent name; in other builds this branch swaps it for the doctor favourites icon.
				boolean isCaloryOrExondered = (Constants.isDiet||Constants.isExercise);
				if (isCaloryOrExondered) {
					String agentName = ProfileServiceManager
							.getUserAGENTNameInSession(getActivity());
					if (agentName == null || ("").equals(agentName)
							|| ("null").equals(agentName)) {
						v.findViewById(R.id.layoutViewer).setVisibility(
								View.GONE);
						v.findViewById(R.id.imageViewFavoritesDr)
								.setVisibility(View.VISIBLE);
					}
				} else {
					v.findViewById(R.id.layoutViewer)
							.setVisibility(View.GONE);
					v.findViewById(R.id.imageViewFavoritesDr).setVisibility(
							View.VISIBLE);
				}
				// The my-friends row is kept only when the build flag says group members exist.
				if(!Constants.HasMyGroupMember)
					v.findViewById(R.id.layout_myFriends).setVisibility(View.GONE);
				
				} else {
				textProfession.setVisibility(View.GONE);
				v.findViewById(R.id.layoutViewer).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.textViewEdit).setVisibility(View.VISIBLE);
				v.findViewById(R.id.layout_myFriends).setVisibility(View.GONE);
			}
			// An empty, null or literal "null" email hides the email view rather than showing
			// blank text.
			String email = user.getEmailId();
			if (email != null && !("").equals(email) && !("null").equals(email)){
				textEmail.setText(email);
			}
			else{ textEmail.setVisibility(View.GONE); }

			// A path that is set but fails to decode falls back to the camera placeholder, the
			// same drawable used when no path is stored.
			String imagePath = user.getProfileImagepath();
			if (imagePath != null && !("").equals(imagePath)) {


				Bitmap bitmap = ImageUtils.decodeFile(imagePath, false, true);
				
				if (bitmap == null) {
					Drawable imageDr = getResources().getDrawable(R.drawable.cam_new);
					imageView.setImageDrawable(imageDr);		
				}else{
					imageView.setImageBitmap(bitmap);
				}
				
			} else {
				Drawable imageDr = getResources().getDrawable(R.drawable.cam_new);
				imageView.setImageDrawable(imageDr);		
			}

			// When the user name equals both the stored password and the email, the
			// change-password link is hidden. A null user name here throws into the catch, and the
			// friend counts below are then skipped.
			if (user.getUserName().equals(user.getPassword()) && user.getUserName().equals(user.getEmailId()))
				textViewChangePassword.setVisibility(View.GONE);

			TextView textViewBhramarFriends = (TextView) v
					.findViewById(R.id.textViewBhramarFriends);
			TextView textViewContactFriends = (TextView) v
					.findViewById(R.id.textViewContactFriends);

			// Count read with flag true; the count read with false comes later, and the difference
			// between them is shown as phonebook friends.
			int noOfBhramarFriends = FriendDataManager.readNumberOfFriends(
					getActivity().getApplicationContext(), true);
			ArrayList<Provider> groupArray = GroupServiceManager
					.getCurrentUserGroupProviders(getActivity()
							.getApplicationContext());
			// A null group list is treated as empty, so the null checks below always pass.
			if (groupArray == null)
				groupArray = new ArrayList<Provider>();

			// With 0 friends and no groups the invite prompt is shown. Without groups the count is
			// made singular or plural; for example, 3 gives "3 friends on ...". With groups the
			// group count is named; for example, 2 groups and 5 friends gives "Friends from 2
			// groups and more...".
			if (noOfBhramarFriends == 0 && groupArray != null
					&& groupArray.size() == 0) {
				textViewBhramarFriends
						.setText("No friends on Bhramar. Click here to invite.");
			} else {

				// Cleared first because the branches below build the text with append, and this
				// method runs again after a contact is picked.
				textViewBhramarFriends.setText("");
				if (groupArray != null && groupArray.size() == 0) {
					if (noOfBhramarFriends > 1) {
						textViewBhramarFriends
								.append(String.valueOf(noOfBhramarFriends)
										+ " friends on Bhramar");
					} else if (noOfBhramarFriends == 1) {
						textViewBhramarFriends.append("1 friend on Bhramar");
					}
				} else {
					if (groupArray != null && groupArray.size() > 1) {
						textViewBhramarFriends.append("Friends from "
								+ groupArray.size() + " groups");
					} else
						textViewBhramarFriends.append("Friends from 1 group");

					if (noOfBhramarFriends > 0)
						textViewBhramarFriends.append(" and more...");
				}

			}

			// Phonebook friends are the count read with flag false minus the in-app count; for
			// example, 7 and 3 gives "4 Friends from Phonebook".
			int frndFromContact = FriendDataManager
					.readNumberOfFriends(getActivity().getApplicationContext(),
							false) - noOfBhramarFriends;

			// Made visible first because an earlier run of this method may have hidden it with a
			// zero count.
			textViewContactFriends.setVisibility(View.VISIBLE);
			if (frndFromContact == 0) {
				textViewContactFriends.setVisibility(View.GONE);
			} else if (frndFromContact > 1) {
				textViewContactFriends.setText(String.valueOf(frndFromContact)
						+ " Friends from Phonebook");
			} else {
				textViewContactFriends.setText(String.valueOf(frndFromContact)
						+ " Friend from Phonebook");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the profile photo full screen in a zoomable view; nothing opens when user has no image
	 * path.
	 */
	public void onClickProfileImage(View v) {

		try {

			String imagePath = user.getProfileImagepath();

			if (imagePath != null) {

				Bitmap bitmap = ImageUtils.decodeFile(imagePath, false, true);

				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_image);
				// The full-screen flag and the match-parent size make the dialog cover the whole
				// window.
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                		WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				dialog.show();

				// The image view is looked up after setContentView and show, from the dialog's own
				// layout.
				ZoomableImageView dialog_imageview = (ZoomableImageView) dialog
						.findViewById(R.id.imageChat);

				dialog_imageview.setImageBitmap(bitmap);

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Without a network, shows the no-connection alert instead. Otherwise it opens the password
	 * dialog and keeps it in the field so onTaskComplete can dismiss it after the server update.
	 */
	private void onClickChangePassword() {

		if (!NetworkConnection
				.isNetworkConnected(getActivity().getApplicationContext()))
			alertNoConnection();
		else

			try {
				dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_change_password);
				dialog.show();
				// Runs after setContentView, because the field lookups in inItDialog need the
				// dialog's layout.
				inItDialog(dialog);
			} catch (Exception e) {

			}

	}

	/**
	 * Cancelable alert with a single OK button that only cancels it; the password flow uses it
	 * when offline and when the server update reports no connection.
	 */
	private void alertNoConnection() {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setTitle(R.string.noInternet);
		builder1.setMessage(R.string.network_demodeal_unavail);
		builder1.setCancelable(true);
		builder1.setIcon(com.dalsarex.bhramar.R.drawable.fail);
		builder1.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Binds the three password fields and the confirm button. On confirm, empty fields are flagged
	 * first. The old entry must then equal the stored password, and the new and confirm entries
	 * must match each other, before the password is changed and sent to the server with mySelf as
	 * the callback.
	 */
	private void inItDialog(Dialog d) {

		editTextOldPass = (EditText) d.findViewById(R.id.editOldPass);
		editTextOldPass.setTypeface(Typeface.DEFAULT);
		editTextNewPass = (EditText) d.findViewById(R.id.editNewPass);
		editTextNewPass.setTypeface(Typeface.DEFAULT);
		editTextConformPass = (EditText) d.findViewById(R.id.editConformPass);
		editTextConformPass.setTypeface(Typeface.DEFAULT);

		Button buttonConform = (Button) d.findViewById(R.id.button_Conform);

		buttonConform.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {

					if (validateInputPassword()) {
						oldPass = editTextOldPass.getText().toString().trim();
						newPass = editTextNewPass.getText().toString().trim();
						conformPass = editTextConformPass.getText().toString()
								.trim();

						// A wrong old password only sets an error on that field; all fields keep
						// their text.
						if (!user.getPassword().equals(oldPass)) {
							editTextOldPass.setError(getResources().getString(
									R.string.enter_valid_password));
						} else if (newPass.equals(conformPass)) {
							// The password is set on the shared user object before the update so
							// that it is sent; both catches below put the old value back.
							user.setPassword(newPass);

							try {

								ProfileServiceManager
										.updateUserOnServerAndDevice(
												mySelf, user);

							} catch (ValidationException e) {
								user.setPassword(oldPass);
								Toast.makeText(getActivity().getApplicationContext(),
										e.getMessage(), Toast.LENGTH_SHORT).show();
							} catch (NotConnectedException e) {
								user.setPassword(oldPass);
								alertNoConnection();
							}

						} else {
							// On a mismatch both new-password fields are cleared and the error is
							// shown on the new-password field.
							editTextNewPass.setText("");
							editTextConformPass.setText("");
							editTextNewPass.setError(getResources().getString(
									R.string.password_not_matched));
						}

					}
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Checks all three fields instead of stopping at the first one, so each empty field gets its
	 * own error at once. Whitespace-only input counts as empty and is cleared. A missing string
	 * resource also reports failure.
	 */
	private boolean validateInputPassword() {

		boolean isOk = true;
		try {

			if (editTextOldPass.getText().toString().trim().length() == 0) {

				editTextOldPass.setText("");
				editTextOldPass.setError(getResources().getString(
						R.string.pls_enter_password));
				isOk = false;
			}

			if (editTextNewPass.getText().toString().trim().length() == 0) {

				editTextNewPass.setText("");
				editTextNewPass.setError(getResources().getString(
						R.string.pls_enter_password));
				isOk = false;
			}

			if (editTextConformPass.getText().toString().trim().length() == 0) {

				editTextConformPass.setText("");
				editTextConformPass.setError(getResources().getString(
						R.string.pls_re_enter_password));
				isOk = false;
			}

		} catch (Resources.NotFoundException e) {

			isOk = false;
		}

		return isOk;
	}

	/**
	 * Assigns mySelf, so callbacks passed from click handlers are non-null once the fragment has
	 * resumed. If the session has ended, it starts an intent targeting LoginFragment from the
	 * application context, which needs the new-task flag.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();

			setHasOptionsMenu(true);
			mySelf = this;
			FragmentControl.setTitle(getSherlockActivity(),
					getString(R.string.myProfile));
			if (!ProfileServiceManager.isUserInSession(getActivity()
					.getApplicationContext())) {
				Intent installServiceIntent;
				installServiceIntent = new Intent(getActivity()
						.getApplicationContext(), LoginFragment.class);
				installServiceIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().getApplicationContext().startActivity(
						installServiceIntent);

			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Recycles the bitmap behind the profile image view when the user has an image path; with no
	 * path the placeholder is left alone. A null user throws inside the try and is ignored.
	 */
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();

			String imagePath = user.getProfileImagepath();

			if (imagePath != null && !("").equals(imagePath)) {
				if (imageView != null) {
					Drawable drawb = imageView.getDrawable();
					if (drawb instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) drawb;
						Bitmap bitmap = bitmapDrawable.getBitmap();

						if (bitmap != null)
							bitmap.recycle();
					}
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Result of the password update. A non-null message is shown as a toast. A null message means
	 * success: the new password is written under PASSWORD in the login preferences with a
	 * synchronous commit, and a confirmation is shown. The dialog is dismissed in both cases.
	 */
	@Override
	public void onTaskComplete(User result, String message) {

		try {
			if (message != null) {
				Toast.makeText(getActivity().getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
			if (message == null) {
				getActivity().getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE).edit()
						.putString("PASSWORD", result.getPassword()).commit();
				Toast.makeText(getActivity().getApplicationContext(),
						R.string.password_successfully_changed, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Resources.NotFoundException e) {

		}
	}

	/**
	 * Dispatches by view id. The my-friends row, the pending-friend icon, diet and exercise first
	 * check that the session user is active and otherwise show a shared alert; the other branches
	 * do no check. The onClickEditBtn and pendingFriend ids open the friends list, while the
	 * pending-friends row fetches requests.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.textViewEdit) {
			onClickEditBtn();
		} else if (id == R.id.textChangePassword) {
			onClickChangePassword();
		} else if (id == R.id.onClickEditBtn) {
			onClickMyFriend();
		} else if (id == R.id.layout_myFriends) {
			if (!ProfileServiceManager
					.isUserActiveInSession(getActivity()
							.getApplicationContext()))
				Constants.showAlert(getActivity());
			else
				onClickMyFriend();
		} else if (id == R.id.onClickInviteFriends) {
			onClickInviteFriends();
		} else if (id == R.id.pendingFriend) {
			if (!ProfileServiceManager
					.isUserActiveInSession(getActivity()
							.getApplicationContext()))
			Constants.showAlert(getActivity());
			else
				onClickMyFriend();
		} else if (id == R.id.layout_pendingFriends) {
			onClickPendingFriends();
		} else if (id == R.id.myImage_profile) {
			onClickProfileImage(v);
		} else if (id == R.id.imageViewDiet) {
			if (!ProfileServiceManager
					.isUserActiveInSession(getActivity()
							.getApplicationContext()))
				Constants.showAlert(getActivity());
			else
				profileAction(new DietFragment());
		} else if (id == R.id.imageViewExercise) {
			if (!ProfileServiceManager
					.isUserActiveInSession(getActivity()
							.getApplicationContext()))
				Constants.showAlert(getActivity());
			else
				profileAction(new ExerciseFragment());
		} else if (id == R.id.imageViewFavorites) {
			profileAction(new MyFavoritesFragment());
		} else if (id == R.id.imageViewFavoritesDr) {
			profileAction(new MyFavoritesFragment());
		} else if (id == R.id.layout_addFriends) {
			addFromContact();
		} else if (id == R.id.layout_pokeFriends) {
			onClickInviteFriends();
		}

	}

	/**
	 * Replaces the main frame with the given fragment instance; each call gets a new instance from
	 * onClick.
	 */
	private void profileAction(BaseFragment fragment) {

		FragmentControl.replaceFragment(getSherlockActivity(), fragment,
				R.id.frameBhramar);

	}

	/**
	 * Builds a URL-encoded query from the session user name, password and app key, and starts the
	 * async fetch with mySelf as its callback; results come back through
	 * onTaskComplete(ArrayList). Uri.encode escapes characters such as & and =, so a name that
	 * contains them cannot split the query. Notification 100 is cancelled afterwards.
	 */
	private void onClickPendingFriends() {

		try {
			String uname = ProfileServiceManager.getUserNameInSession(getActivity());
			String queryString = "requested="
					+ Uri.encode(uname)
					+ "&pwd="
					+ Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()
							.getApplicationContext())) + "&appKey="
					+ Constants.APPKEY_ANDROID;
			GetFriendRequestsGetRequester getRequester = new GetFriendRequestsGetRequester(
					getActivity().getApplicationContext(), "getFriendRequests",
					mySelf);
			getRequester.setMessageLoading("Getting remote JSON...");
			getRequester.execute(queryString);
			NotificationHelper.CancelNotification(getActivity()
					.getApplicationContext(), 100);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu);
	}

	/**
	 * The moreOption item opens the secondary sliding menu; the cast requires the host activity to
	 * be a HomeActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.moreOption) {
			SlidingMenu sm = ((HomeActivity) getActivity()).getSm();
			sm.showSecondaryMenu();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Fills the friend-request dialog's list with the given senders; the adapter also gets this
	 * fragment and the dialog.
	 */
	private void inItDialog(Dialog d, ArrayList<Friend> newAndRefreshedUpdates) {

		 	ListView listView = (ListView) d.findViewById(R.id.listFriendReq);
		
			CustomSearchResultAdapter commentsAdapter = new 
					CustomSearchResultAdapter(this, d, newAndRefreshedUpdates,getActivity().getApplicationContext());
			listView.setAdapter(commentsAdapter);
			commentsAdapter.notifyDataSetChanged();
	
	}

	/**
	 * Turns each pending request into its sender and shows the senders in a dialog; an empty list
	 * shows a toast instead.
	 */
	public void onTaskComplete (ArrayList<FriendRequest> newAndRefreshedUpdates ){
		
		ArrayList<Friend> friendsList = new ArrayList<Friend>();
		int size = newAndRefreshedUpdates.size();
		
		if(size>0)
		{
			for(int i=0;i<size;i++)
			{
				Friend friends = new Friend();
				FriendRequest friendRequests = new FriendRequest();
				
				
				friendRequests = newAndRefreshedUpdates.get(i);
				friends = friendRequests.getFriendFrom();
				friendsList.add(friends);
				
				System.out.println(newAndRefreshedUpdates.get(i));
			}

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_friend_request);
			
			inItDialog(dialog, friendsList);

		dialog.show();
		
		}else{
			// 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(getActivity(), "No more Pending Requests", 0).show();
		}
		
	
	}
	
	/**
	 * Offers two paths: the positive button opens the system contact picker with PICK_REQUEST, and
	 * the negative one opens the user search screen. setCancelable is called twice, and the later
	 * true applies, so back dismisses it.
	 */
	private void addFromContact() {

		try {
			AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.ADD_CONTACTS)
			.setMessage(R.string.ADD_SEARCh)
			.setCancelable(false).setPositiveButton(R.string.ADD_Contact, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// it will select contact from phone
					try {
						Intent i = new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(i, PICK_REQUEST);
					} catch (Exception e) {
					}
				}
			}).setNegativeButton(R.string.ADD_Bhramar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						FragmentControl.replaceFragment(getSherlockActivity(),
								"SearchBhramarFriendsFragment",
								R.id.frameBhramar);
					} catch (Exception e) {
					}
				}
			}).setCancelable(true).create();

			alertdialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a share chooser with a plain-text invitation; isDoctor, set in initDataOnScreen,
	 * selects the alternate link text. Request code 321 has no case in onActivityResult, so
	 * returning here only triggers the screen redraw there.
	 */
	private void onClickInviteFriends() {

		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

			sharingIntent.setType("text/plain");
			if(isDoctor)
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.BhramarLinkDr));
			else
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.BhramarLink));
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.Invitation_subject));

			startActivityForResult(Intent.createChooser(sharingIntent,"Invite your Friends using"), 321);
			

		} catch (Resources.NotFoundException e) {

		}
	}
	
	/**
	 * For a picked contact, reads its id, queries its phone and email rows, builds a Friend and
	 * saves it to the device database under the session user id. Then, for any request code, the
	 * screen is redrawn from user if a view exists, so the phonebook count includes the new
	 * friend.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		try {
		super.onActivityResult(reqCode, resultCode, data);
		
		switch (reqCode) {
		
		case (PICK_REQUEST):
			// if response is fine
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri contactData = data.getData();
					@SuppressWarnings("deprecation")
					Cursor c = getActivity().managedQuery(contactData, null,
							null, null, null);
					// Only the first row of the picked contact is used.
					if (c.moveToFirst()) {
						String id = c.getString(c
								.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String name = null;

						Friend me = new Friend();
						Cursor phones = null;
						Cursor email = null;
						try {
							phones = getActivity().getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);
							phones.moveToFirst();

							email = getActivity().getContentResolver().query(
									Email.CONTENT_URI, null,
									Email.CONTACT_ID + " = ?", new String[] { id }, null);
							email.moveToFirst();

							// HAS_PHONE_NUMBER holds "1" or "0"; with a phone, the Friend's name
							// and mobile number are filled from the first phone row.
							String hasPhone = c
									.getString(c
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

							if (hasPhone.equalsIgnoreCase("1")) {
								String cNumber = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								String cName = phones.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								name = cNumber;
								me.setFriendName(name);
								me.setMobileNumber(cName);
							}
							// With an email, the first email row gives the address. The name comes
							// from that row only when there is no phone; otherwise the name from
							// the phone row is kept. A contact with neither throws, the catch
							// prints it, and nothing is saved.
							if (email.getCount() > 0) {
								if (hasPhone.equalsIgnoreCase("0"))
									name = email
											.getString(email
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

								String emailAdd = email.getString(email
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

								me.setFriendName(name);
								me.setEmailAddress(emailAdd);

							} else {
								if (hasPhone.equalsIgnoreCase("0"))
									throw new Exception(
											"This contact does not contain any data");
							}
							
							// Saved even when only a phone or only an email was found.
							FriendServiceManager
							.saveAsFriendInDeviceDb(
									getActivity()
											.getApplicationContext(),
									me,ProfileServiceManager.getUserIdInSession(getActivity()
											.getApplicationContext()));
							

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Both secondary cursors are closed here whatever happened above;
							// cursor c comes from managedQuery, which ties it to the activity's
							// lifecycle.
							if (phones != null)
								phones.close();
							if (email != null)
								email.close();
						}

					}
				} catch (IllegalArgumentException e) {
				}
			}
			break;
		}
		
		// Redraws the counts and texts from the same user object, because the view built in
		// onCreateView is still showing.
		if (getView() != null)
			initDataOnScreen(getView(), user);
		} catch (Exception e) {
		}
	}

}
