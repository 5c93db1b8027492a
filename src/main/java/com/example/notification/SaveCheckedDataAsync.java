/*
 * Sends each checked row to the notification update service on a background thread and returns an
 * int array indexed by list position, where 1 marks a saved row. Each request carries the parent
 * company ID and user ID from shared preferences. doInBackground stops at the first reply other
 * than 1 and shows a toast on the UI thread. onPostExecute hands the results to
 * MainActivity.removeItemFromList only if the list was not reloaded in the meantime, then decides
 * whether to show the success toast.
 */
package com.example.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.example.compliance.resources.CommonResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCheckedDataAsync extends AsyncTask<Void, Void, int[]> {

	/**
	 * Entries stay 0 for rows never sent or whose request threw.
	 */
	int[] successList;
	/** Re-created by each reload of the list, so it tells whether the positions still fit. */
	int[] rows = MainActivity.clickedPosition;
	List<MainActivity.CompletedDateAndEventID> completeDateAndEventID;
	ActionBarActivity mainActivity;

	public SaveCheckedDataAsync(ActionBarActivity mainActivity,
			List<MainActivity.CompletedDateAndEventID> completeDateAndEventID) {
		this.completeDateAndEventID = completeDateAndEventID;
		successList = new int[MainActivity.size];
		this.mainActivity = mainActivity;
	}

	@Override
	protected int[] doInBackground(Void... params) {

		SharedPreferences prefs = mainActivity.getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String parentCoId = prefs.getString(CommonResources.PARENT_CO_ID, null);
        String userId = prefs.getString(CommonResources.USER_ID, null);
		for (int i = 0; i < completeDateAndEventID.size(); i++) {

			MainActivity.CompletedDateAndEventID selectedObject = completeDateAndEventID
					.get(i);

			// Without both IDs no request is sent and the row's entry stays 0.
			if (selectedObject != null && parentCoId!=null && userId!=null) {
				BufferedReader bfr = null;
				try {
					// The query passes the completed date as value and the event ID as id.
					URL url = new URL(CommonResources.NOTIFICATION_SERVICE_URL+"/NotificationService/UpdateNotifications.svc/?key="+ parentCoId + "&value="
									+ selectedObject.getCompletedDate() + "&id="+ selectedObject.getEventID() + "&user=" + userId);
					URLConnection urlc = url.openConnection();
					bfr = new BufferedReader(
							new InputStreamReader(urlc.getInputStream()));
					// Only the first line of the reply is parsed as a JSON object.
					JSONObject jsonObject = new JSONObject(bfr.readLine());
					int value = jsonObject.getInt("UpdateNotificationsMethodResult");
					
					// Any result other than 1 is stored, a toast is shown on the UI thread, and
					// the loop ends, so later rows are never sent.
					if(value!=1)
					{
						successList[selectedObject.getPosition()] = value;
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
                                        mainActivity,
										"Sorry something went wrong!! Displayed events could not be saved",
										Toast.LENGTH_LONG).show();
							}
						});
						return successList;
					}
					successList[selectedObject.getPosition()] = value;
					}catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					try {
						// The reader is closed in every case once it has been opened.
						if(bfr!=null) bfr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return successList;
	}

	/** Removes the saved rows; "SAVED" shows only when every checked row was saved. */
	@Override
	protected void onPostExecute(int[] success) {
		if (rows == MainActivity.clickedPosition)
			((MainActivity) mainActivity).removeItemFromList(success);
		// Example: with two checked rows, one answered 1 and one that threw, the saved row is
		// removed but no toast appears.
		for (MainActivity.CompletedDateAndEventID checked : completeDateAndEventID) {
			if (success[checked.getPosition()] != 1)
				return;
		}
		Toast.makeText(mainActivity,"SAVED", Toast.LENGTH_SHORT).show();
	}
}
