/*
 * Fetches the current user's message list over HTTP, falls back to a locally cached JSON copy when
 * the reply has no messages, and turns the result into Message objects for a ChatFragment. The
 * parent task does the request in doInBackground. onPostExecute here loads the cache file named
 * after the session user and rewrites that file when the network is up. It then parses the
 * "Messages" array, calls onTaskComplete on the fragment and finally dismisses the spinner the
 * constructor showed.
 */
package com.dalsarex.bhramar.chat.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.ChatFragment;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is one of the very important tasks <br>
 * It will ask server to give all conversation/messages of the current user
 */
public class MessageHttpGetRequestorTask extends HttpGetRequestorTask {

    /**
     * Stays null unless a JSON reply or cached copy reaches parsing; onPostExecute calls the
     * fragment back only when it is non-null.
     */
    private ArrayList<Message> arrayListMsg = null;
    /**
     * Holds the Publication parsed for the message entry currently being read in onPostExecute.
     */
    private Update             update;
    private ProgressDialog     pDialog;
    private BaseFragment       fragment;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog.show();
    }

    public MessageHttpGetRequestorTask(Context context, String serviceUrl, BaseFragment fragment) {
        super(context, serviceUrl);
        // Built from the fragment's activity, so the fragment must be attached when the task is
        // constructed; _onCreateDialog shows it right away, before execute is called.
        pDialog = new ProgressDialog(fragment.getActivity());
        this.fragment = fragment;
        _onCreateDialog();
    }

    private void _onCreateDialog() {

        pDialog.setMessage("Please Wait..");
        pDialog.setIndeterminate(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... urls) {

        return super.doInBackground(urls);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        // Fall back to the cached copy when the server sent no messages
        File f = null;
        try {
            // The cache is kept per session user name.
            FileCache fc = new FileCache(context, ProfileServiceManager.getUserNameInSession(fragment.getActivity()));

            if (fc != null) {
                // Only a ChatFragment names a cache file; for any other fragment f stays null,
                // getAbsolutePath throws into the catch below, and json is left as the server sent
                // it.
                if (fragment instanceof ChatFragment) {

                    String fileName = "ViewMyMessages_"
                            + ProfileServiceManager.getUserNameInSession(fragment.getActivity());
                    f = fc.getFile(null, fileName);
                }

                JSONObject loadJson = Constants.readFromFile(f.getAbsolutePath());

                if (loadJson != null) {
                    // isNull is true both when the key is absent and when it holds JSON null, so
                    // either case swaps in the cached copy; a reply with an empty Messages array
                    // is kept as it is.
                    if (json == null || json.isNull("Messages")) {
                        json = loadJson;
                    }
                }
            }
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
            }
        }

        if (json != null) {

            try {
                boolean internetAvaliable = NetworkConnection.isNetworkConnected(context
                        .getApplicationContext());
                // The cache is rewritten only while connected, so an offline run leaves it alone;
                // when json was just loaded from the cache, the same content is written back.
                if (internetAvaliable) {

                    if (json != null) {
                        if (fragment instanceof ChatFragment) {
                            try {
                                String fileName = "ViewMyMessages_"
                                        + ProfileServiceManager.getUserNameInSession(fragment.getActivity()
                                                .getApplicationContext());

                                // Write failures are ignored; parsing goes on with the in-memory
                                // json.
                                Constants.writeToFile(json, context, fileName);
                            } catch (Exception e) {

                            }
                        }

                        Log.e("File dumbed on cars", "Messages of mine");
                    }
                }

                // Created before the array lookup, so if "Messages" is missing or not an array,
                // the JSONException below leaves this list empty or partly filled, and the
                // fragment is still called back with it.
                arrayListMsg = new ArrayList<Message>();

                JSONArray jsonArray = json.getJSONArray("Messages");

                if (jsonArray != null && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Message msg1 = new Message();

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        if (jsonObject1 != null) {
                            // Each entry must wrap its fields in a "Message" object; a missing
                            // wrapper throws JSONException to the outer catch and ends parsing of
                            // all remaining entries.
                            JSONObject msgJsonObject = jsonObject1.getJSONObject("Message");

                            // Each field is read in its own try, so a bad or missing field leaves
                            // only that field unset and the message is still added.
                            try {
                                msg1.setText(msgJsonObject.getString("text"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // optString gives an empty string for a missing key, so absence
                                // never throws here.
                                msg1.setTempMsgId(msgJsonObject.optString("tempMsgId"));
                            } catch (Exception e3) {

                                e3.printStackTrace();
                            }

                            try {
                                // postedAt must be a decimal long string, such as "1400000000000".
                                // A missing key leaves the date unset but keeps the message.
                                String postedAt = msgJsonObject.getString("postedAt");

                                msg1.setServerCreatedDate(Long.parseLong(postedAt));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            try {
                                // Kept as the raw string; COPAdapter later parses it as an integer
                                // for the unread counter.
                                String badgeSize = msgJsonObject.getString("badgeSize");

                                msg1.setBadgeSize(badgeSize);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // Cleared for each entry so a Publication parsed for an earlier
                            // message cannot lend its id to this one.
                            update = null;
                            try {
                                // A missing Publication makes getJSONObject throw, which the empty
                                // catch swallows; the message is then added with no update id.
                                JSONObject updateJsonObject = msgJsonObject
                                        .getJSONObject("Publication");
                                if (updateJsonObject == null)
                                    continue;
                                update = updateFromJson(updateJsonObject);
                                if (update == null)
                                    throw new ValidationException(context.getResources().getString(
                                            R.string.invalid_credentials));
                            } catch (Exception e) {
                            }
                            if (update != null && update.getUpdateIdOnServer() != null
                                    && !"".equals(update.getUpdateIdOnServer())
                                    && !"null".equals(update.getUpdateIdOnServer())) {
                                // -1 marks an id that is present but not a decimal long: "abc"
                                // gives -1, while "42" gives 42.
                                long updateId = -1;
                                try {
                                    updateId = Long.parseLong(update.getUpdateIdOnServer());
                                } catch (NumberFormatException e) {

                                }

                                msg1.setUpdateIdOnServer(updateId);
                            }

                            arrayListMsg.add(msg1);
                        }
                    }
                }
            } catch (JSONException e) {
            }

        }
        // Casts to ChatFragment whenever a list was built.
        if (arrayListMsg != null) {
            ((ChatFragment) fragment).onTaskComplete(arrayListMsg);
        }
        // Dismissed on every path, including a null reply where no callback is made.
        pDialog.dismiss();
    }

    /**
     * 
     * @param updateJsonObject
     * @return Update
     */
    private Update updateFromJson(JSONObject updateJsonObject) {
        // Copies id, Provider, title and keyword in that order, and the first missing key stops
        // the copy: a Publication without "title" yields an Update with id and store name but no
        // title or keyword. A non-null input always yields a non-null Update.
        Update update = null;

        try {

            if (updateJsonObject == null)
                return null;
            update = new Update();

            JSONObject publicationJsonObject = updateJsonObject;

            if (publicationJsonObject != null) {
                try {
                    update.setUpdateIdOnServer(publicationJsonObject.getString("id"));
                    update.setStoreName(publicationJsonObject.getString("Provider"));
                    update.setTitle(publicationJsonObject.getString("title"));
                    update.setKeywordMatched(publicationJsonObject.getString("keyword"));
                } catch (Exception e) {

                }

            }

        } catch (Exception j) {

        }
        return update;
    }
}
