/*
 * Sends an HTTP POST through the inherited request task and, once it finishes with status 200 or
 * 201, reports completion to the update-detail screen. The fragment passed in is kept only when it
 * is an UpdateDetailFragment.
 */
package com.dalsarex.bhramar.updates.server;

import android.support.v4.app.Fragment;

import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;

public class MessagePostRequester extends HttpPostRequestorTask {

	/**
	 * Stays null unless the constructor receives an UpdateDetailFragment.
	 */
	Fragment activity;
	public MessagePostRequester(String url, StringEntity entity,String contentType,Fragment activity) {
		super(url, entity,contentType);
		if(activity instanceof UpdateDetailFragment){
			this.activity = (UpdateDetailFragment)activity;
		} else if(activity instanceof UpdateDetailFragment){
			this.activity = (UpdateDetailFragment)activity;
		}
	}
	//called last
	@Override
	protected void onPostExecute(Void v){
		super.onPostExecute(v);
		System.out.println(resCode+responseText);
		// Only 200 and 201 count as success; any other status does nothing further.
		if(resCode == 200 || resCode == 201){
			UpdateDetailFragment.doneWithMsg(activity);
			
		}
	}
	
}
