package com.dalsarex.bhramar.nearby.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.nearby.server.LoadPlaces;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

/**
 * Places of one category around the user's location, nearest first. The arguments "item" (place
 * types) and "update" (category title) come from LocalUpdateFragment.
 */
public class LocalMainFragment extends BaseFragment {
	private String title;
	private TextView textViewEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_main, container, false);
		textViewEmpty = (TextView) view.findViewById(R.id.textViewEmpty);
		String item = null;
		if (getArguments() != null) {
			item = getArguments().getString(LocalUpdateFragment.KEY_ITEM);
			title = getArguments().getString(LocalUpdateFragment.KEY_UPDATE);
		}
		new LoadPlaces(item, getActivity().getApplicationContext(), title, this, view).execute();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentControl.setTitle(getSherlockActivity(),
				title != null ? title : getString(R.string.servicesnearyou));
	}

	/**
	 * Called by LoadPlaces with the search status; rows are added by the detail tasks as they
	 * finish.
	 */
	public void done(String status) {
		if (textViewEmpty != null) {
			textViewEmpty.setVisibility("OK".equals(status) ? View.GONE : View.VISIBLE);
		}
	}
}
