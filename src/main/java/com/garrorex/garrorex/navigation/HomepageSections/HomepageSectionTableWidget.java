/*
 * Builds one homepage section as a fixed grid of four rows by three columns of tile cells. Each
 * constructor ends in init, which reads the login state and stored objects and then calls draw.
 * draw inflates the grid, fetches the section's items from HomepageLib.getList and puts each
 * item's widget into the FrameLayout for its row and column, building the widget by reflection. It
 * sets a row container VISIBLE only after at least one of that row's cells has received a widget.
 * addToList records each placed paramId and controlType so that later items repeating both are
 * skipped.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.lib.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class HomepageSectionTableWidget extends LinearLayout {

    FragmentActivity activity;
    AppUtil appUtil;
    CustomerBasic cust;
    Util util;
    MyZone mz;

    private Lib lib;

    /**
     * Feature flags set by getFeatureFlags, each true only when the matching MyZone field equals
     * 1; all of them stay false when no MyZone is stored.
     */
    boolean IsClubReservationAvailable;
    boolean HasCourts;
    boolean IsPTVideosEnabled;
    boolean IsHITAvailable = false;
    boolean IsHotYogaAvailable = false;
    boolean IsPilatesAvailable = false;
    boolean IsStretchAvailable = false;
    boolean IsGroupTrainingAvailable = false;
    boolean IsNCFITAvailable = false;
    boolean loggedIn = false;

    /**
     * Row containers and cells of the inflated grid: tile_r_c is the cell at row r, column c,
     * looked up by draw.
     */
    LinearLayout tilesLine1;
    LinearLayout tilesLine2;
    LinearLayout tilesLine3;
    LinearLayout tilesLine4;
    FrameLayout tile_1_1;
    FrameLayout tile_1_2;
    FrameLayout tile_1_3;
    FrameLayout tile_2_1;
    FrameLayout tile_2_2;
    FrameLayout tile_2_3;
    FrameLayout tile_3_1;
    FrameLayout tile_3_2;
    FrameLayout tile_3_3;
    FrameLayout tile_4_1;
    FrameLayout tile_4_2;
    FrameLayout tile_4_3;
    private Context context;
    /**
     * Section whose items are drawn; only the (Context, int) constructor sets it, and the others
     * leave it at 0.
     */
    int sectionId = 0;

    /**
     * Record of what has been placed: addedItems holds paramId values and addedControlTypes holds
     * controlType strings, each mapped to itself so the maps work as sets.
     */
    HashMap<Integer, Integer> addedItems = new HashMap<>();
    HashMap<String, String> addedControlTypes = new HashMap<>();

    public HomepageSectionTableWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageSectionTableWidget(Context context, int sectionId) {
        super(context);
        // Must be assigned before init, because init calls draw, which passes sectionId to
        // getList.
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomepageSectionTableWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomepageSectionTableWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HomepageSectionTableWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        // Casts the view's context, so inflating this widget from a context that is not a
        // FragmentActivity throws ClassCastException.
        activity = (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        loggedIn = lib.IsUserLoggedIn(context);
        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        // A missing stored customer is replaced by an empty CustomerBasic, so cust is never null
        // after init.
        if (cust == null) {
            cust = new CustomerBasic();
        }

        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this widget, and the findViewById calls
        // below search the inflated children.
        View mainView = inflater.inflate(R.layout.homepage_section_table, this, true);

        tilesLine1 = mainView.findViewById(R.id.tilesLine1);
        tilesLine2 = mainView.findViewById(R.id.tilesLine2);
        tilesLine3 = mainView.findViewById(R.id.tilesLine3);
        tilesLine4 = mainView.findViewById(R.id.tilesLine4);

        tile_1_1 = mainView.findViewById(R.id.tile_1_1);
        tile_1_2 = mainView.findViewById(R.id.tile_1_2);
        tile_1_3 = mainView.findViewById(R.id.tile_1_3);

        tile_2_1 = mainView.findViewById(R.id.tile_2_1);
        tile_2_2 = mainView.findViewById(R.id.tile_2_2);
        tile_2_3 = mainView.findViewById(R.id.tile_2_3);

        tile_3_1 = mainView.findViewById(R.id.tile_3_1);
        tile_3_2 = mainView.findViewById(R.id.tile_3_2);
        tile_3_3 = mainView.findViewById(R.id.tile_3_3);

        tile_4_1 = mainView.findViewById(R.id.tile_4_1);
        tile_4_2 = mainView.findViewById(R.id.tile_4_2);
        tile_4_3 = mainView.findViewById(R.id.tile_4_3);

        getFeatureFlags();

        String memberAccessList = App.memberAccessList;

        ClubDBOpenHelper dbhelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbhelper.open();

        ArrayList<HomepageLib.HomepageItem> list = new ArrayList<>();
        HomepageLib homepageLib = new HomepageLib();
        list = homepageLib.getList(sectionId, 0);


        boolean showLine1 = false;
        boolean showLine2 = false;
        boolean showLine3 = false;
        boolean showLine4 = false;


        // Example: an item with row 2 and col 3 lands in tile_2_3 and sets showLine2; an item with
        // row 5 or col 0 leaves currentGrid null and is skipped.
        for (int i=0; i<list.size(); i++) {

            HomepageLib.HomepageItem item = list.get(i);
            HomePageParameter hp = item.homePageParameter;


            FrameLayout currentGrid = null;
            switch (hp.row) {
                case 1:
                    switch (hp.col) {
                        case 1:
                            currentGrid = tile_1_1;
                            break;
                        case 2:
                            currentGrid = tile_1_2;
                            break;
                        case 3:
                            currentGrid = tile_1_3;
                            break;
                    }
                    break;
                case 2:
                    switch (hp.col) {
                        case 1:
                            currentGrid = tile_2_1;
                            break;
                        case 2:
                            currentGrid = tile_2_2;
                            break;
                        case 3:
                            currentGrid = tile_2_3;
                            break;
                    }
                    break;
                case 3:
                    switch (hp.col) {
                        case 1:
                            currentGrid = tile_3_1;
                            break;
                        case 2:
                            currentGrid = tile_3_2;
                            break;
                        case 3:
                            currentGrid = tile_3_3;
                            break;
                    }
                    break;
                case 4:
                    switch (hp.col) {
                        case 1:
                            currentGrid = tile_4_1;
                            break;
                        case 2:
                            currentGrid = tile_4_2;
                            break;
                        case 3:
                            currentGrid = tile_4_3;
                            break;
                    }
                    break;
            }

            if (currentGrid == null) {
                continue;
            }

            // skip items whose paramId and control type have both been added already
            if (addedItems.containsKey(hp.paramId) && addedControlTypes.containsKey(hp.controlType)) {
                // The two lookups are independent, so an item is also skipped when its paramId
                // came from one earlier item and its controlType from another.
                continue;
            }

            // draw makes a cell VISIBLE once it holds a widget, so the first item in list order
            // for a position keeps it and later items for that position are skipped.
            if (isVisible(currentGrid)) {
                continue;
            }


            if (item.widget != null) {

                Constructor constructorWithParameters = null;

                try {
                    // getConstructor throws when the widget class has no public constructor with
                    // this signature; the empty catch leaves constructorWithParameters null and so
                    // selects the two-argument constructor.
                    constructorWithParameters = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class);
                } catch (Exception ex) {
                }

                try {

                    HomepageTileWidgetBase instance = null;

                    if (constructorWithParameters != null) {
                        instance = (HomepageTileWidgetBase) constructorWithParameters.newInstance(context, HomepageTileWidgetBase.Style.homepage, item.homePageParameter);
                    } else {
                        // If the two-argument constructor is missing too, or construction throws,
                        // the catch below logs the message and the cell stays empty and not
                        // VISIBLE.
                        instance = (HomepageTileWidgetBase) item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class).newInstance(context, HomepageTileWidgetBase.Style.homepage);
                    }
                    if (instance != null) {
                        currentGrid.addView(instance);
                        currentGrid.setVisibility(VISIBLE);

                        // Recorded only after a successful add, so an item whose widget failed to
                        // build does not cause later items to be skipped.
                        addToList(hp.controlType, hp.paramId);

                        switch (hp.row) {
                            case 1:
                                showLine1 = true;
                                break;
                            case 2:
                                showLine2 = true;
                                break;
                            case 3:
                                showLine3 = true;
                                break;
                            case 4:
                                showLine4 = true;
                                break;
                        }
                    }
                } catch (Exception e) {
                    Log.d("krg", "instanciate widget: " + e.getMessage());
                }
            }
        }

        // Rows are switched on once after the loop; a row whose cells all failed or were skipped
        // keeps its visibility from the layout.
        if (showLine1) tilesLine1.setVisibility(VISIBLE);
        if (showLine2) tilesLine2.setVisibility(VISIBLE);
        if (showLine3) tilesLine3.setVisibility(VISIBLE);
        if (showLine4) tilesLine4.setVisibility(VISIBLE);
    }

    /**
     * The containsKey checks keep the first entry, and because each key maps to itself a repeated
     * key would store the same value anyway.
     */
    private void addToList(String controlType, int paramId) {

        if (!addedControlTypes.containsKey(controlType)) {
            addedControlTypes.put(controlType, controlType);
        }

        if (!addedItems.containsKey(paramId)) {
            addedItems.put(paramId, paramId);
        }

    }

    private boolean isVisible(View v) {
        return v.getVisibility() == VISIBLE;
    }

    /**
     * Loads the stored MyZone again, replacing the one init loaded; when none is stored, the flags
     * keep their current values and mz becomes an empty MyZone.
     */
    private void getFeatureFlags() {

        mz = (MyZone) util.LoadObject(context, "myzone");
        if (mz != null) {
            IsPTVideosEnabled = mz.IsPTVideosEnabled == 1;
            IsStretchAvailable = mz.IsStretchAvailable == 1;
            IsHITAvailable = mz.IsHIITAvailable == 1;
            IsHotYogaAvailable = mz.IsHotYogaAvailable == 1;
            IsPilatesAvailable = mz.IsPilatesAvailable == 1;
            IsGroupTrainingAvailable = mz.IsGroupTrainingAvailable == 1;
            IsNCFITAvailable = mz.IsNCFITAvailable == 1;
            IsClubReservationAvailable = mz.IsClubReservationAvailable == 1;

        } else {
            mz = new MyZone();
        }
    }

    /**
     * Returns true when isMember is false, memberList is null or list is empty; otherwise list
     * must not be null, and the result is true if any comma-separated token appears in memberList
     * wrapped in commas. Example: list "3,7" with memberList ",5,7," finds ",7," and returns true,
     * while memberList "5,7" without edge commas matches neither token and returns false.
     */
    private boolean haveAccessToControl(String memberList, String list, boolean isMember) {
        if (!isMember) {
            return true;
        }

        if (memberList == null) {
            return true;
        }

        if (list.length() == 0) {
            return true;
        }

        String[] tokens = list.split(",");

        for (String token: tokens) {
            if (memberList.indexOf("," + token + ",") >= 0) {
                return true;
            }
        }

        return false;
    }

}
