/*
 * Builds a section of card-style tiles whose classes come from HomepageLib for this section id,
 * creating each by reflection and stacking them in a LinearLayout. Construction runs init, which
 * records login state and loads the stored zone and customer objects, then draw. draw opens the
 * shared database helper, fetches the section's items and adds one card per item that carries a
 * widget class, in list order. haveAccessToControl holds a separate comma-list membership check
 * for access ids.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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

public class HomepageSectionSingleWidget extends LinearLayout {

    private Context context;
    FragmentActivity activity; AppUtil appUtil; private Lib lib; Util util;
    MyZone mz; CustomerBasic cust;
    /**
     * This selects which section's items draw fetches. Only the (Context, int) constructor sets it
     * before init, so the other constructors query section 0.
     */
    int sectionId = 0;

    RecyclerView lvCards;
    boolean loggedIn = false;

    ArrayList<HomePageParameter> homePageParameters;

    private ItemTouchHelper itemTouchHelper;
    private OnLongClickListener longClickListener;

    public HomepageSectionSingleWidget(Context context)
    {
        super(context);
        init(context, null);
    }
    public HomepageSectionSingleWidget(Context context, int sectionId)
    {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }
    public HomepageSectionSingleWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }
    public HomepageSectionSingleWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }
    public HomepageSectionSingleWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity =  (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        // Login state is captured once at construction; logging in or out later does not change
        // it.
        loggedIn = lib.IsUserLoggedIn(context);
        mz = (MyZone)util.LoadObject(context,"myzone");
        cust = (CustomerBasic)util.LoadObject(context,"CustomerBasic");
        if (cust==null) cust = new CustomerBasic();
        draw();
    }
    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_section_single, this, true);

        LinearLayout llSingle = view.findViewById(R.id.llSingle);
        String memberAccessList = App.memberAccessList;

        // The shared helper is opened each time a widget draws and is not closed here.
        ClubDBOpenHelper.getInstance(App.AppContext()).open();
        HomepageLib homepageLib = new HomepageLib();
        ArrayList<HomepageLib.HomepageItem> homepageItems = homepageLib.getList(sectionId, 0);

        if (homepageItems.size()>0) {
            for (int i=0; i < homepageItems.size() ; i++) {
                HomepageLib.HomepageItem homepageItem = homepageItems.get(i);

                // Items without a widget class are skipped and add nothing.
                if (homepageItem.widget != null) {
                    // Prefer the constructor taking a HomePageParameter, fall back to the two-argument one
                    Constructor inflateInstance = null;
                    try {
                        // getConstructor finds only public constructors with exactly these
                        // parameter types. When none exists it throws NoSuchMethodException, which
                        // is swallowed, so inflateInstance stays null and the two-argument
                        // constructor is tried instead.
                        inflateInstance = homepageItem.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class);
                    } catch (Exception e) {
                    }
                    try {
                        HomepageTileWidgetBase instantiatedWidget = null;
                        // Both paths build the tile in card style; only the first passes the
                        // item's HomePageParameter.
                        if (inflateInstance != null)
                            instantiatedWidget = (HomepageTileWidgetBase) inflateInstance.newInstance(context, HomepageTileWidgetBase.Style.card, homepageItem.homePageParameter);
                        else
                            instantiatedWidget = (HomepageTileWidgetBase) homepageItem.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class).newInstance(context, HomepageTileWidgetBase.Style.card);
                        if (instantiatedWidget != null) llSingle.addView(instantiatedWidget);
                    } catch (Exception e) {
                        // Any failure, such as a missing two-argument constructor, a constructor
                        // that throws, or a class that is not a HomepageTileWidgetBase, is logged
                        // and only that item is skipped; later items still load.
                        Log.d("krg", "instanciate widget: " + e.getMessage());
                    }
                }


            }

        }
    }
    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
    private boolean haveAccessToControl(String memberAccessList, String accessControlList, boolean mustBeLoggedIn) {
        // Returns true early when login is not required, when there is no member list, or when the
        // control list is empty. With mustBeLoggedIn true and a non-null member list, a null
        // accessControlList throws NullPointerException.
        if (mustBeLoggedIn == false) return true;

        if (memberAccessList == null) return true;
        if (accessControlList.length()==0) return true;

        String[] controlIds = accessControlList.split(",");
        for (String controlId: controlIds) {
            // Each id is wrapped in commas, so the member list must carry leading and trailing
            // commas. With ",3,7," and control list "7,9", ",7," is found and the result is true.
            // With "3,7", looking up ",3," fails because no comma precedes 3.
            if (memberAccessList.indexOf(","+controlId+",")>=0) return true;
        }
        return false;
    }

}
