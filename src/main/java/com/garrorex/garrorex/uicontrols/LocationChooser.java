package com.garrorex.garrorex.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.g2.lib.G2ZoomLayout;

import java.util.ArrayList;

/**
 * Zoomable room picture with one LocationChooserItem per location on top of it. setTemplate sets
 * the picture and its size in template units; each item's x and y are in those units and are
 * scaled to the picture as it is laid out. A tap on an item goes to the OnLocationSelected
 * listener with the LocationChooserItem as the view.
 */
public class LocationChooser extends G2ZoomLayout {
    Context context;
    ImageView template;
    int templateWidth = 1;
    int templateHeight = 1;
    ArrayList<LocationChooserItem> controls = new ArrayList<LocationChooserItem>();
    OnLocationSelected mOnLocationSelected = null;

    public LocationChooser(Context context) {
        super(context);
        this.context = context;
    }

    public LocationChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LocationChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * One location; x and y are in template units, the rest as in LocationChooserItem.
     */
    public static class LocationItems extends LocationChooserItem.LocationParameters {
        public int x;
        public int y;
    }

    public interface OnLocationSelected {
        public void onLocationSelected(View v);
    }

    public void setOnLocationSelected(OnLocationSelected onLocationSelected) {
        mOnLocationSelected = onLocationSelected;
    }

    public void setTemplate(int drawableId, int width, int height) {
        templateWidth = width;
        templateHeight = height;
        if (template == null) {
            template = new ImageView(context);
            template.setAdjustViewBounds(true);
            template.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(template, 0, lp);
            setContent(template);
        }
        template.setImageResource(drawableId);
    }

    /**
     * Replaces the shown locations with items. Call once the template has been laid out.
     */
    public void setLocations(ArrayList<LocationItems> items) {
        for (LocationChooserItem c : controls) {
            removeView(c);
        }
        controls.clear();

        int left = 0, top = 0, width = getWidth(), height = getHeight();
        if (template != null && template.getWidth() > 0) {
            left = template.getLeft();
            top = template.getTop();
            width = template.getWidth();
            height = template.getHeight();
        }

        for (LocationItems item : items) {
            final LocationChooserItem c = new LocationChooserItem(context, item);
            c.setValue(item.id);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(c.getLayoutParams());
            lp.leftMargin = left + (int) ((long) item.x * width / templateWidth);
            lp.topMargin = top + (int) ((long) item.y * height / templateHeight);
            c.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLocationSelected != null)
                        mOnLocationSelected.onLocationSelected(c);
                }
            });
            addView(c, lp);
            controls.add(c);
        }
    }

    public void setSelected(int id, boolean selected) {
        for (LocationChooserItem c : controls) {
            if (c.getValue() == id)
                c.setSelected(selected);
        }
    }

    /**
     * Clears the control with previousLocation and selects the one with newLocation.
     */
    public void setNewSelectedLocation(int previousLocation, int newLocation) {
        for (LocationChooserItem c : controls) {
            if (c.getValue() == previousLocation)
                c.setSelected(false);
            if (c.getValue() == newLocation)
                c.setSelected(true);
        }
    }
}
