/*
 * Base activity that adds a notifications menu item, app-activity tracking and update prompting.
 * onPause and onResume report to App.onActivityStateChanged. When that reports a return after more
 * than five seconds, onResume starts the notification download service, a server version check and
 * a background database fetch. Each resume then compares the server version code stored by
 * CheckForNewVersion with the installed one and, at most once per wait period, offers to open the
 * store listing. It also lays a permission prompt fragment over the content view and reports the
 * answer to a callback.
 */
package com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;

import java.util.Calendar;

public class NotifyBaseActivity extends AppCompatActivity {

    /**
     * Set each time the options menu is prepared: true when there are active notifications.
     */
    public boolean HaveNotifications = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = false;
        Lib lib = new Lib();
        // Only logged-in users get the notification menu; otherwise the platform default decides
        // whether a menu is shown.
        if(lib.IsUserLoggedIn(this)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.notification_menu, menu);
            ret = true;
        } else {
            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    public void onPause(){
        // Reporting pauses as well resets the five-second timer, so moving between screens inside
        // the app does not count as a return.
        App.onActivityStateChanged(false, false);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(this);
        int activeNotifications = db.getActiveNotificationCount();

        // The item is hidden when the count is 0 but never made visible here. With notifications
        // it keeps the visibility it was inflated with.
        MenuItem item = menu.findItem(R.id.menu_notification);
        if(item != null){
            if(activeNotifications > 0){
                HaveNotifications = true;
            } else {
                item.setVisible(false);
                HaveNotifications = false;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = false;
        if (item.getItemId() == R.id.menu_notification) {
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Refreshed from preferences on each resume; the dialog buttons read it when clicked.
     */
    private int serverAppVersion = 0;


    @Override
    public void onResume(){
        // Must run on every resume. Its true result means the app came back after more than five
        // seconds, which triggers the refresh work below.
        boolean ret = App.onActivityStateChanged(false,true);
        super.onResume();
        if(ret){
            //App State Changed - refresh notifications!!
            Intent intent = new Intent(this, DownloadNotificationsService.class);
            this.startService(intent);

            //Check for new app. version
            CheckForNewVersion checker = new CheckForNewVersion(this);
            checker.Check();

            //Check for database updates
            try {
                CheckDatabase chk = new CheckDatabase();
                chk.execute();
            } catch (Exception ex){

            }
        }

        // 0 until some check has stored a value, which never exceeds an installed version code, so
        // no prompt appears.
        serverAppVersion = PreferenceManager.getDefaultSharedPreferences(this).getInt("serverappversion",0);
        
        long lastVersionPromptTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastversionprompttime", 0);

        int currentAppVersion = 0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentAppVersion = pInfo.versionCode;
        } catch (Exception e){

        }


        // Wait 48 hours between prompts; 5 minutes when not in production.
        long lngPromptWaitTime = 1000 * 60 * 60 * 48;
        // 1000 * 60 * 60 * 48 = 172 800 000 ms, which still fits in an int before being widened to
        // long.
        if(!App.Prod)
            lngPromptWaitTime = 1000 * 60 * 5;

        // Example: server 45, installed 44, no earlier prompt (time 0) shows the dialog. Either
        // answer stores the current time, so no prompt appears again for the wait period, even if
        // the server version rises.
        if(serverAppVersion > currentAppVersion 
        && (lastVersionPromptTime + lngPromptWaitTime) < Calendar.getInstance().getTimeInMillis() ){
            try {
                //On resume call back, show dialog asking if they want to download...
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("New Version Available!");
                alertDialog.setMessage("A new version of this app. has just been released. Would you like to download and install the new version?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                        // The prompted version is stored alongside the time; this class reads back
                        // only the time.
                        prefEditor.putInt("lastversionprompted",serverAppVersion);
                        prefEditor.putLong("lastversionprompttime", Calendar.getInstance().getTimeInMillis());
                        prefEditor.commit();
                        GetNewVersion();
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                        prefEditor.putInt("lastversionprompted",serverAppVersion);
                        prefEditor.putLong("lastversionprompttime", Calendar.getInstance().getTimeInMillis());
                        prefEditor.commit();
                    }
                });
                // Any failure while building or showing the dialog is ignored, and the prompt is
                // simply not shown.
                alertDialog.show();
            } catch (Exception ex){
                //Don't really care.  worst case the prompt does not show... That's ok.
            }
        } //end if show version dialog
    }

    private static final String PERMISSIONS_PROMPT_TAG = "PermissionsPrompt";
    /**
     * The permission being prompted for, kept so HidePermissionPrompt can mark it as asked. It is
     * not cleared afterwards.
     */
    private String promptPermission = "";

    /**
     * Asks for a permission through PermissionsPromptFragment laid over the screen; the answer
     * comes back through callback.OnPermessionPromptResult(granted, identifier). A permission
     * already held is answered at once.
     */
    public void PromptForPermission(PermissionsPromptInterface callback, String permission, boolean optional, int identifier){
        // A permission already held is reported as granted at once, with no fragment and no
        // first-prompt mark.
        if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED){
            if(callback != null)
                callback.OnPermessionPromptResult(true, identifier);
            return;
        }
        promptPermission = permission;
        // The fragment is told whether the host is a BaseActivity, along with the optional flag
        // and the identifier it must hand back.
        PermissionsPromptFragment frag = (PermissionsPromptFragment) PermissionsPromptFragment.newInstance(permission, this instanceof BaseActivity, optional, identifier);
        frag.SetCallback(callback);
        // commitAllowingStateLoss lets the prompt be added even after the activity's state has
        // been saved, at the cost that the fragment may not be restored.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, frag, PERMISSIONS_PROMPT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Called by PermissionsPromptFragment when it is done. The prompt is removed, the caller told
     * the outcome, and the permission marked as asked once ("FirstPrompt_" in private_preferences).
     */
    public void HidePermissionPrompt(boolean declined, PermissionsPromptInterface callBack, boolean granted, int identifier){
        Fragment frag = getSupportFragmentManager().findFragmentByTag(PERMISSIONS_PROMPT_TAG);
        if(frag != null){
            getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        if(callBack != null)
            callBack.OnPermessionPromptResult(granted && !declined, identifier);
        // Empty only when no prompt has been shown by this activity instance.
        if(promptPermission.length() > 0){
            SharedPreferences.Editor editor = getSharedPreferences("private_preferences", MODE_PRIVATE).edit();
            editor.putBoolean("FirstPrompt_" + promptPermission, false);
            editor.commit();
        }
    }

    /**
     * Opens the store's details page for this package through an ACTION_VIEW intent.
     */
    private void GetNewVersion() {
        //Need to send to market..
        String marketUrl = "http://market.android.com/details?id=" + getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(marketUrl));
        startActivity(marketIntent);
    }

	
    //Fetches the current database in the background
    private class CheckDatabase extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            AppUtil au = new AppUtil();
            // Fetches the current database off the main thread and keeps the result in ret.
            ret = au.GetCurrentDB(App.AppContext());
            return null;
        }
        
        private String ret;

        protected void onPostExecute(Void result) {
             try {
                SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                // Clears the first-download flag once the fetch returns, whatever GetCurrentDB
                // returned; a failure writing the flag is ignored.
                prefEditor.putBoolean("firstDatabaseDL",false);
                prefEditor.commit();
             } catch (Exception ex){
             }
        }
    }
}
