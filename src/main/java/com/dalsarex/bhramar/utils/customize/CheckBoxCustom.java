/*
 * Check box whose constructors all pass their arguments to CheckBox and then apply a font loaded
 * from the app's assets, so the label text uses that font in every case.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dalsarex.bhramar.R;

public class CheckBoxCustom extends CheckBox {

	
	
	public CheckBoxCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public CheckBoxCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	public CheckBoxCustom(Context context) {
		super(context);
		initTypeface();
	}
	
	
	/**
	 * The typeFace string resource gives the asset path. Calling this after the superclass
	 * constructor means the loaded font wins over any XML typeface attribute.
	 */
	private void initTypeface() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                  getResources().getString(R.string.typeFace));
        setTypeface(myTypeface);
  }
}
