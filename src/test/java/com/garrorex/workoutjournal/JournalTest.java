package com.garrorex.workoutjournal;

import com.garrorex.AppTest;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * The journal's database helpers and the local broadcast manager are process-wide singletons
 * holding the app's data dir and earlier tests' screens; each test starts with fresh app data in
 * a new dir, as a new install would, so they start unset.
 */
public abstract class JournalTest extends AppTest {

    @Before
    public void forgetDatabaseHelpers() throws Exception {
        unset(WorkoutLogDBOpenHelper.class, "mInstance");
        unset(WorkoutLogDBOpenHelper.class, "mDb");
        unset(WorkoutDataOpenHelper.class, "_instance");
        unset(QuestionResponseDBOpenHelper.class, "_instance");
        unset(LocalBroadcastManager.class, "mInstance");
    }

    private static void unset(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
