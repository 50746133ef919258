/*
 * Groups a deal's identifying texts and its points with a list of MyActionDetail entries. points
 * is an int, while totalPoints is kept as a String. The constructor starts details as an empty
 * list, and setDetails stores whatever list it is given by reference.
 */
package com.dalsarex.bhramar.profile.model;

import java.util.ArrayList;

public class MyActionHistory
{

	String dealId;
	String provider;
	String title;
	String couponCode;
	int points;
	String totalPoints;

	ArrayList<MyActionDetail> details;
	
	public MyActionHistory()
	{
		super();
		details = new ArrayList<MyActionDetail>();
	}

	public ArrayList<MyActionDetail> getDetails()
	{
		return details;
	}


	public void setDetails(ArrayList<MyActionDetail> details)
	{
		this.details = details;
	}


	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getProvider() {
		return provider;
	}

	public String getTitle() {
		return title;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public int getPoints() {
		return points;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}

	/**
	 * Recreates the list if setDetails(null) had cleared it, so adding never meets a null list.
	 */
	public void addDetail(MyActionDetail detail)
	{
		 if (details==null)
		 {
			 details = new ArrayList<MyActionDetail>();
		 }
   		
		details.add(detail);
	}
	
}
