/*
 * Runs the first reservation step: choose a club, then a date, then move on. onCreate restores the
 * last club saved under the "RESERVER_CTCLUB" key, and onResume attaches the row listeners and
 * shows that club. The club row starts ClubSoloActivity for a result; the date row, once a club is
 * set, opens a date picker dialog targeted back at this fragment. onActivityResult takes the
 * chosen club or day, and a chosen day saves the club and starts RQReserveStepTwoActivity with
 * both.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.app.Club;
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class RQReserveStepOneFragment extends Fragment 
{

	private Util util;
	
	private TextView mClubTextView;
	private TextView mAddressTextView;
	private TextView mDateTextView;
	private LinearLayout mClubLinearLayout;
	private LinearLayout mDateLinearLayout;
	
	/**
	 * Request codes for the club search and the date dialog; DATE_RESULT is the result code the
	 * date dialog must send for its day to be accepted.
	 */
	public static final int CLUB_REQUEST = 1000;
	public static final int DATE_REQUEST = 1050;
	public static final int DATE_RESULT = 1100;
	
	public static final String DATE_OBJECT = "com.garrorex.garrorex.reservation.date";
	
	private Club club;
	private Day day;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		util = new Util();
		
		// Null when nothing has been saved yet; the checks in onResume and in the date click
		// handle that case.
		club = (Club) util.LoadObject(getActivity(),"RESERVER_CTCLUB");
		
		setRetainInstance(true);
	}	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {

    	View v = inflater.inflate(R.layout.reservation_fragment_rqstep1, container, false);
    	
    	mClubLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_club);
    	mDateLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_date);    	
    	mClubTextView = (TextView) v.findViewById(R.id.textView_club);
    	mAddressTextView = (TextView) v.findViewById(R.id.textView_address);
    	mDateTextView = (TextView) v.findViewById(R.id.textView_date);
    	
        return v;
    }

    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// setOnClickListener replaces any earlier listener, so binding again on every resume adds
    	// no duplicates.
    	loadListeners();
    	if(club != null)
		{
			mClubTextView.setText(club.getDescription());
			mAddressTextView.setVisibility(View.VISIBLE);
			mAddressTextView.setText(club.getAddress());
			// The date is cleared on each resume, so coming back from step two shows the club with
			// no date.
			mDateTextView.setText("");
			
		}
    }
    
    
    private void loadListeners()
    {
    	mClubLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				App.TrackScreenEvent("Reserve_Rcqtball_SearchClub");
				Intent i = new Intent(getActivity(),ClubSoloActivity.class);
				startActivityForResult(i, CLUB_REQUEST);
			}
		});
    	
    	mDateLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if(club == null)
					Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
				else
				{

					App.TrackScreenEvent("Reserve_Rcqtball_SearchDate");
					
					// With this fragment as target, the dialog sends the chosen date
					// to onActivityResult under DATE_REQUEST.
					DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(1);
					dialog.setTargetFragment(RQReserveStepOneFragment.this, DATE_REQUEST);
					dialog.show(getFragmentManager(), null);
				}
				
			}
		});
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(requestCode == CLUB_REQUEST)
    	{
    		// Only a successful result that carries data changes the club; a cancelled search
    		// keeps the current one.
    		if(resultCode == Activity.RESULT_OK && data != null)
    		{
    			App.TrackScreenEvent("Reserve_Rcqtball_SelectClub");
    			club = (Club) data.getSerializableExtra("selectedClub");
    			mClubTextView.setText(club.getDescription());
    			mAddressTextView.setVisibility(View.VISIBLE);
    			mAddressTextView.setText(club.getAddress());
    			mDateTextView.setText("");
    			// A new club makes any earlier day invalid.
    			day = null;
    		}
    		
    	}
    	else if(requestCode == DATE_REQUEST)
    	{
    		if(resultCode == DATE_RESULT && data != null)
    		{
    		
    			day = (Day) data.getSerializableExtra(DATE_OBJECT);
    			mDateTextView.setText(day.Date);
    			
    			// The club is saved only once a date is chosen, so the next onCreate restores the
    			// club that last reached step two.
    			util.SaveObject(getActivity(), "RESERVER_CTCLUB", club);
     			
    			Intent i = new Intent(getActivity(),RQReserveStepTwoActivity.class);
    			i.putExtra("selectedClub", club);
    			i.putExtra("daySelected", day);
    			startActivity(i);    			
    		}	
    	}
    	
    }
    
}
