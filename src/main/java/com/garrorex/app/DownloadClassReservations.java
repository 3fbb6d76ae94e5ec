/*
 * Refreshes the stored reservation passes from the server on IntentService's worker thread. When a
 * connection is available and the API returns a list, the stored passes are cleared, rebuilt one
 * per class reservation, and saved.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.ClassReservation;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class DownloadClassReservations extends IntentService {

    public DownloadClassReservations(String name) {
        super(name);
    }

    public DownloadClassReservations() {
        super("DownloadClassReservations");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // A negative connection state ends the run before any network call and leaves the
            // stored passes untouched.
            if (Lib.ConnectionState() < 0)
                return;

            com.garrorex.api.Lib lib_api = new com.garrorex.api.Lib();
            ArrayList<ClassReservation> classReservations = lib_api.GetClassReservations(App.AppContext());

            // A null result returns before removeAll, so existing passes survive a failed fetch.
            // An empty list still clears them and saves the empty set.
            if (classReservations == null)
                return;

            ReservationPasses reservations = new ReservationPasses();
            reservations.removeAll();

            for (int i = 0; i < classReservations.size(); i++) {
                ClassReservation myReservation = classReservations.get(i);
                // Each pass is typed as a class pass, takes the reservation date through
                // getTime(), and gets an empty string as its fourth argument.
                ReservationPass reservation = new ReservationPass(ReservationPass.TYPE_CLASS, myReservation.ReserveDate.getTime(),
                        myReservation.ClassSchedulesID,
                        "",
                        myReservation.ClassID,
                        myReservation.ClassReservationID,
                        myReservation.IsCancelledClass,
                        myReservation.ClubID);

                reservations.add(reservation);
            }
            reservations.Save();
        } catch (Exception ex) {

        }
    }
}
