/*
 * Checks sharing an uploaded workout by scanning a member's card. scan starts ScanQRCodeActivity
 * for a workout id and takes the scanner intent it launches. It answers that intent with a result
 * carrying the code under "SCAN_RESULT", then waits for the activity to finish before the latest
 * toast is read. The test grants camera permission and runs the upload service on the saved
 * workout before scanning twice.
 */
package com.garrorex.workoutjournal.workout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.services.UploadService;
import com.garrorex.workoutjournal.util.CreateNewWorkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareWorkoutTest extends JournalTest {

    private void scan(String workoutId, String code) {
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class,
                new Intent(context(), ScanQRCodeActivity.class).putExtra("workoutid", workoutId)).setup().get();
        // The scan activity must have launched a scanner; its intent is then answered as if the
        // scanner had returned the code.
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        assertNotNull(scanner);
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // Waiting until isFinishing is true keeps the toast check from running before the result
        // has been handled.
        waitFor(scan::isFinishing);
    }

    @Test
    public void uploadedWorkoutIsSharedWithTheMemberWhoseCardIsScanned() {
        launchApp();
        logIn();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        WorkoutData w = new CreateNewWorkout().create(context());
        w.Name = "Shared circuit";
        WorkoutDataOpenHelper.getInstance(context()).saveWorkout(w, false);
        new UploadService(true, true).run();

        scan(w.WorkoutID, "GRX4RKF4");
        assertEquals("Workout Shared Successfully", ShadowToast.getTextOfLatestToast());

        // The second code is answered with the own-card message instead of a successful share.
        scan(w.WorkoutID, "GRX4RKF1");
        assertEquals("Unable to share workout. That is your own membership card.", ShadowToast.getTextOfLatestToast());
    }
}
