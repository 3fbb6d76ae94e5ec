/*
 * Popup screen that shows the check-in fragment, sending the user through the login screen first
 * when needed. onCreate registers the result launcher, then either calls showQR at once or
 * launches LoginActivity. The result callback checks login again and calls showQR when it passes.
 * Any other result code, or a back press, closes the whole task with finishAffinity.
 */
package com.garrorex.garrorex.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.checkin.CheckinFragment;
import com.garrorex.garrorex.login.LoginActivity;

@Deprecated
public class LAFCheckinWidgetPopupActivity extends AppCompatActivity {
    /**
     * Registered in onCreate and released in onDestroy; the callback given at registration decides
     * what happens when LoginActivity returns.
     */
    ActivityResultLauncher<Intent> startForResult;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("krg1", "OnCreate");
        super.onCreate(savedInstanceState);

        context = this;

        // Registration has to happen during onCreate, before the activity is started, which is why
        // it comes ahead of the login check that may launch the launcher.
        startForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("krg1", "OnActivityResult");

                    // A RESULT_OK still needs a fresh login check, and only when that passes is
                    // the check-in content inflated.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(new Lib().IsUserLoggedIn(context)) {
                            showQR();
                        }
                    }
                    else {
                        // A cancelled or failed login closes this activity together with the
                        // task's activities below it.
                        finishAffinity();
                    }
                }
            }
        );

        if(new Lib().IsUserLoggedIn(context)) {
            showQR();
        }
        else {
            Intent loginIntent = new Intent(context, LoginActivity.class);

            Log.d("krg1", "StartForResult");
            startForResult.launch(loginIntent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("krg1", "OnStop");
    }

    @Override
    public void onDestroy() {
        if(startForResult != null) {
            startForResult.unregister();
        }
        super.onDestroy();
        Log.d("krg1", "OnDestroy");
    }

    private void showQR() {
        Log.d("krg1", "showQR");
        // The layout is set only here, so the activity has no content until the user is known to
        // be logged in.
        setContentView(R.layout.checkin_widget_popup_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mainFragment = fragmentManager.findFragmentById(R.id.content_frame);

        // After a configuration change the fragment manager restores the fragment into
        // content_frame, so a new one is added only when none is found there.
        if (mainFragment == null) {
            mainFragment = new CheckinFragment();
            fragmentManager.beginTransaction().add(R.id.content_frame, mainFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole task rather than returning to any activity beneath this one.
        finishAffinity();
    }
}
