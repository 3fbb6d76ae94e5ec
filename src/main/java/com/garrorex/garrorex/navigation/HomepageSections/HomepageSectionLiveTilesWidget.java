/*
 * Builds a vertical list of home page cards from a saved list of widget ids. Every constructor
 * ends in init, which loads the stored zone and customer objects and calls draw. draw inflates the
 * section layout into this view, fills the RecyclerView through HomepageSectionLiveTilesAdapter,
 * and then reads the zone's feature switches into boolean fields. All of this runs once, during
 * construction, so a change to the saved list only shows in a newly built widget.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionLiveTilesWidget extends LinearLayout {

    private Context context;
    FragmentActivity activity; AppUtil appUtil; private Lib lib; Util util;
    MyZone mz; CustomerBasic cust;
    /**
     * Only the (Context, int) constructor sets this. It is assigned before init runs, so anything
     * init reaches already sees the value.
     */
    int sectionId = 0;

    RecyclerView lvCards;

    ArrayList<HomePageParameter> homePageParameters;

    boolean HasCourts;
    /**
     * Each flag stays false unless getFeatureFlags finds a stored zone whose matching field is
     * exactly 1; any other value, such as 2 or -1, also leaves it false.
     */
    boolean
            IsHITAvailable=false,
            IsHotYogaAvailable=false,
            IsPilatesAvailable=false,
            IsStretchAvailable=false,
            IsGroupTrainingAvailable=false,
            IsNCFITAvailable=false,
            IsPTVideosEnabled;

    public HomepageSectionLiveTilesWidget(Context context)
    {
        super(context);
        init(context, null);
    }
    public HomepageSectionLiveTilesWidget(Context context, int sectionId)
    {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomepageSectionLiveTilesWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }

    public HomepageSectionLiveTilesWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageSectionLiveTilesWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The hosting context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException, and the widget cannot be built.
        activity =  (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        mz = (MyZone)util.LoadObject(context,"myzone");
        cust = (CustomerBasic)util.LoadObject(context,"CustomerBasic");
        // A missing stored customer is replaced by an empty one so later reads of cust need no
        // null check, while mz may still be null until getFeatureFlags runs.
        if (cust==null) cust = new CustomerBasic();
        draw();
    }
    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this widget itself, so findViewById below
        // searches the freshly inflated children.
        View view = inflater.inflate(R.layout.homepage_section_livetiles, this, true);

        lvCards = view.findViewById(R.id.lvCards);
        setupItemsShow();
        getFeatureFlags();
    }
    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
    private void setupItemsShow() {
        ArrayList<NavigationEnums.HomePageWidgets> homePageWidgets = new ArrayList<>();
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", activity.MODE_PRIVATE);
        // A comma-separated list of HomePageWidgets ordinals, defaulting to "5,3,4". List order is
        // card order. An empty string, saved when every tile was removed, splits to one empty
        // entry, which is skipped.
        String liveTilesItems = prefs.getString("LiveTilesItems", "5,3,4");
        String[] itemsList = liveTilesItems.split(",");
        for (int i = 0; i < itemsList.length; i++) {
            if (itemsList[i].isEmpty()) continue;
            // A non-numeric entry such as "5,x" or " 3" makes parseInt throw
            // NumberFormatException, which is not caught, so construction fails. A number matching
            // none of the branches below, such as 99, is dropped without a card.
            int id = Integer.parseInt(itemsList[i]);
            // Ids are compared with enum ordinals, so reordering HomePageWidgets changes what
            // saved strings mean; a repeated id such as "3,3" adds the same widget twice.
            if (id == NavigationEnums.HomePageWidgets.Reminders.ordinal()) homePageWidgets.add(NavigationEnums.HomePageWidgets.Reminders);
            else if (id == NavigationEnums.HomePageWidgets.Messages.ordinal()) homePageWidgets.add(NavigationEnums.HomePageWidgets.Messages);
            else if (id == NavigationEnums.HomePageWidgets.NearByClasses.ordinal()) homePageWidgets.add(NavigationEnums.HomePageWidgets.NearByClasses);
            else if (id == NavigationEnums.HomePageWidgets.NearByClubs.ordinal()) homePageWidgets.add(NavigationEnums.HomePageWidgets.NearByClubs);
            else if (id == NavigationEnums.HomePageWidgets.CheckinHistory.ordinal()) homePageWidgets.add(NavigationEnums.HomePageWidgets.CheckinHistory);
        }
        HomepageSectionLiveTilesAdapter adapter = new HomepageSectionLiveTilesAdapter(context, homePageWidgets);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        lvCards.setLayoutManager(layoutManager);
        lvCards.setAdapter(adapter);
    }

    private void getFeatureFlags()
    {
        // Reloads the zone rather than reusing the one from init. When none is stored it
        // substitutes an empty MyZone, leaving these flags at their false defaults.
        mz = (MyZone)util.LoadObject(context,"myzone");
        if (mz != null) {
            IsPTVideosEnabled = mz.IsPTVideosEnabled == 1;
            IsStretchAvailable = mz.IsStretchAvailable == 1;
            IsHITAvailable = mz.IsHIITAvailable == 1;
            IsHotYogaAvailable = mz.IsHotYogaAvailable == 1;
            IsPilatesAvailable = mz.IsPilatesAvailable == 1;
            IsGroupTrainingAvailable = mz.IsGroupTrainingAvailable == 1;
            IsNCFITAvailable = mz.IsNCFITAvailable == 1;
        }
        else mz = new MyZone();
    }
}
