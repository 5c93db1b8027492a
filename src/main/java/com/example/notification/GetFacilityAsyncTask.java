/*
 * Loads the facilities for the stored parent company and user into two static parallel lists, then
 * starts GetGridDataAsyncTask with component 0 and facility 0. The lists are cleared on each run
 * and share positions: entry i of arrayFacilityID pairs with entry i of arrayFacilityIndex, and a
 * non-empty reply puts an "--- All ---" entry with index 0 first.
 */
package com.example.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.example.compliance.resources.CommonResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFacilityAsyncTask extends AsyncTask<String, Void, ArrayList<String>> {

	public static ArrayList<String> arrayFacilityID = new ArrayList<String>();
	public static List<Integer> arrayFacilityIndex = new ArrayList<Integer>();

	Activity activity;
	public GetFacilityAsyncTask(Activity activity) {
		this.activity=activity;
		
	}

	
	@Override
	protected ArrayList<String> doInBackground(String... params) {
		BufferedReader bfr = null;

		try 
		{
			//To retrieve parent Company ID from Shared Preference
			SharedPreferences prefs = activity.getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			String PCId=prefs.getString(CommonResources.PARENT_CO_ID, null);
			String user =prefs.getString(CommonResources.USER_ID, null);
			// With no stored id the request is skipped and the lists keep their earlier contents;
			// onPostExecute still runs.
			if(PCId!=null){

				URL url = new URL(CommonResources.SERVICE_URL+"/WcfService/GetFacility.svc/?key=" +PCId+"&value="+user);
				URLConnection urlc = url.openConnection();

				// Cleared before reading, so a failed read leaves the lists empty rather than
				// stale.
				arrayFacilityID.clear();
				arrayFacilityIndex.clear();

				bfr = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				JSONObject json = new JSONObject(bfr.readLine());
				JSONArray json_arr = json.getJSONArray("getDataBasedOnFilterResult");
				if(json_arr.length()!=0){
					arrayFacilityID.add("--- All ---");
					arrayFacilityIndex.add(0);
					for(int i=0;i<json_arr.length();i++){
						JSONObject row = json_arr.getJSONObject(i);
						arrayFacilityID.add(row.getString("FacilityID"));
						arrayFacilityIndex.add(row.getInt("FacilityIndex"));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(bfr!=null) bfr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return arrayFacilityID; 
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		// The result is ignored in favor of the static list, and this runs even after an error.
		new GetGridDataAsyncTask(activity,0,0,arrayFacilityID).execute();
	}	


}
