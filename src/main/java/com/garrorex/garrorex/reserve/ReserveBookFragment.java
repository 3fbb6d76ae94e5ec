/*
 * Shows the reserve button and status text for one scheduled class. A host calls DisplayButton to
 * hand over the schedule, context, selected date and FromClubDB flag. onCreateView then inflates
 * the layout and runs ShowButton, which looks up the class status row and picks the action the
 * button performs. Each action opens a dialog: reserve (with a spot picker when the class has a
 * room template), edit a booking, or join, confirm or leave a waitlist. Waitlist changes are
 * announced through a local broadcast.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2LocationChooserFragment;
import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClassScheduleStatus;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Lib;

import java.util.Calendar;
import java.util.Date;

public class ReserveBookFragment extends Fragment {

    ClassSchedule cs;
    Button btnReserve;
    TextView txtStatus;
    TextView txtNoReserve;
    Context context;
    private String strDateSelected;
    /**
     * Status row fetched by ShowButton; its texts, UserInteractionEnable and TextColor set the
     * final look of the button.
     */
    ClassScheduleStatus Status;
    boolean FromClubDB;
    /**
     * Starts from the schedule's IsDisplayStatus and is forced false for past or club-database
     * classes, which skips the status styling at the end of ShowButton.
     */
    boolean IsDisplayStatus;
    /**
     * Set only when the class has a room template; ReserveClick's onDone checks it for null.
     */
    G2LocationChooserFragment locationChooserFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Only stores its arguments. Call it before onCreateView, because ShowButton reads these
     * fields there and does nothing when the schedule is null.
     */
    public void DisplayButton(Context context, ClassSchedule cs,  String strDateSelected, boolean FromClubDB)  {
        this.cs=cs;
        this.FromClubDB = FromClubDB;
        this.context = context;
        this.strDateSelected = strDateSelected;
        IsDisplayStatus =false;


    }

    /**
     * Looks up the status row for statusID through the club database helper singleton.
     */
    private ClassScheduleStatus GetClassStatus(int statusID ) {
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(context);
        ClassScheduleStatus css = clubDB.GetClassStatus(statusID);
        clubDB.open();
        return (css);

    }
    public void ShowButton(){


        if (cs!=null) {
            IsDisplayStatus = cs.IsDisplayStatus;
            // Status texts are applied first as defaults; the branches below may replace the
            // button text or hide views.
            Status = GetClassStatus(cs.StatusID);
            txtNoReserve.setText(Status.MessageText);
            txtStatus.setText(Status.TextIndicator);
            btnReserve.setText(Status.ButtonText);
            final AerobicClass ac = this.cs.aerobicClass;
            long dt = ac.getStartTm();
            Calendar now = java.util.Calendar.getInstance();
            // The stored start is UTC; after Lib.convertUTCtoLocalTime it is compared with the
            // current time, and only a later start counts as upcoming.
            Date st = new Date(Lib.convertUTCtoLocalTime(dt));
            long lstart = st.getTime();
            // Actions are offered only for upcoming classes with status display on that are not
            // from the club database. The first matching branch wins, in this order: canceled,
            // pending reservation, waitlisted, not reservable, booked, full, open.
            if (!FromClubDB && cs.IsDisplayStatus && lstart > now.getTimeInMillis()) {
                if (cs.IsClassCanceled==true) {
                    btnReserve.setVisibility(View.GONE);
                    if (App.ClubBrandId==5)
                        txtNoReserve.setVisibility(View.VISIBLE);
                }
                else if (this.cs.PendingClassReservationID > 0) {
                        // A pending reservation makes the button open the waitlist confirmation
                        // dialog.
                        btnReserve.setVisibility(View.VISIBLE);
                        txtNoReserve.setVisibility(View.GONE);
                        btnReserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WaitlistClick(ReserveBookFragment.this.cs);
                            }
                        });

                    } else if (cs.ClassWaitListID > 0 && cs.IsPending == false) {
                    // For a waitlist entry that is not pending, the button removes the member from
                    // the waitlist.
                    txtStatus.setVisibility(View.VISIBLE);
                    btnReserve.setVisibility(View.VISIBLE);
                    txtNoReserve.setVisibility(View.GONE);
                    btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RemoveFromToWaitList(strDateSelected, Integer.valueOf(ac.getClubID()), cs);
                        }
                    });
                } else if (!cs.IsCanReserve) {
                    btnReserve.setVisibility(View.GONE);
                    if (App.ClubBrandId==5)
                        txtNoReserve.setVisibility(View.VISIBLE);
                } else if (cs.ClassReservationID > 0) {
                    // A booked class shows Edit, which opens the edit dialog for the stored
                    // reservation.
                    btnReserve.setText("Edit");
                    txtStatus.setVisibility(View.VISIBLE);
                    txtStatus.setText("Booked");
                    btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModifyClass(cs.ClassReservationID, ac.getStartTm());
                        }
                    });
                } else if (!cs.IsCanReserve) {
                    btnReserve.setVisibility(View.GONE);
                } else if (cs.ClassWaitListID <= 0 && cs.AvailableCapacity <= 0 && cs.IsCanReserve && cs.ClassReservationID == 0) {
                    // For a full class with no waitlist entry, the button opens the
                    // add-to-waitlist dialog.
                    btnReserve.setVisibility(View.VISIBLE);
                    txtNoReserve.setVisibility(View.GONE);

                    btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddToWaitList(strDateSelected, Integer.valueOf(ac.getClubID()), cs);
                        }
                    });

                } else if (cs.ClassReservationID == 0 && cs.IsOnWaitList != true && cs.IsCanReserve == true && cs.AvailableCapacity > 0) {
                    // When seats are open, the button reserves, first asking for a spot when the
                    // class has a room template.
                    btnReserve.setVisibility(View.VISIBLE);
                    txtNoReserve.setVisibility(View.GONE);
                        btnReserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (cs.RoomTemplateID>0) {

                                    // Picking a spot opens the reservation dialog right away for
                                    // that area; Save and Cancel only hide the picker.
                                    locationChooserFragment = G2LocationChooserFragment.newInstance(cs.CLASS_SCHEDULES_ID, cs.aerobicClass.getStartTm());
                                    locationChooserFragment.show((FragmentActivity) context, true, "Pick A Spot");
                                    locationChooserFragment.setOnSelect(new G2LocationChooserFragment.OnSelect() {
                                        @Override
                                        public void onSelect(int selectedAreaId, String selectedAreaName) {
                                            ReserveClick(ac,selectedAreaId,selectedAreaName);
                                        }
                                    });
                                    locationChooserFragment.setOnSave(new G2LocationChooserFragment.OnSave() {
                                        @Override
                                        public void onSave(int selectedAreaId, String selectedAreaName) {
                                            locationChooserFragment.hide();
                                        }
                                    });
                                    locationChooserFragment.setOnCancel(new G2LocationChooserFragment.OnCancel() {
                                        @Override
                                        public void onCancel() {
                                            locationChooserFragment.hide();
                                        }
                                    });
                                }
                                else {
                                    // With no room template there is no spot, so area id 0 and an
                                    // empty name are passed.
                                    ReserveClick(ac,0,"");
                                }

                            }
                        });


                }
            }
            else
            {
                // Past classes, club-database classes and classes with status display off show
                // neither the button nor the no-reserve text.
                btnReserve.setVisibility(View.GONE);
                txtNoReserve.setVisibility(View.GONE);
                IsDisplayStatus = false;
            }
        }
        // Runs after the branches above and resets the texts from Status, so Edit and Booked are
        // replaced. The button's visibility then depends only on UserInteractionEnable: 0 hides it
        // and any other value shows it.
        if (!FromClubDB && IsDisplayStatus ) {
            txtNoReserve.setText(Status.MessageText);
            txtStatus.setText(Status.TextIndicator);
            btnReserve.setText(Status.ButtonText);
            if (Status.UserInteractionEnable == 0) {
                btnReserve.setVisibility(View.GONE);
                return;
            }
            btnReserve.setVisibility(View.VISIBLE);
            // TextColor is stored without the leading #, so "FF0000" becomes "#FF0000"; if
            // parseColor rejects a value, the default color stays.
            if (!Status.TextColor.isEmpty()) {
                try {
                    int color = Color.parseColor("#" + Status.TextColor);
                    btnReserve.setTextColor(color);
                } catch (Exception ignored) {
                }
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.reserve_fragment_book, container, false);
        btnReserve = (Button)view.findViewById(R.id.btnReserve);
        txtStatus = (TextView)view.findViewById(R.id.txtStatus);
        txtNoReserve = (TextView)view.findViewById(R.id.txtNoReserve);
        // The views must be found first, because ShowButton sets their text and visibility.
        ShowButton();
        return view;

    }

    private void WaitlistClick(ClassSchedule cs) {
        // Dialogs go on the hosting activity's fragment manager, so this needs the fragment to be
        // attached.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        WaitlistConfirmDialog dialog = WaitlistConfirmDialog.newInstance(cs, strDateSelected);
        dialog.show(fm, null);
    }


    /**
     * Opens the reservation dialog for the class with the chosen area; when that dialog finishes,
     * it also closes the spot picker if one was shown.
     */
    private void ReserveClick(AerobicClass ac,int selectedAreaId,String selectedAreaName) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        ClassReservationDialog dialog = ClassReservationDialog.newInstance(ac,true,null,selectedAreaName,selectedAreaId);
        dialog.setOnDone(new ClassReservationDialog.OnDone() {
            @Override
            public void onDone() {
                // No spot chooser exists for classes without a room template
                if (locationChooserFragment != null)
                    locationChooserFragment.hide();
            }
        });
        dialog.show(fm, null);
    }


    /**
     * Looks up the stored reservation by id in the local reservations database and opens the edit
     * dialog only when one is found.
     */
    private void ModifyClass(int ClassReservationID, long StartTime) {
        ReservationsDBOpenHelper reservationsDB = ReservationsDBOpenHelper.getInstance(context);
        ReservationsDBOpenHelper.Reservation r = reservationsDB.getReservationByReservationID(ClassReservationID);
        reservationsDB.close();

        if (r!=null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ReserveClassEditDialog dialog = ReserveClassEditDialog.newInstance(r);
            dialog.show(fm, null);
        }
    }
    /**
     * Opens the add-to-waitlist dialog; only a successful add triggers a broadcast.
     */
    private void AddToWaitList(String date,int clubID, ClassSchedule cs) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        AddWaitlistDialog dialog = AddWaitlistDialog.newInstance(date, clubID, cs.aerobicClass);
        dialog.setOnDone(new AddWaitlistDialog.OnDone() {
            @Override
            public void onDone(boolean WaitlistAdded,int clubId) {
                if (WaitlistAdded)
                    broadcast(true);
            }
        });
        dialog.show(fm,null);

    }

    /**
     * Opens the leave-waitlist dialog for the clicked schedule; a broadcast follows only when the
     * entry was removed.
     */
    private void RemoveFromToWaitList(String date,int clubID, ClassSchedule classScheduleClicked) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        RemoveFromWaitlistDialog dialog = RemoveFromWaitlistDialog.newInstance(date,clubID, classScheduleClicked);
        dialog.setOnDone(new RemoveFromWaitlistDialog.OnDone() {
            @Override
            public void onDone(boolean wasRemoved) {
                if (wasRemoved)
                    broadcast(false);
            }
        });
        dialog.show(fm,null);

    }

    /**
     * Sends an intent with the waitlist-done action through LocalBroadcastManager, which reaches
     * only receivers registered in this app process; the intent carries no extras.
     */
    private void broadcast(boolean Added) {

        Intent intent = new Intent();
        if (Added)
            intent.setAction("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE");
        else
            intent.setAction("com.garrorex.reserve.ClassReservation.intent.ADDTOWAITLIST_DONE");

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());

        manager.sendBroadcast(intent);

    }

}
