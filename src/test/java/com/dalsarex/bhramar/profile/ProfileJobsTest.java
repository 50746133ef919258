package com.dalsarex.bhramar.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.AppTestCase;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileJobsTest extends AppTestCase {

	static void account(String user, String pwd, String name) throws Exception {
		call("POST", "createConsumer", "{\"userName\":\"" + user + "\",\"password\":\"" + pwd + "\",\"fullName\":\"" + name
				+ "\",\"emailAddress\":\"" + user + "@example.org\",\"mobileNumber\":\"9876543210\"}");
	}

	static HomeActivity open(HomeActivity home, String tag) throws Exception {
		FragmentControl.replaceFragment(home, tag, R.id.frameBhramar);
		settle(300);
		return home;
	}

	@Test
	public void profileShowsDetailsPhotoCountsPendingRequestsAndInvites() throws Exception {
		account("asha", "pw1", "Asha");
		account("ravi", "pw2", "Ravi");
		call("POST", "addToGroup", "uname=asha&pwd=pw1&groupId=1001");
		call("POST", "requestFriendship", "requested=asha&requestor=ravi&pwd=pw2");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		server.putPhoto("asha", png.toByteArray());
		final HomeActivity home = open(logIn("asha", "pw1"), "ProfileFragment");
		assertEquals(" Dear Asha ", ((TextView) home.findViewById(R.id.edit_name_profile)).getText().toString());
		assertEquals("asha@example.org", ((TextView) home.findViewById(R.id.edit_email_profileEdit)).getText().toString());
		assertEquals("Friends from 1 group", ((TextView) home.findViewById(R.id.textViewBhramarFriends)).getText().toString());
		assertTrue(((ImageView) home.findViewById(R.id.myImage_profile)).getDrawable() instanceof BitmapDrawable);

		home.findViewById(R.id.layout_pendingFriends).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listFriendReq) != null;
			}
		});
		ListView requests = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listFriendReq);
		assertEquals(1, requests.getAdapter().getCount());
		android.view.View row = requests.getAdapter().getView(0, null, requests);
		assertEquals("Ravi", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
		assertEquals("Accept", ((TextView) row.findViewById(R.id.button_invite)).getText().toString());

		home.findViewById(R.id.onClickInviteFriends).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(home.getString(R.string.BhramarLink),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	static Dialog passwordDialog(HomeActivity home, String old, String now, String again) {
		home.findViewById(R.id.textChangePassword).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editOldPass)).setText(old);
		((EditText) d.findViewById(R.id.editNewPass)).setText(now);
		((EditText) d.findViewById(R.id.editConformPass)).setText(again);
		d.findViewById(R.id.button_Conform).performClick();
		return d;
	}

	@Test
	public void changedPasswordIsSavedAndSentWithLaterRequests() throws Exception {
		account("meena", "old1", "Meena");
		final HomeActivity home = open(logIn("meena", "old1"), "ProfileFragment");
		passwordDialog(home, "old1", "new2", "new2");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getString(R.string.password_successfully_changed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(call("GET", "validateAndFetchSubscriber?uname=meena&pwd=new2", null).startsWith("200"));
		home.findViewById(R.id.layout_pendingFriends).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "No more Pending Requests".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void passwordDialogChecksItsFieldsAndAFailedSaveIsNotReportedAsDone() throws Exception {
		account("kiran", "pk1", "Kiran");
		final HomeActivity home = open(logIn("kiran", "pk1"), "ProfileFragment");
		Dialog d = passwordDialog(home, "", "", "");
		assertEquals(home.getString(R.string.pls_enter_password), ((EditText) d.findViewById(R.id.editOldPass)).getError());
		assertEquals(home.getString(R.string.pls_re_enter_password), ((EditText) d.findViewById(R.id.editConformPass)).getError());
		d = passwordDialog(home, "wrong", "n1", "n1");
		assertEquals(home.getString(R.string.enter_valid_password), ((EditText) d.findViewById(R.id.editOldPass)).getError());
		d = passwordDialog(home, "pk1", "n1", "n2");
		assertEquals(home.getString(R.string.password_not_matched), ((EditText) d.findViewById(R.id.editNewPass)).getError());
		server.stop();
		try {
			passwordDialog(home, "pk1", "n1", "n1");
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > 0;
				}
			});
			settle(300);
			assertEquals(home.getString(R.string.try_after_sometime), ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
		}
	}
}
