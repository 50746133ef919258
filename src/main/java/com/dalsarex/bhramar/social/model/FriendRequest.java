/*
 * Describes a friend request: the sending Friend, a request time, a status code and the receiving
 * user's id, passed between components as a Parcelable or Serializable.
 */
package com.dalsarex.bhramar.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FriendRequest implements Serializable, Parcelable {

	Friend friendFrom;
	long dateRequested;
	int status;
	int myUserId;

	public Friend getFriendFrom() {
		return friendFrom;
	}

	public long getDateRequested() {
		return dateRequested;
	}

	public int getStatus() {
		return status;
	}

	public void setFriendFrom(Friend friendFrom) {
		this.friendFrom = friendFrom;
	}

	public void setDateRequested(long dateRequested) {
		this.dateRequested = dateRequested;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(int myUserId) {
		this.myUserId = myUserId;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes myUserId, status, dateRequested and then the nested Friend. The private constructor
	 * reads them back in the same order and loads Friend with its own class loader.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(myUserId);
		dest.writeInt(status);
		dest.writeLong(dateRequested);
		dest.writeParcelable(friendFrom, flags);
	}

	public FriendRequest() {
	}

	private FriendRequest(Parcel in) {
		myUserId = in.readInt();
		status = in.readInt();
		dateRequested = in.readLong();
		friendFrom = in.readParcelable(Friend.class.getClassLoader());
	}

	/**
	 * Lets the platform rebuild requests and request arrays from a parcel.
	 */
	public static final Parcelable.Creator<FriendRequest> CREATOR = new Parcelable.Creator<FriendRequest>() {
		public FriendRequest createFromParcel(Parcel in) {
			return new FriendRequest(in);
		}

		public FriendRequest[] newArray(int size) {
			return new FriendRequest[size];
		}
	};
}
