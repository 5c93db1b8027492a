package com.example.compliance.resources;

public class CommonResources {
	
	//Title Shared Preference
	public static final String SHARED_PREFERENCE = "com.example.compliance";
	//Key for parent company id
	public static final String  PARENT_CO_ID= "com.example.compliance.MYPREFS.PARENT";
	//Key for user id
	public static final String USER_ID = "com.example.compliance.MYPREFS.USER";

}
