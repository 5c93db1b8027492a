/*
 * Decides at launch whether to show the login form or skip it: a parent company id already saved
 * in shared preferences sends the user straight to SplashScreen, otherwise the form is shown with
 * its spinner hidden. Tapping login runs authenticateLoginDetails, which checks connectivity and
 * empty fields before handing the credentials to LoginAsyncTask, and that task saves the id that
 * later launches read here.
 */
package com.example.compliance.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prinovan.ehs.compliance.R;
import com.example.compliance.resources.CheckInternetConnectivity;
import com.example.compliance.resources.CommonResources;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared Preference holding the stored user information
		SharedPreferences prefs =this.getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
		
		//retrieve stored parent company id
		String parentCoId=prefs.getString(CommonResources.PARENT_CO_ID, null);
		// LoginAsyncTask writes this id after a successful login; null means no login is stored
		// yet, so the form is inflated.
		if(parentCoId ==null){
			setContentView(R.layout.activity_login);
			ProgressBar spinner = (ProgressBar) this.findViewById(R.id.progressBar);
			// Stays hidden until LoginAsyncTask.onPreExecute shows it.
			spinner.setVisibility(View.GONE);
			
			Button loginButton = (Button) findViewById(R.id.button_login);
			loginButton.getBackground().setColorFilter(Color.parseColor("#98b9ce"), PorterDuff.Mode.MULTIPLY);

		}else if(parentCoId !=null){
			Intent i=new Intent(LoginActivity.this,SplashScreen.class);
			startActivity(i);
		}

	}
	@Override
	public void onBackPressed() {

		// super is not called, so the activity is not finished; back brings up the home screen
		// instead and leaves this task in the background.
		Intent startMain = new Intent(Intent.ACTION_MAIN); 
		startMain.addCategory(Intent.CATEGORY_HOME); 
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(startMain); 

	}
	
	//Authenticates login details
	public void authenticateLoginDetails(View view){
		EditText userNameE=(EditText)findViewById(R.id.userName);
		EditText passwordE=(EditText)findViewById(R.id.password);

		// Trimming turns whitespace-only input into an empty string, so a value of three spaces is
		// rejected by the check below.
		String userName= userNameE.getText().toString().trim();
		String password= passwordE.getText().toString().trim();

		if(!CheckInternetConnectivity.isOnline(this)){
			Toast.makeText(this, "Please check your internet connectivity!!", Toast.LENGTH_LONG).show();
		}else{
			if(("").equals(userName)|| userName.matches("")|| ("").equals(password)|| password.matches("")){
				Toast.makeText(this, "Please enter your user name and password for SDS", Toast.LENGTH_LONG).show();
			}else{
				if (CheckInternetConnectivity.isOnline(this)){
					//To hide keyboard
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Order matters: doInBackground reads index 0 as the user name and index 1 as
					// the password.
					new LoginAsyncTask(this).execute(userName,password);
				}
			}
		}
	}
}
