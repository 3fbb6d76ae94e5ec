/*
 * Widget provider for the reservations list: each instance's list view is bound to
 * LAFWidgetReservationsService, which supplies the rows through a RemoteViewsFactory. Every
 * broadcast it receives first marks the list data of all its instances as changed. It then passes
 * the broadcast on to the normal AppWidgetProvider dispatch.
 */
package com.garrorex.garrorex.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.garrorex.garrorex.R;

public class LAFWidgetReservationsProvider extends AppWidgetProvider {

	private static String TAG = "LAF Widget";
	public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
    public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";
    public static final String UPDATE_ACTION = "com.garrorex.garrorex.widgets.UPDATE_ACTION";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
      
        Log.d(TAG, "LAF Widget Provider.Receive: ");
        
        ComponentName cn = new ComponentName(context, LAFWidgetReservationsProvider.class);
        // This runs for every incoming action, not only updates, so any broadcast makes the host
        // call each factory's onDataSetChanged before it refreshes the rows.
        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.laf_widget_Reminders);

        super.onReceive(context, intent);
    }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) {
	    // update each of the widgets with the remote adapter
		
        Log.d(TAG, "LAF Widget Provider.onUpdate: " + appWidgetIds.length);
        
	    for (int i = 0; i < appWidgetIds.length; ++i) {
	        
	        RemoteViews rv = new RemoteViews(context.getPackageName(),
	                R.layout.laf_widget);
			
	        // Set up the intent that starts the LAFWidgetReservationsService, which will
	        // provide the views for this collection.
	        Intent intent = new Intent(context, LAFWidgetReservationsService.class);
	        // Add the app widget ID to the intent extras.
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	        
	        // setRemoteAdapter hands the service intent to the host, which binds the service to
	        // get a factory that fills R.id.laf_widget_Reminders.
	        rv.setRemoteAdapter(R.id.laf_widget_Reminders, intent);
	        
	        appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		        
	    }
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
