/*
 * Lets the user pick and order up to five bottom-navigation tiles. Tiles are dragged from a grid
 * of allowed tiles into five slots, moved between slots, or dropped on a trash target, and the
 * chosen ids are then saved. onCreate builds the allowed list and takes the starting slots from
 * the cached HomepageSettings for the navbar section, or from the library default. It fills each
 * slot with a reflected widget plus a transparent overlay that starts the long-press drag.
 * MyDragEventListener serves every slot and the trash, reads the clip text to tell slot drags from
 * grid drags, and edits navItems in place; Save walks navItems in its current order.
 */
package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSettings;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.lib.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ConfigureBottomNavActivity extends NotifyBaseActivity {

    Context context;
    private LinearLayout btnFindClass;
    private LinearLayout btnHiit;
    private LinearLayout btnHotYoga;
    private LinearLayout btnStudioZone;
    private LinearLayout btnRacquetBall;
    private LinearLayout btnGroupTraining;

    private LinearLayout btnFavorites;

    private LinearLayout btnPersonalTraining;
    private LinearLayout btnFindClub;
    private LinearLayout btnCheckIn;
    private LinearLayout btnGuestPass;
    private LinearLayout btnMembership;
    private LinearLayout btnMessages;

    private Button btnSave;
    private ImageView btnTrash;

    private LinearLayout bottomNav0;
    private LinearLayout bottomNav1;
    private LinearLayout bottomNav2;
    private LinearLayout bottomNav3;
    private LinearLayout bottomNav4;
    private LinearLayout bottomNav5;
    private Drawable border;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private View.OnLongClickListener longClickListener;
    View.OnLongClickListener myLongClickListener;

    /**
     * Caps how many cached or default items are placed, matching the five slots in navItems.
     */
    int maxItems = 5;
    int[] items =  {0,0,0,0,0};
    /**
     * Item id per slot position, zero meaning empty; written on load, grid drops and trash, while
     * the save handler reads the widgets themselves instead.
     */
    int[] itemIds =  {0,0,0,0,0};
    /**
     * Slots in display order. A drop between slots reorders this array itself and rewrites the
     * "B0".."B4" tags on each slot and its children to match, so an index read from a tag points
     * into this array.
     */
    FrameLayout[] navItems = new FrameLayout[5];
    /**
     * Tiles the user may place; backs the grid and is the lookup by itemParmId when a slot widget
     * is built.
     */
    ArrayList<HomepageLib.HomepageItem> listOfPossibleItems = new ArrayList<>();
    ArrayList<HomepageLib.HomepageItem> listOfCurrentItems = new ArrayList<>();

    String dragData = "0";
    private int[] bottomNav = new int[5];
    private String[] bottomNavType = {"","","","",""};

    /**
     * Navbar section id, also the suffix of the cache key "homepageSettings_" + sectionId that is
     * read here and written on save.
     */
    int sectionId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;


        setContentView(R.layout.configure_bottomnav_activity);

        HomepageLib homepageLib= new HomepageLib();

        Lib lib = new Lib();
        // Whether a user is logged in is passed to the section lookup, which picks the navbar
        // section for this page.
        boolean showGoalsForUser=lib.IsUserLoggedIn(context);

        int lafHomePageId=homepageLib.getHomePageId();

        sectionId = homepageLib.getSectionForPage(lafHomePageId, HomepageLib.ScreenSectionTypes.navbar, showGoalsForUser).sectionId;


        ArrayList<HomePageParameter> itemsCanSee=homepageLib.getListUserCanSeeByName(sectionId, 0);

        ArrayList<String> homePageTileNames = new ArrayList<>();
        boolean showAllTiles = lib.IsUserLoggedIn(App.AppContext()) ? false : true;


        // Each visible parameter becomes an item; a null result or any exception only skips that
        // parameter, so one bad entry does not stop the screen loading.
        for(int i = 0; i < itemsCanSee.size(); i++)
        {
            try	{

                HomePageParameter hpp = itemsCanSee.get(i);

                HomepageLib.HomepageItem homeTile = homepageLib.getItem(hpp);

                if(homeTile != null) {
                    listOfPossibleItems.add(homeTile);
                }
            }
            catch (Exception e){}

        }


        Util util = new Util();

        // The cache holds item ids in saved order; a null object or an empty list falls back to
        // the library's default list for the section.
        HomepageSettings homepageSettings =  (HomepageSettings) util.LoadObject(App.AppContext(), "homepageSettings_" + sectionId);

        if (homepageSettings == null)
        {
            listOfCurrentItems = homepageLib.getList(sectionId, 0);
        }
        else
        {
            if(homepageSettings.items.size() == 0)
            {
                listOfCurrentItems = homepageLib.getList(sectionId, 0);
            }
            else
            {

                //build current list based on what is cached that they are seeing
                for(int i=0;i< homepageSettings.items.size(); i++)
                {
                    // Saved ids are matched against the allowed list, so an id the user can no
                    // longer see is dropped, and the outer loop keeps the saved order. E.g. saved
                    // [7, 3] with allowed ids 3, 5, 7 gives current items 7 then 3.
                    for (int j=0;j< listOfPossibleItems.size(); j++)
                    {
                        if(homepageSettings.items.get(i) == listOfPossibleItems.get(j).homePageParameter.itemParmId)
                        {
                            // get the widget
                            HomepageLib.HomepageItem homeTile = homepageLib.getItem(listOfPossibleItems.get(j).homePageParameter);

                            if(homeTile != null) {
                                listOfCurrentItems.add(homeTile);
                            }
                        }
                    }
                }

            }
        }




        GridView gridView = (GridView) findViewById(R.id.gvMain);
        // The grid shows every allowed tile, including ones already in a slot; its cells start
        // drags whose clip text is an item id.
        ConfigureBottomNavAdapter configureBottomNavAdapter = new ConfigureBottomNavAdapter(this, 0, listOfPossibleItems);
        gridView.setAdapter(configureBottomNavAdapter);


        // Long-press handler for the overlay on each filled slot. The clip text is the overlay's
        // tag, "B" plus the slot index, which tells the drop handler that the drag came from a
        // slot and from which one. The view shows drag_box during the short pause before startDrag
        // and empty_box right after it returns.
        myLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                    ClipData dragData = ClipData.newPlainText("ID", view.getTag().toString());

                    view.setBackgroundColor(Color.LTGRAY);
                    view.setBackground(getResources().getDrawable(R.drawable.drag_box));
                    view.invalidate();
                    try {
                        Thread.currentThread().sleep(100);
                    }catch (Exception e){}
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

                view.startDrag(dragData,  // data to be dragged
                        myShadow,  // drag shadow
                        view,  // local data about the drag and drop operation
                        0          // no needed flags
                );
                view.setBackground(getResources().getDrawable(R.drawable.empty_box));
                view.invalidate();
                    try {
                        Thread.currentThread().sleep(100);
                    }catch (Exception e){}



                return true;
            }
        };

        btnSave = (Button)findViewById(R.id.btnSave);
        btnTrash = (ImageView)findViewById(R.id.btnTrash);

        // The row holding the five slot frames; it is emptied and refilled whenever slots are
        // reordered.
        bottomNav0 = (LinearLayout)findViewById(R.id.bottomNav0);

        // Slot i comes from view bottomNav(i+1).
        navItems[0] = (FrameLayout)findViewById(R.id.bottomNav1);
        navItems[1] = (FrameLayout)findViewById(R.id.bottomNav2);
        navItems[2] = (FrameLayout)findViewById(R.id.bottomNav3);
        navItems[3] = (FrameLayout)findViewById(R.id.bottomNav4);
        navItems[4] = (FrameLayout)findViewById(R.id.bottomNav5);



        // One listener instance serves all five slots and the trash and tells them apart by the
        // view's tag.
        MyDragEventListener dragListen = new MyDragEventListener();

        navItems[0].setOnDragListener(dragListen);
        navItems[1].setOnDragListener(dragListen);
        navItems[2].setOnDragListener(dragListen);
        navItems[3].setOnDragListener(dragListen);
        navItems[4].setOnDragListener(dragListen);

        btnTrash.setOnDragListener(dragListen);



        // Build current list
        for(int i = 0; (i < listOfCurrentItems.size() && i < maxItems); i++){
            // For each current item, up to five, the matching allowed item is found by itemParmId;
            // with no match, slot i is left as the layout built it.
            HomepageLib.HomepageItem nav = null;
            for (int j = 0; j < listOfPossibleItems.size(); j++) {
                if (listOfCurrentItems.get(i).homePageParameter.itemParmId == listOfPossibleItems.get(j).homePageParameter.itemParmId) {
                    nav = listOfPossibleItems.get(j);
                    break;
                }
            }

            if (nav != null) {
                navItems[i].removeAllViewsInLayout();

                itemIds[i] = nav.homePageParameter.itemParmId;
                HomepageTileWidgetBase widget = null;

                Constructor constructor = null;

                HomepageLib.HomepageItem homeTile = homepageLib.getItem(nav.homePageParameter);



                // Widgets are built by reflection: the (Context, Style, HomePageParameter)
                // constructor is preferred, and if that lookup fails the (Context, Style) one is
                // used. Any failure is logged and the slot gets no widget.
                try {            constructor = homeTile.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class});        }        catch (Exception e) {        }


                try {
                    if (constructor != null) {         widget = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.gridButton, nav.homePageParameter);
                         }
                    else {
                        widget = (HomepageTileWidgetBase) homeTile.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class}).newInstance(context, HomepageTileWidgetBase.Style.gridButton);
                    }

                    if (widget != null) {


                        widget.forLayout = true;
                        // The widget is child 0, which is where the save handler reads it back
                        // with getChildAt(0).
                        navItems[i].addView(widget);


                    }
                } catch (Exception e) {

                Log.d("krg", "instanciate widget: "+ e.getMessage());

                }

                // A full-size empty LinearLayout sits on top of the widget as child 1 and receives
                // the long press. A filled slot therefore has two children, and the save handler
                // uses that count to skip slots whose widget failed or was trashed.
                final LinearLayout linLay = new LinearLayout(context);
                LinearLayout.LayoutParams fillPrentLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

                linLay.setOnLongClickListener(myLongClickListener);
                linLay.setLayoutParams(fillPrentLayout);
                // This tag becomes the clip text of any drag started from this overlay.
                linLay.setTag("B" + i );

                navItems[i].addView(linLay) ;

            }
        }


        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HomepageSettings homepageSettings = new HomepageSettings();

                // Slots are read in navItems order, which includes any reordering, so the saved
                // list follows the on-screen order. A slot with one child holds only an overlay
                // and adds nothing. If all five are empty, an empty list is saved and the next
                // load falls back to the default list.
                for(int i=0; i < 5; i ++)
                {

                    FrameLayout fl = navItems[i];
                    if (fl.getChildCount() == 2) {
                        HomepageTileWidgetBase childLayout = (HomepageTileWidgetBase) fl.getChildAt(0);
                        homepageSettings.items.add(childLayout.parameters.itemParmId);
                    }





                }

                Util util = new Util();
                // Same key that onCreate reads.
                util.SaveObject(App.AppContext(), "homepageSettings_" + sectionId, homepageSettings);


                finish();
            }
        });


    }


/**
 * Handles drags over the five slots and the trash. Targets are told apart by tag: one starting
 * with "B" is a slot, and "trash" in any case is the trash. The first clip item is checked too.
 * "B" plus an index is a slot drag; anything else is an item id from the grid, which then carries
 * the grid position as a second item.
 */
protected class MyDragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            final int action = event.getAction();

            switch(action)
            {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only plain-text clips are accepted; the slot overlays and the grid cells
                    // both build theirs with newPlainText. Returning false means this view gets no
                    // further events for that drag.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // invalidate your view
                        v.invalidate();
                        return true;
                    }
                    return false;

                // highlight the target while the drag is over it
                case DragEvent.ACTION_DRAG_ENTERED:

                    v.setBackgroundColor(Color.BLUE);
                    // invalidate your view
                    v.invalidate();

                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:

                    return true;

                // The trash gets no border back; slots get the border drawable again.
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(Color.TRANSPARENT);
                    if(!v.getTag().toString().equalsIgnoreCase("trash"))
                    v.setBackgroundResource(R.drawable.border);
                    // invalidate your view
                    v.invalidate();

                    return true;

                case DragEvent.ACTION_DROP:

                    //Clear any color value
                    v.setBackgroundColor(Color.TRANSPARENT);

                    if(!v.getTag().toString().equalsIgnoreCase("trash"))
                    v.setBackgroundResource(R.drawable.border);

                    ClipData.Item dragData = event.getClipData().getItemAt(0);

                    // Drop target is a slot; its index is the digits after "B".
                    if(v.getTag().toString().substring(0,1).equals("B")) {
                        int dropIndex = Integer.parseInt(v.getTag().toString().substring(1));

                        if (event.getClipData().getItemAt(0).getText().toString().substring(0, 1).equals("B")) {

                            //Dropped and Draged from Navigation Layout
                            int dragIndex = Integer.parseInt(event.getClipData().getItemAt(0).getText().toString().substring(1));

                            // Moving right: the slots in between shift one place left and the
                            // dragged frame lands at dropIndex. E.g. drag 1 and drop 3 turns order
                            // 0,1,2,3,4 into 0,2,3,1,4.
                            if (dropIndex > dragIndex) {
                                FrameLayout frl = navItems[dragIndex];
                                for (int i = 0; i < dropIndex - dragIndex; i++) {
                                    navItems[dragIndex + i] = navItems[dragIndex + i + 1];
                                }
                                navItems[dropIndex] = frl;
                                navItems[dropIndex].setBackgroundResource(R.drawable.border);

                            }

                            // Moving left: the slots in between shift one place right. E.g. drag 3
                            // and drop 1 turns 0,1,2,3,4 into 0,3,1,2,4. Equal indices change
                            // nothing.
                            if (dragIndex > dropIndex) {
                                FrameLayout frl = navItems[dragIndex];

                                for (int i = dragIndex; i > dropIndex; i--) {
                                    navItems[i] = navItems[i - 1];
                                }

                                navItems[dropIndex] = frl;

                                navItems[dropIndex].setBackgroundResource(R.drawable.border);
                            }



                            // The row is rebuilt from the new array order, since changing the
                            // array alone moves no view on screen.
                            bottomNav0.removeAllViewsInLayout();



                            for (int i = 0; i < 5; i++) {
                                try {

                                    // Retagging the slot and its children with the new index keeps
                                    // later drags and drops in step with the array.
                                    navItems[i].setTag("B" + i);

                                    for (int i2 = 0; i2 < navItems[i].getChildCount(); i2++) {

                                        (navItems[i].getChildAt(i2)).setTag("B" + i);

                                    }


                                    bottomNav0.addView(navItems[i]);
                                } catch (Exception e) {
                                    Log.d("krg", e.getMessage());
                                }
                            }

                            bottomNav0.invalidate();
                        }
                        else
                        {
                            // from the GridView.

                            int navItemId = Integer.parseInt((String) event.getClipData().getItemAt(0).getText());
                            // Grid drag: clip item 0 is the item id and item 1 the grid position.
                            int gridViewIndex = Integer.parseInt((String) event.getClipData().getItemAt(1).getText());

                            HomePageParameter hpParam = null;

                            // Only a positive id is recorded for the slot and looked up in the
                            // allowed list to get its parameter.
                            if(navItemId > 0) {

                                itemIds[dropIndex] = navItemId;
                                itemIds[dropIndex] = navItemId;

                                for (int i = 0; i < listOfPossibleItems.size(); i++) {
                                    if (navItemId == listOfPossibleItems.get(i).homePageParameter.itemParmId) {
                                        hpParam = listOfPossibleItems.get(i).homePageParameter;
                                        break;
                                    }
                                }
                            }

                            HomepageLib homepageLib= new HomepageLib();
                            HomepageLib.HomepageItem homeTile = homepageLib.getItem(hpParam);



                            // Whatever the slot held is replaced; the widget and overlay are built
                            // the same way as in onCreate.
                            navItems[dropIndex].removeAllViewsInLayout();

                            HomepageTileWidgetBase widget = null;

                            Constructor constructor = null;
                            try {            constructor = homeTile.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class});        }        catch (Exception e) {        }

                            try {
                                if (constructor != null) {
                                    widget = (HomepageTileWidgetBase) constructor.newInstance(context, HomepageTileWidgetBase.Style.gridButton, hpParam);
                                }
                                else {
                                    widget = (HomepageTileWidgetBase) homeTile.widget.getConstructor(new Class[]{Context.class, HomepageTileWidgetBase.Style.class}).newInstance(context, HomepageTileWidgetBase.Style.gridButton);
                                }

                                if (widget != null) {


                                    widget.forLayout = true;
                                    navItems[dropIndex].addView(widget);


                                }
                            } catch (Exception e) {

                                Log.d("krg", "instanciate widget: "+ e.getMessage());

                            }

                            final LinearLayout linLay = new LinearLayout(context);
                            LinearLayout.LayoutParams fillPrentLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

                            linLay.setOnLongClickListener(myLongClickListener);
                            linLay.setLayoutParams(fillPrentLayout);
                            // The overlay takes the slot's index so it can later be dragged to
                            // another slot.
                            linLay.setTag("B" + dropIndex );

                            navItems[dropIndex].addView(linLay) ;


                        }
                    }

                    // Only slot drags have an effect here; a grid tile dropped on the trash
                    // changes nothing.
                    if(v.getTag().toString().equalsIgnoreCase("trash")) {

                        if(event.getClipData().getItemAt(0).getText().toString().substring(0, 1).equals("B")){
                            int dragIndex = Integer.parseInt(event.getClipData().getItemAt(0).getText().toString().substring(1));

                            navItems[dragIndex].removeAllViewsInLayout();
                            itemIds[dragIndex] = 0;

                            // The slot keeps a single overlay with no long-press listener, so it
                            // cannot be dragged and is skipped on save. The slot frame keeps its
                            // own tag and still takes grid drops.
                            LinearLayout linLay = new LinearLayout(context);
                            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

                            linLay.setLayoutParams(para);
                            linLay.setTag("B" + dragIndex );

                            navItems[dragIndex].addView(linLay) ;
                        }

                    }

                    // invalidate your view
                    v.invalidate();

                    return true;

                case DragEvent.ACTION_DRAG_ENDED:

                    v.invalidate();

                    return true;

                default:
                    break;
            }

            return false;
        }

    }

    /**
     * Makes a light-gray shadow half the view's size, touched at its centre; e.g. a 200x80 view
     * gives a 100x40 shadow touched at (50, 20). The drawable is static, so each new builder
     * replaces the one every instance draws.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // The drag shadow image, defined as a drawable thing
        private static Drawable shadow;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);

            // Creates a draggable image that will fill the Canvas provided by the system.
            shadow = new ColorDrawable(Color.LTGRAY);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics (Point size, Point touch){
            // Defines local variables
            int width, height;

            // Sets the width of the shadow to half the width of the original View
            width = getView().getWidth() / 2;

            // Sets the height of the shadow to half the height of the original View
            height = getView().getHeight() / 2;

            // The drag shadow is a ColorDrawable. This sets its dimensions to be the same as the
            // Canvas that the system will provide. As a result, the drag shadow will fill the
            // Canvas.
            shadow.setBounds(0, 0, width, height);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Draws the ColorDrawable in the Canvas passed in from the system.
            shadow.draw(canvas);
        }
    }


}
