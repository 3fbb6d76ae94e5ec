/*
 * List adapter over a fixed array of strings. Each row shows one string as its text, and the same
 * string is passed with the row's ImageView to Thumbnails.getImage.
 */
package com.garrorex.garrorex.buzz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

public class BuzzAdapter extends ArrayAdapter<String>
{
    String [] mediaLinks;

    public BuzzAdapter(Context context, int textViewResourceId, String [] objects)
    {
    	super(context, textViewResourceId, objects);
    	// Keeps its own reference to the array so that getCount and getValue read the same strings
    	// that getView shows. The row count is always the array length.
    	mediaLinks = objects;
    }

    @Override
    public int getCount()
    {       	
        return mediaLinks.length;
    }
    
    public String getValue(int position)
    {
        return mediaLinks[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Reuses a recycled row when the list offers one and inflates buzz_adapter only when there
        // is none. Both child views are filled again on every call, so a recycled row never keeps
        // its old content.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.buzz_adapter, parent, false);
        }      
        
        ImageView imgView = (ImageView)v.findViewById(R.id.imageView_socialMedia);
        TextView txtView = (TextView)v.findViewById(R.id.textView_socialMedia);
        // The label string itself is the key handed to Thumbnails.getImage, so the image and the
        // text always come from the same array entry.
        Thumbnails.getImage(imgView, getValue(position));
        txtView.setText(getValue(position));
        
        return v;
    }
}
