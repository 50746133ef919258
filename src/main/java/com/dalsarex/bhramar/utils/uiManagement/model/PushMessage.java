/*
 * A mutable bean with a getter and a setter for each field and no checks, so fields that are never
 * set stay null, and the user id stays 0.
 */
package com.dalsarex.bhramar.utils.uiManagement.model;

/**
 * One GCM push as it arrives: the user it is for, its type, text, time and tokens.
 */
public class PushMessage {

	/**
	 * This is a plain int, so a message whose user was never set reads as 0 rather than null.
	 */
	private int pushUid;
	private String pushType;
	private String pushMsg;
	private String pushTime;
	private String pushTockens;

	public int getPushUid() {
		return pushUid;
	}

	public void setPushUid(int pushUid) {
		this.pushUid = pushUid;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getPushTockens() {
		return pushTockens;
	}

	public void setPushTockens(String pushTockens) {
		this.pushTockens = pushTockens;
	}
}
