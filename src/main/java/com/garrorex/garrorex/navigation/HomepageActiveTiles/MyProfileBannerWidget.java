/*
 * Inflates the profile banner layout into this LinearLayout and looks up its banner image view.
 * Every constructor delegates to init, which stores the context and then calls draw, so the layout
 * is in place as soon as the widget is built.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.R;

@Deprecated

public class MyProfileBannerWidget extends LinearLayout {

    //SCREEN ATTRIBUTES
    private Context context;
    RecyclerView lvList;
    LinearLayoutManager lm;
    MyProfileBannerWidget thisControl;

    //KEEP METHODS
    public MyProfileBannerWidget(Context context) {
        super(context, null);
        init(context,null);
    }
    public MyProfileBannerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public MyProfileBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context,attrs);
    }
    public MyProfileBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }
    /**
     * Context must be assigned before draw, which uses it to obtain the LayoutInflater.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {

        this.thisControl = this;
        this.context = context;
        this.draw();
    }


    private void draw() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, the inflated layout becomes a child of this widget and the call
        // returns the widget itself.
        View myView = li.inflate(R.layout.myprofile_banner_widget, this, true);
        ImageView ivBanner = myView.findViewById(R.id.imgMyProfileBanner);


    }



}
