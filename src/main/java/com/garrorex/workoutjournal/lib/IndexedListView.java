/*
 * A ListView that draws a strip of section labels along its right edge and jumps the list when
 * that strip is dragged. setAdapter takes the labels from the adapter only if it implements
 * SectionIndexer. onDraw measures the widest label, paints a translucent band and the labels, and
 * records sx, the paddings and controlRect. onTouchEvent relies on those recorded values: a press
 * inside the strip starts indexing, and later move and release events map y to a section whose
 * list position is selected on the next message loop pass.
 */
package com.garrorex.workoutjournal.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexedListView extends ListView {
    private static int indWidth = 30;
    SectionIndexer adapter;
    private String sections[];
    private int paddingTop, paddingBottom, paddingLeft, paddingRight;
    private float sx;
    private float scaledWidth;
    private int indexSize;
    Rect controlRect = new Rect();

    private boolean showLetter = true;

    private boolean mIsIndexing = false;

    private Context context;

    public IndexedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public IndexedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexedListView(Context context, String s) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         *   This method draw the control
         *  on the right side of list.
         * finds the max width of letter
         * from indexer so that it
         * should not overlap with
         * list contents.
         *
         */
        if (sections != null) {

            paddingTop = this.getPaddingTop();
            paddingBottom = this.getPaddingBottom();
            paddingLeft = this.getPaddingLeft();
            paddingRight = this.getPaddingRight();

            // Top and bottom come from the parent's coordinates, but only the height is read
            // later, and that equals the view's own height.
            controlRect.top    = this.getTop();
            controlRect.bottom = this.getBottom();
            controlRect.right  = this.getRight();
            controlRect.left   = this.getLeft();

            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAlpha(100);

            float maxsize =  0;
            for (int i = 0; i < sections.length; i++)
            {
                if(p.measureText(sections[i].toUpperCase())> maxsize)
                    maxsize =   p.measureText(sections[i].toUpperCase());
            }
            // Labels are measured with a default-size paint and scaled by screen density, matching
            // the density-scaled text size used for drawing. For example, a widest label of 10 px
            // at density 3 gives a 30 px band.
            float widthsize = maxsize*getSizeInPixel(context);
            scaledWidth = indWidth*getSizeInPixel(context);

            // The band's left edge. contains treats every touch at or right of this x as inside
            // the strip.
            this.sx = this.getWidth()-widthsize;

            canvas.drawRect(sx, this.getPaddingTop(), sx+widthsize, this.getHeight()-this.getPaddingBottom(), p);

            // Integer division can leave a gap at the bottom. With height 1000, no padding and 26
            // sections, each slot is 38 px, and the last 12 px hold no label.
            this.indexSize =  (this.getHeight()-this.getPaddingTop()- this.getPaddingBottom())/ sections.length;
            p = new Paint();
            p.setColor(Color.DKGRAY);
            p.setTextSize(p.getTextSize() * getSizeInPixel(context));

            for(int i  = 0; i< sections.length; i++) {
                // Each label's baseline sits at the middle of its slot, so with 38 px slots the
                // first baseline is at 19.
                canvas.drawText(sections[i].toUpperCase(), sx, this.getPaddingTop() + (i + 1) * indexSize - (indexSize / 2), p);
            }
        }
    }


    private static float getSizeInPixel(Context pContext)
    {
        DisplayMetrics metrics  = pContext.getResources().getDisplayMetrics();
        float fpixels = metrics.density;
        return fpixels;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SectionIndexer) {
            this.adapter = (SectionIndexer) adapter;
            // Throws ClassCastException if the indexer's getSections returns an array whose
            // runtime type is not String[].
            sections = (String[]) this.adapter
                    .getSections();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The list handles scrolling first; its return value is ignored, and this method decides
        // what is reported.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(contains(event.getX(), event.getY())){
                    // User touched the controls rectangle.
                    // Indicate that we are in "indexing" mode.
                    mIsIndexing = true;
                }
                // Every press is consumed, whether or not it hit the strip, so the following move
                // and release events keep arriving.
                return true;

            case MotionEvent.ACTION_MOVE:
                if(mIsIndexing){
                    // User touched the controls rectangle.
                    // Scroll list to corresponding point.
                    if(contains(event.getX(), event.getY())){
                        scrollToPosition(getSectionByPoint(event.getY()));
                    }
                }else{
                    // Moving on the list.
                    // Do nothing.
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                if(mIsIndexing){
                    mIsIndexing = false;
                    scrollToPosition(getSectionByPoint(event.getY()));
                    // Indexing ends here, and the final position under the finger is selected.
                    return false;
                }else {
                    // User stopped moving on the list.
                    // Do nothing.
                }
                break;
        }
        return true;
    }

    /**
     * Before onDraw has run with sections, sx is 0 and controlRect is empty, so only touches at y
     * equal to 0 pass.
     */
    public boolean contains(float x, float y){
        return  (x >= sx) && (y >= 0) && (y <= controlRect.height());
    }

    private int getSectionByPoint(float y){
        // Touches above the top padding clamp to section 0, and touches at the bottom clamp to the
        // last section. y is in the view's own coordinates. With padding 0, height 1040 and 26
        // sections, each section is 40 px, so y=85 gives section 2.
        if( this.sections == null || this.sections.length == 0) return 0;
        if( y < this.paddingTop) return 0;
        if( y >= this.controlRect.height() - this.paddingBottom ) return this.sections.length - 1;
        // This uses a fractional slot height, unlike the whole-pixel slots used in onDraw. With
        // height 1000, no padding and 26 sections, a slot is about 38.46 px, so y=100 gives 2.6,
        // which truncates to section 2.
        int section = (int) ((y - this.paddingTop )/ ((float)(controlRect.height()-paddingTop-paddingBottom)/ this.sections.length));
        Log.d("krg", "Y: " + y + ", Section:" + section);
        return section;
    }

    private void scrollToPosition(int section){
        try{
            // If no SectionIndexer adapter was set, this.adapter is null. The resulting
            // NullPointerException is caught below, so the touch does nothing.
            final int position = this.adapter.getPositionForSection(section);
            final IndexedListView listView = this;

            // setSelection is posted to run after the current touch event has finished being
            // handled.
            post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
        }catch (Exception e){

        }
    }
}
