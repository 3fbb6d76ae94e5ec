/*
 * Fills five frame slots from a saved comma-separated list of BottomNav ordinals, placing one
 * bottom-style tile widget in each slot. Every constructor runs init, which loads the stored zone
 * and customer objects and calls draw. draw inflates the section layout and looks up the five
 * frames; configureShortcuts then reads the preference and populates them in order. Slot position
 * i takes entry i of the list, so list order is slot order, and tiles are added only once, at
 * construction.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClassesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFavoritesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGroupTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGuestpassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHiitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHomeWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHotYogaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePilatesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStudioZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/***
 * HomepageSectionShortcutsWidget fills five shortcut slots from the saved bottom navigation items
 */
@Deprecated
public class HomepageSectionShortcutsWidget extends LinearLayout {

    private Context context;
    FragmentActivity activity; AppUtil appUtil; private Lib lib; Util util;
    MyZone mz; CustomerBasic cust;
    ImageView imgMsgCount;
    /**
     * Only the (Context, int) constructor sets this, before init runs.
     */
    int sectionId = 0;

    RecyclerView lvCards;
    /**
     * There is a fixed count of five slots; configureShortcuts indexes them in this order,
     * starting with bottomNav1.
     */
    FrameLayout bottomNav1, bottomNav2, bottomNav3, bottomNav4, bottomNav5;

    ArrayList<HomePageParameter> homePageParameters;

    boolean HasCourts;
    boolean
            IsHITAvailable=false,
            IsHotYogaAvailable=false,
            IsPilatesAvailable=false,
            IsStretchAvailable=false,
            IsGroupTrainingAvailable=false,
            IsNCFITAvailable=false,
            IsPTVideosEnabled;

    public HomepageSectionShortcutsWidget(Context context)
    {
        super(context);
        init(context, null);
    }
    public HomepageSectionShortcutsWidget(Context context, int sectionId)
    {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomepageSectionShortcutsWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }

    public HomepageSectionShortcutsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageSectionShortcutsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The hosting context must be a FragmentActivity, otherwise this cast throws
        // ClassCastException.
        activity =  (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        mz = (MyZone)util.LoadObject(context,"myzone");
        cust = (CustomerBasic)util.LoadObject(context,"CustomerBasic");
        // A missing stored customer becomes an empty one, while mz may remain null.
        if (cust==null) cust = new CustomerBasic();
        draw();
    }
    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the returned view is this widget, so the lookups below find the
        // inflated frames.
        View view = inflater.inflate(R.layout.homepage_section_shortcuts, this, true);

        bottomNav1 = view.findViewById(R.id.bottomNav1);
        bottomNav2 = view.findViewById(R.id.bottomNav2);
        bottomNav3 = view.findViewById(R.id.bottomNav3);
        bottomNav4 = view.findViewById(R.id.bottomNav4);
        bottomNav5 = view.findViewById(R.id.bottomNav5);
        imgMsgCount = view.findViewById(R.id.imgMsgCount);

        configureShortcuts();
    }
    private boolean isVisible(View v) {
        // INVISIBLE and GONE both count as not visible.
        return v.getVisibility() == View.VISIBLE;
    }
    private void configureShortcuts() {
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", activity.MODE_PRIVATE);
        // The default "4,3,1,2,7" gives slot one the tile for ordinal 4, slot two the tile for
        // ordinal 3, and so on up to slot five with ordinal 7. Entries past the fifth are ignored.
        String bottomNavItems = prefs.getString("BottomNavItems", "4,3,1,2,7");
        String[] itemsList = bottomNavItems.split(",");
        // Array order binds list index to slot, so index 0 fills bottomNav1 and index 4 fills
        // bottomNav5.
        FrameLayout frames[] = {bottomNav1, bottomNav2, bottomNav3, bottomNav4, bottomNav5};
        // The loop always runs five times regardless of list length, so a shorter list such as
        // "4,3" throws ArrayIndexOutOfBoundsException at index 2. An empty or padded entry, as in
        // "4, 3", makes parseInt throw NumberFormatException. Neither exception is caught, so
        // construction fails.
        for (int i = 0; i < 5; i++) {
            int id = Integer.parseInt(itemsList[i]);
            // Ids are matched against BottomNav ordinals, and the first matching branch wins. Each
            // branch adds a new tile instance, so a repeated id yields two separate tiles in two
            // slots. Reordering the enum changes what every saved list means.
            if (id == NavigationEnums.BottomNav.Classes.ordinal()) frames[i].addView(new HomepageTileClassesWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Home.ordinal()) frames[i].addView(new HomepageTileHomeWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.CheckIn.ordinal()) frames[i].addView(new HomepageTileMembershipCardWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.FindClub.ordinal()) frames[i].addView(new HomepageTileFindClubWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.FindClass.ordinal()) frames[i].addView(new HomepageTileFindClassWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.CourtReservation.ordinal()) frames[i].addView(new HomepageTileCourtsWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.PT.ordinal()) frames[i].addView(new HomepageTilePersonalTrainingWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Membership.ordinal()) frames[i].addView(new HomepageTileMyAccountWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Messages.ordinal()) frames[i].addView(new HomepageTileMessagesWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Favorites.ordinal()) frames[i].addView(new HomepageTileFavoritesWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.GroupTraining.ordinal()) frames[i].addView(new HomepageTileGroupTrainingWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.GuestPass.ordinal()) frames[i].addView(new HomepageTileGuestpassWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Hiit.ordinal()) frames[i].addView(new HomepageTileHiitWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.HotYoga.ordinal()) frames[i].addView(new HomepageTileHotYogaWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Pilates.ordinal()) frames[i].addView(new HomepageTilePilatesWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.StudioZone.ordinal()) frames[i].addView(new HomepageTileStudioZoneWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.Home.ordinal()) frames[i].addView(new HomepageTileStudioZoneWidget(context, HomepageTileWidgetBase.Style.bottom));
            else if (id == NavigationEnums.BottomNav.None.ordinal()) frames[i].setVisibility(GONE);
            // This runs after the chain for every id except None, showing the slot whatever its
            // layout visibility was. An id that matched no branch, such as 99, therefore leaves a
            // visible empty frame, and None is the only id that hides a slot.
            if (id != NavigationEnums.BottomNav.None.ordinal()) frames[i].setVisibility(VISIBLE);
        }
    }
}
