/*
 * Shows one instructor's name, title, bio, photo and class schedule, with a button that toggles
 * the instructor as a favourite. The instructor id comes from the host activity's intent extra
 * "id". LoadData reads the instructor and their classes from the club database, builds a new
 * InstructorClassListAdapter and sets the favourite icon from the saved favourite instructors.
 * LoadData runs on every resume and again whenever an UpdateFavorite local broadcast arrives, such
 * as the one the adapter sends after a class toggle. A second receiver redraws the photo when the
 * photo download service reports it is done. Adding a class to the calendar passes through a
 * write-calendar permission check, whose result returns via OnPermessionPromptResult.
 */
package com.garrorex.garrorex.instructor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.Instructor;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.search.findclass.FindClassAddToCalendarDialog;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Date;

public class InstructorDetailFragment extends Fragment implements PermissionsPromptInterface{
	private ListView lvSchedule;
	private TextView txtInstructorName;
	private TextView txtInstructorTitle;
	private TextView txtInstructorBio;
	private TextView txtSubstitute;
	private ArrayList<AerobicClass> classes;
	private InstructorClassListAdapter adapter;
	private Instructor instructor;
	private ImageView imgInstructorPhoto;
	private Bitmap photo;
	private ImageView imgAddToInstructorFavorite;
	
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	
	private IntentFilter intentFilters;
	
	/**
	 * The class from the latest calendar tap, kept so it can be added once the permission prompt
	 * returns.
	 */
	AerobicClass ClassAddedToCalendar;
	PermissionsPromptInterface thisFragment;


    UpdateFavoriteBroadcastReceiver msgReceiver;
    /**
     * Tracks whether msgReceiver is registered, so onResume registers it only once and onDestroy
     * unregisters it only when needed.
     */
    boolean receiverRegistered;

    private boolean isLoggedIn = false;
    private Util util = new Util();
    private int instructorId = 0;
    LinearLayout instructorBioSection;
    private BaseActivity base;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         AnalyticsLib.TrackScreenEvent("InstructorDetails");
		 // Keeps this fragment instance, and so its fields, when the activity is recreated, for
		 // example on rotation.
		 setRetainInstance(true);
		 base=(BaseActivity) getActivity();
		 thisFragment=this;

		 // Defaults to 0 when the intent has no id extra.
		 instructorId = getActivity().getIntent().getIntExtra("id",0);
        isLoggedIn = new Lib().IsUserLoggedIn(getActivity());

        filter = new IntentFilter("com.garrorex.DownloadEmployeePhotoService2.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        receiver = new EmployeePhotoReceiver();

        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.UpdateFavorite");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
	   View view = inflater.inflate(R.layout.instructor_detail, container, false);
	   lvSchedule = (ListView) view.findViewById(R.id.lvSchedule);
	   imgAddToInstructorFavorite = (ImageView) view.findViewById(R.id.imgAddToInstructorFavorite);
	   imgInstructorPhoto = (ImageView) view.findViewById(R.id.imgInstructorPhoto);
       txtInstructorName = (TextView) view.findViewById(R.id.txtInstructorName);
       txtInstructorTitle = (TextView) view.findViewById(R.id.txtInstructorTitle);
       txtInstructorBio= (TextView) view.findViewById(R.id.txtInstructorBio);
       instructorBioSection= (LinearLayout) view.findViewById(R.id.instructorBioSection);
       if (App.BrandId == 5) view.findViewById(R.id.instructorBioSection).setVisibility(View.GONE);
	   
	   imgAddToInstructorFavorite.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
        	   AddFavoritesInstructor();
              }
	    });
	   
	   // The favourite button is shown only to logged-in users; its image is chosen later in
	   // LoadData.
	   if (isLoggedIn) {
		   imgAddToInstructorFavorite.setVisibility(View.VISIBLE);
	   }else{
		   imgAddToInstructorFavorite.setVisibility(View.GONE);
	   }
        return view;
	 }
   
     @Override
   	 public void onResume() {
   	     super.onResume();

            // The photo receiver is registered on every resume and removed on pause. The
            // favourites receiver is registered once and kept until onDestroy, so favourite
            // changes made on other screens still arrive while this one is paused.
            try {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                        filter);
                if (msgReceiver == null ) {
                    msgReceiver = new UpdateFavoriteBroadcastReceiver();
                }
                if (!receiverRegistered ) {
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
                    receiverRegistered=true;
                }
            }catch (Exception e){}
   	     
   	     // Reloads everything on each resume so changes made elsewhere show up.
   	     LoadData();
   	  }
   
      @Override
   	  public void onPause() {
           try {
               LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
           }catch (Exception e){}
   	      super.onPause();
   	  }

      @Override
      public void onDestroy() {
           try {
               if (receiverRegistered) {
                   LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
                   receiverRegistered=false;
               }
           }catch (Exception e){}
           super.onDestroy();
      }
   
 	  private void LoadData()
	  {
		  // Any exception from the database, adapter or photo steps is swallowed, leaving views as
		  // they were already set.
		  try {
			  ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
			  // If the database cannot be opened, the header fields stay unset, but the class list
			  // is still requested.
			  if (clubDBOpenHelper.open()) {
				  instructor = clubDBOpenHelper.getInstructorInfo(instructorId);
				  if (instructor == null) {
					  // A missing instructor is replaced with a placeholder built from id 0, "TBD"
					  // and empty strings, so the field reads below have values.
					  instructor = new Instructor(0, "TBD", "", "");
				  }
				  txtInstructorBio.setText(instructor.Bio);
				  txtInstructorName.setText(instructor.Name);
				  txtInstructorTitle.setText(instructor.Title);

				  if (instructor.Bio.isEmpty()) instructorBioSection.setVisibility(View.GONE);

			  }
			  classes = clubDBOpenHelper.getInstructorClassList(instructorId);

			  // A new adapter is built on each load, which also reloads its saved favourite
			  // classes. The login state and instructor id must be copied in before setAdapter
			  // binds rows.
			  adapter = new InstructorClassListAdapter(getActivity(), classes);
			  adapter.isLoggedIn = isLoggedIn;
			  adapter.instructorId = instructorId;
			  adapter.setAddToCalendarListener(new InstructorClassListAdapter.AddToCalendarListener() {
                  // tm starts at the time the listener is created and is reset after each accepted
                  // tap. A tap is handled only after more than 1000 ms: with tm at 10000, a tap at
                  // 10600 is ignored, and one at 11200 is handled and sets tm to 11200.
                  long tm = new Date().getTime();

                  @Override
					public void AddToCalendar(AerobicClass aerobicclass) {
                      // This is stored even for ignored taps, so a later permission result uses
                      // the most recently tapped class.
                      ClassAddedToCalendar = aerobicclass;
                        //check if there is no duplicate click
                      if (tm + 1000 <  new Date().getTime()) {
                          //Marshmallow permission
                          if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                              AddClassToCalendar(aerobicclass);
                          } else {
                              ((BaseActivity) getActivity()).PromptForPermission(thisFragment, Manifest.permission.WRITE_CALENDAR, false, 0);
                          }
                          tm = new Date().getTime();
                      }
						
					}
			  });
			  
			  lvSchedule.setAdapter(adapter);
			  
              AppUtil appUtil = new AppUtil();
              // The locally saved photo is used when present; otherwise the download service is
              // started, and EmployeePhotoReceiver handles its completion broadcast.
              photo = appUtil.LoadEmployeePhoto(App.AppContext(), instructorId, 0);
			  if (photo != null) {
				  imgInstructorPhoto.setImageBitmap(photo);
			  }else{
				  ServiceUtil.DownloadEmployeePhotoService(false,instructorId,0);
			  }
		  }catch(Exception e){

           }

           // This runs outside the try, so the favourite icon is still set when a database step
           // throws.
           if (isLoggedIn) {

               // check if this is your favorite.
               FavoriteInstructors2 favoriteInstructors = (FavoriteInstructors2) util.LoadObject(getActivity(), "FavoriteInstructors");

               if (favoriteInstructors != null) {
                   if (favoriteInstructors.containsId(instructorId)) {
                       imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_on);
                       imgAddToInstructorFavorite.setContentDescription("Remove instructor from favorites");
                   } else {
                       imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_off);
                       imgAddToInstructorFavorite.setContentDescription("Add instructor to favorites");
                   }
               } else {
                   imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_off);
                   imgAddToInstructorFavorite.setContentDescription("Add instructor to favorites");
               }
           }
		}
 	  
	    /**
	     * Reloads the saved photo after the download service finishes; if the photo is still
	     * missing, the current image is left as it is.
	     */
	    public class EmployeePhotoReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.garrorex.DownloadEmployeePhotoService2.intent.RECEIVER_DONE"))
				{
				       AppUtil appUtil = new AppUtil();
			    	  photo = appUtil.LoadEmployeePhoto(App.AppContext(),  instructorId, 0);
			    	  if (photo!=null) {
			    		  imgInstructorPhoto.setImageBitmap(photo);
			    	  }
			  }
		    }
	  }

      /**
       * Reacts to UpdateFavorite broadcasts, including the adapter's own after a class toggle, by
       * running LoadData again. This rebuilds the adapter and resets the instructor icon, so both
       * the class stars and the instructor icon are redrawn.
       */
      public class UpdateFavoriteBroadcastReceiver extends BroadcastReceiver {

          @Override
          public void onReceive(Context context, Intent intent) {
              try {
                  if (intent.getAction().equals("com.garrorex.garrorex.UpdateFavorite")) {
                      LoadData();
                  }
              }catch (Exception e){}
          }
      }
   
   /**
    * Toggles the current instructor in the saved favourite instructors, creating the list when
    * none is saved. It then saves the list, queues A or D with a new FavoriteInstructor2 for this
    * id and starts the favourites update service. No UpdateFavorite broadcast is sent here, so the
    * class rows keep their state until the next load.
    */
   private void AddFavoritesInstructor()
   {
        AnalyticsLib.TrackScreenEvent("ClassDetails_AddClasstoFavorites");
       FavoriteInstructors2 favoriteInstructors = (FavoriteInstructors2) util.LoadObject(getActivity(), "FavoriteInstructors");
	   FavoritesChangeQueueManager cqm = new FavoritesChangeQueueManager();
	   String action = "A";

	   if (favoriteInstructors!=null)
	   {
		   if (favoriteInstructors.containsId(instructorId))
		   {
			   favoriteInstructors.removeFavorite(instructorId);
			   imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_off);
			   Toast.makeText(App.AppContext(), getResources().getString(R.string.favorites_InstructorRemoved), Toast.LENGTH_SHORT).show();
               action = "D";
		   }else
		   {
			   AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "selectInstructor", "favoriteInstructor");
			   FavoriteInstructor2 fi = new FavoriteInstructor2();
			   fi.InstructorId = instructorId;
			   favoriteInstructors.add(fi);
			   imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_on);
			   Toast.makeText(App.AppContext(), getResources().getString(R.string.favorites_InstructorAdded), Toast.LENGTH_SHORT).show();
		   }

	   }else
	   {
		   favoriteInstructors = new FavoriteInstructors2();
		   FavoriteInstructor2 fi = new FavoriteInstructor2();
		   fi.InstructorId = instructorId;
		   favoriteInstructors.add(fi);
		   imgAddToInstructorFavorite.setImageResource(R.drawable.favorite_on);
		   Toast.makeText(App.AppContext(), getResources().getString(R.string.favorites_InstructorAdded), Toast.LENGTH_SHORT).show();
	   }

	   util.SaveObject(getActivity(), "FavoriteInstructors", favoriteInstructors);
	   cqm.Add(action, new FavoriteInstructor2(instructorId));
	   ServiceUtil.UpdateFavoritesService(false);
   }

    /**
     * Reloads the class details from the database by club id, class id as text, day id and start
     * date, then shows the reminder dialog with them. When no match is found, no dialog is shown.
     */
    private void AddClassToCalendar(AerobicClass aerobicclass)
    {
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        aerobicclass = clubDBOpenHelper.getClassDetail(aerobicclass.getClubID(), Integer.toString(aerobicclass.getClassID()), aerobicclass.getDayId(), aerobicclass.getStartTimeYYMMDD());
        clubDBOpenHelper.close();

        if (aerobicclass!=null) {
            FindClassAddToCalendarDialog dialog = FindClassAddToCalendarDialog.newInstance(aerobicclass);
            dialog.show(getFragmentManager(), "ReminderTimeDialog");
        }
    }

    /**
     * Called after the write-calendar prompt. If permission is granted, the class stored at tap
     * time is added; if denied, nothing happens.
     */
    @Override
    public void OnPermessionPromptResult(boolean result, int requestCode) {
        if (result) {
            AddClassToCalendar(ClassAddedToCalendar);
        }
    }
}
