/*
 * Home-screen widget provider whose update pass makes a tap on each instance's logged-in view open
 * LAFCheckinWidgetPopupActivity, with fromWidget set. The static update() lets other code request
 * a refresh without a provider instance. It collects the instance ids registered for LAFWidget and
 * broadcasts an update action carrying them, both system-wide and through LocalBroadcastManager.
 */
package com.garrorex.garrorex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.garrorex.R;

public class LAFWidgetCheckIn extends AppWidgetProvider {

	private static String TAG = "LAF Widget - Check in Widget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.laf_checkin_widget);

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Bundle widgetInfo = appWidgetManager.getAppWidgetOptions(appWidgetId);
			widgetInfo.getInt("semAppWidgetRowSpan");
			
			Intent pInt = new Intent(context, LAFCheckinWidgetPopupActivity.class);
			// NEW_TASK is needed because a receiver's context has no task to start an activity in;
			// CLEAR_TASK and NO_HISTORY start the popup fresh and keep it off the back stack.
			pInt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_FROM_BACKGROUND);
			pInt.putExtra("fromWidget", true);

			// Setting Pending Intent so the intent is used on click
			views.setOnClickPendingIntent(R.id.laf_checkin_widget_LoggedIn, PendingIntent
					.getActivity(context, 0, pInt, PendingIntent.FLAG_IMMUTABLE));


			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	public static void update() {
       
        // App.AppContext() supplies the context, so update() can be called from anywhere without a
        // Context argument.
        Context context = App.AppContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(App.AppContext());
        ComponentName widgetComponent = new ComponentName(App.AppContext(), LAFWidget.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

        Intent intent = new Intent(context, LAFWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        intent.putExtra("com.garrorex.garrorex.widget.EXTRA_ITEM", "Internal Update");
        context.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
}
