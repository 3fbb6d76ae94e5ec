/*
 * Opens the gallery from the main screen's Gallery icon. It checks that the ViewPager holds more
 * than one page and that each page checked shows a picture and the caption at the same position in
 * the gallery_messages array.
 */
package com.garrorex.garrorex.gallery;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrorex.AppTest;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.about.AboutTest;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

    @Test
    public void galleryIconSwipesThroughCaptionedPictures() {
        MainActivity main = launchApp();
        Intent next = AboutTest.clickIcon(main, "Gallery");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager_Search);
        String[] captions = gallery.getResources().getStringArray(R.array.gallery_messages);
        assertTrue(pager.getAdapter().getCount() > 1);

        assertEquals(captions[0], caption(pager, 0));
        pager.setCurrentItem(1);
        // Idling the looper lets the pager settle on page 1 before that page is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(captions[1], caption(pager, 1));
    }

    /**
     * instantiateItem returns the Fragment for the position. Its view must hold an image drawable,
     * and the caption is read from its text1 view.
     */
    private static String caption(ViewPager pager, int position) {
        android.view.View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        assertNotNull(((ImageView) page.findViewById(R.id.imageView1)).getDrawable());
        return ((TextView) page.findViewById(android.R.id.text1)).getText().toString();
    }
}
