/*
 * Checks a user name and password against the account service off the UI thread and turns the
 * reply into a result code from 0 to 4. doInBackground builds the request, reads one line of JSON
 * and, for codes 1 to 3, fills error_title and error_msg, which onPostExecute then reads on the UI
 * thread to build its dialog. Code 4 saves the parent company and user ids to shared preferences
 * and then starts GetFacilityAsyncTask, which continues the login chain; code 0 covers failures.
 */
package com.example.compliance.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prinovan.ehs.compliance.R;
import com.example.compliance.resources.CommonResources;
import com.example.notification.GetFacilityAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<String, Void, Integer>{


	/**
	 * Must hold the progressBar, userName and password views; it is also the Context for
	 * preferences and dialogs.
	 */
	private Activity loginActivity;
	private String error_msg;
	private String error_title;
	private ProgressBar spinner;
	public LoginAsyncTask(Activity activity) {
		this.loginActivity=activity;
	}

	@Override
	protected void onPreExecute() {
		spinner = (ProgressBar) loginActivity.findViewById(R.id.progressBar);
		spinner.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// On code 4 the spinner stays visible while the facility and grid tasks that follow are
		// still loading.
		if(result!=4) spinner.setVisibility(View.GONE);

		if(result==1 || result==2 || result==3){
			AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
			builder.setTitle(error_title)
			.setMessage(error_msg)
			.setCancelable(true)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				// Clears both fields and refocuses the user name so the user can retry.
				public void onClick(DialogInterface dialog, int id) {
					EditText userName = (EditText)loginActivity.findViewById(R.id.userName);
					EditText password = (EditText)loginActivity.findViewById(R.id.password);
					userName.getText().clear();
					password.getText().clear();
					userName.requestFocus();

				}
			});
			AlertDialog alert = builder.create();     
			alert.show();
		}else if(result==4){
			//To load facilities and then start main activity
			new GetFacilityAsyncTask(loginActivity).execute();
		}else if(result==0){//no answer, or one that could not be read
			Toast.makeText(loginActivity, "Sorry something went wrong!! Please try again", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected Integer doInBackground(String... arg0) {
		BufferedReader bfr = null;
		// Stays 0 if an exception is thrown before any row is read or the reply array is empty;
		// onPostExecute shows a generic toast for 0.
		int authenticate_code = 0;
		try {
			// Encoding keeps reserved characters in the credentials from breaking the query, e.g.
			// a user name a&b is sent as a%26b.
			URL url = new URL(CommonResources.SERVICE_URL+"/WcfService/GetUserAccount.svc/?key="+URLEncoder.encode(arg0[0], "utf-8")+"&value="+URLEncoder.encode(arg0[1], "utf-8"));
			URLConnection urlc = url.openConnection();
			bfr = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

			JSONObject json = new JSONObject(bfr.readLine());
			JSONArray json_arr = json.getJSONArray("GetUserAccountMethodResult");


			// Each row overwrites the code, so the last row decides; checks run in the order user
			// name, password, maintenance, e.g. a row with passLogin false and underMaintance true
			// yields 2.
			for(int i =0; i < json_arr.length(); i++){
				JSONObject row = json_arr.getJSONObject(i);

				if(row.getBoolean("userLogin")==false){//user name is incorrect
					authenticate_code = 1;
					error_title="Incorrect User Name/Password";
					error_msg="The username/password you entered is incorrect. Please try again";
				}else if(row.getBoolean("passLogin")==false){//password is incorrect
					authenticate_code = 2;
					error_title="Incorrect User Name/Password";
					error_msg="The username/password you entered is incorrect. Please try again";
				}else if(row.getBoolean("underMaintance")==true){//Application is under maintenance page.
					authenticate_code = 3;
					error_title="Under Maintenance";
					error_msg="Sorry the database is under maintenance. Please try again";
				}else if(row.getBoolean("userLogin")==true && row.getBoolean("passLogin")==true && row.getBoolean("underMaintance")==false){//if true, it will call the main activity
					String parentCoId=row.getString("parentCoId");
					String userId=row.getString("userId");
					if(parentCoId!=null && userId!=null){
						// Saved before code 4 is returned, so GetFacilityAsyncTask and the next
						// LoginActivity.onCreate can read the ids.
						storeparentCoId(parentCoId,userId);
					}
					authenticate_code = 4;
				}
			}


		} catch (MalformedURLException e) {
			// Errors are only logged; the code keeps whatever value earlier rows gave it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if(bfr!=null) bfr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return authenticate_code;
	}
	/**
	 * commit writes synchronously, which runs here on the background thread of doInBackground.
	 */
	private void storeparentCoId(String parentCoId,String userId){

		SharedPreferences prefs = loginActivity.getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
		Editor edit=prefs.edit();
		edit.putString(CommonResources.PARENT_CO_ID, parentCoId);
		edit.putString(CommonResources.USER_ID, userId);
		edit.commit();


	}
}
