/*
 * Turns a JSON response holding a "Publications" array into Update objects and sends them down one
 * of two paths. When built with a fragment of one of the four recognised types, the parsed list
 * goes back to that fragment from the finally block of onPostExecute, chosen by the action type
 * string. Otherwise the list is handed to UpdatesServiceManager.createUpdates, the returned set
 * raises per-interest and "MY GROUPS" counters, and updates flagged of interest or closed-group
 * raise a single or summary notification before InboxFragment.done gets a flag saying whether
 * anything qualified. parseJSONArray is static and reads each field in its own try, so a missing
 * or malformed key leaves only that field unset.
 */
package com.dalsarex.bhramar.updates.server;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.MyTestimonials;
import com.dalsarex.bhramar.updates.data.InterestsDataManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.updates.ui.InvestigationFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.jsonManagement.SAXXMLParser;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one request, and the fields set by whichever constructor was used decide
 * which of the two result paths onPostExecute takes.
 */
public class UpdatesGetRequestor extends HttpGetRequestorTask
{
    /**
     * Used for parsing and for the progress dialog; onPostExecute otherwise uses the inherited
     * context for the session check, storage and notifications.
     */
    private Context applicationContext = null;
    /**
     * Non-null only when the third constructor got one of the four recognised fragment types; its
     * presence moves onPostExecute from the inbox-notification path to the fragment callback path.
     */
    private BaseFragment fragment = null;
    /**
     * Holds the parsed list so the finally block can pass it to the fragment; stays null if the
     * response never reached parsing or parsing returned null.
     */
    private ArrayList<Update> newAndRefreshedUpdates = null;
    /**
     * When true, a null response still counts as something new for InboxFragment.done; it is reset
     * to false after each such use.
     */
    private boolean isGooglePlaces = false;
    /**
     * Ring setting passed through to NotificationHelper; zero unless the second constructor set
     * it.
     */
    private int ring;
    /**
     * Interest keyword being fetched; when set, summary lines for this keyword are left out while
     * the inbox is on screen showing it.
     */
    private String keyword = null;

    /**
     * Inbox-style request with no fragment, keyword or ring, so results go through the
     * notification path with ring 0.
     */
    public UpdatesGetRequestor(Context applicationContext, String url)
    {
        super(applicationContext, url);
        this.applicationContext = applicationContext;
    }

    /**
     * Inbox-style request for one keyword; lat and lon are accepted but not stored by this class.
     */
    public UpdatesGetRequestor(Context applicationContext, String url, String keyword, double lat, double lon, int ring,
            boolean isGooglePlaces)
    {
        super(applicationContext, url);
        this.applicationContext = applicationContext;
        this.ring = ring;
        this.isGooglePlaces = isGooglePlaces;
        this.keyword = keyword;
    }

    /**
     * Forwarded unchanged to most fragment callbacks in the finally block.
     */
    boolean isProgress = false;

    /**
     * Fragment-bound request: actionType later selects the callback, and the type checks below
     * keep fragment null for any other BaseFragment subclass, which sends such a request down the
     * inbox path instead.
     */
    public UpdatesGetRequestor(BaseFragment activity, String url, String actionType, boolean isProgress)
    {
        super(activity, url, true, isProgress);

        // Takes the application context from the host activity, so the fragment must be attached
        // when this constructor runs.
        this.applicationContext = activity.getActivity().getApplicationContext();
        if (activity instanceof DetailFragment)
        {
            this.fragment = (DetailFragment) activity;
        }
        else if (activity instanceof AppointmentsCalendarFragment)
        {
            this.fragment = (AppointmentsCalendarFragment) activity;
        }
        else if (activity instanceof InvestigationFragment)
        {
            this.fragment = (InvestigationFragment) activity;
        }
        else if (activity instanceof MyTestimonials)
        {
            this.fragment = (MyTestimonials) activity;
        }
        this.actionType = actionType;
        this.isProgress = isProgress;
        // The dialog is built on the application context and is not shown anywhere in this class.
        pDialog = new ProgressDialog(applicationContext);

    }

    /**
     * Only read when fragment is non-null, so the first two constructors can leave it null.
     */
    String actionType;

    protected ProgressDialog pDialog;

    /**
     * The session check and null check run outside the try, so on those early returns no fragment
     * callback is made; once inside the try, the finally block delivers newAndRefreshedUpdates to
     * a bound fragment even after an exception or a return.
     */
    @Override
    protected void onPostExecute(JSONObject jsonObject)
    {
        super.onPostExecute(jsonObject);
        // Becomes true only for a Google Places request with a null response or when at least one
        // update qualifies for notification.
        boolean theresSomethingNew = false;
        // A signed-out user ends the request with done(false) before any parsing or storage.
        if (!ProfileServiceManager.isUserInSession(context))
        {
            InboxFragment.done(theresSomethingNew);
            return;
        }
        // A null response has nothing to parse; with isGooglePlaces it is still reported as new.
        if (jsonObject == null)
        {
            if (isGooglePlaces)
                theresSomethingNew = true;

            InboxFragment.done(theresSomethingNew);
            isGooglePlaces = false;
            return;
        }
        try
        {
            // The session user id keys the stored updates, interests and counters below.
            int userId = ProfileServiceManager.getUserIdInSession(context);
            // getJSONArray throws when the key is absent, which lands in the catch below rather
            // than failing the null check.
            JSONArray array = jsonObject.getJSONArray("Publications");
            ArrayList<Update> allUpdates = null;
            // Also passed as shouldParse: XML details are parsed for every fragment request except
            // Notes History, and never on the inbox path.
            boolean requestedForHistory = false;
            // if fragment is not null and it does not relate to notes history
            if (fragment != null && !actionType.equals("Notes History"))
                requestedForHistory = true;
            if (array != null)
            {
                allUpdates = parseJSONArray(applicationContext, array, requestedForHistory);
                // Kept for the fragment callback. The return below ends the inbox work for
                // fragment requests and for a null parse, and the finally block still runs.
                newAndRefreshedUpdates = allUpdates;
                // logic not applicable for historic updates
                if (allUpdates == null || fragment != null)
                {
                    if (isGooglePlaces)
                        theresSomethingNew = true;
                    isGooglePlaces = false;
                    return;
                }

                // createUpdates gets the whole parsed list and user id; the set it returns is all
                // that the counters and notifications below look at.
                HashSet<Update> genuinelyNewUpdates = UpdatesServiceManager.createUpdates(context, allUpdates, userId);
                Log.e("********new Updates***************", "" + genuinelyNewUpdates.size());

                if (genuinelyNewUpdates != null)
                {
                    // Interest keywords for this user; each one's counter is raised by the number
                    // of new updates that mention it.
                    ArrayList<String> allInterestsOfThisUser = InterestsDataManager.readAllInterestKeywords(context,
                            userId);
                    // Shared across the loops below: each keyword overwrites it with that
                    // keyword's stored count, and the closed-group loop reuses it for the MY
                    // GROUPS count.
                    int matchedNum = 0;

                    if (allInterestsOfThisUser != null)
                    {
                        for (String matchedKeyword : allInterestsOfThisUser)
                        {
                            // Starts from the stored count, so the write below is cumulative.
                            // Example: a stored 2 plus three new updates containing the keyword
                            // writes 5.
                            matchedNum = InterestsServiceManager.readInterestWiseFreshNumbers(context, matchedKeyword,
                                    userId);
                            for (Update u : genuinelyNewUpdates)
                            {
                                // The update's keywords are upper-cased but the interest keyword
                                // is used as stored, so a keyword with lower-case letters cannot
                                // match; the test is a substring test, so "HEART" also matches
                                // "HEARTBURN".
                                if (u.getKeywords().toUpperCase().contains(matchedKeyword))
                                {
                                    matchedNum++;
                                }
                            }
                            // Skips the write when nothing was stored and nothing matched.
                            if (matchedNum > 0)
                            {
                                InterestsServiceManager.updateInterestWiseFreshNumbers(context, matchedKeyword, userId,
                                        matchedNum);
                            }
                        }
                    }
                    for (Update u : genuinelyNewUpdates)
                    {
                        try
                        {
                            // Registers MY GROUPS as an interest for the user whenever a
                            // closed-group update is seen, once per such update.
                            if ("true".equals(u.getIsClosedGroup()))
                            {
                                InterestsServiceManager.saveAsInterestInDeviceDb(context, "MY GROUPS", userId);
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                        // This runs once per new closed-group update, so N such updates raise the
                        // "MY GROUPS" count by N. The exception from saving the interest is
                        // swallowed so the count is still updated.
                        if ("true".equals(u.getIsClosedGroup()))
                        {
                            matchedNum = InterestsServiceManager.readInterestWiseFreshNumbers(context, "MY GROUPS", userId);
                            InterestsServiceManager.updateInterestWiseFreshNumbers(context, "MY GROUPS", userId,
                                    matchedNum + 1);
                        }
                    }

                    try
                    {

                        // Copies the set into a list so it can be sorted, since a HashSet has no
                        // order of its own.
                        ArrayList<Update> newUpdates = new ArrayList<Update>(genuinelyNewUpdates);
                        Collections.sort(newUpdates, new Comparator<Update>()
                        {

                            // Orders newest download first: times 200 and 100 sort as 200 then
                            // 100. If either time is -1 the pair compares equal.
                            @Override
                            public int compare(Update object1, Update object2)
                            {
                                int returnVal = 0;
                                if (object1.getDownLoadedTime() != -1 && object2.getDownLoadedTime() != -1)
                                {
                                    Long time1 = object1.getDownLoadedTime();
                                    Long time2 = object2.getDownLoadedTime();
                                    if (time1 < time2)
                                        returnVal = 1;
                                    else if (time1 > time2)
                                        returnVal = -1;

                                }
                                return returnVal;
                            }
                        });

                        // Keeps only updates whose isOfInterest or isClosedGroup is exactly
                        // "true"; the rest still fed the counters above but get no notification.
                        ArrayList<Update> updatesToShow = new ArrayList<Update>();
                        Update newUpdate;
                        for (int i = 0; i < newUpdates.size(); i++)
                        {
                            newUpdate = newUpdates.get(i);
                            if ("true".equals(newUpdate.getIsOfInterest()) || "true".equals(newUpdate.getIsClosedGroup()))
                                updatesToShow.add(newUpdate);
                        }

                        if (!updatesToShow.isEmpty())
                        {
                            // Set before any notification call, so a failing notification still
                            // reports true through the catch below.
                            theresSomethingNew = true;
                            // A single update gets its own notification. Any larger count goes to
                            // the summary branch.
                            if (updatesToShow.size() == 1)
                            {
                                NotificationHelper.notification(context, updatesToShow.get(0), 0, ring, "default");
                            }
                            else
                            {
                                // Groups titles by keywordMatched. HashMap accepts a null key, so
                                // updates with no matched keyword form their own group.
                                HashMap<String, ArrayList<String>> keywordWiseNumbers = new HashMap<String, ArrayList<String>>();
                                StringBuffer newUpdatesMessage = new StringBuffer();
                                for (Update update : updatesToShow)
                                {
                                    // Reads, appends and puts back; for an existing list the put
                                    // stores the same reference again.
                                    ArrayList<String> updateList = keywordWiseNumbers.get(update.getKeywordMatched());
                                    if (updateList == null)
                                    {
                                        updateList = new ArrayList<String>();
                                    }
                                    updateList.add(update.getTitle());
                                    keywordWiseNumbers.put(update.getKeywordMatched(), updateList);
                                }
                                // One line per keyword, such as "CARDIO: 3 updates"; HashMap
                                // iteration order is not defined, so line order can vary between
                                // runs.
                                for (String theKeyword : keywordWiseNumbers.keySet())
                                {
                                    // count is read with the map key before it is replaced by its display label
                                    int updateCount = keywordWiseNumbers.get(theKeyword).size();
                                    // Null keys and the literal string "null" become an empty
                                    // label, giving lines like ": 2 updates".
                                    if (theKeyword == null || "null".equals(theKeyword))
                                        theKeyword = "";

                                    // Only requests built with a keyword check whether the user is
                                    // already looking at that keyword.
                                    if (keyword != null)
                                    {
                                        boolean inbox = false;
                                        ActivityManager activityManager = (ActivityManager) context
                                                .getSystemService(Context.ACTIVITY_SERVICE);
                                        // getRunningTasks(1) returns at most the front task, so
                                        // inbox is true only when InboxActivity is on top.
                                        for (ActivityManager.RunningTaskInfo taskInfo : activityManager
                                                .getRunningTasks(1))
                                        {
                                            if (taskInfo.topActivity.getClassName().equals(
                                                    "com.dalsarex.bhramar.updates.ui.InboxActivity"))
                                            {
                                                inbox = true;
                                            }
                                        }

                                        // All three must hold to drop the line: the same keyword
                                        // ignoring case, the inbox on top, and
                                        // InboxFragment.CURRENTLY_DISPLAYING equal to 1.
                                        if (keyword.equalsIgnoreCase(theKeyword) && inbox
                                                && InboxFragment.CURRENTLY_DISPLAYING == 1)
                                        {
                                            // skipped while the inbox is showing this keyword
                                        }
                                        else
                                        {
                                            // Singular only for a count of exactly one: "DIET: 1
                                            // update" versus "DIET: 4 updates".
                                            newUpdatesMessage.append(theKeyword).append(": ").append(updateCount)
                                                    .append(updateCount > 1 ? " updates" : " update").append("\n");
                                        }
                                    }
                                    else
                                    {
                                        newUpdatesMessage.append(theKeyword).append(": ").append(updateCount)
                                                .append(updateCount > 1 ? " updates" : " update").append("\n");
                                    }
                                }
                                // Empty when every line was dropped; then no notification is
                                // raised, though theresSomethingNew stays true.
                                if (newUpdatesMessage.length() > 0)
                                {
                                    // Caps the text at Constants.NOTIFICATION_MSG_LENGTH
                                    // characters and then adds "...", so a cut message is three
                                    // characters longer than the cap.
                                    newUpdatesMessage = (newUpdatesMessage.length() > Constants.NOTIFICATION_MSG_LENGTH ? new StringBuffer(
                                            newUpdatesMessage.substring(0, Constants.NOTIFICATION_MSG_LENGTH)).append("...") : new StringBuffer(
                                            newUpdatesMessage));
                                    // One summary notification carries all remaining lines.
                                    NotificationHelper.notification(context, newUpdatesMessage.toString(), 0,
                                            ring, "default");
                                }
                            }
                        }

                        // Reports to the inbox whether any update qualified for notification.
                        InboxFragment.done(theresSomethingNew);
                    }
                    catch (Exception e)
                    {
                        // A failure while sorting or notifying still reports the flag as it stood
                        // at that point.
                        InboxFragment.done(theresSomethingNew);

                    }
                }
            }
        }
        catch (Exception e)
        {
            // the fragment callback is delivered in finally
            if (fragment == null)
                InboxFragment.done(theresSomethingNew);
        }
        finally
        {
            // Fragment requests get their results here on every path through the try, including
            // the early return and exceptions, so newAndRefreshedUpdates may be null.
            if (fragment != null)
            {
                // Each action type string maps to one callback. Cases that two fragment types can
                // issue check instanceof; the rest cast directly to the one type expected to send
                // them. Unknown action types fall to default and get no callback.
                switch (actionType)
                {
                    case "Test History":
                        ((DetailFragment) fragment).doneWithHistoricNewTests(newAndRefreshedUpdates, isProgress);
                        break;
                    case "Exercise":
                        ((DetailFragment) fragment).doneWithHistoricExercise(newAndRefreshedUpdates, isProgress);
                        break;
                    case "Testimonial":
                        ((MyTestimonials) fragment).doneWithTestimonials(newAndRefreshedUpdates, isProgress, false);
                        break;
                    case "Diet":
                        ((DetailFragment) fragment).doneWithHistoricDiet(newAndRefreshedUpdates, isProgress);
                        break;
                    case "historicParameters":
                        ((DetailFragment) fragment).doneWithHistoricParameters(newAndRefreshedUpdates, isProgress);
                        break;
                    case "historicPrescription":
                        ((DetailFragment) fragment).doneWithHistoricPrescription(newAndRefreshedUpdates, isProgress);
                        break;
                    case "historicValues":
                        // DetailFragment gets only the list here, while InvestigationFragment also
                        // gets isProgress.
                        if (fragment instanceof DetailFragment)
                        {
                            ((DetailFragment) fragment).doneWithHistory(newAndRefreshedUpdates);
                        }
                        else if (fragment instanceof InvestigationFragment)
                        {
                            ((InvestigationFragment) fragment).doneWithHistoricTests(newAndRefreshedUpdates, isProgress);
                        }

                        break;
                    case "Current Tests":
                        // Same split as historicValues, but DetailFragment gets
                        // doneWithHistoricTestsBefore instead.
                        if (fragment instanceof DetailFragment)
                        {
                            ((DetailFragment) fragment).doneWithHistoricTestsBefore(newAndRefreshedUpdates);
                        }
                        else if (fragment instanceof InvestigationFragment)
                        {
                            ((InvestigationFragment) fragment).doneWithHistoricTests(newAndRefreshedUpdates, isProgress);
                        }

                        break;
                    // Test Comparison and Patient Photo History share doneWithHistoricReports.
                    case "Test Comparison":
                        ((DetailFragment) fragment).doneWithHistoricReports(newAndRefreshedUpdates, isProgress);
                        break;
                    case "Prescription":
                        ((DetailFragment) fragment).doneWithPrescription(newAndRefreshedUpdates);
                        break;
                    case "Invitation":
                        ((DetailFragment) fragment).doneWithInvitation(newAndRefreshedUpdates);
                        break;
                    case "MealPlan":
                        ((DetailFragment) fragment).doneWithDietPlans(newAndRefreshedUpdates);
                        break;
                    case "Progress":
                        ((DetailFragment) fragment).doneWithProgress(newAndRefreshedUpdates, isProgress);
                        break;
                    case "Patient Photo History":
                        ((DetailFragment) fragment).doneWithHistoricReports(newAndRefreshedUpdates, isProgress);
                        break;
                    case "Appointment History":
                        if (fragment instanceof DetailFragment)
                        {
                            ((DetailFragment) fragment).doneWithHistoricAppointments(newAndRefreshedUpdates, isProgress);
                        }
                        else if (fragment instanceof AppointmentsCalendarFragment)
                        {
                            ((AppointmentsCalendarFragment) fragment).doneWithHistoricAppointments(
                                    newAndRefreshedUpdates, isProgress);
                        }
                        break;
                    case "Notes History":
                        ((DetailFragment) fragment).doneWithHistoricNotes(newAndRefreshedUpdates, isProgress);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds one Update per array element from its Publication object. Each field is read in its
     * own try, so a missing or malformed key leaves that field unset and the rest still load.
     * Returns null only when arr is null or an exception other than JSONException escapes; a
     * JSONException from fetching an element returns the updates built so far.
     */
    public static ArrayList<Update> parseJSONArray(Context context, JSONArray arr, boolean shouldParse)
    {
        try
        {
            if (arr != null)
            {
                ArrayList<Update> allUpdates = new ArrayList<Update>();
                // Makes deleteHotUpdates run at most once per call, on the first hot item, so hot
                // items later in the same array are not deleted by it.
                boolean refreshUpdatesAfterDelete = false;

                try
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        // Becomes "true" when favStatusWithViewer is "1" and is copied into
                        // dealSave further down.
                        String dealsave = "false";
                        // Both got flags stay false in this method, so isHot and isOfInterest are
                        // always read from the item below.
                        boolean gotIsOfInterest = false;
                        String isOfInterest = null;
                        boolean gotIsHot = false;
                        String isHot = null;
                        // Every parsed update gets ring 0; this value is separate from the ring
                        // field used for notifications.
                        int ring = 0;
                        Update update = new Update();
                        // getJSONObject throws JSONException for a non-object element, which ends
                        // the whole loop through the outer catch.
                        JSONObject item = arr.getJSONObject(i);
                        if (item != null)
                        {

                            try
                            {
                                // The server id is set before the recall check, so deleteUpdate
                                // below receives an object that already carries it.
                                update.setUpdateIdOnServer(item.getJSONObject("Publication").getString("id"));
                            }
                            catch (Exception ex)
                            {
                            }

                            try
                            {
                                update.setCreator(item.getJSONObject("Publication").getString("creator"));
                            }
                            catch (Exception ex)
                            {
                            }
                            try
                            {
                                update.setOrderName(item.getJSONObject("Publication").getString("orderName"));
                            }
                            catch (Exception ex)
                            {
                            }
                            try
                            {
                                update.setOrderPhone(item.getJSONObject("Publication").getString("orderPhone"));
                            }
                            catch (Exception ex)
                            {
                            }
                            try
                            {
                                update.setContactEmail(item.getJSONObject("Publication").getString("contactEmail"));
                            }
                            catch (Exception ex)
                            {
                            }

                            try
                            {
                                update.setFavStatusWithViewer(item.getJSONObject("Publication").getString(
                                        "favStatusWithViewer"));
                                if ("1".equals(update.getFavStatusWithViewer()))
                                    dealsave = "true";
                            }
                            catch (Exception e)
                            {
                            }
                            // A recalled publication is removed through deleteUpdate and skipped
                            // by continue, so it never reaches the returned list; only the fields
                            // set above are on the object passed in.
                            try
                            {
                                String isRecalledStr = item.getJSONObject("Publication").getString("isRecalled");
                                if ("true".equalsIgnoreCase(isRecalledStr))
                                {
                                    UpdatesServiceManager.deleteUpdate(context, update, -1);
                                    continue;
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // Defaults to now before the parse, so a blank or non-numeric
                                // startDate keeps the current time.
                                update.setStartDate(new Date().getTime());
                                String startDate = item.getJSONObject("Publication").getString("startDate");
                                if (startDate != null && !startDate.equals(""))
                                {
                                    update.setStartDate(Long.parseLong(startDate));
                                }

                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // If title is missing, the throw also skips titleRegional;
                                // description and descriptionRegional below work the same way.
                                update.setTitle(BaseFragment.decodeString(item.getJSONObject("Publication").getString(
                                        "title")));
                                update.setTitleRegional(item.getJSONObject("Publication").getString("titleRegional"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setDetails(item.getJSONObject("Publication").getString("description"));
                                update.setDetailRegional(
                                        item.getJSONObject("Publication").getString("descriptionRegional"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // keywordMatched later groups titles in the summary notification.
                                update.setKeywordMatched(item.getJSONObject("Publication").getString("keywordMatched"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setRating(Float.parseFloat(item.getJSONObject("Publication").getString(
                                        "avgRating")));
                            }
                            catch (Exception ex)
                            {
                            }

                            try
                            {
                                // getInt accepts numeric strings as well as numbers; anything else
                                // leaves the count unset.
                                update.setNumberOfImages(item.getJSONObject("Publication").getInt("numberOfImages"));
                            }
                            catch (Exception e)
                            {
                            }

                            String imagePath = null;
                            try
                            {
                                // imagePath is read from the array element itself, not from
                                // Publication, and setImgpathFromUrl is called even when it is
                                // null.
                                imagePath = item.getString("imagePath");
                            }
                            catch (Exception e)
                            {
                            }

                            update.setImgpathFromUrl(context, imagePath);

                            try
                            {
                                update.setNoOfFiles(item.getJSONObject("Publication").getInt("numberOfFiles"));
                            }
                            catch (Exception e)
                            {
                            }

                            String filePath = null;
                            try
                            {
                                filePath = item.getJSONObject("Publication").getString("filePath");
                            }
                            catch (Exception e)
                            {
                            }
                            update.setFilePath(filePath);

                            // One try covers status, dealSave, ring, isHot, isOfInterest and
                            // isClosedGroup: if status or isHot is missing, every later setter in
                            // this block is skipped, and the update then has no isOfInterest or
                            // isClosedGroup flag for the notification filter.
                            try
                            {
                                update.setDealStatus(item.getJSONObject("Publication").getString("status"));
                                update.setDealSave(dealsave);
                                update.setRing(ring);

                                if (!gotIsHot)
                                    isHot = item.getJSONObject("Publication").getString("isHot");
                                update.setIsHot(isHot);

                                // deleteHotUpdates runs on the first item whose isHot is "true" in
                                // any case, and the flag stops it running again for later items.
                                if ("true".equalsIgnoreCase(update.getIsHot()))
                                {
                                    if (!refreshUpdatesAfterDelete)
                                    {
                                        UpdatesServiceManager.deleteHotUpdates(context);
                                        refreshUpdatesAfterDelete = true;
                                    }
                                }

                                if (!gotIsOfInterest)
                                    isOfInterest = item.getJSONObject("Publication").getString("isOfInterest");
                                update.setIsOfInterest(isOfInterest);
                                update.setIsClosedGroup(item.getJSONObject("Publication").getString("isClosedGroup"));
                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                // Same grouping: a missing isVideoExternal skips isEvent,
                                // videoPath, isUploadable and isUniqueCoupon.
                                update.setIsVideoExternal(item.getJSONObject("Publication").getString("isVideoExternal"));
                                update.setIsEvent(item.getJSONObject("Publication").getString("isEvent"));
                                update.setVideoPath(item.getJSONObject("Publication").getString("videoPath"));

                                update.setIsUploadable(item.getJSONObject("Publication").getString("isUploadable"));
                                update.setIsUniqueCoupon(item.getJSONObject("Publication").getString("isUniqueCoupon"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setCouponCode(item.getJSONObject("Publication").getString("couponCode"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setPoints(item.getJSONObject("Publication").getString("points"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // Stamped with parse time; the comparator in onPostExecute sorts
                                // by this value.
                                update.setDownLoadedTime(new Date().getTime());
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // A blank endDate leaves the field unset; a non-numeric one throws
                                // and is ignored. The event start and end dates below follow the
                                // same rule.
                                String endDate = item.getJSONObject("Publication").getString("endDate");
                                if (endDate != null && !endDate.equals(""))
                                {
                                    update.setEndDate(Long.parseLong(endDate));
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                String eventStartDate = item.getJSONObject("Publication")
                                        .getString("eventStartDate");
                                if (eventStartDate != null && !eventStartDate.equals(""))
                                {
                                    update.setEventStartDate(Long.parseLong(eventStartDate));
                                }

                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                String eventEndDate = item.getJSONObject("Publication").getString(
                                        "eventEndDate");
                                if (eventEndDate != null && !eventEndDate.equals(""))
                                {
                                    update.setEventEndDate(Long.parseLong(eventEndDate));
                                }

                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setNumberOfReviews(item.getJSONObject("Publication").getInt("numReviews"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setInterestIdOnServer(item.getJSONObject("Publication").getLong(
                                        "matchedRequirementIdOnServer"));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // Product fields: name and nameRegional share a try, while
                                // category and price each have their own.
                                if (item.getJSONObject("Publication").getJSONObject("Product") != null)
                                {
                                    try
                                    {
                                        update.setProductName(item.getJSONObject("Publication").getJSONObject("Product")
                                                .getString("name"));
                                        update.setProductNameRegional(item.getJSONObject("Publication").getJSONObject(
                                                "Product").getString("nameRegional"));
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    try
                                    {
                                        update.setDealcategory(item.getJSONObject("Publication")
                                                .getJSONObject("Product").getString("category"));
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    try
                                    {
                                        update.setMrp(Float.parseFloat(item.getJSONObject("Publication").getJSONObject(
                                                "Product").getString("price")));
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setMrp(Float.parseFloat(item.getJSONObject("Publication").getJSONObject(
                                        "Product").getString("price")));
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                update.setRating(Float.parseFloat(item.getJSONObject("Publication").getString(
                                        "avgRating")));
                            }
                            catch (Exception e)
                            {
                            }

                            // Provider is the fallback store name whenever the first store has no
                            // usable name or the stores data is missing or fails to parse.
                            String providerName = null;
                            try
                            {
                                providerName = item.getJSONObject("Publication").getString("Provider");
                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                if (item.getJSONObject("Publication").getJSONArray("stores") != null)
                                {
                                    try
                                    {
                                        JSONArray storesArray = item.getJSONObject("Publication").getJSONArray(
                                                "stores");

                                        // Only the first store is read.
                                        if (storesArray != null && storesArray.getJSONObject(0) != null
                                                && storesArray.getJSONObject(0).getJSONObject("Store") != null)
                                        {
                                            update.setStoreName(storesArray.getJSONObject(0).getJSONObject("Store")
                                                    .getString("name"));
                                            // An empty first-store name is replaced by Provider;
                                            // if Provider is missing the throw jumps to the catch,
                                            // which sets providerName only when the name is null,
                                            // so the name stays "".
                                            if (update.getStoreName() == null || "".equals(update.getStoreName()))
                                                update.setStoreName(item.getJSONObject("Publication").getString(
                                                        "Provider"));
                                            // Regional name, Address, AddressRegional and Phone
                                            // are read in sequence: a missing one skips the rest
                                            // of the store fields, including location.
                                            update.setStoreNameRegional(storesArray.getJSONObject(0)
                                                    .getJSONObject("Store").getString("nameRegional"));
                                            update.setAddress(storesArray.getJSONObject(0).getJSONObject("Store")
                                                    .getString("Address"));
                                            update.setAddressRegional(storesArray.getJSONObject(0)
                                                    .getJSONObject("Store").getString("AddressRegional"));
                                            update.setPhoneNumber(storesArray.getJSONObject(0).getJSONObject("Store")
                                                    .getString("Phone"));

                                            try
                                            {
                                                // Secondary phone and website are optional: each has
                                                // its own try, so their absence does not skip the
                                                // location below.
                                                update.setPhoneNumber1(storesArray.getJSONObject(0).getJSONObject(
                                                        "Store").getString("SecPhone"));
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                            try
                                            {
                                                update.setWebsite(storesArray.getJSONObject(0).getJSONObject("Store")
                                                        .getString("Website"));
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                            // getJSONObject throws rather than returning null when
                                            // Location is absent, so a missing Location lands in
                                            // the catch below.
                                            if (storesArray.getJSONObject(0).getJSONObject("Store").getJSONObject(
                                                    "Location") != null)
                                            {
                                                // Location name and latlon must both be present; a
                                                // missing name skips latlon too.
                                                update.setLocation(storesArray.getJSONObject(0).getJSONObject("Store")
                                                        .getJSONObject("Location").getString("name"));
                                                String latlon = storesArray.getJSONObject(0).getJSONObject("Store")
                                                        .getJSONObject("Location").getString("latlon");
                                                if (latlon != null)
                                                {
                                                    // Splits on "-": "12.97-77.59" gives lat "12.97" and
                                                    // lon "77.59". Any other number of parts, such as
                                                    // "-33.8-151.2", which splits into three, leaves lat
                                                    // and lon unset.
                                                    String[] latlonarray = latlon.split("-");
                                                    if (latlonarray != null && latlonarray.length == 2)
                                                    {
                                                        String lat = latlonarray[0];
                                                        String lon = latlonarray[1];
                                                        update.setLat(lat);
                                                        update.setLon(lon);
                                                    }
                                                }
                                            }

                                        }
                                        else if (update.getStoreName() == null)
                                            update.setStoreName(providerName);
                                    }
                                    catch (Exception e)
                                    {
                                        if (update.getStoreName() == null)
                                            update.setStoreName(providerName);
                                    }

                                }
                                else if (update.getStoreName() == null)
                                    update.setStoreName(providerName);
                            }
                            catch (Exception e)
                            {
                                if (update.getStoreName() == null)
                                    update.setStoreName(providerName);
                            }

                            try
                            {
                                // Keywords are joined with commas in array order; an entry whose
                                // Keyword is the string "null" adds nothing but still gets its
                                // comma, so [A, null, B] gives "A,,B". Without a keywords array
                                // the field keeps the Update default.
                                if (item.getJSONObject("Publication").getJSONArray("keywords") != null)
                                {
                                    try
                                    {
                                        JSONArray result = item.getJSONObject("Publication").getJSONArray("keywords");
                                        if (result != null)
                                        {
                                            // Reset to empty before appending.
                                            update.setKeywords("");
                                            for (int j = 0, count = result.length(); j < count; j++)
                                            {
                                                JSONObject keyword = result.getJSONObject(j);
                                                if (keyword != null)
                                                {
                                                    if (keyword.getString("Keyword") != null
                                                            && "null".equals(keyword.getString("Keyword")) == false)
                                                        update.setKeywords(update.getKeywords()
                                                                + keyword.getString("Keyword"));
                                                }
                                                if ((j + 1) != result.length())
                                                    update.setKeywords(update.getKeywords() + ",");
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            // XML details are parsed into a map only when requested and the text
                            // contains "<root>" without being just the bare "<root>" tag.
                            if (shouldParse && !"<root>".equals(update.getDetails())
                                    && update.getDetails().contains("<root>"))
                            {
                                try
                                {
                                    // getBytes uses the platform default charset for the SAX
                                    // input.
                                    InputStream inputStream = new ByteArrayInputStream(update.getDetails().getBytes());
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    data = SAXXMLParser.parseData(inputStream);
                                    update.setDetailData(data);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }

                            // Reached for every element that was not recalled, whatever fields
                            // failed to load.
                            allUpdates.add(update);
                        }
                    }

                }
                catch (JSONException je)
                {
                    // Returns the updates built before the failing element; later elements are
                    // dropped.
                    Log.e("MyTask:parseJSON outer", je.getMessage());
                    return allUpdates;
                }

                return allUpdates;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached when arr is null or an exception other than JSONException escapes the loop.
        return null;
    }

}
