package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.NavigationEnums;

/**
 * Screen for choosing and ordering the five bottom navigation slots. Catalog items and slots are
 * dragged onto slots or the trash, and Save stores the result.
 */
public class ConfigureFooterActivity extends NotifyBaseActivity{
    private Fragment contactUs;

    /**
     * One BottomNav ordinal per slot, index = slot number minus one (slot 1 is bottomNav[0]). Save
     * writes exactly this array, so every drop must keep it in step with img1..img5.
     */
    private int[] bottomNav = new int[5];
    private String[] bottomNavType = {"", "", "", "", ""};
    private Drawable border;
    /**
     * Tag of the view being dragged, as a string. Catalog items give a digit string such as "4",
     * and bottom slots give their "B" tag, such as "B3". The drop logic tells the two apart by
     * this form.
     */
    String dragData = "";

    private View.OnLongClickListener longClickListener;

    private LinearLayout bottomNav1, bottomNav2, bottomNav3, bottomNav4, bottomNav5;
    private ImageView img1, img2, img3, img4, img5;
    private Button btnSave;
    private ImageView btnTrash;
    private LinearLayout btnCheckIn, btnFindClub, btnFindClass, btnRacquetBall, btnPersonalTraining, btnMembership, btnMessages, btnFavorites;
    private LinearLayout btnGroupTraining, btnGuestPass, btnHiit, btnHotYoga, btnStudioZone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_footer_activity);

        btnCheckIn = (LinearLayout)findViewById(R.id.btnCheckIn);
        btnFindClub = (LinearLayout)findViewById(R.id.btnFindClub);
        btnFindClass = (LinearLayout)findViewById(R.id.btnFindClass);
        btnRacquetBall = (LinearLayout)findViewById(R.id.btnRacquetBall);
        btnPersonalTraining = (LinearLayout)findViewById(R.id.btnPersonalTraining);
        btnMembership = (LinearLayout)findViewById(R.id.btnMembership);
        btnMessages = (LinearLayout)findViewById(R.id.btnMessages);
        btnFavorites = (LinearLayout)findViewById(R.id.btnFavorites);
        btnGroupTraining = (LinearLayout)findViewById(R.id.btnGroupTraining);
        btnGuestPass = (LinearLayout)findViewById(R.id.btnGuestPass);
        btnHiit = (LinearLayout)findViewById(R.id.btnHiit);
        btnHotYoga = (LinearLayout)findViewById(R.id.btnHotYoga);
        btnStudioZone = (LinearLayout)findViewById(R.id.btnStudioZone);

        // create a Tag that will be use to identify the image being dragged
        btnCheckIn.setTag(NavigationEnums.BottomNav.CheckIn.ordinal());
        btnFindClub.setTag(NavigationEnums.BottomNav.FindClub.ordinal());
        btnFindClass.setTag(NavigationEnums.BottomNav.FindClass.ordinal());
        btnRacquetBall.setTag(NavigationEnums.BottomNav.CourtReservation.ordinal());
        btnPersonalTraining.setTag(NavigationEnums.BottomNav.PT.ordinal());
        btnMembership.setTag(NavigationEnums.BottomNav.Membership.ordinal());
        btnMessages.setTag(NavigationEnums.BottomNav.Messages.ordinal());
        btnFavorites.setTag(NavigationEnums.BottomNav.Favorites.ordinal());
        btnGroupTraining.setTag(NavigationEnums.BottomNav.GroupTraining.ordinal());
        btnGuestPass.setTag(NavigationEnums.BottomNav.GuestPass.ordinal());
        btnHiit.setTag(NavigationEnums.BottomNav.Hiit.ordinal());
        btnHotYoga.setTag(NavigationEnums.BottomNav.HotYoga.ordinal());
        btnStudioZone.setTag(NavigationEnums.BottomNav.StudioZone.ordinal());

        bottomNav1 = (LinearLayout)findViewById(R.id.bottomNav1);
        bottomNav2 = (LinearLayout)findViewById(R.id.bottomNav2);
        bottomNav3 = (LinearLayout)findViewById(R.id.bottomNav3);
        bottomNav4 = (LinearLayout)findViewById(R.id.bottomNav4);
        bottomNav5 = (LinearLayout)findViewById(R.id.bottomNav5);

        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnTrash = (ImageView) findViewById(R.id.btnTrash);

        SharedPreferences privatePreferences = App.AppContext().getSharedPreferences("private_preferences",MODE_PRIVATE);
        // The same file and key that Save writes. The stored value must split into at least five
        // integers, because the loop reads indexes 0 to 4 and parseInt throws on anything else.
        String[] bottomNavStrings = privatePreferences.getString("BottomNavItems","4,3,1,2,7").split(",");

        Drawable bImage;
        // Five slots, loop index i maps to slot i + 1 and to img(i + 1).
        for(int i = 0; i < 5; i++) {
            //first convert the strings in the shared preferences to ints that match the BottomNav enum ordinals
            bottomNav[i] = Integer.parseInt(bottomNavStrings[i]);

            bImage = null;

            // Same mapping as getIconForType(int), plus None shown as empty_box. An ordinal that
            // matches no branch leaves the image from the layout in that slot.
            if (bottomNav[i] == NavigationEnums.BottomNav.CheckIn.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.qr_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.FindClub.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.find_club_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.FindClass.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.find_class_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.CourtReservation.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.racquetball_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.PT.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.personal_training_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.Membership.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.myaccount_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.Messages.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.messages_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.Favorites.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.favorite_on);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.GroupTraining.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.amen_group_training);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.GuestPass.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.guest_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.Hiit.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.amen_hiit);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.HotYoga.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.amen_hotyoga);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.StudioZone.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.studio_zone_small);
            }
            else if (bottomNav[i] == NavigationEnums.BottomNav.None.ordinal()) {
                bImage = getResources().getDrawable(R.drawable.empty_box);
            }

            if (bImage != null) {
                switch (i + 1) {
                    case 1:
                        img1.setImageDrawable(bImage);
                        break;
                    case 2:
                        img2.setImageDrawable(bImage);
                        break;
                    case 3:
                        img3.setImageDrawable(bImage);
                        break;
                    case 4:
                        img4.setImageDrawable(bImage);
                        break;
                    case 5:
                        img5.setImageDrawable(bImage);
                        break;
                }
            }
        }

        // Create the new OnLongClickListener
        // listener is used for the catalog items and the bottom navigation slots
        View.OnLongClickListener dragLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // The clip carries no data. It exists only so the drag reports a text/plain
                // description, which ACTION_DRAG_STARTED requires before a target accepts. The
                // dragged item is identified through dragData instead.
                ClipData data = ClipData.newPlainText("", "");

                // changing color on long click. No other views will need this effect.
                v.setBackgroundColor(Color.LTGRAY);
                v.setBackground(getResources().getDrawable(R.drawable.drag_box));
                v.invalidate();

                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                // v goes along as local state, but the drop code does not read it; it relies on
                // dragData.
                v.startDrag(data, shadowBuilder, v, 0);
                v.setBackground(getResources().getDrawable(R.drawable.empty_box));
                v.invalidate();

                // wait a bit and change color back. This will allow time for OnDragListeners to examine
                // the color and take appropriate action. When the draggable view moves
                // overtop another view, we will change the other view's color.
                // We will change the other view back to the original color on onDragExited
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                // store the tag of the currently dragged view for use in drop logic
                dragData = v.getTag().toString();
                return true;
            }
        };

        // Assign our listener for each view that we wish to move
        btnCheckIn.setOnLongClickListener(dragLongClickListener);
        btnFindClub.setOnLongClickListener(dragLongClickListener);
        btnFindClass.setOnLongClickListener(dragLongClickListener);
        btnRacquetBall.setOnLongClickListener(dragLongClickListener);
        btnPersonalTraining.setOnLongClickListener(dragLongClickListener);
        btnMembership.setOnLongClickListener(dragLongClickListener);
        btnMessages.setOnLongClickListener(dragLongClickListener);
        btnFavorites.setOnLongClickListener(dragLongClickListener);
        btnGroupTraining.setOnLongClickListener(dragLongClickListener);
        btnGuestPass.setOnLongClickListener(dragLongClickListener);
        btnHiit.setOnLongClickListener(dragLongClickListener);
        btnHotYoga.setOnLongClickListener(dragLongClickListener);
        btnStudioZone.setOnLongClickListener(dragLongClickListener);

        // create the drag event listener
        MyDragEventListener dragListen = new MyDragEventListener();

        bottomNav1.setOnDragListener(dragListen);
        bottomNav2.setOnDragListener(dragListen);
        bottomNav3.setOnDragListener(dragListen);
        bottomNav4.setOnDragListener(dragListen);
        bottomNav5.setOnDragListener(dragListen);

        //trashcan
        btnTrash.setOnDragListener(dragListen);

        // assign OnLongClickListener to the LinearLayout that containing
        // The ImageView which is bottom navigation Items
        bottomNav1.setOnLongClickListener(dragLongClickListener);
        bottomNav2.setOnLongClickListener(dragLongClickListener);
        bottomNav3.setOnLongClickListener(dragLongClickListener);
        bottomNav4.setOnLongClickListener(dragLongClickListener);
        bottomNav5.setOnLongClickListener(dragLongClickListener);

        //save the bottom navigation preference
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = App.AppContext().getSharedPreferences("private_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                String saveString = "";
                for (int i = 0; i < 5; i++) {
                    // Joins the slots with commas, e.g. {4,3,1,2,7} becomes "4,3,1,2,7", the same
                    // form onCreate splits.
                    saveString = saveString + bottomNav[i];
                    if (i < 4) //don't add a comma after the last one
                        saveString = saveString + ",";
                }

                editor.putString("BottomNavItems", saveString);
                // commit() writes synchronously, so the order is stored before finish() closes the
                // screen.
                editor.commit();
                finish();
            }
        });

        // Used by the drag listener to put slot backgrounds back after a highlight.
        border = getResources().getDrawable(R.drawable.border);

    }

    /**
     * Returns empty_box for None, and null for any ordinal without a branch. Callers decide what to show in
     * that case.
     */
    private Drawable getIconForType(int naviItem) {
        if (naviItem == NavigationEnums.BottomNav.CheckIn.ordinal())
            return getResources().getDrawable(R.drawable.qr_small);
        else if (naviItem == NavigationEnums.BottomNav.FindClub.ordinal())
            return getResources().getDrawable(R.drawable.find_club_small);
        else if (naviItem == NavigationEnums.BottomNav.FindClass.ordinal())
            return getResources().getDrawable(R.drawable.find_class_small);
        else if (naviItem == NavigationEnums.BottomNav.CourtReservation.ordinal())
            return getResources().getDrawable(R.drawable.racquetball_small);
        else if (naviItem == NavigationEnums.BottomNav.PT.ordinal())
            return getResources().getDrawable(R.drawable.personal_training_small);
        else if(naviItem == NavigationEnums.BottomNav.Membership.ordinal())
            return getResources().getDrawable(R.drawable.myaccount_small);
        else if (naviItem == NavigationEnums.BottomNav.Messages.ordinal())
            return getResources().getDrawable(R.drawable.messages_small);
        else if (naviItem == NavigationEnums.BottomNav.Favorites.ordinal())
            return getResources().getDrawable(R.drawable.favorite_on);
        else if (naviItem == NavigationEnums.BottomNav.GroupTraining.ordinal())
            return getResources().getDrawable(R.drawable.amen_group_training);
        else if (naviItem == NavigationEnums.BottomNav.GuestPass.ordinal())
            return getResources().getDrawable(R.drawable.guest_small);
        else if (naviItem == NavigationEnums.BottomNav.Hiit.ordinal())
            return getResources().getDrawable(R.drawable.amen_hiit);
        else if (naviItem == NavigationEnums.BottomNav.HotYoga.ordinal())
            return getResources().getDrawable(R.drawable.amen_hotyoga);
        else if (naviItem == NavigationEnums.BottomNav.StudioZone.ordinal())
            return getResources().getDrawable(R.drawable.studio_zone_small);
        else if (naviItem == NavigationEnums.BottomNav.None.ordinal())
            return getResources().getDrawable(R.drawable.empty_box);

        return null;
    }

    /**
     * Looks items up by lowercase name. Any other string gives empty_box rather than null.
     * naviItem must not be null, because a switch on a null String throws.
     */
    private Drawable getIconForType(String naviItem) {

        Drawable bottomNavImage = getResources().getDrawable(R.drawable.empty_box);

        switch (naviItem) {
            case "checkin":
                bottomNavImage = getResources().getDrawable(R.drawable.qr_small);
                break;
            case "findclub":
                bottomNavImage = getResources().getDrawable(R.drawable.find_club_small);
                break;
            case "findclass":
                bottomNavImage = getResources().getDrawable(R.drawable.find_class_small);
                break;
            case "racquetball":
                bottomNavImage = getResources().getDrawable(R.drawable.racquetball_small);
                break;
            case "pt":
                bottomNavImage = getResources().getDrawable(R.drawable.personal_training_small);
                break;
            case "membership":
                bottomNavImage = getResources().getDrawable(R.drawable.myaccount_small);
                break;
            case "messages":
                bottomNavImage = getResources().getDrawable(R.drawable.messages_small);
                break;
            case "favorites":
                bottomNavImage = getResources().getDrawable(R.drawable.favorite_on);
                break;
            case "grouptraining":
                bottomNavImage = getResources().getDrawable(R.drawable.amen_group_training);
                break;
            case "guestpass":
                bottomNavImage = getResources().getDrawable(R.drawable.guest_small);
                break;
            case "hiit":
                bottomNavImage = getResources().getDrawable(R.drawable.amen_hiit);
                break;
            case "hotyoga":
                bottomNavImage = getResources().getDrawable(R.drawable.amen_hotyoga);
                break;
            case "studiozone":
                bottomNavImage = getResources().getDrawable(R.drawable.studio_zone_small);
                break;
        }

        return bottomNavImage;
    }

    /**
     * itemNumber is 1-based (1 to 5). Other values change nothing, and a null drawable leaves the
     * slot without an image.
     */
    private void updateNavBarIcon(int itemNumber, Drawable nextImage) {

        switch (itemNumber) {
            case 1: {
                img1.setImageDrawable(nextImage);

                break;
            }
            case 2: {
                img2.setImageDrawable(nextImage);
                break;
            }
            case 3: {
                img3.setImageDrawable(nextImage);

                break;
            }
            case 4: {
                img4.setImageDrawable(nextImage);

                break;
            }
            case 5: {
                img5.setImageDrawable(nextImage);
                break;
            }
        }
    }

    /**
     * Shadow at half the view's size with the touch point at its centre. The shadow field is
     * static, so each new builder replaces the drawable for all instances.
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
        public void onProvideShadowMetrics (Point size, Point touch) {
            // Defines local variables
            int width, height;

            // E.g. a 200x120 view gives a 100x60 shadow, and the touch point at 50,30.
            width = getView().getWidth() / 2;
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
    
    /**
     * One instance serves all five slots and the trash, and it tells them apart only by tag. Slots
     * must carry "B1" to "B5" and the trash "trash", and every view using it needs a non-null tag.
     */
    protected class MyDragEventListener implements View.OnDragListener {

    @Override
    public boolean onDrag(View v, DragEvent event) {

        // Defines a variable to store the action type for the incoming event
        int action = event.getAction();

        // Handles each of the expected events
        switch (action) {

            // Every drag here starts from newPlainText, so all targets accept. Returning true
            // keeps this view receiving the later events of the drag.
            case DragEvent.ACTION_DRAG_STARTED:

                // Determines if this View can accept the dragged data
                if (event.getClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                    v.invalidate();

                    // returns true to indicate that the View can accept the dragged data.
                    return true;

                }

                // Returns false. During the current drag and drop operation, this View will
                // not receive events again until ACTION_DRAG_ENDED is sent.
                return false;

            case DragEvent.ACTION_DRAG_ENTERED:
            {
                // highlight the view the dragged item is over
                v.setBackgroundColor(Color.BLUE);
                v.invalidate();

                // Returns true; the value is ignored.
                return true;
            }

            case DragEvent.ACTION_DRAG_LOCATION:

                // Ignore the event
                break;

            case DragEvent.ACTION_DRAG_EXITED:

                // remove the highlight and restore the border
                v.setBackgroundColor(0);
                // The trash is left without the border after the highlight is removed.
                if (!v.getTag().toString().equalsIgnoreCase("trash"))
                    v.setBackground(border);
                v.invalidate();
                // Returns true; the value is ignored.
                return true;

            case DragEvent.ACTION_DROP:

                // remove the highlight; the trash keeps no border
                v.setBackgroundColor(0);
                if (!v.getTag().toString().equalsIgnoreCase("trash"))
                    v.setBackground(border);

                /* We need to find out if the selected item is a Bottom Navigation imageView or it's a
                 * func icon
                 * Based on the type we need to update the Bottom Navigation imageViews
                 */
                // Gets the item containing the dragged data
                ClipData.Item item = event.getClipData().getItemAt(0);

                boolean valuableDrop = false;
                Drawable finalImage = null;
                int itemNumber = 0;
                int naviItem = 0;

                // Catalog item onto a slot. isInt also accepts an empty string, so this relies on
                // dragData having been set by a long-press. Slot tags start with "B" and never
                // pass isInt, so this case and the slot-to-slot case below never both run.
                if (isInt(dragData) && v.getTag().toString().substring(0,1).equals("B")) {
                    valuableDrop = true;

                    // "B3" gives slot 3.
                    itemNumber = Integer.parseInt(v.getTag().toString().substring(1));

                    naviItem = Integer.parseInt(dragData);
                    finalImage = getIconForType(naviItem);
                    // An ordinal with no icon is stored as None with the empty box, so Save does
                    // not write an ordinal that has no icon.
                    if (finalImage == null) {
                        naviItem = NavigationEnums.BottomNav.None.ordinal();
                        finalImage = getResources().getDrawable(R.drawable.empty_box);
                    }

                }

                // Slot onto the trash empties that slot. A catalog item dropped on the trash
                // matches neither case and changes nothing.
                if (v.getTag().toString().equalsIgnoreCase("trash") && dragData.substring(0, 1).equals("B")) {
                    valuableDrop = true;
                    itemNumber = Integer.parseInt(dragData.substring(1));
                    naviItem = NavigationEnums.BottomNav.None.ordinal();
                    finalImage = getResources().getDrawable(R.drawable.empty_box);
                }

                // update the chosen bottom navigation slot
                if (valuableDrop) {

                    // itemNumber is 1-based, so only "B1" to "B5" stay inside the five-element
                    // array.
                    bottomNav[itemNumber-1] = naviItem;
                    updateNavBarIcon(itemNumber, finalImage);
                }

                // moving one slot onto another shifts the slots in between
                if (v.getTag().toString().substring(0, 1).equals("B") && dragData.substring(0, 1).equals("B")) {
                    int fromLocation = Integer.parseInt(dragData.substring(1));
                    int toLocation = Integer.parseInt(v.getTag().toString().substring(1));
                    int replaceTemp = 0;
                    Drawable newDraw;
                    //replace it with the first location
                    //copy the rest left
                    //put the replace value at the end

                    if (toLocation > fromLocation) {
                        replaceTemp = bottomNav[fromLocation - 1];
                        for (int i = fromLocation - 1; i < toLocation - 1; i++) {
                            bottomNav[i] = bottomNav[i + 1];
                            newDraw = getIconForType(bottomNav[i]);
                            updateNavBarIcon(i + 1, newDraw);
                        }
                        bottomNav[toLocation - 1] = replaceTemp;
                        newDraw = getIconForType(replaceTemp);
                        updateNavBarIcon(toLocation, newDraw);
                    }

                    // Moving left, e.g. B4 onto B2: {a,b,c,d,e} becomes {a,d,b,c,e}.
                    if (fromLocation > toLocation) {
                        replaceTemp = bottomNav[fromLocation - 1];
                        for (int i = fromLocation - 1; i > toLocation - 1; i--) {
                            bottomNav[i] = bottomNav[i - 1];
                            newDraw = getIconForType(bottomNav[i]);
                            updateNavBarIcon(i + 1, newDraw);
                        }
                        bottomNav[toLocation - 1] = replaceTemp;
                        newDraw = getIconForType(replaceTemp);
                        updateNavBarIcon(toLocation, newDraw);
                    }

                }

                // invalidate the view
                v.invalidate();

                break;

            case DragEvent.ACTION_DRAG_ENDED:

                // Invalidates the view to force a redraw
                v.invalidate();

                // Returns true; the value is ignored.
                return true;

            // An unknown action type is received.
            default:
                return false;

        }

        // ACTION_DROP and ACTION_DRAG_LOCATION end here. For a drop, true reports that the data
        // was accepted.
        return true;

    }



}
/**
 * Accepts only ASCII digits, and also the empty string. "-1", "B2" and "trash" are not ints, which
 * is how a catalog tag is told apart from slot and trash tags.
 */
private boolean isInt(String s)
{
    if(s.matches("^[0-9]*$"))
        return true;
    else
        return false;
}
}
