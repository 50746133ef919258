/*
 * Holds one medicine entry of an update: name, frequency, dosage and instruction text, three extra
 * frequency slots, and image and date details. The medicine name and the frequency, dosage and
 * instruction fields start as empty strings, while updateId, imageUri and date start null.
 * toString joins four of these fields with the #@# separator.
 */
package com.dalsarex.bhramar.updates.model;

public class Medicines implements UpdateInterface {
	
	String updateId;
	boolean imageAvailable;
	String imageUri;
	String date;
	String medicineName = "";
    String medFrequency1 = "";
    String medFrequency2 = "";
    String medFrequency3 = "";
    
	public Medicines(String medicine2) {
		this.medicineName = medicine2;
	}

	public Medicines() {
	}

	/**
	 * The arguments are stored in a different order from the one toString writes: the second goes
	 * to medFrequency and the third to medDossages.
	 */
	public Medicines(String medicine2, String dosage2,
			String dossage, String description) {
		this.medicineName = medicine2;
		this.medFrequency = dosage2;
		this.medDossages = dossage;
		this.medInstruction = description;
	}

	public String getUpdateId() {
		return updateId;
	}

	public void setUpdateId(String updateId) {
		this.updateId = updateId;
	}

	public boolean isImageAvailable() {
		return imageAvailable;
	}

	public void setImageAvailable(boolean imageAvailable) {
		this.imageAvailable = imageAvailable;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	String medFrequency=""; 
	String medDossages=""; 
	String medInstruction="";
	
	@Override
	public String toString() {
		// The order is name, dossage, frequency, instruction, so new Medicines("A", "B", "C",
		// "D").toString() gives A#@#C#@#B#@#D. Empty fields still get their separators.
		return medicineName + "#@#" +medDossages + "#@#" +
			   medFrequency + "#@#" + medInstruction;
	}
	
	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getMedFrequency() {
		return medFrequency;
	}

	public void setMedFrequency(String medFrequency) {
		this.medFrequency = medFrequency;
	}

	public String getMedDossages() {
		return medDossages;
	}

	public void setMedDossages(String medDossages) {
		this.medDossages = medDossages;
	}

	public String getMedInstruction() {
		return medInstruction;
	}

	public void setMedInstruction(String medInstruction) {
		this.medInstruction = medInstruction;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMedFrequency1() {
		return medFrequency1;
	}

	public void setMedFrequency1(String medFrequency1) {
		this.medFrequency1 = medFrequency1;
	}

	public String getMedFrequency2() {
		return medFrequency2;
	}

	public void setMedFrequency2(String medFrequency2) {
		this.medFrequency2 = medFrequency2;
	}

	public String getMedFrequency3() {
		return medFrequency3;
	}

	public void setMedFrequency3(String medFrequency3) {
		this.medFrequency3 = medFrequency3;
	}

}
