/*
 * Holds one contact or group entry for social lists; FriendDataManager fills it from friendsTable
 * rows, and it travels between Android components as a Parcelable or Serializable. Equality and
 * hashing both use only friendName, while compareTo orders entries by kind rather than by name.
 * The parcel carries the ids, age and text fields. It omits the checked and group flags,
 * requestStatus, friendRole and both Group references, so these hold their defaults after
 * unparcelling.
 */
package com.dalsarex.bhramar.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalsarex.bhramar.group.model.Group;

import java.io.Serializable;
import java.util.ArrayList;

public class Friend implements Serializable, Comparable<Friend>, Parcelable {

	boolean isChecked;
	/**
	 * Marks an entry that stands for a group; compareTo places such entries after all others.
	 */
	boolean isGroup;
	/**
	 * friendId is the local friendsTable row id. A friendIdOnServer of 0 means no server id, and
	 * both the reads and compareTo treat such entries as a separate kind.
	 */
	long friendId, friendIdOnServer;
	long uid;
	String friendName;
	String friendGroup;
	String userName;
	/**
	 * Starts at "-1" until a caller sets it.
	 */
	String requestStatus="-1";
	String mobileNumber;
	String emailAddress;
	int age;
	String homeLatlon;
	String homeLocationName;
	String education;
	String profession;
	String isMarried;
	String isPublic;
	String groupInfo;
	String friendRole;
	 Group group;
	 ArrayList<Group> groupsList;


	public String getFriendRole() {
		return friendRole;
	}

	public void setFriendRole(String friendRole) {
		this.friendRole = friendRole;
	}

	public String getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}

	public ArrayList<Group> getGroupsList() {
		return groupsList;
	}

	public void setGroupsList(ArrayList<Group> groupsList) {
		this.groupsList = groupsList;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public boolean getChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * Overload of setGroup(Group) that sets only the isGroup flag, not the group field; the
	 * argument type picks which overload runs.
	 */
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public long getFriendIdOnServer() {
		return friendIdOnServer;
	}

	public void setFriendIdOnServer(long friendIdOnServer) {
		this.friendIdOnServer = friendIdOnServer;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendGroup() {
		return friendGroup;
	}

	public void setFriendGroup(String friendGroup) {
		this.friendGroup = friendGroup;
	}

	public int getAge() {
		return age;
	}

	public String getUserName() {
		return userName;
	}

	public String getHomeLatlon() {
		return homeLatlon;
	}

	public String getHomeLocationName() {
		return homeLocationName;
	}

	public String getEducation() {
		return education;
	}

	public String getProfession() {
		return profession;
	}

	public String getIsMarried() {

		return isMarried;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setHomeLatlon(String homeLatlon) {
		this.homeLatlon = homeLatlon;
	}

	public void setHomeLocationName(String homeLocationName) {
		this.homeLocationName = homeLocationName;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setIsMarried(String isMarried) {
		this.isMarried = isMarried;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Entries with the same friendName are equal whatever their ids, matching hashCode. obj must
	 * be a Friend, and both names must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		Friend f = ((Friend) obj);
		return f.getFriendName().equals(this.friendName);
	}

	@Override
	public int hashCode() {
		return getFriendName().hashCode();
	}

	@Override
	public String toString() {
		return friendName;
	}

	@Override
	public int compareTo(Friend another) {
		int comparatorInt = 0;
		int thisFriendship = 0;
		int thatFriendship = 0;
		int thisContact = (this.friendIdOnServer == 0) ? 1 : 0;
		int thatContact = (another.friendIdOnServer == 0) ? 1 : 0;

		if (thisContact == 0)
			thisFriendship = 1;
		if (thatContact == 0)
			thatFriendship = 1;

		// Groups sort after non-group entries
		if (this.isGroup) {
			if (!another.isGroup)
				return 1;
			return 0;
		} else {
			if (another.isGroup)
				return -1;
		}

		if (thisFriendship == 1) {
			if (thatFriendship == 1)
				comparatorInt = 0;
			else
				comparatorInt = 1;
		} else {
			if (thatFriendship == 1)
				comparatorInt = -1;
			else
				comparatorInt = 0;
		}

		return comparatorInt;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the private Parcel constructor exactly, because the parcel
	 * is read back by position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(friendId);
		dest.writeLong(friendIdOnServer);
		dest.writeLong(uid);
		dest.writeInt(age);
		dest.writeString(friendName);
		dest.writeString(friendGroup);
		dest.writeString(userName);
		dest.writeString(homeLatlon);
		dest.writeString(homeLocationName);
		dest.writeString(education);
		dest.writeString(profession);
		dest.writeString(isMarried);
		dest.writeString(isPublic);
		dest.writeString(mobileNumber);
		dest.writeString(emailAddress);
		dest.writeString(groupInfo);

	}

	public Friend() {
	}

	private Friend(Parcel in) {
		friendId = in.readLong();
		friendIdOnServer = in.readLong();
		uid = in.readLong();
		age = in.readInt();
		friendName = in.readString();
		friendGroup = in.readString();
		userName = in.readString();
		homeLatlon = in.readString();
		homeLocationName = in.readString();
		education = in.readString();
		profession = in.readString();
		isMarried = in.readString();
		isPublic = in.readString();
		mobileNumber = in.readString();
		emailAddress = in.readString();
		groupInfo = in.readString();
	}

	/**
	 * Lets the platform rebuild single Friend objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			return new Friend(in);
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};
}
