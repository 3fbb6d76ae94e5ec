/*
 * Builds the settings screen. It has calendar-reminder checkboxes, a calendar picker, a
 * reminder-time picker, a search-distance slider, and buttons to save, log out, and create or
 * manage a PIN. onCreateView loads the device calendars and the stored UserPreferences and sets
 * the controls from them. When no calendar is stored, it picks one whose name contains gmail.com.
 * Save_Click builds new preferences from the controls, saves them and finishes the activity.
 */
package com.garrorex.garrorex.settings;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.login.DigitPinCreateActivityStep1;
import com.garrorex.garrorex.login.DigitPinLoginActivity2;
import com.garrorex.garrorex.myzone.MyZoneActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragment extends Fragment {
    
	Button btnMyZone;
	Button btnManagepin;
	BaseActivity base;
	Lib lib;
	int searchDistance;
	private boolean hasPin;
    CheckBox classes;
    CheckBox pt;
    CheckBox reservations;
    Spinner calendar;
    Spinner time;
    TextView distanceText;
	/**
	 * Device calendars loaded in onCreateView; their ids back the calendar spinner, position for
	 * position, through calendarList.
	 */
	ArrayList<CalendarLib.Calendar>calendars=new ArrayList<CalendarLib.Calendar>();
	/**
	 * Calendar names in the same order as calendars, so one spinner position indexes both lists.
	 */
	ArrayList<String>calendarList=new ArrayList<String>();
	/**
	 * Labels for the reminder spinner. Each index matches the minute value in times at the same
	 * index.
	 */
	ArrayList<String>timeList=new ArrayList<String>(Arrays.asList("None","5 minutes before","15 minutes before","30 minutes before","1 hour before","2 hours before","1 day before"));
	/**
	 * Reminder offsets in minutes, e.g. 60 for one hour and 1440 for one day.
	 */
	int[]times={0,5,15,30,60,120,1440};
	private Util util;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity) getActivity();
        lib = new Lib();
        util = new Util();
        // Retained across configuration changes, so fields such as calendarList survive a rotation
        // while the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(false);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderIcon(R.drawable.ic_launcher);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    	View v = inflater.inflate(R.layout.settings_fragment, container, false);
    	// Refreshed here because a retained fragment can be attached to a new activity after
    	// rotation without onCreate running again.
    	base = (BaseActivity) getActivity();
    	base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_Settings));
        	
    	//////////calendar reminder/////////////////////
    	classes=(CheckBox)v.findViewById(R.id.chkClasses);
    	pt=(CheckBox)v.findViewById(R.id.chkPersonalTraining);
    	reservations=(CheckBox)v.findViewById(R.id.chkReseverations);
    	calendar=(Spinner)v.findViewById(R.id.selCalendar);
    	time=(Spinner)v.findViewById(R.id.selReminderTime);
    	
		CalendarLib c =new CalendarLib();
		calendars=c.CalanderList(base);

        // Filled only while empty, because the retained fragment keeps this list across view
        // rebuilds; without the check a rotation would append the names again.
        if (calendarList.size() == 0) {
            for (int idx = 0; idx < calendars.size(); idx++) {
                calendarList.add(calendars.get(idx).name);
            }
        }
        

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, calendarList);
        calendar.setAdapter(arrayAdapter);
    	
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, timeList);
        time.setAdapter(arrayAdapter1);
        

    	/////////////////////////////////////////////////
    	   final Button btnSave = (Button) v.findViewById(R.id.btnSave);
    	   btnSave.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
			       Save_Click();
			   }
    	   });
    	
    	   final Button btnLogOff = (Button) v.findViewById(R.id.btnLogOff);
    	   btnLogOff.setOnClickListener(new View.OnClickListener() {
	   		   public void onClick(View v) {
			       String message = "Are you sure you want to log out?";
			       FragmentManager fm = getActivity().getSupportFragmentManager();
			       SettingsDialogFragment dialog = SettingsDialogFragment.newInstance(message);
			       // The message text also serves as the fragment tag.
			       dialog.show(fm, message.toString());
	   		   }
    	   });
		
           btnManagepin = (Button)v.findViewById(R.id.btnManagepin);
    	   		
    	   // The label reflects whether a PIN object is stored when the view is built. The click
    	   // handler checks again, so it acts on the state at click time.
    	   if(HasPin()){
    		   btnManagepin.setText("Manage PIN");
    	   }else{
    		   btnManagepin.setText("Create PIN");
    	   }
    	   
           btnManagepin.setOnClickListener(new View.OnClickListener(){
  	   		   public void onClick(View v){
  	   			   if(HasPin()){
  	   				Intent i;
  	   				i = new Intent(getActivity(), DigitPinLoginActivity2.class);
  	   				i.putExtra("pinlogin", "managepin");//pinlogin indicates where the user coming from. its value is "managepin" here.
  	   				startActivity(i);
  	   			   }else{
  	   				Intent i;
  	   				i = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
  	   				startActivity(i);
  	   			   }
  	   		   }
           });
           
		   
		   distanceText = (TextView) v.findViewById(R.id.textView_distance);	   
 	       SeekBar seekbar = (SeekBar) v.findViewById(R.id.seekBar_distance);
 	       
 	       // The bar runs from 0 to 50 miles, and the listener pushes any value under 5 back up to
 	       // 5.
 	       seekbar.setMax(50);
 	       seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

 	           @Override
 	           public void onStopTrackingTouch(SeekBar seekBar) {}

 	           @Override
 	           public void onStartTrackingTouch(SeekBar seekBar) {}

 	           @Override
 	           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     	            // Example: dragging to 3 sets progress to 5 and calls setProgress(5). That
     	            // fires this listener again with 5, so the label reads "5 mi.".
     	            if (progress < 5) {
     	            	progress = 5;
     	            	seekBar.setProgress(progress);
     	            }
 	        	   	 
     	            distanceText.setText(new StringBuilder(String.valueOf(progress)).append(" mi.").toString());
     	            // Holds the last value shown until Save_Click copies it into the preferences.
     	            searchDistance = progress;
 	           }
 	       });

 	      
        	AppUtil u = new AppUtil();
        	UserPreferences p = u.GetUserPreferences(base);
        	
        	// Boxes are only ever checked here, so a false preference leaves each box in its
        	// layout's default state.
        	if(p.addReminderForClass)
        		classes.setChecked(true);
        	if(p.addReminderForPT)
        	    pt.setChecked(true);
        	if(p.addReminderForCourt)
        		reservations.setChecked(true);
        	
        	// A calendarId of 0 counts as unset. The first calendar whose name contains gmail.com
        	// is chosen and saved at once; if none matches, the id stays 0.
        	if(p.calendarId==0){
        		for(int idx = 0; idx < calendars.size(); idx++){
        		if(calendars.get(idx).name.toLowerCase().contains("gmail.com")){
        			p.calendarId=calendars.get(idx).id;
            		u.SaveUserPreferences(base, p);
            		break;
        			}
        		}
        	}
        	
            // Selects the spinner row whose calendar id matches the stored one. If none matches,
            // the spinner keeps its default row.
            for(int idx = 0; idx < calendars.size(); idx++){
            	if(p.calendarId==calendars.get(idx).id){
            		calendar.setSelection(idx);
            		break;
            	}
        	}
            
            // Picks the row whose minute value equals the stored one, e.g. 120 selects "2 hours
            // before". The values in times are distinct, so at most one row matches.
            for(int idx = 0; idx < times.length; idx++){
            	if(p.calendarReminderTime==times[idx]){
            		time.setSelection(idx);
            	}
        	}

           searchDistance = p.searchRadious;
 	      // setProgress calls the listener only when the value changes, so the label is also set
 	      // explicitly on the next step.
 	      seekbar.setProgress(searchDistance);
 	      distanceText.setText(new StringBuilder(String.valueOf(Integer.toString(searchDistance))).append(" mi.").toString());
 
        return v;
    }
    
    /**
     * Reports whether a DigitPin object is stored under 4-digitpin, and records the answer in
     * hasPin as well.
     */
    private boolean HasPin(){
    	hasPin = false;
     	//if DigitPin obj exist, set true
    	DigitPin pin = (DigitPin)util.LoadObject(getActivity(), "4-digitpin");	
    	
    		if(pin != null)
    		   hasPin = true;
    	
    	return hasPin;
    }
     
    private void GoToMyZone(){
       Intent i;
 	   i = new Intent(getActivity(), MyZoneActivity.class);
 	   startActivity(i);
    }
    
    private void Save_Click(){
    	AppUtil u = new AppUtil();
    	// A fresh object is filled rather than the stored one, so any field not assigned here
    	// keeps the new object's default value.
    	UserPreferences p = new UserPreferences();
    	
    	p.addReminderForClass=classes.isChecked();
    	p.addReminderForPT=pt.isChecked();
    	p.addReminderForCourt=reservations.isChecked();
    	p.searchRadious=searchDistance;
    	
    	
		if(classes.isChecked()){
			App.TrackEvent(getResources().getString(R.string.event_cat_setting),"Calendar Reminders","CalRem_Classes");
		}
		if(pt.isChecked()){
			App.TrackEvent(getResources().getString(R.string.event_cat_setting),"Calendar Reminders","CalRem_PT");
		}
		if(reservations.isChecked()){
			App.TrackEvent(getResources().getString(R.string.event_cat_setting),"Calendar Reminders","CalRem_CourtRes");
		}
    	
  		// With no calendars the spinner has no rows, so calendarId keeps the new object's default.
  		if (calendars.size() > 0) {
    			 int idx = calendar.getSelectedItemPosition();
    			 p.calendarId = calendars.get(idx).id;
  		}
 

  		// times has one entry per timeList row, so the selected position indexes it directly; e.g.
  		// position 3 stores 30.
  		int idx = time.getSelectedItemPosition();
  		p.calendarReminderTime=times[idx];
  		
    	u.SaveUserPreferences(base, p);
    	// finish only schedules the screen to close, so the save event below is still tracked.
    	base.finish();
    	
		App.TrackEvent(getResources().getString(R.string.event_cat_setting),"Calendar Reminders","CalRem_Save");
    }
    
}
