/*
 * Syncs the user's favorite classes, clubs and instructors with the server on a background thread,
 * with uploads first and downloads second. run() leaves early when there is no connection or no
 * logged-in user. It then uploads the queued local changes from "fileFavoritesChangeQueue",
 * fetches server changes since the "lastProcessed_Favorites" timestamp, and merges them into the
 * three saved favorites files. The timestamp is advanced and ACTION_DONE is broadcast locally only
 * when every upload succeeded and the merge reached its end; otherwise the same time window is
 * asked for again on the next run.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.FavoriteClass;
import com.garrorex.api.FavoriteClub;
import com.garrorex.api.FavoriteInstructor;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteClub2;
import com.garrorex.app.FavoriteClubs2;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueue;
import com.garrorex.app.SyncData;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class UpdateFavoritesService implements Runnable {

    /**
     * Sent through LocalBroadcastManager after a fully successful run, so only receivers
     * registered in this process get it.
     */
    public static final String ACTION_DONE = "com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE";

    Context context;
    boolean forceUpdate = false;
    boolean highPriority = false;

    public UpdateFavoritesService() {
        this.context = App.AppContext();
    }

    /**
     * Chooses the thread priority that run() applies to the thread it runs on.
     */
    public UpdateFavoritesService(boolean highPriority) {
        this.context = App.AppContext();
        this.highPriority = highPriority;
    }

    @Override
    public void run() {

        if (highPriority) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND); //-2
        } else {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); //10
        }

        // Stays false unless the whole main try block finishes with all uploads accepted, which
        // gates both the timestamp update and the broadcast at the end.
        boolean resetLastSyncDate = false;
        long syncStartTime = 0;

        try {

            // A negative connection state ends the run before any file or server work.
            if(Lib.ConnectionState() < 0){ return;}

            Context c = App.AppContext();

            Util u = new Util();
            new Lib();
            com.garrorex.api.Lib alib = new com.garrorex.api.Lib();

            //make sure we are logged in
            if(!alib.IsUserLoggedIn(c)){
                return;
            }

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
            // Zero on the first run, so the updates query then starts from the epoch.
            long lastProcessed = settings.getLong("lastProcessed_Favorites", 0);
            // One Date instance is reused to format each queued entry's time and later the
            // last-processed time.
            Date d = new Date();

            // upload new favorite change records ---------------------
            FavoritesChangeQueue queue = (FavoritesChangeQueue) u.LoadObject(App.AppContext(),"fileFavoritesChangeQueue");
            boolean uploadSuccesful = true;
            if(queue != null){
                // Each queued entry becomes one server call; its data map holds strings, and
                // ModifiedDate is parsed as epoch milliseconds.
                for (FavoritesChangeQueue.Entry entry : queue.queue)
                {
                    if(entry.table.equalsIgnoreCase("CLASS")){
                        FavoriteClass favoriteClass = new FavoriteClass();
                        favoriteClass.ClassId = Integer.parseInt(entry.data.get("ClassId"));
                        favoriteClass.ClassDay = Integer.parseInt(entry.data.get("ClassDay"));
                        favoriteClass.ClassTime = entry.data.get("ClassHours");
                        favoriteClass.ClubId = Integer.parseInt(entry.data.get("ClubId"));
                        d.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteClass.CreateDate = Lib.FormatServerDate(d);
                        favoriteClass.ModifiedDate = favoriteClass.CreateDate;
                        // Action "A" marks the favorite active; any other action sends it as
                        // inactive, which the server side treats as a removal.
                        if(entry.action.equalsIgnoreCase("A")){
                            favoriteClass.IsActive = 1;
                        } else{
                            favoriteClass.IsActive = 0;
                        }
                        // One failed call marks the whole batch as failed, but the loop keeps
                        // sending the remaining entries.
                        if(!alib.UpdateFavoriteClass(c, favoriteClass).Success){ uploadSuccesful = false; }
                    }
                    if(entry.table.equalsIgnoreCase("CLUB")){
                        FavoriteClub favoriteClub = new FavoriteClub();
                        favoriteClub.ClubId = Integer.parseInt(entry.data.get("ClubId"));
                        d.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteClub.CreateDate = Lib.FormatServerDate(d);
                        favoriteClub.ModifiedDate = favoriteClub.CreateDate;
                        if(entry.action.equalsIgnoreCase("A")){
                            favoriteClub.IsActive = 1;
                        } else{
                            favoriteClub.IsActive = 0;
                        }
                        if(!alib.UpdateFavoriteClub(c, favoriteClub).Success){ uploadSuccesful = false; }
                    }
                    if(entry.table.equalsIgnoreCase("INSTRUCTOR")){
                        FavoriteInstructor favoriteInstructor = new FavoriteInstructor();
                        favoriteInstructor.InstructorId = Integer.parseInt(entry.data.get("InstructorId"));
                        d.setTime(Long.parseLong(entry.data.get("ModifiedDate")));
                        favoriteInstructor.CreateDate = Lib.FormatServerDate(d);
                        favoriteInstructor.ModifiedDate = favoriteInstructor.CreateDate;
                        if(entry.action.equalsIgnoreCase("A")){
                            favoriteInstructor.IsActive = 1;
                        } else{
                            favoriteInstructor.IsActive = 0;
                        }
                        if(!alib.UpdateFavoriteInstructor(c, favoriteInstructor).Success){ uploadSuccesful = false; }
                    }
                }

                // The queue is emptied and saved only after all entries succeeded; on any failure
                // every entry is kept and resent next time, including those already accepted.
                if(uploadSuccesful){
                    queue.queue.clear();
                    u.SaveObject(App.AppContext(),"fileFavoritesChangeQueue", queue);
                }
            }

            // Taken before the updates query, so changes made on the server while the query runs
            // fall after the stored time and are fetched on the next run.
            syncStartTime = new Date().getTime();
            d.setTime(lastProcessed);
            ArrayList<SyncData> queueData = alib.GetFavoriteUpdates(c, Lib.FormatLocalDateTime24(d));
            // A null result ends the run with the files untouched and the timestamp unchanged.
            if(queueData == null){ return; }

            // load the most recent version of the files then process the data
            FavoriteClasses3 favClubs = FavoriteClasses3.from(u.LoadObject(App.AppContext(),"FavoriteClasses"));
            FavoriteClubs2 favClass = FavoriteClubs2.from(u.LoadObject(App.AppContext(),"FavoriteClubs"));
            FavoriteInstructors2 favInstructor = (FavoriteInstructors2) u.LoadObject(App.AppContext(),"FavoriteInstructors");

            // A missing or unreadable saved file starts from an empty collection, so the merge
            // below never works on null.
            if(favClubs == null){ favClubs = new FavoriteClasses3(); }
            if(favClass == null){ favClass = new FavoriteClubs2(); }
            if(favInstructor == null){ favInstructor = new FavoriteInstructors2(); }

            // apply the server changes
            for (SyncData data : queueData) {
                // Each server change has its own try, so a malformed entry is skipped and the rest
                // are still applied.
                try {
                    JSONObject json = new JSONObject(data.data);
                    if(data.table.equalsIgnoreCase("CLASS")){
                        try {
                            FavoriteClass2 favoriteClass = new FavoriteClass2();
                            favoriteClass.ClubId = json.getString("ClubId");
                            favoriteClass.ClassId = json.getString("ClassId");
                            favoriteClass.ClassDay = json.getInt("ClassDay");
                            favoriteClass.ClassHours = json.getString("ClassTime");
                            // An 8-character time gains ".000" and becomes 12 characters before
                            // the lookup, so the key compared by indexOf uses that longer form.
                            if(favoriteClass.ClassHours.length() == 8){
                                favoriteClass.ClassHours += ".000";
                            }
                            favoriteClass.ModifiedDate = Lib.ConvertStringToDate(json.getString("ModifiedDate")).getTime();

                            // The class key is club, class, day and hours together; an "A" action
                            // replaces the match in place or appends a new one.
                            int index = favClubs.indexOf(favoriteClass.ClubId, favoriteClass.ClassId, favoriteClass.ClassDay, favoriteClass.ClassHours);
                            if (data.action.equalsIgnoreCase("A")) {
                                if (index >= 0) {
                                    favClubs.set(index, favoriteClass);
                                } else {
                                    favClubs.add(favoriteClass);
                                }
                            } else if (data.action.equalsIgnoreCase("D")) {
                                favClubs.remove(index);
                            }
                        } catch (Exception ex){
                        }
                    } else if(data.table.equalsIgnoreCase("CLUB")) {
                        try {
                            FavoriteClub2 favoriteClub = new FavoriteClub2();
                            favoriteClub.ClubId = json.getString("ClubId");
                            favoriteClub.ModifiedDate = Lib.ConvertStringToDate(json.getString("ModifiedDate")).getTime();
                            int index = favClass.indexOf(favoriteClub.ClubId);
                            if (data.action.equalsIgnoreCase("A")) {
                                if (index >= 0) {
                                    favClass.set(index, favoriteClub);
                                } else {
                                    favClass.add(favoriteClub);
                                }
                            } else if (data.action.equalsIgnoreCase("D")) {
                                favClass.remove(index);
                            }
                        } catch (Exception ex) {
                        }

                    } else if(data.table.equalsIgnoreCase("INSTRUCTOR")) {
                        try {
                            FavoriteInstructor2 favoriteInstructor = new FavoriteInstructor2();
                            favoriteInstructor.InstructorId = json.getInt("Instructorid");
                            favoriteInstructor.ModifiedDate = Lib.ConvertStringToDate(json.getString("ModifiedDate")).getTime();
                            int index = favInstructor.indexOf(favoriteInstructor.InstructorId);
                            if (data.action.equalsIgnoreCase("A")) {
                                if (index >= 0) {
                                    favInstructor.set(index, favoriteInstructor);
                                } else {
                                    favInstructor.add(favoriteInstructor);
                                }
                            } else if (data.action.equalsIgnoreCase("D")) {
                                favInstructor.remove(index);
                            }
                        } catch (Exception ex){
                        }
                    }


                } catch (Exception ex) {
                }
            }

            // All three files are written even when the upload failed, so local favorites reflect
            // the server even though the timestamp is not moved.
            u.SaveObject(App.AppContext(),"FavoriteClasses", favClubs);
            u.SaveObject(App.AppContext(),"FavoriteClubs", favClass);
            u.SaveObject(App.AppContext(),"FavoriteInstructors", favInstructor);
            // A failed upload leaves the timestamp unchanged, so the same server changes are
            // fetched and merged again next time.
            resetLastSyncDate = uploadSuccesful;
        }
        catch(Exception ex){
        }

        try{
            // Runs in its own try, after the sync try has finished or failed.
            if(resetLastSyncDate){
                Context c = App.AppContext();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
                SharedPreferences.Editor editor = settings.edit();
                // Stores device time from just before the updates query. The next run asks for
                // changes after this moment.
                editor.putLong("lastProcessed_Favorites", syncStartTime);
                editor.apply();

                Intent intent = new Intent();
                intent.setAction(ACTION_DONE);
                LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
            }
        } catch (Exception e)
        {}
    }

}
