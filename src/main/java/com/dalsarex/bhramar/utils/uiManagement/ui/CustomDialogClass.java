/*
 * Shows an about dialog whose text joins the app version, read once in the constructor, with a
 * resource string. Constants.isBhramarForGroup chooses that string and the prefix. Its one button
 * dismisses the dialog.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.common.Constants;

public class CustomDialogClass extends Dialog implements
  android.view.View.OnClickListener {
 String versionName = null;
 public CustomDialogClass(Context c) {
  super(c);
  // If the package lookup fails, versionName stays null and onCreate leaves out the version line.
  try {
   versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
  } catch (PackageManager.NameNotFoundException e) {
   e.printStackTrace();
  }
 }

 Button btn;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // The title must be removed before setContentView, since Android rejects window feature requests
  // once content is set.
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  setContentView(R.layout.dialog);
  int text_id = R.string.about_us_text;
  String prefix = "Bhramar Buzz v ";
  if(Constants.isBhramarForGroup)
  {
	  text_id = R.string.about_us_text_group;
	  prefix = "Shahade App on Bhramar Buzz v ";
  }
  TextView tv = (TextView) findViewById(R.id.dialogText);
  // With a version name the text reads prefix, version, a blank line, then the resource text. With
  // null only the resource text shows.
  tv.setText((versionName==null?"":prefix
       + versionName +"\n\n")+ getContext().getResources().getString(text_id));
  btn = (Button) findViewById(R.id.dismis_dialog);
  btn.setOnClickListener(this);
 }

 @Override
 public void onClick(View v) {
  dismiss();
 }

}
