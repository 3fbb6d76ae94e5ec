/*
 * Supplies the rows of the reservations list widget, merged from three sources: reservation passes
 * in the club database, and personal-training and class reservations saved as objects under keys.
 * onCreate builds reminderList once through updateList. getCount and getViewAt then read that
 * list, and onDestroy empties it. Rows keep insertion order, with no sorting: passes first, then
 * personal sessions, then class reservations.
 */
package com.garrorex.garrorex.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.App;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageReminderItem;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LAFWidgetReservationsListViewsFactory implements RemoteViewsService.RemoteViewsFactory {
 
    private static String TAG = "LAF Widget";
    private ArrayList<HomepageReminderItem> widgetItems = new ArrayList<HomepageReminderItem>();
    private Context context;
 
    public LAFWidgetReservationsListViewsFactory(Context context, Intent intent) {
        this.context = context;
    }
 
    ArrayList<HomepageReminderItem> reminderList = new ArrayList<HomepageReminderItem>();
    
    @Override
    public void onCreate() {
        updateList();
    }

    /**
     * Rebuilds reminderList from scratch; clearing it first keeps a second call from duplicating
     * rows. Each item gets a type code and that source's own id: 3 for a pass, 1 for a personal
     * session and 2 for a class reservation.
     */
    private void updateList() {

    	reminderList.clear();
    	
		ReservationPasses passes = new ReservationPasses();
		Util util = new Util();
		
		Calendar goodDate = Calendar.getInstance(Locale.getDefault());

		// Add reservations from pass table.
		passes = new ReservationPasses();
		// Passes are added with no date check, unlike the two saved lists below, so a pass whose
		// time has already gone by still appears.
		if (passes.size() > 0) {

			ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
			clubDBOpenHelper.open();

			for (int i = 0; i < passes.size(); i++) {
				ReservationPass pass = passes.get(i);
				Date d = new Date(pass.time);
				ClassInfo ci = clubDBOpenHelper.getClassByClassID(pass.classID);
				Club club = clubDBOpenHelper.getClubByClubID(pass.clubId);
				reminderList.add(new HomepageReminderItem(d, ci._name + " at " + club.getDescription(), 3, pass.id));
			}

		}
		
		// A null result is skipped, so this source then adds no rows.
		ArrayList<UpcomingReservation> upcomingPersonalReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");

		if (upcomingPersonalReservations != null) {

			for (int i = 0; i < upcomingPersonalReservations.size(); i++) {
				UpcomingReservation res = upcomingPersonalReservations.get(i);
				Date resDate = Lib.ConvertStringToDate(res.StartDateTime);
				// Only reservations starting strictly after the current moment are kept; one
				// starting exactly now is left out.
				if (goodDate.getTimeInMillis() < resDate.getTime()) {
					reminderList.add(new HomepageReminderItem(resDate, "PT with " + res.TrainerName,
                            1, res.AppointmentID));
				}
			}

		}

		ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingCTReservations");
		if (upcomingReservations != null) {

			for (int i = 0; i < upcomingReservations.size(); i++) {
				UpcomingReservation res = upcomingReservations.get(i);
				Date resDate = Lib.ConvertStringToDate(res.StartDateTime);
				if (goodDate.getTimeInMillis() < resDate.getTime()) {
					reminderList.add(new HomepageReminderItem(resDate, "RB at " + res.ClubDescription,
                            2, res.AppointmentID));
				}
			}
		}

    }
 
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }
 
    @Override
    public RemoteViews getViewAt(int position) {
 
        Log.d(TAG, "LAF Widget getViewAt: " + position);
        
    	RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.laf_widget_reminder_row);

        // position must be below getCount(); the list is rebuilt only in onCreate, so it stays
        // fixed while this factory lives.
        HomepageReminderItem item = reminderList.get(position);		
		
		// Both formats use the default locale: a 14:05 start shows as 2:05 PM, and the date as
		// zero-padded month-day-year.
		row.setTextViewText(R.id.laf_widget_ReservationDate, new SimpleDateFormat("MM-dd-yyyy").format(item.date));
		row.setTextViewText(R.id.laf_widget_ReservationTime, new SimpleDateFormat("h:mm a").format(item.date));
		row.setTextViewText(R.id.laf_widget_ReservationName, item.className);
	
        return row;
    }
 
    @Override
    public int getViewTypeCount() {
        return 1;
    }
 
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold steady only while the list order does not
        // change.
        return position;
    }
 
    @Override
    public boolean hasStableIds() {
        return true;
    }
 
    @Override
    public int getCount() {
        return reminderList.size();
    }
 
    @Override
    public void onDestroy() {
    	reminderList.clear();
    }
 
    @Override
    public void onDataSetChanged() {
    }
}
