/*
 * Shows the signed-in user's own publications in a LoadMoreListView and pages through them by
 * asking again for a growing count. onCreate starts the first MyPostGetRequesterTask with a count
 * of 10, and each load-more raises the count by 5 and requests the whole range again. done takes a
 * fetched list, replaces the adapter, keeps the scroll position and stops paging once a result is
 * no larger than the one before it. onResume rebinds any list already held and opens
 * UpdateDetailFragment for a tapped post.
 */
package com.dalsarex.bhramar.profile.ui;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.MyPostGetRequesterTask;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.uiManagement.ui.LoadMoreListView;

import java.util.ArrayList;

public class MyPostsFragment extends BaseFragment {
    private LoadMoreListView listViewPosts;
    private MyPostAdopter adopter;
    private MyPostsFragment fragment;
    private ArrayList<Update> list;
    /**
     * count is the total number of posts asked for. sizeOfPost is the size of the last non-empty
     * result and is compared in done to detect the end.
     */
    private int count = 10, sizeOfPost = 0;
    private boolean isMorePost = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous load-more listener can pass the fragment to the task, because this
        // inside that listener is the listener.
        fragment = this;
        // Only the query string is built here: the session user name and password URI-encoded, the
        // count and the Android app key.
        String remoteJsonUrl = "uname="
                + Uri.encode(ProfileServiceManager
                .getUserNameInSession(getActivity()))
                + "&pwd="
                + Uri.encode(ProfileServiceManager
                .getUserPasswordInSession(getActivity()))
                + "&count=" + count
                + "&appKey="
                + Constants.APPKEY_ANDROID;
        MyPostGetRequesterTask getRequester = new MyPostGetRequesterTask(this, "publicationsByMe", true);
        getRequester.execute(new String[]{remoteJsonUrl});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // done dereferences listViewPosts, so it relies on this method having run first.
        View view = inflater.inflate(R.layout.fragment_my_posts, container,
                false);
        listViewPosts = (LoadMoreListView) view.findViewById(R.id.listViewPosts);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            FragmentControl.setTitle(getSherlockActivity(), "My Posts");

            // The adapter is rebuilt only from a list that done has already stored. Until then,
            // the list view has no adapter.
            if (list != null && list.size() > 0) {

                adopter = new MyPostAdopter(this, R.layout.list_item, list);
                listViewPosts.setAdapter(adopter);
                adopter.notifyDataSetChanged();
            }



            // Go to Update Details if clicked on Update
            listViewPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The tapped Update is passed under "MyObjDetail" as a Serializable, and
                        // the detail fragment takes the place of this one in R.id.frameBhramar.
                        Update deal = (Update) listViewPosts
                                .getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MyObjDetail", deal);
                        UpdateDetailFragment detailFragment = new UpdateDetailFragment();
                        detailFragment.setArguments(bundle);

                        FragmentControl.replaceFragment(getSherlockActivity(), detailFragment, R.id.frameBhramar);
                    } catch (Exception e) {
                        Log.e("MyPostsFragment", "Unable to open post details", e);
                    }
                }
            });
            listViewPosts.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    // Once isMorePost is false, no request is made and the loading footer is
                    // simply closed.
                    if (isMorePost) {
                        // Requests grow 10, 15, 20 and so on, each asking for the whole range
                        // rather than the next page.
                        count = count + 5;
                        String remoteJsonUrl = "uname="
                                + Uri.encode(ProfileServiceManager
                                .getUserNameInSession(getActivity()))
                                + "&pwd="
                                + Uri.encode(ProfileServiceManager
                                .getUserPasswordInSession(getActivity()))
                                + "&count=" + count
                                + "&appKey="
                                + Constants.APPKEY_ANDROID
                                ;
                        MyPostGetRequesterTask getRequester = new MyPostGetRequesterTask(fragment, "publicationsByMe", true);
                        getRequester.execute(new String[]{remoteJsonUrl});
                    } else {
                        listViewPosts.onLoadMoreComplete();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("MyPostsFragment", "Unable to set up posts list", e);
        }

    }


    public void done(ArrayList<Update> updates) {
        // Logs the received size at error level, with 0 for a null list.
        Log.e("hashSet", "hashSet" + (updates == null ? 0 : updates.size()));
        if (updates != null && updates.size() > 0) {
            list = new ArrayList<Update>(updates);

            // This must come before sizeOfPost is updated. If the previous result had 15 posts and
            // asking for 20 still returns 15, paging stops. The first call compares against 0, so
            // any non-empty first result keeps paging on.
            if (sizeOfPost == list.size())
                isMorePost = false;
            // setAdapter resets the scroll position, so the first visible index and its pixel
            // offset are saved here and restored after the new adapter is set.
            int index = listViewPosts.getFirstVisiblePosition();
            View v = listViewPosts.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            adopter = new MyPostAdopter(this, R.layout.list_item, list);
            listViewPosts.setAdapter(adopter);
            adopter.notifyDataSetChanged();
            listViewPosts.setSelectionFromTop(index, top);
            listViewPosts.onLoadMoreComplete();
            sizeOfPost = list.size();
        } else {
            // A null or empty result closes the loading footer and shows the no-posts dialog, even
            // during load-more. isMorePost is left unchanged in this case.
            listViewPosts.onLoadMoreComplete();
            DialogErrorForAction dialogError = new DialogErrorForAction(getActivity(), getResources().getString(R.string.no_posts_to_show_1), getResources().getString(R.string.ok));
            // ColorDrawable(0) is fully transparent, so only the dialog's own layout is drawn.
            dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogError.show();
        }


    }

}
