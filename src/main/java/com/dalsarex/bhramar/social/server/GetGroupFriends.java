/*
 * Loads the members of the session user's groups by HTTP GET and turns the "Subscribers" array
 * into Friend objects, each with its list of groups. onPostExecute first reads a per-user cache
 * file and uses it when the response is null or has no "Subscribers" value, then, if the network
 * is connected, writes whichever response it kept back to the cache before parsing. The parsed
 * list goes to a FriendsFragment or UpdateDetailFragment through onTaskCompleteOfGroupFriends. A
 * separate helper merges role names per friend id in a map, keeping an Administrator role once
 * stored.
 */
package com.dalsarex.bhramar.social.server;

import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.group.model.Group;
import com.dalsarex.bhramar.profile.data.ProfileDataManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.social.ui.FriendsFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupFriends extends HttpGetRequestorTask {


    Context context;
    BaseFragment fragment;


    public GetGroupFriends(Context contextIn, String URL, BaseFragment instanceIn, boolean createProgressBar) {
        // The base task is built from the fragment and the progress-bar flag; contextIn is kept
        // apart for the session and cache calls.
        super(instanceIn, URL, false, createProgressBar);
        context = contextIn;
        if (instanceIn instanceof FriendsFragment) {
            fragment = (FriendsFragment) instanceIn;
        } else {
            fragment = instanceIn;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reponse) {
        super.onPostExecute(reponse);

        JSONArray jsonArray = null;
        ArrayList<Friend> friends = null;
        // A response arriving after the user left the session is dropped, and the cache is neither
        // read nor written.
        if (!ProfileServiceManager.isUserInSession(context)) {
            return;
        }

        //can we get from the File
        try {
            // The cache entry is named "GetMyGroupBuddies_" plus the session user name; the write
            // below uses the same name, so each user keeps a separate copy.
            FileCache fileCache = new FileCache(context,
                    ProfileServiceManager.getUserNameInSession(context));
            if (fileCache != null) {
                File file = fileCache.getFile(null,
                        "GetMyGroupBuddies_" +
                                (ProfileServiceManager.getUserNameInSession(context)));
                JSONObject _object = Constants
                        .readFromFile(file.getAbsolutePath());
                if (_object != null) {

                    // isNull is true for a missing key or a JSON null, so a reply like
                    // {"Subscribers": null} or no reply at all is replaced by the cached copy; a
                    // reply with a real value wins.
                    if (reponse == null || reponse.isNull("Subscribers")) {
                        reponse = _object;
                    }
                }
            }
        } catch (Exception exception) {
            // A failed cache read is only printed, and the live response is used as is.
            exception.printStackTrace();
        }

        //Store the file
        if ((fragment != null && NetworkConnection
                .isNetworkConnected(fragment.getSherlockActivity()))) {
            // Online with neither a reply nor a cache the method ends with no callback.
            if (reponse == null) {
                return;
            }
            if (fragment.getActivity() != null) {
                Constants.writeToFile(reponse, context,
                        "GetMyGroupBuddies_" + ProfileServiceManager.getUserNameInSession(fragment.getActivity()));
            }
            // Logged even when the write was skipped because the Activity was null.
            Log.e("File copied", "Friends file Done");
        }

        if (reponse != null) {
            try {
                jsonArray = reponse
                        .getJSONArray("Subscribers");
                if (jsonArray != null) {
                    friends = parseJSONArray(jsonArray);
                    if (friends != null) {
                        // Two separate checks rather than else-if; a fragment of any other type
                        // receives nothing.
                        if (fragment instanceof FriendsFragment) {
                            FriendsFragment listener = (FriendsFragment) fragment;
                            listener.onTaskCompleteOfGroupFriends(friends);
                        }
                        if (fragment instanceof UpdateDetailFragment) {
                            UpdateDetailFragment listener = (UpdateDetailFragment) fragment;
                            listener.onTaskCompleteOfGroupFriends(friends);
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing or non-array "Subscribers" key ends here without any callback to the
                // fragment.
                if (jsonArray == null) {
                    if (fragment instanceof FriendsFragment) {

                    }

                }
            }
        }
    }

    /**
     * Builds one Friend per element in array order; a null array gives an empty list. Most profile
     * fields are read in their own try and may be absent, but the "Subscriber" wrapper and "role"
     * are required: a JSONException from either is caught per element and that member is left out.
     */
    private ArrayList<Friend> parseJSONArray(JSONArray jsonArray) {

        ArrayList<Friend> arrayList = new ArrayList<Friend>();
        Friend friend = null;

        ProfileDataManager.readUserIdFromServer(context,
                ProfileServiceManager.getUserIdInSession(context));
        if (jsonArray != null) {
            for (int item = 0; item < jsonArray.length(); item++) {
                friend = new Friend();

                try {
                    JSONObject updateObj = jsonArray.getJSONObject(item);
                    if (updateObj != null) {
                        JSONObject memberFrom = updateObj.getJSONObject("Subscriber");
                        try {
                            // A missing id also leaves the name and user name unset, as all three
                            // share one try.
                            friend.setFriendIdOnServer(memberFrom.getInt("id"));
                            friend.setFriendName(memberFrom.getString("fullName"));
                            friend.setUserName(memberFrom.getString("userName"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setAge(memberFrom.getInt("age"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setHomeLatlon(memberFrom.getString("homeLatlon"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setEducation(memberFrom.getString("education"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setProfession(memberFrom.getString("profession"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setIsMarried(memberFrom.getString("isMarried"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setIsPublic(memberFrom.getString("isPublic"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setMobileNumber(memberFrom.getString("mobileNumber"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setEmailAddress(memberFrom.getString("emailAddress"));
                        } catch (Exception exception) {

                        }
                        try {
                            friend.setGroupInfo(memberFrom.getString("groupInfo"));
                        } catch (Exception exception) {

                        }
                        friend.setFriendRole(memberFrom.getString("role"));

                        try {
                            // Group names are appended with no separator, so groups "Hikers" and
                            // "Cyclists" give the string "HikersCyclists".
                            StringBuffer buffer = new StringBuffer();
                            JSONArray _groupsArray = memberFrom.getJSONArray("groups");
                            if (_groupsArray != null && _groupsArray.length() > 0) {
                                ArrayList<Group> _groups = new ArrayList<Group>();
                                for (int i = 0; i < _groupsArray.length(); i++) {
                                    Group _group = new Group();
                                    JSONObject _groupObject = _groupsArray.getJSONObject(i);

                                    if (_groupObject != null) {
                                        // "Group", "name" and "id" are required here: a failure
                                        // jumps past the loop to the outer catch, leaving this
                                        // friend's group list and group string unset, though the
                                        // friend is still added.
                                        _groupObject = _groupObject.getJSONObject("Group");
                                        _group.setGroupName(_groupObject.getString("name"));
                                        buffer.append(_group.getGroupName());
                                        _group.setGroupId(_groupObject.getString("id"));
                                        try {
                                            _group.setGroupRole(_groupObject.getString("role"));
                                        } catch (Exception e) {

                                        }

                                        try {
                                            _group.setGroupAdmin(_groupObject.getString("admin"));
                                        } catch (Exception e) {

                                        }

                                        try {
                                            // hasView is read only if canSubPostToGroup succeeds,
                                            // as both share one try.
                                            _group.setCanPostForGroup(_groupObject.getString("canSubPostToGroup"));
                                            _group.setHasView(_groupObject.getString("hasView"));
                                        } catch (Exception e) {

                                        }

                                        _groups.add(_group);
                                    }

                                }
                                // Set only for a non-empty groups array; an empty or absent one
                                // leaves both fields unset.
                                friend.setGroupsList(_groups);
                                friend.setFriendGroup(buffer.toString());

                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        arrayList.add(friend);

                    }

                } catch (JSONException jSONException) {
                }

            }
            return arrayList;
        } else {

            return arrayList;
        }

    }


    /**
     * Stores roleName for friendId when the id is new or maps to null. Otherwise a stored
     * Administrator stays, and any other stored role is overwritten when roleName is
     * Administrator, Approver or Publisher, case ignored; other names leave the entry alone.
     * Example: stored "Approver" with new "Publisher" becomes "Publisher", stored "administrator"
     * with new "Approver" stays.
     */
    private void addOrReplaceRole(HashMap<Long, String> friendRolesMap, Long friendId, String roleName) {
        String existingRole = null;
        if (!friendRolesMap.containsKey(friendId)) {
            friendRolesMap.put(friendId, roleName);
        } else {
            existingRole = friendRolesMap.get(friendId);
            if (existingRole != null) {
                //an existing admin role is never replaced, as admin can publish and approve
                if (!"Administrator".equalsIgnoreCase(existingRole)) {
                    if ("Approver".equalsIgnoreCase(existingRole)
                            && roleName.equalsIgnoreCase("Administrator")) {
                        //replace approver by new role admin
                        friendRolesMap.put(friendId, roleName);
                    } else if ("Publisher".equalsIgnoreCase(existingRole)
                            && (roleName.equalsIgnoreCase("Administrator")
                            || roleName.equalsIgnoreCase("Approver"))) {
                        friendRolesMap.put(friendId, roleName);
                    } else if (roleName.equalsIgnoreCase("Administrator")
                            || roleName.equalsIgnoreCase("Publisher")
                            || roleName.equalsIgnoreCase("Approver")) {
                        //role name should be replaced by new role
                        friendRolesMap.put(friendId, roleName);
                    }
                }

            } else {
                friendRolesMap.put(friendId, roleName);
            }
        }
    }
}
