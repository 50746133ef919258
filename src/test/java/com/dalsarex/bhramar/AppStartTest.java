package com.dalsarex.bhramar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.dalsarex.bhramar.profile.ui.BhramarLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher starts, the splash passes, the login screen shows its Login and Sign-up controls. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void splashPassesToTheLoginScreen() throws Exception {
		BhramarLoginActivity activity = Robolectric.buildActivity(BhramarLoginActivity.class).setup().get();
		assertEquals("Login", ((Button) activity.findViewById(R.id.login)).getText().toString());
		assertEquals("Sign up", ((Button) activity.findViewById(R.id.signUp)).getText().toString());
		Thread.sleep(2800);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
	}
}
