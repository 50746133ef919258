package com.dalsarex.bhramar.updates.model;

/**
 * One note a doctor wrote about a patient, with the date text it was posted on.
 */
public class DoctorsNote implements UpdateInterface {
	private static final long serialVersionUID = 1L;
	private String date;
	private String noteText;

	public DoctorsNote() {
	}

	public DoctorsNote(String date, String noteText) {
		this.date = date;
		this.noteText = noteText;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNoteText() {
		return noteText;
	}
}
