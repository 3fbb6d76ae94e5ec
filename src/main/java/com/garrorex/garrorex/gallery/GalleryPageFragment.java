/*
 * Shows one gallery page, made up of a caption and an image. create stores the caption and a
 * drawable resource id in the fragment arguments. onCreate copies them into fields, and
 * onCreateView puts them into the inflated layout.
 */
package com.garrorex.garrorex.gallery;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.lafitnesslib.R;

//Fragment for an individual image gallery page
public class GalleryPageFragment extends Fragment {
    public static final String ARG_MSG = "message";
    public static final String ARG_IMAGE = "imageid";
    private String _message;
    private int _imageId;
    
    /**
     * Values go into the arguments so they are still there when the system recreates the fragment.
     */
    public static GalleryPageFragment create(String msg, int ImgId) {
    	GalleryPageFragment gpFrag = new GalleryPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        args.putInt(ARG_IMAGE, ImgId);
        gpFrag.setArguments(args);
        return gpFrag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, which holds for pages built by create.
        _message = getArguments().getString(ARG_MSG);
        _imageId = getArguments().getInt(ARG_IMAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.gallery_page_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.text1)).setText(_message);
        
        ImageView iv = (ImageView)rootView.findViewById(R.id.imageView1);
        // _imageId is a drawable resource id; getInt returns 0 if the key is missing.
        iv.setImageResource(_imageId);
        return rootView;
    }
}
