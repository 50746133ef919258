/*
 * Base for activities that hold a User and receive async task results typed User and String;
 * subclasses implement clearScreen.
 */
package com.dalsarex.bhramar.profile.ui;

import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseActivity;
import com.dalsarex.bhramar.utils.uiManagement.ui.AsyncTaskListener;

public abstract class UserBaseActivity extends BaseActivity implements
		AsyncTaskListener<User, String> {

	protected User user = null;

	protected abstract void clearScreen();
}
