/*
 * Wraps the activity's current page in a DrawerLayout whose start drawer lists the items of every
 * section of the drawer page, and closes that drawer on a local broadcast. All the work happens in
 * the constructor: it moves the page into the DrawerLayout, adds the list, fills it through
 * DrawerAdapter, then registers a receiver and lifecycle callbacks that unregister it. It must run
 * after setContentView; otherwise there is no page to move.
 */
package com;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.Lib;
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.navigation.HomepageLib;

import java.util.ArrayList;

/**
 * Puts the app's side drawer on an activity whose content view is already set: the content is
 * moved into a DrawerLayout whose start drawer lists the drawer page's items (App.drawerPageId)
 * as the user may see them. A "com.garrorex.drawer.action.CLOSE" local broadcast closes it.
 */
public class DrawerLib {

    /**
     * Each live DrawerLib registers its own receiver, so one local broadcast with this action
     * closes the drawer of every instance still registered.
     */
    public static final String ACTION_CLOSE = "com.garrorex.drawer.action.CLOSE";

    private Activity activity;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private BroadcastReceiver closeReceiver;

    public DrawerLib(Activity activity) {
        this.activity = activity;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Returning here leaves drawerLayout and drawerList null and registers no receiver.
        if (content == null || content.getChildCount() == 0) return;

        View page = content.getChildAt(0);
        // A view may have only one parent, so the page must leave content before
        // DrawerLayout.addView takes it.
        content.removeView(page);

        drawerLayout = new DrawerLayout(activity);
        // The page gets no gravity, so DrawerLayout treats it as the main content; the list below
        // gets START gravity, which makes it the drawer.
        drawerLayout.addView(page, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        drawerList = new ListView(activity);
        drawerList.setBackgroundColor(Color.WHITE);
        // 280 dp in pixels: at density 2.0 this gives 560; the cast drops any fraction.
        int width = (int) (280 * activity.getResources().getDisplayMetrics().density);
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(drawerList, lp);
        content.addView(drawerLayout);

        drawerList.setAdapter(new DrawerAdapter(activity, getDrawerItems()));

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Once the activity is destroyed, the receiver removes itself and leaves the views
                // alone.
                if (DrawerLib.this.activity.isDestroyed()) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    return;
                }
                drawerLayout.closeDrawers();
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override
            public void onActivityDestroyed(Activity a) {
                // The callbacks are registered on the Application and see every activity, so only
                // this instance's activity triggers the cleanup.
                if (a != DrawerLib.this.activity) return;
                LocalBroadcastManager.getInstance(a).unregisterReceiver(closeReceiver);
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    /**
     * Items keep section order. If any step throws, the items gathered so far are returned,
     * possibly none.
     */
    private ArrayList<HomepageLib.HomepageItem> getDrawerItems() {
        ArrayList<HomepageLib.HomepageItem> items = new ArrayList<HomepageLib.HomepageItem>();
        try {
            HomepageLib hpl = new HomepageLib();
            boolean loggedIn = new Lib().IsUserLoggedIn(App.AppContext());
            ArrayList<HomepageSections> sections = hpl.getHomePageSections(App.drawerPageId, loggedIn);
            for (HomepageSections section : sections) {
                items.addAll(hpl.getList(section.sectionId, 0));
            }
        } catch (Exception e) {
        }
        return items;
    }
}
