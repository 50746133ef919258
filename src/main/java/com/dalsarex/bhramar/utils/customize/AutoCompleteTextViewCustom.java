/*
 * Text field with suggestions whose three constructors each end by swapping the default font for
 * one loaded from the app's assets, so the same font is used whether the view is inflated from XML
 * or built in code.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dalsarex.bhramar.R;

public class AutoCompleteTextViewCustom extends AutoCompleteTextView{
	
	
	public AutoCompleteTextViewCustom(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public AutoCompleteTextViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	public AutoCompleteTextViewCustom(Context context) {
		super(context);
		initTypeface();
	}

	
	
	/**
	 * Loads the asset at the path held in the typeFace string resource. It runs after super, so it
	 * overrides any typeface given through XML attributes.
	 */
	private void initTypeface() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                  getResources().getString(R.string.typeFace));
        setTypeface(myTypeface);
  }
}
