package com.garrorex.garrorex.instructor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.AppTest;
import com.garrorex.app.FavoritesChangeQueue;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InstructorDetailTest extends AppTest {

    /** Nothing in the app hosts the instructor page yet; it reads the instructor from the host's "id" extra. */
    public static class Host extends BaseActivity {
        @Override
        protected Fragment createFragment() {
            return new InstructorDetailFragment();
        }
    }

    @Test
    public void anInstructorsPageShowsProfileAndScheduleAndTheFavouriteReachesTheServer() {
        launchApp();
        logIn();
        Host page = Robolectric.buildActivity(Host.class, new Intent(context(), Host.class).putExtra("id", 1)).setup().get();
        assertEquals("Maya R.", ((TextView) page.findViewById(R.id.txtInstructorName)).getText().toString());
        assertEquals("Group Fitness Lead", ((TextView) page.findViewById(R.id.txtInstructorTitle)).getText().toString());
        ListView schedule = page.findViewById(R.id.lvSchedule);
        assertTrue(schedule.getAdapter().getCount() > 0);

        page.findViewById(R.id.imgAddToInstructorFavorite).performClick();
        assertEquals(page.getString(R.string.favorites_InstructorAdded), ShadowToast.getTextOfLatestToast());
        Util util = new Util();
        waitFor(() -> ((FavoritesChangeQueue) util.LoadObject(context(), "fileFavoritesChangeQueue")).queue.isEmpty());
    }
}
