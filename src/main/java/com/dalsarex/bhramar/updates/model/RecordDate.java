/*
 * Holds one dated set of readings: a fasting value and three pp values as strings, an update date,
 * and an optional map of named vital values.
 */
package com.dalsarex.bhramar.updates.model;

import java.util.HashMap;

public class RecordDate implements UpdateInterface {
	private static final long serialVersionUID = -4764899959641050723L;
	private String updateDate;
	private String date;
	private String fasting;
	private String pp1;
	private String pp2;
	private String pp3;
	private HashMap<String, String> vitalValues;

	public String getDate() {
		return date;
	}
	public RecordDate() {

	}

	public RecordDate(String mDate, String fasting, String pp1, String pp2,
			String pp3) {
		this.date = mDate;
		this.fasting = fasting;
		this.pp1 = pp1;
		this.pp2 = pp2;
		this.pp3 = pp3;
	}

	/**
	 * Reads positions 0 to 4 as date, fasting, pp1, pp2 and pp3. An array with fewer than five
	 * elements throws ArrayIndexOutOfBoundsException, and any extra elements are ignored.
	 */
	public RecordDate(String[] fullArray) {
		this.date = fullArray[0];
		this.fasting = fullArray[1];
		this.pp1 = fullArray[2];
		this.pp2 = fullArray[3];
		this.pp3 = fullArray[4];
	}

	public void setDate(String mDate) {
		this.date = mDate;
	}

	public String getFasting() {
		return fasting;
	}

	public void setFasting(String fasting) {
		this.fasting = fasting;
	}

	public String getPp1() {
		return pp1;
	}

	public void setPp1(String pp1) {
		this.pp1 = pp1;
	}

	public String getPp2() {
		return pp2;
	}

	public void setPp2(String pp2) {
		this.pp2 = pp2;
	}

	public String getPp3() {
		return pp3;
	}

	public void setPp3(String pp3) {
		this.pp3 = pp3;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public  void setUpdateDate(String updatedDate) {
		updateDate = updatedDate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public HashMap<String, String> getVitalValues() {
		return vitalValues;
	}

	/**
	 * Keeps the caller's map reference itself, so later changes to that map show through
	 * getVitalValues.
	 */
	public void setVitalValues(HashMap<String, String> vitalValues) {
		this.vitalValues = vitalValues;
	}

}
