package com;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garrorex.garrorex.R;
import com.garrorex.workoutjournal.calendar.CalendarActivity;
import com.garrorex.workoutjournal.learn.LearnActivity;
import com.garrorex.workoutjournal.lib.BottomNavBar_WorkoutJournal;
import com.garrorex.workoutjournal.profile.PRQWelcomeActivity;
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;

/**
 * Base for the workout journal's screens. Their layout gets the journal's bottom bar below it,
 * with the section named by menuAction ("Workout", "Calendar", "Learn" or "Profile") highlighted;
 * subclasses set menuAction in onCreate. The options menu is kept in menu and starts with a hidden
 * save item (R.id.menu_action_save) that subclasses show once there is something to save.
 */
public class BaseActivityWorkoutJournal extends AppCompatActivity {

    public String menuAction = "";
    public Menu menu;

    private FrameLayout bottomNavContainer;

    @Override
    public void setContentView(int layoutResID) {
        View content = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setContentView(content);
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bottomNavContainer = new FrameLayout(this);
        root.addView(bottomNavContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(root);
    }

    /**
     * Runs after the subclass's onCreate, so menuAction is set by then.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (bottomNavContainer != null && bottomNavContainer.getChildCount() == 0) {
            bottomNavContainer.addView(new BottomNavBar_WorkoutJournal(this, 0, getSectionActivityName()));
        }
    }

    /**
     * The simple name of the activity the bottom bar opens for menuAction's section.
     */
    private String getSectionActivityName() {
        switch (menuAction) {
            case "Workout":
                return WorkoutHomeActivity.class.getSimpleName();
            case "Calendar":
                return CalendarActivity.class.getSimpleName();
            case "Learn":
                return LearnActivity.class.getSimpleName();
            case "Profile":
                return PRQWelcomeActivity.class.getSimpleName();
            default:
                return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        MenuItem save = menu.add(Menu.NONE, R.id.menu_action_save, Menu.NONE, "Save");
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        save.setVisible(false);
        return true;
    }
}
