/*
 * Holds one diet entry: a diet name and time, a date, and hint texts for the name and time. The
 * two-argument constructor sets only the two hints, leaving name, time and date null until their
 * setters run. The no-argument constructor leaves every field null.
 */
package com.dalsarex.bhramar.profile.model;

import com.dalsarex.bhramar.updates.model.UpdateInterface;

public class Diet implements UpdateInterface {

	private static final long serialVersionUID = 5915357255345205432L;
	
	private String date;
	private String dietName;
	private String dietTime;
	private String dietTimeHint;
	private String dietNameHint;
	
	/**
	 * The time hint comes first, the reverse of the getter order for name and time.
	 */
	public Diet(String dietTimeHint,String dietNameHint)
	{
		this.dietTimeHint	=dietTimeHint;
		this.dietNameHint	=dietNameHint;
		
	}
	
	public Diet()
	{
		super();
	}

	public String getDietName() {
		return dietName;
	}

	public void setDietName(String dietName) {
		this.dietName = dietName;
	}

	public String getDietTime() {
		return dietTime;
	}

	public void setDietTime(String dietTime) {
		this.dietTime = dietTime;
	}

	public String getDietNameHint() {
		return dietNameHint;
	}

	public void setDietNameHint(String dietNameHint) {
		this.dietNameHint = dietNameHint;
	}

	public String getDietTimeHint() {
		return dietTimeHint;
	}

	public void setDietTimeHint(String dietTimeHint) {
		this.dietTimeHint = dietTimeHint;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
