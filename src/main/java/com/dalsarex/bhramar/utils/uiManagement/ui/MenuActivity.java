package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Activity;

/**
 * The activity that hosts a drawer menu built with DrawableMenuAdapter.
 */
public class MenuActivity extends Activity {

}
