/*
 * Shows one written testimonial in full, picked by the index the list screen sends as an intent
 * extra. The list is read back from the "TestimonialText" cache file rather than passed in, so the
 * index must point into the same list that was on screen when the row was tapped.
 */
package com.garrorex.garrorex.testimonial;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BaseActivity;
import com.garrorex.api.Testimonal;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class TestimonialViewTextFragment extends Fragment {
    BaseActivity base;
    int testimonialId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.base = (BaseActivity) getActivity();
        // A missing extra defaults to 0, the first testimonial.
        testimonialId = base.getIntent().getIntExtra("com.garrorex.garrorex.testimonialId", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.testimonial_view_text_fragment, container, false);
        this.base.getSupportActionBar().setSubtitle(getString(R.string.pageTitle_Testimonial));
        Util u = new Util();
        ArrayList<Testimonal> testimonals = (ArrayList<Testimonal>) u.LoadObject(getActivity().getApplicationContext(), "TestimonialText");
        // If the loaded list is null or the index is past its end, this line throws and the view
        // is not built.
        Testimonal t = testimonals.get(testimonialId);
        TextView textview = (TextView) v.findViewById(R.id.txtTestimonalViewName);
        textview.setText(t.Name);
        textview = (TextView) v.findViewById(R.id.txtTestimonalViewText);
        textview.setText(t.Text);

        return v;
    }
}
