package com.example.compliance.login;

import android.app.Activity;
import android.os.Bundle;

import com.prinovan.ehs.compliance.R;
import com.example.notification.GetFacilityAsyncTask;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		//To load facilities and events, then start main activity
		new GetFacilityAsyncTask(this).execute();
	}
}
