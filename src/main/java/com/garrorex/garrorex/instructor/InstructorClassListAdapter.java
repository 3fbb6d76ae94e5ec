/*
 * Shows one instructor's class schedule as rows that cannot be selected, each with a favourite
 * star and an optional add-to-calendar button. The saved favourite classes are loaded once at
 * construction and kept in memory. Tapping a star changes that copy, saves it back, may also save
 * the instructor as a favourite, queues the change through FavoritesChangeQueueManager, starts the
 * favourites update service and sends a local UpdateFavorite broadcast. Callers set isLoggedIn and
 * instructorId before rows are bound, and register an AddToCalendarListener to make calendar
 * buttons appear. Each button's tag holds its row position so the click handlers can find the
 * class.
 */
package com.garrorex.garrorex.instructor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class InstructorClassListAdapter extends ArrayAdapter<AerobicClass> {
	private final Context context;
	private final Util util = new Util();
    /**
     * Set by the owner before the list is shown. isLoggedIn decides whether the star can be used,
     * and instructorId is compared with each class's substitute instructor id.
     */
    public boolean isLoggedIn = false;
    public int instructorId = 0;
	private LayoutInflater inflater;
	private ArrayList<AerobicClass> classes;
	/**
	 * In-memory copy of the saved favourite classes. Star taps change and save this copy, so
	 * picking up changes made elsewhere needs a new adapter.
	 */
	private FavoriteClasses3 classFavorites;
	 public interface AddToCalendarListener {
	        public void AddToCalendar(AerobicClass aClass); 

	 }

	 /**
	  * While this is null, calendar buttons are hidden in every row.
	  */
	 private AddToCalendarListener _AddToCalendarListener;


    public InstructorClassListAdapter(Context context, ArrayList<AerobicClass> classes) {
		super(context, R.layout.instructor_classlist_row, classes);
		this.classes = classes;
		this.context = context;

        // Reads the list stored under the key FavoriteClasses, falling back to an empty list when
        // nothing usable is stored.
        classFavorites = FavoriteClasses3.from(util.LoadObject(App.AppContext(), "FavoriteClasses"));

        if (classFavorites == null) classFavorites = new FavoriteClasses3();
	}
	
	public void setAddToCalendarListener( AddToCalendarListener alistener) {
		   this._AddToCalendarListener=alistener;
	}
	
	/**
	 * Returns the class at a list position. The int parameter makes this an overload, separate
	 * from Object.getClass().
	 */
	public AerobicClass getClass(int pos){
		return classes.get(pos);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		  
		// A recycled row keeps its old visibility, tags and listeners, so everything below is set
		// again for this position.
		if (convertView != null) {
			 rowView = convertView;
		}else
		{
			rowView = inflater.inflate(R.layout.instructor_classlist_row, parent, false);
		}
		  
		TextView txtClassDay = (TextView) rowView.findViewById(R.id.txtClassDay);
		TextView txtTime = (TextView) rowView.findViewById(R.id.txtClassTime);
		TextView txtClubName = (TextView) rowView.findViewById(R.id.txtClubName);
		TextView txtClubAddress = (TextView) rowView.findViewById(R.id.txtClubAddress);
		TextView txtClassName = (TextView) rowView.findViewById(R.id.txtClassName);
		TextView txtSubstitute = (TextView) rowView.findViewById(R.id.txtSubstitute);
        ImageView imgAddToFavorite = (ImageView) rowView.findViewById(R.id.imgAddToFavorite);
        if (App.ClubBrandId == 5)  imgAddToFavorite.setVisibility(View.GONE);

        AerobicClass aClass = classes.get(position);

        if (isLoggedIn) {
            // Because && binds tighter than ||, the star is hidden when the class is a substitute
            // class that is not cancelled, or when this page's instructor is the class's
            // substitute instructor. Otherwise it is shown and wired to this position.
            if ((aClass.isSubstituteClass() && !aClass.isCancelled()) || (aClass._substituteInstructorId>0) && instructorId==aClass._substituteInstructorId) {
                imgAddToFavorite.setVisibility(View.INVISIBLE);
            }else{
                imgAddToFavorite.setVisibility(View.VISIBLE);
                imgAddToFavorite.setTag(position);
                imgAddToFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddToFavorites(v);
                    }
                });
            }
        }else{
            imgAddToFavorite.setVisibility(View.INVISIBLE);
        }

        // This repeats the earlier check because the login branch above sets VISIBLE or INVISIBLE
        // and would undo it.
        if (App.ClubBrandId == 5)  imgAddToFavorite.setVisibility(View.GONE);

        ImageView imgAddToCalendar = (ImageView) rowView.findViewById(R.id.imgAddToCalendar);
		if (_AddToCalendarListener==null)
		{
				imgAddToCalendar.setVisibility(View.GONE);
		}else {
			 imgAddToCalendar.setVisibility(View.VISIBLE);
			 imgAddToCalendar.setTag(position);
			 imgAddToCalendar.setOnClickListener(new View.OnClickListener() {
		          @Override
		           public void onClick(View v) {
	            		AddToCalendar(v);
		            }
			    });
			
		}
		
		// Set the text for the row views
		txtClassDay.setText(aClass.getDay());
		txtTime.setText(aClass.getStartTime());
		txtClubName.setText(aClass.getclubname());
		txtClubAddress.setText(aClass.getclubAddress());
        txtClassName.setText(aClass.getClassName());

        if (aClass.isCancelled()) {
            txtSubstitute.setVisibility(View.VISIBLE);
            txtSubstitute.setText("Class Canceled");
            txtSubstitute.setText(aClass.formatInstructorName(aClass.getIntructorName()));
        }else if(aClass.getSubstitute().length()>0) {
            if (aClass.isSubstituteClass()) {
				txtSubstitute.setVisibility(View.GONE);
            } else {
                txtSubstitute.setVisibility(View.VISIBLE);
                txtSubstitute.setText(aClass.getSubstitute());
            }
        }else{
            txtSubstitute.setVisibility(View.GONE);
        }
        FavoriteClass2 fc = CreateFavoriteClass(aClass);
        // The star image shows whether the same club, class, day and start-time key is among the
        // saved favourites.
        if (classFavorites.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)){
            imgAddToFavorite.setImageResource(R.drawable.favorite_on);
            imgAddToFavorite.setContentDescription("Remove class from Favorites");
        }else{
            imgAddToFavorite.setImageResource(R.drawable.favorite_off);
            imgAddToFavorite.setContentDescription("Add class from Favorites");
        }
  
		return rowView;
	}

    /**
     * Builds the key used to match saved favourite classes from the club id, the class id (the
     * substitute class id for substitute classes), the day id and the full start time. If reading
     * the full start time throws, ClassHours keeps whatever the FavoriteClass2 constructor set,
     * and matching uses that value.
     */
    private FavoriteClass2 CreateFavoriteClass(AerobicClass aClass)
    {
        int id = aClass.getClassID();

        if (aClass.isSubstituteClass()) {
            id = aClass.getClassSubstituteId();
        }
        FavoriteClass2 f =new FavoriteClass2(aClass.getClubID(), String.valueOf(id));
        f.ClassDay = aClass.getDayId();

        try {
            f.ClassHours = aClass.getFullStartTime();
        }catch (Exception e){}

        return f;
    }

	/**
	 * Rows never respond to a tap as a whole; only the star and calendar buttons inside them do.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}


    /**
     * Toggles the class at the tapped position. Removing deletes only the class favourite and
     * queues D for it. Adding stores the class and queues A for it, and also saves and queues A
     * for the class's instructor when that instructor is not yet a favourite. For a substitute
     * class with a positive substitute instructor id, that substitute instructor is the one added.
     */
    private void AddToFavorites(View v) {
        int position = (Integer) v.getTag();
        AerobicClass aClass = classes.get(position);
        // v is the tapped star itself, so this lookup matches it by its own id.
        ImageView imgAddToFavorite = (ImageView) v.findViewById(R.id.imgAddToFavorite);

        try {
            aClass.getStartTime();
        }catch (Exception e){}

        FavoriteClass2 fc = CreateFavoriteClass(aClass);

        FavoriteInstructors2 favoriteInstructors = (FavoriteInstructors2) util.LoadObject(this.context, "FavoriteInstructors");

        int instructorId =aClass.getInstructorId();

        String action = "A";

        boolean addInstructor=false;
        boolean fcUpdated = false;

        if (favoriteInstructors ==null) {
            favoriteInstructors = new FavoriteInstructors2();
        }

        if  (aClass.isSubstituteClass())
            if (aClass._substituteInstructorId >0) {
                instructorId = aClass._substituteInstructorId;
            }

        FavoriteInstructor2 fi = new FavoriteInstructor2(instructorId);

        if (classFavorites.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)){
            AnalyticsLib.TrackHome(this.context.getResources().getString(R.string.event_src_classDetails), "selectInstructor", "removefavoriteInstructorClass");
            classFavorites.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
            util.SaveObject(App.AppContext(), "FavoriteClasses", classFavorites);
            imgAddToFavorite.setImageResource(R.drawable.favorite_off);
            imgAddToFavorite.setContentDescription("Add Instructor to Favorite");

            // This cast requires the adapter's context to be a FragmentActivity, or it throws.
            Toast.makeText(App.AppContext(), ((FragmentActivity)this.context).getResources().getString(R.string.favorites_ClassRemoved), Toast.LENGTH_SHORT).show();
            action = "D";
            fcUpdated = true;
        }else{
            AnalyticsLib.TrackHome(this.context.getResources().getString(R.string.event_src_classDetails), "selectInstructor", "favoriteInstructorClass");

            classFavorites.add(fc);
            util.SaveObject(App.AppContext(), "FavoriteClasses", classFavorites);
            imgAddToFavorite.setImageResource(R.drawable.favorite_on);
            imgAddToFavorite.setContentDescription("Remove Instructor from Favorites");

            if (!favoriteInstructors.containsId(instructorId))
            {
                favoriteInstructors.add(fi);
                util.SaveObject(this.context, "FavoriteInstructors", favoriteInstructors);
                addInstructor = true;
            }

            Toast.makeText(App.AppContext(), ((FragmentActivity)this.context).getResources().getString(R.string.favorites_ClassAndInstructorAdded), Toast.LENGTH_SHORT).show();

            fcUpdated = true;
        }

        // Sent on both paths so screens listening for UpdateFavorite, such as
        // InstructorDetailFragment, reload and redraw their favourite states.
        SendBroadcast();

        FavoritesChangeQueueManager manager = new FavoritesChangeQueueManager();

        if (fcUpdated)  {
            manager.Add(action, fc);
        }

        if (addInstructor) {
            manager.Add("A", fi);
        }
        ServiceUtil.UpdateFavoritesService(false);
    }

    private void SendBroadcast()
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.garrorex.garrorex.UpdateFavorite");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent);
    }
	
	/**
	 * Passes the class at the tapped position to the registered listener, and does nothing if no
	 * listener is set.
	 */
	private void AddToCalendar(View v)
	{
		   if  (_AddToCalendarListener!=null) {
			   int position = (Integer) v.getTag();
			   AerobicClass aClass = classes.get(position);
			   _AddToCalendarListener.AddToCalendar(aClass);
		   }
	}

    /**
     * Maps 1 to Sunday through 7 to Saturday; any other value gives an empty string.
     */
    private  String getDayString(int dayOfWeek)
    {
        String day = "";
        switch (dayOfWeek)
        {
            case 1:
                day = "Sunday";
                break;
            case 2:
                day = "Monday";
                break;
            case 3:
                day = "Tuesday";
                break;
            case 4:
                day = "Wednesday";
                break;
            case 5:
                day = "Thursday";
                break;
            case 6:
                day = "Friday";
                break;
            case 7:
                day = "Saturday";
                break;
        }
        return day;
    }


}
