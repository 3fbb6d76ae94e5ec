/*
 * Decides at launch whether to refresh app data before opening MainActivity, by comparing the
 * installed version code with the one saved under CurrentAppVersionId in private preferences. On a
 * first run it shows a progress layout and runs the Update task, which loads the app config and
 * databases through AppUtil and then saves the version. After an upgrade it migrates data, saves
 * the new version if migration succeeded, refreshes the customer profile for logged-in users and
 * also runs Update. Otherwise it opens MainActivity at once, through startMainPage, which clears
 * the task so this screen is not left behind.
 */
package com.garrorex.garrorex.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpgradeUtil;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.services.MigrateActivity;
import com.garrorex.services.ServiceUtil;

public class StartUpActivity extends Activity {
    Context context;
    ProgressBar pBar;
    /**
     * Set only on a first run; Update saves it after its loads finish, so a first run that never
     * completes leaves the saved version at 0 and repeats setup next launch.
     */
    int pendingVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Fallback for when package info can't be read: with a saved version of 120, 999999 > 120
        // sends launch down the upgrade path.
        int nVersion = 999999;
        try
        {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            nVersion = pi.versionCode;
        }
        catch(Exception ex) { }
        // A value of 0 means no version was ever saved, which is treated as a first run.
        int lasttime = getApplicationContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getInt("CurrentAppVersionId", 0);


        if(lasttime==0) {
            //first time opening the app
            pendingVersion = nVersion;
            setContentView(R.layout.startup_activity);
            pBar = (ProgressBar) findViewById(R.id.progressBar);
            new Update().execute(context);
        } else if(nVersion>lasttime) {
            // With saved 120 and installed 130, MigrateData(context, 120, 130) runs and 130 is
            // saved only if it returns true; otherwise the same migration runs again on next
            // launch.
            boolean result = new UpgradeUtil().MigrateData(context, lasttime, nVersion);
            if(result)
            {
                android.content.SharedPreferences.Editor ed = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
                ed.putInt("CurrentAppVersionId", nVersion);
                ed.commit();
            }
            if(new Lib().IsUserLoggedIn(context)) {
                ServiceUtil.GetCustomerProfile(true);
            }
            // pBar is not looked up on this path, so it stays null and onPostExecute skips hiding
            // it.
            setContentView(R.layout.startup_activity);
            new Update().execute(context);
        } else{
            startMainPage();

        }



    }

    /**
     * Opens the main page when login info exists. Otherwise, only for BrandId 1 with the named
     * package installed, no Migrated flag, and the Migrate_ESP_LAF dynamic value equal to Y
     * ignoring case, it asks whether to open MigrateActivity; every other case opens the main
     * page.
     */
    private void migrationCheck() {
        if(new Lib().HaveLoginInfo(context)) {
            startMainPage();
            return;
        }
        ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(App.AppContext());

        if(App.BrandId==1 && Util.isAppInstalled(context, "com.garrorex.esporta")) {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);

            if(prefs.getBoolean("Migrated", false)) {
                startMainPage();
                return;
            }
            String sMigrate_ESP_LAF = cdb.GetDynamic("Migrate_ESP_LAF");
            if (sMigrate_ESP_LAF.toUpperCase().equals("Y")) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle("Migrate To LA Fitness App");
                dialogBuilder.setMessage("Would you like to migrate your login and preferences from the Esporta app to the LA Fitness app?");
                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(context, MigrateActivity.class);
                        intent.putExtra("FromBrand",4); //ESPORTA
                        startActivity(intent);
                    }
                });
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startMainPage();
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                // The dialog can't be dismissed, so the user must pick Yes or No; Yes opens
                // MigrateActivity without starting the main page.
                dialog.setCancelable(false);
                dialog.show();
            } else
                startMainPage();
        } else
            startMainPage();

    }

    private class Update extends G2AsyncTask<Context, Void> {
        protected void onPreExecute() {
            // Sets the task's timeout to 60000 (1 × 60 × 1000).
            setTimeout(1 * 60 * 1000);
        }

        protected Void doInBackground(Context... params) {
            AppUtil util = new AppUtil();

            util.GetCurrentAppConfig(params[0],  true);
            util.GetCurrentDB(params[0],  false);
            util.getPostalCodeDB(params[0],  false);
            util.getWorkoutLogDB(params[0],  false);

            // Only the first-run path sets pendingVersion; the upgrade path has already saved the
            // version in onCreate, so this write is skipped there.
            if (pendingVersion != 0) {
                android.content.SharedPreferences.Editor ed = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
                ed.putInt("CurrentAppVersionId", pendingVersion);
                ed.commit();
            }

            return null;
        }

        protected void onPostExecute(Void param) {

            if (pBar != null) {
                pBar.setVisibility(View.GONE);
            }

            // Runs after every completed background pass, since doInBackground returns nothing to
            // check.
            startMainPage();

        }
    }
    private void startMainPage() {
        Intent intent = new Intent(context,MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so pressing back in
        // MainActivity does not return to this startup screen.
        int nFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        nFlags = nFlags | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        nFlags = nFlags | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.addFlags(nFlags);
        startActivity(intent);
    }
}
