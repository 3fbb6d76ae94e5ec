/*
 * A horizontal bar view that, while it is being built, inflates the shortcuts layout into itself
 * and fills five frame slots with bottom-style tile widgets labelled Home, Calendar, Workouts,
 * Learn and Profile. Every constructor ends in init, which stores the context, casts it to a
 * FragmentActivity, then calls draw to inflate and locate the slots, and draw calls
 * configureShortcuts to build the widgets. Constructors that take sectionId or activityName assign
 * them before init runs, because the widgets read activityName during construction. One
 * HomePageParameter object is shared across the five tiles and rewritten between them.
 */
package com.garrorex.workoutjournal.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHomeWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalCalendarWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalLearnWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalProfileWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalWorkoutsWidget;

public class BottomNavBar_WorkoutJournal extends LinearLayout {
    private Context context;

    FrameLayout bottomNav1, bottomNav2, bottomNav3, bottomNav4, bottomNav5;

    ImageView imgMsgCount;

    FragmentActivity activity;

    int sectionId = 0;
    /**
     * Defaults to the empty string for constructors that do not pass a name, including the
     * XML-inflation ones. Every tile widget receives this value.
     */
    String activityName ="";

    public BottomNavBar_WorkoutJournal(Context context, int sectionId, String activityName) {
        super(context);
        // Both fields must be set before init, because init leads straight into
        // configureShortcuts, which passes activityName to the widgets. Assigning them after init
        // would give the widgets the default "".
        this.sectionId = sectionId;
        this.activityName = activityName;
        init(context, null);
    }

    public BottomNavBar_WorkoutJournal(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public BottomNavBar_WorkoutJournal(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Used when the bar is inflated from XML, so sectionId stays 0 and activityName stays "".
     */
    public BottomNavBar_WorkoutJournal(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public BottomNavBar_WorkoutJournal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public BottomNavBar_WorkoutJournal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Throws ClassCastException when the view's context is not a FragmentActivity, for example
        // a wrapping context.
        activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this bar, and the returned
        // view is the bar itself, so the lookups below search the inflated children.
        View view = inflater.inflate(R.layout.homepage_section_shortcuts, this, true);
        bottomNav1 = view.findViewById(R.id.bottomNav1);
        bottomNav2 = view.findViewById(R.id.bottomNav2);
        bottomNav3 = view.findViewById(R.id.bottomNav3);
        bottomNav4 = view.findViewById(R.id.bottomNav4);
        bottomNav5 = view.findViewById(R.id.bottomNav5);
        imgMsgCount = view.findViewById(R.id.imgMsgCount);
        configureShortcuts();
    }

    /**
     * Returns true only for VISIBLE; both INVISIBLE and GONE give false.
     */
    private boolean isVisible(View view){
        boolean isVisible = false;
        if(view.getVisibility() == View.VISIBLE){
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * Returns the fixed highlight colour when the hosting activity's simple class name equals
     * activityName, and otherwise returns trimColor unchanged. For example, with activityName
     * "CalendarActivity" inside an activity of that class, the result is "#F37124".
     */
    private String configureIconColor(String trimColor, String activityName){
        String iconColor = trimColor;
        if(activity.getClass().getSimpleName().equals(activityName)){
            iconColor = "#F37124";
        }
        return iconColor;
    }

    private void configureShortcuts(){
        // The array order fixes which slot gets which tile, so index 0 to 4 match bottomNav1 to
        // bottomNav5.
        FrameLayout[] iconLayouts = {bottomNav1, bottomNav2, bottomNav3, bottomNav4, bottomNav5};

        // The same instance is handed to all five widgets. The colours and empty second line are
        // set once here, and textLine1 and imageId are overwritten before each widget is
        // constructed.
        HomePageParameter homePageParameter = new HomePageParameter();
        homePageParameter.text1Color = "#606060";
        homePageParameter.text2Color = "#606060";
        homePageParameter.iconColor = "#606060";
        homePageParameter.textLine2 = "";

        homePageParameter.textLine1= "Home";
        homePageParameter.imageId = 31;
        HomepageTileWidgetBase widget = new HomepageTileHomeWidget(context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widget.setActivityName(activityName);
        // Forces the slot visible whatever visibility the layout gave it before the widget is
        // added.
        iconLayouts[0].setVisibility(VISIBLE);
        iconLayouts[0].addView(widget);

        homePageParameter.textLine1= "Calendar";
        homePageParameter.imageId = 35;
        widget = new HomepageTileWorkoutJournalCalendarWidget(context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widget.setActivityName(activityName);
        iconLayouts[1].setVisibility(VISIBLE);
        iconLayouts[1].addView(widget);

        homePageParameter.textLine1= "Workouts";
        homePageParameter.imageId = 34;
        widget = new HomepageTileWorkoutJournalWorkoutsWidget(context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widget.setActivityName(activityName);
        iconLayouts[2].setVisibility(VISIBLE);
        iconLayouts[2].addView(widget);

        homePageParameter.textLine1= "Learn";
        homePageParameter.imageId = 32;
        widget = new HomepageTileWorkoutJournalLearnWidget(context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widget.setActivityName(activityName);
        iconLayouts[3].setVisibility(VISIBLE);
        iconLayouts[3].addView(widget);

        homePageParameter.textLine1= "Profile";
        homePageParameter.imageId = 33;
        widget = new HomepageTileWorkoutJournalProfileWidget(context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widget.setActivityName(activityName);
        iconLayouts[4].setVisibility(VISIBLE);
        iconLayouts[4].addView(widget);
    }
}
