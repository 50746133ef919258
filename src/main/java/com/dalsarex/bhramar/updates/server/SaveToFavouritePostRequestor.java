/*
 * Posts a save-to-favourites request and, on status 200 or 201, tells the owning
 * UpdateDetailFragment through doneWithFavourites.
 */
package com.dalsarex.bhramar.updates.server;

import android.support.v4.app.Fragment;

import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;

public class SaveToFavouritePostRequestor extends HttpPostRequestorTask{

	/**
	 * Assigned only when the constructor receives an UpdateDetailFragment, and otherwise left
	 * null.
	 */
	Fragment activity;
	public SaveToFavouritePostRequestor(String url, StringEntity entity,String contentType, Fragment activity) {
		super(url, entity,contentType);
		if(activity instanceof UpdateDetailFragment){
			this.activity = (UpdateDetailFragment)activity;
		}
	}
	//called last
	@Override
	protected void onPostExecute(Void v){
		super.onPostExecute(v);
		System.out.println(resCode+responseText);
		// Any status other than 200 or 201 ends quietly with no callback.
		if(resCode == 200 || resCode == 201){
			((UpdateDetailFragment)activity).doneWithFavourites();
			
		}
	}
}
