/*
 * Opens the testimonial screen and follows its two lists through to a single item. The written
 * list loads in the background, so the test polls until the adapter has rows. It then checks a
 * row's title and that the list was cached under "TestimonialText". Clicking a row opens the text
 * screen with the same name and text. Selecting the second navigation item loads the videos, which
 * are cached under "TestimonialVideo". Clicking the first video opens the video screen with id 0.
 */
package com.garrorex.garrorex.testimonial;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class TestimonialTest extends AppTest {

    @Test
    public void writtenListOpensOneTestimonialAndIsCached() {
        launchApp();
        TestimonialActivity list = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        // The adapter is null or empty until the background load finishes, so the view, the
        // adapter and the count are all checked before use.
        waitFor(() -> {
            ListView lv = list.findViewById(R.id.listViewTestimonial);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
        });
        ListView lv = list.findViewById(R.id.listViewTestimonial);
        // The test backend returns three written testimonials.
        assertEquals(3, lv.getAdapter().getCount());
        // Row 1 is built directly from the adapter, without scrolling the ListView.
        TextView name = lv.getAdapter().getView(1, null, lv).findViewById(R.id.txtTestimonalRowTitle);
        assertEquals("Marco, Chicago Loop", name.getText().toString());
        // The loaded list is also saved through Util, where later opens can find it.
        assertNotNull(new Util().LoadObject(context(), "TestimonialText"));

        // Clicks row 1, the same row whose title was checked above, so the detail screen must show
        // that entry.
        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TestimonialViewTextActivity.class.getName(), next.getComponent().getClassName());
        TestimonialViewTextActivity one = Robolectric.buildActivity(TestimonialViewTextActivity.class, next).setup().get();
        assertEquals("Marco, Chicago Loop", ((TextView) one.findViewById(R.id.txtTestimonalViewName)).getText().toString());
        assertEquals("Booking courts from my phone changed my lunch hour. Racquetball three times a week now.",
                ((TextView) one.findViewById(R.id.txtTestimonalViewText)).getText().toString());
    }

    @Test
    public void videoListOpensOneVideo() {
        launchApp();
        TestimonialActivity list = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        // Switches to the video tab, which starts its own background load.
        list.getSupportActionBar().setSelectedNavigationItem(1);
        // The cache is written once the videos arrive, so polling for it is how the test waits for
        // the fetch.
        waitFor(() -> new Util().LoadObject(context(), "TestimonialVideo") != null);
        ArrayList<?> videos = (ArrayList<?>) new Util().LoadObject(context(), "TestimonialVideo");
        assertEquals(2, videos.size());
        // The second list fills after the cache is written, so it is polled until it holds both
        // videos.
        waitFor(() -> {
            ListView lv = list.findViewById(R.id.listViewTestimonial2);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == 2;
        });
        ListView lv = list.findViewById(R.id.listViewTestimonial2);
        lv.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TestimonialViewVideoActivity.class.getName(), next.getComponent().getClassName());
        // Clicking the first row passes 0 as the testimonial id.
        assertEquals(0, next.getIntExtra("com.garrorex.garrorex.testimonialId", -1));
        // Only setup is run here, to show the video screen starts with that intent without
        // throwing.
        Robolectric.buildActivity(TestimonialViewVideoActivity.class, next).setup();
    }
}
