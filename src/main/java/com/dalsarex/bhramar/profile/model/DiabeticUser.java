/*
 * String-only profile record that XMLHandler fills, one setter per XML field tag, plus two lists
 * for lab tests. Fields start null and stay null for any tag missing from the document; values
 * arrive already decoded and are never turned into numbers or dates here. arrayListTestString
 * holds the raw test strings, and arrayListTests holds the Test objects that
 * BaseFragment.StringToTestClass builds from them. Nothing in this class keeps the two lists in
 * step, so setting one leaves the other as it was.
 */
package com.dalsarex.bhramar.profile.model;

import com.dalsarex.bhramar.updates.model.UpdateInterface;

import java.util.ArrayList;

public class DiabeticUser implements UpdateInterface {

	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	String dateOfAdmission;
	String weightAtAdmission;
	String height;
	/**
	 * Capitalised unlike the other fields; reached through getWeightAtEnd and setWeightAtEnd.
	 */
	String WeightAtEnd;
	String dob;
	String diabetesSince;
	String sleepTime;
	String wakeUpTime;
	String tvWatchDuration;
	String stress;
	String alcohol;
	String currExcercise;
	String familySupport;
	String familyHistory;
	String remarks;
	String contraIndications;
	String smoking;
	String tobacco;
	String takingInsulin;
    String significantStress;
    String diagnosedHow;
    
    /**
     * Test objects derived from arrayListTestString; null until at least one test value has been
     * parsed.
     */
    ArrayList <Test> arrayListTests ;
    /**
     * Decoded test values in tag order; XMLHandler passes in its own working list, so this field
     * refers to that same object.
     */
    ArrayList<String> arrayListTestString;


	public ArrayList<Test> getArrayListTests() {
		return arrayListTests;
	}

	public void setArrayListTests(ArrayList<Test> arrayListTests) {
		this.arrayListTests = arrayListTests;
	}

	public ArrayList<String> getArrayListTestString() {
		return arrayListTestString;
	}

	/**
	 * Stores the reference only; arrayListTests is not rebuilt here.
	 */
	public void setArrayListTestString(ArrayList<String> arrayListTest) {
		this.arrayListTestString = arrayListTest;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getWakeUpTime() {
		return wakeUpTime;
	}

	public void setWakeUpTime(String wakeUpTime) {
		this.wakeUpTime = wakeUpTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getContraIndications() {
		return contraIndications;
	}

	public void setContraIndications(String contraIndications) {
		this.contraIndications = contraIndications;
	}

	public String getSmoking() {
		return smoking;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public String getTobacco() {
		return tobacco;
	}

	public void setTobacco(String tobacco) {
		this.tobacco = tobacco;
	}

	public String getDateOfAdmission() {
		return dateOfAdmission;
	}

	public void setDateOfAdmission(String dateOfAdmission) {
		this.dateOfAdmission = dateOfAdmission;
	}

	public String getWeightAtAdmission() {
		return weightAtAdmission;
	}

	public void setWeightAtAdmission(String weightAtAdmission) {
		this.weightAtAdmission = weightAtAdmission;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeightAtEnd() {
		return WeightAtEnd;
	}

	public void setWeightAtEnd(String weightAtEnd) {
		WeightAtEnd = weightAtEnd;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDiabetesSince() {
		return diabetesSince;
	}

	public void setDiabetesSince(String diabetesSince) {
		this.diabetesSince = diabetesSince;
	}

	public String getTvWatchDuration() {
		return tvWatchDuration;
	}

	public void setTvWatchDuration(String tvWatchDuration) {
		this.tvWatchDuration = tvWatchDuration;
	}

	public String getStress() {
		return stress;
	}

	public void setStress(String stress) {
		this.stress = stress;
	}

	public String getAlcohol() {
		return alcohol;
	}

	public void setAlcohol(String alcohol) {
		this.alcohol = alcohol;
	}

	public String getCurrExcercise() {
		return currExcercise;
	}

	public void setCurrExcercise(String currExcercise) {
		this.currExcercise = currExcercise;
	}

	public String getFamilySupport() {
		return familySupport;
	}

	public void setFamilySupport(String familySupport) {
		this.familySupport = familySupport;
	}

	public String getFamilyHistory() {
		return familyHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}

	public String getDiagnosedHow() {
		return diagnosedHow;
	}

	public void setDiagnosedHow(String diagnosedHow) {
		this.diagnosedHow = diagnosedHow;
	}

	public String getSignificantStress() {
		return significantStress;
	}

	public void setSignificantStress(String significantStress) {
		this.significantStress = significantStress;
	}

	public String getTakingInsulin() {
		return takingInsulin;
	}

	public void setTakingInsulin(String takingInsulin) {
		this.takingInsulin = takingInsulin;
	}


}
