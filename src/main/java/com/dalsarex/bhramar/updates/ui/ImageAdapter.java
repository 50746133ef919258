/*
 * Feeds a Gallery with images decoded from a list of file paths, each in a new ImageView sized to
 * 90% of the screen width and 85% of its height. A white background, 5-pixel padding and FIT_XY
 * scaling stretch every image to that box. A null list gives a count of 0, and getItem and
 * getItemId both return the position.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> fileNames;
	
	private AssetManager assetManager;

	

	public ArrayList<String> getFileNames() {
		return fileNames;
	}

	public ImageAdapter(Context c, ArrayList<String> fNames) {
		this.context = c;
		this.fileNames = fNames;
		assetManager = this.context.getAssets();
	}

	@Override
	public int getCount() {
		return fileNames == null ? 0 : fileNames.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// For a 1080x1920 screen this gives 972 by 1632 pixels.
		int gWidth = (int) ((displayMetrics.widthPixels) * 0.9f);
		int gHeight = (int) ((displayMetrics.heightPixels) * 0.85f);
		// convertView is not reused, so each call builds and decodes a new view.
		ImageView i = new ImageView(context);
		try {
			// clamp the position to the last available file
			int leng = fileNames.size() - 1;
			// For example, with 3 files, position 5 uses index 2. With an empty list, pos is -1
			// and get throws; the catch then leaves the view without an image.
			int pos = leng < position ? leng : position;
			Bitmap bm = ImageUtils.decodeFile(fileNames.get(pos), false);
			// If decoding returns null, the view is still styled and sized, just without a bitmap.
			if(bm!=null){i.setImageBitmap(bm);}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		i.setBackgroundColor(context.getResources().getColor(R.color.white));
		i.setPadding(5, 5, 5, 5);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new Gallery.LayoutParams(gWidth, gHeight));

		return i;
	}

}
