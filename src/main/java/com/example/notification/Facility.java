/*
 * Holds a facility ID and its integer index, set by the constructor and read through getters.
 */
package com.example.notification;

class Facility {
	String facilityID;
	int facilityIndex;
	public Facility(String facilityID,int facilityIndex) { 
		this.facilityID = facilityID;
		this.facilityIndex= facilityIndex;
	}
	public String getFacilityID() { 
		return facilityID;
	}
	
	public int  getFacilityIndex(){
		return facilityIndex;
	}
}
