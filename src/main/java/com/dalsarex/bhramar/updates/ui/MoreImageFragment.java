/*
 * Builds the pager's adapter over the fileNames argument: each page is a new ZoomableImageView
 * created in instantiateItem and removed again in destroyItem, and the indicator is bound to the
 * same pager so its dots follow the pages. A missing argument gives zero pages.
 */
package com.dalsarex.bhramar.updates.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

/**
 * The images of one update (arg fileNames: paths of the stored image files) in a pager, one
 * zoomable page each, with a dot per page. A file not downloaded yet shows the placeholder.
 */
public class MoreImageFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hot_fragment_activity, container, false);
		// Final so the anonymous adapter below can read it; null when there are no arguments or no
		// such key.
		final ArrayList<String> fileNames = getArguments() == null ? null : getArguments().getStringArrayList("fileNames");
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return fileNames == null ? 0 : fileNames.size();
			}

			@Override
			public Object instantiateItem(ViewGroup group, int position) {
				ZoomableImageView image = new ZoomableImageView(group.getContext());
				// Each file is decoded again whenever its page is created, and decoding is not
				// kept between pages.
				Bitmap bitmap = ImageUtils.decodeFile(fileNames.get(position), false);
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(R.drawable.no_category);
				}
				// The page must be added to the container here; the pager only keeps the returned
				// object.
				group.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup group, int position, Object object) {
				group.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The returned object is the view itself, so identity is the match.
				return view == object;
			}
		});
		((CirclePageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
		return view;
	}
}
