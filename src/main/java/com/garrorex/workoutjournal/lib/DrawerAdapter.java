/*
 * Adapts a caller-supplied list of DrawerItem entries to drawer rows. The super constructor gets
 * no items, so getCount and getItem read the held list instead of ArrayAdapter's own storage. For
 * each position, getView inflates a row, shows or hides the icon by iconId, then styles the text
 * and icon from the item's HomePageParameter when present, or shows the plain name otherwise.
 */
package com.garrorex.workoutjournal.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.app.HomePageParameter;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerAdapter.DrawerItem> {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list are what getCount and getView
     * see. A null list makes getCount throw.
     */
    private ArrayList<DrawerItem> list;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> list) {
        super(context, R.layout.drawer_list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row, so no icon, tint or colour state carries over from an
        // earlier row.
        View row = inflater.inflate(R.layout.drawer_list, parent, false);
        DrawerItem item = list.get(position);
        TextView txtName = row.findViewById(R.id.txtName);
        ImageView imgIcon = row.findViewById(R.id.imgIcon);
        // An iconId of 0 hides the icon; the text is set below either way.
        if (item.iconId == 0) {
            imgIcon.setVisibility(View.INVISIBLE);
        } else {
            imgIcon.setVisibility(View.VISIBLE);
        }
        // A negative iconId leaves the icon visible but sets no image on it.
        if (item.iconId > 0) {
            imgIcon.setImageResource(item.iconId);
        }

        if(item.homePageParameter != null){
            if(item.homePageParameter.iconColor != null && item.homePageParameter.iconColor.trim().length() > 0){
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
                // null or blank iconColor skips the tint.
                imgIcon.setColorFilter(Color.parseColor(item.homePageParameter.iconColor));
            }

            // A non-blank textLine1 takes precedence over name, and it is rendered as HTML rather
            // than plain text.
            if(item.homePageParameter.textLine1 != null && item.homePageParameter.textLine1.trim().length() > 0){
                txtName.setText(ProcessText(item.homePageParameter.textLine1));
            }else{
                txtName.setText(item.name);
            }

            // The text colour is only changed when a HomePageParameter is present; items without
            // one keep the layout's colour.
            if(item.homePageParameter.text1Color != null && item.homePageParameter.text1Color.trim().length() > 0){
                txtName.setTextColor(Color.parseColor(item.homePageParameter.text1Color));
            }
        }else {
            txtName.setText(item.name);
        }
        return row;
    }

    /**
     * First turns each literal two-character backslash-n sequence into an HTML line break, then
     * parses the result. For example, the text A\nB written with a real backslash becomes "A<br
     * />B" and shows on two lines.
     */
    private Spanned ProcessText(String text){
        text = text.replace("\\n", "<br />");
        Spanned processed = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        return processed;
    }

    @Override
    public DrawerItem getItem(int position) {
        return list.get(position);
    }


    /**
     * A plain holder. Constructors without a HomePageParameter leave it null, so getView falls
     * back to name. Those without an iconId keep 0, which hides the icon.
     */
    public static class DrawerItem {
        public int id;
        public String name;
        public int iconId = 0;
        public int badgeCount = 0;
        public HomePageParameter homePageParameter;

        public DrawerItem(){

        }

        public DrawerItem(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public DrawerItem(String name, int id, int iconId, int badgeCount) {
            this.name = name;
            this.id = id;
            this.iconId = iconId;
            this.badgeCount = badgeCount;
        }

        public DrawerItem(String name, int id, int iconId) {
            this.name = name;
            this.id = id;
            this.iconId = iconId;
        }

        public DrawerItem(String name, int id, int iconId, HomePageParameter homePageParameter) {
            this.name = name;
            this.id = id;
            this.iconId = iconId;
            this.homePageParameter = homePageParameter;
        }
    }
}
