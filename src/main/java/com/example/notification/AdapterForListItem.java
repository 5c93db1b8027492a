/*
 * Binds each GridDataObject to a compliance-event row, reusing recycled rows through a ViewHolder
 * stored in the view's tag. How a row looks depends on MainActivity.clickedPosition at its
 * position: 1 shows the completion label with the event's calendar date, while any other value
 * shows the due date with one of two alternating background pairs and resets the event's calendar
 * date to today. Tapping the label opens a DatePickerDialog whose DateSetListener writes the
 * chosen date into the same event and label, and isEnabled reads each event's Enablechk.
 */
package com.example.notification;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinovan.ehs.compliance.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AdapterForListItem extends ArrayAdapter<GridDataObject>{

	private final Activity mainActivity;
	/**
	 * The same list given to super; getView and isEnabled index it directly, so position must be
	 * within its size.
	 */
	private final List<GridDataObject> columns;
	
    /**
     * Caches the four row views so a recycled row needs no findViewById calls.
     */
    private static class ViewHolder {
        public final TextView eventName;
        public final TextView location;
        public final TextView dueDate;
        public TextView datePicker;
     

        public ViewHolder(final TextView eventName,final TextView location,final TextView dueDate,final TextView datePicker) {
            this.eventName = eventName;
            this.location = location;
            this.dueDate = dueDate;
            this.datePicker = datePicker;
          
        }
    }

	
	public AdapterForListItem(final Activity mainActivity,final List<GridDataObject> columns) {
		super(mainActivity, R.layout.list_item_compliance_event, columns);
		this.mainActivity=mainActivity;
		this.columns=columns;		
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		TextView mDateDisplay=null;
		TextView eventName;
		TextView location;
		TextView dueDate;
		if(itemView==null){
			LayoutInflater inflator=mainActivity.getLayoutInflater();
			// Passing false applies the parent's layout params but leaves attaching the row to the
			// list.
			itemView=inflator.inflate(R.layout.list_item_compliance_event, parent, false);
			mDateDisplay = (TextView) itemView.findViewById(R.id.event_calender);
			eventName=(TextView) itemView.findViewById(R.id.eventName);
			location=(TextView) itemView.findViewById(R.id.event_location);
			dueDate=(TextView) itemView.findViewById(R.id.event_dueDate);
			
			ViewHolder viewHolder = new ViewHolder(eventName,location,dueDate,mDateDisplay);
			itemView.setTag(viewHolder);
		}else{
			ViewHolder viewHolder = (ViewHolder) itemView.getTag();
			eventName=viewHolder.eventName;
			location=viewHolder.location;
			dueDate=viewHolder.dueDate;
			mDateDisplay=viewHolder.datePicker;
			
		}
	       
		final GridDataObject event=columns.get(position);
			eventName.setText(Html.fromHtml("<b>"+event.getEventName()+"</b>"));
			// fromHtml turns each br tag into a line break; concatenating the date makes the
			// result a plain String.
			dueDate.setText(Html.fromHtml("Due <br> Date <br>")+event.getEventDate());
			location.setText(Html.fromHtml("<small>"+event.getLocation()+"</small>"));
		
			   // get the current date
		    final Calendar c = Calendar.getInstance();
		    c.add(Calendar.DATE, 0);
		    // Must match the format of the event's calendar date for the comparison below, e.g.
		    // month 3 day 5 gives 03/05 followed by the four-digit year.
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		    final String currentDate= sdf.format(c.getTime());

		   // Current Date Month Day Year
		    final int year = c.get(Calendar.YEAR);
		    // Calendar months start at 0, as DatePickerDialog expects, so no adjustment is made.
		    final int month = c.get(Calendar.MONTH);
		    final int day = c.get(Calendar.DAY_OF_MONTH);
		    
		    // mDateDisplay is assigned in two branches, so the anonymous listener needs this final
		    // copy.
		    final TextView dateDisplay=mDateDisplay;
		 // open a date picker when the date field is clicked
		    mDateDisplay.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	                // The listener is replaced on every bind, so a recycled row's dialog edits the
	                // event now at this position; the dialog opens on today, not on the stored
	                // date.
	                DatePickerDialog dialog = new DatePickerDialog( mainActivity, new DateSetListener(dateDisplay, event), year, month, day);
	                dialog.show();
		    		
	            }
	        });

		    // clickedPosition must be at least as long as the list; a value of 1 selects the
		    // completed look.
		    if(MainActivity.clickedPosition[position]==1){
		    	if(event.getCalenderDate().equalsIgnoreCase(currentDate)){
		    		
		    		mDateDisplay.setText(Html.fromHtml("Completed <br> Today <br>" +"<font color=\"blue\">"+ event.getCalenderDate()+"</font>"));
		    	}else{
		    		mDateDisplay.setText(Html.fromHtml("Completed <br> On <br>" +"<font color=\"blue\">"+ event.getCalenderDate()+"</font>"));
		    	}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventName.getLayoutParams();
				// addRule replaces an earlier LEFT_OF rule, so recycled rows switch their anchor
				// between the date label and the due date cleanly.
				params.addRule(RelativeLayout.LEFT_OF, R.id.event_calender);
				RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) location.getLayoutParams();
				paramsL.addRule(RelativeLayout.LEFT_OF, R.id.event_calender);
				itemView.setBackgroundColor(Color.parseColor("#00a651"));
				mDateDisplay.setVisibility(View.VISIBLE);
				dueDate.setVisibility(View.GONE);
		    }else{
		    	// The even and odd branches differ only in their two background colors, which
		    	// gives alternating rows.
		    	if (position % 2 == 0) {
		    		mDateDisplay.setVisibility(View.GONE);
		    		dueDate.setVisibility(View.VISIBLE);
		    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventName.getLayoutParams();
		    		params.addRule(RelativeLayout.LEFT_OF, R.id.event_dueDate);
		    		RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) location.getLayoutParams();
		    		paramsL.addRule(RelativeLayout.LEFT_OF, R.id.event_dueDate);
		    		// An uncompleted event's date is reset to today on every bind, and the hidden
		    		// label is prepared with it for when the row is marked.
		    		event.setCalenderDate(currentDate);
		    		mDateDisplay.setText(Html.fromHtml("Completed <br> Today <br>"+"<font color=\"blue\">"+currentDate+"</font>"));
		    		dueDate.setBackgroundColor(Color.parseColor("#c15359"));
		    		itemView.setBackgroundColor(Color.parseColor("#ba4046"));
		    	}else{
		    		mDateDisplay.setVisibility(View.GONE);
		    		dueDate.setVisibility(View.VISIBLE);
		    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventName.getLayoutParams();
		    		params.addRule(RelativeLayout.LEFT_OF, R.id.event_dueDate);
		    		RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) location.getLayoutParams();
		    		paramsL.addRule(RelativeLayout.LEFT_OF, R.id.event_dueDate);
		    		event.setCalenderDate(currentDate);
		    		mDateDisplay.setText(Html.fromHtml("Completed <br> Today <br>"+"<font color=\"blue\">"+currentDate+"</font>"));
		    		dueDate.setBackgroundColor(Color.parseColor("#9f4d52"));
		    		itemView.setBackgroundColor(Color.parseColor("#94393e"));
		    	}

		    }
		return itemView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	// Show if row is enabled or disabled
	@Override
	public boolean isEnabled(int position) {
		final GridDataObject event=columns.get(position);
		// An Enablechk of 0 enables the row; any other value disables it, and areAllItemsEnabled
		// returning false makes the list ask here.
		return event.getEnablechk()==0;
	}
	
	// Inner class for Date Picker in Date field
	class DateSetListener implements DatePickerDialog.OnDateSetListener{
		TextView tv;
		GridDataObject event;
		public DateSetListener(TextView datePicker,GridDataObject event) {
			tv=datePicker;
			this.event=event;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			final Calendar c = Calendar.getInstance();
			// set changes only the date fields; the time of day stays current, but only the date
			// is formatted.
			c.set(year,monthOfYear, dayOfMonth );
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			String formDate= sdf.format(c.getTime());
			// Writes into the same object held in the adapter's list, so later binds see the
			// choice unless the row is uncompleted, where getView resets it to today.
			event.setCalenderDate(formDate);
			tv.setText(Html.fromHtml("Completed <br> On <br>" +"<font color=\"blue\">"+ formDate+"</font>"));
		}
	}
}
