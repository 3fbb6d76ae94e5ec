/*
 * Shows one homepage section as a scrolling grid of tiles. Construction stores the section id,
 * then init casts the context to a FragmentActivity. init also loads the stored zone and customer,
 * using an empty customer when none is stored, and calls draw. draw inflates the grid layout,
 * picks a column count from the login state and hands the section's items to
 * HomepageSectionGridAdapter.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionGridWidget extends LinearLayout {
    private Context context;
    /**
     * Stays 0 when the view is built from XML; only the two-argument constructor sets it.
     */
    int sectionId = 0;

    private Lib lib;
    Util util;
    MyZone mz;
    CustomerBasic cust;
    AppUtil appUtil;
    FragmentActivity activity;
    ArrayList<HomePageParameter> homePageParameters;

    public HomepageSectionGridWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageSectionGridWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomepageSectionGridWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public HomepageSectionGridWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageSectionGridWidget(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The cast needs a FragmentActivity context; with any other context it throws
        // ClassCastException here.
        activity = (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        // Replacing a missing customer keeps cust non-null for code that reads it later.
        if (cust == null) {
            cust = new CustomerBasic();
        }
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this widget lets findViewById below find the grid.
        View view = inflater.inflate(R.layout.homepage_section_grid, this, true);
        ArrayList<HomePageParameter> homePageParameters = new ArrayList<>();
        HomepageLib homepageLib = new HomepageLib();
        Lib lib = new Lib();
        boolean isLoggedIn = lib.IsUserLoggedIn(context);
        ArrayList<HomepageLib.HomepageItem> homepageItems = homepageLib.getList(sectionId, 0);
        GridView gridView = (GridView) view.findViewById(R.id.gvMain);
        // Logged-in users get four columns and everyone else gets two; for example, eight items
        // fill two rows when logged in and four rows when not.
        if (isLoggedIn) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(2);
        }
        // Resource id 0 is passed because the adapter inflates its own row layout in getView.
        HomepageSectionGridAdapter adapter = new HomepageSectionGridAdapter(context, 0, homepageItems);
        gridView.setAdapter(adapter);
    }


    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }


}
