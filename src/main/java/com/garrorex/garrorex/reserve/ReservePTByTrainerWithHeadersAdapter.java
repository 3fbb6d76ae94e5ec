/*
 * Shows a flat list of PTDateSchedule items with a title row inserted each time the dateTime value
 * changes from one item to the next. Init builds parallel lists: titles holds the header texts,
 * and keys maps every visible position either to a title index or to an item index, so getCount
 * counts keys rather than items. getView inflates a fresh row for each position and fills either
 * the title and divider or the time and trainer fields. setList replaces the items and rebuilds
 * the keys.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.PTDateSchedule;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class ReservePTByTrainerWithHeadersAdapter extends ArrayAdapter<PTDateSchedule>
{
    private LayoutInflater inflater = null;
    private ArrayList<PTDateSchedule> items;
    /**
     * One Key per visible row; Key.id indexes titles when header is true and items otherwise.
     */
    private ArrayList<Key> keys = new ArrayList<Key>();
    private ArrayList<String> titles = new ArrayList<String>();

    public ReservePTByTrainerWithHeadersAdapter (Context context, ArrayList<PTDateSchedule> items)
    {
        super(context, R.layout.reserve_adapter_ptbydate, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Init();
    }

    // Builds the row keys, inserting a header row whenever the date changes
    private void Init()
    {
        keys.clear();
        titles.clear();
        String lastDate = "";
        for (int i = 0; i < items.size(); i++)
        {
            // Only adjacent items are compared, so the same dateTime can get several headers if
            // the items are not grouped, e.g. dateTime values A, A, B give keys header0, item0,
            // item1, header1, item2, which is a count of 5.
            if (!lastDate.equals(items.get(i).dateTime))
            {
                lastDate = items.get(i).dateTime;
                titles.add(lastDate);
                keys.add(new Key(titles.size() - 1, true));
            }

            keys.add(new Key(i, false));
        }
    }

    @Override
    public int getCount()
    {
        // Includes the header rows, so it is larger than items.size() whenever there is at least
        // one item.
        return keys.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // An exception while filling a row is swallowed, and the row is returned however far it
        // got.
        try {
            Key key = keys.get(position);
            if (key.header == true) {
                // A new view is inflated every time and convertView is ignored, so no state is
                // carried over from a recycled row.
                convertView = inflater.inflate(R.layout.reserve_adapter_ptbydate, parent, false);
                TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
                txtTitle.setText(titles.get(key.id));
                View divider = convertView.findViewById(R.id.divider);
                // Only headers after the first show the divider; this code never hides it, so the
                // first header shows whatever the layout sets by default.
                if (key.id > 0)
                {
                    divider.setVisibility(View.VISIBLE);
                }
            } else {
                convertView = inflater.inflate(R.layout.reserve_adapter_ptbydate, parent, false);
                PTDateSchedule s = items.get(key.id);
                ((TextView)convertView.findViewById(R.id.txtTime)).setText(Lib.FormatTimeString(s.dateTime));
                ((TextView)convertView.findViewById(R.id.txtTrainer)).setText(s.trainerName);
            }
        }
        catch(Exception ex)
        {

        }
        return convertView;
    }

    public ArrayList<PTDateSchedule> getList()
    {
        return items;
    }

    /**
     * Init must run before notifyDataSetChanged so that getCount and getView read keys and titles
     * built from the new list.
     */
    public void setList(ArrayList<PTDateSchedule> list)
    {
        items = list;
        Init();
        notifyDataSetChanged();
    }

    private class Key {
        public int id;
        public boolean header;
        public Key() {
        }

        public Key(int index, boolean header)
        {
            this.id = index;
            this.header = header;
        }
    }
}
