/*
 * Fragment base holding the JSONObject that MyHttpGetRequestorTask stores when its GET ends, read
 * by subclasses through getJsonObject.
 */
package com.dalsarex.bhramar.utils.jsonManagement;

import android.os.Bundle;

import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.json.JSONObject;

public class MyHttpGetRequestorFragment extends BaseFragment {

	protected JSONObject jsonObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

}
