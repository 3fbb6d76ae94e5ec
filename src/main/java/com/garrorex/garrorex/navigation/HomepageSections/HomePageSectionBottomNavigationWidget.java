/*
 * Builds a bar of up to five shortcut slots for one homepage section. Each constructor stores the
 * section id, and optionally an activity name, then calls init. init casts the host context to a
 * FragmentActivity and calls draw, which inflates the shortcuts layout and finds the five slot
 * frames. configureShortcuts then takes the section's items from HomepageLib and creates each
 * item's tile class by reflection in the bottom style. A map of filled positions decides which
 * slot each tile goes into and when to stop.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class HomePageSectionBottomNavigationWidget extends LinearLayout {
    private Context context;
    /**
     * Section whose items fill the slots; it stays 0 when the view is built from XML, since only
     * the int constructors set it.
     */
    int sectionId = 0;
    /**
     * Slot frames are filled left to right in configureShortcuts; draw must look them up before
     * that method runs.
     */
    FrameLayout bottomNav1;
    FrameLayout bottomNav2;
    FrameLayout bottomNav3;
    FrameLayout bottomNav4;
    FrameLayout bottomNav5;
    ImageView imgMsgCount;
    FragmentActivity activity;
    /**
     * Passed to every created tile through setActivityName; it is empty unless the three-argument
     * constructor is used.
     */
    String activityName = "";

    public HomePageSectionBottomNavigationWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomePageSectionBottomNavigationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomePageSectionBottomNavigationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public HomePageSectionBottomNavigationWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomePageSectionBottomNavigationWidget(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomePageSectionBottomNavigationWidget(Context context, int sectionId, String activityName) {
        super(context);
        this.sectionId = sectionId;
        this.activityName = activityName;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The cast needs a FragmentActivity context; with any other context it throws
        // ClassCastException during construction.
        activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated content becomes this widget's child and the call
        // returns this, so the lookups below search the inflated slots.
        View view = inflater.inflate(R.layout.homepage_section_shortcuts, this, true);
        bottomNav1 = (FrameLayout) view.findViewById(R.id.bottomNav1);
        bottomNav2 = (FrameLayout) view.findViewById(R.id.bottomNav2);
        bottomNav3 = (FrameLayout) view.findViewById(R.id.bottomNav3);
        bottomNav4 = (FrameLayout) view.findViewById(R.id.bottomNav4);
        bottomNav5 = (FrameLayout) view.findViewById(R.id.bottomNav5);
        imgMsgCount = (ImageView) view.findViewById(R.id.imgMsgCount);
        // Must run after the slot lookups, because configureShortcuts indexes the five frames.
        configureShortcuts();
    }


    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the fixed highlight colour when the host activity's simple class name equals the
     * given name, and otherwise returns the given colour. For example, a host whose simple name is
     * "Home" with activity "Home" gives "#F37124".
     */
    private String configureIconColor(String iconColor, String activity) {
        String _iconColor = iconColor;
        if (this.activity.getClass().getSimpleName().equals(activity)) {
            _iconColor = "#F37124";
        }
        return _iconColor;
    }

    //get the first 5 items for the bottom navigation
    private void configureShortcuts() {
        // A slot is chosen by how many distinct positions have been filled so far, not by the
        // item's index i in the list.
        FrameLayout[] buttons = {bottomNav1, bottomNav2, bottomNav3, bottomNav4, bottomNav5};
        HomepageLib lib = new HomepageLib();
        ArrayList<HomePageParameter> homePageParameters = new ArrayList<>();
        ArrayList<HomepageLib.HomepageItem> homePageItems = lib.getList(sectionId, 0);
        // Keys are "row|col" of positions already placed. The map's size is both the count of
        // filled slots and the index of the next free one.
        HashMap<String, String> map = new HashMap();
        HomepageTileWidgetBase widgetView;
        for (int i = 0; i < homePageItems.size(); i++) {
            HomepageLib.HomepageItem item = homePageItems.get(i);
            // skip a row/column position that has already been filled
            String key = item.homePageParameter.row + "|" + item.homePageParameter.col;
            if (!map.containsKey(key) && item.widget != null) {
                try {
                    //get the widget for row and column details
                    widgetView = null;
                    Constructor<?> constructor = null;
                    try {
                        // getConstructor finds only public constructors and throws
                        // NoSuchMethodException when the class lacks this one. That leaves
                        // constructor null and selects the two-argument form below.
                        constructor = item.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class});
                    } catch (Exception exception) {
                        Log.d("krg", "instanciate widget 1: " + exception.getMessage());
                    }
                    if (constructor != null) {
                        widgetView = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.bottom, item.homePageParameter);
                    } else {
                        // If this constructor is also missing, the throw reaches the outer catch
                        // and the key is not recorded, so the position stays open for a later
                        // item.
                        constructor = item.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class});
                        widgetView = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.bottom);
                    }
                    if (widgetView != null) {
                        widgetView.setActivityName(activityName);
                        // The slot index is map.size() read before the put below. For example,
                        // items at 0|0, 0|0 and 0|1 fill bottomNav1 and then bottomNav2.
                        buttons[map.size()].setVisibility(VISIBLE);
                        buttons[map.size()].addView(widgetView);
                    }
                    map.put(key, key);
                } catch (Exception e) {
                    Log.d("krg", "instanciate widget 2: " + e.getMessage());
                }
            }
            // Stopping once five positions are filled keeps map.size() inside the bounds of
            // buttons; any later items are ignored.
            if (map.size() >= 5) {
                break;
            }
        }
    }
}
