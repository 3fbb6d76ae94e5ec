/*
 * Refreshes the app's reservation data on whatever thread runs this Runnable and announces the
 * result with local broadcasts. run() checks connectivity, sets the thread priority, asks
 * ServiceLib for class, PT and court reservations, then broadcasts ACTION_RESP. z_run() does the
 * same download but snapshots the stored "upcomingReservations" list before and after it. When the
 * list changed, it also refreshes the "cachedTrainerPictures" cache and broadcasts
 * ACTION_PICTURES. The constructors set the shared context. lib and util are created only inside
 * z_run(), so checkClubSchedule() works only after z_run() has reached that point.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetReservationsService implements Runnable {
    /**
     * Action of the local broadcast sent once a reservation download finishes; the intent carries
     * no extras.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION2";
    /**
     * Action of the local broadcast sent by z_run() after the trainer photo cache has been saved.
     */
    public static final String ACTION_PICTURES = "com.garrorex.garrorex.intent.PROFILE_PICTURES";
    /**
     * Chooses between foreground and background thread priority at the start of run() and z_run();
     * it defaults to background.
     */
    boolean highPriority = false;
    Context context;
    /**
     * Created in z_run(); it stays null for an instance on which only run() is called.
     */
    private Lib lib;
    private Util util;

    @Override
    public void run() {
        // Only a state of exactly -1 stops the run, with no download and no broadcast; every other
        // value continues.
        if (com.garrorex.lib.Lib.ConnectionState() == -1)
            return;

        if (highPriority) {
            // setThreadPriority with no thread id changes the calling thread, so it affects
            // whichever executor or thread runs this Runnable.
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }

        ServiceLib serviceLib = new ServiceLib();
        // The three downloads run one after another on this thread, so the broadcast below waits
        // for all of them.
        serviceLib.getClassReservtions(App.AppContext());
        serviceLib.getPTReservations(App.AppContext());
        serviceLib.getCourtReservations(App.AppContext());

        Intent intent = new Intent();
        intent.setAction(ACTION_RESP);

        // The broadcast is sent whatever the three calls returned, so it signals only that the
        // attempt finished.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public GetReservationsService() {
        this.context = App.AppContext();
    }

    public GetReservationsService(boolean highPriority) {
        this.context = App.AppContext();
        this.highPriority = highPriority;
    }

    /**
     * Variant of run() that also keeps trainer photos for the current reservations. The photos are
     * cached locally and broadcast separately once the reservation broadcast has gone out.
     */
    public void z_run() {
        // Despite the name, this becomes true when the downloaded list holds an appointment ID
        // that the earlier snapshot did not have.
        boolean trainerChanged = false;
        if (com.garrorex.lib.Lib.ConnectionState() == -1)
            return;

        if (highPriority) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        } else {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }

        util = new Util();
        lib = new Lib();
        String key = "";
        try {
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
                SharedPreferences.Editor editor = sp.edit();

                Date now = new Date();
                // The download time is stored before the download, so it is written even when the
                // calls below fail.
                editor.putLong("lastPtReservationDownloadTime", now.getTime());
                editor.apply();

                // Uses the stored customer first and asks the server only when none is stored; any
                // customer found is written back.
                CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
                if (customer == null) {
                    customer = lib.GetCustomerInfo(context);
                }

                if (customer != null) {
                    util.SaveObject(App.AppContext(), "CustomerBasic", customer);
                }

                // Snapshot of the stored list taken before the download, used below to detect
                // changes.
                @SuppressWarnings("unchecked")
                ArrayList<UpcomingReservation> reservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");


                // The comparison below reads "upcomingReservations" again after these calls, so it
                // sees a change only through what they store under that key.
                ServiceLib serviceLib = new ServiceLib();
                serviceLib.getPTReservations(context);
                serviceLib.getClassReservtions(App.AppContext());
                serviceLib.getPTReservations(App.AppContext());
                serviceLib.getCourtReservations(App.AppContext());

                // If nothing is stored under the key, the loops below throw and the outer catch
                // ends the method without any broadcast.
                ArrayList<UpcomingReservation> reservations2 = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");


                // A missing snapshot counts as a change. Example: before {5,7}, after {5,9}, so ID
                // 9 is new and the list changed. Before {5,7,8}, after {5,7}, so the sizes differ.
                // Before {5,7}, after {7,5}, so it is unchanged.
                boolean reservationsChanged = true;
                if (reservations != null) {
                    ArrayList<Integer> currApptIDs = new ArrayList<>();

                    for (UpcomingReservation r : reservations) {
                        currApptIDs.add(r.AppointmentID);
                    }

                    for (UpcomingReservation r2 : reservations2) {
                        if (!currApptIDs.contains(r2.AppointmentID)) {
                            trainerChanged = true;
                        }
                    }

                    if (reservations.size() == reservations2.size() && !trainerChanged) {
                        reservationsChanged = false;
                    }
                }

                // The reservation broadcast goes out before the photo work, so listeners need not
                // wait for photo downloads.
                Intent intent = new Intent();
                intent.setAction(ACTION_RESP);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // Trainer photos only need refreshing when the reservations changed
                if (!reservationsChanged) {
                    return;
                }

                CacheTrainerPhoto cachedTrainers = (CacheTrainerPhoto) util.LoadObject(context, "cachedTrainerPictures");
                Calendar curDate = Calendar.getInstance(Locale.getDefault());
                long curMS = curDate.getTimeInMillis();

                boolean downloadAll = false;
                boolean newCache = false;
                boolean expired = false;
                // No cache at all means a fresh cache object is built and every trainer's photo is
                // downloaded.
                if (cachedTrainers == null) {
                    downloadAll = true;
                    newCache = true;
                } else {
                    // Cached photos are kept for three days
                    if (cachedTrainers.date <= curMS - 259200000L) {
                        expired = true;
                        // An expired cache that cannot be deleted is saved again unchanged
                        if (context.deleteFile("cachedTrainerPictures")) {
                            downloadAll = true;
                            newCache = true;
                        }
                    }
                }


                // If the cache is still current, download only the missing photos,
                // or all of them if it has no photo list yet
                if (!downloadAll && !expired)
                    if (cachedTrainers.photos == null) {
                        downloadAll = true;
                    }

                // Incremental path: every trainer with a nonzero ID that the cache lacks is looked
                // up in the stored club PT schedule first, and downloaded only when the schedule
                // has no photo for them.
                if (!downloadAll && !expired) {
                    boolean trainerFound = false;
                    // Only download photos we don't have
                    ArrayList<CacheTrainer> tPhotos = cachedTrainers.photos;

                    // Built once before the loop, so a trainer added during this loop is not in it
                    // when a later reservation names the same trainer.
                    ArrayList<Integer> currTrainerIDs = new ArrayList<>();
                    for (CacheTrainer ct : tPhotos) {
                        currTrainerIDs.add(ct.trainerID);
                    }

                    for (UpcomingReservation r : reservations2) {
                        int trainerID = r.TrainerID;
                        if (trainerID != 0 && !currTrainerIDs.contains(trainerID)) {
                            trainerFound = true;
                            key = String.valueOf(trainerID);
                            {
                                CacheTrainer cachedTrainer = checkClubSchedule(trainerID);
                                if (cachedTrainer != null) {
                                    cachedTrainers.photos.add(cachedTrainer);
                                    // Clearing the flag skips the download for a trainer whose
                                    // photo came from the schedule.
                                    trainerFound = false;
                                }
                            }
                            if (trainerFound) {
                                TrainerPhoto tp = lib.getPersonalTrainerPhoto(context, key);
                                if (tp != null) {
                                    CacheTrainer cm = new CacheTrainer();
                                    cm.trainerID = trainerID;
                                    // A reply without a photo adds nothing, so that trainer is
                                    // looked up again on the next changed run.
                                    if (tp.Photo != null) {
                                        cm.photo = tp.Photo;
                                        cachedTrainers.photos.add(cm);
                                    }
                                    trainerFound = false;
                                }
                            }
                        }
                    }
                } else if (downloadAll) {
                    // Download all photos
                    if (newCache) {
                        // A cache that exists but has no photo list keeps its object, and so its
                        // old date, and only gets a new list.
                        cachedTrainers = new CacheTrainerPhoto();
                    }
                    cachedTrainers.photos = new ArrayList<CacheTrainer>();

                    for (UpcomingReservation r : reservations2) {

                        int trainerID = r.TrainerID;
                        if (trainerID != 0) {
                            key = String.valueOf(trainerID);

                            TrainerPhoto tp = lib.getPersonalTrainerPhoto(context, key);
                            if (tp != null) {
                                CacheTrainer cm = new CacheTrainer();
                                cm.trainerID = trainerID;
                                if (tp.Photo != null) {
                                    cm.photo = tp.Photo;
                                    cachedTrainers.photos.add(cm);
                                }
                            }
                        }
                    }
                    // Only a newly created cache is stamped, so filling in a missing photo list
                    // does not extend the three-day lifetime.
                    if (newCache) {
                        cachedTrainers.date = curDate.getTimeInMillis();
                    }
                }

                // Reached by all three paths; with an expired cache that could not be deleted, the
                // cache is written back unchanged.
                util.SaveObject(context, "cachedTrainerPictures", cachedTrainers);

                intent = new Intent();
                intent.setAction(ACTION_PICTURES);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks for the trainer in the stored "Reservation_PTSchedule" object and returns the first
     * entry whose EmployeeID matches and whose photo is set. It returns null when there is no
     * schedule, no list or no such entry. It uses util, so it needs z_run() to have created it.
     */
    private CacheTrainer checkClubSchedule(int trainerID) {
        CacheTrainer cm = null;

        ClubPTSchedule cps = (ClubPTSchedule) util.LoadObject(context, "Reservation_PTSchedule");
        if (cps != null) {
            if (cps.schedule != null) {
                for (TrainerBioWithPhoto bp : cps.schedule) {
                    if (bp.EmployeeID == trainerID) {
                        if (bp.Photo != null) {
                            cm = new CacheTrainer();
                            cm.trainerID = trainerID;
                            cm.photo = bp.Photo;
                            break;
                        }
                    }
                }
            }
        }

        return cm;
    }


}
