/*
 * Editable text field that applies an asset-loaded font from all three constructors, so typed and
 * hint text use that font however the view is created.
 */
package com.dalsarex.bhramar.utils.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalsarex.bhramar.R;

public class EditTextCustomize extends EditText {

	
	 public EditTextCustomize(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 initTypeface();
	}

	public EditTextCustomize(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
	}

	public EditTextCustomize(Context context) {
		super(context);
		initTypeface();
	}
	
	
	
	/**
	 * Creates the typeface from the asset named by the typeFace string and sets it. This comes
	 * after super, so the font set here overrides typeface attributes from the layout.
	 */
	private void initTypeface() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                  getResources().getString(R.string.typeFace));
        setTypeface(myTypeface);
  }
}
