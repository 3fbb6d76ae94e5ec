/*
 * A custom square view that shows one tinted icon for a location choice, drawn from a
 * LocationParameters record. Only the parms constructor draws. init then builds an ImageView sized
 * from parms.size and tinted by its state. setSelected and setAvailable change the flags in parms
 * and recolor that same ImageView, so they need an item that was drawn. The integer value is
 * separate state that is only stored and returned for callers.
 */
package com.garrorex.garrorex.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.g2.lib.G2ScreenLib;

public class LocationChooserItem extends FrameLayout {
    FragmentActivity activity;
    Context context;
    ImageView iv;
    LocationParameters parms;

    public int value = 0;


    public LocationChooserItem(Context context) {
        super(context);
        init(context, null);
    }

    public LocationChooserItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        init(context, attributeSet);
    }

    public LocationChooserItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle, 0);
        init(context, attributeSet);
    }

    public LocationChooserItem(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        init(context, attributeSet);
    }


    /**
     * draw() reads parms, so parms must be set before init runs. This is the only constructor that
     * sets it; an item built by the others draws nothing.
     */
    public LocationChooserItem(Context context, LocationParameters parms) {
        super(context);
        this.parms = parms;
        init(context, null);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;
        // Throws ClassCastException unless the view's context is a FragmentActivity.
        activity = (FragmentActivity) this.getContext();
        if (parms != null) draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The frame's width and height both use this one size, so a drawn item is square.
        int size = G2ScreenLib.dpToPx(context, this.parms.size);

        //Set the overall frame layout
        FrameLayout.LayoutParams frame_layout_params = new FrameLayout.LayoutParams(1, 1);
        frame_layout_params.height = size;
        frame_layout_params.width = size;
        this.setLayoutParams(frame_layout_params);


        //Set up the image view
        iv = new ImageView(context);
        iv.setId(View.generateViewId());
        LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(size, size);
        // The size passed to the constructor is replaced with MATCH_PARENT, so the icon fills the
        // frame.
        iconlp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        iconlp.width = LinearLayout.LayoutParams.MATCH_PARENT;


        //get the icon id
        Bitmap bitmap = null;

        // decodeResource returns null if imageId cannot be decoded, which leaves the ImageView
        // empty.
        bitmap = BitmapFactory.decodeResource(this.getResources(), this.parms.imageId);
        iv.setImageBitmap(bitmap);


        // Tint priority is selected, then available, then unavailable, so an item that is both
        // selected and available gets selectedColor. Color.parseColor throws
        // IllegalArgumentException on a color string it cannot parse.
        if (this.parms.selected == true) {
            iv.setColorFilter(Color.parseColor(this.parms.selectedColor));

        } else if (this.parms.available == true){
            iv.setColorFilter(Color.parseColor(this.parms.availableColor));
        } else {
            iv.setColorFilter(Color.parseColor(this.parms.unavailableColor));
        }


        this.addView(iv, iconlp);
    }


    public void setValue(int _value) {
        value = _value;
    }

    public int getValue() {
        return value;
    }

    public LocationParameters getParms() {
        return parms;
    }

    public boolean getSelected() {
        return this.parms.selected;
    }



    public boolean getAvailable() {
        return this.parms.available;
    }

    /**
     * Needs parms and iv from draw, or it throws NullPointerException. On a selected item only the
     * flag changes and the selected tint stays.
     */
    public void setAvailable() {
        this.parms.available = true;
        if (this.parms.selected == false)
            iv.setColorFilter(Color.parseColor(this.parms.availableColor));
        this.invalidate();

    }


    /**
     * Overrides View.setSelected without calling super, so only parms and the tint change.
     * Clearing the selection applies availableColor.
     */
    @Override
    public void setSelected(boolean _selected) {
        this.parms.selected = _selected;
        if (_selected == true) {
            iv.setColorFilter(Color.parseColor(this.parms.selectedColor));
        } else {
            iv.setColorFilter(Color.parseColor(this.parms.availableColor));
        }

    }

    /**
     * A mutable record that the item holds by reference. setSelected and setAvailable write into
     * it, so any caller holding the same object sees the changes.
     */
    public static class LocationParameters {
        public boolean selected;
        public boolean available;
        public int size;
        public int id;
        public int imageId;
        public String text;
        public String selectedColor;
        public String unavailableColor;
        public String availableColor;
    }
}
