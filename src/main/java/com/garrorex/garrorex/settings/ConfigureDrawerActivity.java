/*
 * Lets the user reorder the items of the first homepage section found for the drawer page and save
 * that order. onCreate asks HomepageLib for the items the user can see, ordered for that user, and
 * hands them to ConfigureDrawerAdapter. An ItemTouchHelper turns long-press drags into adapter
 * moves. The save button reads the adapter's current id order, stores it as HomepageSettings under
 * a key built from sectionId, and closes the screen. sectionId is set in onCreate and read later
 * by the save handler, so both depend on the same section lookup.
 */
package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.DrawerLib;
import com.NotifyBaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.HomepageSettings;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ConfigureDrawerActivity extends NotifyBaseActivity {
    private Context context;

    private View.OnLongClickListener longClickListener;

    private ArrayList<Integer> drawerItems = new ArrayList<Integer>();
    private RecyclerView lvCards;

    private Button btnSave;
    MyZone mz;


    /**
     * Restored on a view when a drag leaves it; it is loaded at the end of onCreate, before any
     * drag event can arrive.
     */
    private Drawable border;

    String dragData = "";
    /**
     * Stays 0 when the drawer page has no sections; otherwise it holds the first section's id and
     * becomes part of the save key.
     */
    int sectionId = 0;
    ArrayList<String> currentListOrder = new ArrayList<String>();

    /**
     * Reacts to drags that carry plain text by tinting the view under the drag blue and restoring
     * the border when the drag leaves it. Returning false on ACTION_DRAG_STARTED tells Android
     * this view wants no further events for that drag.
     */
    protected class MyDragEventListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View current, DragEvent event) {



            switch(event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        current.invalidate();
                        return true;
                    } else
                        return false;
                case DragEvent.ACTION_DRAG_ENTERED:
                    current.setBackgroundColor(Color.BLUE);



                    current.invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                // Location updates and drops fall through to the shared return true, so they count
                // as handled with no extra work.
                case DragEvent.ACTION_DROP:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    current.setBackgroundColor(Color.TRANSPARENT);
                    current.setBackground(border);


                    current.invalidate();

                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    current.invalidate();
                    break;


                default:
                    return false;
            }
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.configure_drawer_activity);
        context = this;

        btnSave = (Button) findViewById(R.id.btnSave);

        lvCards = (RecyclerView) findViewById(R.id.lvCards);
        new DrawerLib(this);

        HomepageLib hpl = new HomepageLib();

        boolean isLoggedIn = new Lib().IsUserLoggedIn(context);

        // The login state is passed along so the section lookup can depend on whether a user is
        // signed in.
        ArrayList<HomepageSections> sections = hpl.getHomePageSections(App.drawerPageId, isLoggedIn);


        // With no sections, no adapter is attached; the save handler checks for that case and only
        // closes the screen.
        if (sections.size() > 0 ) {
            sectionId = sections.get(0).sectionId;

            ArrayList<HomePageParameter> list = hpl.getListUserCanSee(sectionId, 0);

            //Get Ordered list for User
            ArrayList<HomePageParameter> orderedList = hpl.getListOrderedForUser(sectionId, list);



            // The same list serves as both the row order and the lookup source, so reordering it
            // never hides an item from the title lookup.
            ConfigureDrawerAdapter adapter = new ConfigureDrawerAdapter(orderedList, orderedList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            lvCards.setLayoutManager(linearLayoutManager);
            lvCards.setAdapter(adapter);

        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                v.setBackgroundColor(Color.LTGRAY);
                v.setBackground(getResources().getDrawable(R.drawable.drag_box));
                v.invalidate();
                try {
                    Thread.currentThread().sleep(100); }
                catch (Exception ex) {
                }

                v.startDrag(data, shadowBuilder, v, 0);

                v.setBackground(getResources().getDrawable(R.drawable.empty_box));
                v.invalidate();

                try {
                    Thread.currentThread().sleep(100); }
                catch (Exception ex) {
                }

                dragData = v.getTag().toString();
                return true;
            }
        };


        MyDragEventListener dragListener = new MyDragEventListener();

        lvCards.setOnDragListener(dragListener);

        // Drags are allowed in all four directions, and swipe flags are 0, so rows cannot be
        // swiped away and onSwiped is never reached.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                ((ConfigureDrawerAdapter)lvCards.getAdapter()).move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // viewHolder can be null when the state returns to idle, so it is only
                // dereferenced in the drag state.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setBackgroundColor(Color.BLUE);

                    viewHolder.itemView.setAlpha(.5f);

                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Undoes the drag highlight and transparency once the row is dropped or the drag
                // is cancelled.
                viewHolder.itemView.setBackgroundColor(0);
                viewHolder.itemView.setAlpha(1.0f);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press on any row starts the drag without a separate handle.
                return true;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);


        itemTouchHelper.attachToRecyclerView(lvCards);




        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lvCards.getAdapter() == null) {
                    finish();
                    return;
                }
                HomepageSettings settings = new HomepageSettings();
                // Saves only item ids, in on-screen order, not the item objects.
                settings.items = ((ConfigureDrawerAdapter) lvCards.getAdapter()).getListOrder();

                // One settings object per section; for example, sectionId 7 is stored under
                // "homepageSettings_7".
                new Util().SaveObject(App.AppContext(), "homepageSettings_"+sectionId, settings);
                finish();
            }
        });






        border = getResources().getDrawable(R.drawable.border);


    }




    private boolean isInt(String str) {
        return str.matches("^[0-9]*$");
    }

}
