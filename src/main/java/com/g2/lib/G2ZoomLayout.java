package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/********************************************************************************************************
 *   Description: A FrameLayout whose children can be zoomed with two fingers (1x to 4x) and panned
 *   with one while zoomed. The children keep their layout bounds; only their drawing is scaled and
 *   moved, so touch points are mapped back with screenPointsToScaledPoints before comparing them
 *   with child bounds. setContent names the child whose bounds limit the panning.
 ********************************************************************************************************/
public class G2ZoomLayout extends FrameLayout
{
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;

    private float scale = 1.0f;
    private float translateX = 0;
    private float translateY = 0;
    private float lastX;
    private float lastY;
    private boolean panning = false;
    private View content;
    private ScaleGestureDetector scaleDetector;

    public G2ZoomLayout(Context context)
    {
        super(context);
        init(context);
    }

    public G2ZoomLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public G2ZoomLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                // Keep the point under the fingers in place.
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * factor;
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * factor;
                scale = newScale;
                applyTransform();
                return true;
            }
        });
    }

    public void setContent(View view)
    {
        content = view;
    }

    /**
     * Maps points given in this layout's coordinates (x, y pairs) in place to the unzoomed
     * coordinates the children are laid out in.
     */
    public void screenPointsToScaledPoints(float[] points)
    {
        for (int i = 0; i + 1 < points.length; i += 2)
        {
            points[i] = (points[i] - translateX) / scale;
            points[i + 1] = (points[i + 1] - translateY) / scale;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                panning = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (panning && !scaleDetector.isInProgress() && ev.getPointerCount() == 1)
                {
                    translateX += ev.getX() - lastX;
                    translateY += ev.getY() - lastY;
                    applyTransform();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        applyTransform();
    }

    private void applyTransform()
    {
        // The zoomed content may not be dragged past its own edges.
        float areaLeft = 0, areaTop = 0, areaRight = getWidth(), areaBottom = getHeight();
        if (content != null && content.getWidth() > 0)
        {
            areaLeft = content.getLeft();
            areaTop = content.getTop();
            areaRight = content.getRight();
            areaBottom = content.getBottom();
        }
        float minX = areaRight - areaRight * scale;
        float maxX = areaLeft - areaLeft * scale;
        float minY = areaBottom - areaBottom * scale;
        float maxY = areaTop - areaTop * scale;
        translateX = Math.max(minX, Math.min(maxX, translateX));
        translateY = Math.max(minY, Math.min(maxY, translateY));

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Scaling about this layout's origin: pivot at the layout's (0, 0) in child coordinates.
            child.setPivotX(-child.getLeft());
            child.setPivotY(-child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translateX);
            child.setTranslationY(translateY);
        }
    }
}
