/*
 * Spinner subclass with one constructor for each superclass signature, each passing its arguments
 * through unchanged. The mode variants let a caller choose the platform's dropdown or dialog
 * presentation.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.dalsarex.bhramar.R;

public class SpinnerCustomization extends Spinner {

	
	
	public SpinnerCustomization(Context context, AttributeSet attrs,
			int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
	}

	public SpinnerCustomization(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpinnerCustomization(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerCustomization(Context context, int mode) {
		super(context, mode);
	}

	/**
	 * Only this code-built form also calls initTypeface. Inflation from XML goes through the
	 * AttributeSet constructors, which do not call it.
	 */
	public SpinnerCustomization(Context context) {
		super(context);
		initTypeface();
	}
	
	
	
	private void initTypeface() {
        Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.typeFace));
    }
}
