package com.garrorex.garrorex.testimonial;

import android.support.v4.app.Fragment;

import com.BaseActivity;

/**
 * Shows one video testimonial through TestimonialViewVideoFragment.
 */
public class TestimonialViewVideoActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new TestimonialViewVideoFragment();
    }
}
