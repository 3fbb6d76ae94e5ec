/*
 * Lets the user pick a club and then browse that club's trainers and their proposed training
 * slots. A default club is read from the local club database in onCreate. The button opens
 * FindClubActivity through a launcher registered in onCreate, and the result callback stores the
 * chosen club and starts GetSetOfTrainers. That task fills a horizontal strip of trainer cards and
 * starts GetTrainerProposedSchedule for the first trainer; tapping a card starts another one. The
 * schedule task groups slots by date into an expandable list, and only the latest task recorded in
 * currentScheduleTask may update the list.
 */
package com.garrorex.garrorex.prototypes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.g2.lib.G2AsyncTask;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.PTAvailableSchedule;
import com.garrorex.garrorex.reservation.PTFullSchedule;
import com.garrorex.garrorex.reservation.PTReserveByTrainerAdapter;
import com.garrorex.garrorex.reservation.PTSchedule;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class TrainingBookByClubFragment extends Fragment {
    public static final int CLUB_REQUEST = 1000;
    private LinearLayout mTrainerListLinearLayout;
    private LinearLayout llSchedule;
    private HorizontalScrollView trainerScrollView;

    private ImageView photoImageView;
    private TextView clubTextView;
    private TextView addressTextView;
    private TextView trainerTextView;
    private TextView noResultTextView;

    private ExpandableListView scheduleEListView;
    private ListView scheduleListView;
    private PTReserveByTrainerAdapter ptAdapter;
    Club club;
    private boolean onActivityResultInvoked = false;

    private Button btnSelectClub;
    ProgressBar pBar;

    private Context context;
    ActivityResultLauncher<Intent> startForResult;
    /**
     * The most recently started schedule task; results from any earlier task that finishes later
     * are discarded.
     */
    private GetTrainerProposedSchedule currentScheduleTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including club and the running tasks, across configuration changes
        // of the host activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        context = getActivity();

        // Reads a default club by a fixed id, opening and closing the helper around the read, so
        // club is set before the user picks one.
        ClubDBOpenHelper cdboh = ClubDBOpenHelper.getInstance(getActivity());
        cdboh.open();
        club = cdboh.getClubByClubID("918");
        cdboh.close();

        // Registered in onCreate because registerForActivityResult must be called before the
        // fragment is started.
        startForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only an OK result that carries data replaces the club; a cancelled
                        // search keeps the previous club and trainer list.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            onActivityResultInvoked = true;
                            if (data != null) {
                                // Expects FindClubActivity to return the chosen Club as a
                                // serializable extra under selectedClub.
                                club = (Club) data.getSerializableExtra("selectedClub");
                                String clubText = "<b>" + club.getDescription() + "</b>" + "<br>";
                                btnSelectClub.setText(Html.fromHtml(clubText, Html.FROM_HTML_MODE_COMPACT) + club.getAddress());
                                llSchedule.setVisibility(View.VISIBLE);
                                // The club id is passed as a string; GetSetOfTrainers converts it
                                // with Integer.valueOf before the API call.
                                new GetSetOfTrainers().execute(club.getClubId());
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Refreshed here as well, because a retained fragment gets its views rebuilt by
        // onCreateView after it is reattached.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.training_book_by_club,
                container, false);
        photoImageView = rootView.findViewById(R.id.imageView_photo);
        clubTextView = rootView.findViewById(R.id.tvClub);
        addressTextView = rootView.findViewById(R.id.tvAddress);
        trainerTextView = rootView.findViewById(R.id.tvTrainer);
        scheduleEListView = rootView.findViewById(R.id.expandableListView_scheduleList);
        scheduleListView = rootView.findViewById(R.id.listView_scheduleList);
        noResultTextView = rootView.findViewById(R.id.textView_noResult);
        trainerScrollView = rootView.findViewById(R.id.horizontalScrollView_trainers);
        mTrainerListLinearLayout = rootView.findViewById(R.id.linearLayout_trainerList);

        llSchedule = rootView.findViewById(R.id.llSchedule);

        btnSelectClub = rootView.findViewById(R.id.btnSelectClub);
        // Records an analytics screen event and then opens the club search; its result arrives in
        // the callback registered in onCreate.
        btnSelectClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackScreenEvent("Reserve_PT_SearchClub");
                Intent myIntent = new Intent(getActivity(), FindClubActivity.class);
                startForResult.launch(myIntent);
            }
        });

        pBar = rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    /**
     * Logs a yes or no analytics event for the prompt, depending on granted; requestCode is not
     * used.
     */
    public void OnPermessionPromptResult(boolean granted, int requestCode) {
        if (granted) {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_yes");
        } else {
            AnalyticsLib.TrackEvent("home_loggedin", "hl_calendar", "hl_calendar_allowcamera_no");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning false leaves every menu item for other handlers to consume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        return false;
    }

    /**
     * Fills the header from the fragment's current club field, not from clubID, together with the
     * trainer's name.
     */
    private void showTrainerTitle(TrainerBioWithPhoto trainer, String clubID) {
        clubTextView.setText(club.getDescription());
        addressTextView.setText(club.getAddress());
        trainerTextView.setText(trainer.Name);
    }

    /**
     * Shows the trainer's photo cropped by Lib when photo bytes are present, and a cropped
     * placeholder otherwise.
     */
    private void loadBitmap(TrainerBioWithPhoto trainer, ImageView imageView) {
        byte[] imageByte = trainer.Photo;
        if (imageByte != null)
            imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(), imageByte));
        else
            imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
    }

    // -----------------------------------------------------------------------------------------------
    private class GetTrainerProposedSchedule extends G2AsyncTask<TrainerBioWithPhoto, ArrayList<PTFullSchedule>> {
        /**
         * Runs off the main thread, and returns one PTFullSchedule per distinct day or null when
         * the API returns null.
         */
        @Override
        protected ArrayList<PTFullSchedule> doInBackground(TrainerBioWithPhoto... params) {
            com.garrorex.api.Lib mLib = new com.garrorex.api.Lib();
            ArrayList<PTFullSchedule> aPTFullSchedules = new ArrayList<PTFullSchedule>();
            // Get all dates first.
            // then fill schedules along with datetime
            ArrayList<PTSchedule> aPTSchedules = mLib.getProposedPTSchedule(getActivity(), params[0].EmployeeID, club.getClubId());
            if (aPTSchedules != null) {
                // First pass: collects distinct formatted dates in first-seen order, so slots at
                // 09:00 Mon, 10:00 Mon and 09:00 Tue give two dates, Mon then Tue.
                ArrayList<String> aDates = new ArrayList<String>();
                for (PTSchedule aPTSchedule : aPTSchedules) {
                    // Convert API datetime to readable format.
                    String date = Lib.FormatDateString(aPTSchedule.dateTime);
                    if (!aDates.contains(date)) {
                        aDates.add(date);
                    }
                }
                // Second pass: for each date, every slot is scanned again and the matching ones
                // are attached, so the example gives Mon with two times and Tue with one.
                for (String aDate : aDates) {
                    PTFullSchedule aPTFullSchedule = new PTFullSchedule();
                    aPTFullSchedule.date = aDate;
                    aPTFullSchedule.trainerName = params[0].Name;
                    aPTFullSchedule.trainerPicture = params[0].Photo;

                    ArrayList<PTAvailableSchedule> aAvailableSchedules = new ArrayList<PTAvailableSchedule>();
                    for (PTSchedule aPTSchedule : aPTSchedules) {
                        String date = Lib.FormatDateString(aPTSchedule.dateTime);
                        if (date.equalsIgnoreCase(aDate)) {
                            PTAvailableSchedule aAvailableSchedule = new PTAvailableSchedule();
                            aAvailableSchedule.proposedScheduleID = aPTSchedule.proposedScheduleID;
                            aAvailableSchedule.time = Lib.FormatTimeString(aPTSchedule.dateTime);
                            aAvailableSchedule.datetime = aPTSchedule.dateTime;
                            aAvailableSchedule.clubID = aPTSchedule.clubID;
                            // A slot of 60 minutes or more can be booked as 60 or 30; exactly 30
                            // allows only 30; any other length, such as 45, leaves both flags as
                            // PTAvailableSchedule initialises them.
                            if (aPTSchedule.duration >= 60) {
                                aAvailableSchedule.session60 = true;
                                aAvailableSchedule.session30 = true;
                            } else if (aPTSchedule.duration == 30) {
                                aAvailableSchedule.session30 = true;
                                aAvailableSchedule.session60 = false;
                            }
                            aAvailableSchedules.add(aAvailableSchedule);
                        }
                    }
                    aPTFullSchedule.schedule = aAvailableSchedules;
                    aPTFullSchedules.add(aPTFullSchedule);
                }
                return aPTFullSchedules;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the request starts; onPostExecute hides it again.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<PTFullSchedule> result) {
            try {
                pBar.setVisibility(View.GONE);
                // Stale tasks are ignored: if trainer A is tapped and then trainer B, a result for
                // A that arrives after B's task started is dropped.
                if (result != null && currentScheduleTask == this) {
                    // The list is hidden and the no-result text shown when the trainer has no
                    // proposed slots.
                    if (result.isEmpty()) {
                        scheduleEListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
                        scheduleEListView.setVisibility(View.GONE);
                        noResultTextView.setVisibility(View.VISIBLE);
                    } else {
                        scheduleEListView.setVisibility(View.VISIBLE);
                        noResultTextView.setVisibility(View.GONE);
                        // The adapter receives this fragment so it can call back into it.
                        ptAdapter = new PTReserveByTrainerAdapter(getActivity(), result, TrainingBookByClubFragment.this);
                        scheduleEListView.setAdapter(ptAdapter);
                    }
                }
            } catch (Exception exc) {
            }
        }
    }

    // -----------------------------------------------------------------------------------------------

    private class GetSetOfTrainers extends G2AsyncTask<String, ArrayList<TrainerBioWithPhoto>> {
        /**
         * Read once on the calling thread when the task is built, before doInBackground runs.
         */
        int connectionState;

        public GetSetOfTrainers() {
            connectionState = Lib.ConnectionState();
        }

        @Override
        protected ArrayList<TrainerBioWithPhoto> doInBackground(String... clubID) {
            // A negative connection state skips the network call and yields an empty list.
            if (connectionState >= 0) {
                com.garrorex.api.Lib mLib = new com.garrorex.api.Lib();
                ArrayList<TrainerBioWithPhoto> photo = mLib.GetTrainerBiosWithPhoto(context, Integer.valueOf(clubID[0]));
                return photo;
            } else
                return new ArrayList<TrainerBioWithPhoto>();
        }

        @Override
        protected void onPostExecute(ArrayList<TrainerBioWithPhoto> result) {
            try {
                if (result != null) {

                    // An empty result leaves the current trainer strip and schedule unchanged.
                    if (result.size() > 0) {
                        mTrainerListLinearLayout.setVisibility(View.VISIBLE);
                        trainerScrollView.setVisibility(View.VISIBLE);
                        // Trainers in reverse order of the returned list
                        ArrayList<TrainerBioWithPhoto> trainers = new ArrayList<TrainerBioWithPhoto>();

                        // Copies the list back to front, so [A, B, C] becomes [C, B, A] and C is
                        // shown first.
                        for (int z = result.size() - 1; z >= 0; z--) {
                            trainers.add(result.get(z));
                        }

                        // The first trainer after reversal is selected automatically, and its
                        // header and schedule are loaded.
                        showTrainerTitle(trainers.get(0), club.getClubId());
                        currentScheduleTask = new GetTrainerProposedSchedule();
                        currentScheduleTask.execute(trainers.get(0));

                        // Clears the cards of the previously loaded club before new ones are
                        // added.
                        mTrainerListLinearLayout.removeAllViews();

                        for (TrainerBioWithPhoto trainer : trainers) {
                            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated without a parent, so the card's layout params are set by
                            // hand below.
                            View view = mInflater.inflate(R.layout.reserve_trainer_photo, null);
                            LinearLayout linearLayoutTrainerProfile = view.findViewById(R.id.linearLayout_trainerProfile);
                            ImageView trainerPicture = view.findViewById(R.id.imageView_trainerPicture);
                            TextView trainerName = view.findViewById(R.id.textView_trainerName);
                            TextView trainerTitle = view.findViewById(R.id.textView_trainerTitle);

                            loadBitmap(trainer, trainerPicture);
                            String trainerNameText = "<b>" + trainer.Name + "</b>";
                            trainerName.setText(Html.fromHtml(trainerNameText, Html.FROM_HTML_MODE_COMPACT));
                            trainerTitle.setText(trainer.Title);

                            LinearLayout.LayoutParams linearLayout =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Each card gets a right margin of all_padding to space the cards
                            // apart in the strip.
                            int margin = (int) getResources().getDimension(
                                    R.dimen.all_padding);
                            linearLayout.setMargins(0, 0, margin, 0);

                            linearLayoutTrainerProfile.setLayoutParams(linearLayout);

                            // The click listener reads the trainer back from this tag.
                            view.setTag(trainer);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) view.getTag();
                                    // Replacing currentScheduleTask makes any task still running
                                    // for another trainer be ignored when it finishes; that task
                                    // is not cancelled.
                                    currentScheduleTask = new GetTrainerProposedSchedule();
                                    currentScheduleTask.execute(trainer);
                                    showTrainerTitle(trainer, club.getClubId());
                                    Log.d("krg", "Selected trainer: " + trainer.EmployeeID);
                                }
                            });

                            mTrainerListLinearLayout.addView(view);
                        }

                    }
                }
            } catch (Exception exc) {
            }
        }

        @Override
        protected void onTimeout() {

        }
    }
}
