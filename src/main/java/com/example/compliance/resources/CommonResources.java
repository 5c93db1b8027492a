package com.example.compliance.resources;

public class CommonResources {
	
	//Title Shared Preference
	public static final String SHARED_PREFERENCE = "com.example.compliance";
	//Key for parent company id
	public static final String  PARENT_CO_ID= "com.example.compliance.MYPREFS.PARENT";
	//Key for user id
	public static final String USER_ID = "com.example.compliance.MYPREFS.USER";
	//Address of the compliance service, set by the system property of the same name
	public static final String SERVICE_URL = System.getProperty("com.example.compliance.SERVICE_URL", "https://www.compliance-service.example");
	//Address of the notification service, set by the system property of the same name
	public static final String NOTIFICATION_SERVICE_URL = System.getProperty("com.example.compliance.NOTIFICATION_SERVICE_URL", "https://www.service-host.example");

}
