/*
 * Static entry points for local chat storage. Each call looks up the session user id through
 * ProfileServiceManager and passes it to the matching ChatDataManager method, so every read and
 * write is scoped to that user. Most methods first check for a null context, message or id and
 * return false or null without touching storage. The count, batch-create, paging and progress
 * methods pass their arguments straight through. The create-or-update methods read by server id
 * first to choose between update and create.
 */
package com.dalsarex.bhramar.chat.server;

import android.content.Context;

import com.dalsarex.bhramar.chat.data.ChatDataManager;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;

import java.util.ArrayList;

public class ChatServiceManager {

	/**
	 * Picks update or create by a lookup on the message's server id. For example, if id 42 is
	 * already stored it updates, otherwise it inserts under the session user. An id of 0 is still
	 * looked up.
	 */
	public static boolean createOrUpdateMessage(Context context,
			Message message) {
		boolean success = false;
		if (context != null && message != null) {

			Message messageTemp = readMessageByIdOnServer(context,
					message.getMessageIdOnServer());
			if (messageTemp != null) {
				// Goes through updateMessage, which calls ChatDataManager.updateMessageIdOnServer.
				success = updateMessage(context, message);
			} else {
				success = ChatDataManager.createMessage(context,
						ProfileServiceManager.getUserIdInSession(context), message);
			}
		}
		return success;
	}

	public static boolean createOrUpdateConversation(Context context,
			Message message) {
		boolean success = false;
		// A conversation id of 0 returns false right away, with no lookup and no insert.
		if (context != null && message != null
				&& message.getConversationIdOnServer() != 0) {
			Message messageTemp = readConversationByIdOnServer(context,
					message.getConversationIdOnServer());
			// Updates only when the stored row exists and its conversation id equals the incoming
			// one. Any other case creates a new conversation.
			if (messageTemp != null
					&& messageTemp.getConversationIdOnServer() == message
							.getConversationIdOnServer()) {
				success = updateConversation(context, message);
			} else {
				success = ChatDataManager.createConversation(context,
						ProfileServiceManager.getUserIdInSession(context), message);
			}
		}
		return success;
	}

	public static boolean createFavoriteMessage(Context context, Message message) {
		boolean success = false;
		if (context != null && message != null) {

			success = ChatDataManager.createFavoriteMessage(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	/**
	 * Takes a Long, so a caller passing a primitive long gets it autoboxed. A null id returns null
	 * without a query.
	 */
	public static Message readMessageByIdOnServer(Context context,
			Long messageIdOnserver) {
		Message message = null;
		if (context != null && messageIdOnserver != null) {

			message = ChatDataManager.readMessageByIdOnServer(context,
					ProfileServiceManager.getUserIdInSession(context),
					messageIdOnserver);
		}
		return message;
	}

	public static Message readFavoriteMessageByIdOnServer(Context context,
			Long messageIdOnserver) {
		Message message = null;
		if (context != null && messageIdOnserver != null) {

			message = ChatDataManager.readFavoriteMessageByIdOnServer(context,
					ProfileServiceManager.getUserIdInSession(context),
					messageIdOnserver);
		}
		return message;
	}

	public static Message readMessageByTempId(Context context, String tempId) {
		Message message = null;
		if (context != null && tempId != null) {

			message = ChatDataManager.readMessageByTempId(context,
					ProfileServiceManager.getUserIdInSession(context), tempId);
		}
		return message;
	}

	/**
	 * The offset goes to the data layer unchanged, for paging through a conversation's messages.
	 */
	public static ArrayList<Message> readMessagesOfConversation(
			Context context, Long conversationIdonServer, int offset) {
		ArrayList<Message> arrayList = null;
		if (context != null && conversationIdonServer != null) {

			arrayList = ChatDataManager.readMessagesOfConversation(context,
					ProfileServiceManager.getUserIdInSession(context),
					conversationIdonServer, offset);
		}
		return arrayList;
	}



	/**
	 * Makes the same data call as readConversationByIdOnServer but does not reject an id of 0.
	 */
	public static Message readMessageOfConversation(Context context,
			Long conversationIdonServer) {
		Message ConversationMessage = null;
		if (context != null && conversationIdonServer != null) {

			ConversationMessage = ChatDataManager.readConversationByIdOnServer(
					context,
					ProfileServiceManager.getUserIdInSession(context),
					conversationIdonServer);
		}
		return ConversationMessage;
	}

	/**
	 * The nextCount argument goes to ChatDataManager unchanged. Only a null context is turned
	 * away.
	 */
	public static ArrayList<Message> readConversations(Context context,
			int nextCount) {
		ArrayList<Message> arrayList = null;
		if (context == null) {
			return null;
		}
		arrayList = ChatDataManager.readConversations(context,
				ProfileServiceManager.getUserIdInSession(context), nextCount);

		return arrayList;
	}


	public static ArrayList<Message> readFavoriteMessages(Context context,
			int nextCount) {
		ArrayList<Message> arrayList = null;
		if (context == null) {
			return null;
		}
		arrayList = ChatDataManager.readFavoriteMessages(context,
				ProfileServiceManager.getUserIdInSession(context), nextCount);

		return arrayList;
	}

	public static ArrayList<Message> readPendingMessages(Context context,
			int nextCount) {
		ArrayList<Message> arrayList = null;
		if (context == null) {
			return null;
		}
		arrayList = ChatDataManager.readPendingMessages(context,
				ProfileServiceManager.getUserIdInSession(context), nextCount);

		return arrayList;
	}

	public static Message readConversationByIdOnServer(Context context,
			Long serverConversationId) {
		Message message = null;
		// Rejects null and 0. For example, 0L returns null without querying, while 7L is queried.
		if (context != null && serverConversationId != null
				&& !serverConversationId.equals(0L)) {

			message = ChatDataManager.readConversationByIdOnServer(context,
					ProfileServiceManager.getUserIdInSession(context),
					serverConversationId);
		}
		return message;
	}

	public static boolean updateMessage(Context context, Message message) {
		boolean success = false;
		if (context != null && message != null) {

			// Uses the data layer's updateMessageIdOnServer, the same call made by the void method
			// further down, but here with null checks and a boolean result.
			success = ChatDataManager.updateMessageIdOnServer(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	public static boolean updateFavoriteMessage(Context context,
			Message message) {
		boolean success = false;
		if (context != null && message != null) {

			success = ChatDataManager.updateFavoriteMessage(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	public static boolean updateConversation(Context context, Message message) {
		boolean success = false;
		if (context != null && message != null) {
			success = ChatDataManager.updateConversation(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	public static boolean deleteMessage(Context context, Message message) {
		boolean success = false;
		if (context != null && message != null) {
			success = ChatDataManager.deleteMessage(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	public static boolean deleteConversation(Context context, Message message) {
		boolean success = false;
		if (context != null && message != null) {
			success = ChatDataManager.deleteConversation(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	public static boolean deleteFavoriteMessage(Context context,
			Message message) {
		boolean success = false;
		if (context != null && message != null) {
			success = ChatDataManager.deleteFavoriteMessage(context,
					ProfileServiceManager.getUserIdInSession(context), message);
		}
		return success;
	}

	public static void deleteMessageImgs(Context context,
			String localMessageTempId) {
	}

	public static void deleteConversationImgs(Context context,
			long serverConversationId) {
	}

	/**
	 * Unlike the guarded methods, this passes the context to ProfileServiceManager and
	 * ChatDataManager without checking it for null.
	 */
	public static int getMessagesCountForConversation(Context context,
			long localConversationId) {
		return ChatDataManager.getMessagesCountForConversation(context,
				ProfileServiceManager.getUserIdInSession(context),
				localConversationId);
	}

	public static void createMessages(Context context,
			ArrayList<Message> arrayListMessage) {
		ChatDataManager.createMessages(context,
				ProfileServiceManager.getUserIdInSession(context),
				arrayListMessage);
	}

	public static void updateMessageIdOnServer(Context context, Message message) {
		ChatDataManager.updateMessageIdOnServer(context,
				ProfileServiceManager.getUserIdInSession(context), message);
	}

	public static void createFavoriteMessages(Context context,
			ArrayList<Message> arrayListMessage) {
		ChatDataManager.createFavoriteMessages(context,
				ProfileServiceManager.getUserIdInSession(context),
				arrayListMessage);

	}

	public static int getConversationsCount(Context context) {
		return ChatDataManager.getConversationsCount(context,
				ProfileServiceManager.getUserIdInSession(context));
	}


	/**
	 * lastMessageId, dbLimit and offset go to the data layer unchanged, with no range checks.
	 */
	public static ArrayList<Message> readNextMessagesOfConversation(
			Context context, long lastMessageId, int dbLimit, int offset) {
		return ChatDataManager.readNextMessagesOfConversation(context,
				ProfileServiceManager.getUserIdInSession(context), lastMessageId, dbLimit, offset);
	}

	/**
	 * Stores progressLevel against the given message id for the session user, with no null checks.
	 */
	public static void updateConvProgressLevel(Context context,
			int progressLevel, Long msgId) {
		ChatDataManager.updateConvProgressLevel(context,
				ProfileServiceManager.getUserIdInSession(context), progressLevel, msgId);
	}

	public static void createConversations(Context context,
			ArrayList<Message> arrayListMSG) {
		ChatDataManager.createConversations(context,
				ProfileServiceManager.getUserIdInSession(context), arrayListMSG);
		
	}

}
