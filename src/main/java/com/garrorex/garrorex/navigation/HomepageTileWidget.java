package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the older homepage tiles of this package; they inflate and bind their own layouts.
 */
public class HomepageTileWidget extends LinearLayout {

    public HomepageTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomepageTileWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
