/*
 * Hosts TestimonialViewTextFragment as the single fragment of a BaseActivity screen.
 */
package com.garrorex.garrorex.testimonial;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class TestimonialViewTextActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new TestimonialViewTextFragment();
    }
}
