/*
 * Feeds a list view with message summaries and lets the user narrow them with a search string. Two
 * lists are kept: origArray holds every message passed in, msgArray holds what is shown, and both
 * start as the same list. getView reads msgArray and splits the message text and participants on
 * ':' to fill the title, preview, badge, time and avatar. The filter searches origArray, swaps
 * msgArray for the matches, and updates the owning fragment through its ChatFragment and
 * ConversationsOnAPostFragment methods.
 */
package com.dalsarex.bhramar.chat.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

/**
 * 
 * This adapter will manage conversations about a single post that you have done
 */
public class COPAdapter extends ArrayAdapter<Message> {
    private BaseFragment fragment;
    private LayoutInflater inflater;
    /**
     * Visible rows; publishResults replaces this with each filter result, so getCount and getItem
     * follow the current search.
     */
    public ArrayList<Message> msgArray;
    /**
     * Unfiltered source that every search starts from.
     */
    public ArrayList<Message> origArray;
    private ImageLoader  imageLoaderPeople;

    public COPAdapter(BaseFragment baseFragment, ArrayList<Message> objects) {
        // The base ArrayAdapter gets no items; count and items come from the overrides below,
        // which read msgArray.
        super(baseFragment.getActivity(), android.R.layout.simple_list_item_1);

        this.fragment = baseFragment;
        this.msgArray = objects;
        origArray = objects;
        imageLoaderPeople = new ImageLoader(fragment.getActivity().getApplicationContext(), R.drawable.avatar_contact,
                "people");

        inflater = fragment.getActivity().getLayoutInflater();
    }

    @Override
    public int getCount() {
        return msgArray.size();
    }

    @Override
    public Message getItem(int position) {
        return msgArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when a filter drops rows.
        return position;
    }

    static class ViewHolder {

        TextView  textViewTitlePost, textViewMessage, textViewTime, imageCount;

        long      position;

        ImageView imageViewPostCommenter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message msg = msgArray.get(position);

        // A fresh holder is made on each call, but a recycled view's tagged holder replaces it.
        ViewHolder holder = new ViewHolder();

        if (msg != null) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.update_message, null);

                holder.textViewTitlePost = (TextView) convertView.findViewById(R.id.textViewName);
                holder.textViewMessage = (TextView) convertView.findViewById(R.id.textViewDesc);
                holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                holder.imageCount = (TextView) convertView.findViewById(R.id.textViewCount);
                holder.imageViewPostCommenter = (ImageView) convertView.findViewById(R.id.imageViewUser);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Clears the recycled row's avatar so the previous message's picture does not show
                // while the new one loads.
                holder.imageViewPostCommenter.setImageBitmap(null);
            }

            holder.textViewTitlePost.setTypeface(null, Typeface.BOLD);
            // Made visible on every bind because the "noMessage" case below hides it and views are
            // reused.
            holder.textViewTime.setVisibility(View.VISIBLE);

            if (msg.getText() != null && !"".equals(msg.getText())) {
                try {
                    // The title is the part of the text before the first ':'; for "Lunch
                    // plan:jdoe" the title is "Lunch plan" and the avatar name further down is
                    // "jdoe".
                    String text = msg.getText().split(":")[0];
                    if (text != null && !"".equals(text)) {
                        try {

                            String userRole = ProfileServiceManager.getUserRoleInSession(fragment.getActivity()
                                    .getApplicationContext());

                            // Privileged roles see the title colored by the patient's progress level
                            if (userRole != null
                                    && ("Administrator".equals(userRole) || "Approver".equals(userRole))
                                    && Constants.HasPatientProgressLevel) {
                                try {
                                    int progressLevel = msg.getProgressLevel();
                                    // -1 means no level matched, and the title color is then left
                                    // unchanged.
                                    int color = -1;
                                    if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_SENSETIVE)
                                        color = R.color.patient_sensetive;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_INITIAL)
                                        color = R.color.patient_initial;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_REDUCE_MED)
                                        color = R.color.patient_reduce_med;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_REDUCE_INS)
                                        color = R.color.patient_reduce_ins;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_STOP_MED)
                                        color = R.color.patient_stop_med;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_STOP_INS)
                                        color = R.color.patient_stop_ins;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_STOP_ALL)
                                        color = R.color.patient_stop_all;
                                    else if (progressLevel == Constants.PATIENT_PROGRESS_LEVEL_CLEAR_GTT)
                                        color = R.color.patient_clear_gtt;

                                    if (color != -1)
                                        holder.textViewTitlePost
                                                .setTextColor(fragment.getActivity().getResources().getColor(color));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            holder.textViewTitlePost.setText(text);
                        } catch (Exception e) {

                            e.printStackTrace();
                            holder.textViewTitlePost.setText(text);
                        }
                    } else {
                        // A text that starts with ':' gives an empty first part and falls back to
                        // this label.
                        holder.textViewTitlePost.setText("New Message");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    holder.textViewTitlePost.setText("New Message");
                }
            } else {
                holder.textViewTitlePost.setText("New Message");
            }

            // A badge that is null, empty or "0" hides the counter and shows the read icon instead
            // of the unread one.
            if (msg.getBadgeSize() != null && !"".equals(msg.getBadgeSize()) && !"0".equals(msg.getBadgeSize())) {
                holder.imageCount.setVisibility(View.VISIBLE);
                // The badge must be a decimal integer string; parsing normalizes it, so "03" shows
                // as "3".
                holder.imageCount.setText("" + Integer.parseInt(msg.getBadgeSize()));

                holder.textViewMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_status_unread, 0, 0, 0);
                holder.textViewMessage.setTypeface(null, Typeface.BOLD);
            } else {
                holder.imageCount.setVisibility(View.GONE);

                holder.textViewMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_got_receipt_from_server, 0, 0, 0);
                holder.textViewMessage.setTypeface(null, Typeface.NORMAL);
            }

            if (msg.getParticipants() == null || "".equals(msg.getParticipants())) {
                holder.textViewMessage.setVisibility(View.INVISIBLE);
            } else {
                holder.textViewMessage.setVisibility(View.VISIBLE);
                String textMessage = msg.getParticipants();
                // Only an exact two-part value shows a preview, so "x:hello" shows "hello".
                // "a:b:c" shows BLANK_MSG_TEXT, and so does "x:", because split drops the trailing
                // empty part and leaves one part.
                String[] str1 = textMessage.split(":");
                if (str1.length == 2) {
                    textMessage = str1[1];
                    if (textMessage != null && !"null".equals(textMessage) && !"".equals(textMessage.trim())) {
                        // The marker "noMessage" hides both the preview and the time for this row.
                        if (textMessage != null && "noMessage".equals(textMessage)) {
                            holder.textViewMessage.setVisibility(View.INVISIBLE);
                            holder.textViewTime.setVisibility(View.INVISIBLE);
                        } else {
                            holder.textViewMessage.setText(BaseFragment.decodeString(textMessage));
                        }
                    } else {
                        textMessage = Constants.BLANK_MSG_TEXT;
                        holder.textViewMessage.setText(textMessage);
                    }

                } else {
                    holder.textViewMessage.setText(Constants.BLANK_MSG_TEXT);
                }

            }

            holder.textViewTime.setText(Constants.getTimeFormat1(msg.getServerCreatedDate(), fragment.getActivity()));

            holder.position = position;

            if (msg.getText() != null) {
                try {

                    String text = msg.getText();

                    String[] str = text.split(":");

                    // With a name after the first ':', the avatar is fetched from the server by
                    // that name; text with no ':' gets the app logo.
                    if (str.length > 1) {

                        try {

                            String updaterName = str[1];
                            if (updaterName != null && !"".equals(updaterName) && !"null".equals(updaterName)) {
                                // For the name "jdoe" this requests changeUrl +
                                // "/match/downloadImage?uname=jdoe" and passes "/jdoe" as the
                                // loader's third argument.
                                String url = SettingFragment.changeUrl + "/match/downloadImage?uname=" + updaterName;
                                // Tags the view with the name its image is being loaded for.
                                holder.imageViewPostCommenter.setTag(updaterName);
                                imageLoaderPeople.DisplayImage(url, holder.imageViewPostCommenter, "/" + updaterName);

                            }
                        } catch (Exception j) {
                            j.printStackTrace();
                        }

                    } else if (str.length == 1) {

                        holder.imageViewPostCommenter.setTag(text);
                        holder.imageViewPostCommenter.setImageResource(R.drawable.logo_launcher);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

        return convertView;
    }

    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter messageFilter;

    /**
     * Set after the no-results toast and cleared by the next non-empty result, so repeated empty
     * searches show the toast only once.
     */
    private boolean isResultDeclared = false;

    @Override
    public Filter getFilter() {
        if (messageFilter == null)
            messageFilter = new MessageFilter();

        return messageFilter;
    }

    class MessageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults fr = new FilterResults();
            try {
                // A null or empty query restores the full list.
                if (constraint == null || constraint.length() == 0) {

                    fr.values = origArray;
                    fr.count = origArray.size();
                } else {

                    // The query and the fields are both upper-cased, so matching is a
                    // case-insensitive substring test: "ali" matches a text of "Alice:...".
                    constraint = constraint.toString().toUpperCase();

                    ArrayList<Message> arrayListMESSAGEsSearch = new ArrayList<Message>();

                    for (Message h : origArray) {
                        // In a MessagesTrailFragment the search covers friend name and text;
                        // elsewhere it covers friend user name, participants and text.
                        if (fragment instanceof MessagesTrailFragment) {
                            if ((h.getFriendsName() != null && h.getFriendsName().toUpperCase().contains(constraint))
                                    || (h.getText() != null && h.getText().toUpperCase().contains(constraint))) {

                                arrayListMESSAGEsSearch.add(h);
                            }
                        } else {
                            if ((h.getFriendUserName() != null && h.getFriendUserName().toUpperCase()
                                    .contains(constraint))
                                    || (h.getParticipants() != null && h.getParticipants().toUpperCase()
                                            .contains(constraint))
                                    || (h.getText() != null && h.getText().toUpperCase().contains(constraint))) {

                                arrayListMESSAGEsSearch.add(h);

                            }
                        }
                        // Set inside the loop, so with an empty origArray the result keeps count 0
                        // and null values, which publishResults treats as no results.
                        fr.values = arrayListMESSAGEsSearch;
                        fr.count = arrayListMESSAGEsSearch.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fr;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                // Zero results show an empty list rather than the full one.
                if (results.count == 0) {
                    msgArray = new ArrayList<Message>();
                    COPAdapter.this.notifyDataSetInvalidated();
                    // The toast also needs the ChatFragment to report getIsSomethingNew() == 0.
                    if (!isResultDeclared && ((ChatFragment) fragment).getIsSomethingNew() == 0) {
                        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.no_Results,
                                Toast.LENGTH_SHORT).show();
                        isResultDeclared = true;
                    }
                } else {

                    // The filtered list becomes the visible one, and a
                    // ConversationsOnAPostFragment is handed it too so its own copy matches the
                    // display.
                    msgArray = (ArrayList<Message>) results.values;
                    if (fragment instanceof ConversationsOnAPostFragment)
                        ((ConversationsOnAPostFragment) fragment).setArrayListMessages(msgArray);
                    COPAdapter.this.notifyDataSetChanged();
                    // A non-empty result re-arms the no-results toast and sets the fragment's
                    // something-new flag to -1; for a fragment that is not a ChatFragment the cast
                    // throws and the catch swallows it, after the list has already been refreshed.
                    isResultDeclared = false;
                    ((ChatFragment) fragment).setIsSomethingNew(-1);
                }
            } catch (Exception k) {
            }
        }

    }

    public ArrayList<Message> getOrigArray() {
        return origArray;
    }
}
