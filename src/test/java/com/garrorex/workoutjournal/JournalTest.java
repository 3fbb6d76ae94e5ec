package com.garrorex.workoutjournal;

import com.garrorex.AppTest;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.workout.WorkoutContinueOrAbandonActivity;
import com.garrorex.workoutjournal.workout.WorkoutEnterActivityActivity;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * Beside AppTest's singletons, the journal's shared connection, its question helper and the
 * screens' static receiver-registered flags are process-wide and hold the app's data dir or
 * earlier tests' screens; each test starts with fresh app data, as a new install would, so they
 * start unset.
 */
public abstract class JournalTest extends AppTest {

    @Before
    public void forgetJournalState() throws Exception {
        unset(WorkoutLogDBOpenHelper.class, "mDb");
        unset(QuestionResponseDBOpenHelper.class, "_instance");
        for (Class<?> screen : new Class<?>[] {WorkoutSummaryActivity.class, WorkoutEnterActivityActivity.class,
                WorkoutContinueOrAbandonActivity.class}) {
            Field f = screen.getDeclaredField("registered");
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    private static void unset(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
