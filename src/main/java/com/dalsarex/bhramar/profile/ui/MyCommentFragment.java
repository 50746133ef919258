/*
 * Lists the comments the signed-in user has posted and opens the related update when one is
 * tapped. Each onResume builds a query from the session user name, password and app key. It hands
 * the query to a comments requester that holds this fragment under the action "viewCommentsByMe",
 * then sets the row click handler. onTaskComplete takes a result list and either fills the list
 * view with it or shows a dialog when the list is empty.
 */
package com.dalsarex.bhramar.profile.ui;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Comment;
import com.dalsarex.bhramar.updates.server.ViewCommentGetRequester;
import com.dalsarex.bhramar.updates.ui.CommentAdopter;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

/**
 * MyCommentFragment show the list of comment user submitted  
 *
 */
public class MyCommentFragment extends BaseFragment {
	
	MyCommentFragment commentFragment;
	private ListView listViewFav ;
	 
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_my_posts, null);
			commentFragment = this ;
			listViewFav = (ListView) view.findViewById(R.id.listViewPosts);
			return view;
		}
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	FragmentControl.setTitle(getSherlockActivity(), "My Comments");
            // Both credentials are URL-encoded so characters such as & or = inside them cannot
            // break the query pairs.
            String strGetQuery = "uname="+Uri.encode(ProfileServiceManager.getUserNameInSession(getActivity()))+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()))+
	    			"&appKey="+Constants.APPKEY_ANDROID;
	    	ViewCommentGetRequester getRequester = new ViewCommentGetRequester(commentFragment,"viewCommentsByMe", true);
			getRequester.execute(strGetQuery);
			listViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					try {
						Comment comment = (Comment) listViewFav.getItemAtPosition(pos);
						// Comments with no attached update do nothing on tap; for the others, the
						// update is serialized under "MyObjDetail" and passed to a detail fragment
						// that replaces the content frame.
						if (comment.getUpdate()!=null) {
							Bundle myObjDetail = new Bundle();
							myObjDetail.putSerializable("MyObjDetail", comment.getUpdate());
							UpdateDetailFragment frag = new UpdateDetailFragment();
							frag.setArguments(myObjDetail);
							FragmentControl.replaceFragment(getSherlockActivity(),frag, R.id.frameBhramar);
						} 
					} catch (Exception e) {
					}
				}
			});
	    }

		public void onTaskComplete(ArrayList<?> arrayList) {
			try {
				// A null or empty list takes the else branch and shows the no-comments dialog
				// instead of an empty list.
				if (arrayList!=null && arrayList.size()>0) {
					CommentAdopter commentAdopter = new CommentAdopter(getActivity(), R.id.listViewComments, (ArrayList<Comment>) arrayList);
					listViewFav.setAdapter(commentAdopter);
					commentAdopter.notifyDataSetChanged();
				} else {
					DialogErrorForAction error = new DialogErrorForAction(getActivity(),getResources().getString(R.string.no_comments_to_show_1),getResources().getString(R.string.ok));
					// A color of 0 is fully transparent, so only the dialog's own layout is drawn.
					error.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					error.show();
				}
			} catch (Exception e) {
			}
		}
}
