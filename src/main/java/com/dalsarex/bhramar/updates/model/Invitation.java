package com.dalsarex.bhramar.updates.model;

/**
 * A camp request, read from the Invitation1..8 fields of a publication (date, from, to,
 * location, donors, contact, comment, venue). A dateOfCamp of "Camp Request" marks a header row.
 * statusCode is the publication status; endDate is when the camp was held, 0 when not yet.
 */
public class Invitation implements UpdateInterface {
	private static final long serialVersionUID = 1L;
	private String dateOfCamp;
	private String timeFrom;
	private String timeTo;
	private String location;
	private String noOfDoners;
	private String contactNumber;
	private String comment;
	private String venue;
	private int statusCode;
	private long endDate;

	public Invitation() {
	}

	public Invitation(String dateOfCamp) {
		this.dateOfCamp = dateOfCamp;
	}

	public String getDateOfCamp() {
		return dateOfCamp;
	}

	public void setDateOfCamp(String dateOfCamp) {
		this.dateOfCamp = dateOfCamp;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNoOfDoners() {
		return noOfDoners;
	}

	public void setNoOfDoners(String noOfDoners) {
		this.noOfDoners = noOfDoners;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}
