/*
 * Hosts TestimonialViewVideoFragment as the single fragment of a BaseActivity screen.
 */
package com.garrorex.garrorex.testimonial;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class TestimonialViewVideoActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new TestimonialViewVideoFragment();
    }
}
