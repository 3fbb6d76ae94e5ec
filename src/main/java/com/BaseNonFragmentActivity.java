/*
 * Same screen base as BaseActivity, but with no fragment container: subclasses set their own
 * content view. It restores and saves the Data map under "data", requests the progress window
 * feature, and enables up-navigation on old Android versions. It also adds the settings menu and
 * up-handling on top of NotifyBaseActivity. Unlike BaseActivity, onStart sends no analytics screen
 * hit.
 */
package com;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lafitnesslib.R;

import java.util.HashMap;

public abstract class BaseNonFragmentActivity extends NotifyBaseActivity {

    public HashMap<String, Object> Data = new HashMap<String, Object>();

    /**
     * Only calls super; no screen hit is sent from here.
     */
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before any content view, which subclasses set after calling super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        if(savedInstanceState != null)
            if(savedInstanceState.containsKey("data")) {
                // Restores the map written by onSaveInstanceState under the same "data" key.
                Data = (HashMap<String, Object>) savedInstanceState.getSerializable("data");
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The notification item from super comes first. The app menu with settings is added only
        // for logged-in users outside the settings screen, and true is returned either way.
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
            // Up on these three detail screens finishes the activity; anything else goes to
            // NotifyBaseActivity.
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
        // Every value in Data must be Serializable for the state bundle to be written.
        state.putSerializable("data", Data);
    }

}
