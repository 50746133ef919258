/*
 * A data holder for one chat message, conversation row, favorite or update, implementing
 * UpdateInterface so it can sit in lists of that type. Most String getters return "" instead of
 * null: some write "" back into the field on first read, while others go through setBlank and
 * leave the field null. equals treats two messages as the same if this message's temporary id
 * matches, or if both carry the same non-zero server id. hashCode is a constant so that it agrees
 * with either kind of match.
 */
package com.dalsarex.bhramar.chat.model;

import android.graphics.Bitmap;

import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.updates.model.UpdateInterface;

public class Message implements UpdateInterface {

    /**
     * Raw bytes for the message; the getter and setter hand over this same array reference, so
     * changes made by a caller show up here.
     */
    private byte[] byteArray;
    /**
     * Client-side id. When it is null, equals can only match on messageIdonServer.
     */
    private String tempMsgId;
    private String publication, postedAs, participants, text, imagePath, date,
            favStatusWithViewer;
    /**
     * Can be null; getMsgStatus returns it without a default.
     */
    private MSG_STATUS msgStatus;
    /**
     * These ids default to 0. A messageIdonServer of 0 never matches in equals, and
     * ChatServiceManager skips conversation work when conversationIdOnServer is 0.
     */
    private long localConvoId, localMSGiD, conversationIdOnServer, userIdOnServer,
            messageIdonServer;
    private long postedAt;
    private boolean isLocalImage;
    /**
     * Package-private, so classes in the same package can read or assign it without the accessors.
     */
    Bitmap bitmap;
    private String bitmapImage;
    private String dateHeader;
    private String otherPhoneNumber;
    private int maxGroupSize;

    public long getUserIdOnServer() {
        return userIdOnServer;
    }

    public void setUserIdOnServer(long userIdOnServer) {
        this.userIdOnServer = userIdOnServer;
    }

    /**
     * @return the maxGroupSize
     */
    public int getMaxGroupSize() {
        return maxGroupSize;
    }

    /**
     * @param maxGroupSize the maxGroupSize to set
     */
    public void setMaxGroupSize(int maxGroupSize) {
        this.maxGroupSize = maxGroupSize;
    }

    /**
     * @return the otherPhoneNumber
     */
    public String getOtherPhoneNumber() {
        // Stores "" back into the field, so after the first call the field is no longer null.
        if(otherPhoneNumber==null) otherPhoneNumber="";
        return otherPhoneNumber;
    }

    /**
     * @param otherPhoneNumber the otherPhoneNumber to set
     */
    public void setOtherPhoneNumber(String otherPhoneNumber) {
        this.otherPhoneNumber = otherPhoneNumber;
    }

    public boolean getIsLocalImage() {
        return isLocalImage;
    }

    public void setIsLocalImage(boolean isLocalImage) {
        this.isLocalImage = isLocalImage;
    }

    public String getDateHeader() {
        if (dateHeader == null) {
            dateHeader = "";
        }
        return dateHeader;
    }

    public void setDateHeader(String dateHeader) {
        this.dateHeader = dateHeader;
    }
    private String badgeSize;
    private String msfFilePath;
    private int msgFilePosition;
    private boolean archiveStart;

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public Message(){

    }
    /**
     * Fills text and friendsName only. friendsName is a different field from friendName (declared
     * further down), and each has its own getter.
     */
    public Message(String fromName, String message) {
        super();

        this.text = message;
        this.friendsName = fromName;
    }


    private String friendsName;

    public String getFriendsName() {
        if(friendsName==null) friendsName = "";
        return friendsName;
    }

    public void setFriendsName(String friendsName) {
        this.friendsName = friendsName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPublication() {
        if (publication == null) {
            publication = "";
        }
        return publication;
    }

    public void setPublication(String post) {
        this.publication = post;
    }

    public long getMessageIdOnServer() {
        return messageIdonServer;
    }

    public void setMessageIdOnServer(long id) {
        this.messageIdonServer = id;
    }

    /**
     * Unlike most String getters here, this one can return null.
     */
    public String getBadgeSize() {
        return badgeSize;
    }

    public void setBadgeSize(String badgeSize) {
        this.badgeSize = badgeSize;
    }

    /**
     * Can return null; there is no "" default here.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getPostedAt() {
        return postedAt;
    }

    public void setPostedAt(long postedAt) {
        this.postedAt = postedAt;
    }

    public String getImagePath() {
        // Writes "" back into the field, so a null path becomes "" for every later read.
        imagePath = imagePath == null ? "" : imagePath;
        return imagePath;
    }

    public void setImagePath(String imagePath) {

        this.imagePath = imagePath;
    }

    public String getPostedAs() {
        if (postedAs == null) {
            postedAs = "";
        }
        return postedAs;
    }

    public void setPostedAs(String postedAs) {
        this.postedAs = postedAs;
    }

    public long getConversationIdOnServer() {
        return conversationIdOnServer;
    }

    public void setConversationIdOnServer(long conversation) {
        this.conversationIdOnServer = conversation;
    }

    public String getParticipants() {
        participants = participants == null ? "" : participants;
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getDate() {
        // Returns "" for a null date but leaves the field null, unlike getPostedAs and
        // getImagePath.
        return setBlank(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Does not assign anything: it returns the argument, or "" when the argument is null, and
     * never touches a field.
     */
    private String setBlank(String msg) {
        return msg != null ? msg : "";
    }

    public String getFavStatusWithViewer() {
        return setBlank(favStatusWithViewer);
    }

	public void setFavStatusWithViewer(String favStatusWithViewer) {
		this.favStatusWithViewer = favStatusWithViewer;
	}

	public MSG_STATUS getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MSG_STATUS msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * Returns "" for null but leaves the field null. equals reads this message's field directly,
     * not this getter.
     */
    public String getTempMsgId() {
        return tempMsgId == null ? "" : tempMsgId;
    }

    public long getLocalMSGiD() {
        return localMSGiD;
    }

    public void setLocalMSGiD(long localMSGiD) {
        this.localMSGiD = localMSGiD;
    }

    public void setTempMsgId(String tempMsgId) {
        this.tempMsgId = tempMsgId;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public String getMsfFilePath() {
        return msfFilePath;
    }

    public void setMsfFilePath(String msfFilePath) {
        this.msfFilePath = msfFilePath;
    }

    /**
     * Static accessor for the constant declared below.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getMsgFilePosition() {
        return msgFilePosition;
    }

    public void setMsgFilePosition(int msgFilePosition) {
        this.msgFilePosition = msgFilePosition;
    }

    private static final long serialVersionUID = -4909268390843613369L;

    public boolean getArchiveStart() {
        return archiveStart;
    }

    public void setArchiveStart(boolean archiveStart) {
        this.archiveStart = archiveStart;
    }

    /**
     * Writes the same isLocalImage field as setIsLocalImage, so either setter can be used.
     */
    public void setLocalImage(boolean b) {
        this.isLocalImage = b;

    }

    private long friendLastUpdatedProfileTime;

    public long getFriendLastUpdatedProfileTime() {
        return friendLastUpdatedProfileTime;
    }

    public void setFriendLastUpdatedProfileTime(long friendLastUpdatedProfileTime) {
        this.friendLastUpdatedProfileTime = friendLastUpdatedProfileTime;
    }

    /**
     * Separate from friendsName: setFriendName does not change what getFriendsName returns.
     */
    private String friendName;


    public String getFriendName() {
        friendName=friendName==null?"":friendName;
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    private String friendEmailAddress;

    public String getFriendEmailAddress() {
        friendEmailAddress=friendEmailAddress==null?"":friendEmailAddress;
        return friendEmailAddress;
    }

    public void setFriendEmailAddress(String friendEmailAddress) {
        this.friendEmailAddress = friendEmailAddress;
    }

    private String friendMobileNumber;

    public String getFriendMobileNumber() {
        friendMobileNumber=friendMobileNumber==null?"":friendMobileNumber;
        return friendMobileNumber;
    }

    public void setFriendMobileNumber(String friendMobileNumber) {
        this.friendMobileNumber = friendMobileNumber;
    }

    private String friendUserName;

    public String getFriendUserName() {
        friendUserName=friendUserName==null?"":friendUserName;
        return friendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    private long updateIdOnServer;

    public long getUpdateIdOnServer() {
        return updateIdOnServer;
    }

    public void setUpdateIdOnServer(long updateIdOnServer) {
        this.updateIdOnServer = updateIdOnServer;
    }

    private String providerName;

    public String getProviderName() {
        providerName=providerName==null?"":providerName;
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    private String title;

    public String getTitle() {
        title=title==null?"":title;
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    private String updateOrderId;

    public String getUpdateOrderId() {
        updateOrderId=updateOrderId==null?"":updateOrderId;
        return updateOrderId;
    }

    public void setUpdateOrderId(String updateOrderId) {
        this.updateOrderId = updateOrderId;
    }

    /**
     * An int passed to the data layer by ChatServiceManager.updateConvProgressLevel along with a
     * message id.
     */
    private int progressLevel;


    public int getProgressLevel() {
        return progressLevel;
    }

    public void setProgressLevel(int progressLevel) {
        this.progressLevel = progressLevel;
    }

    /**
     * The date fields below are plain longs that default to 0 and have no conversion or checks.
     */
    private long createdDate;

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    private long serverCreatedDate;

    public long getServerCreatedDate() {
        return serverCreatedDate;
    }

    public void setServerCreatedDate(long serverCreatedDate) {
        this.serverCreatedDate = serverCreatedDate;
    }

    private long sentDate;

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    private long rcvdDate;

    public long getRcvdDate() {
        return rcvdDate;
    }

    public void setRcvdDate(long rcvdDate) {
        this.rcvdDate = rcvdDate;
    }

    @Override
    public boolean equals(Object o) {
        // First check: this message's tempMsgId must be non-null and equal to the other message's
        // getTempMsgId(). Only this side's field is tested for null.
        if (o instanceof Message) {
            if (this.tempMsgId != null && this.tempMsgId.equals(((Message) o)
                    .getTempMsgId())) {
                return true;
            }
        }
        // Fallback check on the server id. For example, 42 against 42 is true, while 0 against 0
        // is false because a zero id never counts as a match.
        return (o instanceof Message)
                && (this.messageIdonServer != 0 && this.messageIdonServer == ((Message) o)
                    .getMessageIdOnServer());
    }

    /**
     * Every message gets the hash of "A", because equals can match on either the temporary id or
     * the server id, and only a shared hash stays consistent with both.
     */
    @Override
    public int hashCode() {
        // As a result, hash sets and maps put every Message in the same bucket and tell them apart
        // with equals alone.
        return "A".hashCode();
    }

    public long getLocalConvoId() {
        return localConvoId;
    }

    public void setLocalConvoId(long localConvoId) {
        this.localConvoId = localConvoId;
    }

    /**
     * @return the messageStoreName
     */
    public String getMessageStoreName() {
        // Writes "" back into the field. getMessageProductName below uses setBlank instead and
        // leaves its field null.
        messageStoreName=messageStoreName==null?"":messageStoreName;
        return messageStoreName;
    }

    /**
     * @param messageStoreName the messageStoreName to set
     */
    public void setMessageStoreName(String messageStoreName) {
        this.messageStoreName = messageStoreName;
    }

    /**
     * @return the messageProductName
     */
    public String getMessageProductName() {
        return setBlank(messageProductName);
    }

    /**
     * @param messageProductName the messageProductName to set
     */
    public void setMessageProductName(String messageProductName) {
        this.messageProductName = messageProductName;
    }
    private String messageStoreName, messageProductName;

    /**
     * @return the bitmapImage
     */
    public String getBitmapImage() {
        // Can return null; there is no "" default here.
        return bitmapImage;
    }

    /**
     * @param bitmapImage the bitmapImage to set
     */
    public void setBitmapImage(String bitmapImage) {
        this.bitmapImage = bitmapImage;
    }
/**
     * @return the friendAddress
     */
    public String getFriendAddress() {
        // Returns "" for null through setBlank without changing the field.
        return setBlank(friendAddress);
    }
 
    /**
     * @param friendAddress the friendAddress to set
     */
    public void setFriendAddress(String friendAddress) {
        this.friendAddress = friendAddress;
    }
    private String friendAddress;


}
