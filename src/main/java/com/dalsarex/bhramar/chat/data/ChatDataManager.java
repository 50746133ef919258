/*
 * Reads and writes chat data in a local SQLite store through DBHelper, across three tables:
 * messageTable for messages, favMessageTable for favorited copies and conversationTable for
 * conversation summaries. Every query and write is scoped by the logged-in user's server id, so
 * several accounts can share the tables. Readers turn cursor rows into Message objects column by
 * column, and writers flatten a Message into ContentValues or a prepared INSERT. Booleans travel
 * as the text "true"/"false" and MSG_STATUS as its ordinal, so both sides must stay in step.
 * Favoriting and conversation deletion each touch more than one table.
 */
package com.dalsarex.bhramar.chat.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.utils.databaseManagement.DBHelper;

import java.util.ArrayList;

/**
 * Has no fields, so each static call stands alone. Every reader closes its cursor in a finally
 * block, so an exception in the middle of a row still releases it.
 */
public class ChatDataManager {

    /**
     * Looks up one message of the logged-in user by its server id. Returns null when no row
     * matches or when the query itself fails. If several rows match, each replaces the previous
     * one, so the last row the cursor yields is returned.
     */
    public static Message readMessageByIdOnServer(Context inContext,
                                                  long logInUserIdOnServer,
                                                  Long inMessageIdOnServer) {
        Message theMessage = null;
        Cursor theCursor = null;
        try {
            String[] columns = null;
            // Both ids are concatenated as numbers rather than bound as arguments. A null
            // inMessageIdOnServer becomes the text "null", and "messageIdOnServer=null" is never
            // true in SQL, so the method then returns null.
            String whereClause = "messageIdOnServer=" + inMessageIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;
            String orderBy = null;
            // columns is left null so no column list narrows the result. The mapping below reads
            // about thirty columns by name, and getColumnIndex gives -1 for any column a narrower
            // select left out.
            theCursor = DBHelper.query(inContext, "messageTable",
                    columns ,
                    whereClause ,null,null, orderBy,null);
            // On a fresh cursor, isAfterLast is true only when the result is empty, so this guard
            // skips the loop and leaves theMessage null for a missing row. moveToFirst then
            // positions the cursor on row 0.
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();

                    // theMessage points at the new object before its fields are filled. If a
                    // getter throws partway through the row, the empty outer catch lets the method
                    // return this partly filled Message rather than null.
                    theMessage = message;

                    // msgIdPK is the local key. It is only read in this class: no writer puts it,
                    // so its value comes from the table itself.
                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    // tempMsgId is the key that updateMessageIdOnServer, updateFavoriteMessage,
                    // deleteMessage and deleteFavoriteMessage match on, so it must come back
                    // exactly as stored.
                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    // conversationIdOnServer links a message to its summary row, where the same id
                    // lives in convoIdOnServer. deleteConversation relies on this link to remove a
                    // conversation's messages.
                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    // The column is productName but the setter is setMessageProductName. Renaming
                    // either one means changing this line, the put in createMessage and the batch
                    // column list together.
                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    // The profile time is copied as a long. The conversation readers fill the same
                    // setter from userLastUpdatedProfileTime instead.
                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    // updateOrderId is kept as text here. The conversation side stores the same
                    // value in orderIdOnServer.
                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    // The column is spelled "Text" with a capital letter, as is "PostedAs" below,
                    // matching the writers of the message tables. conversationTable uses
                    // lower-case "text".
                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    // Read as a string, although toggleFavoriteMessage writes an int into this
                    // column. A toggled row therefore reads back as "1" or "0".
                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    // The stored integer is an index into MSG_STATUS.values(): 0 maps to the first
                    // constant, 1 to the second, and so on. Reordering or inserting enum constants
                    // changes the meaning of every saved row. A value outside the enum's range
                    // throws, and the outer catch turns that into a partial result.
                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    // archiveStart is stored as the text "true" or "false". Boolean.parseBoolean
                    // returns true only for "true" in any letter case, so null or any other text
                    // reads as false.
                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    // The four date columns are read as longs and passed through unchanged; no
                    // unit conversion happens in this class.
                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    // isLocalImage has its own try, so a failure on this one column only prints a
                    // trace and keeps the rest of the row instead of aborting through the outer
                    // catch. One such failure is the column being absent, where getColumnIndex
                    // gives -1.
                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stepping past the last row makes isAfterLast true, which ends the loop.
                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            // The null check covers a throw from DBHelper.query itself, before any cursor exists.
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theMessage;
    }

    /**
     * Same lookup and column mapping as readMessageByIdOnServer, but against favMessageTable.
     * Returns null when nothing matches or the query fails; with several matches, the last row
     * wins.
     */
    public static Message readFavoriteMessageByIdOnServer(Context inContext,
                                                  long logInUserIdOnServer,
                                                          Long inMessageIdOnServer) {
        Message theMessage = null;
        Cursor theCursor = null;
        try {
            String[] columns = null;
            // Favorites are found here by server message id, while updateFavoriteMessage and
            // deleteFavoriteMessage locate them by tempMsgId. A favorite needs both ids set for
            // every path to reach it.
            String whereClause = "messageIdOnServer=" + inMessageIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;
            String orderBy = null;
            theCursor = DBHelper.query(inContext, "favMessageTable",
                    columns ,
                    whereClause ,null,null, orderBy,null);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();
                    // Set before the fields are filled, as in readMessageByIdOnServer, so a
                    // failure in the middle of a row returns the partly filled object.
                    theMessage = message;

                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    // Rows written by createFavoriteMessages get no msgStatus from that insert, so
                    // this reads whatever the column holds for them. Rows from
                    // createFavoriteMessage carry the real ordinal.
                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theMessage;
    }

    /**
     * Finds the logged-in user's message by its temporary id. Returns null when nothing matches or
     * the query fails; with several matches, the last row read is returned.
     */
    public static Message readMessageByTempId(Context inContext,
                                                  long logInUserIdOnServer,
                                              String inMsgTempId) {
        Message theMessage = null;
        Cursor theCursor = null;

        try {
            String[] columns = null;
            // Unlike the numeric ids, the temporary id is text and goes through
            // DatabaseUtils.sqlEscapeString. That wraps it in single quotes and doubles any
            // embedded quote, so ab'c becomes 'ab''c'.
            String whereClause = "tempMsgId=" + DatabaseUtils.sqlEscapeString(inMsgTempId) + " and userIdOnServer=" + logInUserIdOnServer;
            String orderBy = null;
            theCursor = DBHelper.query(inContext, "messageTable",
                    columns ,
                    whereClause ,null,null, orderBy,null);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();
                    // Assigned before filling, so an exception partway through the row still
                    // returns what was read so far.
                    theMessage = message;

                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theMessage;
    }

    /**
     * Returns up to inSize messages of one conversation, highest local key first; inSize -1 means
     * no limit. With local keys 5, 6 and 7 and inSize 2, the list holds 7 then 6. An empty list,
     * not null, comes back when nothing matches.
     */
    public static ArrayList<Message> readMessagesOfConversation(Context inContext,
                                                                long logInUserIdOnServer,
                                                                Long inConversationIdOnServer,
                                                                int inSize) {
        ArrayList<Message> theUpdates = new ArrayList<Message>();
        Cursor theCursor = null;
        try {
            String[] columns = null;
            // A null inConversationIdOnServer yields "conversationIdOnServer=null", which matches
            // no row, so an empty list is returned.
            String whereClause = "conversationIdOnServer=" + inConversationIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;
            // Sorted by local key, so the order follows insertion into this table.
            // readNextMessagesOfConversation sorts by serverCreatedDate instead, so the two can
            // order rows differently when messages were stored out of server order.
            String orderBy = "msgIdPK DESC";
            String limit = null;
            // -1 is the sentinel for no limit. Any other value, including 0, becomes the LIMIT
            // text; for example, 25 gives " 25", and 0 returns no rows.
            if(inSize!=-1) {
                limit = " "+ inSize;
            }
            theCursor = DBHelper.query(inContext, "messageTable",
                    columns,
                    whereClause ,null,null, orderBy,limit);
            // An empty result makes isAfterLast true at once, so the empty list is returned
            // untouched.
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();

                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rows are appended in cursor order, so the list keeps the descending order of
                    // the query.
                    theUpdates.add(message);

                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Only the message is logged. The list built so far is still returned, so a failure
            // midway yields a shorter list rather than an error.
            Log.e("Failed to read updates",e.getMessage());
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theUpdates;
    }

    /**
     * Counts the user's conversationTable rows. It returns 0 both when there are none and when the
     * query fails, so callers cannot tell the two apart. Rows are counted, not distinct ids: two
     * rows sharing convoIdOnServer 9 count as 2 here but appear as one entry in readConversations.
     */
    public static int getConversationsCount( Context inContext,
                                             long logInUserIdOnServer) {

        int inSize = 0;
        Cursor theCursor = null;
        try {

            // count(*) makes the result a single row with a single column, which is why the value
            // is read by index 0 rather than by name.
            String[] columns = {"count(*)"};

            String whereClause = "userIdOnServer=" + logInUserIdOnServer;
            // Ordering a one-row aggregate has no effect on the count.
            String orderBy = "serverCreatedDate DESC ";
            String limit = null;
            theCursor = DBHelper.query(inContext, "conversationTable",
                    columns,
                    whereClause ,null,null, orderBy,limit);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {

                    // The loop body runs once for the single aggregate row, and that value is
                    // returned.
                    inSize = theCursor.getInt(0);
                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("Failed to read updates",e.getMessage());
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return inSize;
    }

    /**
     * Counts the user's messages in one conversation, returning 0 when there are none or the query
     * fails. With readNextMessagesOfConversation, an offset equal to this count gives an empty
     * page.
     */
    public static int getMessagesCountForConversation( Context inContext,
                                                       long logInUserIdOnServer,
                                                       long conversationIdOnServer) {

        int inSize = 0;
        Cursor theCursor = null;
        try {

            String[] columns = {"count(*)"};

            // The message table's conversation column is conversationIdOnServer, not the
            // convoIdOnServer used in conversationTable.
            String whereClause = "conversationIdOnServer=" + conversationIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;

            String orderBy = "serverCreatedDate DESC ";
            String limit = null;
            theCursor = DBHelper.query(inContext, "messageTable",
                    columns,
                    whereClause ,null,null, orderBy,limit);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {

                    inSize = theCursor.getInt(0);
                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // The failure is logged and inSize keeps its starting 0.
            Log.e("Failed to read updates",e.getMessage());
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return inSize;
    }

    /**
     * Returns one page of a conversation's messages, newest serverCreatedDate first, skipping
     * offset rows and taking at most inSize. With inSize -1, both limit and offset are dropped and
     * every message comes back. A failure prints a trace and returns the rows collected so far.
     */
    public static ArrayList<Message> readNextMessagesOfConversation(Context inContext,
                                                                    long logInUserIdOnServer,
                                                                    Long inConversationIdOnServer,
                                                                    int inSize,
                                                                    int offset) {
        ArrayList<Message> theUpdates = new ArrayList<Message>();
        Cursor theCursor = null;
        try {
            String[] columns = null;
            String whereClause = "conversationIdOnServer=" + inConversationIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;
            // Rows with equal serverCreatedDate have no second sort key, so their relative order
            // is not fixed and may shift between page requests.
            String orderBy = "serverCreatedDate DESC";
            String limit = null;
            if(inSize!=-1) {
                // SQLite reads "LIMIT a , b" as skip a rows, then take b. Offset 40 with inSize 20
                // gives " 40 , 20", which is the 41st to 60th rows of the sorted result.
                limit = " "+ offset + " , " + inSize;
            }
            theCursor = DBHelper.query(inContext, "messageTable",
                    columns,
                    whereClause ,null,null, orderBy,limit);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();

                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each page row is added in query order, so index 0 is the newest message on
                    // the page.
                    theUpdates.add(message);

                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theUpdates;
    }

    /**
     * Lists the user's conversation summaries, newest serverCreatedDate first, at most inSize of
     * them (-1 for all). Each summary comes back as a Message carrying conversation data, so only
     * the fields set below are meaningful. Failures are logged and the list read so far is
     * returned.
     */
    public static ArrayList<Message> readConversations(Context inContext, long logInUserIdOnServer, int inSize) {
        ArrayList<Message> theUpdates = new ArrayList<Message>();
        Cursor theCursor = null;
        try {
            String[] columns = null;

            String whereClause = "userIdOnServer=" + logInUserIdOnServer;
            // Grouping by convoIdOnServer collapses rows that share a conversation id into one
            // result. SQLite takes the other columns from one of those rows, so this query does
            // not fix which duplicate supplies them.
            String groupBy = "convoIdOnServer";
            // Sorting applies after grouping, using the serverCreatedDate of the row chosen for
            // each group.
            String orderBy = "serverCreatedDate DESC ";
            String limit = null;
            if(inSize!=-1) {
                limit = " " + inSize;
            }
            theCursor = DBHelper.query(inContext, "conversationTable",
                                columns,
                                whereClause ,groupBy,null, orderBy,limit);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {

                    Message convMsg = new Message();

                    // convoIdPK is the conversation row's own local key. It goes into a field
                    // separate from the message key set from messageIdPK just below.
                    convMsg.setLocalConvoId( theCursor.getLong(theCursor.getColumnIndex("convoIdPK")));

                    convMsg.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("convoIdOnServer")));

                    convMsg.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    // messageIdPK holds the local message key that createConversation and
                    // updateConversation copy from getLocalMSGiD; createConversations does not
                    // write it.
                    convMsg.setLocalMSGiD(theCursor.getInt(theCursor.getColumnIndex("messageIdPK")));

                    convMsg.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    // badgeSize is handled as text both here and in the writers.
                    convMsg.setBadgeSize(theCursor.getString(theCursor.getColumnIndex("badgeSize")));

                    convMsg.setText(theCursor.getString(theCursor.getColumnIndex("text")));

                    convMsg.setParticipants(theCursor.getString(theCursor.getColumnIndex("participants")));

                    convMsg.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    convMsg.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    convMsg.setTitle(theCursor.getString(theCursor.getColumnIndex("title")));

                    convMsg.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    // conversationTable names its contact columns user*, and they fill the friend*
                    // fields of Message. The reads of userLastUpdatedProfileTime,
                    // userEmailAddress, userMobileNumber, userName and userFullName mirror the
                    // puts in createConversation.
                    convMsg.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("userLastUpdatedProfileTime")));

                    convMsg.setFriendEmailAddress(theCursor.getString(theCursor.getColumnIndex("userEmailAddress")));

                    convMsg.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("userMobileNumber")));

                    convMsg.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("userName")));

                    convMsg.setFriendName(theCursor.getString(theCursor.getColumnIndex("userFullName")));

                    convMsg.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    // storeName and, two lines below, orderIdOnServer map onto setMessageStoreName
                    // and setUpdateOrderId respectively.
                    convMsg.setMessageStoreName(theCursor.getString(theCursor.getColumnIndex("storeName")));

                    convMsg.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    convMsg.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("orderIdOnServer")));

                    convMsg.setOtherPhoneNumber(theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    // readStatus holds a MSG_STATUS ordinal written by createConversation and
                    // updateConversation. createConversations does not write it, so rows added in
                    // a batch read whatever the column holds.
                    convMsg.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("readStatus"))]);


                    theUpdates.add(convMsg);

                    theCursor.moveToNext();


                }
            }
        } catch (Exception e) {
            Log.e("Failed to read updates",e.getMessage());
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theUpdates;
    }

    /**
     * Collects the user's messages whose msgStatus is 0, capped at inSize unless it is -1. No
     * ORDER BY is given, so the order is whatever SQLite returns. Failures are swallowed silently,
     * and the rows gathered so far come back.
     */
    public static ArrayList<Message> readPendingMessages(Context inContext,
                                                              long logInUserIdOnServer,
                                                              int inSize) {
        ArrayList<Message> theUpdates = new ArrayList<Message>();
        Cursor theCursor = null;
        try {

            String[] columns = null;
            // The literal 0 ties this filter to the enum's declaration order. The writers store
            // getMsgStatus().ordinal(), so whichever MSG_STATUS constant is declared first is the
            // one this method selects.
            String whereClause = "msgStatus= 0 and userIdOnServer=" + logInUserIdOnServer;
            String orderBy = null;
            String limit = null;
            if(inSize!=-1) {
                limit = " " + inSize;
            }
            theCursor = DBHelper.query(inContext, "messageTable",
                    columns,
                    whereClause ,null,null, orderBy,limit);

            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();

                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each matching row is appended with the same full mapping as
                    // readMessageByIdOnServer.
                    theUpdates.add(message);

                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theUpdates;
    }

    /**
     * Lists the user's favorites from favMessageTable, newest serverCreatedDate first, capped at
     * inSize unless it is -1. Returns an empty list when none match; on failure it logs and
     * returns what was read.
     */
    public static ArrayList<Message> readFavoriteMessages(Context inContext,
                                                                   long logInUserIdOnServer,
                                                                   int inSize) {
        ArrayList<Message> theUpdates = new ArrayList<Message>();
        Cursor theCursor = null;
        try {

            String[] columns = null;

            // Only the owner narrows the clause here, so every favorite of the user is a candidate
            // before the limit applies.
            String whereClause = "userIdOnServer=" + logInUserIdOnServer;
            String orderBy = "serverCreatedDate DESC";
            String limit = null;
            if(inSize!=-1) {
                limit = " " + inSize;
            }
            theCursor = DBHelper.query(inContext, "favMessageTable",
                    columns,
                    whereClause ,null,null, orderBy,limit);

            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {
                    Message message = new Message();

                    message.setLocalMSGiD(theCursor.getLong(theCursor.getColumnIndex("msgIdPK")));

                    message.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    message.setTempMsgId(theCursor.getString(theCursor.getColumnIndex("tempMsgId")));

                    message.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    message.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    message.setProviderName(theCursor.getString(theCursor.getColumnIndex("providerName")));

                    message.setMessageProductName(theCursor.getString(theCursor.getColumnIndex("productName")));

                    message.setConversationIdOnServer(theCursor.getLong(theCursor.getColumnIndex("conversationIdOnServer")));

                    message.setFriendName(theCursor.getString(theCursor.getColumnIndex("friendName")));

                    message.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("friendUserName")));

                    message.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("friendMobileNumber")));

                    message.setFriendAddress( theCursor.getString(theCursor.getColumnIndex("friendAddress")));

                    message.setFriendEmailAddress( theCursor.getString(theCursor.getColumnIndex("friendEmailAddress")));

                    message.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("friendLastUpdatedProfileTime")));

                    message.setFriendsName( theCursor.getString(theCursor.getColumnIndex("friendsName")));

                    message.setTitle( theCursor.getString(theCursor.getColumnIndex("title")));

                    message.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("updateOrderId")));

                    message.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    message.setPublication(theCursor.getString(theCursor.getColumnIndex("publication")));

                    message.setText(theCursor.getString(theCursor.getColumnIndex("Text")));

                    message.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    message.setPostedAs(theCursor.getString(theCursor.getColumnIndex("PostedAs")));

                    message.setParticipants( theCursor.getString(theCursor.getColumnIndex("participants")));

                    message.setFavStatusWithViewer( theCursor.getString(theCursor.getColumnIndex("favStatusWithViewer")));

                    message.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("msgStatus"))]);

                    message.setDateHeader( theCursor.getString(theCursor.getColumnIndex("dateHeader")));

                    message.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    message.setArchiveStart( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("archiveStart"))));

                    message.setOtherPhoneNumber( theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    message.setCreatedDate( theCursor.getLong(theCursor.getColumnIndex("createdDate")));

                    message.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    message.setSentDate( theCursor.getLong(theCursor.getColumnIndex("sentDate")));

                    message.setRcvdDate( theCursor.getLong(theCursor.getColumnIndex("rcvdDate")));

                    try {
                        message.setLocalImage( Boolean.parseBoolean(theCursor.getString(theCursor.getColumnIndex("isLocalImage"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    theUpdates.add(message);

                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("Failed to read updates",e.getMessage());
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return theUpdates;
    }

    /**
     * Loads one conversation summary by its server id, mapping columns the same way as
     * readConversations. No grouping is applied. Returns null when no row matches or the query
     * fails.
     */
    public static Message readConversationByIdOnServer(Context inContext,
                                                       long logInUserIdOnServer,
                                                       Long inConversationIdOnServer) {
        Message convMsg = null;
        Cursor theCursor = null;
        try {
            String[] columns = null;

            // convoIdOnServer is conversationTable's id column, the counterpart of messageTable's
            // conversationIdOnServer.
            String whereClause = "convoIdOnServer=" + inConversationIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;
            String groupBy = null;
            String orderBy = null;
            String limit = null;
            theCursor = DBHelper.query(inContext, "conversationTable",
                                columns,
                                whereClause ,groupBy,null, orderBy,limit);
            if(!theCursor.isAfterLast()) {
                theCursor.moveToFirst();
                while (!theCursor.isAfterLast()) {

                    // convMsg is replaced on each row, so with duplicate rows for one id only the
                    // last row read survives.
                    convMsg = new Message();

                    convMsg.setLocalConvoId(   theCursor.getLong(theCursor.getColumnIndex("convoIdPK")));

                    convMsg.setConversationIdOnServer( theCursor.getLong(theCursor.getColumnIndex("convoIdOnServer")));

                    convMsg.setUserIdOnServer(theCursor.getInt(theCursor.getColumnIndex("userIdOnServer")));

                    convMsg.setLocalMSGiD(theCursor.getInt(theCursor.getColumnIndex("messageIdPK")));

                    convMsg.setMessageIdOnServer(theCursor.getLong(theCursor.getColumnIndex("messageIdOnServer")));

                    convMsg.setBadgeSize(theCursor.getString(theCursor.getColumnIndex("badgeSize")));

                    convMsg.setText(theCursor.getString(theCursor.getColumnIndex("text")));

                    convMsg.setParticipants(theCursor.getString(theCursor.getColumnIndex("participants")));

                    convMsg.setServerCreatedDate(theCursor.getLong(theCursor.getColumnIndex("serverCreatedDate")));

                    convMsg.setImagePath(theCursor.getString(theCursor.getColumnIndex("imagePath")));

                    convMsg.setTitle(theCursor.getString(theCursor.getColumnIndex("title")));

                    convMsg.setMaxGroupSize(theCursor.getInt(theCursor.getColumnIndex("maxGroupSize")));

                    convMsg.setFriendLastUpdatedProfileTime(theCursor.getLong(theCursor.getColumnIndex("userLastUpdatedProfileTime")));

                    convMsg.setFriendEmailAddress(theCursor.getString(theCursor.getColumnIndex("userEmailAddress")));

                    convMsg.setFriendMobileNumber(theCursor.getString(theCursor.getColumnIndex("userMobileNumber")));

                    convMsg.setFriendUserName(theCursor.getString(theCursor.getColumnIndex("userName")));

                    convMsg.setFriendName(theCursor.getString(theCursor.getColumnIndex("userFullName")));

                    convMsg.setProgressLevel(theCursor.getInt(theCursor.getColumnIndex("progressLevel")));

                    convMsg.setMessageStoreName(theCursor.getString(theCursor.getColumnIndex("storeName")));

                    convMsg.setUpdateIdOnServer(theCursor.getLong(theCursor.getColumnIndex("updateIdOnServer")));

                    convMsg.setUpdateOrderId(theCursor.getString(theCursor.getColumnIndex("orderIdOnServer")));

                    convMsg.setOtherPhoneNumber(theCursor.getString(theCursor.getColumnIndex("otherPhoneNumber")));

                    convMsg.setMsgStatus(MSG_STATUS.values()[theCursor.getInt(theCursor.getColumnIndex("readStatus"))]);


                    theCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("Failed to read updates",e.getMessage());
        } finally {
            if(theCursor !=null) {
                theCursor.close();
            }
        }
        return convMsg;
    }

    /**
     * Inserts one message row for the user from the Message fields. Returns true once
     * DBHelper.insert returns without throwing; any result that call produces is not checked. An
     * exception prints a trace and yields false. msgIdPK is not put, so the table supplies the
     * local key.
     */
    public static boolean createMessage(Context inContext,
                                        long logInUserIdOnServer,
                                        Message inMessage) {
        try {

            ContentValues newValues = new ContentValues();
            // The owner comes from the argument, not from the Message, so the row is filed under
            // the caller's logged-in user.
            newValues.put("userIdOnServer", logInUserIdOnServer);
            newValues.put("messageIdOnServer", inMessage.getMessageIdOnServer());
            newValues.put("tempMsgId", inMessage.getTempMsgId());
            // conversationIdOnServer is what readMessagesOfConversation, the message count and
            // deleteConversation select on.
            newValues.put("conversationIdOnServer", inMessage.getConversationIdOnServer());
            newValues.put("updateIdOnServer", inMessage.getUpdateIdOnServer());
            newValues.put("providerName", inMessage.getProviderName());
            newValues.put("productName", inMessage.getMessageProductName());
            newValues.put("friendName", inMessage.getFriendName());
            newValues.put("friendEmailAddress", inMessage.getFriendEmailAddress());
            newValues.put("friendMobileNumber", inMessage.getFriendMobileNumber());
            newValues.put("friendAddress", inMessage.getFriendAddress());
            newValues.put("friendUserName", inMessage.getFriendUserName());
            newValues.put("friendLastUpdatedProfileTime", inMessage.getFriendLastUpdatedProfileTime());
            newValues.put("friendsName", inMessage.getFriendsName());
            newValues.put("title", inMessage.getTitle());
            newValues.put("updateOrderId", inMessage.getUpdateOrderId());
            newValues.put("progressLevel", inMessage.getProgressLevel());
            newValues.put("publication", inMessage.getPublication());
            newValues.put("Text", inMessage.getText());
            newValues.put("imagePath", inMessage.getImagePath());
            newValues.put("PostedAs", inMessage.getPostedAs());
            newValues.put("participants", inMessage.getParticipants());
            newValues.put("favStatusWithViewer", inMessage.getFavStatusWithViewer());
            // Indexing values() with a constant's own ordinal returns that same constant, so the
            // stored value is just getMsgStatus().ordinal(); the third constant, for example, is
            // stored as 2. A null status throws, and the method returns false.
            newValues.put("msgStatus", MSG_STATUS.values()[inMessage.getMsgStatus().ordinal()].ordinal());
            newValues.put("dateHeader", inMessage.getDateHeader());
            // Booleans are written as the text "true" or "false" so that the Boolean.parseBoolean
            // calls in the readers recover them.
            newValues.put("isLocalImage", inMessage.getIsLocalImage() ? "true" : "false");
            newValues.put("maxGroupSize", inMessage.getMaxGroupSize());
            newValues.put("archiveStart", inMessage.getArchiveStart() ? "true" : "false");
            newValues.put("otherPhoneNumber", inMessage.getOtherPhoneNumber());
            newValues.put("createdDate", inMessage.getCreatedDate());
            newValues.put("serverCreatedDate", inMessage.getServerCreatedDate());
            newValues.put("sentDate", inMessage.getSentDate());
            newValues.put("rcvdDate", inMessage.getRcvdDate());
            // Insert it into the database.
            DBHelper.insert(inContext, "messageTable", newValues);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Inserts many messages in one transaction with a single compiled INSERT, rebinding it for
     * each message. Returns true only when every row executed and the transaction was marked
     * successful. On any exception it prints a trace and returns false, and the transaction ends
     * without being marked successful. An empty list inserts nothing and returns true.
     */
    public static boolean createMessages(Context inContext,
                                         long logInUserIdOnServer,
                                         ArrayList<Message> inMessages) {
        boolean flag = false;
        try {
            StringBuffer line = new StringBuffer();

            // The column order here fixes the bind indexes below: the Nth column name pairs with
            // bind index N. Adding, removing or moving a column means shifting every later index
            // and the placeholder count.
            line.append("INSERT INTO ").append("messageTable").append("(");
            line.append("messageIdOnServer").append(",");
            line.append("tempMsgId").append(",");
            line.append("conversationIdOnServer").append(",");
            line.append("updateIdOnServer").append(",");
            line.append("providerName").append(",");
            line.append("friendName").append(",");
            line.append("friendEmailAddress").append(",");
            line.append("friendMobileNumber").append(",");
            line.append("friendUserName").append(",");
            line.append("userIdOnServer").append(",");
            line.append("friendLastUpdatedProfileTime").append(",");
            line.append("friendsName").append(",");
            line.append("title").append(",");
            line.append("updateOrderId").append(",");
            line.append("progressLevel").append(",");
            line.append("publication").append(",");
            line.append("Text").append(",");
            line.append("imagePath").append(",");
            line.append("PostedAs").append(",");
            line.append("participants").append(",");
            line.append("favStatusWithViewer").append(",");
            line.append("dateHeader").append(",");
            line.append("isLocalImage").append(",");
            line.append("maxGroupSize").append(",");
            line.append("archiveStart").append(",");
            line.append("otherPhoneNumber").append(",");
            line.append("createdDate").append(",");
            line.append("serverCreatedDate").append(",");
            line.append("sentDate").append(",");
            line.append("rcvdDate").append(",");
            // msgStatus is 31st here, later than in createMessage's ContentValues. For the
            // prepared statement, only its position in this list matters.
            line.append("msgStatus").append(",");
            line.append("productName").append(",");
            line.append("friendAddress");
            line.append(") VALUES (");
            // Each ? is one placeholder, and the trailing numbers count them cumulatively. The
            // group of two marked 14 keeps the total at 33, one per column above.
            line.append("?,?,?, ");//3
            line.append("?,?,?, ");//6
            line.append("?,?,?, ");//9
            line.append("?,?,?, ");//12
            line.append("?,?, ");//14
            line.append("?,?,?, ");//17
            line.append("?,?,?, ");//20
            line.append("?,?,?, ");//23
            line.append("?,?,?, ");//26
            line.append("?,?,?, ");//29
            line.append("?,?,?, ");//32
            line.append("?);");//33

            // Compiled once before the loop and reused for every message, so the SQL is parsed
            // once for the whole batch.
            SQLiteStatement sqLiteStatement = DBHelper.compileStatement(line.toString());

            // beginTransaction pairs with endTransaction in the finally below.
            // setTransactionSuccessful is reached only after the loop completes, so a throw on any
            // message leaves the whole batch uncommitted rather than half inserted.
            DBHelper.beginTransaction();
            try {
            for (Message inMessage : inMessages) {
                // clearBindings drops the previous message's values so nothing carries over from
                // one row to the next.
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindLong(1,inMessage.getMessageIdOnServer());
                // bindString throws IllegalArgumentException on null, so a null string field in
                // any message aborts the batch and the method returns false. createMessage, which
                // uses ContentValues, accepts nulls instead.
                sqLiteStatement.bindString(2,inMessage.getTempMsgId());
                sqLiteStatement.bindLong(3,inMessage.getConversationIdOnServer());
                sqLiteStatement.bindLong(4,inMessage.getUpdateIdOnServer());
                sqLiteStatement.bindString(5,inMessage.getProviderName());
                sqLiteStatement.bindString(6,inMessage.getFriendName());
                sqLiteStatement.bindString(7,inMessage.getFriendEmailAddress());
                sqLiteStatement.bindString(8,inMessage.getFriendMobileNumber());
                sqLiteStatement.bindString(9,inMessage.getFriendUserName());
                // Index 10 is userIdOnServer, bound from the argument rather than from the
                // message.
                sqLiteStatement.bindLong(10,logInUserIdOnServer);
                sqLiteStatement.bindLong(11,inMessage.getFriendLastUpdatedProfileTime());
                sqLiteStatement.bindString(12,inMessage.getFriendsName());
                sqLiteStatement.bindString(13,inMessage.getTitle());
                sqLiteStatement.bindString(14,inMessage.getUpdateOrderId());
                sqLiteStatement.bindLong(15, inMessage.getProgressLevel());
                sqLiteStatement.bindString(16,inMessage.getPublication());
                sqLiteStatement.bindString(17,inMessage.getText());
                sqLiteStatement.bindString(18,inMessage.getImagePath());
                sqLiteStatement.bindString(19,inMessage.getPostedAs());
                sqLiteStatement.bindString(20,inMessage.getParticipants());
                sqLiteStatement.bindString(21,inMessage.getFavStatusWithViewer());
                sqLiteStatement.bindString(22,inMessage.getDateHeader());
                // Appending "" to a boolean gives "true" or "false", the same text createMessage
                // writes.
                sqLiteStatement.bindString(23,inMessage.getIsLocalImage()+"");
                sqLiteStatement.bindLong(24,inMessage.getMaxGroupSize());
                sqLiteStatement.bindString(25,inMessage.getArchiveStart()+"");
                sqLiteStatement.bindString(26,inMessage.getOtherPhoneNumber());
                sqLiteStatement.bindLong(27,inMessage.getCreatedDate());
                sqLiteStatement.bindLong(28,inMessage.getServerCreatedDate());
                sqLiteStatement.bindLong(29,inMessage.getSentDate());
                sqLiteStatement.bindLong(30,inMessage.getRcvdDate());
                // The enum ordinal is bound as the stored status, matching createMessage.
                sqLiteStatement.bindLong(31,inMessage.getMsgStatus().ordinal());
                sqLiteStatement.bindString(32,inMessage.getMessageProductName());
                sqLiteStatement.bindString(33, inMessage.getFriendAddress());
                sqLiteStatement.execute();
            }
            DBHelper.setTransactionSuccessful();
            } finally {
                // endTransaction runs even after an exception. The exception then reaches the
                // outer catch, so flag stays false.
                DBHelper.endTransaction();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Inserts one conversation summary built from a Message: user* columns take the friend*
     * getters and readStatus takes the status ordinal. Returns false only if an exception is
     * thrown; the insert's own result is not inspected.
     */
    public static boolean createConversation(Context inContext,
                                            long logInUserIdOnServer,
                                            Message inMessage) {
        try {

            ContentValues newValues = new ContentValues();
            newValues.put("userIdOnServer", logInUserIdOnServer);
            newValues.put("convoIdOnServer", inMessage.getConversationIdOnServer());
            // The readers fill getLocalMSGiD from msgIdPK. Pass a Message loaded from messageTable
            // if this column should point at an existing row.
            newValues.put("messageIdPK", inMessage.getLocalMSGiD());
            newValues.put("messageIdOnServer",inMessage.getMessageIdOnServer());
            // badgeSize is written as whatever getBadgeSize returns, and the readers fetch it with
            // getString.
            newValues.put("badgeSize", inMessage.getBadgeSize());
            newValues.put("text", inMessage.getText());
            newValues.put("participants", inMessage.getParticipants());
            newValues.put("serverCreatedDate", inMessage.getServerCreatedDate());
            newValues.put("imagePath", inMessage.getImagePath());
            newValues.put("title", inMessage.getTitle());
            newValues.put("maxGroupSize", inMessage.getMaxGroupSize());
            newValues.put("userLastUpdatedProfileTime", inMessage.getFriendLastUpdatedProfileTime());
            newValues.put("userFullName", inMessage.getFriendName());
            newValues.put("userName", inMessage.getFriendUserName());
            newValues.put("userEmailAddress", inMessage.getFriendEmailAddress());
            newValues.put("userMobileNumber", inMessage.getFriendMobileNumber());
            newValues.put("progressLevel", inMessage.getProgressLevel());
            newValues.put("storeName", inMessage.getMessageStoreName());
            newValues.put("updateIdOnServer", inMessage.getUpdateIdOnServer());
            newValues.put("orderIdOnServer", inMessage.getUpdateOrderId());
            newValues.put("otherPhoneNumber", inMessage.getOtherPhoneNumber());
            // readStatus holds the MSG_STATUS ordinal. A null status throws, and the method
            // returns false.
            newValues.put("readStatus", inMessage.getMsgStatus().ordinal());
            DBHelper.insert(inContext, "conversationTable", newValues);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Batch-inserts conversation summaries with the same pattern as createMessages: compile once,
     * rebind for each row and commit only after all rows run. messageIdPK and readStatus are not
     * among its 20 columns, so rows added this way do not get them from this insert.
     */
    public static boolean createConversations(Context inContext,
                                              long logInUserIdOnServer,
                                              ArrayList<Message> inMessages) {
        boolean flag = false;
        try {
            StringBuffer line = new StringBuffer();

            line.append("INSERT INTO ").append("conversationTable").append("(");
            line.append("messageIdOnServer").append(",");
            line.append("convoIdOnServer").append(",");
            line.append("userName").append(",");
            line.append("userEmailAddress").append(",");
            line.append("userMobileNumber").append(",");
            line.append("userFullName").append(",");
            line.append("userIdOnServer").append(",");
            line.append("userLastUpdatedProfileTime").append(",");
            line.append("title").append(",");
            line.append("text").append(",");
            line.append("participants").append(",");
            line.append("imagePath").append(",");
            line.append("progressLevel").append(",");
            line.append("storeName").append(",");
            line.append("updateIdOnServer").append(",");
            line.append("orderIdOnServer").append(",");
            line.append("serverCreatedDate").append(",");
            line.append("badgeSize").append(",");
            line.append("maxGroupSize").append(",");
            line.append("otherPhoneNumber");
            line.append(") VALUES (");
            // The cumulative placeholder counts reach 20, one per listed column; the extra leading
            // space in the fifth group is only whitespace.
            line.append("?,?,?, ");//3
            line.append("?,?,?, ");//6
            line.append("?,?,?, ");//9
            line.append("?,?,?, ");//12
            line.append(" ?,?,?, ");//15
            line.append("?,?,?, ");//18
            line.append("?,?);");//20

            SQLiteStatement sqLiteStatement = DBHelper.compileStatement(line.toString());

            DBHelper.beginTransaction();
            try {
            for (Message inMessage : inMessages) {
                sqLiteStatement.clearBindings();
                // Bind indexes follow the column list: 1 is messageIdOnServer, 2 is
                // convoIdOnServer, and 3 to 6 plus 8 are the user* columns, filled from the
                // friend* getters.
                sqLiteStatement.bindLong(1,inMessage.getMessageIdOnServer());
                sqLiteStatement.bindLong(2,inMessage.getConversationIdOnServer());
                sqLiteStatement.bindString(3,inMessage.getFriendUserName());
                sqLiteStatement.bindString(4,inMessage.getFriendEmailAddress());
                sqLiteStatement.bindString(5,inMessage.getFriendMobileNumber());
                sqLiteStatement.bindString(6,inMessage.getFriendName());
                sqLiteStatement.bindLong(7,logInUserIdOnServer);
                sqLiteStatement.bindLong(8,inMessage.getFriendLastUpdatedProfileTime());
                sqLiteStatement.bindString(9,inMessage.getTitle());
                sqLiteStatement.bindString(10,inMessage.getText());
                sqLiteStatement.bindString(11,inMessage.getParticipants());
                sqLiteStatement.bindString(12,inMessage.getImagePath());
                sqLiteStatement.bindLong(13, inMessage.getProgressLevel());
                sqLiteStatement.bindString(14,inMessage.getMessageStoreName());
                sqLiteStatement.bindLong(15,inMessage.getUpdateIdOnServer());
                sqLiteStatement.bindString(16,inMessage.getUpdateOrderId());
                sqLiteStatement.bindLong(17,inMessage.getServerCreatedDate());
                // badgeSize is bound as text. As with every bindString here, a null value throws
                // and the whole batch is abandoned.
                sqLiteStatement.bindString(18,inMessage.getBadgeSize());
                sqLiteStatement.bindLong(19,inMessage.getMaxGroupSize());
                sqLiteStatement.bindString(20,inMessage.getOtherPhoneNumber());
                sqLiteStatement.execute();
            }
            DBHelper.setTransactionSuccessful();
            } finally {
                DBHelper.endTransaction();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Batch-inserts into favMessageTable with the same pattern as createMessages, except that
     * msgStatus is not among the 32 columns. Unlike createFavoriteMessage, it does not update
     * favStatusWithViewer on any messageTable row.
     */
    public static boolean createFavoriteMessages(Context inContext,
                                                 long logInUserIdOnServer,
                                                 ArrayList<Message> inMessages) {
        boolean flag = false;
        try {
            StringBuffer line = new StringBuffer();

            line.append("INSERT INTO ").append("favMessageTable").append("(");

            line.append("messageIdOnServer").append(",");
            line.append("tempMsgId").append(",");
            line.append("conversationIdOnServer").append(",");
            line.append("updateIdOnServer").append(",");
            line.append("providerName").append(",");
            line.append("friendName").append(",");
            line.append("friendEmailAddress").append(",");
            line.append("friendMobileNumber").append(",");
            line.append("friendUserName").append(",");
            line.append("userIdOnServer").append(",");
            line.append("friendLastUpdatedProfileTime").append(",");
            line.append("friendsName").append(",");
            line.append("title").append(",");
            line.append("updateOrderId").append(",");
            line.append("progressLevel").append(",");
            line.append("publication").append(",");
            line.append("Text").append(",");
            line.append("imagePath").append(",");
            line.append("PostedAs").append(",");
            line.append("participants").append(",");
            line.append("favStatusWithViewer").append(",");
            line.append("dateHeader").append(",");
            line.append("isLocalImage").append(",");
            line.append("maxGroupSize").append(",");
            line.append("archiveStart").append(",");
            line.append("otherPhoneNumber").append(",");
            line.append("createdDate").append(",");
            line.append("serverCreatedDate").append(",");
            line.append("sentDate").append(",");
            line.append("rcvdDate").append(",");
            // productName and friendAddress end the list at positions 31 and 32, matching bind
            // indexes 31 and 32 below.
            line.append("productName").append(",");
            line.append("friendAddress");
            line.append(") VALUES (");
            // The cumulative counts reach 32, one placeholder per column.
            line.append("?,?,?, ");//3
            line.append("?,?,?, ");//6
            line.append("?,?,?, ");//9
            line.append("?,?,?, ");//12
            line.append("?,?,?, ");//15
            line.append("?,?,?, ");//18
            line.append("?,?,?, ");//21
            line.append("?,?,?, ");//24
            line.append("?,?,?, ");//27
            line.append("?,?,?, ");//30
            line.append("?,?);");//32

            SQLiteStatement sqLiteStatement = DBHelper.compileStatement(line.toString());

            DBHelper.beginTransaction();
            try {
            for (Message inMessage : inMessages) {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindLong(1,inMessage.getMessageIdOnServer());
                sqLiteStatement.bindString(2,inMessage.getTempMsgId());
                sqLiteStatement.bindLong(3,inMessage.getConversationIdOnServer());
                sqLiteStatement.bindLong(4,inMessage.getUpdateIdOnServer());
                sqLiteStatement.bindString(5,inMessage.getProviderName());
                sqLiteStatement.bindString(6,inMessage.getFriendName());
                sqLiteStatement.bindString(7,inMessage.getFriendEmailAddress());
                sqLiteStatement.bindString(8,inMessage.getFriendMobileNumber());
                sqLiteStatement.bindString(9,inMessage.getFriendUserName());
                sqLiteStatement.bindLong(10,logInUserIdOnServer);
                sqLiteStatement.bindLong(11,inMessage.getFriendLastUpdatedProfileTime());
                sqLiteStatement.bindString(12,inMessage.getFriendsName());
                sqLiteStatement.bindString(13,inMessage.getTitle());
                sqLiteStatement.bindString(14,inMessage.getUpdateOrderId());
                sqLiteStatement.bindLong(15, inMessage.getProgressLevel());
                sqLiteStatement.bindString(16,inMessage.getPublication());
                sqLiteStatement.bindString(17,inMessage.getText());
                sqLiteStatement.bindString(18,inMessage.getImagePath());
                sqLiteStatement.bindString(19,inMessage.getPostedAs());
                sqLiteStatement.bindString(20,inMessage.getParticipants());
                sqLiteStatement.bindString(21,inMessage.getFavStatusWithViewer());
                sqLiteStatement.bindString(22,inMessage.getDateHeader());
                sqLiteStatement.bindString(23,inMessage.getIsLocalImage()+"");
                sqLiteStatement.bindLong(24,inMessage.getMaxGroupSize());
                sqLiteStatement.bindString(25,inMessage.getArchiveStart()+"");
                sqLiteStatement.bindString(26,inMessage.getOtherPhoneNumber());
                sqLiteStatement.bindLong(27,inMessage.getCreatedDate());
                sqLiteStatement.bindLong(28,inMessage.getServerCreatedDate());
                sqLiteStatement.bindLong(29,inMessage.getSentDate());
                sqLiteStatement.bindLong(30,inMessage.getRcvdDate());
                sqLiteStatement.bindString(31,inMessage.getMessageProductName());
                sqLiteStatement.bindString(32, inMessage.getFriendAddress());
                sqLiteStatement.execute();
            }
            DBHelper.setTransactionSuccessful();
            } finally {
                DBHelper.endTransaction();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Copies one message into favMessageTable, then sets favStatusWithViewer to 1 on the user's
     * messageTable row with the same server message id. The return value comes from that
     * messageTable update alone. An insert failure only prints a trace, and the flag update still
     * runs.
     */
    public static boolean createFavoriteMessage(Context inContext,
                                                long logInUserIdOnServer,
                                                Message inMessage) {
        try {

            ContentValues newValues = new ContentValues();
            newValues.put("messageIdOnServer", inMessage.getMessageIdOnServer());
            newValues.put("tempMsgId", inMessage.getTempMsgId());
            newValues.put("conversationIdOnServer",inMessage.getConversationIdOnServer());
            newValues.put("updateIdOnServer", inMessage.getUpdateIdOnServer());
            newValues.put("providerName", inMessage.getProviderName());
            newValues.put("productName", inMessage.getMessageProductName());
            newValues.put("friendName", inMessage.getFriendName());
            newValues.put("friendEmailAddress", inMessage.getFriendEmailAddress());
            newValues.put("friendMobileNumber", inMessage.getFriendMobileNumber());
            newValues.put("friendAddress", inMessage.getFriendAddress());
            newValues.put("friendUserName", inMessage.getFriendUserName());
            newValues.put("userIdOnServer", logInUserIdOnServer);
            newValues.put("friendLastUpdatedProfileTime", inMessage.getFriendLastUpdatedProfileTime());
            newValues.put("friendsName", inMessage.getFriendsName());
            newValues.put("title", inMessage.getTitle());
            newValues.put("updateOrderId", inMessage.getUpdateOrderId());
            newValues.put("progressLevel", inMessage.getProgressLevel());
            newValues.put("publication", inMessage.getPublication());
            newValues.put("Text", inMessage.getText());
            newValues.put("imagePath", inMessage.getImagePath());
            newValues.put("PostedAs", inMessage.getPostedAs());
            newValues.put("participants", inMessage.getParticipants());
            newValues.put("favStatusWithViewer", inMessage.getFavStatusWithViewer());
            // Unlike the batch favorite insert, this single insert does store msgStatus.
            newValues.put("msgStatus", MSG_STATUS.values()[inMessage.getMsgStatus().ordinal()].ordinal());
            newValues.put("dateHeader", inMessage.getDateHeader());
            newValues.put("isLocalImage", inMessage.getIsLocalImage() ? "true" : "false");
            newValues.put("maxGroupSize", inMessage.getMaxGroupSize());
            newValues.put("archiveStart", inMessage.getArchiveStart() ? "true" : "false");
            newValues.put("otherPhoneNumber", inMessage.getOtherPhoneNumber());
            newValues.put("createdDate", inMessage.getCreatedDate());
            newValues.put("serverCreatedDate", inMessage.getServerCreatedDate());
            newValues.put("sentDate", inMessage.getSentDate());
            newValues.put("rcvdDate", inMessage.getRcvdDate());
            // Insert it into the database.
            DBHelper.insert(inContext, "favMessageTable", newValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the insert whether or not the insert succeeded, so a true result does not
        // show that the favorite row exists.
        return toggleFavoriteMessage(inContext,logInUserIdOnServer,1, inMessage.getMessageIdOnServer());

    }

    /**
     * Overwrites every stored column of the user's favorite whose tempMsgId matches inMessage.
     * Returns false for a null context or message, or on an exception. Otherwise it returns true
     * even when no row matched, because the number of updated rows is not checked.
     */
    public static boolean updateFavoriteMessage(Context inContext,
                                                long logInUserIdOnServer,
                                                Message inMessage) {
        if (inContext != null && inMessage != null) {
            Cursor theCursor = null;
            try {
                ContentValues newValues = new ContentValues();
                // messageIdOnServer is overwritten too, so a favorite can gain its server id here.
                // readFavoriteMessageByIdOnServer and toggleFavoriteMessage work by that id.
                newValues.put("messageIdOnServer", inMessage.getMessageIdOnServer());
                newValues.put("tempMsgId", inMessage.getTempMsgId());
                newValues.put("conversationIdOnServer", inMessage.getConversationIdOnServer());
                newValues.put("updateIdOnServer", inMessage.getUpdateIdOnServer());
                newValues.put("providerName", inMessage.getProviderName());
                newValues.put("productName", inMessage.getMessageProductName());
                newValues.put("friendName", inMessage.getFriendName());
                newValues.put("friendEmailAddress", inMessage.getFriendEmailAddress());
                newValues.put("friendMobileNumber", inMessage.getFriendMobileNumber());
                newValues.put("friendAddress", inMessage.getFriendAddress());
                newValues.put("friendUserName", inMessage.getFriendUserName());
                newValues.put("userIdOnServer", logInUserIdOnServer);
                newValues.put("friendLastUpdatedProfileTime", inMessage.getFriendLastUpdatedProfileTime());
                newValues.put("friendsName", inMessage.getFriendsName());
                newValues.put("title", inMessage.getTitle());
                newValues.put("updateOrderId", inMessage.getUpdateOrderId());
                newValues.put("progressLevel", inMessage.getProgressLevel());
                newValues.put("publication", inMessage.getPublication());
                newValues.put("Text", inMessage.getText());
                newValues.put("imagePath", inMessage.getImagePath());
                newValues.put("PostedAs", inMessage.getPostedAs());
                newValues.put("participants", inMessage.getParticipants());
                newValues.put("favStatusWithViewer", inMessage.getFavStatusWithViewer());
                newValues.put("msgStatus", MSG_STATUS.values()[inMessage.getMsgStatus().ordinal()].ordinal());
                newValues.put("dateHeader", inMessage.getDateHeader());
                newValues.put("isLocalImage", inMessage.getIsLocalImage() ? "true" : "false");
                newValues.put("maxGroupSize", inMessage.getMaxGroupSize());
                newValues.put("archiveStart", inMessage.getArchiveStart() ? "true" : "false");
                newValues.put("otherPhoneNumber", inMessage.getOtherPhoneNumber());
                newValues.put("createdDate", inMessage.getCreatedDate());
                newValues.put("serverCreatedDate", inMessage.getServerCreatedDate());
                newValues.put("sentDate", inMessage.getSentDate());
                newValues.put("rcvdDate", inMessage.getRcvdDate());

                // String.valueOf turns a null tempMsgId into the text "null", which is then
                // quoted. A null id therefore matches only rows whose tempMsgId is that
                // four-letter text.
                String whereClause = "tempMsgId=" + DatabaseUtils.sqlEscapeString(String.valueOf(inMessage.getTempMsgId())) + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.update(inContext, "favMessageTable", newValues, whereClause);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (theCursor != null) {
                    theCursor.close();
                }
            }
        }
        return false;
    }


    /**
     * Rewrites the user's messageTable row matched by tempMsgId with every field of inMessage, so
     * a messageIdOnServer set on inMessage after the row was first stored replaces the one in the
     * row. Returns false for a null context or message, or on an exception, and true otherwise,
     * even if no row matched.
     */
    public static boolean updateMessageIdOnServer(Context inContext,
                                                  long logInUserIdOnServer,
                                                  Message inMessage) {
        if (inContext != null && inMessage != null) {
            Cursor theCursor  = null;
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("messageIdOnServer", inMessage.getMessageIdOnServer());
                newValues.put("tempMsgId", inMessage.getTempMsgId());
                newValues.put("conversationIdOnServer",inMessage.getConversationIdOnServer());
                newValues.put("updateIdOnServer", inMessage.getUpdateIdOnServer());
                newValues.put("providerName", inMessage.getProviderName());
                newValues.put("productName", inMessage.getMessageProductName());
                newValues.put("friendName", inMessage.getFriendName());
                newValues.put("friendEmailAddress", inMessage.getFriendEmailAddress());
                newValues.put("friendMobileNumber", inMessage.getFriendMobileNumber());
                newValues.put("friendAddress", inMessage.getFriendAddress());
                newValues.put("friendUserName", inMessage.getFriendUserName());
                // userIdOnServer is rewritten from the argument, and the same id is in the where
                // clause, so the row stays with its owner.
                newValues.put("userIdOnServer", logInUserIdOnServer);
                newValues.put("friendLastUpdatedProfileTime", inMessage.getFriendLastUpdatedProfileTime());
                newValues.put("friendsName", inMessage.getFriendsName());
                newValues.put("title", inMessage.getTitle());
                newValues.put("updateOrderId", inMessage.getUpdateOrderId());
                newValues.put("progressLevel", inMessage.getProgressLevel());
                newValues.put("publication", inMessage.getPublication());
                newValues.put("Text", inMessage.getText());
                newValues.put("imagePath", inMessage.getImagePath());
                newValues.put("PostedAs", inMessage.getPostedAs());
                newValues.put("participants", inMessage.getParticipants());
                newValues.put("favStatusWithViewer", inMessage.getFavStatusWithViewer());
                newValues.put("msgStatus", MSG_STATUS.values()[inMessage.getMsgStatus().ordinal()].ordinal());
                newValues.put("dateHeader", inMessage.getDateHeader());
                newValues.put("isLocalImage", inMessage.getIsLocalImage() ? "true" : "false");
                newValues.put("maxGroupSize", inMessage.getMaxGroupSize());
                newValues.put("archiveStart", inMessage.getArchiveStart() ? "true" : "false");
                newValues.put("otherPhoneNumber", inMessage.getOtherPhoneNumber());
                newValues.put("createdDate", inMessage.getCreatedDate());
                newValues.put("serverCreatedDate", inMessage.getServerCreatedDate());
                newValues.put("sentDate", inMessage.getSentDate());
                newValues.put("rcvdDate", inMessage.getRcvdDate());


                // Matching on tempMsgId rather than messageIdOnServer finds the row even when its
                // stored server id differs from the one being written.
                String whereClause = "tempMsgId=" + DatabaseUtils.sqlEscapeString(String.valueOf(inMessage.getTempMsgId())) + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.update(inContext, "messageTable", newValues, whereClause);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (theCursor != null) {
                    theCursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Writes favStatusWithViewer on the user's messageTable rows with the given server message id;
     * createFavoriteMessage passes 1 and deleteFavoriteMessage passes 0. The readers fetch this
     * column with getString, so they see "1" or "0". favMessageTable is not touched. Returns false
     * only for a null context or an exception.
     */
    public static boolean toggleFavoriteMessage(Context inContext,
                                                long logInUserIdOnServer,
                                                int favStatusWithViewer,
                                                Long messageIdOnServer) {
        if (inContext != null) {
            Cursor theCursor = null;
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("favStatusWithViewer", favStatusWithViewer);
                // A null messageIdOnServer puts the text null into the clause, which matches no
                // row, yet the call still returns true.
                String whereClause = "messageIdOnServer=" + messageIdOnServer + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.update(inContext, "messageTable", newValues, whereClause);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (theCursor != null) {
                    theCursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Rewrites the user's conversationTable rows whose convoIdOnServer equals inMessage's
     * conversation id. Unlike createConversation, it does not write otherPhoneNumber, so that
     * column keeps its stored value. Returns true whenever no exception occurs, whether or not a
     * row matched, and false for a null context.
     */
    public static boolean updateConversation(Context inContext,
                                             long logInUserIdOnServer,
                                             Message inMessage) {
        if (inContext != null) {
            Cursor theCursor = null;
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("userIdOnServer", logInUserIdOnServer);
                newValues.put("convoIdOnServer", inMessage.getConversationIdOnServer());
                newValues.put("messageIdPK", inMessage.getLocalMSGiD());
                newValues.put("messageIdOnServer",inMessage.getMessageIdOnServer());
                newValues.put("badgeSize", inMessage.getBadgeSize());
                newValues.put("text", inMessage.getText());
                newValues.put("participants", inMessage.getParticipants());
                newValues.put("serverCreatedDate", inMessage.getServerCreatedDate());
                newValues.put("imagePath", inMessage.getImagePath());
                newValues.put("title", inMessage.getTitle());
                newValues.put("maxGroupSize", inMessage.getMaxGroupSize());
                newValues.put("userLastUpdatedProfileTime", inMessage.getFriendLastUpdatedProfileTime());
                newValues.put("userFullName", inMessage.getFriendName());
                newValues.put("userName", inMessage.getFriendUserName());
                newValues.put("userEmailAddress", inMessage.getFriendEmailAddress());

                newValues.put("userMobileNumber", inMessage.getFriendMobileNumber());
                newValues.put("progressLevel", inMessage.getProgressLevel());
                newValues.put("storeName", inMessage.getMessageStoreName());
                newValues.put("updateIdOnServer", inMessage.getUpdateIdOnServer());
                newValues.put("orderIdOnServer", inMessage.getUpdateOrderId());
                newValues.put("readStatus", inMessage.getMsgStatus().ordinal());
                // The conversation id is both written into convoIdOnServer and used to find the
                // row, so this update cannot move a summary to another conversation.
                String whereClause = "convoIdOnServer=" + inMessage.getConversationIdOnServer() + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.update(inContext, "conversationTable", newValues, whereClause);
                return true;
            } catch (Exception e) {
                Log.e("Failed to mark update as RingBell", e.getMessage());
                return false;
            } finally {
                if (theCursor != null) {
                    theCursor.close();
                }
            }
        }
        return false;
    }
    /**
     * Deletes the user's message by tempMsgId, then asks ChatServiceManager to delete that
     * message's images. The row goes first, so if image deletion throws, the method returns false
     * although the row is already gone. A null context returns false without doing anything.
     */
    public static boolean deleteMessage(Context inContext,
                                             long logInUserIdOnServer,
                                             Message inMessage) {
        if (inContext != null) {

            try {
                String whereClause = "tempMsgId=" + DatabaseUtils.sqlEscapeString(String.valueOf(inMessage.getTempMsgId())) + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.delete(inContext, "messageTable", whereClause);

                // The images are looked up by the same temporary id the row was deleted by.
                ChatServiceManager.deleteMessageImgs(inContext, inMessage.getTempMsgId());
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Removes a conversation in three steps: its summary row, its images through
     * ChatServiceManager, then all of the user's messages in it. A throw at any step skips the
     * later ones and returns false, so an image failure leaves the messages in messageTable.
     * Copies in favMessageTable are not deleted here.
     */
    public static boolean deleteConversation(Context inContext,
                                             long logInUserIdOnServer,
                                             Message inMessage) {
        if (inContext != null) {

            try {
                String whereClause = "convoIdOnServer=" + inMessage.getConversationIdOnServer() + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.delete(inContext, "conversationTable", whereClause);

                // Image removal is keyed by the conversation's server id.
                ChatServiceManager.deleteConversationImgs(inContext, inMessage.getConversationIdOnServer());

                // messageTable names the conversation column conversationIdOnServer, while
                // conversationTable uses convoIdOnServer, so the clause is rebuilt for the second
                // delete.
                whereClause = "conversationIdOnServer=" + inMessage.getConversationIdOnServer() + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.delete(inContext, "messageTable", whereClause);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Removes the user's favorite copy by tempMsgId, then sets favStatusWithViewer to 0 on
     * messageTable by server message id. A delete failure is only logged. The return value is just
     * the flag update's result, so true can come back even if the favorite row is still there.
     */
    public static boolean deleteFavoriteMessage(Context inContext,
                                             long logInUserIdOnServer,
                                             Message inMessage) {
        // Stays false for a null context, since neither step runs.
        boolean isFavDeleted = false;

        if (inContext != null) {

            try {
                String whereClause = "tempMsgId=" + DatabaseUtils.sqlEscapeString(String.valueOf(inMessage.getTempMsgId())) + " and userIdOnServer=" + logInUserIdOnServer;
                // The delete is keyed by tempMsgId, while the flag reset that follows is keyed by
                // messageIdOnServer, so both ids must be set on inMessage.
                DBHelper.delete(inContext, "favMessageTable", whereClause);
            } catch (Exception ex) {
                Log.e("Failed to create update", ex.getMessage());
            }

            //set is Favorite to false
            isFavDeleted = toggleFavoriteMessage(inContext,
                    logInUserIdOnServer,
                    0,
                    inMessage.getMessageIdOnServer()
                    );
        }
        return isFavDeleted;
    }

    private static boolean deleteFavoriteMessagesOfMessage(Context inContext,
                                             long logInUserIdOnServer,
                                             Long conversationIdOnServer){
        return false;
    }

    /**
     * Sets only progressLevel on the user's conversationTable rows with the given server
     * conversation id and leaves every other column untouched. Returns true for any completed
     * update, even of zero rows, and false for a null context or an exception.
     */
    public static boolean updateConvProgressLevel(Context inContext,
                                                  long logInUserIdOnServer,
                                                  int inProgress,
                                                  Long inConvId) {
        if (inContext != null) {
            Cursor theCursor = null;
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("progressLevel", inProgress);
                // A null inConvId puts the text null into the clause, so no row matches and the
                // call still returns true.
                String whereClause = "convoIdOnServer=" + inConvId + " and userIdOnServer=" + logInUserIdOnServer;
                DBHelper.update(inContext, "conversationTable", newValues, whereClause);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (theCursor != null) {
                    theCursor.close();
                }
            }
        }
        return false;
    }
}
