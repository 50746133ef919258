package com.dalsarex.bhramar.updates.model;

/**
 * One appointment of a patient. status is the publication status (1 visited, 2 and 3 declined,
 * 4 accepted, anything else requested). endDate is the last visit in millis, 0 when none. A
 * non-null startDate marks a date header row rather than an appointment.
 */
public class Appointment implements UpdateInterface {
	private static final long serialVersionUID = 1L;
	private String startDate;
	private int status;
	private String text;
	private String dateText;
	private long endDate;

	public Appointment() {
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDateText() {
		return dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}
