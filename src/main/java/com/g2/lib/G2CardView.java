/*
 * A MaterialCardView that fills itself with a plain child View. That child's background is the
 * resource at index 0 of the card's styleable attributes, or a white color resource when that
 * attribute is unset; setBackGroundColor forwards to the card's own background color.
 */
package com.g2.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;
import com.garrorex.garrorex.R;

public class G2CardView extends MaterialCardView {

    private Context context;

    public G2CardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public G2CardView(Context context, AttributeSet attrs) {
        // Supplies the card style attribute as the default style; the one-argument constructor
        // passes null attrs, so only defaults apply.
        super(context, attrs, R.attr.g2CardViewStyle);
        init(context, attrs, R.attr.g2CardViewStyle);
    }

    public G2CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, R.attr.g2CardViewStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        setWillNotDraw(false);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.garrorex.lafitnesslib.R.styleable.G2CardViewAttributes, defStyle, 0);

        try {
            // Yields 0 when the attribute is absent, which selects the white fallback below.
            int id = a.getResourceId(0, 0);
            View v = new View(context);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (id > 0) {
                v.setBackgroundResource(id);
            } else {
                v.setBackgroundResource(R.color.White);
            }
            addView(v);

        } catch (Exception ex) {

        } finally {
            // Recycled in finally, so the TypedArray is returned even if creating the child
            // throws.
            a.recycle();
        }
    }

    public void setBackGroundColor(int color){
        setCardBackgroundColor(color);
    }
}
