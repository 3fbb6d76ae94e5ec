/*
 * Builds a tile with no click handling that shows HTML text from the homepage parameters in a
 * WebView. The constructors call the base class and then init, which keeps the context and draws
 * the tile once. draw inflates the text layout into this view and fills it only when parameters
 * are present. It chooses between one or two text lines and sets the background color.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.R;

public class HomepageTileTextWidget extends HomepageTileWidgetBase {

    FragmentActivity activity;
    private Context context;

    public HomepageTileTextWidget(final Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileTextWidget(Context context, Style style){
        super(context, style);
        // Assigns style after the base constructor, as in the other tiles.
        this.style = style;
        init(context, null);
    }

    public HomepageTileTextWidget(Context context, Style style, HomePageParameter p){
        super(context, style, p);
        init(context, null);
    }

    public HomepageTileTextWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileTextWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileTextWidget(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        // The context has to be a FragmentActivity or this cast throws ClassCastException.
        activity = (FragmentActivity)getContext();
        draw();
    }

    private void draw(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added under this widget and inflate returns this
        // widget, so findViewById searches the inflated children.
        View myView = inflater.inflate(R.layout.homepage_tile_text, this, true);

        // Without parameters the tile keeps the bare inflated layout, with no text or background
        // set.
        if(parameters != null) {

            // A null or whitespace-only textLine2 shows textLine1 alone. Otherwise both lines are
            // joined with one space, so "<b>Sale</b>" and "today" become "<b>Sale</b> today".
            WebView webview = myView.findViewById(R.id.tvLine1);

            //Load Text Content
            if(parameters.textLine2 == null || parameters.textLine2.trim().length() == 0){
                // With a null base URL and utf-8 encoding, the string is rendered directly as
                // HTML.
                webview.loadDataWithBaseURL(null, parameters.textLine1, "text/html; charset=utf-8", "utf-8", null);
            }
            else{
                webview.loadDataWithBaseURL(null, parameters.textLine1 + " " + parameters.textLine2, "text/html; charset=utf-8", "utf-8", null);
            }

            //Background Color
            if(parameters.backgroundColor != null && parameters.backgroundColor.trim().length() > 0){
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for text it cannot parse. A null or blank value falls
                // back to transparent.
                webview.setBackgroundColor(Color.parseColor(parameters.backgroundColor));
            }
            else { webview.setBackgroundColor(Color.parseColor("#00000000")); } //transparent color

        }

    }

}
