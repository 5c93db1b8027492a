package com.example.notification;

import java.io.Serializable;

// One notification event, as GetGridDataAsyncTask reads it from the service
public class GridDataObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int eventId;
	private String eventName;
	private String eventDate;
	private String location;
	private int enablechk;
	//Completion date chosen for the event
	private String calenderDate;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getEnablechk() {
		return enablechk;
	}

	public void setEnablechk(int enablechk) {
		this.enablechk = enablechk;
	}

	public String getCalenderDate() {
		return calenderDate;
	}

	public void setCalenderDate(String calenderDate) {
		this.calenderDate = calenderDate;
	}
}
