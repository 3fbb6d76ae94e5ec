/*
 * Checks the club picker used by the court reservation flow. The picker is opened as if the
 * step-one reservation screen started it for a result, searched by ZIP through the keyboard's
 * search action, and its first row is tapped. The listed clubs must include one club and exclude
 * another. The picker must then finish with RESULT_OK and return the chosen Club as a Serializable
 * extra.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.ComponentName;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.garrorex.AppTest;
import com.garrorex.app.Club;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.RQReserveStepOneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.garrorex.garrorex.search.findclub.FindClubTest.clubNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubSoloTest extends AppTest {

    @Test
    public void theCourtReservationPicksAClubWithCourtsAndGetsItBack() {
        launchApp();
        ActivityController<ClubSoloActivity> c = Robolectric.buildActivity(ClubSoloActivity.class);
        // The calling activity is set on the shadow before setup() runs the lifecycle, so it is
        // already in place while onCreate and onResume execute.
        shadowOf(c.get()).setCallingActivity(new ComponentName(context(), RQReserveStepOneActivity.class));
        ClubSoloActivity solo = c.setup().get();
        AutoCompleteTextView input = solo.findViewById(R.id.editText_SearchZipCode);
        input.setText("90017");
        // onEditorAction with IME_ACTION_SEARCH fires the field's editor-action listener the way
        // the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ListView list = solo.findViewById(R.id.listView_SearchList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> names = clubNames(list);
        assertTrue(names.toString(), names.contains("Garrorex Downtown LA"));
        assertFalse(names.toString(), names.contains("Garrorex West LA"));

        list.performItemClick(null, 0, 0);
        // The result is read from the shadow because the picker sets it on itself before
        // finishing; it is never delivered to a real caller here.
        assertEquals(Activity.RESULT_OK, shadowOf(solo).getResultCode());
        Club picked = (Club) shadowOf(solo).getResultIntent().getSerializableExtra("selectedClub");
        // The returned club's description must equal the first name shown, which ties the result
        // to the row that was tapped.
        assertEquals(names.get(0), picked.getDescription());
        assertTrue(solo.isFinishing());
    }
}
