/*
 * Turns the server's message list for one conversation into Message objects and stores them.
 * onPostExecute parses the "Messages" array with formUsersChatFromJson and saves the result
 * through ChatServiceManager; messages whose favStatusWithViewer is "1" are also saved as
 * favourites. Which constructor was used decides the path: the fragment constructor sets
 * baseFragment and context, while the service constructor sets only intentService. Unless the
 * response is null, the finally block then notifies a ConversationsOnAPostFragment (after merging
 * the conversation's badge count into storage), a RestoreFragment, or the timer service.
 */
package com.dalsarex.bhramar.chat.server;

import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.TimerIntentService;
import com.dalsarex.bhramar.utils.common.ValidationException;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.sherlocManagement.RestoreFragment;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchMessagePerConversation extends HttpGetRequestorTask {

	/**
	 * Null when built from the TimerIntentService constructor, which routes onPostExecute to the
	 * service branches.
	 */
	BaseFragment baseFragment;

	/**
	 * Only set by the fragment constructor; when null, the ConversationsOnAPostFragment
	 * notification and both validation throws are skipped.
	 */
	Context context;
	Message message;
	HomeActivity activity;
	FileInternal _fileCache;
	/**
	 * Null when built from the fragment constructor.
	 */
	TimerIntentService intentService;

	/**
	 * The context argument is kept apart from baseFragment's activity, which the base class gets;
	 * the context is what saveConvoInDatabase and the error strings use.
	 */
	public FetchMessagePerConversation(Context context,
			BaseFragment baseFragment, String webServiceUrl, Message message) {
		super(baseFragment.getActivity(), webServiceUrl);
		this.baseFragment = baseFragment;
		this.message = message;
		this.context = context;
	}

	/**
	 * Leaves baseFragment and context null, so parsed messages are stored under the service's
	 * application context and handed back through the service callback.
	 */
	public FetchMessagePerConversation(TimerIntentService timerService,
			String webServiceUrl, Message message) {
		super(timerService, webServiceUrl);
		this.message = message;
		this.intentService = timerService;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// Returns before the try, so on a null response no fragment or service is notified.
		if (json == null) {
			return;
		}
		ArrayList<Message> arrayListmessage = null;

		try {

			// A missing "Messages" key throws JSONException, which the catch below swallows; the
			// finally block still notifies the caller.
			JSONArray messagesArray = json.getJSONArray("Messages");
			if (messagesArray != null && messagesArray.length() > 0) {

				// Passing baseFragment matters: only a ConversationsOnAPostFragment keeps messages
				// without text.
				arrayListmessage = formUsersChatFromJson(
						baseFragment, messagesArray, context);
				if (arrayListmessage != null && baseFragment != null) {

					ChatServiceManager.createMessages(
							baseFragment.getActivity(), arrayListmessage);
					ArrayList<Message> arrayListFevMsg = new ArrayList<Message>();
					for (Message message2 : arrayListmessage) {
						// Favourites are marked by the exact string "1"; "0", an empty string or
						// null are not added.
						if ("1".equals(message2.getFavStatusWithViewer())) {
							arrayListFevMsg.add(message2);
						}

					}
					// A RestoreFragment gets its messages saved but never its favourites; a
					// failure here is logged without stopping the notification.
					if (arrayListFevMsg != null && !arrayListFevMsg.isEmpty()
							&& baseFragment != null
							&& !(baseFragment instanceof RestoreFragment)) {
						try {
							ChatServiceManager.createFavoriteMessages(
									baseFragment.getActivity(), arrayListFevMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (intentService != null && arrayListmessage != null) {
					// Reached only when baseFragment is null, since a non-null list with a
					// fragment takes the branch above.
					ChatServiceManager.createMessages(
							intentService.getApplicationContext(),
							arrayListmessage);
				}
				if (arrayListmessage == null && context != null) {
					// This exception is caught by the catch below, so it only skips straight to
					// the finally block.
					throw new ValidationException(context
							.getResources().getString(R.string.invalid_credentials));
				}
			} else {
				if (context != null) {

					throw new Exception(context
							.getResources()
							.getString(
									R.string.invalid_credentials));
				}
			}

		} catch (Exception e) {
		} finally {
			// the caller is notified once, whether parsing succeeded or not
			if (baseFragment != null
					&& baseFragment instanceof ConversationsOnAPostFragment
					&& context != null) {
				
				// Runs before the fragment callback, so the conversation row with its merged badge
				// count is already stored when the fragment reacts.
				saveConvoInDatabase(context, message);
				((ConversationsOnAPostFragment) baseFragment)
						.onTaskConversationMsgDone(message);
			}else if (baseFragment != null
					&& baseFragment instanceof RestoreFragment) {
				((RestoreFragment) baseFragment).onTaskConversationMsgDone(message);
			} 
			else if (intentService != null) {
				// The list can be null here if parsing failed or the array was empty.
				intentService.onTaskConversationMsgDone(arrayListmessage);
			}
		}

	}

	/**
	 * Looks up the stored conversation by its server id; when found, the incoming badge count
	 * becomes the sum of both, e.g. stored "3" plus incoming "2" gives "5". If either count is not
	 * a number, the incoming value is kept unchanged, and the conversation is then created or
	 * updated either way.
	 */
	private void saveConvoInDatabase(Context context, Message message) {
		Message messageDB = ChatServiceManager.readConversationByIdOnServer(
				context, message.getConversationIdOnServer());
		if (messageDB != null && message != null
				&& messageDB.getConversationIdOnServer() == message
						.getConversationIdOnServer()) {
			try {
				System.out.println("messageDB" + messageDB.getBadgeSize());
				int localMsgBadgeCount = Integer.parseInt(messageDB
						.getBadgeSize());
				int updateMsg = Integer.parseInt(message.getBadgeSize());
				message.setBadgeSize((localMsgBadgeCount + updateMsg) + "");
				System.out.println("message" + message.getBadgeSize());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ChatServiceManager.createOrUpdateConversation(context, message);
	}

	/**
	 * Returns null for a null or empty array, otherwise a list that may be empty. An entry without
	 * a "Message" object ends the loop early and returns the messages gathered so far. Most fields
	 * sit in their own try, so a missing one only leaves that field unset.
	 */
	private ArrayList<Message> formUsersChatFromJson(BaseFragment fragment,
			JSONArray messagesArray, Context context) {
		if (messagesArray == null || messagesArray.length() == 0) {
			return null;
		}
		ArrayList<Message> messagesArrayList = null;

		long time1;
		long time2;
		time1 = new Date().getTime();
		try {
			int i = 0;
			messagesArrayList = new ArrayList<Message>();
			while (i < messagesArray.length()) {
				Message message = new Message();
				JSONObject pub = null;
				try {
					pub = messagesArray.getJSONObject(i).getJSONObject(
							"Message");
				} catch (Exception e) {
					return messagesArrayList;
				}
				try {
					JSONObject updatejson = null;
					if (pub != null) {
						JSONObject fromFriendjson = null;
						try {
							message.setMessageIdOnServer(pub.getLong("id"));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							message.setText(pub.getString("text"));
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						try {
							// optString yields an empty string rather than throwing when
							// "tempMsgId" is absent.
							message.setTempMsgId(pub.optString("tempMsgId"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}

						try {
							message.setServerCreatedDate(Long.parseLong(pub
									.getString("postedAt")));
						} catch (Exception e2) {
							e2.printStackTrace();
						}

						try {
							message.setParticipants(pub
									.getString("Participants"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}

						try {
							message.setBadgeSize(pub.getString("badgeSize"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}

						try {
							message.setImagePath(pub.getString("imagePath"));
						} catch (Exception e5) {
						}

						try {
							// Without a "From" object every friend field is left unset.
							fromFriendjson = pub.getJSONObject("From");
							try {
								message.setFriendName(fromFriendjson
										.optString("fullName"));
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							try {
								message.setFriendMobileNumber(fromFriendjson
										.optString("mobileNumber"));
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							try {
								String address = fromFriendjson
										.optString("address");
								// The server may send the literal text "null", which is filtered
								// out together with empty strings.
								if (address != null
										&& !"".equals(address)
										&& !"null".equals(address)) {
									message.setFriendAddress(fromFriendjson
											.optString("address"));
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							try {
								message.setFriendEmailAddress(fromFriendjson
										.optString("emailAddress"));
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							try {
								message.setFriendUserName(fromFriendjson
										.getString("userName"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						} catch (Exception e) {
						}

						try {
							message.setConversationIdOnServer(Long
									.parseLong(pub.getString("Conversation")));
						} catch (Exception e2) {
							e2.printStackTrace();
						}

						// Unlike the guarded reads above, a missing "Participants" or
						// "favStatusWithViewer" throws to the catch at the end of the loop body,
						// dropping that entry.
						message.setParticipants(pub
								.getString("Participants"));
						message.setFavStatusWithViewer(pub
								.getString("favStatusWithViewer"));
						// Absent values fall back to 0 and false.
						message.setMaxGroupSize(pub.optInt("maxGroupSize"));
						message.setArchiveStart(pub.optBoolean("archiveStart"));
						// Every message fetched from the server is marked as sent.
						message.setMsgStatus(MSG_STATUS.SENT);

						// publication details are optional; a missing or malformed one is skipped
						try {
							updatejson = pub.getJSONObject("Publication");
							try {
								message.setUpdateIdOnServer(Long.parseLong(updatejson.getString("id")));
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							try {
								message.setProviderName(updatejson.getString("Provider"));
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							try {
								message.setTitle(updatejson.getString("title"));
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							try {
								message.setUpdateOrderId(updatejson.getLong("orderId")
										+ "");
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							try {
								message.setProgressLevel(updatejson
										.optInt("progressLevel"));
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							try {
								message.setMessageStoreName(updatejson
										.optString("Provider"));
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						} catch (Exception e1) {
						}

						// For ConversationsOnAPostFragment, a message with null, "null" or empty
						// text is kept with the text "New Message"; for any other caller it is
						// dropped.
						if (fragment != null && fragment instanceof ConversationsOnAPostFragment) {
							if (message.getText() == null
									|| "null".equals(message.getText())
									|| "".equals(message.getText())) {
								message.setText("New Message");
								messagesArrayList.add(message);
							}
							 else {
								messagesArrayList.add(message);
							}
						} else {
							if (message.getText() == null
									|| "null".equals(message.getText())
									|| "".equals(message.getText())) {
								// messages without text are skipped here
								} else {
								messagesArrayList.add(message);
							}
						}

					}
				} catch (Exception e) {
				}

				i = i + 1;
			}

			time2 = new Date().getTime();
			// Logs the parse time in milliseconds at error level.
			Log.e("Json Parsing time", (time2 - time1) + "ms");

			return messagesArrayList;
		} catch (Exception e) {
			return messagesArrayList;
		}

	}

	/**
	 * Returns null for null input; fields are read in order and the first failure stops the rest,
	 * so a partly filled Friend can be returned.
	 */
	private static Friend formFriendFromJson(JSONObject fromFriend2) {
		Friend fromfriend = null;
		if (fromFriend2 == null) {
			return fromfriend;
		}

		fromfriend = new Friend();
		JSONObject pub = fromFriend2;
		try {
			fromfriend.setFriendIdOnServer(Integer.parseInt(pub
					.getString("id")));
			fromfriend.setFriendName(pub.getString("fullName"));
			fromfriend.setUserName(pub.getString("userName"));
			fromfriend.setMobileNumber(pub.getString("mobileNumber"));
		} catch (Exception e) {
		}

		return fromfriend;
	}

	/**
	 * Returns null for null input; orderId and progressLevel are read in their own try, while a
	 * missing "Product" object leaves the product fields unset and is logged.
	 */
	private static Update updateFromJson(JSONObject updateJson) {
		Update update = null;
		if (updateJson == null) {
			return update;
		}

		update = new Update();
		JSONObject jsonObjectProduct = null;
		JSONObject pub = updateJson;
		try {
			update.setUpdateIdOnServer(pub.getString("id"));
			update.setStoreName(pub.getString("Provider"));
			update.setTitle(pub.getString("title"));
			try {
				update.setUpdateOrderId(pub.getLong("orderId") + "");

			} catch (Exception e) {
			}
			try {

				update.setProgressLevel(pub.optInt("progressLevel"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			jsonObjectProduct = updateJson.getJSONObject("Product");

			update.setMsgProductCategory(jsonObjectProduct.getString("category"));
			update.setMsgProductName(jsonObjectProduct.getString("name"));
			update.setMsgProductPrice(jsonObjectProduct.getString("price"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return update;
	}

	private void updateMessageFromJson(JSONObject updatejson) {

	}

}
