/*
 * Measures an image view so its size follows the drawable's aspect ratio. The mode is read from
 * the first attribute of g2_proportional_image_view and compared with ProportionalType ordinals.
 * maxwidth (1) takes the offered width and derives height, maxheight (2) takes the offered height
 * and derives width, and any other value fits the image inside both. Only the sizes of the measure
 * specs are used, never their modes.
 */
package com.g2.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.rensavia.calendarview.G2CalendarView;
import com.garrorex.lafitnesslib.R;

public class G2ProportionalImageView extends androidx.appcompat.widget.AppCompatImageView {

    public static enum ProportionalType { none, maxwidth, maxheight };
    /**
     * The one-argument constructor keeps this default, which selects a mode only through its
     * numeric value.
     */
    private int _type = G2CalendarView.GridStyle.none.ordinal();

    public G2ProportionalImageView(Context context) {
        super(context);
    }

    public G2ProportionalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public G2ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray aAttrs = context.obtainStyledAttributes(attrs, R.styleable.g2_proportional_image_view);
        _type = aAttrs.getInt(0, _type);
        aAttrs.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the intrinsic height of the drawble...
        Drawable d = getDrawable();

        if(d!=null){

            int h;
            int w;

            if (_type == G2ProportionalImageView.ProportionalType.maxwidth.ordinal()){
                // ... and scale the height accordingly
                w = (MeasureSpec.getSize(widthMeasureSpec));
                // Integer math truncates; a 200 × 100 drawable offered width 300 gets height 100 ×
                // 300 / 200 = 150.
                h = d.getIntrinsicHeight() * w / d.getIntrinsicWidth();
            } else if (_type == G2ProportionalImageView.ProportionalType.maxheight.ordinal()){
                // ... and scale the width accordingly
                h = (MeasureSpec.getSize(heightMeasureSpec));
                w = d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
            } else {
                w = (MeasureSpec.getSize(widthMeasureSpec));
                h = d.getIntrinsicHeight() * w / d.getIntrinsicWidth();

                // Fit-within example: width 300 gives height 150; if only 120 is offered, height
                // becomes 120 and width 200 × 120 / 100 = 240.
                if (h > (MeasureSpec.getSize(heightMeasureSpec))){
                    h = (MeasureSpec.getSize(heightMeasureSpec));
                    w =  d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
                }
            }

            setMeasuredDimension(w, h);
        }
        else{
            // With no drawable, the standard ImageView measurement applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
