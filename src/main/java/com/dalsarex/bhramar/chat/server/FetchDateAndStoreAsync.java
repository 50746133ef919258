/*
 * An HttpGetRequestorTask bound to the fragment's activity; its onPostExecute only defers to the
 * base class.
 */
package com.dalsarex.bhramar.chat.server;

import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.json.JSONObject;

public class FetchDateAndStoreAsync extends HttpGetRequestorTask {


	public FetchDateAndStoreAsync( BaseFragment baseFragment, String auth) {
		// Calls getActivity at once, so baseFragment must be non-null.
		super(baseFragment.getActivity(), auth, false);
	}

	@Override
	protected void onPostExecute(JSONObject res) {

		super.onPostExecute(res);
	}

}
