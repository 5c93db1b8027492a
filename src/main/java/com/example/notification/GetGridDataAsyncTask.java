/*
 * Fetches the notification rows for the stored company and user, filtered by component and
 * facility ids, and turns each row into a GridDataObject. onPostExecute decides by caller: from
 * SplashScreen or LoginActivity it starts MainActivity with the rows and facility names and
 * finishes the caller, while from MainActivity it passes the rows to setAdapter. Empty replies and
 * errors show a toast through runOnUiThread and yield an empty or partly filled list.
 */
package com.example.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.compliance.resources.CommonResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGridDataAsyncTask extends AsyncTask<String, Void, ArrayList<GridDataObject>> {

	private Activity mainActivity;
	private int facilityID;
	private int componentID;

	/**
	 * Facility names forwarded to MainActivity as the "adapter" extra; the constructor replaces
	 * this initial list.
	 */
	ArrayList<String> arrayFacilityID = new ArrayList<String>();

	public GetGridDataAsyncTask(final Activity mainActivity,final int componentID,final int facilityID,final ArrayList<String> arrayFacilityID) {
		this.mainActivity=mainActivity;
		this.componentID=componentID;
		this.facilityID=facilityID;
		this.arrayFacilityID=arrayFacilityID;
		// Logs the caller class that onPostExecute branches on.
		Log.i("class", mainActivity.getClass().getCanonicalName());


	}
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected ArrayList<GridDataObject> doInBackground(String... params) {
		BufferedReader bfr = null;
		ArrayList<GridDataObject> gridDataObject=new ArrayList<GridDataObject>();
		try 
		{
			//To retrieve parent Company ID from Shared Preference
			SharedPreferences prefs = mainActivity.getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			String PCId=prefs.getString(CommonResources.PARENT_CO_ID, null);
			String user =prefs.getString(CommonResources.USER_ID, null);
			if(PCId!=null){
				URL url = new URL(CommonResources.SERVICE_URL+"/wcfservice/GetNotificationData.svc/?key="+PCId+"&value="+user+"&component="+componentID+"&facility="+facilityID);
				URLConnection urlc = url.openConnection();
				
				bfr = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				JSONObject json = new JSONObject(bfr.readLine());
				JSONArray json_arr = json.getJSONArray("getDataOnModuleAndFacilityResult");
				if(json_arr.length()==0){
					// Toasts must be shown on the UI thread; the method then falls through to
					// return the empty list.
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mainActivity, "No Data", Toast.LENGTH_SHORT).show();
						}
					});
				}else{

					for(int i =0; i < json_arr.length(); i++){
						JSONObject row = json_arr.getJSONObject(i);
						GridDataObject object=new GridDataObject();
						object.setEventId(row.getInt("EventId"));
						object.setEventName(row.getString("EventName"));
						object.setEventDate(row.getString("EventDate"));
						object.setLocation(row.getString("Location"));
						// Read by AdapterForListItem.isEnabled to decide whether the row is
						// enabled.
						object.setEnablechk(row.getInt("Enablechk"));
						gridDataObject.add(object);
						
					}
					// Returning inside try still runs finally, so the reader is closed.
					return gridDataObject;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Rows parsed before the failure stay in the list returned below.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mainActivity, "Sorry something went wrong!! Please try again", Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			try {
				if(bfr!=null) bfr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gridDataObject;

	}

	@Override
	protected void onPostExecute(ArrayList<GridDataObject> result) {

		// Compares full class names, so these two callers must keep these exact names to reach
		// this branch.
		if(mainActivity.getClass().getName().equalsIgnoreCase("com.example.compliance.login.SplashScreen")
				||mainActivity.getClass().getName().equalsIgnoreCase("com.example.compliance.login.LoginActivity") ){

			Intent i = new Intent(mainActivity,MainActivity.class);
			i.putExtra("GridData", result);
			i.putStringArrayListExtra("adapter", arrayFacilityID);
			mainActivity.startActivity(i);
			// Finishing the caller keeps back from returning to the login or splash screen.
			mainActivity.finish();
		}else if(mainActivity instanceof MainActivity){//a reload from the spinners
			((MainActivity) mainActivity).setAdapter(result);
		}

	}	


}
