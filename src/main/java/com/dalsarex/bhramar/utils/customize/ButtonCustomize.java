/*
 * Button that replaces its default font with one loaded from the app's assets. Each of its
 * constructors does this, so XML inflation and code construction give the same look.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalsarex.bhramar.R;

public class ButtonCustomize extends Button {

	
	
	public ButtonCustomize(Context context) {
		super(context);
		initTypeface();
	}

	public ButtonCustomize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public ButtonCustomize(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	
	
	/**
	 * Builds a new Typeface from the typeFace resource path for every instance. It is applied
	 * after super, so it replaces any typeface set in the layout.
	 */
	private void initTypeface() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                  getResources().getString(R.string.typeFace));
        setTypeface(myTypeface);
  }
}
