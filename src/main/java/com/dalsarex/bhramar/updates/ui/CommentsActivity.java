/*
 * A fragment that loads the reviews of a deal. In onCreate it needs a logged-in user name from the
 * "BhramarLogin" preferences and an application context, and without either it finishes the host
 * activity. It then reads the deal id from the "myDealID" intent extra (0 if absent) and starts a
 * "viewReviews" GET task with this fragment as the receiver. reviewList is only stored and
 * returned through its getter and setter here.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.os.Bundle;

import com.dalsarex.bhramar.updates.model.Review;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.jsonManagement.MyHttpGetRequestorFragment;
import com.dalsarex.bhramar.utils.jsonManagement.MyHttpGetRequestorTask;

import java.util.ArrayList;

public class CommentsActivity extends MyHttpGetRequestorFragment {
	
	private ArrayList<Review> reviewList;
	private int _dealId;
	String  loggedInUName  =null ;
	
	public ArrayList<Review> getReviewList() {
		return reviewList;
	}
	int loggedInUId = -1;
	public String getLoggedInUName() {
		  // The value is read again from preferences on each call, so a logout shows up at once as
		  // null.
		  loggedInUName = getActivity().getSharedPreferences("BhramarLogin", 0).getString("UNAME", null);
			return loggedInUName;
		}
	
	public int getLoggedInUId() {
		  // -1 is returned when no "UID" is stored.
		  loggedInUId = getActivity().getSharedPreferences("BhramarLogin", 0).getInt("UID", -1);;
		  return loggedInUId;
	  }

	public void setReviewList(ArrayList<Review> reviewList) {
		this.reviewList = reviewList;
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Context ctx = null;
		try {
			ctx = getActivity().getApplicationContext();
		} catch (Exception e11) {
			
		}
		finally{
			// Leave when no user is logged in or no context is available
			if(getLoggedInUName()==null || ctx == null){
				getActivity().finish();
				return;
			}
			
		}
		
		
		_dealId = getActivity().getIntent().getIntExtra("myDealID", 0);
		
		try {
			getCommentsFromServer();
		} catch (Exception e) {
		}
		

	}
	private ArrayList<Review> getCommentsFromServer() {
		
		try {
			String remoteJsonUrl = "dealId="+_dealId+"&appKey="+Constants.APPKEY_ANDROID;
			MyHttpGetRequestorTask hotsalegetRequester = new MyHttpGetRequestorTask(getActivity().getApplicationContext(), "viewReviews", this);
			hotsalegetRequester.execute(remoteJsonUrl);
		} catch (Exception e) {
		}
		// The return value is always null; the reviews come back through the started task, not
		// from this method.
		return null;

	}
	
	@Override
	public void onResume() {
		try {
			
			super.onResume();
			
		} catch (Exception ex) {
			
		}
		
	}


}
