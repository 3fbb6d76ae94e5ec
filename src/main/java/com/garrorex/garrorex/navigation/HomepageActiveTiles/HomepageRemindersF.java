/*
 * Builds a homepage tile that lists the user's upcoming PT and CT reservations as reminders,
 * earliest first. onCreate calls init, which loads both reservation lists from storage through
 * Util.LoadObject. It drops entries whose start time has passed and wraps each remaining one in a
 * HomepageReminderItem tagged 1 for PT or 2 for CT, carrying its AppointmentID. onCreateView maps
 * every reminder back to its reservation through getReservation, so adapter rows and list
 * positions line up. Tapping a row opens the matching reservation activity and adds a details
 * fragment unless one is already attached.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrorex.api.Lib;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.g2.lib.G2Repeater;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageRemindersF extends Fragment {
    /**
     * Filled and sorted by start time in init. Index i here is row i of the adapter and the
     * position the click handler receives.
     */
    ArrayList<HomepageReminderItem> list = new ArrayList<>();
    Context context;
    /**
     * Loaded and pruned of past entries in init; getReservation searches these two lists by
     * AppointmentID.
     */
    ArrayList<UpcomingReservation> upcomingPTReservations;
    ArrayList<UpcomingReservation> upcomingCTReservations;

    private boolean loggedIn = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        Lib lib = new Lib();
        loggedIn = lib.IsUserLoggedIn(context);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("krg", "HomepageRemindersF resumed");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.homepage_reminders_widget, container, false);

        final G2Repeater lvList = (G2Repeater)view.findViewById(R.id.lvList);
        TextView noReminders = (TextView)view.findViewById(R.id.txtNoReminders);

        // When no future reservations survived init, the repeater is hidden and the empty-state
        // text shown instead.
        if(list.size() == 0) {
            lvList.setVisibility(View.GONE);
            noReminders.setVisibility(View.VISIBLE);
        }
        else {
            // The adapter shows the reservations behind the reminders, in the reminders' order.
            ArrayList<UpcomingReservation> reservations = new ArrayList<>();
            for (HomepageReminderItem item : list) reservations.add(getReservation(item.type, item.id));
            HomepageRemindersAdapter adapter = new HomepageRemindersAdapter(context, reservations);

            lvList.setClickable(true);
            lvList.setAdapter(adapter);
            lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {
                public void onItemClick(G2Repeater parent, View v, int position, long id) {

                    // Position indexes list directly, because the adapter's reservations were
                    // built from list in the same order.
                    HomepageReminderItem hri = list.get(position);

                    // 1: PT, otherwise CT
                    if (hri.type == 1) {
                        Intent i = new Intent(context, ReservationActivity.class);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, CTReservationActivity.class);
                        context.startActivity(i);
                    }

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Fragment fragment = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());

                    // Only add the reservation details if they are not already shown
                    if (fragment == null) {
                        fragment = ReservationUpcomingFragment.newInstance(getReservation(hri.type, hri.id), 2);
                        // The fragment is added under the class-name tag, which is the tag
                        // findFragmentByTag checks above, so repeated taps attach at most one.
                        fm.beginTransaction().add(R.id.PermissionsPrompt, fragment, ReservationUpcomingFragment.class.getName()).commit();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Returns the first reservation of the given kind whose AppointmentID equals id. A type other
     * than 1 or 2, or no match, gives null.
     */
    private UpcomingReservation getReservation(int type, int id) {
        if(type == 1) {
            for(int i = 0; i < upcomingPTReservations.size(); i++) {
                UpcomingReservation res = upcomingPTReservations.get(i);
                if(res.AppointmentID == id) return res;
            }
        }

        if(type == 2) {
            for(int i = 0; i < upcomingCTReservations.size(); i++) {
                UpcomingReservation res = upcomingCTReservations.get(i);
                if(res.AppointmentID == id) return res;
            }
        }

        return null;
    }

    private void init() {
        context = context;

        Util u = new Util();
        // Read once, so every reservation in both lists is compared against the same instant.
        Calendar c = Calendar.getInstance(Locale.getDefault());

        // A null result means nothing was stored, and no PT reminders are added.
        upcomingPTReservations = (ArrayList<UpcomingReservation>) u.LoadObject(context, "upcomingReservations");
        if(upcomingPTReservations != null) {
            for (int i = 0; i < upcomingPTReservations.size(); i++) {
                UpcomingReservation r = upcomingPTReservations.get(i);

                Date date = com.garrorex.lib.Lib.ConvertStringToDate(r.StartDateTime);

                // After removing the element at i, stepping i back makes the loop re-check index
                // i, where the next element has shifted. Example: with [past, future], i=0 removes
                // past and i becomes -1. The loop then raises it to 0 and keeps future.
                if (c.getTimeInMillis() > date.getTime()) {
                    upcomingPTReservations.remove(i);
                    i -= 1;
                    continue;
                }

                // Type 1 marks PT and matches getReservation's first branch; the label uses the
                // trainer name.
                HomepageReminderItem hri = new HomepageReminderItem(date, "PT with " + r.TrainerName, 1, r.AppointmentID);
                list.add(hri);

            }
        }

        upcomingCTReservations = (ArrayList<UpcomingReservation>) u.LoadObject(context, "upcomingCTReservations");
        if(upcomingCTReservations != null) {
            for (int i = 0; i < upcomingCTReservations.size(); i++) {
                UpcomingReservation r = upcomingCTReservations.get(i);

                Date date = com.garrorex.lib.Lib.ConvertStringToDate(r.StartDateTime);

                // Same in-place pruning as the PT loop, applied to CT reservations.
                if (c.getTimeInMillis() > date.getTime()) {
                    upcomingCTReservations.remove(i);
                    i -= 1;
                    continue;
                }

                // Type 2 marks CT and matches getReservation's second branch; the label uses the
                // club description.
                HomepageReminderItem hri = new HomepageReminderItem(date, "RB at " + r.ClubDescription, 2, r.AppointmentID);
                list.add(hri);
            }
        }

        // Sorts ascending by start millis. Collections.sort is stable, so reminders with equal
        // times keep insertion order, PT before CT.
        Collections.sort(list, new Comparator<HomepageReminderItem>() {
            @Override
            public int compare(HomepageReminderItem c1, HomepageReminderItem c2) {
                // Comparing the longs with < and > avoids casting their difference to int, which
                // could overflow for gaps of about 25 days or more.
                return c1.date.getTime() < c2.date.getTime() ? -1 : c1.date.getTime() > c2.date.getTime() ? 1 : 0;
            }
        });
    }
}
