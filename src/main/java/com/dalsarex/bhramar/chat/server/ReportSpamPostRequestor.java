/*
 * Posts a JSON body through the parent POST task, then in the same background pass adds or removes
 * the message as a favorite, based on its favorite status with the viewer. Afterwards it tells the
 * calling fragment the result. That callback happens only when both a fragment and a message were
 * supplied and the reply code is 200, 201 or 404.
 */
package com.dalsarex.bhramar.chat.server;

import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.ui.MyFavoritesFragment;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.apache.http.entity.StringEntity;

public class ReportSpamPostRequestor extends HttpPostRequestorTask {
    BaseFragment baseFragment;
    private Message message;

    /**
     * With only a context, baseFragment and message stay null, so no favorite change and no
     * fragment callback happen.
     */
    public ReportSpamPostRequestor(String url, StringEntity jsonObject, String type, Context context) {
        super(url, jsonObject, type, context);
    }

    /**
     * Without a message, doInBackground skips the favorite change and onPostExecute skips the
     * callback.
     */
    public ReportSpamPostRequestor(String url, StringEntity jsonObject, String type, BaseFragment fragment) {
        super(url, jsonObject, type, fragment.getActivity());
        this.baseFragment = fragment;
    }

    public ReportSpamPostRequestor(String url, StringEntity jsonObject, String type, BaseFragment baseFragment,
            Message message) {
        super(url, jsonObject, type, baseFragment.getActivity());
        this.baseFragment = baseFragment;
        this.message = message;
    }

    @Override
    protected Void doInBackground(String... urls) {
        // The parent's request runs first; the favorite change below happens after it on the same
        // background thread, whatever the response code.
        super.doInBackground(urls);
        try {

            // Status "0" deletes the favorite and "1" creates it; any other value, empty, or the
            // text "null" only sends the post.
            if (message != null && !"".equals(message.getFavStatusWithViewer())
                    && !"null".equals(message.getFavStatusWithViewer())) {
                {
                    if ("0".equals(message.getFavStatusWithViewer())) {
                        ChatServiceManager.deleteFavoriteMessage(baseFragment.getActivity(), message);

                    } else if ("1".equals(message.getFavStatusWithViewer())) {
                        ChatServiceManager.createFavoriteMessage(baseFragment.getActivity(), message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.e("ReportSpamPostRequestor", resCode + "");

        // A 404 leads to a callback only for MyFavoritesFragment; the resCode != 404 tests send a
        // 404 past the other two fragment types with no callback.
        if (baseFragment != null && (resCode == 201 || resCode == 200 || resCode == 404) && message != null) {
            if (baseFragment instanceof MessagesTrailFragment && resCode != 404) {
                MessagesTrailFragment messagesTrailFragment = ((MessagesTrailFragment) baseFragment);
                messagesTrailFragment.doneWithFavorite();
            } else if (baseFragment instanceof MyFavoritesFragment) {

                MyFavoritesFragment messagesTrailFragment = ((MyFavoritesFragment) baseFragment);
                messagesTrailFragment.doneWithUnFavorite();
            } else if (baseFragment instanceof DetailFragment && resCode != 404) {
                DetailFragment messagesTrailFragment = ((DetailFragment) baseFragment);
                messagesTrailFragment.doneWithFavorite();
            }
        }
    }

}
