/*
 * Starts the app's background download and upload jobs, each a Runnable run on its own Thread, and
 * keeps at most one live thread per job in the public static fields. Most starters follow one
 * pattern: create the runnable and thread when the field is null, replace both once the stored
 * thread has TERMINATED, then start it only if it is not alive, so a call made while the job runs
 * does nothing. The class-schedule starters instead stop the running download and always start a
 * new one. The single employee photo, video and schedule-reservation starters launch an untracked
 * thread on every call. Every starter is static synchronized, so they all share the class lock and
 * cannot interleave their check-and-start steps.
 */
package com.garrorex.services;

import android.util.Log;

import com.App;
import com.garrorex.api.ClassScheduleRequest;
import com.garrorex.api.MultiClubsClassScheduleRequest;
import com.garrorex.app.EmployeePhotoDBOpenHelper;

import java.util.ArrayList;

public class ServiceUtil {

    /**
     * False until GetReservationsService has run at least once, since
     * threadGetReservationsService is null until then.
     */
    public static boolean isGetReservationsServiceRunning()
    {
        // isAlive is false both for a thread that was created but never started and for one that
        // has finished, so this returns true only between start and the end of run. This method is
        // not synchronized, so it reads the field without taking the class lock the starters hold.
        return threadGetReservationsService != null && threadGetReservationsService.isAlive();
    }


//region Thread Object Declarations
    public static Thread threadDownloadBannersService;
    /**
     * Each of these fields holds the latest thread for one job: null until its starter first runs,
     * then overwritten with a fresh thread once the old one has terminated, because a Java Thread
     * can be started only once.
     */
    public static Thread threadDownloadClubDB;
    public static Thread threadDownloadPostalCodeDB;
    public static Thread threadDownloadWorkoutLogDB;
    public static Thread threadUpdateFavoritesService;
    public static Thread threadDownloadClubPhotoService;
    public static Thread threadDownloadNotificationsService;
    public static Thread threadDownloadCustomerProfileService;
    public static Thread threadDownloadEmployeePhotoService;
    public static Thread threadDownloadEmployeePhotoService2;
    public static Thread threadTrackingUploadService;
    public static Thread threadDownloadClosuresService;
    public static Thread threadDownloadClassSchedule;
    public static Thread threadDownloadClassReservations;
    public  static Thread threadDownloadAchievementsService;
    public static Thread threadReserveCourtService;
    public static Thread threadGetCustomerInfoService;
    public static Thread threadGetCheckinHistory;
    public static Thread threadGetTrainingHistory;
    public static Thread threadUpdateAppConfig;
    public static Thread threadGetReservationsService;
    public static Thread threadGetTimeDifferenceService;
    public static Thread threadDownloadReceiptService;

    public static Thread threadReAuthenticateService;
    public static Thread threadReserveScheduleService;

    //endregion

    private static DownloadClassScheduleService downloadClassScheduleService;

    //region Service Methods

    public synchronized static void DownloadBannerService(boolean forceRun)
    {
        // On the very first call the field is null, so a runnable carrying this call's forceRun is
        // wrapped in a new thread still in the NEW state. This construction sits outside the try,
        // so an exception thrown by the runnable's constructor here reaches the caller, while one
        // thrown by the rebuild below is caught.
        if(threadDownloadBannersService==null) {
            DownloadBannersService downloadBannersService = new DownloadBannersService(forceRun);
            threadDownloadBannersService = new Thread(downloadBannersService);


        }

        try {
            // Calling start on a finished thread throws IllegalThreadStateException, so a
            // terminated thread is replaced by a new one around a new runnable. Trace: the first
            // call leaves a NEW thread, which is not alive and gets started; a second call while
            // it runs finds it alive and does nothing, discarding its forceRun; a call after run
            // returns finds TERMINATED, rebuilds, and starts.
            if(threadDownloadBannersService.getState() == Thread.State.TERMINATED)
            {
                DownloadBannersService downloadBannersService = new DownloadBannersService(forceRun);
                threadDownloadBannersService = new Thread(downloadBannersService);
            }

            // The alive check is what keeps a second copy of the job from starting; only a thread
            // in the NEW state reaches start here.
            if (!threadDownloadBannersService.isAlive()) {
                threadDownloadBannersService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    /**
     * Same start-once pattern as DownloadBannerService.
     */
    public synchronized static void DownloadAchievements(boolean forceRun)
    {
        // forceRun reaches the runnable only when a thread is built here or in the rebuild below,
        // never while an earlier achievements download is still alive.
        if(threadDownloadAchievementsService==null) {
            DownloadAchievements downloadAchievments = new DownloadAchievements(forceRun);
            threadDownloadAchievementsService = new Thread(downloadAchievments);


        }

        try {
            if(threadDownloadAchievementsService.getState() == Thread.State.TERMINATED)
            {
                DownloadAchievements downloadAchievements = new DownloadAchievements(forceRun);
                threadDownloadAchievementsService = new Thread(downloadAchievements);
            }

            if (!threadDownloadAchievementsService.isAlive()) {
                threadDownloadAchievementsService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    /**
     * Same start-once pattern as DownloadBannerService.
     */
    public synchronized static void DownloadClassReservations(boolean forceRun)
    {
        // A reservations download requested while one is running is dropped rather than queued;
        // the caller gets no sign of which happened.
        if(threadDownloadClassReservations==null) {
            DownloadClassReservations downloadClassReservations = new DownloadClassReservations(forceRun);
            threadDownloadClassReservations = new Thread(downloadClassReservations);
        }

        try {
            if(threadDownloadClassReservations.getState() == Thread.State.TERMINATED)
            {
                DownloadClassReservations downloadClassReservations = new DownloadClassReservations(forceRun);
                threadDownloadClassReservations = new Thread(downloadClassReservations);
            }

            if (!threadDownloadClassReservations.isAlive()) {
                threadDownloadClassReservations.start();
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Unlike the start-once starters, each call builds a new request and always starts a new
     * thread, and the runnable is kept in downloadClassScheduleService so the next call can reach
     * it.
     */
    public synchronized static void DownloadClassSchedule(int gymId, String scheduleWeek)
    {
        try {
            // Stop a still running download before starting the new one
            if(threadDownloadClassSchedule!=null && threadDownloadClassSchedule.isAlive())
            {
                // stop receives the week of the new request, not that of the running one. This
                // call does not wait for the old thread to end, so the old and new downloads can
                // run side by side until the old one returns.
                if(downloadClassScheduleService!=null)
                    downloadClassScheduleService.stop(scheduleWeek);
            }

            // The request carries one club ID and the start of the week, both passed through
            // unchanged from the caller.
            ClassScheduleRequest classScheduleRequest = new ClassScheduleRequest();
            classScheduleRequest.ClubID = gymId;
            classScheduleRequest.StartDate = scheduleWeek;
            downloadClassScheduleService = new DownloadClassScheduleService(classScheduleRequest);
            threadDownloadClassSchedule = new Thread(downloadClassScheduleService);
            threadDownloadClassSchedule.start();

        } catch (Exception ex)
        {
        }
    }


    /**
     * Same stop-then-restart flow as the single-club overload. Both overloads share
     * threadDownloadClassSchedule and downloadClassScheduleService, so a call to either one stops
     * a running download started by the other.
     */
    public synchronized static void DownloadClassSchedule(String clubIDs, String classIDs, String uiCategoryIDs, String scheduleWeek)
    {
        try {
            // Stop a still running download before starting the new one
            if(threadDownloadClassSchedule!=null && threadDownloadClassSchedule.isAlive())
            {
                if(downloadClassScheduleService!=null)
                    downloadClassScheduleService.stop(scheduleWeek);
            }

            // The club, class and category selections are passed on as strings exactly as the
            // caller formatted them; nothing here parses or checks them.
            MultiClubsClassScheduleRequest multiClubsClassScheduleRequest = new MultiClubsClassScheduleRequest();
            multiClubsClassScheduleRequest.ClubIDs = clubIDs;
            multiClubsClassScheduleRequest.ClassIDs = classIDs;
            multiClubsClassScheduleRequest.UICategoryIDs = uiCategoryIDs;
            multiClubsClassScheduleRequest.StartDate = scheduleWeek;
            downloadClassScheduleService = new DownloadClassScheduleService(multiClubsClassScheduleRequest);
            threadDownloadClassSchedule = new Thread(downloadClassScheduleService);
            threadDownloadClassSchedule.start();

        } catch (Exception ex)
        {
        }
    }

   public synchronized static void DownloadClubClosures(boolean forceRun)
   {
       // A closures download requested while one is alive is ignored, including a call that asks
       // for forceRun when the running one was started without it.
       if(threadDownloadClosuresService==null) {
           DownloadClosuresService downloadClosuresService = new DownloadClosuresService(forceRun);
           threadDownloadClosuresService = new Thread(downloadClosuresService);
       }

       try {
           if(threadDownloadClosuresService.getState() == Thread.State.TERMINATED)
           {
               DownloadClosuresService downloadClosuresService = new DownloadClosuresService(forceRun);
               threadDownloadClosuresService = new Thread(downloadClosuresService);
           }

           if (!threadDownloadClosuresService.isAlive()) {
               threadDownloadClosuresService.start();
           }
       }
       catch (Exception ex)
       {

       }
    }

    public synchronized static void DownloadClubDb(boolean forceRun)
    {
        // The thread field is shared with DownloadImages, so while a thread started by either
        // method is alive, a call to the other does nothing.
        if(threadDownloadClubDB==null) {
            DownloadClubDBService downloadClubDBService = new DownloadClubDBService(forceRun);
            threadDownloadClubDB = new Thread(downloadClubDBService);
        }

        try {
            if(threadDownloadClubDB.getState() == Thread.State.TERMINATED)
            {
                DownloadClubDBService downloadClubDBService = new DownloadClubDBService(forceRun);
                threadDownloadClubDB = new Thread(downloadClubDBService);
            }

            // Unlike most starters, each outcome is logged under the "krg" tag: whether this call
            // started the job, found it still alive, or hit an exception, whose message is written
            // by the catch.
            if (!threadDownloadClubDB.isAlive()) {
                threadDownloadClubDB.start();
                Log.d("krg", "Start DownloadClubDB service");
            } else {
                Log.d("krg", "DownloadClubDB service is still alive");
            }
        } catch (Exception ex)
        {
            Log.d("krg", "DownloadClubDb start error: " + ex.getMessage());
        }
    }

    public synchronized static void DownloadPostalCodeDb(boolean forceRun)
    {
        // Same start-once handling: the postal code download runs at most once at a time, and a
        // forceRun given during a run is not carried over.
        if(threadDownloadPostalCodeDB==null) {
            DownloadPostalCodeDBService downloadPostalCodeDBService = new DownloadPostalCodeDBService(forceRun);
            threadDownloadPostalCodeDB = new Thread(downloadPostalCodeDBService);
        }

        try {
            if(threadDownloadPostalCodeDB.getState() == Thread.State.TERMINATED)
            {
                DownloadPostalCodeDBService downloadPostalCodeDBService = new DownloadPostalCodeDBService(forceRun);
                threadDownloadPostalCodeDB = new Thread(downloadPostalCodeDBService);
            }

            if (!threadDownloadPostalCodeDB.isAlive()) {
                threadDownloadPostalCodeDB.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void DownloadWorkoutLogDb(boolean forceRun)
    {
        // Same start-once handling for the workout log database download.
        if(threadDownloadWorkoutLogDB==null) {
            DownloadWorkoutLogDBService downloadWorkoutLogDBService = new DownloadWorkoutLogDBService(forceRun);
            threadDownloadWorkoutLogDB = new Thread(downloadWorkoutLogDBService);
        }

        try {
            if(threadDownloadWorkoutLogDB.getState() == Thread.State.TERMINATED)
            {
                DownloadWorkoutLogDBService downloadWorkoutLogDBService = new DownloadWorkoutLogDBService(forceRun);
                threadDownloadWorkoutLogDB = new Thread(downloadWorkoutLogDBService);
            }

            if (!threadDownloadWorkoutLogDB.isAlive()) {
                threadDownloadWorkoutLogDB.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void DownloadClubPhotoService(boolean forceRun, String url)
    {
        // The url reaches the runnable only when a thread is built, so a call with a different url
        // while a photo download is alive is ignored and that photo is not fetched by this call.
        if(threadDownloadClubPhotoService==null) {
            DownloadClubPhotoService downloadClubPhotoService = new DownloadClubPhotoService(forceRun, url);
            threadDownloadClubPhotoService = new Thread(downloadClubPhotoService);
        }

        try {
            if(threadDownloadClubPhotoService.getState() == Thread.State.TERMINATED)
            {
                DownloadClubPhotoService downloadClubPhotoService = new DownloadClubPhotoService(forceRun, url);
                threadDownloadClubPhotoService = new Thread(downloadClubPhotoService);
            }

            if (!threadDownloadClubPhotoService.isAlive()) {
                threadDownloadClubPhotoService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    static public synchronized void DownloadEmployeePhotoService(boolean forceRun, int employeeID)
    {
        // IDs of zero or below are ignored. Each accepted call starts a thread that is not kept in
        // any field, so several single-photo downloads can run at the same time and a running one
        // never blocks a later call.
        if(employeeID > 0)
        {
            try {
                DownloadEmployeePhotoService2 downloadEmployeePhotoService2 = new DownloadEmployeePhotoService2(forceRun, employeeID);
                Thread obj = new Thread(downloadEmployeePhotoService2);

                obj.start();
            } catch (Exception ex) {

            }
        }
    }

    static public synchronized void DownloadEmployeePhotoService(boolean forceRun, int employeeID,int clubReference)
    {
        // clubReference is not used. Calling the two-argument overload while already holding the
        // class lock works because Java monitors are reentrant.
        DownloadEmployeePhotoService(forceRun,employeeID);
    }

    static public synchronized void DownloadEmployeePhotoService(boolean forceRun)
    {

        // The refresh list is read on every call, before the thread check and outside the try, so
        // it is fetched even when an alive thread means it goes unused.
        ArrayList<Integer> employeeIDs = EmployeePhotoDBOpenHelper.getInstance(App.AppContext()).GetRefreshList();

        // An empty list starts nothing and leaves threadDownloadEmployeePhotoService2 as it was.
        if(employeeIDs.size() > 0) {

            // The single-ID overloads do not touch this field, so a batch run and individual photo
            // downloads can overlap.
            if (threadDownloadEmployeePhotoService2 == null) {
                DownloadEmployeePhotoService2 downloadEmployeePhotoService2 = new DownloadEmployeePhotoService2(forceRun, employeeIDs);
                threadDownloadEmployeePhotoService2 = new Thread(downloadEmployeePhotoService2);
            }



            try {
                if (threadDownloadEmployeePhotoService2.getState() == Thread.State.TERMINATED) {
                    DownloadEmployeePhotoService2 downloadEmployeePhotoService2 = new DownloadEmployeePhotoService2(forceRun, employeeIDs);
                    threadDownloadEmployeePhotoService2 = new Thread(downloadEmployeePhotoService2);
                }

                if (!threadDownloadEmployeePhotoService2.isAlive()) {
                    threadDownloadEmployeePhotoService2.start();
                }
            } catch (Exception ex) {

            }
        }

    }

    public synchronized static void DownloadNotificationsService(boolean forceRun)
    {
        if(threadDownloadNotificationsService==null) {
            DownloadNotificationsService downloadNotificationsService = new DownloadNotificationsService(forceRun);
            threadDownloadNotificationsService = new Thread(downloadNotificationsService);
        }

        try {
            if(threadDownloadNotificationsService.getState() == Thread.State.TERMINATED)
            {
                DownloadNotificationsService downloadNotificationsService = new DownloadNotificationsService(forceRun);
                threadDownloadNotificationsService = new Thread(downloadNotificationsService);
            }

            if (!threadDownloadNotificationsService.isAlive()) {
                threadDownloadNotificationsService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void DownloadPTVideoFileService(boolean forceRun, int workoutId, int workoutNum, String workoutTitle)
    {
        try
        {
            // Every call starts a new untracked thread with its own workout details, so repeated
            // calls give parallel downloads.
            DownloadPTVideoFileService obj = new DownloadPTVideoFileService(forceRun, workoutId, workoutNum, workoutTitle);
            Thread thread = new Thread(obj);
            thread.start();
        }
        catch(Exception ex)
        {

        }
    }

    public static synchronized void DownloadImages(boolean forceRun,boolean clubs,boolean employees)
    {
        // This uses the three-argument DownloadClubDBService constructor but the same
        // threadDownloadClubDB field as DownloadClubDb, so it is skipped while a club database
        // download is alive, and its clubs and employees flags are lost in that case.
        if(threadDownloadClubDB==null) {
            DownloadClubDBService downloadClubDBService = new DownloadClubDBService(forceRun,clubs,employees);
            threadDownloadClubDB = new Thread(downloadClubDBService);
        }

        try {
            if(threadDownloadClubDB.getState() == Thread.State.TERMINATED)
            {
                DownloadClubDBService downloadClubDBService = new DownloadClubDBService(forceRun,clubs,employees);
                threadDownloadClubDB = new Thread(downloadClubDBService);
            }

            if (!threadDownloadClubDB.isAlive()) {
                threadDownloadClubDB.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void ReserveCourtService(boolean forceRun)
    {
        // A court reservation job asked for while one is alive is not started, so this call has no
        // effect in that case.
        if(threadReserveCourtService==null) {
            ReserveCourtService reserveCourtService = new ReserveCourtService(forceRun);
            threadReserveCourtService = new Thread(reserveCourtService);
        }

        try {
            if(threadReserveCourtService.getState() == Thread.State.TERMINATED)
            {
                ReserveCourtService reserveCourtService = new ReserveCourtService(forceRun);
                threadReserveCourtService = new Thread(reserveCourtService);
            }

            if (!threadReserveCourtService.isAlive()) {
                threadReserveCourtService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    @Deprecated
    public synchronized static void GetCheckinHistory(boolean forceRun, String startDate)
    {
        // startDate is fixed when the thread is built; a call with another start date while a
        // history download runs is ignored.
        if(threadGetCheckinHistory==null) {
            GetCheckinHistoryService getCheckinHistoryService = new GetCheckinHistoryService(forceRun, startDate);
            threadGetCheckinHistory = new Thread(getCheckinHistoryService);
        }

        try {
            if(threadGetCheckinHistory.getState() == Thread.State.TERMINATED)
            {
                GetCheckinHistoryService getCheckinHistoryService = new GetCheckinHistoryService(forceRun, startDate);
                threadGetCheckinHistory = new Thread(getCheckinHistoryService);
            }

            if (!threadGetCheckinHistory.isAlive()) {
                threadGetCheckinHistory.start();
            }
        } catch (Exception ex) { }
    }

    public synchronized static void GetCustomerInfo(boolean forceRun)
    {
        // Same start-once handling for the customer info download.
        if(threadGetCustomerInfoService==null) {
            GetCustomerInfoService getCustomerInfoService = new GetCustomerInfoService(forceRun);
            threadGetCustomerInfoService = new Thread(getCustomerInfoService);
        }

        try {
            if(threadGetCustomerInfoService.getState() == Thread.State.TERMINATED)
            {
                GetCustomerInfoService getCustomerInfoService = new GetCustomerInfoService(forceRun);
                threadGetCustomerInfoService = new Thread(getCustomerInfoService);
            }

            if (!threadGetCustomerInfoService.isAlive()) {
                threadGetCustomerInfoService.start();
            }
        } catch (Exception ex) { }
    }

    public synchronized static void GetReceipt(boolean forceRun)
    {
        // Same start-once handling for the receipt download.
        if(threadDownloadReceiptService ==null) {
            DownloadReceiptService downloadReceiptService = new DownloadReceiptService(forceRun);
            threadDownloadReceiptService = new Thread(downloadReceiptService);
        }

        try {
            if (threadDownloadReceiptService.getState() == Thread.State.TERMINATED) {
                DownloadReceiptService downloadReceiptService = new DownloadReceiptService(forceRun);
                threadDownloadReceiptService = new Thread(downloadReceiptService);
            }

            if (!threadDownloadReceiptService.isAlive()) {
                threadDownloadReceiptService.start();
            }
        } catch (Exception ex) { }
    }

    public synchronized static void GetCustomerProfile(boolean forceRun)
    {
        // Delegates with getPhoto false. Because of the start-once check, a later call that asks
        // for the photo is ignored while a profile download without it is still alive.
        GetCustomerProfile(forceRun, false);
    }

    public synchronized static void GetCustomerProfile(boolean forceRun, boolean getPhoto)
    {
        if(threadDownloadCustomerProfileService==null) {
            // getPhoto, like forceRun, is fixed in the runnable at creation time.
            DownloadCustomerProfileService downloadCustomerProfileService = new DownloadCustomerProfileService(forceRun, getPhoto);
            threadDownloadCustomerProfileService = new Thread(downloadCustomerProfileService);
        }

        try {
            if(threadDownloadCustomerProfileService.getState() == Thread.State.TERMINATED)
            {
                DownloadCustomerProfileService downloadCustomerProfileService = new DownloadCustomerProfileService(forceRun, getPhoto);
                threadDownloadCustomerProfileService = new Thread(downloadCustomerProfileService);
            }

            if (!threadDownloadCustomerProfileService.isAlive()) {
                threadDownloadCustomerProfileService.start();
            }
        } catch (Exception ex)
        {
            // Only this starter and DownloadClubDb log their start errors; the other catches
            // discard the exception.
            Log.d("krg", "GetCustomerProfile start error: " + ex.getMessage());
        }
    }

    public synchronized static void GetTrainingHistory(boolean forceRun)
    {
        if(threadGetTrainingHistory==null) {
            GetTrainingHistoryService getTrainingHistoryService = new GetTrainingHistoryService(forceRun);
            threadGetTrainingHistory = new Thread(getTrainingHistoryService);
        }

        try {
            if(threadGetTrainingHistory.getState() == Thread.State.TERMINATED)
            {
                GetTrainingHistoryService getTrainingHistoryService = new GetTrainingHistoryService(forceRun);
                threadGetTrainingHistory = new Thread(getTrainingHistoryService);
            }

            if (!threadGetTrainingHistory.isAlive()) {
                threadGetTrainingHistory.start();
            }
        } catch (Exception ex) { }
    }

    public synchronized static void GetReservationsService(boolean forceRun)
    {
        // This is the field isGetReservationsServiceRunning reads, so that check turns true once
        // this method starts the thread.
        if(threadGetReservationsService==null) {
            GetReservationsService getReservationsService = new GetReservationsService(forceRun);
            threadGetReservationsService = new Thread(getReservationsService);
        }

        try {
            if(threadGetReservationsService.getState() == Thread.State.TERMINATED)
            {
                GetReservationsService getReservationsService = new GetReservationsService(forceRun);
                threadGetReservationsService = new Thread(getReservationsService);
            }

            if (!threadGetReservationsService.isAlive()) {
                threadGetReservationsService.start();
            }
        } catch (Exception ex) { }
    }

    public synchronized static void GetTimeDifferenceService(boolean forceRun)
    {
        // Same start-once handling for the time difference job.
        if(threadGetTimeDifferenceService==null) {
            GetTimeDifferenceService getTimeDifferenceService = new GetTimeDifferenceService(forceRun);
            threadGetTimeDifferenceService = new Thread(getTimeDifferenceService);
        }

        try {
            if(threadGetTimeDifferenceService.getState() == Thread.State.TERMINATED)
            {
                GetTimeDifferenceService getTimeDifferenceService = new GetTimeDifferenceService(forceRun);
                threadGetTimeDifferenceService = new Thread(getTimeDifferenceService);
            }

            if (!threadGetTimeDifferenceService.isAlive()) {
                threadGetTimeDifferenceService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void ReAuthenticate(boolean forceRun)
    {
        // Same start-once handling: overlapping re-authentication requests collapse into the one
        // already running.
        if(threadReAuthenticateService==null) {
            ReAuthenticateService reAuthenticateService = new ReAuthenticateService(forceRun);
            threadReAuthenticateService = new Thread(reAuthenticateService);
        }

        try {
            if(threadReAuthenticateService.getState() == Thread.State.TERMINATED)
            {
                ReAuthenticateService reAuthenticateService = new ReAuthenticateService(forceRun);
                threadReAuthenticateService = new Thread(reAuthenticateService);
            }

            if (!threadReAuthenticateService.isAlive()) {
                threadReAuthenticateService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void ReserveScheduleService(boolean forceRun, String payLoad)
    {
        try {
            // Each reservation request gets its own untracked thread carrying its payLoad, so
            // requests are never dropped as duplicates and may run at once;
            // threadReserveScheduleService is not assigned here.
            ReserveScheduleService reserveScheduleService = new ReserveScheduleService(forceRun, payLoad);
            Thread thread = new Thread(reserveScheduleService);
            thread.start();
        } catch (Exception ex) { }
    }

    public synchronized static void TrackingUploadService(boolean forceRun)
    {
        // forceRun becomes the runnable's priority flag: true runs the upload at foreground thread
        // priority, false at background priority.
        if(threadTrackingUploadService==null) {
            TrackingUploadService trackingUploadService = new TrackingUploadService(forceRun);
            threadTrackingUploadService = new Thread(trackingUploadService);
        }

        try {
            if(threadTrackingUploadService.getState() == Thread.State.TERMINATED)
            {
                TrackingUploadService trackingUploadService = new TrackingUploadService(forceRun);
                threadTrackingUploadService = new Thread(trackingUploadService);
            }

            if (!threadTrackingUploadService.isAlive()) {
                threadTrackingUploadService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void UpdateAppConfig(boolean forceRun, boolean showMessage)
    {
        if(threadUpdateAppConfig==null) {
            // showMessage, like forceRun, is fixed in the runnable when it is built and cannot be
            // changed for a run already alive.
            AppConfigUpdateService appConfigUpdateService = new AppConfigUpdateService(forceRun, showMessage);
            threadUpdateAppConfig = new Thread(appConfigUpdateService);
        }

        try {
            if(threadUpdateAppConfig.getState() == Thread.State.TERMINATED)
            {
                AppConfigUpdateService appConfigUpdateService = new AppConfigUpdateService(forceRun, showMessage);
                threadUpdateAppConfig = new Thread(appConfigUpdateService);
            }

            if (!threadUpdateAppConfig.isAlive()) {
                threadUpdateAppConfig.start();
            }
        } catch (Exception ex)
        {

        }
    }

    public synchronized static void UpdateFavoritesService(boolean forceRun)
    {
        // Same start-once handling for the favorites update.
        if(threadUpdateFavoritesService==null) {
            UpdateFavoritesService updateFavoritesService = new UpdateFavoritesService(forceRun);
            threadUpdateFavoritesService = new Thread(updateFavoritesService);
        }

        try {
            if(threadUpdateFavoritesService.getState() == Thread.State.TERMINATED)
            {
                UpdateFavoritesService updateFavoritesService = new UpdateFavoritesService(forceRun);
                threadUpdateFavoritesService = new Thread(updateFavoritesService);
            }

            if (!threadUpdateFavoritesService.isAlive()) {
                threadUpdateFavoritesService.start();
            }
        } catch (Exception ex)
        {

        }
    }

    //endregion

}
