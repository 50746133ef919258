/*
 * Text label that loads a font from the app's assets in each of its three constructors, so every
 * instance shows that font whether created from a layout or in code.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

public class TextViewCustomize extends TextView {
	
	

	public TextViewCustomize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public TextViewCustomize(Context context, AttributeSet attrs) {
        super(context, attrs);		
        initTypeface();
	}

	public TextViewCustomize(Context context) {
		super(context);
		initTypeface();
	}

	
	
	/**
	 * Uses the typeFace string resource as the asset path. It runs after super, so the resulting
	 * font overrides any typeface requested by XML attributes.
	 */
	private void initTypeface() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                  getResources().getString(R.string.typeFace));
        setTypeface(myTypeface);
 	}
}
