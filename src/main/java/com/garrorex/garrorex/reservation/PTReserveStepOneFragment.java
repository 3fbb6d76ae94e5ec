/*
 * First step of booking personal training: it shows a club, gets that club's trainer schedule, and
 * lets the user continue by date or by trainer. The club comes from a saved object or, failing
 * that, the customer's home club. On resume the fragment renders trainers from a cached
 * ClubPTSchedule whose club id matches, or starts ReserveScheduleService and waits for its
 * broadcast, whose receiver calls loadTrainers. Pickers report back through onActivityResult, and
 * a chosen date or trainer saves the club and opens PTReserveStepTwoActivity.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReserveScheduleService;
import com.garrorex.garrorex.search.clubs.ClubSoloActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

public class PTReserveStepOneFragment extends Fragment {
	// intent request codes
	public static final int CLUB_REQUEST = 1000;
	/**
	 * DATE_RESULT and TRAINER_RESULT are the result codes the picker dialogs must send;
	 * onActivityResult ignores a reply unless its request and result codes match as one of these
	 * pairs.
	 */
	public static final int DATE_REQUEST = 1050;
	public static final int DATE_RESULT  = 1100;
	public static final int TRAINER_REQUEST = 1200;
	public static final int TRAINER_RESULT = 1250;
	// intent extra keys
	public static final String DATE_OBJECT = "com.garrorex.garrorex.reservation.date";
	/**
	 * onActivityResult reads the date and trainer extras by literal strings equal to DATE_OBJECT
	 * and this key, so a change here must be made there too.
	 */
	public static final String TRAINER_OBJECT = "com.garrorex.garrorex.reservation.trainer";
	// messages
	private static final String LOADING_TRAINERS_MESSAGE = "Loading Trainers...";
	private static final String NO_TRAINE_MESSAGE = "No available training sessions at this club for the next two weeks.";
	
	// members
	private TextView mClubTextView;
	private TextView mAddressTextView;
	private TextView mDateTextView;
	private TextView mTrainerTextView;
	private LinearLayout mDateLinearLayout;
	private LinearLayout mTrainerLinearLayout;
	private LinearLayout mClubLinearLayout;
	private LinearLayout mTrainerListLinearLayout;
	private Club club;
	private Day day;
	private TrainerBioWithPhoto profile;
	/**
	 * Set when a club comes back from ClubSoloActivity. onActivityResult runs before onResume, so
	 * onResume sees the flag, skips its own reload because the views were already refreshed, and
	 * clears it.
	 */
	private boolean onActivityResultInvoked = false;
	// util
	private Util util;
	
	/**
	 * Visible while trainer rows are listed; mTrainerTextView takes its place for the loading hint
	 * and the no-sessions message.
	 */
	private HorizontalScrollView trainerScrollView;
	
	// receiver
	public  class ReservationScheduleReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.RESERVATION_SCHEDULE";
		
		/**
		 * Inner rather than static, so it can reach this fragment's views and loadTrainers. The
		 * broadcast carries no data that is used; loadTrainers reads the stored schedule, so the
		 * broadcast serves only as a signal. getActivity() is used directly, which holds because
		 * the receiver is registered only between onResume and onPause.
		 */
		@Override
		public void onReceive(Context c, Intent in) {
			//1. set indeterminate progress bar to false
			getActivity().setProgressBarIndeterminateVisibility(false);
			mTrainerTextView.setHint("Select a Trainer");
			
			loadTrainers(c);
			
		}		
	}
	private ReservationScheduleReceiver receiver;
	private IntentFilter filter;
	/**
	 * Static, so it is shared by every instance of this fragment in the process; while one
	 * instance is registered, another resuming skips its own registration.
	 */
	private static boolean registered = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// load up club
		util = new Util();		
		
		// A club saved by an earlier date or trainer selection wins. The customer's own club is
		// looked up only when none is stored, and the stored CustomerBasic must then exist.
		club = (Club)util.LoadObject(getActivity(), "RESERVER_PTCLUB");
		if (club == null) {
		CustomerBasic customer = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
		
		ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
		  String appPath = App.AppContext().getFilesDir().getPath();
		 db.initializeDatabase(appPath);
		 db.open();
		 club = db.getClubByClubID(String.valueOf(customer.ClubID));
		 db.close();
		}
		// creating receiver
	 receiver = new ReservationScheduleReceiver();
	 filter = new IntentFilter("com.garrorex.garrorex.intent.RESERVATION_SCHEDULE");
	  filter.addCategory(Intent.CATEGORY_DEFAULT);
	  // Retaining the instance keeps club, day, profile and the receiver across configuration
	  // changes, so onCreate does not run again for them.
	  setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reservation_fragment_ptstep1, container, false);
		
		mClubTextView = (TextView)v.findViewById(R.id.textView_club);
		mAddressTextView = (TextView)v.findViewById(R.id.textView_address);
		mDateTextView = (TextView)v.findViewById(R.id.textView_date);
		mTrainerTextView = (TextView)v.findViewById(R.id.textView_trainer);
		mDateLinearLayout = (LinearLayout)v.findViewById(R.id.linearLayout_date);
		mTrainerLinearLayout = (LinearLayout)v.findViewById(R.id.linearLayout_trainer);
		mTrainerListLinearLayout = (LinearLayout)v.findViewById(R.id.linearLayout_trainerList);
		mClubLinearLayout =(LinearLayout)v.findViewById(R.id.linearLayout_club);
		trainerScrollView = (HorizontalScrollView)v.findViewById(R.id.horizontalScrollView_trainers);
		
		return v;
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Paired with onPause below; the flag prevents the same receiver from being registered
		// twice.
		if(registered == false) {
			getActivity().registerReceiver(receiver, filter);
			registered = true;
		}
		// A club result has already refreshed the views, so this resume only clears the flag.
		// Otherwise the views are refreshed only when a club is known; with no club, the date and
		// trainer rows just show a toast.
		if(onActivityResultInvoked ) {
			onActivityResultInvoked = false; // reset
		}
		else if (club != null) {
			mClubTextView.setText(club.getDescription());
			mAddressTextView.setVisibility(View.VISIBLE);
			mAddressTextView.setText(club.getAddress());
			
	        final Util u = new Util();
			ClubPTSchedule schedule = (ClubPTSchedule)u.LoadObject(getActivity(), "Reservation_PTSchedule");
			
			// check for null schedule
			if (schedule != null) {
			    // hold on.. is the club selected the same as the one for the schedule? If not, reload
				if(!schedule.clubID.equalsIgnoreCase(club.getClubId())) {
			        // Nothing is fetched when Lib.WarnIfNoConnection returns false, and the
			        // previous rows stay on screen.
			        if(Lib.WarnIfNoConnection()) {
						// reinvoke service here
						Intent i = new Intent(getActivity(), ReserveScheduleService.class);
						i.putExtra("selectedClub", club);
						getActivity().startService(i);
						
						// Clearing the rows leaves the list empty until the service's broadcast
						// triggers loadTrainers.
						mTrainerListLinearLayout.removeAllViews();
						getActivity().setProgressBarIndeterminateVisibility(true);
						mTrainerTextView.setVisibility(View.VISIBLE);
						mTrainerTextView.setText("");
						mTrainerTextView.setHint(LOADING_TRAINERS_MESSAGE);
			        }
				}
				else {				
					// load the trainers
					loadTrainers(getActivity());
				}
			}
			else {
				// display the trainers and query
				mTrainerTextView.setVisibility(View.VISIBLE);
				mTrainerTextView.setText("");
				mTrainerTextView.setHint(LOADING_TRAINERS_MESSAGE);
				
					// fire off intent
				Intent i = new Intent(getActivity(), ReserveScheduleService.class);
				// With no cached schedule, the service is started without the connection check
				// used in the mismatch case.
				i.putExtra("selectedClub", club);
				getActivity().startService(i);
				getActivity().setProgressBarIndeterminateVisibility(true);
			}
		}
		// Listeners are set again on every resume; each setOnClickListener replaces the previous
		// one, so they do not pile up.
		loadListeners();
	}
	@Override
	public void onPause() {
		super.onPause();

		if(registered == true) {
			// Broadcasts that arrive while paused are not received; the next onResume decides from
			// the cached schedule instead.
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
	}
	/**
	 * Choosing a club opens ClubSoloActivity, and choosing a date needs a club first. The trainer
	 * row only warns when no club is set, because trainers are picked from the rows that
	 * loadTrainers builds.
	 */
	private void loadListeners() {
		
		mClubLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				App.TrackScreenEvent("Reserve_PT_SearchClub");
				Intent i = new Intent(getActivity(), ClubSoloActivity.class);
				startActivityForResult(i, CLUB_REQUEST);
				
			}
		});
		
		mDateLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (club == null) {
					Toast.makeText(getActivity(), "Please select a club first.",Toast.LENGTH_LONG).show();
					return;
				}
				App.TrackScreenEvent("Reserve_PT_SearchDate");
		        FragmentManager fm = getFragmentManager();
		        // Shown with this fragment's own manager. The picked day comes back via
		        // DATE_REQUEST and DATE_RESULT.
		        DatePickerDialogFragment argsFragment = DatePickerDialogFragment.newInstance(0);
		        argsFragment.setTargetFragment(PTReserveStepOneFragment.this, DATE_REQUEST);
		        argsFragment.show(fm, null);
			}
		});
		mTrainerLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (club == null) {
					Toast.makeText(getActivity(), "Please select a club first.",Toast.LENGTH_LONG).show();
					return;
				}
				
			}
		});

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == CLUB_REQUEST) {
			// Club results use the standard RESULT_OK, while the date and trainer dialogs answer
			// with this fragment's own result codes.
			if ((resultCode == Activity.RESULT_OK) ) {
				// Set before the null check, so even a result without data makes the next onResume
				// skip its reload.
				onActivityResultInvoked = true;
				if(data != null) {
				App.TrackScreenEvent("Reserve_PT_SelectClub");
				// A new club clears the earlier date and trainer choice, and the trainer list
				// stays hidden until it is rebuilt for this club.
				club = (Club)data.getSerializableExtra("selectedClub");
				// reset day object
				day = null;
				profile = null;
				mDateTextView.setText("");
				mClubTextView.setText(club.getDescription());
				mAddressTextView.setVisibility(View.VISIBLE);
				mAddressTextView.setText(club.getAddress());
				trainerScrollView.setVisibility(View.GONE);
				
		        final Util u = new Util();
				// Same stale-cache check as onResume, run here because onResume will skip it for
				// this result.
				ClubPTSchedule schedule = (ClubPTSchedule)u.LoadObject(getActivity(), "Reservation_PTSchedule");
				
				// check for null schedule
				if (schedule != null) {
				    // hold on.. is the club selected the same as the one for the schedule? If not, reload
					if(!schedule.clubID.equalsIgnoreCase(club.getClubId())) {
				        if(Lib.WarnIfNoConnection()) {
							// reinvoke service here
							Intent i = new Intent(getActivity(), ReserveScheduleService.class);
							i.putExtra("selectedClub", club);
							getActivity().startService(i);
							
							mTrainerListLinearLayout.removeAllViews();
							getActivity().setProgressBarIndeterminateVisibility(true);
							mTrainerTextView.setVisibility(View.VISIBLE);
							mTrainerTextView.setText("");
							mTrainerTextView.setHint(LOADING_TRAINERS_MESSAGE);
				        }
					}
					else {				
						// load the trainers
						loadTrainers(getActivity());
					}
				}
				else {
					// display the trainers and query
					mTrainerTextView.setVisibility(View.VISIBLE);
					mTrainerTextView.setText("");
					mTrainerTextView.setHint(LOADING_TRAINERS_MESSAGE);
					
						// fire off intent
					Intent i = new Intent(getActivity(), ReserveScheduleService.class);
					i.putExtra("selectedClub", club);
					getActivity().startService(i);
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				}
			}
		}
		else if(requestCode == DATE_REQUEST) {
			if ((resultCode == DATE_RESULT) ) {
				
				if(data != null) {
					// day must be non-null, since day.Date is read straight away.
					day = (Day)data.getSerializableExtra("com.garrorex.garrorex.reservation.date");
					// reset trainer object
					profile = null;
					
					mDateTextView.setText(day.Date);
					// The club is saved under RESERVER_PTCLUB so that onCreate restores it,
					// instead of the home club, the next time this screen is created.
					util.SaveObject(getActivity(), "RESERVER_PTCLUB", club);
					// go to Date scheduler
					App.TrackScreenEvent("Reserve_PT_Select Date");
					Intent i = new Intent(getActivity(), PTReserveStepTwoActivity.class);
					i.putExtra("selectedClub", club);
					i.putExtra("daySelected", day);
					// Only daySelected is set, so step two receives a null trainer; the trainer
					// path below does the reverse.
					startActivity(i);
				}
			}
		}
		else if (requestCode == TRAINER_REQUEST) {
			if ((resultCode == TRAINER_RESULT) ) {
				if(data != null) {
					profile = (TrainerBioWithPhoto)data.getSerializableExtra("com.garrorex.garrorex.reservation.trainer");
					day = null; // reset day
					// Once a trainer is chosen, the date label doubles as a hint.
					mDateTextView.setText("Trainer Selected. Click to search by date");
					util.SaveObject(getActivity(), "RESERVER_PTCLUB", club);
					// go to trainer scheduler
					Intent i = new Intent(getActivity(), PTReserveStepTwoActivity.class);
					i.putExtra("selectedClub", club);
					i.putExtra("trainerSelected", profile);
					startActivity(i);
					
				}
			}
		}
	}
	/**
	 * Rows are built only when a stored schedule exists and its club id matches the current club,
	 * compared case-insensitively. Otherwise the list is left empty with the scroll view showing.
	 * An empty or null trainer list shows NO_TRAINE_MESSAGE instead. club must be non-null here.
	 */
	private void loadTrainers(Context context) {
		
        final Util u = new Util();
		
		mTrainerTextView.setVisibility(View.GONE);
		trainerScrollView.setVisibility(View.VISIBLE);
		// remove all linear layout
		mTrainerListLinearLayout.removeAllViews();
		
		ClubPTSchedule schedule = (ClubPTSchedule)u.LoadObject(context, "Reservation_PTSchedule");
		// 1. get trainers and display
		// 2. clicking opens up schedule screen
		if (schedule != null) {
			// trainers must match
			if (club.getClubId().equalsIgnoreCase(schedule.clubID)) {
				
				if (schedule.schedule != null) {
					if ( schedule.schedule.size() > 0 ) {
						// tp is final so that each row's click handler opens the dialog for its
						// own trainer.
						for (final TrainerBioWithPhoto tp: schedule.schedule) {
							
							LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							
							View view = inflater.inflate(R.layout.reservation_fragment_trainer, null);
							LinearLayout ll = (LinearLayout)view.findViewById(R.id.linearLayout_trainerProfile);
							ImageView imView = (ImageView)view.findViewById(R.id.imageView_trainerPicture);
							TextView tv = (TextView)view.findViewById(R.id.textView_trainerName);
							TextView tt = (TextView)view.findViewById(R.id.textView_trainerTitle);
							
							loadBitmap(tp, imView);
							tv.setText(tp.Name);
							tt.setText(tp.Title);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							float dim = getResources().getDimension(R.dimen.all_padding);
							// getDimension returns pixels as a float, and the cast drops the
							// fraction, so 16.5 becomes 16. That amount is used as the right and
							// bottom margin between rows.
							int marginpx = (int) dim;
							params.setMargins(0, 0, marginpx, marginpx);
							ll.setLayoutParams(params);
							
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Uses the activity's support fragment manager, while the date
									// picker uses getFragmentManager; either way the chosen
									// trainer returns through TRAINER_REQUEST and TRAINER_RESULT.
									FragmentManager fm = getActivity().getSupportFragmentManager();
									PTReserveDialogFragment argsFragment = PTReserveDialogFragment.newInstance(tp);
									argsFragment.setTargetFragment(PTReserveStepOneFragment.this, TRAINER_REQUEST );
									argsFragment.show(fm, null);
									return;
								}
							});
							
							// add view to list
							mTrainerListLinearLayout.addView(view);
						}
					}
					else {
							// display message saying there are no schedule
						mTrainerTextView.setVisibility(View.VISIBLE);
						trainerScrollView.setVisibility(View.GONE);
						mTrainerTextView.setVisibility(View.VISIBLE);
						mTrainerTextView.setText(NO_TRAINE_MESSAGE);
					}
				}
				else {
					// display message saying there are no schedule
				mTrainerTextView.setVisibility(View.VISIBLE);
				mTrainerTextView.setText(NO_TRAINE_MESSAGE);
				}
			}
		}			
			
		
		
	}

	
	private void loadBitmap(TrainerBioWithPhoto trainer, ImageView imView) {
		
		// Photo holds encoded image bytes. decodeByteArray returns null when they cannot be
		// decoded, which leaves the image view empty rather than showing the placeholder.
		if(trainer.Photo != null) {
			
			 Bitmap bmp = BitmapFactory.decodeByteArray(trainer.Photo, 0,
			    		 trainer.Photo.length);
			 imView.setImageBitmap(bmp);
		}
		else {
			// Trainers without a photo get the non_profile drawable.
			imView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.non_profile));
		}
 
	}
	
}
