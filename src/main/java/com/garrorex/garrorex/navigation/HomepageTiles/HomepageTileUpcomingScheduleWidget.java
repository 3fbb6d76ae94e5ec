/*
 * Shows the member's first reservation that is not waitlisted as a home page tile, or an
 * empty-state panel that leads to booking when there is none. Every constructor calls init, which
 * calls draw. draw inflates the layout once, binds the views and click listeners, fills the tile
 * through showUpComingReservation and registers a local broadcast receiver.
 * showUpComingReservation reads the reservation database and sets the field reservation, which the
 * modify listeners read when clicked. Edit dialog change callbacks and the RESERVATION2 broadcast
 * both re-run showUpComingReservation so the tile refreshes; the receiver is registered again on
 * attach and removed on detach.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reserve.MyReservationActivity;
import com.garrorex.garrorex.reserve.MySchduleAdapter;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.reserve.ReserveCTEditDialog;
import com.garrorex.garrorex.reserve.ReserveClassEditDialog;
import com.garrorex.garrorex.reserve.ReservePBEditDialog;
import com.garrorex.garrorex.reserve.ReservePTEditDialog;
import com.garrorex.lib.AccessibilityLib;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class HomepageTileUpcomingScheduleWidget extends HomepageTileWidgetBase {

    Button btnModify;
    TextView tvStatus;
    LinearLayout llNoUpcoming;
    RelativeLayout relUpcomingClass;
    LinearLayout llClasses;
    Button btnSchedule;
    Button btnViewAll;
    TextView tvResName;
    TextView tvResTime;
    TextView tvResNameAndLocation;
    ImageView imageView_trainerPhoto;
    TextView txtClassInstructor;
    TextView txtSpotDisplayNumber;
    TextView tvCourtName;
    /**
     * The reservation on the tile. It is set by the scan in showUpComingReservation and read only
     * when a modify listener fires, so the dialogs always get the latest scan's result.
     */
    ReservationsDBOpenHelper.Reservation reservation;
    private MySchduleAdapter.OnItemClickListener onClickListener;
    private Context context;
    private BroadcastReceiver msgReceiver;
    /**
     * Keeps the type-based modify listener so showUpComingReservation can put it back after a
     * court reservation replaced it with the court dialog listener.
     */
    private OnClickListener modifyListener;
    FragmentActivity activity;

    /**
     * Filled by getMessageParameter from the club database lookup.
     */
    HomePageParameter messageParameters = null;

    // Reservation Types
    int ScheduleType_Class = 3;
    /**
     * These type codes are compared with reservation.reservationType, but the switch in
     * showUpComingReservation uses the literals 1 to 4, so a change to a value here must be made
     * there too.
     */
    int ScheduleType_Court = 2;
    int ScheduleType_Pt = 1;
    int ScheduleType_Pickleball = 4;

    public HomepageTileUpcomingScheduleWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileUpcomingScheduleWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileUpcomingScheduleWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context, attrs);
    }

    public HomepageTileUpcomingScheduleWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageTileUpcomingScheduleWidget(Context context, Style style)
    {
        // style is set before init so the switch in draw sees it.
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileUpcomingScheduleWidget(Context context, Style style, HomePageParameter homepageMessage)
    {
        super(context, style, homepageMessage);
        init(context, null);
    }

    /**
     * The context is cast to FragmentActivity because the edit dialogs need its support fragment
     * manager; any other context makes the cast throw a ClassCastException during construction.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        this.activity = ((FragmentActivity) getContext());
        draw();
    }




    /**
     * Can run more than once through update; on a later run view stays this widget, which already
     * holds the inflated children, so the findViewById calls below still resolve.
     */
    private void draw()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = this;
        // Both styles inflate the same layout, attached to this widget, once.
        if (tvStatus == null)
        switch (style)
        {
            case card:
                view = inflater.inflate(R.layout.homepage_tile_upcoming_schedule, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.homepage_tile_upcoming_schedule, this, true);
                break;
        }

        // The lookups run on every draw, so the fields always point at the views of the single
        // inflated layout.
        btnModify = (Button) view.findViewById(R.id.btnModify);
        tvStatus = (TextView)view.findViewById(R.id.tvStatus);
        llNoUpcoming = view.findViewById(R.id.llNoUpcoming);
        relUpcomingClass = view.findViewById(R.id.relUpcomingClass);
        llClasses = view.findViewById(R.id.llClasses);
        btnSchedule = view.findViewById(R.id.btnSchedule);
        btnViewAll = view.findViewById(R.id.btnViewAll);
        tvResName = view.findViewById(R.id.tvResName);
        tvResTime = view.findViewById(R.id.tvResTime);
        tvResNameAndLocation = view.findViewById(R.id.tvResNameAndLocation);
        imageView_trainerPhoto = view.findViewById(R.id.imageView_trainerPhoto);
        txtClassInstructor = view.findViewById(R.id.txtClassInstructor);
        txtSpotDisplayNumber = view.findViewById(R.id.txtSpotDisplayNumber);
        tvCourtName = view.findViewById(R.id.tvCourtName);

        // The modify button is wired before the reservation is selected, so a court booking can
        // rebind it. The modify handler reads the reservation field at click time, so it acts on
        // whatever was selected last.
        if(btnModify != null)
        {
            btnModify.setOnClickListener(modifyListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    // The dialog is chosen by type: pickleball (4) and PT (1) have their own
                    // dialogs, and every other type, class (3) included, gets the class dialog.
                    // For a court reservation (2) showUpComingReservation replaces this listener,
                    // so court bookings get their own dialog.
                    if (reservation.reservationType == ScheduleType_Pickleball) {

                        ReservePBEditDialog fragment = ReservePBEditDialog.newInstance(reservation);
                        fragment.setOnChangeListener(new ReservePBEditDialog.OnChangeListener() {
                            @Override
                            public void onChange() {
                                showUpComingReservation();
                            }
                        });
                        fragment.show(fm, null);
                    } else if (reservation.reservationType == ScheduleType_Pt) {
                        ReservePTEditDialog fragment = ReservePTEditDialog.newInstance(reservation);
                        fragment.setOnChangeListener(new ReservePTEditDialog.OnChangeListener() {
                            @Override
                            public void onChange() {
                                showUpComingReservation();
                            }
                        });
                        fragment.show(fm, null);
                    } else {
                        // Class
                        ReserveClassEditDialog fragment = ReserveClassEditDialog.newInstance(reservation);
                        fragment.setOnChangeListener(new ReserveClassEditDialog.OnChangeListener() {
                            @Override
                            public void onChange() {
                                showUpComingReservation();
                            }
                        });
                        fragment.show(fm, null);
                    }
                }
            });
        }

        // The tile is filled before the receiver is registered, so this first fill reads the
        // database directly rather than waiting for a broadcast.
        showUpComingReservation();
        btnModify.setVisibility(View.VISIBLE);
        // View all opens MyReservationActivity. It is hidden whenever no reservation is found.
        btnViewAll.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyReservationActivity.class);
                context.startActivity(intent);
            }
        });

        if(btnSchedule != null)
        {
            // Schedule opens ReserveActivity, the same screen as a tap on the empty-state panel.
            // Any exception from startActivity is caught and dropped.
            btnSchedule.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ReserveActivity.class);
                        context.startActivity(intent);
                    }
                    catch(Exception ex)
                    {

                    }
                }
            });
        }

        if(llNoUpcoming != null) {
            llNoUpcoming.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(context, ReserveActivity.class);
                        context.startActivity(intent);
                    }
                    catch(Exception ex)
                    {

                    }

                }
            });
        }

        // The receiver is created only once per widget, so the unregister below removes that same
        // instance before it is registered again. However often draw runs, one registration
        // remains.
        if(msgReceiver == null) {
            msgReceiver = new msgBroadcastReceiver();
        }

        IntentFilter ifa = new IntentFilter("com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE");
        // Only the RESERVATION2 action with the default category is registered, and onReceive
        // checks the action again before refreshing.
        IntentFilter intentFilter = new IntentFilter("com.garrorex.garrorex.intent.RESERVATION2");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, intentFilter);
    }

    /**
     * Scans the reservations in the order the database returns them and shows the first with
     * isWaitlisted equal to 0. Example: for the list [waitlisted A, booked B, booked C] the scan
     * stops at B. If every entry is waitlisted, or the list is empty, only the empty-state panel
     * is shown.
     */
    private void showUpComingReservation()
    {

        boolean reservationFound = false;
        ArrayList<ReservationsDBOpenHelper.Reservation> reservations = ReservationsDBOpenHelper.getInstance(getContext()).getReservations();

        for (int i = 0; i < reservations.size(); i++) {
            reservation = reservations.get(i);

            if (reservation.isWaitlisted != 0) continue;

            // If we get here we have a reservation we can show.
            reservationFound = true;
            break;

        }

        if (reservationFound) {
            llClasses.setVisibility(View.VISIBLE);
            llNoUpcoming.setVisibility(View.GONE);
            relUpcomingClass.setVisibility(View.VISIBLE);
            btnViewAll.setVisibility(View.VISIBLE);
            // Puts back the shared modify listener in case an earlier refresh showed a court
            // reservation; the court case below can replace it again.
            if (btnModify != null && modifyListener != null) btnModify.setOnClickListener(modifyListener);

            if (reservation.isWaitlisted == 0) {
                // Pickleball (4) shows "Reserved", and every other type shows "Booked".
                if (reservation.reservationType== ScheduleType_Pickleball) tvStatus.setText("Reserved");
                else tvStatus.setText("Booked");
            } else {
                tvStatus.setText("Waitlisted");
            }


            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();

            SimpleDateFormat formatter = new SimpleDateFormat("EEEE- M-dd-yyyy H:mm a", Locale.US);

            AppUtil appUtil = new AppUtil();

            String name = "";
            String date = "";

            // A refresh may follow another type, so the views that the cases hide or show start
            // from the layout's state.
            txtClassInstructor.setVisibility(View.VISIBLE);
            tvCourtName.setVisibility(View.GONE);
            // The cases follow the ScheduleType fields: 1 PT, 2 court, 3 class, 4 pickleball. Any
            // other value leaves name and date empty, and the shared views keep the state set just
            // above.
            switch (reservation.reservationType) {
                case 1:
                    name = reservation.className;
                    date = reservation.startDate;

                    // As in the other cases, the date text shown comes from
                    // Lib.formatReservationDate applied to reservationDate.
                    date = Lib.formatReservationDate(reservation.reservationDate);
                    imageView_trainerPhoto.setVisibility(View.VISIBLE);
                    loadBitmap(reservation.instructorId, imageView_trainerPhoto);
                    break;
                case 2://Court

                    name = reservation.className;
                    date = Lib.formatReservationDate(reservation.reservationDate);

                    txtClassInstructor.setVisibility(View.GONE);
                    // Court reservations show a fixed court image in place of an instructor photo,
                    // and the instructor line is hidden.
                    imageView_trainerPhoto.setImageResource(R.drawable.amen_rballcourt);

                    if(btnModify != null)
                    {
                        // This listener opens the court edit dialog. Like the shared listener, it
                        // reads the reservation field at click time and refreshes the tile when
                        // the dialog reports a change.
                        btnModify.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fm = activity.getSupportFragmentManager();
                                ReserveCTEditDialog fragment = ReserveCTEditDialog.newInstance(reservation);
                                fragment.setOnChangeListener(new ReserveCTEditDialog.OnChangeListener() {
                                    @Override
                                    public void onChange() {
                                        showUpComingReservation();
                                    }
                                });
                                fragment.show(fm, null);
                            }
                        });
                    }
                    break;
                case 3://Class
                    name = reservation.className;
                    date = Lib.formatReservationDate(reservation.reservationDate);

                    imageView_trainerPhoto.setVisibility(View.VISIBLE);

                    // Photo order: the schedule's substitute instructor if that id is above 0,
                    // else the schedule's instructor. With no schedule row, the reservation's
                    // instructorId is used if above 0, and otherwise the image is left as it was.
                    // Example: substitute 0 and instructor 12 loads the photo for 12.
                    AerobicClass classSchedle = GetClassSchedule(reservation.classScheduleId);
                    if (classSchedle != null) {
                        if (classSchedle._substituteInstructorId > 0) {
                            loadBitmap(classSchedle._substituteInstructorId, imageView_trainerPhoto);
                        } else {
                            loadBitmap(classSchedle.getInstructorId(), imageView_trainerPhoto);
                        }
                    }
                    else if(reservation.instructorId >0){
                        loadBitmap(reservation.instructorId, imageView_trainerPhoto);
                    }
                    break;

                case 4: // PickleBall
                    name = reservation.className;
                    date = Lib.formatReservationDate(reservation.reservationDate);

                    txtClassInstructor.setVisibility(View.GONE);
                    tvCourtName.setVisibility(View.VISIBLE);
                    imageView_trainerPhoto.setImageResource(R.drawable.amen_pickleball);

                    // Only pickleball shows the court name; the refresh above hides tvCourtName
                    // for every other type.
                    tvCourtName.setText(reservation.courtName);
                    break;

            }

            // In large-font accessibility mode the photo is hidden after the switch, which
            // overrides any case that showed it.
            if(AccessibilityLib.adjustForLargeFont())
            {
                imageView_trainerPhoto.setVisibility(View.GONE);
            }
            tvResName.setText(name);
            tvResTime.setText(date);
            tvResNameAndLocation.setText(reservation.clubName);
            txtClassInstructor.setText(reservation.instructorName);
            // The spot label appears only for a non-empty SpotDisplayNumber; for example, "7" is
            // shown as "Spot: 7".
            if(!reservation.SpotDisplayNumber.equals("")) {
                txtSpotDisplayNumber.setVisibility(View.VISIBLE);
                txtSpotDisplayNumber.setText("Spot: " + reservation.SpotDisplayNumber);

            } else {
                txtSpotDisplayNumber.setVisibility(View.GONE);
            }

        }else{
            // Empty state: the panel that leads to ReserveActivity replaces the reservation card,
            // and View all is hidden.
            llNoUpcoming.setVisibility(View.VISIBLE);
            relUpcomingClass.setVisibility(View.GONE);
            llClasses.setVisibility(View.GONE);
            btnViewAll.setVisibility(View.GONE);
        }

    }

    // Loads the employee photo into the given ImageView.
    public void loadBitmap(int instructorID, ImageView imageView) {

        // The photo comes from AppUtil.LoadEmployeePhoto with a third argument of 0, and the
        // returned bitmap is set unchanged.
        AppUtil appUtil = new AppUtil();
        Bitmap photo = appUtil.LoadEmployeePhoto(App.AppContext(), instructorID, 0);
        imageView.setImageBitmap(photo);
    }


    /**
     * Replaces each T with a space so a value like yyyy-MM-ddTHH:mm:ss.SSS fits the pattern,
     * parses it as GMT and returns epoch milliseconds. A null string or any parse failure ends in
     * the catch and returns 0.
     */
    private long parseScheduleDate(String dateString)
    {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        // Schedule dates are in UTC
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return  simpleDateFormat.parse(dateString.replace("T", " ")).getTime();
        } catch (Exception e) {
          return 0;
        }
    }

    /**
     * Formats epoch milliseconds as a short weekday and MM/dd/yy, using the device's default time
     * zone because none is set on the formatter.
     */
    private String FormateDate(long log)
    {
        String dateFormat = "EEE MM/dd/yy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        return formatter.format(log);
    }

    /**
     * Opens the club database and looks up the schedule row by id. The caller falls back to the
     * reservation's own instructorId when this returns null.
     */
    private AerobicClass GetClassSchedule(int loccalClassScheduleId)
    {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        return db.getClassScheduleByClassScheduleID(loccalClassScheduleId);
    }

    /**
     * Re-runs draw(), which reuses the inflated layout, rebinds the listeners and registers the
     * receiver again.
     */
    public void update(){ draw(); }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The unregister before the register means that attaching after draw has already
        // registered still leaves one registration. If draw never created the receiver, nothing is
        // registered.
        if (msgReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("com.garrorex.garrorex.intent.RESERVATION2");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach so broadcasts stop refreshing a tile that is
        // off screen.
        if (msgReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
        }
        super.onDetachedFromWindow();
    }

    private int checkUnreadNotifications()
    {
        // Reads the unread count from the notifications database on each call; nothing is cached.
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
        return db.getUnreadNotificationCount();
    }

    private int checkNotifications()
    {
        // Reads the total notification count from the notifications database on each call.
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
        return db.getNotificationCount();
    }


    public void getMessageParameter(String uniqueClassKey, int classScheduleId)
    {
        com.garrorex.api.Lib api = new com.garrorex.api.Lib();
        // The login check runs before the lookup.
        api.IsUserLoggedIn(App.AppContext());

        ClubDBOpenHelper homePageDB = ClubDBOpenHelper.getInstance(App.AppContext());
        homePageDB.open();
        // The lookup takes the class key and schedule id from the caller, the tile's parameters
        // section and alternate values, and the app's brand and variant ids.
        messageParameters = homePageDB.getHomePageParameter(uniqueClassKey, parameters.sectionId,App.ClubBrandId, App.VariantId ,0, parameters.alternate, classScheduleId);
    }


    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                String action = intent.getAction();
                // Only the RESERVATION2 action refreshes the tile. A null action or any exception
                // from the refresh is caught here, so an error never escapes onReceive.
                if (action.equalsIgnoreCase("com.garrorex.garrorex.intent.RESERVATION2")) {
                    showUpComingReservation();
                }

            } catch (Exception ex) {

            }
        }
    }
}
