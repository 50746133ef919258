/*
 * Shows one conversation from the local store, keeps it in step with the server and sends text and
 * image messages. The ids come from the arguments or from a notification token, and loadMessages
 * refills the shared items list through readMessages, which pages by shown. A send stores a
 * pending Message, redraws the list and then posts it when online; the post's callback
 * doneWithMessageSent asks for a conversation id when there is none yet, and
 * doneWithConversationId moves the stored messages onto that id. The reload receiver is registered
 * only between onResume and onPause, so onReload reaches this screen only while it is showing.
 */
package com.dalsarex.bhramar.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.data.ChatDataManager;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.chat.server.ReportSpamPostRequestor;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.server.GetConversationRequestor;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.ui.DetailHistoryAdapter;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The messages of one conversation, read from the local store with the oldest at the top; a "See
 * more Messages" row pages back. Sends text and images (POST createMessage), saves favourites
 * (POST saveToFavorites) and deletes messages (POST deleteMessage). New messages are fetched when
 * the screen shows and when onReload is broadcast.
 */
public class MessagesTrailFragment extends BaseFragment {
	/**
	 * Starting size of the window of stored messages, and how many more each tap on the "See more"
	 * row adds.
	 */
	private static final int PAGE = 20;
	/**
	 * Request code that onActivityResult matches for the gallery pick.
	 */
	private static final int PICK_IMAGE = 11;
	private static final String FORM = "application/x-www-form-urlencoded";

	private ListView listView;
	private EditText editTextMessage;
	/**
	 * Shared with DetailHistoryAdapter; loadMessages clears and refills this same object, so the
	 * adapter keeps a valid reference.
	 */
	private ArrayList<UpdateInterface> items = new ArrayList<UpdateInterface>();
	private DetailHistoryAdapter adapter;
	/**
	 * 0 means there is no server conversation yet, or the argument was not a number.
	 * fetchNewMessages then does nothing, and the first sent message starts the id lookup.
	 */
	private long conversationId;
	/**
	 * Stays "-1" when no usable PublicationId argument or token part was given.
	 */
	private String publicationId = "-1";
	private String fromIds;
	private String title;
	private String uname;
	private String pwd;
	/**
	 * Number of stored messages shown; it grows by PAGE per tap and is never reduced while the
	 * fragment lives.
	 */
	private int shown = PAGE;

	/**
	 * true only re-reads the local store; false also asks the server for new messages.
	 */
	private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the fragment is detached getActivity() is null, so a late broadcast is
			// ignored.
			if (getActivity() != null) {
				loadMessages(true);
				if (!intent.getBooleanExtra("localOnly", false)) {
					fetchNewMessages();
				}
			}
		}
	};

	public static void onReload(Context context, boolean localOnly) {
		// The action string must match the IntentFilter registered in onResume.
		broadcast(context, "MessagesTrailFragment", "localOnly", localOnly);
	}

	/** Asks a shown screen (action: its receiver's) to reload; extra tells it how. */
	public static void broadcast(Context context, String action, String extra, boolean value) {
		// Failures are only logged and the caller is not told.
		try {
			Intent intent = new Intent(action);
			intent.putExtra(extra, value);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messages_trail, container, false);
		listView = (ListView) view.findViewById(R.id.listViewTrail);
		editTextMessage = (EditText) view.findViewById(R.id.editTextMessage);
		uname = ProfileServiceManager.getUserNameInSession(getActivity());
		pwd = ProfileServiceManager.getUserPasswordInSession(getActivity());

		Bundle args = getArguments();
		if (args != null) {
			// toLong turns a missing or non-numeric id into 0.
			conversationId = toLong(args.getString("ConversationId"));
			String pubId = args.getString("PublicationId");
			if (pubId != null && !"null".equals(pubId) && !"".equals(pubId)) {
				publicationId = pubId;
			}
			fromIds = args.getString("fromIds");
			title = args.getString("Title");
			// From a notification: "conversationId,publicationId"
			String tockens = args.getString("TOCKENS");
			// The token overrides ConversationId and PublicationId. For example, "123,45" gives
			// conversation 123 and publication "45", while "123" alone leaves the publication as
			// it was.
			if (tockens != null) {
				String[] split = tockens.split(",");
				conversationId = toLong(split[0]);
				if (split.length > 1) {
					publicationId = split[1];
				}
			}
		}
		// Opening the screen clears the conversation's unread badge in the local store.
		Message conversation = ChatServiceManager.readConversationByIdOnServer(getActivity(), conversationId);
		if (conversation != null) {
			if (title == null && conversation.getText() != null) {
				// Title fallback: the conversation text up to its first colon.
				title = conversation.getText().split(":")[0];
			}
			conversation.setBadgeSize("0");
			ChatServiceManager.updateConversation(getActivity(), conversation);
		}

		adapter = new DetailHistoryAdapter(this, R.layout.chat_view, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Message message = (Message) items.get(position);
				// The paging row is recognised by its DEMO_MSG_TEXT text. Tapping it widens the
				// window and reloads without scrolling to the end, so the view stays near the top
				// where the older messages appear.
				if (Constants.DEMO_MSG_TEXT.equals(message.getText())) {
					shown += PAGE;
					loadMessages(false);
				} else {
					showActions(message);
				}
			}
		});
		view.findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editTextMessage.getText().toString();
				// Whitespace-only input is ignored, and the field is cleared before the send.
				if (text.trim().length() > 0) {
					editTextMessage.setText("");
					sendText(text);
				}
			}
		});
		view.findViewById(R.id.buttonImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		// The first load scrolls to the newest message.
		loadMessages(true);

		// Text or an image shared to the app and forwarded from the conversation list
		if (args != null && args.getString("SharingText") != null) {
			sendText(args.getString("SharingText"));
			args.remove("SharingText");
		}
		if (args != null && args.getString("SharingImage") != null) {
			sendImage(Uri.parse(args.getString("SharingImage")));
			args.remove("SharingImage");
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is reapplied and new messages are fetched every time the screen becomes
		// visible.
		getActivity().registerReceiver(reloadReceiver, new IntentFilter("MessagesTrailFragment"));
		if (title != null) {
			FragmentControl.setTitle(getSherlockActivity(), title);
		}
		fetchNewMessages();
	}

	@Override
	public void onPause() {
		try {
			// Unregistering a receiver that is not registered throws, so the exception is
			// swallowed here.
			getActivity().unregisterReceiver(reloadReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			sendImage(data.getData());
		}
	}

	/**
	 * toEnd true scrolls to the last, newest row; false keeps the position, which suits paging and
	 * deletes.
	 */
	private void loadMessages(boolean toEnd) {
		items.clear();
		items.addAll(readMessages(getActivity(), conversationId, shown));
		adapter.notifyDataSetChanged();
		if (toEnd && !items.isEmpty()) {
			listView.setSelection(items.size() - 1);
		}
	}

	/**
	 * The newest "shown" messages of the store, oldest first, under a "See more Messages" row when
	 * older ones exist.
	 */
	public static ArrayList<Message> readMessages(Context context, long conversationId, int shown) {
		// One extra message is read to learn whether older ones exist without a count query. For
		// example, with shown 20 and 21 rows returned, index 20 is dropped, the 20 are reversed to
		// oldest first and the "See more" row goes on top, giving 21 items. With 15 rows returned,
		// nothing is dropped and no row is added.
		ArrayList<Message> messages = ChatServiceManager.readNextMessagesOfConversation(context, conversationId,
				shown + 1, 0);
		boolean more = messages.size() > shown;
		if (more) {
			messages.remove(shown);
		}
		Collections.reverse(messages);
		if (more) {
			messages.add(0, new Message(null, Constants.DEMO_MSG_TEXT));
		}
		return messages;
	}

	/**
	 * All messages of the conversation when none is stored yet, otherwise only the new ones.
	 */
	private void fetchNewMessages() {
		// Nothing is fetched for an unknown conversation or while offline.
		if (conversationId == 0 || !NetworkConnection.isNetworkConnected(getActivity())) {
			return;
		}
		// An empty store asks getMessagesToMe with count 1000; otherwise getNewMessagesToMe is
		// asked with count -1.
		boolean none = ChatServiceManager.getMessagesCountForConversation(getActivity(), conversationId) == 0;
		// Only uname and pwd are URI-encoded; the ids are inserted as they are.
		String query = "publicationId=" + publicationId + "&toId=" + Uri.encode(uname) + "&pwd=" + Uri.encode(pwd)
				+ "&conversationId=" + conversationId + "&count=" + (none ? 1000 : -1)
				+ "&appKey=" + Constants.APPKEY_ANDROID;
		FetchchatURL2Requester.getInstanceTrail(getActivity().getApplicationContext(),
				none ? "getMessagesToMe" : "getNewMessagesToMe", this, uname, publicationId, "" + conversationId)
				.execute(new String[] { query });
	}

	/**
	 * Callback of FetchchatURL2Requester; the messages are already stored.
	 */
	public void onTaskComplete(ArrayList<Message> messages, long messageId) {
		// The arguments are ignored; the list is re-read from the store.
		loadMessages(true);
	}

	private void sendText(String text) {
		Message message = newMessage(uname, conversationId, publicationId, title);
		// The text is stored encoded, and that same encoded string is posted.
		message.setText(encodeString(text));
		List<NameValuePair> params = loginParams(uname, pwd);
		params.add(new BasicNameValuePair("text", message.getText()));
		params.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
		send(message, params);
	}

	private void sendImage(Uri uri) {
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that does not decode as an image yields null, and nothing is stored or
			// sent. Other failures are caught below and only logged.
			if (bitmap == null) {
				return;
			}
			// Width is capped at 1024 with the aspect kept, using integer division. For example,
			// 3000x2000 becomes 1024x682, since 2000*1024/3000 = 682.
			if (bitmap.getWidth() > 1024) {
				bitmap = Bitmap.createScaledBitmap(bitmap, 1024, bitmap.getHeight() * 1024 / bitmap.getWidth(), true);
			}
			Message message = newMessage(uname, conversationId, publicationId, title);
			message.setText("");
			// The image is saved locally under the temp id, so the row can show it before the
			// upload.
			message.setImagePath(saveBitMapToFile(getActivity(), bitmap, message.getTempMsgId()));
			message.setLocalImage(true);
			List<NameValuePair> params = loginParams(uname, pwd);
			params.add(new BasicNameValuePair("text", ""));
			params.add(new BasicNameValuePair("file", ImageUtils.getImageBase64String(bitmap)));
			params.add(new BasicNameValuePair("fileName", "" + System.currentTimeMillis()));
			send(message, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A pending message of uname's, to be stored and posted by postMessage. */
	public static Message newMessage(String uname, long conversationId, String publicationId, String title) {
		long now = System.currentTimeMillis();
		Message message = new Message();
		// The temp id is the user name followed by the current milliseconds, e.g. "alice" at 12345
		// gives "alice12345". postMessage sends it as tempMsgId.
		message.setTempMsgId(uname + now);
		message.setConversationIdOnServer(conversationId);
		message.setPublication(publicationId);
		message.setFriendUserName(uname);
		// The user's own messages carry their user name as both the name and the user name.
		message.setFriendName(uname);
		message.setTitle(title);
		message.setFavStatusWithViewer("0");
		// Starts as PENDING, with the created, sent and server dates all set to the same local
		// time.
		message.setMsgStatus(MSG_STATUS.PENDING);
		message.setCreatedDate(now);
		message.setSentDate(now);
		message.setServerCreatedDate(now);
		return message;
	}

	/** Stores the message as pending and posts it when online. */
	private void send(Message message, List<NameValuePair> params) {
		// The message is stored before posting, so it shows at once and is kept even when
		// postMessage returns early while offline.
		ChatDataManager.createMessage(getActivity(), ProfileServiceManager.getUserIdInSession(getActivity()), message);
		loadMessages(true);
		postMessage(this, message, params, fromIds);
	}

	/** appKey, appVersion, uname and pwd: the start of the posts about messages. */
	public static List<NameValuePair> loginParams(String uname, String pwd) {
		// A new mutable list is returned on every call; postMessage and toggleFavorite append to
		// it, so one list must not be reused across posts.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", "ANDROID"));
		params.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
		params.add(new BasicNameValuePair("uname", uname));
		params.add(new BasicNameValuePair("pwd", pwd));
		return params;
	}

	/**
	 * Posts a stored pending message (POST createMessage) with the params given when online; offline
	 * it is resent later by BaseFragment.sendPendingMessage.
	 */
	public static void postMessage(BaseFragment fragment, Message message, List<NameValuePair> params, String toIds) {
		if (!NetworkConnection.isNetworkConnected(fragment.getActivity())) {
			return;
		}
		try {
			// The given params list is extended in place.
			params.add(new BasicNameValuePair("publicationId", message.getPublication()));
			params.add(new BasicNameValuePair("conversationId", "" + message.getConversationIdOnServer()));
			params.add(new BasicNameValuePair("toIds", toIds));
			params.add(new BasicNameValuePair("tempMsgId", message.getTempMsgId()));
			new HttpPostRequestorTask(fragment, fragment.getActivity().getApplicationContext(), message,
					"createMessage", new UrlEncodedFormEntity(params), FORM).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback of HttpPostRequestorTask: the message is stored as sent with its server id and
	 * date. A new conversation then asks the server for its id.
	 */
	public void doneWithMessageSent(String[] keyTime) {
		// Reloads so the stored sent state appears.
		loadMessages(true);
		// The id lookup runs only while there is no conversation yet and a recipient is known from
		// the arguments.
		if (conversationId == 0 && fromIds != null) {
			Message friend = new Message();
			friend.setFriendName(title);
			friend.setFriendUserName(fromIds);
			new GetConversationRequestor(this, "getConversationBetween", friend).execute("uname=" + encodeString(uname)
					+ "&pwd=" + encodeString(pwd) + "&friendName=" + encodeString(fromIds) + "&appKey=" + Constants.APPKEY_ANDROID);
		}
	}

	/**
	 * Reply of getConversationBetween after the first message of a new conversation: this screen
	 * and its stored messages take the new id.
	 */
	@Override
	public void doneWithConversationId(String newConversationId, String friendName, String friendUserName) {
		long id = toLong(newConversationId);
		// The reply is ignored if this screen already has an id, the reply's id is 0 or not a
		// number, or the fragment is detached.
		if (conversationId != 0 || id == 0 || getActivity() == null) {
			return;
		}
		for (UpdateInterface item : items) {
			Message message = (Message) item;
			// Only messages with no server conversation that carry a temp id, that is, ones sent
			// from this device, are moved to the new id.
			if (message.getConversationIdOnServer() == 0 && message.getTempMsgId().length() > 0) {
				message.setConversationIdOnServer(id);
				ChatServiceManager.updateMessage(getActivity(), message);
			}
		}
		conversationId = id;
		// The new id is kept in the arguments so that a re-created view reads it instead of 0.
		getArguments().putString("ConversationId", newConversationId);
	}

	private void showActions(final Message message) {
		final ArrayList<String> actions = new ArrayList<String>();
		final String favorite = favoriteAction(message);
		// Favouriting is offered only once the message has a server id, because toggleFavorite
		// posts that id as pubId. Delete is always offered.
		if (message.getMessageIdOnServer() != 0) {
			actions.add(favorite);
		}
		actions.add(getString(R.string.delete));
		new AlertDialog.Builder(getActivity()).setItems(actions.toArray(new String[actions.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is matched by label: any entry other than the favourite label
						// deletes.
						if (favorite.equals(actions.get(which))) {
							saveAsFavorite(message);
						} else {
							deleteMessage(message);
						}
					}
				}).show();
	}

	private void saveAsFavorite(Message message) {
		toggleFavorite(this, message, loginParams(uname, pwd));
		adapter.notifyDataSetChanged();
	}

	public static String favoriteAction(Message message) {
		// A favStatus of "1" means favourite, so the label offers the opposite action.
		return "1".equals(message.getFavStatusWithViewer()) ? "Remove as your favorite" : "Save as your favorite";
	}

	/** Saves the message as a favourite or removes it (POST saveToFavorites, params: the log-in). */
	public static void toggleFavorite(BaseFragment fragment, Message message, List<NameValuePair> params) {
		// The flag flips locally before the post, so the redraw shows the new state at once. For
		// example, "0" becomes "1" and saved=true is posted.
		boolean save = !"1".equals(message.getFavStatusWithViewer());
		message.setFavStatusWithViewer(save ? "1" : "0");
		try {
			params.add(new BasicNameValuePair("pubId", "" + message.getMessageIdOnServer()));
			// entityType "1" is sent as it is.
			params.add(new BasicNameValuePair("entityType", "1"));
			params.add(new BasicNameValuePair("saved", "" + save));
			new ReportSpamPostRequestor("saveToFavorites", new UrlEncodedFormEntity(params), FORM, fragment, message)
					.execute(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback of ReportSpamPostRequestor; the favourite is already stored.
	 */
	public void doneWithFavorite() {
		adapter.notifyDataSetChanged();
	}

	private void deleteMessage(Message message) {
		if (message.getMessageIdOnServer() != 0) {
			// Only messages the server knows are deleted there; the local row is removed either
			// way.
			deleteMessageFromServer("" + message.getMessageIdOnServer(), this);
		}
		// by the local key: messages of others may carry no temp id
		DBHelper.delete(getActivity(), "messageTable", "msgIdPK=?", new String[] { "" + message.getLocalMSGiD() });
		loadMessages(false);
	}

	/**
	 * null, empty or non-numeric input gives 0, which this screen treats as having no
	 * conversation.
	 */
	private static long toLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
