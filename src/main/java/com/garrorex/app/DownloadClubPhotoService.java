/*
 * Downloads one club photo, named by the "id" extra, into the app's ClubPhotos folder under its
 * files directory. It broadcasts ACTION_DONE only when DownloadFile returns an empty string, so a
 * receiver can reload the image.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import java.io.File;

public class DownloadClubPhotoService extends IntentService {
    public static final String ACTION_DONE = "com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE";

    public DownloadClubPhotoService(String name) {
        super(name);
    }

    public DownloadClubPhotoService() {
        super("DownloadClubPhotoService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id =  intent.getStringExtra("id");
        Context ApplicationContext = App.AppContext();

        // Without an id there is no file name to build, so nothing is downloaded or broadcast.
        if (id == null)
            return;

        // For id "42" this gives 42.jpg. The file is fetched from the URL_ClubPicture prefix plus
        // that name and stored at ClubPhotos/42.jpg.
        String fileName = id + ".jpg";
        String url = App.AppContext().getResources().getString(R.string.URL_ClubPicture)+fileName;
        Util util = new Util();

        try {
            String deviceFileLocation = ApplicationContext.getFilesDir().getPath() + "/ClubPhotos";
            File clubPhotoDir = new File(deviceFileLocation);
            // The folder is created first because the relative target path passed to DownloadFile
            // below lies inside it.
            if (!clubPhotoDir.exists())
                clubPhotoDir.mkdir();

            String response = util.DownloadFile(url, ApplicationContext, "ClubPhotos/" + fileName);
            if (response.equals("")) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_DONE);
                sendBroadcast(broadcastIntent);
            }
        } catch (Exception ex) {

        }
    }
}
