/*
 * Shows one homepage section as a grid sized to even out its rows, using a G2GridViewNoScroll.
 * Construction sets the section id and optionally the maximum column count. init then casts the
 * context to a FragmentActivity, loads the stored zone and customer and calls draw. draw fetches
 * the section's items, derives the column count from how many there are and hands them to
 * HomepageSectionGridAdapter.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.g2.lib.G2GridViewNoScroll;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionGridWidgetNoScroll extends LinearLayout {
    private Context context;
    int sectionId = 0;
    /**
     * Upper bound on columns: 5 unless the three-argument constructor sets it, and draw may lower
     * it and store the result back here. It must be positive, because a zero makes the modulo in
     * draw throw ArithmeticException once there are more items than columns.
     */
    int columns = 5;

    private Lib lib;
    Util util;
    MyZone mz;
    CustomerBasic cust;
    AppUtil appUtil;
    FragmentActivity activity;
    ArrayList<HomePageParameter> homePageParameters;

    public HomepageSectionGridWidgetNoScroll(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageSectionGridWidgetNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomepageSectionGridWidgetNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public HomepageSectionGridWidgetNoScroll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageSectionGridWidgetNoScroll(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomepageSectionGridWidgetNoScroll(Context context, int sectionId, int columns) {
        super(context);
        this.sectionId = sectionId;
        this.columns = columns;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The cast needs a FragmentActivity context; with any other context it throws
        // ClassCastException.
        activity = (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        if (cust == null) {
            cust = new CustomerBasic();
        }
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_section_grid_noscroll, this, true);
        ArrayList<HomePageParameter> homePageParameters = new ArrayList<>();
        HomepageLib homepageLib = new HomepageLib();
        Lib lib = new Lib();
        boolean isLoggedIn = lib.IsUserLoggedIn(context);
        ArrayList<HomepageLib.HomepageItem> homepageItems = homepageLib.getList(sectionId, 0);
        G2GridViewNoScroll gridView = (G2GridViewNoScroll) view.findViewById(R.id.gvMain);
        // With few items the full column count is kept, so three items with columns 5 fill one row
        // and leave two columns empty.
        if (homepageItems.size() <= this.columns) {
            gridView.setNumColumns(this.columns);
        } else if (homepageItems.size() % this.columns > 0 ) {
            int rowCount = (homepageItems.size() / this.columns) + 1;//gives the ceil of division operation that needs to be used for row count
            // Spreads the items over the rows needed. For example, 7 items with columns 5 need 2
            // rows, 7 / 2 gives 3, and the remainder 1 raises it to 4, so the rows hold 4 and 3
            // instead of 5 and 2.
            this.columns = homepageItems.size() / rowCount;
            //need to check if all rows are equal, if not then increment column by 1
            if (homepageItems.size() % rowCount > 0) {
                this.columns +=1;
            }
        }
        gridView.setNumColumns(this.columns);
        // Resource id 0 is passed because the adapter inflates its own row layout.
        HomepageSectionGridAdapter adapter = new HomepageSectionGridAdapter(context, 0, homepageItems);
        gridView.setAdapter(adapter);
    }


    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }


}
