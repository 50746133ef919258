/*
 * Base fragment whose onTaskComplete accepts any list and does nothing unless a subclass overrides
 * it.
 */
package com.dalsarex.bhramar.updates.ui;

import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class CommentBaseFragment extends BaseFragment {
	public void onTaskComplete(ArrayList<?> arrayList) {

	};

}
