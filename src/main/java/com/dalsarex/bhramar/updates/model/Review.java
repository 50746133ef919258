/*
 * Plain holder for a review: the reviewer's names, an optional bitmap, comment text and a float
 * rating.
 */
package com.dalsarex.bhramar.updates.model;

import android.graphics.Bitmap;

public class Review {
	String fullName;
	Bitmap bitmap;
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	String uname;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public Review() {

	}

	/**
	 * Leaves the names and the bitmap null.
	 */
	public Review(String comments, float rating) {
		this.comments = comments;
		this.rating = rating;
	}

	String comments;
	float rating;

	public String getComments() {
		return comments;
	}

	public float getRating() {
		return rating;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

}
