/*
 * Runs a sync round trip against the server after login. A saved workout is uploaded by
 * UploadService and found in the server's list. A workout posted straight through the API, as if
 * from another device, must then appear locally once DownloadService runs. Both services are run
 * on the test thread by calling run().
 */
package com.garrorex.workoutjournal.services;

import com.garrorex.workoutjournal.JournalTest;
import com.garrorex.api.ApiCallResults;
import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutLogArray;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.util.CreateNewWorkout;
import com.garrorex.workoutjournal.workout.WorkoutList;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends JournalTest {

    @Test
    public void savedWorkoutIsUploadedAndAnotherDevicesWorkoutIsDownloaded() {
        launchApp();
        logIn("tkim", "Garrorex#2027");
        WorkoutDataOpenHelper db = WorkoutDataOpenHelper.getInstance(context());

        WorkoutData mine = new CreateNewWorkout().create(context());
        mine.Name = "Morning run";
        assertTrue(db.saveWorkout(mine, false));
        // run() is called directly, so the upload has finished before the check that nothing is
        // left to upload.
        new UploadService(true, true).run();
        assertEquals(0, db.SelectWorkoutsToUpload().size());
        // The server list is requested from a date far in the past, so it covers the workout just
        // saved.
        ApiCallResults onServer = new ApiCalls().GetCustomerWorkoutLists("2000-01-01");
        assertTrue(onServer.Message, onServer.Success);
        assertTrue((String) onServer.Data, ((String) onServer.Data).contains(mine.WorkoutID));

        Workout other = new Workout();
        // A random id keeps this workout distinct from anything already on the server or the
        // device.
        other.WorkoutID = UUID.randomUUID().toString();
        other.Name = "Leg day from the tablet";
        other.StartDate = "2026-12-10 18:00:00";
        other.EndDate = "2026-12-10 19:00:00";
        other.WorkoutTypeID = 1;
        other.IsActive = true;
        other.DeviceCreateDate = "2026-12-10 18:00:00";
        other.DeviceModifiedDate = "2026-12-10 19:00:00";
        WorkoutLogArray logs = new WorkoutLogArray();
        logs.workouts.add(other);
        ApiCallResults saved = new ApiCalls().SaveCustomerWorkoutLists(logs);
        assertTrue(saved.Message, saved.Success);

        new DownloadService(true, true).run();
        boolean found = false;
        // The workout must match on both id and name, which shows that the downloaded row kept its
        // fields.
        for (WorkoutList w : db.getSavedWorkouts(1, 0, 0))
            if (w.id.equals(other.WorkoutID) && w.name.equals("Leg day from the tablet")) found = true;
        assertTrue(found);
    }
}
