package com.g2.lib;

import android.content.Context;
import android.util.TypedValue;

/********************************************************************************************************
 *   Description: Screen unit conversions.
 ********************************************************************************************************/
public class G2ScreenLib
{
    /**
     * Density-independent pixels to whole pixels on this screen, rounded.
     */
    public static int dpToPx(Context context, float dp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Scale-independent pixels (which follow the user's font size) to whole pixels, rounded.
     */
    public static int spToPx(Context context, float sp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
