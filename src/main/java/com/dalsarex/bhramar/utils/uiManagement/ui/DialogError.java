/*
 * Shows a dialog whose title, message and button label come from the constructor and are bound in
 * onCreate. Pressing the button dismisses it.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

public class DialogError extends Dialog implements android.view.View.OnClickListener {

    String title = "";
    String text = "";
    String action = "";
    Context context;
    public DialogError(Context c,String title,String text,String action) {
        super(c);
        this.title = title;
        this.text = text;
        this.action = action;
        this.context = c;
    }

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while inflating or binding views is printed and not rethrown, so the
        // dialog may still open with some fields unset.
        try {
            // Must run before setContentView, because a window feature cannot be requested after
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_error_msg);
            TextView gt = (TextView) findViewById(R.id.textViewTitle);
            gt.setText(title);

            TextView gt2 = (TextView) findViewById(R.id.textViewText);
            gt2.setText(text);

            Button gt3 = (Button) findViewById(R.id.buttonAction);
            gt3.setOnClickListener(this);
            gt3.setText(action);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action button's id is handled. Clicks reported from any other view do nothing.
        switch (v.getId()) {
            case R.id.buttonAction:
                this.dismiss();
                break;
        }

    }

}
