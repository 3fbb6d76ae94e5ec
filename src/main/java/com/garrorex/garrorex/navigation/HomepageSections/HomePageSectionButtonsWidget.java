/*
 * Lays out one homepage section as a column or a row of button tiles. The constructors set the
 * section id and the direction, then init casts the context to a FragmentActivity. init also loads
 * the stored zone and customer objects, using an empty customer when none is stored, and then
 * calls draw. draw inflates the buttons layout and asks HomepageLib to create one button-style
 * tile per section item, each wrapped in its own frame.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomePageSectionButtonsWidget extends LinearLayout {
    private Context context;
    int sectionId = 0;
    /**
     * Defaults to true; only the three-argument constructor can set it to false, which gives a
     * horizontal row.
     */
    boolean vertical = true;


    private Lib lib;
    Util util;
    MyZone mz;
    CustomerBasic cust;
    AppUtil appUtil;
    FragmentActivity activity;
    ArrayList<HomePageParameter> homePageParameters;

    public HomePageSectionButtonsWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomePageSectionButtonsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomePageSectionButtonsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public HomePageSectionButtonsWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomePageSectionButtonsWidget(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomePageSectionButtonsWidget(Context context, int sectionId, boolean vertical) {
        super(context);
        this.sectionId = sectionId;
        this.vertical = vertical;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        // LoadObject results are cast directly, so mz may stay null, while a missing customer is
        // replaced below.
        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        if (cust == null) {
            cust = new CustomerBasic();
        }
        // draw runs last, so the sectionId and vertical values set by the constructor before init
        // are already in place.
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_section_buttons, this, true);
        ArrayList<HomePageParameter> homePageParameters = new ArrayList<>();
        HomepageLib homepageLib = new HomepageLib();
        Lib lib = new Lib();
        boolean isLoggedIn = lib.IsUserLoggedIn(context);
        ArrayList<HomepageLib.HomepageItem> homepageItems = homepageLib.getList(sectionId, 0);
        LinearLayout llButtons = (LinearLayout) view.findViewById(R.id.llButtons);
        // When vertical is false, the orientation comes from the inflated layout.
        if (vertical) {
            llButtons.setOrientation(LinearLayout.VERTICAL);
        }

        for (int i = 0; i < homepageItems.size(); i++) {
            FrameLayout fl = new FrameLayout(context);
            LinearLayout.LayoutParams params2;
            if (vertical) {
                params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // Zero width with weight 1 splits the row equally; for example, four items each
                // get a quarter of the width.
                params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params2.width = 0;
                params2.weight = 1.0f;
                fl.setLayoutParams(params2);
            }
            // One tile is made per item, with no position de-duplication and no cap, unlike the
            // bottom navigation bar.
            HomepageTileWidgetBase widget = homepageLib.instanciateWidget(getContext(), homepageItems.get(i), HomepageTileWidgetBase.Style.button);
            fl.addView(widget);
            llButtons.addView(fl);
        }
    }


    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }


}
