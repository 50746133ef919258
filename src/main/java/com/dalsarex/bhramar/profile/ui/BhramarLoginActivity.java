/*
 * Full-screen login screen that pages through two intro fragments and a login fragment, with Sign
 * up and Login buttons that swap a registration or login fragment into a container and hide the
 * bottom bar. A stored user session sends the user on to the inbox on every resume, and also from
 * onCreate when the pager is off. With the pager off and no session, a one-shot timer shows the
 * login fragment after the splash delay, and onDestroy cancels that timer. Back presses finish the
 * activity once the fragment back stack is empty.
 */
package com.dalsarex.bhramar.profile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.ui.CirclePageIndicator;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseActivity;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BhramarLoginActivity extends BaseActivity implements View.OnClickListener  {
	private CirclePageIndicator indicator ;
	MyPageAdapter pageAdapter;
	/**
	 * Milliseconds before the timer task swaps in the login fragment: 2500 ms, i.e. 2.5 seconds.
	 */
	private long splashDelay = 2500;
	/**
	 * Set only when the pager is off and no session exists; otherwise null, which onDestroy checks
	 * before cancelling.
	 */
	private Timer timer;
	private TextView textPoweredBy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the notification and action bars
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide(); 
		// Give the bhramar login activity view
		if(Constants.isViewPagerInLogin){
			setContentView(R.layout.bhramar_new_activity_view_pager);
		}else{
			setContentView(R.layout.bhramar_new_activity);
		}
		
		List<Fragment> fragments = getFragments();
		pageAdapter = new MyPageAdapter( getSupportFragmentManager(), fragments) ;
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		findViewById(R.id.signUp).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		pager.setAdapter(this.pageAdapter);
		indicator.setViewPager(pager);
		
		// Only the non-pager layout gets the delayed login fragment; in pager mode the login
		// fragment is reached as the last page instead.
		if(!Constants.isViewPagerInLogin){
			initProceedButtonText();
		}
	}
	
	/**
	 * Builds the three pages in order: two intro pages, each a text with an image, and the login
	 * fragment last; the group flag swaps in a second pair of texts.
	 */
	private List<Fragment> getFragments()
	{
			List<Fragment> fList = new ArrayList<Fragment>();
			String test1 = "Connect the team, field agents, customers, suppliers instantly. Post updates, announcements, comments, events, pictures, chat...";
			String test2 = "Remote monitoring and analytics on a secure cloud.. get it on web or mobile. Start now!";
			if(Constants.isBhramarForGroup){
				test1 = "All communication between patients and doctors in Shahade Hospital at one place!";
				test2 = "Health monitoring, records, prescriptions, tests, consultation always at your fingertips!";
			}

			fList.add(LoginViewPagerFragment.newInstance(test1,R.drawable.sign_up1));
			fList.add(LoginViewPagerFragment.newInstance(test2,R.drawable.sign_up2));
			fList.add(new LoginFragment());
			return fList ;
	}
	
	 /**
	  * Serves the fixed list built by getFragments; getItem returns the same instances every time,
	  * so page order and count come from that list.
	  */
	 private class MyPageAdapter extends FragmentPagerAdapter {
	    	private List<Fragment> fragments;
	    	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
	    		super(fm);
	    		this.fragments = fragments ;
	    	}
	    	@Override
	    	public Fragment getItem(int position) {
	    		return this.fragments.get(position) ;
	    	}
	    	@Override
	    	public int getCount() {
	    		return this.fragments.size() ;
	    	}
	    }
	 @Override
		protected void onResume() {
			super.onResume();
			// Runs on every resume, including right after onCreate, so a stored session moves on
			// to the inbox even when the user returns to this screen.
			if(ProfileServiceManager.isUserInSession(this)){
				ProfileServiceManager.resumeUserSession(this,InboxFragment.class);
			}
		}
	 @Override
		protected void onDestroy() {
			// Cancelling stops a pending splash task from committing a fragment after the activity
			// is gone.
			if(timer != null){
				timer.cancel();
			}
			super.onDestroy();
		}
	/**
	 * Resumes the user session if there is one, otherwise shows the login fragment after the splash delay
	 */
	private void initProceedButtonText() {	
			try{
				if(ProfileServiceManager.isUserInSession(this)){
					ProfileServiceManager.resumeUserSession(this,InboxFragment.class);
				}else{
					// Timer runs this on its own background thread after splashDelay;
					// commitAllowingStateLoss keeps the commit from throwing if the activity state
					// was already saved, and any other failure is only printed.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							try {
								FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.grow_from_bottom, R.anim.grow_from_top);
								BaseFragment fragment = new LoginFragment();
								fragmentTransaction.replace(R.id.framefragement, fragment, fragment.getClass().getSimpleName());
								fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					
					timer = new Timer();
					timer.schedule(task, splashDelay);
				}
			}catch(Exception e){
			}
	}

	

	@Override
	public void onBackPressed() {
		// The superclass pops one back-stack entry if there is one. Example: with only the login
		// fragment on the stack, it is popped, the count read below is 0 and the activity finishes
		// instead of showing the pager again.
		super.onBackPressed();
		try{
			FragmentManager fm = getSupportFragmentManager();
			if(fm.getBackStackEntryCount() < 1){
				this.finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Both buttons add their fragment to the back stack under its simple class name, so
	 * onBackPressed can pop it.
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.grow_from_bottom, R.anim.grow_from_top);
		BaseFragment fragment;
		int id = v.getId();
		if (id == R.id.login) {
			fragment = new LoginFragment();
			fragmentTransaction.replace(R.id.framefragement, fragment, fragment.getClass().getSimpleName());
			fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName()).commit();
		} else if (id == R.id.signUp) {
			// With a session open, registration is refused with a toast and the transaction begun
			// above is never committed.
			if (ProfileServiceManager.isUserInSession(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "Please LogOut first....", Toast.LENGTH_SHORT).show();
			} else {
				fragment = new RegistrationFragment();
				fragmentTransaction.replace(R.id.framefragement, fragment, fragment.getClass().getSimpleName());
				fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName()).commit();
			}
		}
		// Runs after both buttons, including the refused sign-up, so the bottom bar is hidden in
		// every case.
		findViewById(R.id.layoutBottom).setVisibility(View.GONE);
	}
}
