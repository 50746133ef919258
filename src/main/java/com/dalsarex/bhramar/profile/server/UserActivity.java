/*
 * Abstract base for activities that receive a User and message from async tasks and can clear
 * their screen.
 */
package com.dalsarex.bhramar.profile.server;

import android.app.Activity;

import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.utils.uiManagement.ui.AsyncTaskListener;

public abstract class UserActivity extends Activity implements
		AsyncTaskListener<User, String> {
	protected User user = null;

	protected abstract void clearScreen();
}
