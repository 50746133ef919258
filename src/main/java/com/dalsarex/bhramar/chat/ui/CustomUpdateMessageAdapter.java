/*
 * Turns a list of Message objects into rows of the update_message layout, showing a name, decoded
 * text, a formatted time, an unread badge and an avatar. Two list fields are kept: origArray is
 * the full list given at construction, and msgArray is what the rows currently show. getCount,
 * getItem and getView read msgArray. The filter from getFilter searches origArray, swaps msgArray
 * in publishResults and, when the owning screen is a ChatFragment, decides on a no-results toast
 * from that fragment's flag.
 */
package com.dalsarex.bhramar.chat.ui;

import android.content.Context;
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
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

/**
 * Rows of messages (updates having conversations, favourite messages): sender or title, text,
 * time and unread badge. Filtering matches the text and the sender's name.
 */
public class CustomUpdateMessageAdapter extends ArrayAdapter<Message> {
	/**
	 * Owning screen; filtering reads and resets its isSomethingNew flag only when it is a
	 * ChatFragment.
	 */
	private BaseFragment fragment;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both fields start as the same list object passed in, so changes to that list show in both
	 * until a non-empty query gives msgArray a new list.
	 */
	private ArrayList<Message> msgArray;
	private ArrayList<Message> origArray;
	private ImageLoader imageLoaderPeople;
	private Filter messageFilter;

	public CustomUpdateMessageAdapter(BaseFragment fragment, Context context, ArrayList<Message> objects) {
		// No objects are handed to the base ArrayAdapter, so the overridden count and item methods
		// must read msgArray instead.
		super(context, R.layout.update_message);
		this.fragment = fragment;
		this.context = context;
		this.msgArray = objects;
		this.origArray = objects;
		inflater = LayoutInflater.from(context);
		imageLoaderPeople = new ImageLoader(context, R.drawable.avatar_contact, "people");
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
		// The id is just the row position, so it changes whenever filtering changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set on each call and nothing from a previous
		// row stays visible.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.update_message, null);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
		TextView textViewDesc = (TextView) convertView.findViewById(R.id.textViewDesc);
		TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
		TextView textViewCount = (TextView) convertView.findViewById(R.id.textViewCount);
		ImageView imageViewUser = (ImageView) convertView.findViewById(R.id.imageViewUser);

		Message msg = msgArray.get(position);
		String name = msg.getFriendName();
		String text = BaseFragment.decodeString(msg.getText());
		// Without a sender the text has the form "title:userName", as in the conversation list.
		if (name == null || "".equals(name.trim()) || "null".equals(name)) {
			// The limit of 2 keeps later colons in the text, e.g. "Trip:alice:x" gives name "Trip"
			// and text "alice:x"; with no colon the whole text becomes the name and the text is
			// empty.
			String[] parts = text.split(":", 2);
			name = parts[0];
			text = parts.length > 1 ? parts[1] : "";
		}
		// A message with an image path shows the word "Image" instead of its text, even when the
		// text came from the split above.
		if (msg.getImagePath() != null && !"".equals(msg.getImagePath()) && !"null".equals(msg.getImagePath())) {
			text = "Image";
		}
		textViewName.setTypeface(null, Typeface.BOLD);
		textViewName.setText(name);
		textViewDesc.setText(text);
		textViewDesc.setVisibility("".equals(text) ? View.GONE : View.VISIBLE);
		textViewTime.setText(Constants.getTimeFormat1(msg.getServerCreatedDate(), context));

		String badge = msg.getBadgeSize();
		// The badge arrives as a string; null, empty, "0" and the literal "null" all hide it.
		if (badge != null && !"".equals(badge) && !"0".equals(badge) && !"null".equals(badge)) {
			textViewCount.setVisibility(View.VISIBLE);
			textViewCount.setText(badge);
		} else {
			textViewCount.setVisibility(View.GONE);
		}

		String userName = msg.getFriendUserName();
		if (userName != null && !"".equals(userName) && !"null".equals(userName)) {
			imageViewUser.setTag(userName);
			imageLoaderPeople.DisplayImage(SettingFragment.changeUrl + "/match/downloadImage?uname=" + userName,
					imageViewUser, "/" + userName);
		} else {
			// Without a usable user name no avatar is loaded and the launcher logo is shown
			// instead.
			imageViewUser.setImageResource(R.drawable.logo_launcher);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Built once on first use, then reused for every query.
		if (messageFilter == null) {
			messageFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults fr = new FilterResults();
					// A null or empty query returns origArray itself, which restores the full
					// list.
					ArrayList<Message> found = origArray;
					if (constraint != null && constraint.length() > 0) {
						// Matching is case-insensitive because both sides are upper-cased, and it
						// is a substring test on the name or the decoded text. For example, "ali"
						// matches the name "Alice".
						String query = constraint.toString().toUpperCase();
						found = new ArrayList<Message>();
						for (Message m : origArray) {
							if ((m.getFriendName() != null && m.getFriendName().toUpperCase().contains(query))
									|| (m.getText() != null && BaseFragment.decodeString(m.getText()).toUpperCase().contains(query))) {
								found.add(m);
							}
						}
					}
					fr.values = found;
					fr.count = found.size();
					return fr;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Android calls publishResults on the UI thread, so replacing msgArray here
					// does not race with getView.
					msgArray = (ArrayList<Message>) results.values;
					notifyDataSetChanged();
					if (fragment instanceof ChatFragment) {
						ChatFragment chatFragment = (ChatFragment) fragment;
						// The toast shows only for an empty result while the flag is 0; the flag
						// is then set to -1 either way, so later passes stay silent until the
						// fragment sets it back to 0.
						if (results.count == 0 && chatFragment.getIsSomethingNew() == 0) {
							Toast.makeText(context, R.string.no_Results, Toast.LENGTH_SHORT).show();
						}
						chatFragment.setIsSomethingNew(-1);
					}
				}
			};
		}
		return messageFilter;
	}
}
