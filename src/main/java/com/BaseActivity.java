/*
 * Base for single-fragment screens. onCreate sets a layout holding R.id.fragmentContainer and adds
 * the subclass's createFragment result only when that container is empty. A fragment restored by
 * the system after recreation is therefore reused, not duplicated. A per-screen Data map survives
 * recreation through the saved-instance bundle under "data". Every onStart sends an analytics
 * screen hit, and a settings menu and up-navigation handling are added on top of
 * NotifyBaseActivity.
 */
package com;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lafitnesslib.R;

import java.util.HashMap;

public abstract class BaseActivity extends NotifyBaseActivity {

    /**
     * Called only when the container holds no fragment, so it is not called again after a
     * configuration change restores the old one.
     */
    protected abstract Fragment createFragment();

    /**
     * Subclasses may return another layout, but it must contain R.id.fragmentContainer for
     * onCreate to attach the fragment.
     */
    protected int getLayoutResId() {
        return R.layout.activity_singlefragment;
    }

    public HashMap<String, Object> Data = new HashMap<String, Object>();

    public void onStart() {
        super.onStart();

        //GA Tracking
        if(getClass().getName().toLowerCase().indexOf("mainactivity") < 0) {
            App.TrackScreen(getClass().getName());
        } else {
            Lib lib = new Lib();
            if(lib.IsUserLoggedIn(App.AppContext())){
                App.TrackScreen(getClass().getName() + ".member");
            } else {
                App.TrackScreen(getClass().getName() + ".guest");
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which is why this runs ahead
        // of the layout being set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        if(savedInstanceState != null)
            if(savedInstanceState.containsKey("data")) {
                // Replaces the fresh map with the one onSaveInstanceState stored, so values put in
                // Data survive rotation and process recreation.
                Data = (HashMap<String, Object>) savedInstanceState.getSerializable("data");
            }

        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commit();
        }

        //Enable the home button on old Android versions
        if(Build.VERSION.SDK_INT <= 10) {
            String className = getClass().getName().toLowerCase();
            if(className.indexOf("mainactivity") < 0
            && className.indexOf("settingsactivity") < 0) {
                ActionBar ab = getSupportActionBar();
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    } //end onCreate


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super adds the notification item first; the app menu with settings is then added for
        // logged-in users on every screen except settings. Returning true shows whatever was
        // added.
        super.onCreateOptionsMenu(menu);
        Lib lib = new Lib();
        String className = getClass().getName().toLowerCase();

        if(lib.IsUserLoggedIn(this)
        && className.indexOf("settingsactivity") < 0){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.app, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = false;
        if (item.getItemId() == R.id.menu_Settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            ret = true;
        } else if (item.getItemId() == android.R.id.home) {
            String className = getClass().getName().toLowerCase();
            // Up on the class detail, club detail and club map screens just finishes, going back
            // to the previous screen. Other screens fall through to NotifyBaseActivity.
            if(className.indexOf("classdetailactivity") > -1
            || className.indexOf("clubdetailactivity") > -1
            || className.indexOf("clubmapactivity") > -1) {
                finish();
                ret = true;
            } else {
                ret = super.onOptionsItemSelected(item);
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Every value put in Data must be Serializable, or writing the bundle fails.
        state.putSerializable("data", Data);
    }

}
