/*
 * Fetches the signed-in user's friend requests by HTTP GET and turns the "FriendRequests" array of
 * the response into FriendRequest objects, each carrying the sender as a Friend. When the task
 * finishes, onPostExecute checks the session, calls parseJSONArray, and hands the list to the
 * FriendsFragment or ProfileFragment that started it, or else posts a notification for a non-empty
 * list. Parsing compares each sender's id with the session user's server id to pick a local
 * status. The fragment stored by the constructor is read by both steps, so it must still be
 * attached when the response arrives.
 */
package com.dalsarex.bhramar.social.server;

import android.content.Context;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.ProfileFragment;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.model.FriendRequest;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendRequestsGetRequester extends HttpGetRequestorTask {

    Context context;
    /**
     * Receives the result; it also supplies the Activity for the notification and for the
     * server-id lookup during parsing.
     */
    BaseFragment fragment;


    public GetFriendRequestsGetRequester(Context contextIn, String URL, BaseFragment instanceIn) {

        super(contextIn, URL);
        context = contextIn;
        // All three branches store the same reference; the real choice by fragment type is made
        // again when the result is delivered.
        if (instanceIn instanceof FriendsFragment) {
            fragment = (FriendsFragment) instanceIn;
        } else if (instanceIn instanceof ProfileFragment) {
            fragment = (ProfileFragment) instanceIn;
        } else {
            fragment = instanceIn;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reponse) {
        super.onPostExecute(reponse);
        JSONArray jsonArray = null;
        ArrayList<FriendRequest> requests = null;
        // The base class's post-processing has already run; a response arriving after the user
        // left the session is dropped unparsed.
        if (!ProfileServiceManager.isUserInSession(context)) {
            return;
        }
        if (reponse != null) {
            try {
                // getJSONArray throws JSONException when the key is absent or not an array, which
                // reaches the catch below with jsonArray still null.
                jsonArray = reponse
                        .getJSONArray("FriendRequests");


                if (jsonArray != null) {
                    // Any parse failure, including a null Activity from a detached fragment, is
                    // printed and leaves requests null, so nothing is delivered.
                    try {
                        requests = parseJSONArray(jsonArray);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    if (requests != null) {
                        // An empty list is still passed to the two listener fragments; only other
                        // fragment types get a notification, and only when the list has entries
                        // and the session is still active.
                        if (fragment instanceof FriendsFragment) {
                            FriendsFragment listener = (FriendsFragment) fragment;
                            listener.onTaskComplete(requests);
                        } else if (fragment instanceof ProfileFragment) {
                            ProfileFragment listener = (ProfileFragment) fragment;
                            listener.onTaskComplete(requests);
                        } else if (requests != null && !requests.isEmpty() && ProfileServiceManager.isUserInSession(context)) {
                            NotificationHelper.generateNotification(fragment.getActivity(),
                                    1,
                                    fragment.getResources().getString(R.string.new_request), requests);

                        }
                    }
                }

            } catch (JSONException e) {
                // Only a missing "FriendRequests" array reaches this toast, and only a
                // FriendsFragment shows it; other fragments get no feedback.
                if (jsonArray == null) {
                    if (fragment instanceof FriendsFragment) {
                        Toast.makeText(
                                fragment.getActivity(),
                                "No more Pending requests",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds one FriendRequest per element in array order. Profile fields are optional, each read
     * in its own try so a missing key leaves only that field unset. The "on", "to", "status" and
     * sender "id" keys are required: if one is missing the JSONException is caught per element and
     * that element is left out of the list.
     */
    private ArrayList<FriendRequest> parseJSONArray(JSONArray jsonArray) {

        ArrayList<FriendRequest> arrayList = new ArrayList<FriendRequest>();
        Friend friend = null;
        FriendRequest friendRequest = null;
        long requestTime = -1L;
        int myUserId = -1;
        // Looked up once before the loop, since every element is compared against the same session
        // user.
        int myUserIdOnServer = ProfileDataManager.readUserIdFromServer(fragment.getActivity().getApplicationContext(), ProfileServiceManager.getUserIdInSession(fragment.getActivity().getApplicationContext()));
        int requestStatus = -1;
        if (jsonArray != null) {
            for (int item = 0; item < jsonArray.length(); item++) {
                friend = new Friend();
                friendRequest = new FriendRequest();
                try {
                    JSONObject updateObj = jsonArray.getJSONObject(item);
                    if (updateObj != null) {
                        JSONObject friendRequestFrom = updateObj.getJSONObject("FriendRequest").getJSONObject("from");
                        try {
                            // These three share one try, so a missing id also leaves the name and
                            // user name unset.
                            friend.setFriendIdOnServer(friendRequestFrom.getInt("id"));
                            friend.setFriendName(friendRequestFrom.getString("fullName"));
                            friend.setUserName(friendRequestFrom.getString("userName"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setAge(friendRequestFrom.getInt("age"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setHomeLatlon(friendRequestFrom.getString("homeLatlon"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setEducation(friendRequestFrom.getString("education"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setProfession(friendRequestFrom.getString("profession"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setIsMarried(friendRequestFrom.getString("isMarried"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setIsPublic(friendRequestFrom.getString("isPublic"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setMobileNumber(friendRequestFrom.getString("mobileNumber"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setEmailAddress(friendRequestFrom.getString("emailAddress"));
                        } catch (Exception exception) {

                        }
                        requestTime = updateObj.getJSONObject("FriendRequest").getLong("on");
                        friendRequest.setDateRequested(requestTime);
                        myUserId = updateObj.getJSONObject("FriendRequest").getInt("to");
                        friendRequest.setMyUserId(myUserId);

                        int friendID = friendRequestFrom.getInt("id");
                        requestStatus = updateObj.getJSONObject("FriendRequest").getInt("status");
                        // map the server status to the local one, depending on who initiated the request
                        switch (requestStatus) {
                            case 0:
                                if (friendID == myUserIdOnServer) {

                                    friend.setRequestStatus("4");
                                } else {

                                    friend.setRequestStatus("5");
                                }
                                break;
                            case 1:
                                friend.setRequestStatus("1");
                                break;
                            case 2:
                                if (friendID == myUserIdOnServer) {
                                    friend.setRequestStatus("3");
                                } else {
                                    friend.setRequestStatus("2");
                                }
                                break;
                            default:
                                break;

                        }

                        friendRequest.setFriendFrom(friend);
                        arrayList.add(friendRequest);

                    }
                } catch (JSONException jSONException) {
                }
            }
        }
        return arrayList;
    }
}
