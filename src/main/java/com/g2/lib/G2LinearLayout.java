/*
 * A LinearLayout that draws optional border lines on any of its four sides in onDraw. Init reads
 * the styleable attributes: border switches on all sides as the default, which the per-side
 * attributes can then override. It then adds border width plus border padding to the padding of
 * each bordered side that has no padding of its own. The setters only change fields and
 * invalidate, so they alter the drawing but not the padding computed at construction.
 */
package com.g2.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.garrorex.lafitnesslib.R;

public class G2LinearLayout extends LinearLayout {

    private boolean border = false;
    private boolean borderTop = false;
    private boolean borderBottom = false;
    private boolean borderLeft = false;
    private boolean borderRight = false;
    /**
     * Stroke width in pixels; 0 or less turns off both the drawing and the padding adjustment.
     */
    private int borderWidth = 4;
    private int borderColor = 0xFFDDDDDD;
    private int borderPadding = 4;

    /**
     * This constructor skips Init, so no padding is added, and all sides start without a border.
     */
    public G2LinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public G2LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public G2LinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    private void Init(Context context, AttributeSet attrs) {

        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.G2LinearLayoutAttributes);
        // Indices are positions in the G2LinearLayoutAttributes styleable array. Reading border
        // first makes true the default for each side read below.
        border = a.getBoolean(0, border);
        if(this.border){
            borderTop = true;
            borderBottom = true;
            borderLeft = true;
            borderRight = true;
        }
        borderTop = a.getBoolean(6, borderTop);
        borderBottom = a.getBoolean(1, borderBottom);
        borderLeft = a.getBoolean(3, borderLeft);
        borderRight = a.getBoolean(5, borderRight);


        // Read with getInt, so the color attribute is taken as an integer value.
        borderColor = a.getInt(2, borderColor);
        // The default of 4 is used as pixels, whereas borderPadding below converts its default
        // from dp.
        borderWidth = a.getDimensionPixelSize(7, borderWidth);
        borderPadding = a.getDimensionPixelSize(4, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderPadding, getResources().getDisplayMetrics()));
        a.recycle();

        // Explicit padding on a side wins; only bordered sides whose padding is zero are pushed
        // inward.
        if(borderWidth > 0) {
            int top = getPaddingTop();
            int bottom = getPaddingBottom();
            int left = getPaddingLeft();
            int right = getPaddingRight();

            // borderPadding is already in pixels here; the default of 4 is read as dp. For example, at
            // density 2.0 the default gives 8 px, so a bordered side gets borderWidth + 8.
            int allPadding = borderPadding;

            if (top == 0 && borderTop) {
                top = borderWidth + (allPadding);
            }
            if (bottom == 0 && borderBottom) {
                bottom = borderWidth + (allPadding);
            }
            if (left == 0 && borderLeft) {
                left = borderWidth + allPadding;
            }
            if (right == 0 && borderRight) {
                right = borderWidth + allPadding;
            }

            super.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Turns every side on or off together; the padding is not recomputed.
     */
    public void setBorder(boolean border){
        this.border = border;
        this.borderTop = border;
        this.borderBottom = border;
        this.borderLeft = border;
        this.borderRight = border;
        invalidate();
    }

    public void setBorderTop(boolean border){
        this.borderTop = border;
        invalidate();
    }

    public void setBorderBottom(boolean border){
        this.borderBottom = border;
        invalidate();
    }

    public void setBorderLeft(boolean border){
        this.borderLeft = border;
        invalidate();
    }

    public void setBorderRight(boolean border){
        this.borderRight = border;
        invalidate();
    }

    public void setBorderColor(int color){
        this.borderColor = color;
        invalidate();
    }

    public void setBorderPadding(int padding){
        this.borderPadding = padding;
        invalidate();
    }

    /**
     * Affects the stroke and the side-line offsets at the next draw; the padding stays as it is.
     */
    public void setBorderWidth(int width){
        this.borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float width = getWidth();

        if(this.borderWidth > 0) {
            Paint paint = new Paint();
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);

            // Lines sit half a stroke in from their edge because strokes are centered on the path;
            // bw / 2 is integer division, so a 5 px stroke gets a 2 px inset.
            int bw = borderWidth;

            // Offsets that keep the side lines clear of the top and bottom lines
            int left = 0;
            int right = 0;
            // left is the top offset and right the bottom offset for the vertical lines, so they
            // start after a top line and end before a bottom line. For example, with bw 4 and
            // height 100 and both lines on, the side lines run from y 4 to y 96.
            if (borderLeft || borderRight) {
                if (borderTop) {
                    left = bw;
                }
                if (borderBottom) {
                    right = bw;
                }
            }

            if (borderTop) {
                float start = 0f + (bw / 2);

                canvas.drawLine(0f, start, width, start, paint);
            }
            if (borderBottom) {
                canvas.drawLine(0f, height - (bw / 2), width, height - (bw / 2), paint);
            }
            if (borderLeft) {

                canvas.drawLine(0f + (bw / 2), 0f + left, 0f + (bw / 2), height - right, paint);
            }
            if (borderRight) {
                canvas.drawLine(width - (bw / 2), 0f + left, width - (bw / 2), height - right, paint);
            }
        }
    }
}
