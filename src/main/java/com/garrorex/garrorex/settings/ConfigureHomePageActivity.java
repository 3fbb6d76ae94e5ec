/*
 * Builds a screen where the user reorders the home page cards of one section and saves that order.
 * onCreate resolves the section from the home page id and the login state. It then loads the items
 * the user may see, in their stored order, and hands that list to a ConfigureHomePageAdapter shown
 * in lvCards. An ItemTouchHelper turns long presses into drag-to-reorder gestures that rewrite the
 * adapter's list through move. The save button reads the resulting ids back from the adapter and
 * persists them under a key built from the section.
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

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSettings;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ConfigureHomePageActivity extends NotifyBaseActivity {

    private Context context;
    private RecyclerView lvCards;
    private Button btnSave;
    private Drawable border;

    String dragData = "";
    MyZone mz;

    /**
     * Resolved once in onCreate and reused by the save handler, so the saved order goes under the
     * key of the section that was loaded.
     */
    int sectionId = 0;

    ArrayList<String> currentListOrder = new ArrayList<>();

    private View.OnLongClickListener longClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_homepage_activity);

        context = this;

        btnSave = (Button)findViewById(R.id.btnSave);

        lvCards = (RecyclerView) findViewById(R.id.lvCards);

        HomepageLib hlib = new HomepageLib();
        boolean loggedIn = new Lib().IsUserLoggedIn(context);
        // Login state is part of the lookup, so a signed-in and a signed-out user can resolve to
        // different sections and therefore keep separate saved orders.
        sectionId = hlib.getSectionForPage(hlib.getHomePageId(), HomepageLib.ScreenSectionTypes.homepage, loggedIn).sectionId;
        ArrayList<HomePageParameter> itemsUserCanSee = hlib.getListUserCanSee(sectionId,0);
        // The visible items are put in the user's stored order here; this local list, not the
        // field of the same name, is what the adapter displays and reorders.
        ArrayList<HomePageParameter> currentListOrder = hlib.getListOrderedForUser(sectionId, itemsUserCanSee);

        // The same list serves as both the display order and the title lookup, so each bound row
        // finds its own entry by itemParmId.
        ConfigureHomePageAdapter myAdapter = new ConfigureHomePageAdapter(currentListOrder, currentListOrder);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);

        lvCards.setLayoutManager(mLayoutManager);
        lvCards.setAdapter(myAdapter);

        longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                ClipData data = ClipData.newPlainText("", "");

                v.setBackgroundColor(Color.LTGRAY);
                v.setBackground(getResources().getDrawable(R.drawable.drag_box));
                v.invalidate();
                try { Thread.currentThread().sleep(100); } catch (Exception e) {}
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                v.setBackground(getResources().getDrawable(R.drawable.empty_box));
                v.invalidate();
                try { Thread.currentThread().sleep(100); } catch (Exception e) {}
                dragData = v.getTag().toString();

                return true;
            }};

        // Create an instance of the MyDragEventListener class.
        final MyDragEventListener myDragEventListener = new MyDragEventListener();

        // Set up a listener for drag events.
        lvCards.setOnDragListener(myDragEventListener);

        // Drag is allowed in all four directions and the swipe flags are 0, so rows can be
        // reordered but never swiped away; onSwiped is therefore never reached.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView,  RecyclerView.ViewHolder dragged,  RecyclerView.ViewHolder target) {
                // Adapter positions reflect the list after earlier move calls in the same gesture,
                // so each callback moves the row from its current slot.
                final int fromPos = dragged .getAdapterPosition();
                final int toPos = target .getAdapterPosition();

                ConfigureHomePageAdapter a = (ConfigureHomePageAdapter)lvCards.getAdapter();
                // move updates the backing list and notifies the RecyclerView; returning true
                // tells ItemTouchHelper the swap happened, so it keeps tracking the dragged row.
                a.move(fromPos, toPos);

                return true; // true if moved, false otherwise
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // With this true, a long press on any row starts the drag without a separate
                // handle.
                return true;
            }

            @Override
            public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction) {
            }



            @Override
            public void onSelectedChanged( RecyclerView.ViewHolder viewHolder, int actionState) {
                super .onSelectedChanged(viewHolder, actionState);

                // Only the drag state gets the blue, half-transparent look; clearView undoes it
                // when the row is released.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder. itemView .setBackgroundColor(Color.BLUE);
                    viewHolder. itemView .setAlpha(0.5f);
                }
            }

            @Override
            public void clearView( RecyclerView recyclerView,  RecyclerView.ViewHolder viewHolder) {
                super
                        .clearView(recyclerView, viewHolder);
                // Colour 0 is fully transparent and alpha 1 is fully opaque, which returns the row
                // to its normal look after a drag.
                viewHolder. itemView .setBackgroundColor(0);
                viewHolder. itemView .setAlpha(1.0f);
            }

        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(lvCards);




        // Save changes can occur here
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomepageSettings hs = new HomepageSettings();
                // The adapter's current order is turned into a list of itemParmId values, so only
                // the ids and their order are stored.
                hs.items = ((ConfigureHomePageAdapter)lvCards.getAdapter()).getListOrder();

                Util sp = new Util();
                // The key suffix is the section id, e.g. section 7 is stored under
                // "homepageSettings_7", so each section keeps its own order.
                sp.SaveObject(App.AppContext(), "homepageSettings_"+sectionId, hs);

                // Finishing right after saving returns the user to the previous screen with the
                // new order already written.
                ConfigureHomePageActivity.this.finish();

            }
        });

        // Initialize the value of the border Drawable object.
        border = getResources().getDrawable(R.drawable.border);

    }



    private boolean isInt(String text) {

        if (text.matches("^[0-9]*$")  ) {
            return true;
        } else
            return false;

    }

    /**
     * Handles platform drag-and-drop events on the whole list and only changes the list's look;
     * reordering is done by the ItemTouchHelper.
     */
    protected class MyDragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:

                    // Returning true only for plain-text clips registers the list for the rest of
                    // this drag; any other clip falls through to return false, and the list then
                    // gets no further events for that drag.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        v.invalidate();
                        return(true);
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundColor(Color.BLUE);
                    v.invalidate();
                    return(true);

                case DragEvent.ACTION_DRAG_LOCATION:
                    return(true);

                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setBackground(border);
                    v.invalidate();
                    return(true);

                // The drop is accepted without changing anything, so the list order stays as the
                // ItemTouchHelper left it.
                case DragEvent.ACTION_DROP:
                    return(true);

                case DragEvent.ACTION_DRAG_ENDED:
                    v.invalidate();
                    return(true);
            }
            return(false);
        }
    }
}
