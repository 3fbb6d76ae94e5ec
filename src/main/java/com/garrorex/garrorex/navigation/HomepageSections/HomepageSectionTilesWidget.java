/*
 * Builds one homepage section as a RecyclerView of tile cards, laid out vertically or
 * horizontally. Each constructor ends in init, which reads the login state and stored objects and
 * then calls draw. draw inflates one of two layouts depending on login, fetches the section's
 * items from HomepageLib.getList and hands them to a HomepageSectionTilesAdapter. userCanCustomize
 * attaches or detaches an ItemTouchHelper. While it is attached, dragging reorders the adapter's
 * list through move, and each finished drag saves that order under a key built from sectionId.
 * userCanCustomize reads lvCards, so it works only after construction, once draw has set it.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSettings;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionTilesWidget extends LinearLayout {

    FragmentActivity activity;
    AppUtil appUtil;
    CustomerBasic cust;
    Util util;
    MyZone mz;
    ArrayList<HomePageParameter> homePageParameters;

    private Lib lib;

    RecyclerView lvCards;
    private Context context;
    /**
     * Only the (Context, int, boolean) constructor sets this, before init, because draw reads it
     * to choose the layout manager and the adapter's sizing.
     */
    boolean horizontal = false;
    boolean loggedIn = false;
    /**
     * Passed to getList by draw and used in the key under which the order is saved; only the
     * constructors taking an int set it.
     */
    int sectionId = 0;

    public HomepageSectionTilesWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageSectionTilesWidget(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init(context, null);
    }

    public HomepageSectionTilesWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomepageSectionTilesWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HomepageSectionTilesWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageSectionTilesWidget(Context context, int sectionId, boolean horizontal) {
        super(context);
        this.sectionId = sectionId;
        this.horizontal = horizontal;
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();
        lib = new Lib();
        appUtil = new AppUtil();
        util = new Util();
        loggedIn = lib.IsUserLoggedIn(context);


        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        if (cust == null) {
            cust = new CustomerBasic();
        }

        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logged-out users get homepage_section_tiles_cst; both layouts need a RecyclerView with
        // id lvCards for the next line.
        View mainView = !loggedIn ? inflater.inflate(R.layout.homepage_section_tiles_cst, this, true) :
                                    inflater.inflate(R.layout.homepage_section_tiles, this, true);
        lvCards = mainView.findViewById(R.id.lvCards);

        View.OnLongClickListener	longClickListener;

        // On long press, sets the drag_box background, pauses 100 ms on the calling thread, starts
        // a platform drag with an empty plain-text ClipData and the view itself as local state,
        // then sets the empty_box background and pauses again.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData data = ClipData.newPlainText("", "");
                v.setBackgroundColor(Color.LTGRAY);
                v.setBackground(getResources().getDrawable(R.drawable.drag_box));
                v.invalidate();
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {

                }
                v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
                v.setBackground(getResources().getDrawable(R.drawable.empty_box));
                v.invalidate();
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {

                }
                return true;
            }
        };

        String memberAccessList = App.memberAccessList;

        ClubDBOpenHelper dbhelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbhelper.open();

        ArrayList<HomepageLib.HomepageItem> list = new ArrayList<>();
        HomepageLib homepageLib = new HomepageLib();
        list = homepageLib.getList(sectionId, 0);

        Log.d("homepage", "Add adapter: " + list.size());

        // The adapter gets this same list object, so drag moves reorder it in place.
        HomepageSectionTilesAdapter adapter = new HomepageSectionTilesAdapter(context, list, horizontal);
        LinearLayoutManager layoutManager = null;
        // Horizontal mode scrolls sideways without reversing; otherwise the default vertical
        // LinearLayoutManager is used.
        if (horizontal) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(context);
        }
        lvCards.setLayoutManager(layoutManager);
        lvCards.setAdapter(adapter);
    }


    private boolean isVisible(View v) {
        return v.getVisibility() == VISIBLE;
    }
    /**
     * Returns true when isMember is false, memberList is null or list is empty; otherwise list
     * must not be null, and it returns true only if some comma-separated token of list appears in
     * memberList as ",token,". Example: list "2" with memberList ",1,2," returns true.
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

    /**
     * Held so that userCanCustomize(false) can detach the helper that was attached earlier.
     */
    private ItemTouchHelper itemTouchHelper;

    public void userCanCustomize(boolean yes) {
        if (yes) {
            // Drag flags allow all four directions; swipe flags are 0, so swiping is disabled.
            ItemTouchHelper.SimpleCallback touchHelperCallback =
                new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                    0) {

                @Override
                public boolean isLongPressDragEnabled() {
                    // Lets a long press on any row start a drag without a separate drag handle.
                    return true;
                }

                @Override
                public boolean onMove(RecyclerView recyclerView,
                                      RecyclerView.ViewHolder source,
                                      RecyclerView.ViewHolder target) {                    Log.d("krg", "onMove");

                    HomepageSectionTilesAdapter tile = (HomepageSectionTilesAdapter) lvCards.getAdapter();
                    // Called each time the dragged row passes another, so the list is updated one
                    // step at a time and stays in step with the screen.
                    tile.move(source.getAdapterPosition(), target.getAdapterPosition());

                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    Log.d("krg", "onSelectedChanged");
                    super.onSelectedChanged(viewHolder, actionState);
                    // make the item being dragged semi-transparent and blue
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        viewHolder.itemView.setBackgroundColor(Color.BLUE);
                        viewHolder.itemView.setAlpha(0.5f);
                        return;
                    }
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Runs when the drag or other interaction with the row ends, so the order is
                    // saved once per drag rather than once per move.
                    super.clearView(recyclerView, viewHolder);
                    // make the item being dragged normal colored and opaque
                    Log.d("krg", "clearView");
                    viewHolder.itemView.setBackgroundColor(0);
                    viewHolder.itemView.setAlpha(1.0f);

                    Log.d("krg", "Save order");
                    HomepageSettings settings = new HomepageSettings();
                    HomepageSectionTilesAdapter adapter = (HomepageSectionTilesAdapter) lvCards.getAdapter();
                    settings.items = adapter.getListOrder();

                    Util util = new Util();
                    // The key is homepageSettings_ followed by sectionId, for example
                    // homepageSettings_3 for section 3, and settings.items holds itemParmId values
                    // in screen order.
                    util.SaveObject(App.AppContext(), "homepageSettings_" + sectionId, settings);

                }

            };

            itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
            itemTouchHelper.attachToRecyclerView(lvCards);
        } else {
            if (itemTouchHelper != null) {
                // Attaching to null detaches the helper from lvCards, so rows can no longer be
                // dragged.
                itemTouchHelper.attachToRecyclerView(null);
            }
        }
    }
}
