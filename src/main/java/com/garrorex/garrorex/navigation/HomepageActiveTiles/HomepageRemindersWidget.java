/*
 * Builds the homepage reminders panel from three sources: reservation passes for group classes,
 * and personal-training and court-time reservations saved under their keys and loaded with
 * Util.LoadObject. init gathers them into list, drops saved entries that have already started,
 * sorts by startTime and then draws. The adapter shows the first four, so these are the four with
 * the smallest startTime. Tapping a group-class row opens its class detail. Tapping any other row
 * shows ReservationUpcomingFragment in the PermissionsPrompt frame, with the matching saved entry
 * from getReservation.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.g2.lib.G2Repeater;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageRemindersWidget extends LinearLayout {

    private Context context;
    String[] data;
    private int itemNumber;
    /**
     * list holds every row to display; the two saved lists keep their loaded entries minus past
     * ones, so getReservation can search them later.
     */
    ArrayList<UpcomingReservation> list = new ArrayList<>(), upcomingPTReservations, upcomingCTReservations;
    TextView tvQuestion;
    HomepageRemindersWidget thisControl;
    ClubDBOpenHelper clubDb;
    /**
     * Host activity, needed for its support fragment manager when a row is tapped.
     */
    FragmentActivity activity;
    ReservationPasses passes;

    public HomepageRemindersWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageRemindersWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomepageRemindersWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HomepageRemindersWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        thisControl = this;
        this.context = context;
        // The context must be a FragmentActivity; any other context fails this cast with a
        // ClassCastException during construction.
        activity = (FragmentActivity) getContext();

        itemNumber = this.itemNumber;
        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();

        Util util = new Util();
        // Taken once before the loops, so both saved lists are filtered against the same moment.
        Calendar currentTime = Calendar.getInstance(Locale.getDefault());

        passes = new ReservationPasses();

        // Every pass becomes a type-3 row; passes are not filtered by time.
        if (passes.size() > 0) {
            for (int i = 0; i < passes.size(); i++) {
                ReservationPass pass = passes.get(i);
                Date startDate = new Date(pass.time);
                AerobicClass aerobicClass = clubDb.getClassByClassID(pass.classID);
                Club club = clubDb.getClubByClubID(pass.clubId);
                UpcomingReservation reservation = newUpcomingReservation(pass);
                list.add(reservation);
            }
        }

        // Null when nothing is saved under the key, and then this source adds nothing.
        upcomingPTReservations = (ArrayList<UpcomingReservation>)
                util.LoadObject(context, "upcomingReservations");

        if (upcomingPTReservations != null) {
            for (int i = 0; i < upcomingPTReservations.size(); i++) {
                UpcomingReservation reservation = upcomingPTReservations.get(i);
                Date startDate = Lib.ConvertStringToDate(reservation.StartDateTime);

                // A start strictly before now drops the entry; one starting at the same
                // millisecond stays.
                if (currentTime.getTimeInMillis() > startDate.getTime() ) {
                    upcomingPTReservations.remove(i);
                    // Stepping back keeps the loop on the element that moved into slot i: for
                    // [past, future], i=0 removes past, i becomes -1, the loop increments it to 0
                    // and reads future.
                    i--;
                } else {
                    // Sets the title the adapter shows for kept training entries.
                    reservation.name = "PT";
                    list.add(reservation);
                }
            }
        }

        upcomingCTReservations = (ArrayList<UpcomingReservation>)
                util.LoadObject(context, "upcomingCTReservations");

        if (upcomingCTReservations != null) {
            for (int i = 0; i < upcomingCTReservations.size(); i++) {
                UpcomingReservation reservation = upcomingCTReservations.get(i);
                Date startDate = Lib.ConvertStringToDate(reservation.StartDateTime);

                if (currentTime.getTimeInMillis() > startDate.getTime()) {
                    upcomingCTReservations.remove(i);
                    i--;
                } else {
                    // Kept court-time entries are titled "Racquetball".
                    reservation.name = "Racquetball";
                    list.add(reservation);
                }
            }
        }

        // Ascending by startTime. Collections.sort is stable, so entries with equal times keep the
        // order they were added: passes, then training, then court time.
        Collections.sort(list, new Comparator<UpcomingReservation>() {
            @Override
            public int compare(UpcomingReservation u1, UpcomingReservation u2) {

                if (u1.startTime < u2.startTime) {
                    return -1;
                } else if (u1.startTime > u2.startTime) {
                    return 1;
                }
                return 0;
            }
        });

        draw();
    }

    /**
     * Only the type, appointment id, club id, start time and name come from the pass; other
     * strings are blank and numbers 0. With TrainerID 0, the adapter loads the photo for id 0
     * unless the class has a substitute instructor.
     */
    private UpcomingReservation newUpcomingReservation(ReservationPass pass) {
        UpcomingReservation reservation = new UpcomingReservation();

        reservation.TypeID = 3;
        // The adapter and the click handler later look this pass id up as a class schedule id.
        reservation.AppointmentID = pass.id;
        reservation.StartDateTime = "";
        reservation.EndDateTime = "";
        reservation.Duration = 0;
        reservation.Notes = "";
        reservation.ClubID = pass.clubId;
        reservation.ClubDescription = "";
        reservation.AmenityDescription = "";
        reservation.OtherCustomerNames = "";
        reservation.TrainerName = "";
        reservation.TrainerID = 0;
        reservation.startTime = pass.time;
        reservation.day = 0;

        AerobicClass aerobicClass = clubDb.getClassByClassID(pass.classID);
        // The title is the class name found by the pass's class id.
        reservation.name = aerobicClass._name;

        return reservation;
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_reminders_widget, this, true);
        G2Repeater lvList = (G2Repeater) view.findViewById(R.id.lvList);
        TextView tvNoReminders = (TextView) view.findViewById(R.id.txtNoReminders);

        // An empty list from all three sources shows the no-reminders message instead of the list.
        if (list.size() == 0) {
            lvList.setVisibility(GONE);
            tvNoReminders.setVisibility(VISIBLE);
        } else {
            HomepageRemindersAdapter adapter = new HomepageRemindersAdapter(context, list);

            lvList.setClickable(true);

            lvList.setAdapter(adapter);

            lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {

                public void onItemClick(G2Repeater parent, View v, int position, long id) {
                    HomepageRemindersAdapter remindersAdapter = (HomepageRemindersAdapter) lvList.getAdapter();
                    UpcomingReservation reservation = remindersAdapter.get(position);

                    // Group-class rows open the class detail only while passes is non-empty; the
                    // schedule found by AppointmentID is sent as "classDetail".
                    if (reservation.TypeID == 3) {
                        if (passes.size() > 0) {
                            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
                            clubDb.open();
                            AerobicClass aerobicClass = clubDb.getClassScheduleByClassScheduleID(reservation.AppointmentID);

                            Intent classDetail =
                                    new Intent(context, FindClassDescriptionActivity.class);

                            classDetail.putExtra("classDetail", aerobicClass);
                            context.startActivity(classDetail);
                        }
                    } else {

                        // Searched in this widget's own view tree; without a PermissionsPrompt
                        // frame the tap does nothing.
                        final FrameLayout permissionsLayout = (FrameLayout) thisControl.findViewById(R.id.PermissionsPrompt);
                        if (permissionsLayout != null) {
                            permissionsLayout.setVisibility(VISIBLE);
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            // Tagged with the class name, so a fragment already added under that
                            // tag blocks a second one and repeated taps add it once.
                            Fragment visibleFragment = fragmentManager.findFragmentByTag(ReservationUpcomingFragment.class.getName());

                            if (visibleFragment == null) {

                                // getReservation returns null when no saved entry matches the id.
                                visibleFragment = ReservationUpcomingFragment.newInstance(getReservation(reservation.TypeID, reservation.AppointmentID), reservation.TypeID, "homepage");

                                fragmentManager.beginTransaction()
                                        .add(R.id.PermissionsPrompt, visibleFragment, ReservationUpcomingFragment.class.getName())
                                        .commit();

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Searches the training list for type 1 and the court-time list for type 2 by appointment id;
     * any other type, or no match, gives null.
     */
    private UpcomingReservation getReservation(int typeId, int appointmentId) {
        UpcomingReservation r;

        if (typeId == 1)
            for (int i = 0; i < upcomingPTReservations.size(); i++) {
                r = upcomingPTReservations.get(i);

                if (r.AppointmentID == appointmentId)
                    return r;
            }

        if (typeId == 2)
            for (int i = 0; i < upcomingCTReservations.size(); i++) {
                r = upcomingCTReservations.get(i);

                if (r.AppointmentID == appointmentId)
                    return r;
            }

        return null;
    }
}
