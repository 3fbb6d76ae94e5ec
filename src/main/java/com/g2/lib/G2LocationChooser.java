/*
 * Draws a room outline into a bitmap and places one tappable G2LocationChooserItem per location
 * over it, inside a G2ZoomLayout. Call setWalls first: it converts the room's sizes to pixels,
 * adds the wall image and records the image's id. setLocations then reads that image's laid-out
 * bounds to derive per-axis scale factors and places each item with setLocation. A touch counts as
 * a selection only when its down and up points both fall inside the same item, and it is then
 * reported to the OnLocationSelected listener. Selection state lives in the item views, which are
 * found by their value.
 */
package com.g2.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class G2LocationChooser extends G2ZoomLayout {
    int screenHeight = 0;
    int screenWidth = 0;

    LocationRoom room;
    /**
     * Copy of room with only the size and margin fields run through dpToPx by setWalls; colours
     * and border width are read from room.
     */
    LocationRoom roomPx;
    ImageView roomControl;
    int roomContainerTop = 0;
    int roomContainerBottom = 0;
    int roomContainerLeft = 0;
    int roomContainerRight =0;
    int roomContainerWidth =0;
    int roomContainerHeight =0;
    /**
     * Ratio of the laid-out image size to the bitmap size (room plus margins), set by
     * setLocations; it stays zero until then, so items placed earlier get zero size.
     */
    double scaleFactorWidth = 0;
    double scaleFactorLength = 0;
    float densityMultiplier;
    int roomTop=0;
    int roomLeft=0;
    Context context;
    /**
     * Id that setWalls gives the wall image; setLocations looks the image up by it.
     */
    int roomImageId=0;

    ArrayList<LocationItem> locationItems = new ArrayList<LocationItem>();
    ArrayList<G2LocationChooserItem> controls = new ArrayList<G2LocationChooserItem>();
    Orentation orentation = Orentation.Portrait;

    /**
     * The ACTION_DOWN point, kept until the matching ACTION_UP so findItem can test both ends of
     * the gesture.
     */
    int downX;
    int downY;
    int upX;
    int upY;

    public LocationItem selectedItem=null;
    OnLocationSelected mOnLocationSelected = null;


    public G2LocationChooser(Context context) {
        super(context);
        init(context);
    }

    public G2LocationChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public G2LocationChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context c)
    {
        context = c;
        densityMultiplier = context.getResources().getDisplayMetrics().density;
    }

    public static class LocationItem
    {
        public int id;
        public int imageId;
        public int x;
        public int y;
        public int width;
        public int height;

        public String text;
        public String imageName;

        public boolean selected;
        public boolean available;
        public boolean selectable;

    }

    public static class LocationRoom
    {
        public int roomId;
        public String name;
        public int width;
        public int height;
        public int topMargin=0;
        public int leftMargin=0;
        public int bottomMargin=0;
        public int rightMargin=0;

        public int borderWidth;
        public String borderColor;
        public String selectedColor;
        public String availableColor;
        public String unavailableColor;
        public String nonselectableColor;
    }

    /**
     * Needs setWalls to have run and the wall image to be laid out; before layout getTop/getBottom
     * return 0, both scale factors become 0 and every item gets zero size. Example: image 450 px
     * wide, roomPx.width 800, side margins 50 each, scaleFactorWidth = 450/900 = 0.5.
     */
    public void setLocations(ArrayList<LocationItem> items)
    {
        locationItems = items;

        ImageView ivRoom = findViewById(roomImageId);

        roomContainerTop=ivRoom.getTop();
        roomContainerBottom=ivRoom.getBottom();
        roomContainerLeft=ivRoom.getLeft();
        roomContainerRight=ivRoom.getRight();

        roomContainerWidth=roomContainerRight-roomContainerLeft;
        roomContainerHeight=roomContainerBottom-roomContainerTop;

        // Divides by the whole bitmap, margins included, because the image view shows the full
        // bitmap.
        scaleFactorWidth = (double)roomContainerWidth/(roomPx.width+roomPx.leftMargin+roomPx.rightMargin);
        scaleFactorLength = (double)roomContainerHeight/(roomPx.height+roomPx.topMargin+roomPx.bottomMargin);

        setContent(ivRoom);

        for(int i = 0; i< locationItems.size(); i++)
        {
            setLocation(locationItems.get(i));
        }
    }


    /**
     * Maps an item's room-relative x/y/width/height through dpToPx, shifts by the pixel margin,
     * scales, then offsets by the image's position in this layout. Example: dpToPx(x) 200,
     * leftMargin 40, scale 0.5, container left 30, so leftMargin = (200+40)*0.5+30 = 150.
     */
    public void setLocation(LocationItem item )
    {

        // setup scale factors
        double scaleLayout;
        // The item view gets the smaller factor as a single scale, while its position and size use
        // each axis's own factor.
        if (scaleFactorWidth < scaleFactorLength) {
            scaleLayout = scaleFactorWidth;
        } else {
            scaleLayout = scaleFactorLength;
        }
        
        // create the control to add
        G2LocationChooserItem r = new G2LocationChooserItem(this.context, item, room.selectedColor, room.availableColor, room.unavailableColor, room.nonselectableColor, scaleLayout);
        r.setPadding(0, 0, 0, 0);

        // The view id is only for the view system; selection lookups use setValue's item id.
        int id = View.generateViewId();
        
        r.setId(id);
        r.setValue(item.id);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) ((G2ScreenLib.dpToPx(context, item.x) + roomPx.leftMargin) * scaleFactorWidth) + roomContainerLeft;
        lp.topMargin = (int) ((G2ScreenLib.dpToPx(context, item.y) + roomPx.topMargin) * scaleFactorLength) + roomContainerTop;
        lp.width = (int)(G2ScreenLib.dpToPx(context, item.width) *scaleFactorWidth);
        lp.height = (int)(G2ScreenLib.dpToPx(context, item.height)*scaleFactorLength);
        addView(r, lp);
        controls.add(r);
    }

    /**
     * Clears every control whose value equals previousLocation, then selects those matching
     * newLocation; if both ids are equal the item ends up selected.
     */
    public void setNewSelectedLocation(int previousLocation, int newLocation){
        for(int j=0;j<controls.size();j++)
        {
            if (controls.get(j).getValue()==previousLocation){
                controls.get(j).setSelected(false);
            }
            if(controls.get(j).getValue()==newLocation){
                controls.get(j).setSelected(true);
            }
        }
    }

    public void setOrentation(Orentation p)
    {
        orentation = p;
    }

    /**
     * Applies to every control with a matching value, so duplicate ids all change together; an
     * unknown id changes nothing.
     */
    public void setSelected(int id, boolean selected)
    {
        for(int j=0;j<controls.size();j++)
        {
            if(controls.get(j).getValue() == id)
            {
                if(selected)
                {
                    controls.get(j).setSelected(true);
                }
                else
                {
                    controls.get(j).setSelected(false);
                }
            }
        }
    }

    /**
     * Builds a bitmap the size of the room plus margins in pixels, adds it as a centred
     * MATCH_PARENT image and draws the four walls on it. It must come before setLocations, which
     * needs roomPx and roomImageId.
     */
    public void setWalls(LocationRoom room)
    {
        this.room = room;
        roomPx = new LocationRoom();
        roomPx.height = G2ScreenLib.dpToPx(context, room.height);
        roomPx.width = G2ScreenLib.dpToPx(context, room.width);
        roomPx.bottomMargin = G2ScreenLib.dpToPx(context, room.bottomMargin);
        roomPx.leftMargin = G2ScreenLib.dpToPx(context, room.leftMargin);
        roomPx.rightMargin = G2ScreenLib.dpToPx(context, room.rightMargin);
        roomPx.topMargin = G2ScreenLib.dpToPx(context, room.topMargin);


        Paint mPaint = new Paint();
        Bitmap walls = Bitmap.createBitmap(roomPx.width + roomPx.leftMargin+roomPx.rightMargin, roomPx.height + roomPx.topMargin + roomPx.bottomMargin, Bitmap.Config.ARGB_8888);

        G2ProportionalImageView i = new G2ProportionalImageView(this.context);
        i.setPadding(0, 0, 0, 0);

        int id = View.generateViewId();
        roomImageId=id;

        i.setId(id);
        i.setImageBitmap(walls);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(i, lp);

        roomControl = findViewById(roomImageId);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        Canvas cv = new Canvas(walls);
        mPaint = new Paint();
        // Color.parseColor throws IllegalArgumentException on an unparseable string, so
        // borderColor must be a colour string such as the "#"-prefixed values the fragment builds.
        mPaint.setColor(Color.parseColor(room.borderColor));
        mPaint.setStrokeWidth(G2ScreenLib.dpToPx(context, room.borderWidth));

        // top line
        float x1 = roomPx.topMargin;
        float x2 = roomPx.topMargin+roomPx.height;
        float x3 = roomPx.leftMargin;
        float x4 = roomPx.leftMargin+roomPx.width;

        // The horizontal walls reach half a stroke past each end so the corners are filled where
        // the vertical strokes meet them; with a 6 px stroke they extend 3 px each side.
        float extra = (float) (mPaint.getStrokeWidth()/2.0);

        cv.drawLine(x3-extra,x1,x4+extra,x1,mPaint);
        // right line
        cv.drawLine(x4,x1,x4,x2,mPaint);
        // bottom line
        cv.drawLine(x3-extra,x2,x4+extra,x2,mPaint);
        // left line
        cv.drawLine(x3,x1,x3,x2,mPaint);

    }

    public void unselectAll(){
        for (int i = 0; i< controls.size(); i++)
        {
            if (controls.get(i).getSelected()){
                controls.get(i).setSelected(false);
            }
        }
    }
    /**
     * Every event still goes to super, so the base layout's own touch handling keeps working;
     * selection is decided only on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // gesture start
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = (int) ev.getX();
                upY = (int) ev.getY();
                // A drag that starts or ends outside an item, or moves from one item to another,
                // selects nothing.
                G2LocationChooserItem c = findItem(downX, downY, upX, upY);
                if(c != null)
                {
                    selectedItem = c.parms;
                    processOnLocationSelected(c);
                }
            }
        }
        return super.onTouchEvent(ev);

    }

    /**
     * Returns the first control, in the order added, whose bounds contain both points (edges
     * inclusive), or null.
     */
    private G2LocationChooserItem findItem(int downX, int downY, int upX, int upY)
    {
        boolean hit = false;
        for(int i = 0; i< controls.size(); i++)
        {
            G2LocationChooserItem item = controls.get(i);

            // Rebuilt each pass because screenPointsToScaledPoints' results are read back out of
            // this same array.
            float[] points = new float[]{downX, downY, upX, upY};

            screenPointsToScaledPoints(points);

            float screendownX = points[0];
            float screendownY = points[1];
            float screenupX = points[2];
            float screenupY = points[3];

            int itemleft = item.getLeft() ;
            int itemright = item.getRight();
            int itemtop = item.getTop();
            int itembottom = item.getBottom();

            hit = false;
            if (screendownX >= itemleft && screendownX <= itemright) {
                if (screenupX >= itemleft && screenupX <= itemright) {
                    if (screendownY >= itemtop && screendownY <= itembottom) {
                        if (screenupY >= itemtop && screenupY <= itembottom) {
                            hit = true;
                        }
                    }
                }
            }
            if(hit)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * With no listener set the tap still updates selectedItem but nothing else happens.
     */
    protected void processOnLocationSelected(View v) {
        if (mOnLocationSelected != null) {
            mOnLocationSelected.onLocationSelected(v);
        }
    }

    public void setOnLocationSelected(OnLocationSelected onLocationSelected) {
        mOnLocationSelected = onLocationSelected;
    }


    public enum Orentation
    {
        Portrait,
        Landscape
    }

    public interface OnLocationSelected {
        public void onLocationSelected(View v);
    }
}
