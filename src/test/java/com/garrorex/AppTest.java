package com.garrorex;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garrorex.garrorex.R;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.navigation.StartUpActivity;
import android.content.Intent;
import org.robolectric.shadows.ShadowActivity;

import com.garrorex.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server once and points the app's config URL at it, as the README's run does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void pointAppAtStubServer() {
        if (server == null) server = StubServer.start(0);
        context().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit()
                .putString("URL_AppConfig", server.baseUrl() + "/appconfig").commit();
    }

    /** The app's database helpers are process-wide singletons that keep the first test's paths. */
    private static final String[] SINGLETONS = ("androidx.localbroadcastmanager.content.LocalBroadcastManager com.garrorex.garrorex.prototypes.FavoritesDBOpenHelper com.garrorex.app.EmployeePhotoDBOpenHelper"
            + " com.garrorex.app.TrackingDBOpenHelper com.garrorex.app.PostalCodeDBOpenHelper com.garrorex.app.PickleballCacheOpenHelper"
            + " com.garrorex.app.PTVideoDBOpenHelper com.garrorex.app.ImageCacheDBOpenHelper com.garrorex.app.BannersOpenHelper"
            + " com.garrorex.app.ClubDBOpenHelper com.garrorex.app.ScheduleDBOpenHelper com.garrorex.app.WorkoutCalendarDBOpenHelper"
            + " com.garrorex.app.ReservationsDBOpenHelper com.garrorex.app.LazyApiCallDBOpenHelper com.garrorex.app.ImagesDBOpenHelper"
            + " com.garrorex.app.NotificationsOpenHelper com.garrorex.workoutjournal.app.WorkoutDataOpenHelper"
            + " com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper").split(" ");

    /** Each test starts with fresh app data, so the app's singletons (and the member's access list) start afresh too, as in a new process. */
    @Before
    public void forgetDatabaseHelpers() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> helper = Class.forName(name);
            for (java.lang.reflect.Field f : helper.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == helper) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.App.memberAccessList = null;
    }

    /** Launches the app as a launcher does: the first launch's downloads, then the home grid. */
    protected static MainActivity launchApp() {
        ShadowActivity startUp = shadowOf(Robolectric.buildActivity(StartUpActivity.class).setup().get());
        waitFor(() -> startUp.peekNextStartedActivity() != null);
        Intent main = startUp.getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Signs in through the login screen, as a member does; the seeded member unless told. */
    protected static void logIn() {
        logIn("javery", "Garrorex#2026");
    }

    protected static void logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_LoginUserName)).setText(username);
        ((EditText) login.findViewById(R.id.editText_LoginPassword)).setText(password);
        login.findViewById(R.id.button_Login).performClick();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("loggedIn", false));
    }

    /** Scrolls the view into sight where a scroll can, then taps its middle as a finger does: the window decides who gets the touch. */
    protected static void tap(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight())
            throw new AssertionError("not on screen: " + view + " at " + x + "," + y + " of " + root.getWidth() + "x" + root.getHeight());
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
