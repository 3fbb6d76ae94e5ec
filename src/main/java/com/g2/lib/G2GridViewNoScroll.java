/*
 * Extends GridView so that it measures itself at the full height of all its rows and reports that
 * height through its own layout params.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/********************************************************************************************************
 *   Description: A GridView as tall as all its rows, for use inside a scrolling parent. It never
 *   scrolls itself.
 ********************************************************************************************************/
public class G2GridViewNoScroll extends GridView
{
    public G2GridViewNoScroll(Context context)
    {
        super(context);
    }

    public G2GridViewNoScroll(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public G2GridViewNoScroll(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a huge limit lets GridView measure every row. The shift keeps the size
        // inside the bits a MeasureSpec has for it.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Needs layout params to be set before the first measure.
        getLayoutParams().height = getMeasuredHeight();
    }
}
