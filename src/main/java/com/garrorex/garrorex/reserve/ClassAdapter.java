/*
 * Binds a list of ClassSchedule entries to rows that show class name, time, instructor or
 * substitute, optional club details and a favorite toggle, and picks which reservation action the
 * row's button starts. onBindViewHolder chooses one action from the schedule's reservation,
 * waitlist, capacity and eligibility fields. A status record looked up by StatusID then overrides
 * the button's text, colour and visibility and the status message. Button taps open dialogs
 * through the hosting FragmentActivity's fragment manager, and the waitlist dialogs' success
 * callbacks change the schedule in place and call notifyDataSetChanged so the row is rebound in
 * its new state. Favorite toggles read and write stored "FavoriteClasses" and
 * "FavoriteInstructors" objects through Util, queue each change through
 * FavoritesChangeQueueManager, and send a local broadcast.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.g2.lib.G2LocationChooserFragment;
import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.ClassScheduleStatus;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows come from classList, which the adapter holds by reference. RefreshData swaps in a new list,
 * and getClassList hands back the same list object, not a copy.
 */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.Viewholder> {

    private Context context;
    private ArrayList<ClassSchedule> classList;
    private LayoutInflater inflater;
    private OnFavoriteClickListener onFavoriteClickListener;
    //we need to know the selected date for find class adapter
    private String strDateSelected;
    /**
     * The same object as context, cast once in the constructor. It supplies the support fragment
     * manager for every dialog and the resources for toast texts.
     */
    FragmentActivity activity;
    /**
     * FavoritesUpdated is set to true each time a row's favorite icon is tapped.
     */
    boolean InstructorFavoritesUpdated,FavoritesUpdated;
    /**
     * Club name, address and distance are shown only when this is true and App.ClubBrandId is not
     * 5.
     */
    boolean ShowClubInfo=false;
    ClassSchedule c ;
    /**
     * Holds the spot chooser most recently opened from any row. Its save and cancel callbacks and
     * the reservation dialog's onDone hide whatever this points to at that moment, so opening a
     * chooser from another row replaces the reference.
     */
    G2LocationChooserFragment locationChooserFragment;
    Util util;

    public void setOnFavoriteClickListener(OnFavoriteClickListener onFavoriteClickListener) {
        this.onFavoriteClickListener = onFavoriteClickListener;
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick();
    }

    /**
     * When true, binding hides the reserve button and no-reserve text. It also skips the
     * instructor/substitute block and the status block, and the value is forwarded to the
     * description activity.
     */
    boolean FromClubDB=false;
    /**
     * The context must be a FragmentActivity, because the cast below throws ClassCastException
     * otherwise. The list is stored as given, so later changes to it show up after a notify call.
     */
    public ClassAdapter(Context context, ArrayList<ClassSchedule> classList,String strDateSelected,boolean FromClubDB,boolean ShowClubInfo) {
        this.context = context;
        this.classList = classList;
        this.strDateSelected =strDateSelected;
        this.activity= (FragmentActivity) context;
        this.FromClubDB=FromClubDB;
        util=new Util();
        this.ShowClubInfo=ShowClubInfo;
    }

    /**
     * Changing this does not notify the adapter, so rows keep their old binding until they are
     * rebound.
     */
    public void setFromClubDB(boolean newValue){
        FromClubDB=newValue;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context. Passing false keeps the inflated row
        // unattached, which RecyclerView requires because it attaches rows itself.
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clubstudio_bookclass_row, parent, false);
        Viewholder viewholder = new Viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        try {

            View view = holder.itemView;

            // A throwaway TextView supplies the default text colour. Rows that are not
            // substitutions reset to it, because recycled holders may still carry the substitute
            // colour.
            TextView temp = new TextView(context);
            int orgColor = temp.getCurrentTextColor();
            int SUB_color = context.getResources().getColor(R.color.laf_class_substitude);
            Calendar cal = Calendar.getInstance();

          // The click listeners below capture this row's schedule and class, so each tap acts on
          // the item bound at this position.
          ClassSchedule c = classList.get(position);
          AerobicClass ac = c.aerobicClass;

            //bind values
          holder.ClassName.setText(ac.getClassName());
          holder.ClassTime.setText(Lib.FormatshortTime(ac.getStartTimeYYMMDD()));
          holder.TrainerName.setText(ac.getIntructorName());

            // A positive substitute instructor id shows the substitute's photo. Otherwise the
            // regular instructor's photo is used.
            if (ac._substituteInstructorId>0){
                //load the photo here
                loadBitmap( ac._substituteInstructorId,holder.TrainerPhoto);
            }else {
              //load the photo here
                loadBitmap(ac.getInstructorId(),holder.TrainerPhoto);
            }

            // The start time is passed through Lib.convertUTCtoLocalTime and then compared with
            // the current time. Only classes that have not started yet get a reservation action.
            long classstartTM = c.aerobicClass.getStartTm();
            long tmval=Lib.convertUTCtoLocalTime(classstartTM);
            final Date date= new Date(tmval);
            long classTm =0;
            classTm=date.getTime();

            // Holders are recycled, so the old listener is cleared first. Branches below that set
            // no listener (cancelled, not eligible) must not keep the previous row's action.
            holder.btnReserve.setOnClickListener(null);
            // The first matching branch wins, so order matters. A cancelled class with a
            // reservation id only takes the cancelled branch, and a pending reservation is checked
            // before a confirmed one. A class that started a minute ago takes the final else and
            // hides both controls.
            if(!FromClubDB && c.IsDisplayStatus && classTm > cal.getTimeInMillis()){
                // For a cancelled class the button's visibility is not set here. The no-reserve
                // text is shown only when ClubBrandId is 5.
                if(c.IsClassCanceled){
                    if(App.ClubBrandId == 5){
                        holder.txtNoReserve.setVisibility(View.VISIBLE);
                    }
                }else if(c.PendingClassReservationID > 0){
                    holder.btnReserve.setVisibility(View.VISIBLE);
                    holder.txtNoReserve.setVisibility(View.GONE);
                    holder.btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WaitlistClick(c);
                        }
                    });
                }else if(c.ClassReservationID > 0){
                    //Member Can Cancel
                    holder.btnReserve.setVisibility(View.VISIBLE);
                    holder.txtNoReserve.setVisibility(View.GONE);
                    //Cancel/Update Reservation
                    holder.btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ModifyClass2(c,ac.getStartTm());
                        }
                    });
                }else if(c.ClassWaitListID > 0 && !c.IsPending){
                    //Remove From Wait List
                    holder.btnReserve.setVisibility(View.VISIBLE);
                    holder.txtNoReserve.setVisibility(View.GONE);
                    holder.btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RemoveFromToWaitList(strDateSelected,Integer.valueOf(ac.getClubID()),c);
                        }
                    });
                }else if(!c.IsCanReserve){
                    //Not eligible to reserve
                    holder.btnReserve.setVisibility(View.GONE);
                    if(App.ClubBrandId == 5){
                        holder.txtNoReserve.setVisibility(View.VISIBLE);
                    }
				}else if(c.ClassWaitListID <= 0 && c.AvailableCapacity <= 0 && c.IsCanReserve && c.ClassReservationID ==0){
                    //Put On Wait list
                    holder.btnReserve.setVisibility(View.VISIBLE);
                    holder.txtNoReserve.setVisibility(View.GONE);
                    holder.btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddToWaitList(strDateSelected,Integer.valueOf(ac.getClubID()),c);
                        }
                    });
                }else if(c.ClassReservationID == 0 && !c.IsOnWaitList && c.IsCanReserve && c.AvailableCapacity > 0){
                    //Normal Reserve Time
                    holder.btnReserve.setVisibility(View.VISIBLE);
                    holder.txtNoReserve.setVisibility(View.GONE);
                    holder.btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Classes with a room template first show a spot chooser. Choosing a
                            // spot opens the reservation dialog with that spot's id and value.
                            // Without a template, the dialog opens directly with id 0 and an empty
                            // spot.
                            if(c.RoomTemplateID > 0){
                                locationChooserFragment = G2LocationChooserFragment.newInstance(c.CLASS_SCHEDULES_ID, c.aerobicClass.getStartTm());
                                // 1. when a spot is chosen, the reservation window will appear
                                locationChooserFragment.show((FragmentActivity) context, true, "Pick A Spot");
                                locationChooserFragment.setOnSelect(new G2LocationChooserFragment.OnSelect() {
                                    @Override
                                    public void onSelect(int spotLocationId, String spotValue) {

                                       ReserveClick(ac,spotLocationId,spotValue);

                                    }
                                });
                                // 2. if reserve button was clicked
                                locationChooserFragment.setOnSave(new G2LocationChooserFragment.OnSave() {
                                    @Override
                                    public void onSave(int spotId, String spot) {
                                        locationChooserFragment.hide();
                                    }
                                });
                                // 3. if cancel button was clicked
                                locationChooserFragment.setOnCancel(new G2LocationChooserFragment.OnCancel() {
                                    @Override
                                    public void onCancel() {
                                        locationChooserFragment.hide();
                                    }
                                });
                            }else{
                                ReserveClick(ac,0,"");
                            }

                        }
                    });
				}
             }else{
                holder.txtNoReserve.setVisibility(View.GONE);
                holder.btnReserve.setVisibility(View.GONE);
            }



            // Instructor and substitute labels are set only for classes that are not cancelled and
            // not from the club DB.
            if(!c.IsClassCanceled){
                if (!FromClubDB) {
                String TrainerName=ac.getIntructorName();
                    if (TrainerName == null) TrainerName = "";
                    // A null instructor name is treated as empty, and an empty name hides the
                    // trainer label instead of showing a blank line.
                    if (TrainerName.length() > 0) {
                        holder.TrainerName.setVisibility(View.VISIBLE);
                        holder.TrainerName.setText(TrainerName);
                    } else {
                        holder.TrainerName.setVisibility(View.GONE);
                    }
                    String SubInstructorName = "";
                    int SubClassId = 0;
                    if (!FromClubDB) {

                        //we have Substitute info...
                        if (c.SubstituteClassId > 0 || c.SubstituteInstructorId > 0) {
                            SubClassId = c.SubstituteClassId;
                            String SubInsName = c.SubstituteInstructorName;
                            if(SubInsName != null && !SubInsName.equals("")){
                                SubInstructorName = "SUB - " + SubInsName;
                            }else{
                                SubInstructorName = "TBD";
                            }
                        }
                    } else {
                        //we have Substitute info...
                        if (ac._substituteClassId > 0 || ac._substituteInstructorId > 0) {
                            SubClassId = ac._substituteClassId;
                            SubInstructorName = ac.getSubstitute();
                            if (SubInstructorName.length() == 0 || SubInstructorName == null)
                                SubInstructorName = ac.getIntructorName();
                        }
                    }

                    // Only a substitute class id switches to substitute colours. An
                    // instructor-only substitution (class id 0, instructor id set) takes the else
                    // branch, which keeps the normal colours but still shows its SUB label.
                    if (SubClassId > 0) {
                        //Yes this class is substitution
                       holder.ClassName.setTextColor(SUB_color);
                        // The substitute class name is taken from the class when it is non-empty.
                        // Otherwise it is looked up by id in the club DB, and the id is stored
                        // back on the class object.
                        if (ac._substituteClassName.length() > 0) {
                            holder.ClassName.setText(ac._substituteClassName);
                        } else {
                            ClubDBOpenHelper DB = ClubDBOpenHelper.getInstance(context);
                            ClassInfo ci = DB.getClassByClassID(SubClassId);
                            holder.ClassName.setText(ci._name);
                            ac._substituteClassId = SubClassId;
                        }
                       holder.TrainerName.setTextColor(SUB_color);
                       holder.TrainerName.setText(ac.getClassSubstitutionMessage());
                       holder.SubstituteName.setVisibility(View.VISIBLE);
                       holder.SubstituteName.setText(SubInstructorName);
                    } else {
                       // Colours are restored explicitly, because this holder may previously have
                       // shown a substitution.
                       holder.ClassName.setTextColor(orgColor);
                       holder.TrainerName.setTextColor(orgColor);
                        if (SubInstructorName.length() > 0) {
                           holder.SubstituteName.setText(SubInstructorName);
                           holder.SubstituteName.setVisibility(View.VISIBLE);
                        } else {
                           holder.SubstituteName.setVisibility(View.GONE);
                        }
                    }

                }
            }

           // The extras carry the class, the schedule, the club-DB flag and the selected date.
           // Passing the two objects through putExtra needs them to be Serializable or Parcelable.
           holder.llClassInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FindClassDescriptionActivity.class);
                    intent.putExtra("classDetail", ac);
                    intent.putExtra("classSchedule", c);
                    intent.putExtra("fromClubDB", FromClubDB);
                    intent.putExtra("dateSelected", strDateSelected);
                    context.startActivity(intent);
                }
            });

            // Club details are hidden when ClubBrandId is 5 or the caller disabled them. Only the
            // name and address views are made visible in the other branch.
            if (App.ClubBrandId == 5 || !ShowClubInfo) {
               holder.txtClubName.setVisibility(View.GONE);
               holder.txtDistance.setVisibility(View.GONE);
               holder.txtClubAddress.setVisibility(View.GONE);
            } else {
               holder.txtClubName.setVisibility(View.VISIBLE);
               holder.txtClubAddress.setVisibility(View.VISIBLE);
               holder.txtClubName.setText(c.aerobicClass.getclubname());
               holder.txtClubAddress.setText(c.aerobicClass.getclubAddress());

                // Distances of 9.95 and above use the rounded text, for example 12.37. Smaller
                // ones such as 4.2 use the regular text.
                if (c.aerobicClass.getDistance() >= 9.95) {
                   holder.txtDistance.setText(c.aerobicClass.getDistanceTextRounded());
                } else {
                   holder.txtDistance.setText(c.aerobicClass.getDistanceText());
                }
            }



            // Login state is checked on every bind, so a change in login shows up as soon as rows
            // are rebound.
            boolean LoggedIn = new com.garrorex.api.Lib().IsUserLoggedIn(context);
            if(LoggedIn){
                // Logged-in users see the favorite toggle in place of the trainer photo. The tag
                // holds the class so the listener reads it from the tapped view.
                if(App.ClubBrandId != 5){

                   holder.TrainerPhoto.setVisibility(View.GONE);
                   holder.imageView_AddFavorite.setVisibility(View.VISIBLE);

                   holder.imageView_AddFavorite.setTag(ac);
                   holder.imageView_AddFavorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AerobicClass ac = (AerobicClass) view.getTag();
                            AddToFavorites(ac, (ImageView) view);
                             FavoritesUpdated = true;
                           }
                    });

                        // Stored favorites are read on every bind, and a missing store is treated
                        // as empty, so every icon shows off. The match uses club, class, day and
                        // hours built by CreateFavoriteClass, the same key that AddToFavorites
                        // saves.
                        FavoriteClasses3 ObjFavoriteClasses = FavoriteClasses3.from(util.LoadObject(context,"FavoriteClasses"));
                        FavoriteClasses3 searchClass2 = ObjFavoriteClasses == null ?  new FavoriteClasses3() : ObjFavoriteClasses;

                        FavoriteClass2 fc = CreateFavoriteClass(ac);
                        if (searchClass2.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)) {
                            holder.imageView_AddFavorite.setImageResource(R.drawable.favorite_on);
                           holder.imageView_AddFavorite.setContentDescription("Remove from Favorites");
                        }else{
                            holder.imageView_AddFavorite.setImageResource(R.drawable.favorite_off);
                           holder.imageView_AddFavorite.setContentDescription("Add to Favorites");
                        }
                  holder.imageView_Favorite.setVisibility(View.GONE);
                }else if(App.ClubBrandId == 5){
                   holder.imageView_AddFavorite.setVisibility(View.GONE);
                   holder.imageView_Favorite.setVisibility(View.GONE);
                }
            }else{
               holder.imageView_AddFavorite.setVisibility(View.GONE);
               holder.imageView_Favorite.setVisibility(View.GONE);

               holder.TrainerPhoto.setVisibility(View.VISIBLE);
            }



            // Runs after the action branches, so its visibility settings take precedence. For
            // example, an ineligible row whose status allows interaction gets its button shown
            // again, with the status's text.
            if(!FromClubDB){
               holder.txtExtraInfo.setText(c.ExtraInfo);
                ClassScheduleStatus cstatus = GetClassStatus(c.StatusID);
               holder.txtNoReserve.setText(cstatus.MessageText);
                // A non-empty message always shows the no-reserve text. An empty one leaves the
                // visibility chosen earlier.
                if(!cstatus.MessageText.equals("")){
                   holder.txtNoReserve.setVisibility(View.VISIBLE);
                }
               holder.txtStatus.setText(cstatus.TextIndicator);
               holder.btnReserve.setText(cstatus.ButtonText);

                if(cstatus.UserInteractionEnable == 0){
                   holder.txtExtraInfo.setVisibility(View.GONE);
					holder.btnReserve.setVisibility(View.GONE);
                }else{
                   holder.txtExtraInfo.setVisibility(View.VISIBLE);
                   holder.btnReserve.setVisibility(View.VISIBLE);
                    // The colour may come with or without a leading '#'. "FF0000" becomes
                    // "#FF0000", and Color.parseColor throws IllegalArgumentException for text it
                    // cannot read.
                    if(!cstatus.TextColor.isEmpty()){
                        if(cstatus.TextColor.contains("#")){
                           holder.btnReserve.setTextColor(Color.parseColor(cstatus.TextColor));
						}else {
                           holder.btnReserve.setTextColor(Color.parseColor("#" + cstatus.TextColor));
                        }
                    }
                }
           }
        }catch (Exception ex){}
    }

    /**
     * Looks up the status record for a status id through the shared ClubDBOpenHelper instance.
     * Called once per bound row that is not from the club DB.
     */
    private ClassScheduleStatus GetClassStatus(int StatusID){
        ClubDBOpenHelper DB = ClubDBOpenHelper.getInstance(context);
        ClassScheduleStatus result = DB.GetClassStatus(StatusID);
        DB.open();
        return result;
    }

    /**
     * Toggles one instructor favorite. Present instructors are removed with action "D", absent
     * ones are added with "A", and a missing store starts a new one. The result is then saved,
     * queued, the favorites update service is started, and every row is redrawn.
     */
    private void AddFavoritesInstructor(int InstructorID, ImageView image_AddToFavorites){

        AnalyticsLib.TrackScreenEvent("ClassDetails_AddClasstoFavorites");
        FavoriteInstructors2 Instructors =(FavoriteInstructors2)util.LoadObject(context,"FavoriteInstructors");
        FavoritesChangeQueueManager QueueManager = new FavoritesChangeQueueManager();

        String Action="A";
        if(Instructors != null){
            if(Instructors.containsId(InstructorID)){
                Instructors.removeFavorite(InstructorID);
                image_AddToFavorites.setImageResource(R.drawable.favorite_instructor_unselected);
                Toast.makeText(context, activity.getResources().getString(R.string.favorites_InstructorRemoved), Toast.LENGTH_SHORT).show();
                Action="D";
            }else{
                FavoriteInstructor2 instrutor = new FavoriteInstructor2();
                instrutor.InstructorId =InstructorID;
                Instructors.add(instrutor);
                image_AddToFavorites.setImageResource(R.drawable.favorite_instructor_selected);
                Toast.makeText(context, activity.getResources().getString(R.string.favorites_InstructorAdded), Toast.LENGTH_SHORT).show();
            }
        }else{
            Instructors =new FavoriteInstructors2();
            FavoriteInstructor2 instrutor = new FavoriteInstructor2();
            instrutor.InstructorId =InstructorID;
            Instructors.add(instrutor);
            image_AddToFavorites.setImageResource(R.drawable.favorite_on);
            Toast.makeText(context, activity.getResources().getString(R.string.favorites_InstructorAdded), Toast.LENGTH_SHORT).show();
        }

            util.SaveObject(context,"FavoriteInstructors",Instructors);
            QueueManager.Add(Action,new FavoriteInstructor2(InstructorID));
            ServiceUtil.UpdateFavoritesService(false);
            this.notifyDataSetChanged();

    }

    /**
     * Builds the key used to decide whether a row is a favorite. A substitute class uses the
     * substitute's class id in place of the regular one. If getFullStartTime throws, ClassHours
     * keeps whatever FavoriteClass2 set.
     */
    private FavoriteClass2 CreateFavoriteClass(AerobicClass ac){

        int ClassID=0,ClassSubstituteid=0;
        ClassID = ac.getClassID();
        if(ac.isSubstituteClass()){
            ClassSubstituteid=ac.getClassSubstituteId();
            ClassID = ClassSubstituteid;
        }
        FavoriteClass2 fc = new FavoriteClass2(ac.getClubID(),String.valueOf(ClassID));
        fc.ClassDay = ac.getDayId();

        try {
            fc.ClassHours = ac.getFullStartTime();
        }catch (Exception ex){}
        return  fc;
    }

    /**
     * Toggles a class favorite using the same key as CreateFavoriteClass. Adding also adds the
     * instructor, or the substitute instructor when one is set, if not already a favorite.
     * Removing a class leaves the instructor favorite in place.
     */
    void AddToFavorites(AerobicClass ac, ImageView image_AddToFavorites){

        AnalyticsLib.TrackScreenEvent("FindClass_AddClasstoFavorites");
        int ClassID=0,ClassSubstituteid=0;
        ClassID = ac.getClassID();
        if(ac.isSubstituteClass()){
            ClassSubstituteid=ac.getClassSubstituteId();
            ClassID = ClassSubstituteid;
        }
        FavoriteClass2 fc = new FavoriteClass2(ac.getClubID(),String.valueOf(ClassID));
        fc.ClassDay = ac.getDayId();

        try {
            fc.ClassHours = ac.getFullStartTime();
        }catch (Exception ex){}

        FavoriteInstructors2 Instructors =(FavoriteInstructors2)util.LoadObject(context,"FavoriteInstructors");
        // A missing instructor store starts as an empty one, so the containsId test below has
        // something to check.
        Instructors = (Instructors == null ? new FavoriteInstructors2() : Instructors);
        boolean AddRemoveInstructor=false;
        int InstructorID = ac.getInstructorId();

        if(ac.isSubstituteClass() && ac._substituteInstructorId > 0)
            InstructorID = ac._substituteInstructorId;

        FavoriteInstructor2 instrutor = new FavoriteInstructor2(InstructorID);
        boolean AddRemoveClasses=false;
        FavoriteClasses3 ObjFavoriteClasses = FavoriteClasses3.from(util.LoadObject(context,"FavoriteClasses"));
        ObjFavoriteClasses = (ObjFavoriteClasses == null ? new FavoriteClasses3() : ObjFavoriteClasses);
        //See if this is already a favorite
        if(ObjFavoriteClasses.containsId(fc.ClubId,fc.ClassId,fc.ClassDay,fc.ClassHours)){
            AddRemoveClasses=false;
            AnalyticsLib.TrackHome(App.AppContext().getResources().getString(R.string.event_src_findclass), "byType", "schedule_favoriteClass");
            ObjFavoriteClasses.removeFavorite(fc.ClubId,fc.ClassId,fc.ClassDay,fc.ClassHours);
            util.SaveObject(App.AppContext(),"FavoriteClasses",ObjFavoriteClasses);
            image_AddToFavorites.setImageResource(R.drawable.favorite_off);
            Toast.makeText(context, activity.getResources().getString(R.string.favorites_ClassRemoved), Toast.LENGTH_SHORT).show();
        }else{
            AddRemoveClasses=true;
            AnalyticsLib.TrackHome(App.AppContext().getResources().getString(R.string.event_src_findclass), "byType", "schedule_favoriteClass");
            ObjFavoriteClasses.add(fc);
            util.SaveObject(App.AppContext(),"FavoriteClasses",ObjFavoriteClasses);
            image_AddToFavorites.setImageResource(R.drawable.favorite_on);
            //See if instructor exist..if they do not add
            if(!Instructors.containsId(InstructorID)){
                Instructors.add(instrutor);
                AddRemoveInstructor=true;
                util.SaveObject(context,"FavoriteInstructors",Instructors);
            }
            Toast.makeText(context,"Class and Instructor added to favorites", Toast.LENGTH_SHORT).show();
        }

            // The broadcast is sent after the stores are saved, so receivers that reload favorites
            // see the change.
            SendBroadcast();
        FavoritesChangeQueueManager QueueManager = new FavoritesChangeQueueManager();
        // The queue gets "A" or "D" for the class. The instructor gets an "A" entry only when it
        // was newly added here.
        if(AddRemoveClasses) QueueManager.Add("A", fc); else QueueManager.Add("D", fc);
        if(AddRemoveInstructor) QueueManager.Add("A", instrutor);




    }

    /**
     * Uses LocalBroadcastManager, so only receivers registered in this process for this action
     * string receive it.
     */
    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.garrorex.garrorex.UpdateFavorite");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Opens the waitlist confirmation dialog for the schedule and the adapter's selected date.
     */
    private void WaitlistClick(ClassSchedule classSchedule) {

        FragmentManager manager = activity.getSupportFragmentManager();
        WaitlistConfirmDialog dialog = WaitlistConfirmDialog.newInstance(classSchedule,strDateSelected);
        dialog.show(manager,null);
    }

    /**
     * Opens the reservation dialog with the chosen spot, which is id 0 and an empty string when
     * there is no room template. When the dialog finishes, it hides the shared spot chooser if one
     * was ever opened.
     */
    private void ReserveClick(AerobicClass ac, int RoomTemplateAreaLocationID, String selectedSpot) {

        FragmentManager manager = activity.getSupportFragmentManager();

        ClassReservationDialog dialog = ClassReservationDialog.newInstance(ac,true,null,selectedSpot,RoomTemplateAreaLocationID);
        dialog.setOnDone(new ClassReservationDialog.OnDone() {
            @Override
            public void onDone() {
                // no spot chooser is shown for classes without a room template
                if (locationChooserFragment != null) {
                    locationChooserFragment.hide();
                }
            }
        });
        dialog.show(manager,null);
    }

    /**
     * Loads the stored reservation for the schedule's reservation id. If none is stored, it builds
     * one from the schedule and the club's DB row, then shows the edit dialog for it.
     */
    private void ModifyClass2(ClassSchedule cSchedule, long startTm)
    {
        int ClassReservationID = cSchedule.ClassReservationID;
        ReservationsDBOpenHelper DB = ReservationsDBOpenHelper.getInstance(context);

        com.garrorex.app.ReservationsDBOpenHelper.Reservation r = DB.getReservationByReservationID(ClassReservationID);


        //create a reservation object when none is stored
        if (r == null) {
            // Both formatters use UTC with US English names. startDate holds weekday,
            // month-day-year and 12-hour time, and startTime holds only the 12-hour time.
            SimpleDateFormat simpleformat = new SimpleDateFormat("EEEE M-dd-yyyy h:mm a", Locale.US);
            SimpleDateFormat simpleformat2 = new SimpleDateFormat("h:mm a", Locale.US);
            simpleformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            simpleformat2.setTimeZone(TimeZone.getTimeZone("UTC"));

            ClubDBOpenHelper DB2 = ClubDBOpenHelper.getInstance(App.AppContext());
            // The club id is stored as text on the class, so it is parsed here and again below. A
            // non-numeric id throws NumberFormatException before any dialog opens.
            Club clubInfo = DB2.getClubByClubID(Integer.parseInt(cSchedule.aerobicClass.getClubID()));


            com.garrorex.app.ReservationsDBOpenHelper.Reservation reservation = DB.newReservationObject();
            reservation.classScheduleId = cSchedule.CLASS_SCHEDULES_ID;
            reservation.reservationId = cSchedule.ClassReservationID;
            reservation.clubId = Integer.parseInt(cSchedule.aerobicClass.getClubID());
            reservation.classId = cSchedule.aerobicClass.getClassID();
            reservation.clubName = cSchedule.aerobicClass.getclubname();
            reservation.clubAddress = cSchedule.aerobicClass.getclubAddress();
            reservation.clubCity = clubInfo.getCity();
            reservation.clubState = clubInfo.getState();
            reservation.clubZip = clubInfo.getZipCode();
            reservation.ClassCategoryID = cSchedule.aerobicClass.getClassCategoryId();
            reservation.clubLatitude = clubInfo.getLatitude();
            reservation.clubLongitude = clubInfo.getLongitude();
            reservation.className = cSchedule.aerobicClass.getClassName();
            final Date date= new Date(cSchedule.aerobicClass.getStartTm());
            reservation.reservationDate = date.getTime();
            reservation.duration = cSchedule.aerobicClass.getDuration();
            reservation.TrainingAppointmentID = cSchedule.TrainerAppointmentID;

            // Each formatting step has its own try so that one failure still lets the others run.
            // Failures are only logged, and that field keeps its default.
            try {
                reservation.startDate = simpleformat.format(date);
            } catch (Exception ex) {
                String txt = ex.getMessage();
                Log.d("la", txt);
            }
            try {
                reservation.startTime = simpleformat2.format(date);
            } catch (Exception ex) {
                String txt = ex.getMessage();
                Log.d("la", txt);
            }
            try {
                // reservationDate is replaced by the time parsed back from startDate. If parsing
                // fails, it keeps the raw start time assigned above.
                Date startDate = new SimpleDateFormat("EEEE M-dd-yyyy h:mm a", Locale.US).parse(reservation.startDate);
                reservation.reservationDate = startDate.getTime();
            }catch (Exception ex){
                String txt = ex.getMessage();
                Log.d("la", txt);
            }


            // The boolean waitlist flag is stored as 1 or 0.
            reservation.isWaitlisted = (cSchedule.IsOnWaitList == true ? 1 : 0);
            reservation.WaitlistID = cSchedule.ClassWaitListID;
            r = reservation;

        }

        // The reservations DB is closed before the dialog opens. After the fallback above, r is
        // set on every path that reaches here.
        DB.close();
        if(r != null){
            FragmentManager manager = activity.getSupportFragmentManager();
            ReserveClassEditDialog dialog = ReserveClassEditDialog.newInstance(r);
            dialog.show(manager,null);
        }
    }

    /**
     * Opens the edit dialog for a stored reservation, if one exists. On change it shows a
     * cancellation toast and re-downloads the schedule for that club and the selected date.
     */
    private void ModifyClass(int ClassReservationID){
        ReservationsDBOpenHelper DB = ReservationsDBOpenHelper.getInstance(context);

        final com.garrorex.app.ReservationsDBOpenHelper.Reservation r = DB.getReservationByReservationID(ClassReservationID);
        DB.close();
        if(r != null){
            FragmentManager manager = activity.getSupportFragmentManager();
            ReserveClassEditDialog dialog = ReserveClassEditDialog.newInstance(r);
            dialog.setOnChangeListener(new ReserveClassEditDialog.OnChangeListener() {
                    @Override
                    public void onChange() {

                        Toast.makeText(context, "Class reservation has been canceled", Toast.LENGTH_SHORT).show();
                        ServiceUtil.DownloadClassSchedule(r.clubId,strDateSelected);
                    }
                });
             dialog.show(manager,null);
        }
    }


    @Override
    public int getItemCount() {
        return classList.size();
    }

    public ArrayList<ClassSchedule> getClassList() {
        return classList;
    }

    /**
     * Replaces the list reference and redraws every row. Position-specific notifications are not
     * used.
     */
    public void RefreshData(ArrayList<ClassSchedule> list){
        classList = list;
        notifyDataSetChanged();
    }

    /**
     * On success the schedule is updated in place: waitlist id set, IsOnWaitList true, StatusID 5.
     * After notifyDataSetChanged the row rebinds into the remove-from-waitlist branch, provided
     * IsPending is false.
     */
    private void AddToWaitList(String dateSelected, int clubId, ClassSchedule classInfo) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            AddWaitlistDialog frag = AddWaitlistDialog.newInstance(dateSelected, clubId, classInfo.aerobicClass);
            frag.setOnDone(new AddWaitlistDialog.OnDone() {
                @Override
                public void onDone(boolean isSuccess, int classWaitListId) {
                    if (isSuccess) {
                        classInfo.ClassWaitListID = classWaitListId;
                        classInfo.IsOnWaitList = true;
                        classInfo.StatusID = 5;
                        notifyDataSetChanged();
                }
            }
        });

        frag.show(fragmentManager, null);
    }

    /**
     * On success the waitlist id is reset to 0, IsOnWaitList to false and StatusID to 6. On rebind
     * the row falls to the waitlist or reserve branch depending on AvailableCapacity.
     */
    private void RemoveFromToWaitList(String dateSelected, int clubId, ClassSchedule classInfo) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            RemoveFromWaitlistDialog frag = RemoveFromWaitlistDialog.newInstance(dateSelected, clubId, classInfo);
            frag.setOnDone(new RemoveFromWaitlistDialog.OnDone() {
                @Override
                public void onDone(boolean isSuccess) {
                    if (isSuccess) {
                        classInfo.ClassWaitListID = 0;
                        classInfo.IsOnWaitList = false;
                        classInfo.StatusID=6;
                        notifyDataSetChanged();
                    }
                }
            });

            frag.show(fragmentManager, null);
    }

    /**
     * Called during binding on the calling thread. The image view is set to whatever bitmap
     * AppUtil.LoadEmployeePhoto returns for the id, with 0 as its third argument.
     */
    public void loadBitmap(int EmployeeID,ImageView imageView) {

        AppUtil util =new AppUtil();
        Bitmap bm = util.LoadEmployeePhoto(
                context,
                EmployeeID,
                0
        );
        imageView.setImageBitmap(bm);

    }


    /**
     * Looks up each row view once, when the row is inflated, so binding does not repeat
     * findViewById. Each id must exist in clubstudio_bookclass_row, or that field stays null.
     */
    static class Viewholder extends RecyclerView.ViewHolder{
        private ImageView TrainerPhoto;
        private TextView TrainerName;
        private TextView ClassTime, ClassName;
        private TextView SubstituteName;
        private LinearLayout llClassInfo;
        private TextView txtClubName;
        private TextView txtClubAddress;
        private TextView txtDistance;
        private TextView txtExtraInfo;
        private ImageView imageView_AddFavorite;
        private ImageView imageView_Favorite;
        private TextView txtNoReserve;
        private TextView txtStatus;
        private Button btnReserve;

        public Viewholder(View itemView) {
            super(itemView);
            TrainerPhoto = itemView.findViewById(R.id.imageView_trainerPhoto);
            TrainerName = itemView.findViewById(R.id.txtTrainerName);
            ClassTime = itemView.findViewById(R.id.txtClassTime);
            ClassName = itemView.findViewById(R.id.txtClassName);
            btnReserve = itemView.findViewById(R.id.btnReserve);
            SubstituteName = itemView.findViewById(R.id.txtSubstitute);
            txtNoReserve = itemView.findViewById(R.id.txtNoReserve);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            llClassInfo = itemView.findViewById(R.id.llClassInfo);
            txtClubName = itemView.findViewById(R.id.txtClubName);
            txtClubAddress = itemView.findViewById(R.id.txtClubAddress);
            txtDistance = itemView.findViewById(R.id.txtClubDistance);
            imageView_AddFavorite = itemView.findViewById(R.id.imageView_AddFavorite);
            imageView_Favorite = itemView.findViewById(R.id.imageView_Favorite);
            txtExtraInfo = itemView.findViewById(R.id.txtExtraInfo);

        }
    }
}
