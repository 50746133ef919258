/*
 * After a fixed 15-second wait, a background service asks the server for conversations holding new
 * messages for the session user. It then fetches each conversation's messages, stores badge
 * updates and posts one summary notification. onHandleIntent hands this service to
 * FetchchatURL2Requester. onTaskComplete takes a conversation list and starts one
 * FetchMessagePerConversation per entry, and onTaskConversationMsgDone counts each finished
 * per-conversation result. The instance fields hold the expected and finished counts and the
 * message total, so the summary step runs when the finished count reaches the expected one.
 * Conversation ids are appended to a '#'-separated string kept by ProfileServiceManager, which the
 * summary later splits to count distinct conversations.
 */
package com.dalsarex.bhramar.utils.common;

import android.app.IntentService;
import android.content.Intent;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.server.FetchMessagePerConversation;
import com.dalsarex.bhramar.chat.server.FetchchatURL2Requester;
import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TimerIntentService extends IntentService {
	
	/**
	 * Number of per-conversation fetches expected. It stays -1 until onTaskComplete gets a
	 * non-empty list; since totalMSGLoad counts up from 1, the completion check cannot match
	 * before then.
	 */
	private int totalMSGCount = -1;
	/**
	 * Per-conversation results counted so far. The summary step runs when this equals
	 * totalMSGCount.
	 */
	private int totalMSGLoad = 0;
	/**
	 * Running total of messages across all per-conversation results, starting at the int default
	 * of 0.
	 */
	private int tolatMessages;
	/**
	 * The conversation list from onTaskComplete, handed to the badge-update thread once every
	 * fetch is counted.
	 */
	private ArrayList<Message> arrayListMessages;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public TimerIntentService() {
		super(TimerIntentService.class.getName());
	}
	
	/**
	 * Runs on the IntentService worker thread, so the 15-second sleep holds back only this
	 * request. An interrupt ends the wait early, and the request is still sent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println(" onHandleIntent(Intent service)");
		try {
			Thread.sleep(15000);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			// The query sends publicationId -1 and count -1 with the session user name and
			// password. URLEncoder turns spaces into '+', which replace then changes to %20; for
			// example, "a b" becomes "a%20b".
			String remoteJsonUrl = "publicationId=" + -1 + "&toId="
					+ URLEncoder.encode(ProfileServiceManager
							.getUserNameInSession(getApplicationContext()), "UTF-8").replace("+", "%20")
					+ "&pwd="
					+ URLEncoder.encode(ProfileServiceManager
							.getUserPasswordInSession(getApplicationContext()), "UTF-8").replace("+", "%20")
					+ "&count="
					+ -1
					+ "&appKey=ANDROID";

			// This service is handed to the requester together with the getNewMessagesToMe action.
			FetchchatURL2Requester msgRequestorTask = new FetchchatURL2Requester(
					getApplicationContext(), "getNewMessagesToMe", this);
			msgRequestorTask.execute(remoteJsonUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * Records how many conversations to expect, appends each conversation id plus '#' to the
	 * stored ConvoID string, and requests each conversation's messages. For example, a stored "7#"
	 * with results for 9 and 12 gives "7#9#12#". A null or empty result leaves every field and the
	 * stored string unchanged.
	 */
	public void onTaskComplete(ArrayList<Message> result, String message) {
		try {
			if (result != null && result.size() > 0) {
					this.totalMSGCount = result.size();	
					this.arrayListMessages = result;

					String convoID = ProfileServiceManager
							.getConvoID(getApplicationContext());

					for (Message messageNew : result) {

						if (convoID != null) {
							convoID = convoID
									+ messageNew.getConversationIdOnServer()
									+ "#";
						} else {
							convoID = messageNew.getConversationIdOnServer()
									+ "#";
						}

						// A conversation with no locally stored messages takes the newMsg-false
						// branch, which asks for count 1000 with getMessagesToMe. One that already
						// holds messages asks for count -1 with getNewMessagesToMe.
						int msgCount = ChatServiceManager
								.getMessagesCountForConversation(
										getApplicationContext(),
										messageNew.getConversationIdOnServer());

						if (msgCount == 0) {
							getNewMessageFromServer(false, messageNew);
						} else {
							getNewMessageFromServer(true, messageNew);
						}
					}

					// The id string is saved only after the loop, so an exception mid-loop leaves
					// the stored string without the ids appended so far.
					ProfileServiceManager.setConvoID(getApplicationContext(),
							convoID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds the per-conversation query: the initial query plus conversationId, with appKey taken
     * from Constants.APPKEY_ANDROID. The two branches differ only in count and action name.
     */
    private void getNewMessageFromServer(boolean newMsg, Message message) {
        try {

                if (newMsg) {

                        String remoteJsonUrl = "publicationId="
                                        + -1
                                        + "&toId="
                                        + URLEncoder.encode(ProfileServiceManager
                                                        .getUserNameInSession(getApplicationContext()), "UTF-8").replace("+", "%20")
                                        + "&pwd="
                                        + URLEncoder.encode(ProfileServiceManager
                                                        .getUserPasswordInSession(getApplicationContext()), "UTF-8").replace("+", "%20")
                                        + "&conversationId="
                                        + message.getConversationIdOnServer()
                                        + "&count=" + -1 + "&appKey="
                                        + Constants.APPKEY_ANDROID;

                        FetchMessagePerConversation msgRequestorTask = new FetchMessagePerConversation(this,
                                        "getNewMessagesToMe", message);
                        msgRequestorTask.execute(remoteJsonUrl);
                } else {

                        String remoteJsonUrl = "publicationId="
                                        + -1
                                        + "&toId="
                                        + URLEncoder.encode(ProfileServiceManager
                                                        .getUserNameInSession(getApplicationContext()), "UTF-8").replace("+", "%20")
                                        + "&pwd="
                                        + URLEncoder.encode(ProfileServiceManager
                                                        .getUserPasswordInSession(getApplicationContext()), "UTF-8").replace("+", "%20")
                                        + "&conversationId="
                                        + message.getConversationIdOnServer()
                                        + "&count=" + 1000 + "&appKey="
                                        + Constants.APPKEY_ANDROID;

                        FetchMessagePerConversation msgRequestorTask = new FetchMessagePerConversation(this,
                                        "getMessagesToMe", message);
                        msgRequestorTask.execute(remoteJsonUrl);
                }
                
        } catch (Exception e) {
                e.printStackTrace();
        }
	}

	/**
	 * Each call adds one finished fetch and its message count, with null counting as 0. On the
	 * call that brings totalMSGLoad up to totalMSGCount, the total is added to the stored GCM
	 * message count, and a thread then updates badges and posts the summary. For example, three
	 * conversations returning 2, 0 and 5 messages add 7 on the third call.
	 */
	public void onTaskConversationMsgDone(ArrayList<Message> arrayListmessage) {
		try{
			totalMSGLoad++;
			tolatMessages = tolatMessages
					+ (arrayListmessage == null ? 0 : arrayListmessage.size());

			if (totalMSGCount == totalMSGLoad) {
				int messageCountSP = ProfileServiceManager
						.getGcmMessagesNumber(getApplicationContext());

				messageCountSP = messageCountSP + tolatMessages;

				ProfileServiceManager.setGcmMessagesNumber(
						getApplicationContext(), messageCountSP);

				try {

					// A local Runnable, so the conversation writes and the notification run on
					// their own thread instead of the caller's.
					class COPBadgeUpdaterThread implements Runnable {

                                                /**
                                                 * The conversation list whose badge sizes are merged
                                                 * with the stored conversations.
                                                 */
                                                private ArrayList<Message> arrayListNewCOP;

                                                public COPBadgeUpdaterThread(ArrayList<Message> arrayListNewCOP) {
                                                        this.arrayListNewCOP = arrayListNewCOP;
                                                }

                                                @Override
                                                public void run() {
                                                	
                                                	// Ring starts at 1 (sound on) and keeps that value
                                                	// if the user's settings cannot be read.
                                                	int ring = 1;
													try {
														int uid=ProfileServiceManager
																.getUserIdInSession(getApplicationContext());
														Settings settings = SettingsDataManager.readSettings(getApplicationContext(), uid);
														ring = settings.getRing();
													} catch (Exception e){}
													
                                                        if (arrayListNewCOP != null) {
                                                                for (Message message : arrayListNewCOP) {
                                                                        if (message != null) {
                                                                                try {

                                                                                        // Messages with conversation id 0 are skipped, so
                                                                                        // only conversations with a server id are stored.
                                                                                        if (message.getConversationIdOnServer() != 0) {
                                                                                                Message msgCOP = ChatServiceManager.readConversationByIdOnServer(
                                                                                                                getApplicationContext(),
                                                                                                                message.getConversationIdOnServer());
                                                                                                if (msgCOP != null) {
                                                                                                        try {
                                                                                                                // When the stored conversation already has a
                                                                                                                // non-zero badge, the incoming badge is added to it;
                                                                                                                // for example, stored "3" and incoming "2" store
                                                                                                                // "5". A stored 0 keeps the incoming value as it is,
                                                                                                                // and non-numeric badges are printed and the message
                                                                                                                // is stored unchanged.
                                                                                                                int badgeSize = Integer.parseInt(msgCOP.getBadgeSize());
                                                                                                                if (badgeSize != 0) {
                                                                                                                        badgeSize = badgeSize + Integer.parseInt(message.getBadgeSize());
                                                                                                                        message.setBadgeSize(new StringBuilder(String.valueOf(badgeSize)).toString());
                                                                                                                }
                                                                                                        } catch (NumberFormatException e) {
                                                                                                                e.printStackTrace();
                                                                                                        }
                                                                                                }
                                                                                                // Runs whether or not a stored conversation was
                                                                                                // found, so conversations not yet stored are created
                                                                                                // here.
                                                                                                ChatServiceManager.createOrUpdateConversation(getApplicationContext(), message);
                                                                                        }
                                                                                } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                }
                                                                        }
                                                                }
                                                        }

                                                        /*
                                                         * Refresh Conversation Screen
                                                         */
                                                        try {
                                                                ProfileServiceManager.setIsNewMessagesInTimer(getApplicationContext(), true);
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                        }

                                                        /*
                                                         * Notification Generation
                                                         */
                                                        try {

                                                                String convoId = ProfileServiceManager
                                                                                .getConvoID(getApplicationContext());

                                                                // Splitting the '#'-joined ids into a set removes
                                                                // duplicates. For example, "9#12#9#" gives {9, 12},
                                                                // two conversations, because split drops the
                                                                // trailing empty piece.
                                                                Set<String> MY_SET = null;
                                                                if (convoId != null) {
                                                                        String[] convoArray = convoId.split("#");
                                                                        MY_SET = new HashSet<String>(Arrays.asList(convoArray));
                                                                }

                                                                // Re-reads the count saved just before this thread
                                                                // started, so it includes the total stored before
                                                                // this run as well as the new messages.
                                                                int messageCountSP = ProfileServiceManager
                                                                                .getGcmMessagesNumber(getApplicationContext());

                                                                int convosize = 0;
                                                                if (MY_SET != null) {
                                                                        convosize = MY_SET.size();
                                                                }

                                                                StringBuffer stringBuffer = new StringBuffer();
                                                                
                                    							stringBuffer.append(messageCountSP);
                                    							if (messageCountSP == 1) {
                                    								stringBuffer.append(" message from ");
                                    							} else {
                                    								stringBuffer.append(" messages from ");
                                    							}
                                    							// Conversations are capped at the message count, so
                                    							// the text never claims more conversations than
                                    							// messages. For example, 2 messages across 3 ids
                                    							// reads "2 messages from 2 conversations."
                                    							if (convosize > messageCountSP) {
                                    								convosize = messageCountSP;
                                    							}
                                    							stringBuffer.append(convosize);
                                    							if (convosize == 1) {
                                    								stringBuffer.append(" conversation.");
                                    							} else {
                                    								stringBuffer.append(" conversations.");
                                    							}
                                                                
                                                                // Posted only when both counts are positive, under
                                                                // id 102, so each run replaces the previous summary.
                                                                if(messageCountSP>0 && convosize>0){
                                                                	NotificationHelper
                                                                    .generateChatUpdateNotification(getApplicationContext(),stringBuffer.toString(), null, 102, ring, true);
                                                                }
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                        }
                                                }
                                        }
					// The thread gets the list from onTaskComplete, and onTaskConversationMsgDone
					// returns without waiting for it.
					COPBadgeUpdaterThread myThread = new COPBadgeUpdaterThread(arrayListMessages);
					Thread thread = new Thread(myThread);
					thread.start();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
