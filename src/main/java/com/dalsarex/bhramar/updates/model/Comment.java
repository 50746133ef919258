package com.dalsarex.bhramar.updates.model;

import com.dalsarex.bhramar.profile.model.User;

/**
 * Plain holder for one comment on an update. Fields are package-private, so classes in this
 * package may set them without the setters.
 */
public class Comment implements UpdateInterface {
	
	
	/**
	 * Link to the update this comment belongs to. The setter keeps the reference it is given.
	 */
	Update update;
	long id;
	int badgeSize;
	int groupSize;
	String text;
	long postedAt;
	/**
	 * An int code here, kept apart from postedAsName, which carries the display text.
	 */
	int postedAs;
	String postedAsName;
	String conversingAs;
	
	
	User user;
	/**
	 * @return the update
	 */
	public Update getUpdate() {
		return update;
	}
	/**
	 * @param update the update to set
	 */
	public void setUpdate(Update update) {
		this.update = update;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @return the badgeSize
	 */
	public int getBadgeSize() {
		return badgeSize;
	}
	/**
	 * @param badgeSize the badgeSize to set
	 */
	public void setBadgeSize(int badgeSize) {
		this.badgeSize = badgeSize;
	}
	/**
	 * @return the groupSize
	 */
	public int getGroupSize() {
		return groupSize;
	}
	/**
	 * @param groupSize the groupSize to set
	 */
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the postedAt
	 */
	public long getPostedAt() {
		return postedAt;
	}
	/**
	 * @param postedAt the postedAt to set
	 */
	public void setPostedAt(long postedAt) {
		this.postedAt = postedAt;
	}
	/**
	 * @return the postedAs
	 */
	public int getPostedAs() {
		return postedAs;
	}
	/**
	 * @param postedAs the postedAs to set
	 */
	public void setPostedAs(int postedAs) {
		this.postedAs = postedAs;
	}
	/**
	 * @return the postedAsName
	 */
	public String getPostedAsName() {
		return postedAsName;
	}
	/**
	 * @param postedAsName the postedAsName to set
	 */
	public void setPostedAsName(String postedAsName) {
		this.postedAsName = postedAsName;
	}
	/**
	 * @return the conversingAs
	 */
	public String getConversingAs() {
		return conversingAs;
	}
	/**
	 * @param conversingAs the conversingAs to set
	 */
	public void setConversingAs(String conversingAs) {
		this.conversingAs = conversingAs;
	}
	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}
}
