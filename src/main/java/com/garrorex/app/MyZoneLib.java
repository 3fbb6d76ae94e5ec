package com.garrorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.App;
import com.garrorex.garrorex.R;

public class MyZoneLib
{
    /**
     * Only a default: the constructor replaces it with a return link built from string resources.
     */
    public String myzoneRequestGuidUrl = "myzone://open/UserID?who=GarroRex&return_link=laf://com.garrorex.android/MyZoneGuid";

    public static final String myzonePackage = "com.myzone.myzoneble";

    public MyZoneLib(){
        // The return link is scheme + "://" + host + path, each read from the application's string
        // resources.
        myzoneRequestGuidUrl = "myzone://open/UserID?who=GarroRex&return_link=" +
                                App.AppContext().getResources().getString(R.string.myzone_return_scheme) + "://" +
                                App.AppContext().getResources().getString(R.string.myzone_return_host) +
                                App.AppContext().getResources().getString(R.string.myzone_return_path);

    }

    public boolean isMyZoneInstalled(Context appContext){
        PackageManager pm = appContext.getPackageManager();
        // A non-null launch intent is taken to mean the package is installed.
        Intent i = pm.getLaunchIntentForPackage(myzonePackage);
        boolean installed = (i != null);
        return installed;
    }

    /** Returns 'false' if the MyZone app is not installed
    */
    public boolean requestMyZoneGuid(Context appContext)
    {
        boolean didStart = false;
        if (isMyZoneInstalled(appContext)) {
            Intent myzoneAppIntent = new Intent(Intent.ACTION_VIEW);
            myzoneAppIntent.setData(Uri.parse(myzoneRequestGuidUrl));
            appContext.startActivity(myzoneAppIntent);
            didStart = true;
        }
        return didStart;
    }

    public boolean launchMyZoneApp(Context appContext) {
        boolean didLaunch = false;
        PackageManager pm = appContext.getPackageManager();
        Intent i = pm.getLaunchIntentForPackage(myzonePackage);
        if (i != null) { appContext.startActivity(i); didLaunch = true; }
        return didLaunch;
    }


    public boolean goToAppStoreMyZonePage(Context appContext, int location, int page) {
        boolean didNavigate = false;

        Intent myzoneAppIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the Play Store details page for myzonePackage, and the result is set true once
        // startActivity returns.
        myzoneAppIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+myzonePackage));
        appContext.startActivity(myzoneAppIntent);
        didNavigate = true;

        return didNavigate;
    }
}
