/*
 * Feeds an indexed list of workout activities, placing header rows that cannot be selected between
 * the detail rows and supplying SectionIndexer letters for fast scrolling. The constructor first
 * runs setupSections, which builds the sorted string of distinct uppercase first letters and sizes
 * sectionStart to match. It then runs setupHeaders, which lays out rowKeys and records in
 * sectionStart the row of each letter's first header. Rows are grouped by uppercased body part or
 * by the first letter of the description, depending on bodyPartList. getItem, getView and the
 * SectionIndexer methods all read the rowKeys, sectionTitles and sectionStart built there.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.data.WorkoutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class WorkoutSelectActivityAdapter extends ArrayAdapter<WorkoutActivity> implements SectionIndexer {
    /**
     * Replaced in setupSections by the letters actually found, and sectionStart is resized to one
     * entry per letter.
     */
    private String sections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int sectionStart[] = new int[sections.length()];
    /**
     * One entry per visible row, in display order; a header key indexes sectionTitles and a detail
     * key indexes items.
     */
    private ArrayList<Key> rowKeys = new ArrayList<>();
    private ArrayList<String> sectionTitles = new ArrayList<>();
    private Context context;

    private boolean bodyPartList = false;

    /**
     * items and headerLayoutId must be assigned before setupSections runs, because both of its
     * loops read them. setupSections must run before setupHeaders, which indexes into the sections
     * string and the sectionStart array that setupSections sizes.
     */
    public WorkoutSelectActivityAdapter(Context context, int headerLayoutId, int detailLayoutId, ArrayList<WorkoutActivity> items, boolean bodyPartList) {
        super(context, detailLayoutId, items);
        this.headerLayoutId = headerLayoutId;
        this.detailLayoutId = detailLayoutId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.bodyPartList = bodyPartList;
        setupSections();
        setupHeaders();
    }

    /**
     * Rebuilds the rows and section starts for the new grouping mode but keeps the section letters
     * the constructor computed.
     */
    public void isBodyPartList(boolean bodyPart) {
        bodyPartList = bodyPart;
        this.setupHeaders();
    }

    private void setupHeaders()
    {
        rowKeys.clear();
        sectionTitles.clear();
        // A single space never equals a real title, so the first item always opens a section.
        String previousHeaderTitle = " ";

        int lastStart = 0;
        // -1 marks a letter with no header yet; the gap pass below replaces every one.
        for(int i=0;i<sectionStart.length;i++)
            sectionStart[i] = -1;

        try {
            if(bodyPartList) {
                for (int i = 0; i < items.size(); i++) {
                    // A header row starts at each change of uppercased body part; for example Abs,
                    // Arms, Back yield the titles ABS, ARMS, BACK.
                    if (!previousHeaderTitle.equals(items.get(i).bodyPart.toUpperCase())) {
                        String headerTitle = items.get(i).bodyPart.toUpperCase();
                        sectionTitles.add(headerTitle);
                        if(headerLayoutId > 0) {
                            rowKeys.add(new Key(sectionTitles.size() - 1, true));
                            // Only the first header for a letter records its section start, so
                            // with ABS then ARMS the letter A points at the ABS header row.
                            if (!previousHeaderTitle.substring(0, 1).equals(items.get(i).bodyPart.substring(0, 1).toUpperCase())) {
                                sectionStart[sections.indexOf(headerTitle.substring(0, 1).toUpperCase())] = rowKeys.size() - 1;
                            }
                        }
                        previousHeaderTitle = headerTitle;
                    }
                    rowKeys.add(new Key(i, false));
                }
            }
            else {
                for (int i = 0; i < items.size(); i++) {
                    // Here the title is just the uppercase first letter, so each letter gets one
                    // header. For Bench, Bicep curl, Squat the rows become header B at 0, items at
                    // 1 and 2, header S at 3 and an item at 4, and sectionStart becomes [0, 3].
                    if (!previousHeaderTitle.equals(items.get(i).description.substring(0,1).toUpperCase())) {
                        previousHeaderTitle = items.get(i).description.substring(0,1).toUpperCase();
                        sectionTitles.add(previousHeaderTitle);
                        if(headerLayoutId > 0) {
                            rowKeys.add(new Key(sectionTitles.size() - 1, true));
                            sectionStart[sections.indexOf(previousHeaderTitle.substring(0, 1).toUpperCase())] = rowKeys.size() - 1;
                        }
                    }
                    rowKeys.add(new Key(i, false));
                }
            }

            //find last section start
            for(int i=sectionStart.length-1;i>=0;i--)
            {
                // Seeds lastStart with the last letter that has a header, so trailing letters
                // without one point at the final section.
                if(sectionStart[i] > -1)
                {
                    lastStart = sectionStart[i];
                    break;
                }
            }

            //fill in empty gaps in sections
            for(int i=sectionStart.length-1;i>=0;i--) {
                // Walking backward, a letter with no header takes the start of the nearest later
                // letter that has one; for example [0, -1, 5] becomes [0, 5, 5] and [0, -1]
                // becomes [0, 0].
                if (sectionStart[i] > -1)
                    lastStart = sectionStart[i];
                else
                    sectionStart[i] = lastStart;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Collects the distinct uppercase first letters in a map used as a set, sorts them and joins
     * them into the section string. With a headerLayoutId of 0 nothing is collected, so the string
     * and sectionStart stay empty.
     */
    private void setupSections() {
        HashMap<String, String> map = new HashMap<>();
        String previousHeaderTitle = " ";

        if(bodyPartList) {
            for (int i = 0; i < items.size(); i++) {
                if (!previousHeaderTitle.equals(items.get(i).bodyPart.toUpperCase())) {
                    previousHeaderTitle = items.get(i).bodyPart.toUpperCase();
                    if(headerLayoutId > 0)
                        map.put(previousHeaderTitle.substring(0, 1).toUpperCase(), previousHeaderTitle.substring(0, 1).toUpperCase());
                }
                rowKeys.add(new Key(i, false));
            }
        }
        else {
            for (int i = 0; i < items.size(); i++) {
                if (!previousHeaderTitle.equals(items.get(i).description.substring(0,1).toUpperCase())) {
                    previousHeaderTitle = items.get(i).description.substring(0,1).toUpperCase();
                    if(headerLayoutId > 0)
                        map.put(previousHeaderTitle.substring(0, 1).toUpperCase(), previousHeaderTitle.substring(0, 1).toUpperCase());
                }
            }
        }

        Set<String> sectionStringSet = map.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionStringSet);
        Log.d("sectionList",sectionList.toString());
        // The sort fixes the index order that the fast-scroll labels and sectionStart share.
        Collections.sort(sectionList);
        sections = "";
        for(int i=0;i<sectionList.size();i++)
            sections += sectionList.get(i);

        sectionStart = new int[sections.length()];
    }

    ArrayList<WorkoutActivity> items;
    LayoutInflater inflater;
    int headerLayoutId;
    int detailLayoutId;

    @Override
    public WorkoutActivity getItem(int position) {
        // Header rows and positions outside the row list return null, which callers can use to
        // ignore header clicks.
        if(position >= 0 && position < rowKeys.size()) {
            Key k = rowKeys.get(position);

            if(k.isHeader) {
                return null;
            }
            else {
                return items.get(k.id);
            }
        }
        else {
            //negative integer or >= rowKeys.size
            return null;
        }
    }

    /**
     * id is an index into sectionTitles for a header and into items for a detail row.
     */
    private class Key {
        public int id;
        public boolean isHeader;

        public Key() {}
        public Key(int key, boolean isHeader)
        {
            this.id = key;
            this.isHeader = isHeader;
        }
    }

    @Override
    public int getCount() {
        // Counts header rows as well as items.
        return rowKeys.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row instead of reusing convertView, so header and
        // detail layouts never get mixed up. On any exception the message is logged and
        // convertView is returned, which is either the view passed in or the one just inflated.
        try {
            Key k = rowKeys.get(position);

            if (k.isHeader) {
                convertView = inflater.inflate(headerLayoutId, parent, false);
                TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                txtTitle.setText(sectionTitles.get(k.id));

                //consume touches so the header row can't be selected
                convertView.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent e)
                    {
                       return true;
                    }});
                return convertView;
            } else {
                WorkoutActivity workoutActivity = items.get(k.id);
                convertView = inflater.inflate(detailLayoutId, parent, false);
                TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                txtTitle.setText(workoutActivity.description);
                return convertView;
            }
        }
        catch (Exception ex) {
            Log.d("krg", "WorkoutSelectActivityAdapter: Error: " + ex.getMessage());
            return convertView;
        }

    }

    @Override
    public int getPositionForSection(int i) {
        // A section index outside the array maps to the top row.
        if (i < 0 || i >= sectionStart.length)
            return 0;
        return sectionStart[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        // Keeps the last section whose start is at or before the position and stops at the first
        // start beyond it, so it relies on the starts rising with the letter index. With starts
        // [0, 3], position 2 gives section 0 and position 4 gives section 1.
        int section = 0;
        for (int j = 0; j < sectionStart.length; j++)
            if (i >= sectionStart[j])
                section = j;
            else
                break;
        return section;
    }

    public boolean isHeader(int position)
    {
        // Positions at or past the end count as non-header rows.
        if(position >= rowKeys.size())
            return false;
        else
            return rowKeys.get(position).isHeader;
    }

    @Override
    public Object[] getSections() {
        // Each letter becomes its own one-character label.
        String[] res = new String[sections.length()];
        for(int i=0;i<sections.length();i++) {
            res[i] = "" + sections.charAt(i);
        }
        return res;
    }
}
