package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/********************************************************************************************************
 *   Description: A non-scrolling grid (see G2GridViewNoScroll) that can be made to ignore touches:
 *   with clickable false every touch is left to the views around it, e.g. the list row holding it.
 ********************************************************************************************************/
public class G2GridLayoutNoScroll extends G2GridViewNoScroll
{
    public boolean clickable = true;

    public G2GridLayoutNoScroll(Context context)
    {
        super(context);
    }

    public G2GridLayoutNoScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public G2GridLayoutNoScroll(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (!clickable)
            return false;
        return super.dispatchTouchEvent(ev);
    }
}
