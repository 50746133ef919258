/*
 * Radio button that, in each constructor, sets a font loaded from the app's assets on its label,
 * so grouped options share one font regardless of how they were built.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dalsarex.bhramar.R;

public class RadioButtonCustomize extends RadioButton {
	
	public RadioButtonCustomize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public RadioButtonCustomize(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	public RadioButtonCustomize(Context context) {
		super(context);
		initTypeface();
	}
	
	
	/**
	 * Reads the asset path from the typeFace string resource and makes a new Typeface per
	 * instance. Because super has already run, any typeface from XML attributes is overridden.
	 */
	private void initTypeface() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                  getResources().getString(R.string.typeFace));
        setTypeface(myTypeface);
 	}
	

}
