/*
 * Shows a multi-select list of grid rows, first filled from the launching intent's "GridData"
 * extra and later reloaded by GetGridDataAsyncTask whenever either spinner changes. The two
 * spinners store a component ID and a facility ID in shared preferences, and populateGridDataNew
 * reads both back, so those preferences are the state shared between selecting and loading.
 * Tapping a row switches its look and records the choice in the static clickedPosition array. The
 * save action gathers checked rows for SaveCheckedDataAsync, which reads the static fields and
 * calls removeItemFromList with per-position results.
 */
package com.example.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovan.ehs.compliance.R;
import com.example.compliance.login.LoginActivity;
import com.example.compliance.resources.CommonResources;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {

	private  ListView listView = null;
    private AdapterForListItem adapter;
    private GetGridDataAsyncTask gridTask;
    /**
     * Preference keys under which the spinners store the chosen IDs for populateGridDataNew to
     * read.
     */
    public final static String  COMPONENT_ID="com.example.connecttomsds.MYPREFS.COMPONENT";
    public final static String  FACILITY_ID="com.example.connecttomsds.MYPREFS.FACILITY";
    /**
     * One entry per row of the current list: 1 when a click left the row activated, otherwise 0.
     * setAdapter replaces the array on each reload, and SaveCheckedDataAsync compares references
     * to notice that.
     */
    static int[] clickedPosition;
    /**
     * Row count of the last list given to setAdapter; SaveCheckedDataAsync sizes its result array
     * from it.
     */
    static int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_notification);
		listView = (ListView)findViewById(R.id.listEvent);
		// The intent's rows are shown first; later spinner selections replace them through
		// populateGridDataNew.
		populateGridData();
        populateFirstSpinner();
      	populateSecondSpinner();
	}
	
	private void populateFirstSpinner(){

        Spinner firstspinner = (Spinner)findViewById(R.id.spinner_first);
        List<String> list = new ArrayList<String>();
        list.add("--- All ---");
        list.add("Compliance");
        list.add("Training");
        list.add("Inspection");
        list.add("CAPA");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.xml.my_spinner_textview, list);
        dataAdapter.setDropDownViewResource(R.xml.my_spinner_textview);
        firstspinner.setAdapter(dataAdapter);
        firstspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				String selectedItem = parent.getItemAtPosition(pos).toString();
				int componentID;
				
				// The switch matches the label text added above, so a renamed label falls to the
				// default and acts like "--- All ---" with ID 0. Example: picking "Training"
				// stores 202 and reloads.
				switch(selectedItem){
					case "Compliance":
						componentID=946;
						break;
					case "Training":
						componentID=202;
						break;
					case "Inspection":
						componentID=3718;
						break;
					case "CAPA":
						componentID=3107;
						break;
					case "--- All ---":
						componentID=0;
						break;
					default:
						componentID=0;
						break;
				}
				SharedPreferences prefs = getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
				// commit returns after the write, so populateGridDataNew reads the new ID.
				prefs.edit().putInt(COMPONENT_ID, componentID).commit();
				populateGridDataNew();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void populateSecondSpinner(){
		
		Spinner secondSpinner = (Spinner)findViewById(R.id.spinner_second);
		// Facility labels come from the intent's "adapter" extra.
		ArrayList<String> arrayFacilityIndex = getIntent().getStringArrayListExtra("adapter");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.xml.my_spinner_textview, arrayFacilityIndex);
		dataAdapter.setDropDownViewResource(R.xml.my_spinner_textview);
		secondSpinner.setAdapter(dataAdapter);
		secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				SharedPreferences prefs = getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
				// The position is mapped through GetFacilityAsyncTask.arrayFacilityIndex, so that
				// list must line up index for index with the labels; picking the third label
				// stores arrayFacilityIndex.get(2).
				prefs.edit().putInt(FACILITY_ID, GetFacilityAsyncTask.arrayFacilityIndex.get(position)).commit();
				populateGridDataNew();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
	
	public void populateGridData(){
		ArrayList<GridDataObject> griddata = (ArrayList<GridDataObject>) getIntent().getSerializableExtra("GridData");
		setAdapter(griddata);
	}
	
	/**
	 * Both IDs default to 0 until a spinner has stored one. The task sets the list when it
	 * finishes, and a newer load cancels the one before it, so an older answer can't replace a
	 * newer one. From Honeycomb on, the thread pool is used so this load does not queue
	 * behind other tasks on the serial executor.
	 */
	private void populateGridDataNew(){
		
		SharedPreferences prefs = getSharedPreferences(CommonResources.SHARED_PREFERENCE, Context.MODE_PRIVATE);
		int componentID = prefs.getInt(COMPONENT_ID, 0);
		int facilityID = prefs.getInt(FACILITY_ID, 0);
		
		// cancel(false) does not interrupt a running load; it only marks the task canceled.
		if(gridTask!=null) gridTask.cancel(false);
		gridTask = new GetGridDataAsyncTask(this, componentID, facilityID, null);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				gridTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
			else{
			gridTask.execute();
			}
	}
	
	/**
	 * Each call replaces size and clickedPosition with a zeroed array for the new rows, so a save
	 * task built earlier still holds the old array.
	 */
	void setAdapter(final ArrayList<GridDataObject> griddata){
		size=griddata.size();
		clickedPosition=new int[size];
		adapter = new AdapterForListItem(this, griddata);
        listView.setAdapter(adapter);
        // Multiple-choice mode makes the ListView track checked positions, which saveCheckedDate
        // reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView DueDateText = (TextView)view.findViewById(R.id.event_dueDate);
				TextView calender = (TextView)view.findViewById(R.id.event_calender);
				TextView eventName = (TextView)view.findViewById(R.id.eventName);
				TextView location = (TextView)view.findViewById(R.id.event_location);
				// Branches on the row's activated state: rows not activated get the due-date look,
				// shaded by even or odd position, and record 0; activated rows get the calendar
				// look and record 1. Example: tapping row 3 while not activated takes the odd
				// branch.
				if(!view.isActivated() && position % 2==0){
					DueDateText.setVisibility(View.VISIBLE);
					calender.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams paramsEventName = (RelativeLayout.LayoutParams)eventName.getLayoutParams();
					// Name and location are anchored left of whichever right-hand view is shown.
					paramsEventName.addRule(RelativeLayout.LEFT_OF,R.id.event_dueDate);
					RelativeLayout.LayoutParams paramsLocation = (RelativeLayout.LayoutParams)location.getLayoutParams();
					paramsLocation.addRule(RelativeLayout.LEFT_OF,R.id.event_dueDate);
					DueDateText.setBackgroundColor(Color.parseColor("#c15359"));
					view.setBackgroundColor(Color.parseColor("#ba4046"));
					clickedPosition[position]=0; 
				}
				else if(!view.isActivated() && position % 2!=0){
					DueDateText.setVisibility(View.VISIBLE);
					calender.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams paramsEventName = (RelativeLayout.LayoutParams)eventName.getLayoutParams();
					paramsEventName.addRule(RelativeLayout.LEFT_OF,R.id.event_dueDate);
					RelativeLayout.LayoutParams paramsLocation = (RelativeLayout.LayoutParams)location.getLayoutParams();
					paramsLocation.addRule(RelativeLayout.LEFT_OF,R.id.event_dueDate);
					DueDateText.setBackgroundColor(Color.parseColor("#9f4d52"));
					view.setBackgroundColor(Color.parseColor("#94393e"));
					clickedPosition[position]=0;
				}
				
				else if(view.isActivated()){
					DueDateText.setVisibility(View.GONE);
					calender.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams paramsEventName = (RelativeLayout.LayoutParams)eventName.getLayoutParams();
					paramsEventName.addRule(RelativeLayout.LEFT_OF,R.id.event_calender);
					RelativeLayout.LayoutParams paramsLocation = (RelativeLayout.LayoutParams)location.getLayoutParams();
					paramsLocation.addRule(RelativeLayout.LEFT_OF,R.id.event_calender);
					calender.setBackgroundColor(Color.parseColor("#00a651"));
					view.setBackgroundColor(Color.parseColor("#00a651"));
					clickedPosition[position]=1;
				}
		}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compliance_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays true for the two handled items; other items go to the superclass.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.action_save:
               // Saving runs only when at least one row is checked. The task removes the saved
               // rows when it finishes.
               if(listView.getCheckedItemCount()!=0) {
				(new SaveCheckedDataAsync(this, saveCheckedDate())).execute();
			}
               else
               Toast.makeText(this,"No items selected!! Please select an item to save", Toast.LENGTH_SHORT).show();
			break;
         case R.id.action_log_out:
		    SharedPreferences prefs = getSharedPreferences(CommonResources.SHARED_PREFERENCE, MODE_PRIVATE);
		    // Clears both IDs that SaveCheckedDataAsync needs; with either one null it sends no
		    // request.
		    prefs.edit().putString(CommonResources.PARENT_CO_ID, null).commit();
        	prefs.edit().putString(CommonResources.USER_ID, null).commit();
          	Intent intent = new Intent(this, LoginActivity.class);
          	// Opens the login screen without finishing this activity.
          	startActivity(intent);
		    break;	
		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	/**
	 * Walks every adapter position and keeps the checked ones with their calendar date, event ID
	 * and position. Example: rows 0 and 2 checked give two entries with positions 0 and 2, which
	 * index the save task's result array.
	 */
	private List<CompletedDateAndEventID> saveCheckedDate(){
		
		List<CompletedDateAndEventID> checkedEvents = new ArrayList<>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Positions never checked read as false from the sparse array.
			if (checked.get(i)) {
				String completedDate=adapter.getItem(i).getCalenderDate();
					Integer eventID = adapter.getItem(i).getEventId();
					checkedEvents.add(new CompletedDateAndEventID(completedDate, eventID, i));
				}
		}
		return checkedEvents;
	}
	
	/**
	 * success is indexed by list position and 1 marks a saved row. Walking from the end means each
	 * removal shifts only rows already visited. Example: {1,0,1} removes index 2, then 0, leaving
	 * the former row 1.
	 */
	void removeItemFromList(int[] success) {
		for (int i = success.length-1; i >=0; i--) {
			if (success[i] == 1) {
				// Checked positions would point at shifted rows after a removal, so choices are
				// cleared.
				listView.clearChoices();
				clickedPosition[i]=0;
				adapter.remove(adapter.getItem(i));
			}
			
		}
		// Refreshes the list once after all removals.
		adapter.notifyDataSetChanged();	
		}

	/**
	 * One checked row's completed date, event ID and list position; the position links a save
	 * result back to its row.
	 */
	public class CompletedDateAndEventID {

		String completedDate;
		Integer eventID;
		int position;

		public CompletedDateAndEventID(String completedDate, Integer eventID,
				int position) {
			this.completedDate = completedDate;
			this.eventID = eventID;
			this.position = position;
		}

		public String getCompletedDate() {
			return completedDate;
		}

		public void setCompletedDate(String completedDate) {
			this.completedDate = completedDate;
		}

		public Integer getEventID() {
			return eventID;
		}

		public void setEventID(Integer eventID) {
			this.eventID = eventID;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}
	
	@Override
	public void onBackPressed() {
			
		// Back opens the home screen instead of finishing this activity, which stays in its task.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
	}
}
