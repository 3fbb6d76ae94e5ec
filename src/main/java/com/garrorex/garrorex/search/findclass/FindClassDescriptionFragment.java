/*
 * Shows the detail screen for one aerobic class. The AerobicClass passed in the fragment arguments
 * names a club and a class. Every resume reloads the club, the class record and the club's class
 * listing from the club database, then fills the text fields, effort dots, a bulleted
 * what-to-bring table, a schedule list and a video thumbnail. The schedule list and the single
 * class-time block are shown one at a time, and picking a schedule row replaces ClassDetail, so
 * later favorite and calendar actions use the picked session. The thumbnail is fetched off the UI
 * thread by an AsyncTask whose post-execute step wires the tap that opens the video.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClasses;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.search.findclub.FindClubClassDescriptionAdapter;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class FindClassDescriptionFragment extends Fragment {
	
	/**
	 * tblEffort is hidden when all four effort levels are zero; tblWhatToBring is rebuilt from the
	 * class record by SetwhatToBring.
	 */
	private TableLayout tblWhatToBring, tblEffort;
	/**
	 * The expander and row-click handlers keep this block visible exactly when scheduleList is
	 * gone.
	 */
	private LinearLayout classTimeBlock;
	/**
	 * Gets its click listener only in GetThumbnail.onPostExecute, so tapping it does nothing until
	 * the thumbnail task finishes.
	 */
	private FrameLayout rlayout;
	private ScrollView scrollView;
	private TextView tvClassInformation, tvClassName, tvClassTime, tvClassLocation, tvInstructor, tvCalories, tvWhatToBringHeader;
	private ImageView imgThumbnail, imgPlayVideo, imgShowSchedule, imgAddToClassFavorite, imgAddToCalendar, imgAddToInstructorFavorite;
	
	/**
	 * Four rows of four dots, one row per effort kind; LoadData colours a prefix of each row
	 * according to that kind's level.
	 */
	private ImageView imgCardio1,imgCardio2,imgCardio3,imgCardio4,imgBalance1,imgBalance2,imgBalance3,imgBalance4
	,imgTone1,imgTone2,imgTone3,imgTone4,imgRythemic1,imgRythemic2,imgRythemic3,imgRythemic4;
	private ListView scheduleList;
	/**
	 * The database record for the class, supplying name, description, what-to-bring text and video
	 * id; the video click listener also reads it at tap time.
	 */
	private ClassInfo classSelected;
	/**
	 * Set by LoadData; AddToCalendar reads its address, so a calendar tap before a successful load
	 * throws inside AddToCalendar and ends in its failure toast.
	 */
	private Club club;
	private ArrayList<AerobicClass> classesListing;
	/**
	 * Created only when at least one matching session exists; the row-click listener reads it, and
	 * rows can only exist once it is set.
	 */
	private FindClubClassDescriptionAdapter adapter;
	/**
	 * Read once in onCreate; because the instance is retained, recreated views reuse the stored
	 * value.
	 */
	private boolean isLoggedIn = false;
	final Util util = new Util();
	final AppUtil appUtil = new AppUtil();

	/**
	 * Starts as the argument passed to newInstance and is replaced when a schedule row is picked;
	 * LoadData keys its queries on its club and class IDs.
	 */
	AerobicClass ClassDetail;
	FavoriteClasses classFavorites;
	/**
	 * Stores the class under the "classDetail" key that onCreate reads back, so the fragment must
	 * be created through this method for getArguments to be non-null.
	 */
	public static Fragment newInstance(AerobicClass ClsDetail)
	{
		Bundle args = new Bundle();
		args.putSerializable("classDetail", ClsDetail);
		Fragment fragment = new FindClassDescriptionFragment();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		App.TrackScreenEvent("ClassDetails");
		
		// The fragment object survives configuration changes, so fields such as ClassDetail keep a
		// picked session across rotation; onCreate is not rerun, but onCreateView rebinds every
		// view.
		setRetainInstance(true);
		Lib lib = new Lib();
		isLoggedIn = lib.IsUserLoggedIn(getActivity());
		
		ClassDetail = (AerobicClass)getArguments().getSerializable("classDetail");
	}
	
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
    	// attachToRoot is false because the fragment manager adds the returned view to the parent
    	// itself.
    	View rootView = inflater.inflate(
                R.layout.findclass_fragment_classdetail, parent, false);
    
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
    	scheduleList=(ListView) rootView.findViewById(R.id.ListView_schedule);
    	rlayout=(FrameLayout) rootView.findViewById(R.id.relativeLayout_PlayVideo);
    	classTimeBlock = (LinearLayout)rootView.findViewById(R.id.classTimeBlock);
    	tvClassInformation=(TextView) rootView.findViewById(R.id.tvClassInformation);
    	imgThumbnail=(ImageView) rootView.findViewById(R.id.imageView_SearchClassVideo);
    	imgPlayVideo=(ImageView) rootView.findViewById(R.id.imgPlayVideo);
    	imgShowSchedule=(ImageView) rootView.findViewById(R.id.imgShowSchedule);
    	imgAddToClassFavorite = (ImageView)rootView.findViewById(R.id.imgAddToClassFavorite);
    	
    	imgAddToCalendar = (ImageView)rootView.findViewById(R.id.imgAddToCalendar);
    	imgAddToInstructorFavorite = (ImageView)rootView.findViewById(R.id.imgAddToInstructorFavorite);
    	
    	imgCardio1=(ImageView) rootView.findViewById(R.id.imgCardio1);
		imgCardio2=(ImageView) rootView.findViewById(R.id.imgCardio2);
		imgCardio3=(ImageView) rootView.findViewById(R.id.imgCardio3);
		imgCardio4=(ImageView) rootView.findViewById(R.id.imgCardio4);
		imgBalance1=(ImageView) rootView.findViewById(R.id.imgBalance1);
		imgBalance2=(ImageView) rootView.findViewById(R.id.imgBalance2);
		imgBalance3=(ImageView) rootView.findViewById(R.id.imgBalance3);
		imgBalance4=(ImageView) rootView.findViewById(R.id.imgBalance4);
		imgTone1=(ImageView) rootView.findViewById(R.id.imgTone1);
		imgTone2=(ImageView) rootView.findViewById(R.id.imgTone2);
		imgTone3=(ImageView) rootView.findViewById(R.id.imgTone3);
		imgTone4=(ImageView) rootView.findViewById(R.id.imgTone4);
		imgRythemic1=(ImageView) rootView.findViewById(R.id.imgDance1);
		imgRythemic2=(ImageView) rootView.findViewById(R.id.imgDance2);
		imgRythemic3=(ImageView) rootView.findViewById(R.id.imgDance3);
		imgRythemic4=(ImageView) rootView.findViewById(R.id.imgDance4);
    	
		tvClassName = (TextView)rootView.findViewById(R.id.tvClassName);
		tvClassLocation = (TextView)rootView.findViewById(R.id.tvClassLocation);
		tvClassTime = (TextView)rootView.findViewById(R.id.tvClassTime);
		tvInstructor = (TextView)rootView.findViewById(R.id.tvInstructor);
		tvCalories = (TextView)rootView.findViewById(R.id.tvCalories);
		
		tvWhatToBringHeader = (TextView)rootView.findViewById(R.id.tvWhatToBringHeader);
		
		tblEffort = (TableLayout)rootView.findViewById(R.id.tblEffort);
		tblWhatToBring = (TableLayout)rootView.findViewById(R.id.tableWhatToBring);
		
		
		// mark the favorite icon if the class is already a favorite.
		classFavorites = (FavoriteClasses)util.LoadObject(getActivity(), "FavoriteClasses");
		if (classFavorites != null) 
		{
			// Favorites are keyed by club ID plus the class ID as a string, the same form passed
			// to AddFavoriteClass and RemoveFavoriteClass.
			if (classFavorites.containsId(ClassDetail.getClubID(), String.valueOf(ClassDetail.getClassID())))
				imgAddToClassFavorite.setImageResource(R.drawable.favorite_on_small);
		}
    	
        // set the ListView_schedule item click listener.
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	// Item from list is selected.
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
        		App.TrackScreenEvent("ClassDetail_ExpandSchedule");
        		// The picked row becomes the current class, then the view collapses back to the
        		// time block showing that session's instructor and time.
        		ClassDetail = adapter.getItem(position);
        		
        		// hide the ListView_schedule.
     			scheduleList.setVisibility(View.GONE);
     			// show the class time block.
     			classTimeBlock.setVisibility(View.VISIBLE);
     			
     			// set the expander icon.
     			imgShowSchedule.setImageResource(R.drawable.expander_ic_minimized);
     			
     			// set the text fields.
     			tvInstructor.setText("Instructor - " + ClassDetail.getIntructor());
         		tvClassTime.setText(ClassDetail.getLongDayTime());
        	}
        });
        
        scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the outer scroll view clears the disallow flag so it can intercept
				// again; returning false lets normal handling continue.
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
        	
        });

       scheduleList.setOnTouchListener(new View.OnTouchListener() 
       {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch on the inner list asks its ancestors to stop intercepting, so the ListView
			// scrolls itself instead of the enclosing ScrollView.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
       });
        
        // set the imgShowSchedule click listener.
        imgShowSchedule.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				
				// Toggles between the collapsed time block and the expanded schedule list,
				// swapping the expander icon to match.
				if (scheduleList.getVisibility() == View.VISIBLE)
				{
					// hide the ListView_schedule and show the class time block.
					scheduleList.setVisibility(View.GONE);
					classTimeBlock.setVisibility(View.VISIBLE);
					
					// set the expander icon.
					imgShowSchedule.setImageResource(R.drawable.expander_ic_minimized);
				}
				else
				{
					scheduleList.setVisibility(View.VISIBLE);
	     			classTimeBlock.setVisibility(View.GONE);
	     			
	     			// Sizes the list each time it is expanded; with no adapter the call returns
	     			// without changing the height.
	     			setListViewHeightBasedOnChildren(scheduleList,6);
	     			
	     			// set the expander icon.
	     			imgShowSchedule.setImageResource(R.drawable.expander_ic_maximized);
				}
			}
		});
        
        
        imgAddToClassFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				App.TrackEvent(getResources().getString(R.string.event_cat_findclass), "F_Classes(w/i f.club)", "AddtoFavClass");					
				// AddToFavorites toggles the state, so this tap either adds or removes the class.
				AddToFavorites();
				
			}
		});
        
        imgAddToCalendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				App.TrackEvent(getResources().getString(R.string.event_cat_findclass), "F_Classes(w/i f.club)", "F_Class_AddRemind");
				
				// The preferences supply the calendar id and reminder time used for the event.
				UserPreferences pref = appUtil.GetUserPreferences(getActivity());
				AddToCalendar(getActivity(), pref);
				
			}
		});
      
        // The instructor-favorite icon is hidden in both branches; only the class-favorite and
        // calendar icons depend on login.
        if (isLoggedIn)
        {
        	imgAddToClassFavorite.setVisibility(View.VISIBLE);
        	imgAddToCalendar.setVisibility(View.VISIBLE);
        	imgAddToInstructorFavorite.setVisibility(View.GONE);
        }
        else
        {
        	imgAddToClassFavorite.setVisibility(View.GONE);
        	imgAddToCalendar.setVisibility(View.GONE);
        	imgAddToInstructorFavorite.setVisibility(View.GONE);
        }
        
		return rootView;
    }
	
   
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so returning to the screen re-queries the database and starts a
		// new thumbnail download.
		LoadData();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();		
	}
	
	
	private void LoadData()
	{

		try
		{	
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String DB_PATH = App.AppContext().getFilesDir().getPath();
			// The database is initialized at the app's files directory before opening; if open
			// returns false, nothing is filled in and no message is shown.
			clubDb.initializeDatabase(DB_PATH);
			
			if (clubDb.open())
			{
		        // get the club with Club ID equal to ClubId from the database.
		        club = clubDb.getClubByClubID(ClassDetail.getClubID());
		              
	            // All three queries run before close; the views below are filled from the
	            // in-memory results after the database is closed.
	            classSelected = clubDb.getClassByClassID(ClassDetail.getClassID());
	            
	            // The whole club's listing; it is filtered below to sessions of this class.
	            classesListing = clubDb.getClassesByClubIdTimeSensitive2(ClassDetail.getClubID());
	            
	            
		        // close the database.            	
	            clubDb.close();
				
				tvClassName.setText(classSelected._name);
				tvClassLocation.setText(club.getDescription());
				tvClassTime.setText(ClassDetail.getLongDayTime());
				tvInstructor.setText("Instructor - " + ClassDetail.getIntructor());
				tvCalories.setText(ClassDetail.getCalories());
				
				// The effort table is hidden only when all four levels are zero; otherwise every
				// row is shown, even a row whose level is zero.
				if(ClassDetail.getCardioLevel()==0 && ClassDetail.getBalanceLevel()==0 && ClassDetail.getToneLevel()==0 && 
						ClassDetail.getRythemicLevel()==0)
				{
					tblEffort.setVisibility(View.GONE);
				}
				else
				{
					//Cardio
					int i = ClassDetail.getCardioLevel();
					// Thresholds 0, 25, 50 and 75 light one to four dots. For example, level 60
					// passes >0, >25 and >50 and lights three dots but not the fourth; a level of
					// 0 or less leaves the row as laid out.
					if(i>0)
					{
						imgCardio1.setImageResource(R.drawable.red_circle);
						if(i>25)
						{
							imgCardio2.setImageResource(R.drawable.red_circle);
							if(i>50)
							{
								imgCardio3.setImageResource(R.drawable.red_circle);
								if(i>75)
								{
									imgCardio4.setImageResource(R.drawable.red_circle);
								}
							}
						}
					}
					
					//Balance				
					i = ClassDetail.getBalanceLevel();
					if(i>0)
					{
						imgBalance1.setImageResource(R.drawable.blue_circle);
						if(i>25)
						{
							imgBalance2.setImageResource(R.drawable.blue_circle);
							if(i>50)
							{
								imgBalance3.setImageResource(R.drawable.blue_circle);
								if(i>75)
								{
									imgBalance4.setImageResource(R.drawable.blue_circle);
								}
							}
						}
					}
					
					//Tone			
					i = ClassDetail.getToneLevel();
					if(i>0)
					{
						imgTone1.setImageResource(R.drawable.orange_circle);
						if(i>25)
						{
							imgTone2.setImageResource(R.drawable.orange_circle);
							if(i>50)
							{
								imgTone3.setImageResource(R.drawable.orange_circle);
								if(i>75)
								{
									imgTone4.setImageResource(R.drawable.orange_circle);
								}
							}
						}
					}
					
					//Rythemic			
					i = ClassDetail.getRythemicLevel();
					if(i>0)
					{
						imgRythemic1.setImageResource(R.drawable.green_circle);
						if(i>25)
						{
							imgRythemic2.setImageResource(R.drawable.green_circle);
							if(i>50)
							{
								imgRythemic3.setImageResource(R.drawable.green_circle);
								if(i>75)
								{
									imgRythemic4.setImageResource(R.drawable.green_circle);
								}
							}
						}
					}
				}
				
				
				tvClassInformation.setText(classSelected._description);
				
				// An empty what-to-bring string hides both the header and the table; a non-empty
				// one is split into bullet rows.
				if(classSelected._whatToBring.length() <= 0)
				{
					tvWhatToBringHeader.setVisibility(View.GONE);
					tblWhatToBring.setVisibility(View.GONE);
				}
				else
				{
					SetwhatToBring(classSelected._whatToBring,tblWhatToBring);
				}
				
				// Keeps only sessions with this class ID. For example, a club listing of ten
				// sessions holding three of this class yields a three-row schedule.
				ArrayList<AerobicClass> showList = new ArrayList<AerobicClass>();
				for (AerobicClass ac : classesListing)
				{
					if (ac.getClassID() == ClassDetail.getClassID())
					{
						showList.add(ac);
					}
				}
				
				// set the adapter.
				if (showList.size() > 0)
				{
				    adapter = new FindClubClassDescriptionAdapter(getActivity(), showList, club);
				    scheduleList.setAdapter(adapter);
				}
							
				// A non-empty video id builds the thumbnail URL and starts the download; an empty
				// one hides both the thumbnail and the play overlay.
				if(classSelected._youtubeID.length() > 0)
				{
					// get the thumbnail image.
					String url = "http://img.youtube.com/vi/" + classSelected._youtubeID + "/0.jpg";
					new GetThumbnail().execute(new String[]{url});
				}
				else
				{
					imgThumbnail.setVisibility(View.GONE);
					imgPlayVideo.setVisibility(View.GONE);
				}			
			}
		}
		catch(Exception ex){}
		
	}
	
	
	
	/**
	 * Builds a calendar event from the current class: the start comes from getStartTm as a
	 * millisecond Date, and the location joins the club address and city/state with a space.
	 */
	private void AddToCalendar(Context context, UserPreferences preferences)
		{							
			App.TrackScreenEvent("ClassDetail_AddtoCalendar");
			
			try
			{
				CalendarLib cLib = new CalendarLib();
				Date scheduleDate = new Date(ClassDetail.getStartTm());
				
				int duration = ClassDetail.getDuration();
				long retval = cLib.AddAppointment(preferences.calendarId, ClassDetail.getClassName(), ClassDetail.getClassDescription(), club.getAddress() + " " + club.getCityState(), 0, scheduleDate, duration, false, preferences.calendarReminderTime, 1);
				
				// A positive value means the event was added; anything else tells the user it
				// failed.
				if (retval > 0)
				{
					Toast.makeText(context, "Reminder Set", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, "Unable to set reminder", Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e)
			{
				Toast.makeText(context, "Unable to set reminder", Toast.LENGTH_SHORT).show();
			}
		}
	
	/**
	 * Reloads the stored favorites and toggles this class: if it is already present it is removed,
	 * otherwise it is added. When nothing is stored yet, the load yields null and the class is
	 * added, with the icon and toast following each case.
	 */
	private void AddToFavorites()
	{
		App.TrackScreenEvent("ClassDetails_AddClasstoFavorites");
		FavoriteClasses classFavorites = (FavoriteClasses)util.LoadObject(getActivity(), "FavoriteClasses");
		
		if (classFavorites != null)
		{
			if (classFavorites.containsId(ClassDetail.getClubID(), String.valueOf(ClassDetail.getClassID())))
			{
				appUtil.RemoveFavoriteClass(ClassDetail.getClubID(), String.valueOf(ClassDetail.getClassID()));
				imgAddToClassFavorite.setImageResource(R.drawable.favorite_off_small);
				Toast.makeText(getActivity(), "Class removed from favorites.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				appUtil.AddFavoriteClass(ClassDetail.getClubID(), String.valueOf(ClassDetail.getClassID()));
				imgAddToClassFavorite.setImageResource(R.drawable.favorite_on_small);
				Toast.makeText(getActivity(), "Successfully added it to favorites.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			appUtil.AddFavoriteClass(ClassDetail.getClubID(), String.valueOf(ClassDetail.getClassID()));
			imgAddToClassFavorite.setImageResource(R.drawable.favorite_on_small);
			Toast.makeText(getActivity(), "Successfully added it to favorites.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * success is written in doInBackground and read in onPostExecute; AsyncTask runs these in
	 * order, so the flag is final by the time the UI step reads it.
	 */
	private class GetThumbnail extends AsyncTask<String, Void, Bitmap>
	{
		boolean success = false; 
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;		
			
			try
			{
				URL newurl = new URL(params[0]);
				// The stream is closed in the finally block even when decoding throws.
				InputStream in = newurl.openConnection().getInputStream();
				try
				{
					bitmap = BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
			    // Reached only if opening, decoding and closing all finished without an exception.
			    success = true;
			}
			catch(Exception e){ success = false; }
			
			return bitmap;
		}
		
		@Override
        protected void onPostExecute(Bitmap thumb) 
        {
			try
			{
				// A null bitmap clears the image; the thumbnail is always made visible, the play
				// overlay only on success, and the tap listener is attached either way.
				imgThumbnail.setImageBitmap(thumb);

				if (success)
					imgPlayVideo.setVisibility(View.VISIBLE);
				
				imgThumbnail.setVisibility(View.VISIBLE);
				
				
				rlayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						App.TrackScreenEvent("ClassDetails_PlayVideo");
						
						// open the video in the Youtube player.
						Intent intent = YouTubeStandalonePlayer.createVideoIntent(
						        getActivity(), getString(R.string.youtubeKey), classSelected._youtubeID);
						
						startActivity(intent);
					}

					
				});
			}
			catch(Exception ex){}
        }
		
		
	}
	
	/**
	 * Turns a semicolon-separated list into bullet rows. "<br/>" becomes a line break and each
	 * piece is trimmed. For example, "Towel; Water<br/>bottle" gives two rows, "Towel" and "Water"
	 * over "bottle". A trailing ";" adds no row because split drops trailing empty strings, but
	 * ";;" in the middle yields an empty bullet row.
	 */
	private void SetwhatToBring(String whatToBring, TableLayout table)
	{
		whatToBring = whatToBring.replace("<br/>", "\n");
		String[] array = whatToBring.split(";");

		// Reset TableLayout if needed
		table.removeAllViews();

		// Columns are not stretched, so each row stays as wide as its bullet and text.
		table.setStretchAllColumns(false);
		table.setColumnStretchable(0, false);

	        for (int i = 0; i < array.length;i++) 
	        {
				TableRow.LayoutParams layout1 = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				
				TableRow.LayoutParams layout2 = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				
				TableRow.LayoutParams layout3 = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				
				TableRow tr1 = new TableRow(getActivity());
				tr1.setLayoutParams(layout1);
	
				// Bullet
				TextView bulletText = new TextView(getActivity());
				// Bullets get ids i and items get i + 200, so the two sets of ids stay distinct
				// while there are fewer than 200 items.
				bulletText.setId(i);
				bulletText.setText("\u2022");
				bulletText.setPadding(0, 0, 5, 0); // left, top, right, bottom
				bulletText.setGravity(Gravity.LEFT);
				bulletText.setLayoutParams(layout2);
				
				// Item
				TextView itemText = new TextView(getActivity());
				itemText.setId(i + 200);
				itemText.setText(array[i].trim());
				itemText.setPadding(0, 0, 5, 0); // left, top, right, bottom
				itemText.setGravity(Gravity.LEFT);
				itemText.setLayoutParams(layout3);
				
				tr1.addView(bulletText);
				tr1.addView(itemText);
				
				// Passing layout1 again makes the row fill the table width with wrapped height.
				table.addView(tr1, layout1);
		}
	}
	
	/**
	 * Sets the list's height from its first rows so it can sit inside the scroll view. Rotation 90
	 * or 270 overrides the count to 5; other rotations use showMaxEntries. Each row adds its
	 * measured height times 1.1, the divider height and its top and bottom padding. For example,
	 * six 100px rows with a 2px divider and no padding give 6 × 112 = 672, plus 150 for the
	 * half-row hint, so 822 plus the list's own padding.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int showMaxEntries) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
	    int orientation = display.getRotation();
	    
	    int numberToShow = showMaxEntries;
	    
	    switch (orientation) { 
	    case Surface.ROTATION_90:
	        numberToShow = 5;
	        break; 

	    case Surface.ROTATION_270:
	    	numberToShow = 5;
	    	break; 
	    } 
	    
    ListAdapter listAdapter = listView.getAdapter(); 
    // Without an adapter there are no rows to measure, so the height is left unchanged.
    if (listAdapter == null) {
        // pre-condition
        return;
    }

    int totalHeight = 0;
    // The width spec uses the list's current width in UNSPECIFIED mode, and the height is measured
    // unconstrained.
    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
    View listItem = null;
    // The bound is i < numberToShow, so up to numberToShow rows are measured. With 6 in
    // portrait that is up to 6 rows; in landscape it is up to 5.
    for (int i = 0; i < listAdapter.getCount() && i < numberToShow; i++) { 
        // The previous row is passed back as the convert view, so the adapter may reuse one view
        // for every measurement.
        listItem = listAdapter.getView(i, listItem, listView);
        // Layout params are set only on the first row, since a reused view keeps them for the
        // later rows.
        if (i == 0){
          listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
    	
    	double divider = listItem.getMeasuredHeight() * 1.1;
    	
        
        
        // The sum is kept in an int, so each double term is narrowed when the compound assignment
        // adds it.
        totalHeight += divider + listView.getDividerHeight() + listItem.getPaddingTop()
        			+ listItem.getPaddingBottom() ;
    }
    
    // extra space as a hint that more entries are in the list.
    totalHeight += listItem.getMeasuredHeight() * 1.5;

    // Replaces only the height of the existing params, then requests a new layout so the new size
    // takes effect.
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = totalHeight + listView.getPaddingBottom() + listView.getPaddingTop();
    listView.setLayoutParams(params);
    
    listView.requestLayout();
	
	}

}
