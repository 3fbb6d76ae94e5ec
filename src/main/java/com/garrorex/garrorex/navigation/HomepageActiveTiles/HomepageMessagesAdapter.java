/*
 * Feeds at most four notifications into a list, with one inflated row per item showing the title
 * rendered from HTML and the formatted creation date. getView builds each row itself, so the
 * layout id passed to the base class is not used for rows.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Notification;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class HomepageMessagesAdapter extends ArrayAdapter {
        private ArrayList<Notification> list;
        private Context context;
        public HomepageMessagesAdapter(Context context, ArrayList<Notification> passedList) {
            super(context, R.layout.search_fragment_listclass, passedList);
            this.context = context;
            this.list = passedList;

        }

        @Override
        public int getCount() {
            // Caps the visible rows at four, so a list of 10 shows only its first 4.
            return list.size() > 4 ? 4 : list.size();
        }

        /**
         * Indexes the full list, so a clicked row's position maps straight to the notification it
         * shows.
         */
        public Notification get(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call; convertView is not reused.
            View row = inflater.inflate(R.layout.homepage_messages_widget_row, parent, false);
            TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            TextView txtDate = (TextView) row.findViewById(R.id.txtDate);

            // Html.fromHtml with FROM_HTML_MODE_COMPACT requires API level 24 or higher.
            txtTitle.setText(Html.fromHtml(list.get(position).Title,Html.FROM_HTML_MODE_COMPACT));
            txtDate.setText(Lib.FormatDateLongMonthDay(list.get(position).CreateDt));

            return row;
        }
    }
