/*
 * Renders upcoming reservations as homepage reminder rows, showing no more than four. Each row
 * picks its text, photo and edit-button action by TypeID: 1 for personal training, 2 for court
 * time and 3 for a group class. Training and class rows load an employee photo from storage; when
 * none is stored, they request a download and show a placeholder. The edit button closes the
 * drawer by local broadcast, logs an analytics event and opens the screen for that type. Rows
 * follow the order of the list as given.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lib.Lib;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomepageRemindersAdapter extends ArrayAdapter {
    /**
     * Same list that is passed to super, so get and getView read the caller's list directly.
     */
    private Context context;
    private ArrayList<UpcomingReservation> list;

    public HomepageRemindersAdapter(Context context, ArrayList<UpcomingReservation> values) {
        super(context, R.layout.search_fragment_listclass, values);
        this.context = context;
        this.list = values;
    }

    @Override
    public int getCount() {
        // Caps the row count: with six reservations only positions 0 to 3 are shown, so the
        // caller's order decides which four appear.
        if (list.size() > 4)
            return 4;
        else
            return list.size();
    }

    /**
     * No bounds check; callers pass positions below getCount.
     */
    public UpcomingReservation get(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tvAppointmentTime, tvNameAndLocation, tvReservationName;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false so the parent list adds the row itself.
        View rowView = inflater.inflate(R.layout.homepage_reminders_widget_row, parent, false);
        ImageView imgPhoto = (ImageView) rowView.findViewById(R.id.imageView_trainerPhoto2);

        Button ivArrow = (Button) rowView.findViewById(R.id.btnModify);

        // Opened here because case 3 queries class schedules while binding.
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();

        // "h" is the 12-hour field, so the hour printed next to the AM/PM marker runs 1-12. The
        // month is not zero-padded but the day is. The default locale sets the day and marker
        // names.
        String departSignature = "EEEE - M-dd-yyyy h:mm a";
        SimpleDateFormat df = new SimpleDateFormat(departSignature);

        // These defaults leave all three texts empty when TypeID is not 1, 2 or 3.
        String name = "";
        String appointmentTimeText = "";
        String location = "";
        UpcomingReservation reservation = list.get(position);

        AppUtil appUtil = new AppUtil();

        switch (reservation.TypeID) {
            case 1: //Personal Training
                name = reservation.name;
                // StartDateTime is a String, so this goes through java.util.Date's parsing
                // constructor.
                appointmentTimeText = df.format(new Date(reservation.StartDateTime));

                location = reservation.TrainerName + " - " + reservation.ClubDescription;

                imgPhoto.setVisibility(View.VISIBLE);

                Bitmap trainerPhoto = null;

                trainerPhoto = appUtil.LoadEmployeePhoto(App.AppContext(), reservation.TrainerID, 0);

                if (trainerPhoto != null) {
                    imgPhoto.setImageBitmap(trainerPhoto);
                } else {
                    // With no stored photo, a download is requested for the same trainer id and
                    // the row shows the cropped placeholder meanwhile.
                    ServiceUtil.DownloadEmployeePhotoService(false, reservation.TrainerID, 0);
                    imgPhoto.setImageBitmap(Lib.getCroppedPlaceHolder(context));
                }

                // The layout may lack the button, hence the null check; the listener passes only
                // the type and the appointment id.
                if (ivArrow != null)
                    ivArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processEditOnClick(1, reservation.AppointmentID);
                        }
                    });

                break;
            case 2: //Court Time Reservation
                name = reservation.name;
                // The start string is parsed with Lib.ConvertStringToDate before formatting.
                appointmentTimeText = df.format(Lib.ConvertStringToDate(reservation.StartDateTime));
                location = reservation.ClubDescription;

                // Court-time rows carry no photo, so the view is hidden explicitly.
                imgPhoto.setVisibility(View.GONE);

                if (ivArrow != null)
                    ivArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processEditOnClick(2, reservation.AppointmentID);
                        }
                    });
                break;
            case 3: //group class reservation
                name = reservation.name;
                // Uses the startTime field, which reservations built in HomepageRemindersWidget
                // take from the pass time.
                appointmentTimeText = df.format(new Date(reservation.startTime));
                // AppointmentID is looked up as a class schedule id; the instructor and class name
                // come from that schedule.
                AerobicClass classSchedule = clubDb.getClassScheduleByClassScheduleID(reservation.AppointmentID);
                location = classSchedule.getIntructorName() + " - " + classSchedule._name;

                imgPhoto.setVisibility(View.VISIBLE);
                Bitmap instructorPhoto;

                // A substitute instructor id above 0 takes precedence over TrainerID, both for the
                // stored photo and for the download request below.
                if (classSchedule._substituteInstructorId > 0)
                    instructorPhoto = appUtil.LoadEmployeePhoto(App.AppContext(), classSchedule._substituteInstructorId, 0);
                else
                    instructorPhoto = appUtil.LoadEmployeePhoto(App.AppContext(), reservation.TrainerID, 0);

                if (instructorPhoto != null) {
                    imgPhoto.setImageBitmap(instructorPhoto);
                } else {
                    ServiceUtil.DownloadEmployeePhotoService(false, classSchedule._substituteInstructorId > 0 ? classSchedule._substituteInstructorId : reservation.TrainerID, 0);
                    imgPhoto.setImageBitmap(Lib.getCroppedPlaceHolder(context));
                }

                if (ivArrow != null)
                    ivArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processEditOnClick(3, reservation.AppointmentID);

                        }
                    });
                break;
        }

        // Filled after the switch so that every branch, and an unknown type, sets all three texts.
        tvReservationName = (TextView) rowView.findViewById(R.id.tvResName2);
        tvAppointmentTime = (TextView) rowView.findViewById(R.id.tvResTime2);
        tvNameAndLocation = (TextView) rowView.findViewById(R.id.tvResNameAndLocation2);
        tvReservationName.setText(name);
        tvAppointmentTime.setText(appointmentTimeText);
        tvNameAndLocation.setText(location);

        return rowView;
    }

    /**
     * typeId picks the screen; appointmentId is read only for type 3, where the class schedule is
     * fetched and passed as "classDetail".
     */
    private void processEditOnClick(int typeId, int appointmentId) {
        Intent intent = new Intent();
        // The drawer-close broadcast goes out first, so it is sent even when typeId matches no
        // case.
        intent.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        String currentActivity = "home";
        // Logged with screen "home" and event "messages".
        AnalyticsLib.TrackHome(currentActivity, "messages", "");

        Intent intent2 = null;

        switch (typeId) {
            case 1:
                intent2 = new Intent(context, ReservationActivity.class);
                break;
            case 2:
                intent2 = new Intent(context, CTReservationActivity.class);  //Court Time Edit/Cancel
                break;
            case 3:
                AerobicClass aerobicClass = GetClassSchedule(appointmentId);
                intent2 = new Intent(context, FindClassDescriptionActivity.class);
                intent2.putExtra("classDetail", aerobicClass);
                break;
        }

        // Null for an unknown typeId, and then no activity starts.
        if (intent2 != null)
            context.startActivity(intent2);
    }

    /**
     * The same schedule lookup as case 3 of getView, done again at click time.
     */
    private AerobicClass GetClassSchedule(int classScheduleId) {
        AerobicClass aerobicClass;
        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();

        aerobicClass = clubDb.getClassScheduleByClassScheduleID(classScheduleId);

        return aerobicClass;
    }
}
