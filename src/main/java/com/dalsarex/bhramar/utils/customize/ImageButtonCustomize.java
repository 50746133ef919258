/*
 * ImageButton subclass whose three constructors each hand their arguments straight to the
 * superclass and add nothing more. It draws and behaves as a plain ImageButton whether inflated
 * from XML or created in code.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dalsarex.bhramar.R;

public class ImageButtonCustomize extends ImageButton {
	

	public ImageButtonCustomize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageButtonCustomize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonCustomize(Context context) {
		super(context);
	}

	private void initTypeface() {
        Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.typeFace));
    }
}
