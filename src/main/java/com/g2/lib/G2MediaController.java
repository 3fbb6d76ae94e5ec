package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/********************************************************************************************************
 *   Description: A MediaController that stays on screen while NeverHide is set (e.g. while the video
 *   is paused or finished).
 ********************************************************************************************************/
public class G2MediaController extends MediaController
{
    public boolean NeverHide = false;

    public G2MediaController(Context context)
    {
        super(context);
    }

    public G2MediaController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void hide()
    {
        if (!NeverHide)
            super.hide();
    }
}
