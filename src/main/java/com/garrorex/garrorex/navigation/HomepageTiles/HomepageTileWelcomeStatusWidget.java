/*
 * Builds a home-page tile that greets the signed-in customer, shows a messages icon with a
 * notification count, and summarizes the customer's next non-waitlisted reservation. Every
 * constructor calls init, which calls draw. draw inflates the layout, binds the views, picks the
 * messages icon from a home-page parameter row, wires the buttons, then fills the reservation area
 * and registers a local broadcast receiver. The reservation field holds whichever reservation was
 * last shown, and the Modify click handlers read it only when tapped, so each refresh changes
 * which booking gets edited. update rebuilds the tile, and the receiver is unregistered when the
 * view leaves its window.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.reserve.MyReservationActivity;
import com.garrorex.garrorex.reserve.MySchduleAdapter;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.reserve.ReserveCTEditDialog;
import com.garrorex.garrorex.reserve.ReserveClassEditDialog;
import com.garrorex.garrorex.reserve.ReservePTEditDialog;
import com.garrorex.lib.AccessibilityLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HomepageTileWelcomeStatusWidget extends HomepageTileWidgetBase {

    /**
     * Kept from init and used for inflating, database helpers, starting activities and local
     * broadcasts.
     */
    private Context context;
    FrameLayout btnMessages;
    /**
     * The constructor's context cast to FragmentActivity. The Modify handlers need it for its
     * support FragmentManager to show the edit dialogs.
     */
    FragmentActivity activity;
    HomePageParameter messageParameters = null;
    /**
     * Shared state: the reservation the list loop stopped on. Every Modify listener reads this
     * field at click time rather than capturing a copy, so a later refresh also changes what an
     * already-attached listener edits.
     */
    ReservationsDBOpenHelper.Reservation reservation;
    Button btnModify;
    Button btnSchedule;
    Button btnViewAll;
    LinearLayout llNoUpcoming;
    RelativeLayout relUpcomingClass;
    LinearLayout llClasses;
    TextView tvResName;
    TextView tvResTime;
    TextView tvResNameAndLocation;
    TextView tvCourtName;
    TextView tvStatus;
    ImageView imageView_trainerPhoto;
    TextView txtClassInstructor;
    TextView txtSpotDisplayNumber;


    /**
     * Codes compared against reservation.reservationType. The switch statements below use the same
     * values as literal case labels, so changing one here without the other splits the two.
     */
    int ScheduleType_Class = 3;
    int ScheduleType_Court = 2;
    int ScheduleType_Pt = 1;
    int ScheduleType_Pickleball = 4;

    private MySchduleAdapter.OnItemClickListener onClickListener;

    public HomepageTileWelcomeStatusWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileWelcomeStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileWelcomeStatusWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileWelcomeStatusWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    /**
     * Sets style again after the base constructor, so draw's switch sees the requested style.
     */
    public HomepageTileWelcomeStatusWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }
    public HomepageTileWelcomeStatusWidget(Context context, Style style, HomePageParameter _parameters) {
        super(context, style, _parameters);
        init(context, null);
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException while the view
     * is being built. Drawing happens right away, so the view is fully populated when the
     * constructor returns.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        activity = (FragmentActivity) getContext();


        draw();
    }

    /**
     * Binds every view, loads the greeting, picks the messages icon, wires the buttons, shows the
     * upcoming reservation and registers the refresh receiver. update calls it again after
     * removing all children, so each step must work on a freshly inflated tree.
     */
    private void draw() {
        View v = null;
        // Every style branch inflates the same layout. Because attachToRoot is true, inflate
        // returns this widget, and findViewById below searches the whole tile.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (style) {
            case card:
                v = inflater.inflate(R.layout.homepage_tile_welcomestatus, this, true);
                break;
            case drawer:
                v = inflater.inflate(R.layout.homepage_tile_welcomestatus, this, true);
                break;
            default:
                v = inflater.inflate(R.layout.homepage_tile_welcomestatus, this, true);
                break;
        }
        tvCourtName = v.findViewById(R.id.tvCourtName);
        btnMessages = (FrameLayout) v.findViewById(R.id.btnMessages);

        if (btnMessages != null) {
            btnMessages.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    processMessagesOnClick();
                }
            });
        }

        btnModify = (Button) v.findViewById(R.id.btnModify);
        tvStatus = (TextView) v.findViewById(R.id.tvStatus);

        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        Util util = new Util();
        // The customer record is read from the store under the key "CustomerBasic", and only its
        // first name is used, giving a greeting such as "Welcome Ann,".
        CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");

        tvName.setText("Welcome " +  customerBasic.FirstName + ",");

        llNoUpcoming = (LinearLayout)v.findViewById(R.id.llNoUpcoming);
        relUpcomingClass = (RelativeLayout)v.findViewById(R.id.relUpcomingClass);
        llClasses = (LinearLayout)v.findViewById(R.id.llClasses);
        btnSchedule = (Button)v.findViewById(R.id.btnSchedule);
        btnViewAll = (Button)v.findViewById(R.id.btnViewAll);
        tvResName = (TextView)v.findViewById(R.id.tvResName);
        tvResTime =  (TextView)v.findViewById(R.id.tvResTime);
        tvResNameAndLocation = (TextView)v.findViewById(R.id.tvResNameAndLocation);
        imageView_trainerPhoto = (ImageView)v.findViewById(R.id.imageView_trainerPhoto);
        txtClassInstructor = (TextView)v.findViewById(R.id.txtClassInstructor);
        txtSpotDisplayNumber = (TextView)v.findViewById(R.id.txtSpotDisplayNumber);

        // Total notification count, read or unread. It decides both the parameter variant and
        // which icon shows.
        int _totalMessages = checkNotifications();
        ImageView imgMsgCount = (ImageView)v.findViewById(R.id.imgMsgCount);
        ImageView imgMsg0  = (ImageView)v.findViewById(R.id.imgMsg0);
        ImageView imgMsg1  = (ImageView)v.findViewById(R.id.imgMsg1);
        // Variant 1 of the "messages" parameter is the with-messages look and variant 0 the empty
        // look, so the icon image and color can differ between the two states.
        if(_totalMessages > 0)
        {
            getMessageParameter("messages", 1);
        }
        else
        {
            getMessageParameter("messages", 0);
        }

        // This block runs only when a matching parameter row exists. The icon image and color come
        // from that row.
        if(messageParameters != null) {
            // The parameter row only names an image id. The bytes come from the images database
            // and stay null when nothing is stored, in which case the layout's own icons remain.
            byte[] byteArray = ImagesDBOpenHelper.getInstance(context).GetImageBinary(messageParameters.imageId, 1);
            Bitmap bmp = null;
            if (byteArray != null) {
                bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }

            // With messages, imgMsg1 and a generated count badge show. For example, 7
            // notifications draws a "7" badge in the parameter's icon color with a white color
            // argument. With none, only imgMsg0 shows. INVISIBLE rather than GONE keeps the icons'
            // layout slots fixed.
            if(_totalMessages > 0)
            {
                //get a bitmap with just the number of messages
                Bitmap bmp1 = Lib.buildNoticeCountImage(context,Integer.toString(_totalMessages), messageParameters.iconColor,1, "#FFFFFFFF", messageParameters.iconColor);
                imgMsgCount.setImageBitmap(bmp1);
                imgMsgCount.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgMsgCount.setVisibility(View.VISIBLE);

                imgMsg0.setVisibility(View.INVISIBLE);
                imgMsg1.setVisibility(View.VISIBLE);
            }
            else {
                imgMsgCount.setVisibility(View.INVISIBLE);
                imgMsg0.setVisibility(View.VISIBLE);
                imgMsg1.setVisibility(View.INVISIBLE);
            }
            //Set the icon color
            if(messageParameters.iconColor != null)
            {
                imgMsg0.setColorFilter(Color.parseColor(messageParameters.iconColor));
                imgMsg1.setColorFilter(Color.parseColor(messageParameters.iconColor));

            }

            // Both icon views get the same image, so switching between the zero and non-zero
            // states only changes visibility.
            if (bmp != null) {
                imgMsg0.setImageBitmap(bmp);
                imgMsg1.setImageBitmap(bmp);
            }
        }

        if(btnModify != null) {
            // PT reservations open the PT edit dialog. Every other type, classes included, opens
            // the class edit dialog, unless a court reservation replaces this listener. Either
            // dialog's change callback re-runs showUpComingReservation so the tile shows the
            // updated booking.
            btnModify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    FragmentManager fm = activity.getSupportFragmentManager();
                    if(reservation.reservationType == ScheduleType_Pt){
                        ReservePTEditDialog changePtDialog = ReservePTEditDialog.newInstance(reservation);
                        changePtDialog.setOnChangeListener(new ReservePTEditDialog.OnChangeListener() {
                            @Override
                            public void onChange() {
                                showUpComingReservation();
                            }
                        });
                        changePtDialog.show(fm, null);
                    }
                    else {
                        ReserveClassEditDialog changeClassDialog = ReserveClassEditDialog.newInstance(reservation);
                        changeClassDialog.setOnChangeListener(new ReserveClassEditDialog.OnChangeListener() {
                            @Override
                            public void onChange() {
                                showUpComingReservation();
                            }
                        });
                        changeClassDialog.show(fm, null);
                    }
                }
            });
        }
        btnModify.setVisibility(View.VISIBLE);
        // Shown after the listener above, so a court reservation's own Modify listener stays.
        showUpComingReservation();

        // Opens the full list of the customer's reservations.
        btnViewAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(context, MyReservationActivity.class);
                context.startActivity(intent);
            }
        });

        if(btnSchedule != null) {
            // Opens the booking screen. Any exception from starting the activity is swallowed, so
            // a tap never crashes the home page.
            btnSchedule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent =  new Intent(context, ReserveActivity.class);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        // One receiver object is created per widget and reused across redraws, so
        // onDetachedFromWindow unregisters the same instance that draw registered.
        if (null == msgReceiver) {
            msgReceiver = new msgBroadcastReceiver();
        }

        IntentFilter filter;
        filter = new IntentFilter("com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE");
        // The filter that gets registered matches the RESERVATION2 action, which the receiver
        // below handles by refreshing the reservation area.
        filter = new IntentFilter("com.garrorex.garrorex.intent.RESERVATION2");

        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // A local broadcast, so only senders inside this app process reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, filter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != msgReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
        }
    }


    /**
     * Another way to fill the reservation area from the same list. Court and PT times come from
     * FormatBookingDate, a court is titled "Racquetball Court", and the court name goes on the
     * instructor line. Status text is set only for classes.
     */
    private void showUpComingReservation2(){
        ArrayList<ReservationsDBOpenHelper.Reservation> arrayList = ReservationsDBOpenHelper.getInstance(getContext()).getReservations();

        // The list is scanned in the order the helper returns it, and the first entry with
        // isWaitlisted == 0 is displayed. Waitlisted entries are skipped entirely.
        for(int i=0; i<arrayList.size(); i++) {
            reservation = arrayList.get(i);
            if(reservation.isWaitlisted == 0) {
                llClasses.setVisibility(View.VISIBLE);
                llNoUpcoming.setVisibility(View.GONE);
                relUpcomingClass.setVisibility(View.VISIBLE);

                if(reservation.reservationType == ScheduleType_Class){
                    if(reservation.isWaitlisted == 0) {
                        tvStatus.setText("Booked");
                    }
                    else
                        tvStatus.setText("Waitlisted");
                }

                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
                db.open();

                String resName="";
                String resDate ="";
                String resNameAndLocation="";
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE- M-dd-yyyy H:mm a");
                AppUtil appUtil = new AppUtil();

                // Court and PT reservations show a start-to-end time span. A class then overwrites
                // this with the plain formatted reservation date in its case below.
                if(reservation.reservationType == ScheduleType_Court || reservation.reservationType == ScheduleType_Pt) {
                    resDate = FormatBookingDate(reservation);
                }

                switch (reservation.reservationType){
                    case 3:
                        resName = reservation.className;
                        resDate = Lib.formatReservationDate(reservation.reservationDate);
                        String textHTML = reservation.instructorName + " - " + reservation.className;
                        imageView_trainerPhoto.setVisibility(View.VISIBLE);
                        AerobicClass aerobicClass = GetClassSchedule(reservation.classScheduleId);
                        if(aerobicClass != null) {
                            if (aerobicClass._substituteInstructorId > 0)
                                loadBitmap(aerobicClass._substituteInstructorId, imageView_trainerPhoto);
                            else
                                loadBitmap(aerobicClass.getInstructorId(), imageView_trainerPhoto);
                        }
                        else if(reservation.instructorId > 0)
                            loadBitmap(reservation.instructorId, imageView_trainerPhoto);
                        break;
                    case 1:
                        resName = reservation.className;
                        textHTML = reservation.instructorName + " - " + reservation.clubName;
                        imageView_trainerPhoto.setVisibility(View.VISIBLE);
                        loadBitmap(reservation.instructorId, imageView_trainerPhoto);
                        break;
                    case 2:
                        // For court bookings this also replaces the Modify listener with one that
                        // opens the court edit dialog, so the button edits the court reservation
                        // rather than using the class dialog.
                        resNameAndLocation = reservation.clubName;
                        imageView_trainerPhoto.setImageResource(R.drawable.amen_rballcourt);
                        if(btnModify != null) {
                            btnModify.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    FragmentManager fm = activity.getSupportFragmentManager();
                                    ReserveCTEditDialog changeClassDialog = ReserveCTEditDialog.newInstance(reservation);
                                    changeClassDialog.setOnChangeListener(new ReserveCTEditDialog.OnChangeListener() {
                                        @Override
                                        public void onChange() {
                                            showUpComingReservation();
                                        }
                                    });
                                    changeClassDialog.show(fm, null);
                                }
                            });
                        }
                        resName = "Racquetball Court";
                        break;
                }


                if(AccessibilityLib.adjustForLargeFont()){
                    imageView_trainerPhoto.setVisibility(GONE);
                }

                tvResName.setText(resName);
                tvResTime.setText(resDate);
                tvResNameAndLocation.setText(reservation.clubName);
                txtClassInstructor.setText(reservation.instructorName);
                if(!reservation.SpotDisplayNumber.equals("")) {
                    txtSpotDisplayNumber.setVisibility(View.VISIBLE);
                    txtSpotDisplayNumber.setText("Spot: " + reservation.SpotDisplayNumber);
                }
                else{
                    txtSpotDisplayNumber.setVisibility(GONE);
                }
                // Court reservations show the court name in the instructor text view, overwriting
                // the instructor name set just above.
                if(reservation.reservationType == 2)
                txtClassInstructor.setText(reservation.courtName);
                return;
            }
        }
        // Reached only when the list is empty or every entry is waitlisted: the empty-state block
        // shows and the reservation block and View All button hide.
        llNoUpcoming.setVisibility(View.VISIBLE);
        relUpcomingClass.setVisibility(View.GONE);
        llClasses.setVisibility(View.GONE);
        btnViewAll.setVisibility(View.GONE);
        return;
    }

    /**
     * Fills the reservation area with the first non-waitlisted reservation, then returns. It is
     * called from draw, after any edit dialog reports a change, and from the broadcast receiver,
     * so every step must reset any view state that an earlier reservation may have changed.
     */
    private void showUpComingReservation() {
        ArrayList<ReservationsDBOpenHelper.Reservation> arrayList = ReservationsDBOpenHelper.getInstance(getContext()).getReservations();

        for (int i = 0; i < arrayList.size(); i++) {
            reservation = arrayList.get(i);
            // Entries with isWaitlisted other than 0 are skipped. For example, a list of
            // [waitlisted class, booked PT] displays the PT booking.
            if (reservation.isWaitlisted == 0) {
                llClasses.setVisibility(View.VISIBLE);
                llNoUpcoming.setVisibility(View.GONE);
                relUpcomingClass.setVisibility(View.VISIBLE);


                if (reservation.isWaitlisted == 0) {
                    // Pickleball bookings read "Reserved", and every other displayed type reads
                    // "Booked".
                    if (reservation.reservationType == ScheduleType_Pickleball) {
                        tvStatus.setText("Reserved");
                    } else {
                        tvStatus.setText("Booked");
                    }
                } else
                    tvStatus.setText("Waitlisted");


                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
                db.open();

                String resName = "";
                String resDate = "";
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE- M-dd-yyyy H:mm a", Locale.US);
                AppUtil appUtil = new AppUtil();

                // These case labels use the same numbers as the ScheduleType_ fields: 1 is PT, 2
                // is court, 3 is class and 4 is pickleball. Any other type leaves resName and
                // resDate empty. The instructor line shows and the court name hides unless a case
                // says otherwise, so a refresh after a court or pickleball reservation restores them.
                txtClassInstructor.setVisibility(VISIBLE);
                tvCourtName.setVisibility(GONE);
                switch (reservation.reservationType) {
                    // The class photo prefers a substitute instructor. If the schedule row has
                    // substitute id 57, that employee's photo loads. Otherwise the schedule's
                    // regular instructor is used. When the schedule row is missing, the
                    // reservation's own instructorId is used if positive, and otherwise the
                    // previous image stays.
                    case 3:
                        resName = reservation.className;
                        resDate = Lib.formatReservationDate(reservation.reservationDate);
                        imageView_trainerPhoto.setVisibility(View.VISIBLE);

                        AerobicClass aerobicClass = GetClassSchedule(reservation.classScheduleId);
                        if (aerobicClass != null) {
                            if (aerobicClass._substituteInstructorId > 0)
                                loadBitmap(aerobicClass._substituteInstructorId, imageView_trainerPhoto);
                            else
                                loadBitmap(aerobicClass.getInstructorId(), imageView_trainerPhoto);
                        } else if (reservation.instructorId > 0)
                            loadBitmap(reservation.instructorId, imageView_trainerPhoto);
                        break;
                    // A court shows the court drawable and hides the instructor line. It also
                    // swaps in a Modify listener that opens the court edit dialog, which a later
                    // refresh keeps until another court reservation replaces it again.
                    case 2:
                        resName = reservation.className;
                        resDate = Lib.formatReservationDate(reservation.reservationDate);
                        txtClassInstructor.setVisibility(GONE);
                        imageView_trainerPhoto.setImageResource(R.drawable.amen_rballcourt);
                        if (btnModify != null) {
                            btnModify.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    FragmentManager fm = activity.getSupportFragmentManager();
                                    ReserveCTEditDialog changeClassDialog = ReserveCTEditDialog.newInstance(reservation);
                                    changeClassDialog.setOnChangeListener(new ReserveCTEditDialog.OnChangeListener() {
                                        @Override
                                        public void onChange() {
                                            showUpComingReservation();
                                        }
                                    });
                                    changeClassDialog.show(fm, null);
                                }
                            });
                        }

                        break;
                    // PT shows the trainer's photo by the reservation's instructorId.
                    case 1:
                        resName = reservation.className;
                        String timeslot = reservation.startDate;
                        resDate = Lib.formatReservationDate(reservation.reservationDate);
                        imageView_trainerPhoto.setVisibility(View.VISIBLE);
                        loadBitmap(reservation.instructorId, imageView_trainerPhoto);
                        break;
                    // Pickleball swaps the instructor line for the court name and shows the
                    // pickleball drawable.
                    case 4:
                        resName = reservation.className;
                        resDate = Lib.formatReservationDate(reservation.reservationDate);
                        imageView_trainerPhoto.setImageResource(R.drawable.amen_pickleball);
                         txtClassInstructor.setVisibility(GONE);
                        tvCourtName.setVisibility(VISIBLE);
                        tvCourtName.setText(reservation.courtName);
                        break;
                }


                // With large fonts the photo is hidden after the switch, overriding any VISIBLE a
                // case set, to leave room for the text.
                if (AccessibilityLib.adjustForLargeFont()) {
                    imageView_trainerPhoto.setVisibility(GONE);
                }

                tvResName.setText(resName);
                tvResTime.setText(resDate);
                // The club name is written for every type, and the instructor name is written even
                // when its view is hidden, so the text is current if a later refresh shows it
                // again.
                tvResNameAndLocation.setText(reservation.clubName);
                txtClassInstructor.setText(reservation.instructorName);
                // An empty spot number hides the line. A value of "12" shows "Spot: 12".
                if(!reservation.SpotDisplayNumber.equals("")) {
                    txtSpotDisplayNumber.setVisibility(View.VISIBLE);
                    txtSpotDisplayNumber.setText("Spot: " + reservation.SpotDisplayNumber);
                }
                else {
                    txtSpotDisplayNumber.setVisibility(View.GONE);
                }
                return;
            }
        }
        // Empty state when no reservation qualifies. Nothing in this method shows View All again
        // once it has been hidden here, so only a full redraw through update brings it back.
        llNoUpcoming.setVisibility(View.VISIBLE);
        relUpcomingClass.setVisibility(View.GONE);
        llClasses.setVisibility(View.GONE);
        btnViewAll.setVisibility(View.GONE);
        return;
    }

    /**
     * Loads the employee's stored photo through AppUtil and sets whatever bitmap comes back,
     * replacing the view's previous image.
     */
    public void loadBitmap(int instructorId ,ImageView imageView_trainerPhoto) {
        AppUtil appUtil = new AppUtil();
        Bitmap bitmap = appUtil.LoadEmployeePhoto(App.AppContext(), instructorId, 0);
        imageView_trainerPhoto.setImageBitmap(bitmap);
    }

    /**
     * Builds a span of start time, a dash, end time, a comma, then short weekday with short month
     * and day, using reservationDate for the start and the parsed endDate for the end. The end
     * string must match the checkFormat pattern, or the catch returns an empty string.
     */
    private String FormatBookingDate(ReservationsDBOpenHelper.Reservation _reservation) {

        SimpleDateFormat dtTmFmt = new SimpleDateFormat("h:mm a");
        SimpleDateFormat checkFormat = new SimpleDateFormat("EEEE MM-dd-yyy h:mm a", Locale.US);
        SimpleDateFormat dateFmt = new SimpleDateFormat("EEE, MMM d");
        String timeStr = "";

        try {
            Date date = checkFormat.parse(reservation.endDate);
            String endTime = dtTmFmt.format(date.getTime());
            timeStr = dtTmFmt.format(reservation.reservationDate) + " - " + endTime + ", " + dateFmt.format(reservation.reservationDate);
            return timeStr;
        } catch (Exception e) {
        }
        return timeStr;
    }

    /**
     * Turns a timestamp with a "T" separator into epoch milliseconds. The "T" becomes a space to
     * match the pattern, and the text is read as GMT. Null or non-matching input, including input
     * without the milliseconds part, returns 0.
     */
    private long parseScheduleDate(String StartDate) {
        long retValue = 0;
        SimpleDateFormat dtTmFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",  Locale.US);

        dtTmFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date parserDate = dtTmFmt.parse(StartDate.replace("T", " "));
           retValue =  parserDate.getTime();
        } catch (Exception e) {
            return retValue;
        }
        return retValue;
    }

    /**
     * Formats epoch milliseconds as a short weekday followed by two-digit month, day and year, in
     * US locale.
     */
    private String FormateDate(long val){
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MM/dd/yy", Locale.US);

       return  sdf.format(val);

    }

    /**
     * Does nothing when the tile is used for layout only. Otherwise it always asks the drawer to
     * close first, then stops if this button is already the active one, so the current screen is
     * not opened again.
     */
    private void processMessagesOnClick(){
        Intent intent;
        if(!forLayout) {
            //close drawer if open
            Intent i = new Intent();
            i.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            if (isActiveButton) {
                return;
            }
            AnalyticsLib.TrackHome("home", "messages", "");
            intent = new Intent(context, NotificationsActivity.class);
            // From the drawer, the activity starts 300 ms later on the main thread, giving the
            // drawer time to close first. Other styles start it at once.
            if(style == Style.drawer) {
                // if were coming from the drawer , we need to give it a slight delay to close the drawer.
                final Intent finalIntent = intent;
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(finalIntent);
                    }
                };
                mainHandler.postDelayed(myRunnable, 300L);
            }
            else
                context.startActivity(intent);
        }
    }

    /**
     * Opens the club database and looks up the class schedule row. Callers handle a null result as
     * "not found".
     */
    private AerobicClass GetClassSchedule(int ClassScheduleId){
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();
        return db.getClassScheduleByClassScheduleID(ClassScheduleId);
    }

    /**
     * Clears the inflated children and re-runs draw, so the greeting, message icon, reservation
     * area and receiver registration all reflect current data.
     */
    public void update() {
        removeAllViews();
        draw();
    }

    private int checkUnreadNotifications(){
        NotificationsOpenHelper nOpen = NotificationsOpenHelper.getInstance(App.AppContext());
        return nOpen.getUnreadNotificationCount();
    }

    private int checkNotifications(){
        NotificationsOpenHelper nOpen = NotificationsOpenHelper.getInstance(App.AppContext());
        return nOpen.getNotificationCount();
    }

    /**
     * Looks up the named home-page parameter for this tile's section and alternate flag, the app's
     * club brand and variant, and the given variant id, then stores the row in messageParameters.
     * draw reads that field right after this call, so the call must come before the icon block.
     */
    public void getMessageParameter(String name, int VariantId) {
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
        lib.IsUserLoggedIn(App.AppContext());

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();

        messageParameters = db.getHomePageParameter(name, parameters.sectionId, App.ClubBrandId, App.VariantId, 0,  parameters.alternate, VariantId);

        return;
    }

    private BroadcastReceiver msgReceiver;
    /**
     * Refreshes the reservation area when the RESERVATION2 action arrives. Any exception, such as
     * a null action, is swallowed so a bad broadcast cannot crash the home page.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("com.garrorex.garrorex.intent.RESERVATION2")) {
                    showUpComingReservation();
                }
            } catch (Exception ex) {

            } finally {

            }
        }
    }
}
