package com.dalsarex.bhramar;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.dalsarex.bhramar.profile.ui.BhramarLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher starts, the splash passes, the login screen shows its Login and Sign-up controls. */
public class AppStartTest extends AppTestCase {
	@Test
	public void splashPassesToTheLoginScreen() throws Exception {
		final BhramarLoginActivity activity = Robolectric.buildActivity(BhramarLoginActivity.class).setup().get();
		assertEquals("Login", ((Button) activity.findViewById(R.id.login)).getText().toString());
		assertEquals("Sign up", ((Button) activity.findViewById(R.id.signUp)).getText().toString());
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
	}
}
