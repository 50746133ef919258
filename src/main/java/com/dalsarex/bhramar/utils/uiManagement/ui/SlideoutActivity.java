/*
 * Hosts a slide-out menu through SlideoutHelper. The static prepare records the slide direction
 * and hands the main and menu ids to SlideoutHelper.prepare. onCreate reads that direction, so
 * prepare must run before the activity is created; otherwise the default true, or the last value
 * set, applies. The back key closes the menu instead of finishing the activity, and onDestroy
 * recycles the shared cover bitmap once the helper's reference count is zero.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

public class SlideoutActivity extends Activity {

    private SlideoutHelper mSlideoutHelper;
    /**
     * Static, so all instances share it. prepare sets it from its check argument on every call.
     */
    static boolean isRightToLeft=true;

    public static void prepare(Activity activity, int mainId, int menuId,boolean check) {
    	try {
	    	isRightToLeft=check;
	        SlideoutHelper.prepare(activity, mainId, menuId);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	        mSlideoutHelper = new SlideoutHelper(this);
	        mSlideoutHelper.activate(isRightToLeft);
	        mSlideoutHelper.open();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = true;
    	try {
	        // Back is consumed here; any other key gets the default handling, and flag stays true
	        // if that call throws.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            mSlideoutHelper.close();
	            return true;
	        }
	        
	        flag = super.onKeyDown(keyCode, event);
    	} catch (Exception e) {
			e.printStackTrace();
		}
        return flag;
    }

    @Override
    protected void onResume() {
    	try {
	        super.onResume();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onDestroy() {
    	try {
	        super.onDestroy();
	        Bitmap bitmap = SlideoutHelper.getsCoverBitmap();
	        int refCount = SlideoutHelper.getRefcount();
	        // The bitmap is recycled only when it exists and getRefcount reports zero; otherwise
	        // it is left alone.
	        if ((bitmap != null) && (refCount == 0)) {
	        	 bitmap.recycle();
	        }
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
