/*
 * Holds one test entry of an update: title, description, unit, instruction, image and date
 * details, plus header and change flags. Title and description default to "-", and toString builds
 * a single display line from whichever text fields are set.
 */
package com.dalsarex.bhramar.updates.model;

public class Tests implements UpdateInterface {
		
	String updateId;
	boolean imageAvailable;
	String imageUri;
	String testTitle="-";
	String testDescription = "-";
	String date;
	String medicineImagePath="";
	boolean isHeader = false;
	private String testInstruction;
	private String unit;
	private boolean checkChange; 
	
		
	public String getTestTitle() {
		return testTitle;
	}
	public void setTestTitle(String testTitle) {
		this.testTitle = testTitle;
	}
	public String getTestDescription() {
		return testDescription;
	}
	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMedicineImagePath() {
		return medicineImagePath;
	}
	public void setMedicineImagePath(String medicineImagePath) {
		this.medicineImagePath = medicineImagePath;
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
	public String getTestInstruction() {
		return testInstruction;
	}
	public void setTestInstruction(String testInstruction) {
		this.testInstruction = testInstruction;
	}
	public boolean getCheckChange() {
		return checkChange;
	}
	public void setCheckChange(boolean checkChange) {
		this.checkChange = checkChange;
	}
	public boolean isHeader() {
		return isHeader;
	}
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	@Override
	public String toString() {
		// Each part is skipped when it is null or the text "null". For example, title Sugar,
		// description 110, unit mg/dl and no instruction give "Sugar: 110  mg/dl", and an
		// instruction Fasting would add " ( Fasting ) ". A fresh object prints "-: -  ".
		StringBuffer desc=new StringBuffer();
		
		if((testTitle!=null && !"null".equals(testTitle))){
			desc.append(testTitle +": ");
		}
		if((testDescription!=null && !"null".equals(testDescription))){
			desc.append(testDescription+"  ");
		}
		if((unit!=null && !"null".equals(unit))){
			desc.append(unit);
		}
		if((testInstruction!=null && !"null".equals(testInstruction))){
			desc.append(" ( "+testInstruction+" ) ");
		}
		
		return desc.toString();
	}
}
