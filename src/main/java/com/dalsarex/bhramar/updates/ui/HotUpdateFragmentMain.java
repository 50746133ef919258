/*
 * Shows the user's HOT updates as swipeable pages in a ViewPager with a circle indicator, one
 * HotUpdateFragment page per update that has an image path, or a single placeholder page when
 * there are none. onCreateView finds the pager and indicator, and onResume needs them, so it must
 * run after onCreateView. On each resume, onResume reads the updates again, builds the page list
 * with getFragments and installs a new adapter. While the screen is shown, the activity's sliding
 * menu is set to mode 0 with sliding disabled, and onPause sets it back to mode 1 with sliding
 * enabled.
 */
package com.dalsarex.bhramar.updates.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class HotUpdateFragmentMain extends BaseFragment{

	/**
	 * List of image updates to display
	 */
	private ArrayList<Update> arrayListUpdates;
/**
 * Page indicator for the ViewPager
 */
	private CirclePageIndicator indicator;
	/**
	 * Viewpager instance
	 */
	private ViewPager pager;
	
	/**
	 * Replaced by a new adapter over a fresh page list on every onResume.
	 */
	private MyHotAdopter pageAdapter;
	
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			arrayListUpdates = new ArrayList<Update>();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hot_fragment_activity,
				container, false);
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		return view;
	}

	/**
	 * Reads updates of type "HOT" for the session user; for example, three updates where one has a
	 * null image path give two pages. Exceptions are printed, and whatever list was built so far
	 * is returned, which may be empty.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
        int i =0;
        HotUpdateFragment hof = null;
		try {
			arrayListUpdates = UpdatesServiceManager.readSpecifiedUpdates(getActivity()
					.getApplicationContext(),
					ProfileServiceManager.getUserIdInSession(getActivity()), "HOT", null);
			
		// hof only serves as the receiver for the newInstance factory methods; each page is a new
		// fragment that those methods create.
		if(i==0){
			hof = new HotUpdateFragment();	
		}
		
		if (arrayListUpdates != null && !arrayListUpdates.isEmpty()) {
			for (int j = 0; j < arrayListUpdates.size(); j++) {
				Update u = arrayListUpdates.get(j);
				if(u.getImgpath()!=null)
				{
					fList.add(hof.newInstance(getActivity().getApplicationContext(), u));
				}}
				// Covers the case where updates exist but none has an image path, so this branch
				// always returns at least one page.
				if (fList.isEmpty()) {
					fList.add(hof.newInstance(getActivity().getApplicationContext(), "noImage"));
				}
				return fList;
		}else{
		// no hot updates, show the static placeholder page
		fList.add(hof.newInstance(getActivity().getApplicationContext(), "noImage"));
		}
		
		}catch(Exception e)
		{
			e.printStackTrace();
		}
			return fList;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			FragmentControl.setTitle(
					getSherlockActivity(),
			getActivity().getResources().getString(R.string.resources));
			
			// The cast needs the host to be HomeActivity; any other host throws, and the catch
			// below then skips the pager setup.
			SlidingMenu slidingMenu = ((HomeActivity) getActivity()).getSm();

			slidingMenu.setMode(0);

			
			slidingMenu.setSlidingEnabled(false);
			// Rebuilt on each resume, so HOT updates read since the last visit appear as pages.
			final List<Fragment> fragments = getFragments();
			
			pageAdapter = new MyHotAdopter(getChildFragmentManager(), fragments);
			pager.setAdapter(pageAdapter);
			pageAdapter.notifyDataSetChanged();
		// The indicator is bound only when updates were read; when the list is null or empty, the
		// single placeholder page gets no indicator.
		if (arrayListUpdates!= null && !arrayListUpdates.isEmpty()) {
			indicator.setViewPager(pager);
		}
		
		pageAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	@Override
	public void onPause() {
		super.onPause();
		// Undoes the menu lock from onResume; this runs outside any try block, so a
		// non-HomeActivity host throws here.
		SlidingMenu slidingMenu = ((HomeActivity) getActivity()).getSm();
		slidingMenu.setMode(1);
		slidingMenu.setSlidingEnabled(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu);
	};
	
	/**
	 * moreOption opens the sliding menu and leaves it with sliding enabled in mode 1, which the
	 * last setMode call sets.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv;
		switch (item.getItemId()) {
		case R.id.moreOption:
			SlidingMenu slidingMenu = ((HomeActivity) getActivity()).getSm();
			slidingMenu.showMenu();
			slidingMenu.setSlidingEnabled(true);
			slidingMenu.setMode(0);
			slidingMenu.setMode(1);
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	};
	
	/**
	 * Serves the fixed list given at construction; getCount and getItem index straight into it.
	 */
	private class  MyHotAdopter extends FragmentStatePagerAdapter{
		private List<Fragment> fragments;
		
		public MyHotAdopter(FragmentManager fm, List<Fragment> fragments){
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		// always recreate pages when the data set changes
		@Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
		
	}

}
