package com.dalsarex.bhramar.utils.sherlocManagement;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the activities outside the home screen (login, registration): a
 * SherlockFragmentActivity, so their fragments get the Sherlock action bar.
 */
public class BaseActivity extends SherlockFragmentActivity {

}
