/*
 * One dated action with its description and the points it earned. Nothing is initialised here, so
 * the strings stay null and the points stay 0 until set.
 */
package com.dalsarex.bhramar.profile.model;

public class MyActionDetail
{

	String dateOfAction;
	String actionDesc;
	int pointsEarned;

	public String getDateOfAction() {
		return dateOfAction;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public int getPointsEarned() {
		return pointsEarned;
	}

	public void setDateOfAction(String dateOfAction) {
		this.dateOfAction = dateOfAction;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public void setPointsEarned(int pointsEarned) {
		this.pointsEarned = pointsEarned;
	}
	
}
