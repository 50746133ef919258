/*
 * Shows the user's HOT updates as swipeable pages in a ViewPager with a circle page indicator. On
 * each resume it reads the updates again and keeps one page per update that has a local image
 * path. When there are none it falls back to a single "noImage" page, then installs a new pager
 * adapter. While the fragment is resumed, swiping of the home activity's sliding menu is off, and
 * onPause turns it back on. The options menu's more item opens the secondary menu.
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

public class HotFragment extends BaseFragment {

	private ArrayList<Update> arrayListUpdates;
	private CirclePageIndicator indicator;
	private MyHotAdopter pageAdapter;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			// The list starts empty before the first resume, and getFragments replaces it with the
			// result of each read.
			arrayListUpdates = new ArrayList<Update>();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout containing the pager and its page indicator.
		View myLayout = inflater.inflate(R.layout.hot_fragment_activity, container, false);
		pager = (ViewPager) myLayout.findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator)myLayout.findViewById(R.id.indicator);
		return myLayout;
	}

	
	/**
	 * For example, three updates of which one has an image path give one page. A null or empty
	 * read, or updates with no image paths, give one "noImage" page. On an exception the pages
	 * built so far are returned, possibly none.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		HotUpdateFragment hof=null;
		try {
			arrayListUpdates=UpdatesServiceManager.readSpecifiedUpdates(getActivity().getApplicationContext(), ProfileServiceManager.getUserIdInSession(getActivity()) , "HOT", null);
			// This instance serves only to call newInstance for each page.
			hof=new HotUpdateFragment();
			if(arrayListUpdates != null && !arrayListUpdates.isEmpty())
			{
				for(int i = 0; i <arrayListUpdates.size(); i++)
				{
					Update u= arrayListUpdates.get(i);
	
					if(u.getImgpath()!=null)
					{
						fList.add(hof.newInstance(getActivity().getApplicationContext(),u));
					}
				}
				if (fList.isEmpty()) {
					fList.add(hof.newInstance(getActivity().getApplicationContext(),"noImage"));
				}
			}
			else
			{
				fList.add(hof.newInstance(getActivity().getApplicationContext(),"noImage"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fList;
	}


	@Override
	public void onResume() {
		super.onResume();
		try
		{
		FragmentControl.setTitle(getSherlockActivity(), getActivity().getResources().getString(R.string.resources));
		setHasOptionsMenu(true);
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(false);
		// The pages and the adapter are rebuilt on every resume, so updates read since the last
		// visit appear.
		List<Fragment> fragements = getFragments();
		pageAdapter =new MyHotAdopter(getChildFragmentManager(), fragements);
		pager.setAdapter(pageAdapter);		
		pageAdapter.notifyDataSetChanged();
		// The indicator is bound only when the read found updates, even if none of them produced
		// an image page.
		if(arrayListUpdates != null &&  !arrayListUpdates.isEmpty())
			indicator.setViewPager(pager);
		pageAdapter.notifyDataSetChanged();
	}
		catch (Exception e)
		{
			e.printStackTrace();
		}
}

	@Override
	public void onPause() {
		// Turns back on the sliding menu swiping that onResume turned off.
		super.onPause();
		((HomeActivity) getActivity()).getSm().setSlidingEnabled(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// --------------------------------Menu---------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.moreOption:
			SlidingMenu slidingMenu=((HomeActivity) getActivity()).getSm();
			slidingMenu.showSecondaryMenu();
			slidingMenu.toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Serves a fixed list of ready-made fragments, one per page, in list order.
	 */
	private class MyHotAdopter extends FragmentStatePagerAdapter{
		private List<Fragment> fragments;

		public MyHotAdopter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;

		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
		/**
		 * POSITION_NONE tells the pager that every page has changed, so each notifyDataSetChanged
		 * drops and recreates all pages instead of keeping the old ones.
		 */
		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}
	}
}
