/*
 * Lets the user pick and order live tiles, which are stored as a comma-separated list of widget
 * indexes in shared preferences. onCreate parses the saved list into homepageItems and shows it
 * through a ConfigureLiveTilesAdapter. Long-pressing any of five tile buttons starts a platform
 * drag, and dropping it on lvCards appends the index from the tile's tag to the adapter. An
 * ItemTouchHelper reorders rows by long-press drag and deletes them with a left or right swipe.
 * The save button writes the adapter's list back under the same key and closes the screen, while
 * btnHelp and btnOk show and hide a help panel.
 */
package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.garrorex.R;

import java.util.ArrayList;

public class ConfigureLiveTilesActivity extends NotifyBaseActivity {

    private Context context;
    private RecyclerView lvCards;
    private Button btnSave;
    private Drawable border;
    private ImageView btnHelp;

    private LinearLayout llMain;
    private LinearLayout llHelp;

    private LinearLayout btnCheckInHistory;
    private LinearLayout btnMessages;
    private LinearLayout btnNearByClasses;
    private LinearLayout btnNearByClubs;
    private LinearLayout btnReminders;


    /**
     * Parsed from preferences and passed to the adapter, which then edits this same list as the
     * user reorders, adds and removes tiles.
     */
    private ArrayList<Integer> homepageItems = new ArrayList<>();
    private Button btnOk;

    private String[] homepageTypes = {"","","","",""};

    String dragData = "";

    private View.OnLongClickListener longClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_livetile_activity);

        context = this;

        btnCheckInHistory = (LinearLayout)findViewById(R.id.btnCheckInHistory);
        btnMessages = (LinearLayout)findViewById(R.id.btnMessages);
        btnNearByClasses = (LinearLayout)findViewById(R.id.btnNearByClasses);
        btnNearByClubs = (LinearLayout)findViewById(R.id.btnNearByClubs);
        btnReminders = (LinearLayout)findViewById(R.id.btnReminders);

        btnHelp = (ImageView)findViewById(R.id.btnHelp);
        btnSave = (Button)findViewById(R.id.btnSave);
        btnOk = (Button)findViewById(R.id.btnOk);
        llHelp = (LinearLayout)findViewById(R.id.llHelp);
        llMain = (LinearLayout)findViewById(R.id.llMain);
        lvCards = (RecyclerView) findViewById(R.id.lvCards);

        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // The value is stored as comma-separated integers, with "5,3,4" used when nothing has been
        // saved. It splits into [5,3,4], and each non-empty part must parse with Integer.parseInt.
        String homePageItemsv1 = preferences.getString("LiveTilesItems", "5,3,4");

        String[] parms = homePageItemsv1.split(",");
        for(int i =0;i< parms.length;i++) {
            // Empty parts are skipped, so a stored empty string gives an empty list rather than
            // the default; any other non-numeric part makes parseInt throw.
            if (!parms[i].isEmpty())
                homepageItems.add(Integer.parseInt(parms[i]));
        }

        ConfigureLiveTilesAdapter myAdapter = new com.garrorex.garrorex.settings.ConfigureLiveTilesAdapter(homepageItems);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);

        lvCards.setLayoutManager(mLayoutManager);
        lvCards.setAdapter(myAdapter);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelp.setVisibility(View.VISIBLE);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelp.setVisibility(View.GONE);
            }
        });

        // Shared by the five tile buttons; it starts a platform drag from the pressed tile and
        // records the tile's tag for the drop handler.
        longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                // A plain-text clip is needed because the list's drag listener only accepts drags
                // whose description has the plain-text type.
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
                // The tag must be an integer string, because the drop handler parses dragData with
                // Integer.parseInt.
                dragData = v.getTag().toString();

                return true;
            }};

        btnCheckInHistory.setOnLongClickListener(longClickListener);
        btnMessages.setOnLongClickListener(longClickListener);
        btnNearByClasses.setOnLongClickListener(longClickListener);
        btnNearByClubs.setOnLongClickListener(longClickListener);
        btnReminders.setOnLongClickListener(longClickListener);

        // Create an instance of the MyDragEventListener class.
        final MyDragEventListener myDragEventListener = new MyDragEventListener();

        // Set up a listener for drag events.
        lvCards.setOnDragListener(myDragEventListener);

        // Unlike the home page screen, the swipe flags LEFT and RIGHT are set, so a sideways swipe
        // deletes a row through onSwiped.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView,  RecyclerView.ViewHolder dragged,  RecyclerView.ViewHolder target) {
                final int fromPos = dragged .getAdapterPosition();
                final int toPos = target .getAdapterPosition();

                // The adapter keeps its list and the view in step, so homepageItems reflects the
                // new order right away.
                ConfigureLiveTilesAdapter a = (ConfigureLiveTilesAdapter)lvCards.getAdapter();
                a.move(fromPos, toPos);

                return true; // true if moved, false otherwise
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction) {
                ((ConfigureLiveTilesAdapter)lvCards.getAdapter()).remove(viewHolder.getAdapterPosition());
            }



            @Override
            public void onSelectedChanged( RecyclerView.ViewHolder viewHolder, int actionState) {
                super .onSelectedChanged(viewHolder, actionState);

                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder. itemView .setBackgroundColor(Color.BLUE);
                    viewHolder. itemView .setAlpha(0.5f);
                }
            }

            @Override
            public void clearView( RecyclerView recyclerView,  RecyclerView.ViewHolder viewHolder) {
                super .clearView(recyclerView, viewHolder);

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

                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String homePageItems = "";

                // Joins the indexes with commas and no trailing comma: [5, 3, 4] becomes "5,3,4",
                // and an empty list becomes "", which onCreate reads back as no tiles.
                ArrayList items = ((ConfigureLiveTilesAdapter)lvCards.getAdapter()).getList();
                for(int i=0;i<items.size();i++) {
                    homePageItems += items.get(i);
                    if (i< items.size()-1)
                        homePageItems += ",";
                }

                editor.putString("LiveTilesItems", homePageItems);
                // commit writes synchronously, so the value is stored before finish closes the
                // screen.
                editor.commit();
                ConfigureLiveTilesActivity.this.finish();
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
     * Handles the highlight and the drop for drags that start from the tile buttons and land on
     * the list.
     */
    protected class MyDragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:

                    // Only plain-text drags are accepted; other drags fall through to return
                    // false, and the list gets no more events for them.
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

                // Removes the blue highlight set on entry and puts the border drawable back.
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setBackground(border);
                    v.invalidate();
                    return(true);

                case DragEvent.ACTION_DROP:
                    // Clears the entry highlight before the tile index is appended; the adapter
                    // ignores an index the list already holds, so dropping the same tile twice
                    // adds it once.
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setBackground(border);
                    ClipData.Item item = event.getClipData().getItemAt(0);

                    // the dragged tile's tag holds its widget index
                    ((ConfigureLiveTilesAdapter)lvCards.getAdapter()).add(Integer.parseInt(dragData));

                    v.invalidate();

                    return(true);

                case DragEvent.ACTION_DRAG_ENDED:
                    v.invalidate();
                    return(true);
            }
            return(false);
        }
    }

}
