/*
 * Binds testimonial entries to list rows for both the written and video lists, with the row layout
 * chosen by the resource id given to the constructor. getView reuses or inflates a row, then fills
 * whichever of the title, text and thumbnail views that layout contains, so one adapter serves
 * layouts that hold different subsets of these views. A thumbnail WebView gets a touch listener
 * that turns a finger lift into an item click on the parent ListView, so tapping the thumbnail
 * still selects the row.
 */
package com.garrorex.garrorex.testimonial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.Testimonal;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class TestimonalListAdapter extends ArrayAdapter<Testimonal> {
    private LayoutInflater inflater = null;
    private int layoutResource;
    /**
     * The same list is handed to the superclass, and getView reads entries from this reference by
     * position.
     */
    private ArrayList<Testimonal> testimonals;

    public TestimonalListAdapter(Context context, int layoutResource, ArrayList<Testimonal> testimonals) {
        super(context, layoutResource, testimonals);
        this.testimonals = testimonals;
        this.layoutResource = layoutResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            view = inflater.inflate(layoutResource, parent, false);
        }
        if (view != null) {
            // Any exception while binding is caught, and the row is returned with whatever content
            // it already had.
            try {

                TextView name = (TextView) view.findViewById(R.id.txtTestimonalRowTitle);
                TextView text = (TextView) view.findViewById(R.id.txtTestimonalRowText);
                WebView img = (WebView) view.findViewById(R.id.wvTestimonialThumb);
                Testimonal t = testimonals.get(position);
                name.setText(t.Name);
                if (text != null) {
                    // Long text is shortened for the row: a 200-character text shows its first 150
                    // characters followed by " ...", while a text of 150 characters or fewer is
                    // shown whole.
                    text.setText(t.Text.length() > 150 ? t.Text.subSequence(0, 150) + " ..." : t.Text);
                }
                if (img != null) {
                    img.loadUrl("http://img.youtube.com/vi/" + t.YouTubeID + "/3.jpg");
                    // A new listener is attached on every bind and carries the current position,
                    // so a recycled row reports the entry it now shows.
                    img.setOnTouchListener(new WebViewClickListener(img, parent, position));
                }
            } catch (Exception ex) {

            }
        }
        return view;
    }

    private class WebViewClickListener implements View.OnTouchListener {
        private ViewGroup vg;
        private int position;
        private WebView wv;

        public WebViewClickListener(WebView wv, ViewGroup vg, int position) {
            this.vg = vg;
            this.position = position;
            this.wv = wv;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // Only ACTION_UP fires the click, and both UP and CANCEL are consumed; ACTION_DOWN and
            // moves return false, so the WebView still receives them.
            switch (action) {
                case MotionEvent.ACTION_UP:
                    sendClick();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    return true;
                default:
                    return false;

            }
        }

        public void sendClick() {
            // The parent passed to getView is cast to ListView, and performItemClick with the
            // WebView as the clicked view reaches the list's OnItemClickListener with id 0.
            ListView lv = (ListView) vg;
            lv.performItemClick(wv, position, 0);
        }
    }
}
