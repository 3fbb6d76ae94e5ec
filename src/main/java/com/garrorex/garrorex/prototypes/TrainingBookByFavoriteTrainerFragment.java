/*
 * Shows a horizontal strip of trainers for one fixed club and, for the chosen trainer, that
 * trainer's proposed personal-training slots grouped by date in an expandable list. onCreate loads
 * the club record once, and each onResume starts GetSetOfTrainers, which fetches trainer bios in
 * the background and then builds one tappable card per trainer on the UI thread. The first trainer
 * of the reversed list is selected automatically: its name fills the title and
 * GetTrainerProposedSchedule runs for it, and tapping any card repeats both steps for that
 * trainer. GetTrainerProposedSchedule groups the fetched slots by formatted date and hands the
 * groups to PTReserveByTrainerAdapter, or shows the no-result text when nothing comes back. Both
 * tasks write to the views bound in onCreateView from their onPostExecute methods.
 */
package com.garrorex.garrorex.prototypes;

import android.content.Context;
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
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class TrainingBookByFavoriteTrainerFragment extends Fragment {

    /**
     * Set from getActivity() in both onCreate and onCreateView, and used by GetSetOfTrainers for
     * the API call and for the layout inflater service.
     */
    private Context context;
    private LinearLayout mTrainerListLinearLayout;
    /**
     * Loaded once in onCreate, and showTrainerTitle reads its description and address, so every
     * trainer shares the same club header.
     */
    Club club;

    /**
     * Shown by GetTrainerProposedSchedule.onPreExecute and hidden again at the start of its
     * onPostExecute.
     */
    ProgressBar pBar;

    private TextView clubTextView, trainerTextView, noResultTextView, addressTextView;
    private ImageView photoImageView;
    private ExpandableListView scheduleEListView;
    private ListView scheduleListView;
    private HorizontalScrollView trainerScrollView;
    /**
     * Replaced by a new adapter each time a non-empty schedule result arrives.
     */
    private PTReserveByTrainerAdapter ptAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this instance and its fields across configuration changes, and
        // onCreate is not run again on recreation, so the club stays loaded.
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
        context = getActivity();

        // The database is open only for this single lookup, and afterwards only the in-memory Club
        // is used.
        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
        clubDB.open();
        club = clubDB.getClubByClubID("918");
        clubDB.close();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and its onPostExecute clears the strip before adding cards, so
        // returning to the fragment rebuilds the trainers instead of duplicating them.
        GetSetOfTrainers myTask = new GetSetOfTrainers();
        myTask.execute("918");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.training_book_by_favorite_trainer, container, false);

        photoImageView = (ImageView) rootView.findViewById(R.id.imageView_photo);
        clubTextView = (TextView) rootView.findViewById(R.id.tvClub);
        addressTextView = (TextView) rootView.findViewById(R.id.tvAddress);
        trainerTextView = (TextView) rootView.findViewById(R.id.tvTrainer);
        scheduleEListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView_scheduleList);
        scheduleListView = (ListView) rootView.findViewById(R.id.listView_scheduleList);
        noResultTextView = (TextView) rootView.findViewById(R.id.textView_noResult);
        trainerScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_trainers);
        mTrainerListLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_trainerList);
        pBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

        return rootView;
    }

    /**
     * Reports the permission prompt outcome as one of two analytics events, chosen by isAllowed
     * alone.
     */
    public void OnPermessionPromptResult(boolean isAllowed, int requestCode) {

        if (isAllowed) {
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
     * Returning false for every item means this fragment consumes no menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return false;

    }

    /**
     * Only the trainer name changes between calls, while the club name and address always come
     * from the club loaded in onCreate.
     */
    private void showTrainerTitle(TrainerBioWithPhoto response, String strClubId) {
        clubTextView.setText(club.getDescription());
        addressTextView.setText(club.getAddress());
        trainerTextView.setText(response.Name);

    }

    private class GetSetOfTrainers extends G2AsyncTask<String, ArrayList<TrainerBioWithPhoto>> {
        /**
         * Captured when the task object is built on the UI thread in onResume, not when
         * doInBackground later runs.
         */
        int intConnectionState = Lib.ConnectionState();

        @Override
        protected void onTimeout() {
        }

        @Override
        protected ArrayList<TrainerBioWithPhoto> doInBackground(String... strClubId) {
            // A negative connection state returns an empty list, which onPostExecute treats like
            // null and leaves the current strip untouched.
            if (intConnectionState >= 0) {
                // The club ID string is parsed with Integer.valueOf, so a non-numeric value would
                // throw NumberFormatException here.
                ArrayList<TrainerBioWithPhoto> trainer = new com.garrorex.api.Lib().GetTrainerBiosWithPhoto(context,Integer.valueOf(strClubId[0]));

                return trainer;
            } else {
                return new ArrayList<TrainerBioWithPhoto>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<TrainerBioWithPhoto> responses) {
            // Any exception ends this block silently, so cards added before the failure stay in
            // the strip.
            try {
                if (responses != null && responses.size() > 0) {
                    mTrainerListLinearLayout.setVisibility(View.VISIBLE);
                    // Clears cards from a previous resume before the new set is added.
                    mTrainerListLinearLayout.removeAllViews();
                    trainerScrollView.setVisibility(View.VISIBLE);

                    // trainers in reverse order
                    ArrayList<TrainerBioWithPhoto> testList = new ArrayList<>();
                    // Reverses the response, e.g. [A, B, C] becomes [C, B, A], so C is the trainer
                    // selected and titled first.
                    for (int i = responses.size()-1; i>= 0; i--) {
                        testList.add(responses.get(i));
                    }
                    showTrainerTitle(testList.get(0), "918");
                    new GetTrainerProposedSchedule().execute(testList.get(0));
                    for (TrainerBioWithPhoto response : testList) {

                        // trainer view
                        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The card is inflated without a parent, so the XML layout attributes of
                        // its root are dropped, and it is later added to the strip with the
                        // strip's default params.
                        View p = vi.inflate(R.layout.reserve_trainer_photo, null);
                        LinearLayout layoutTrainerProfile = (LinearLayout) p.findViewById(R.id.linearLayout_trainerProfile);

                        ImageView bmImage = (ImageView) p.findViewById(R.id.imageView_trainerPicture);
                        TextView txtName = (TextView) p.findViewById(R.id.textView_trainerName);
                        TextView txtTitle = (TextView) p.findViewById(R.id.textView_trainerTitle);

                        loadBitmap(response, bmImage);

                        // The name is wrapped in <b> and parsed as HTML to render bold, and this
                        // two-argument fromHtml requires API 24 or later.
                        txtName.setText(Html.fromHtml(
                                "<b>" + response.Name + "</b>"
                                , Html.FROM_HTML_MODE_COMPACT));

                        txtTitle.setText(response.Title);

                        // trainer profile margin end
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The end margin of all_padding spaces adjacent cards apart in the
                        // horizontal strip.
                        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.all_padding), 0);
                        layoutTrainerProfile.setLayoutParams(layoutParams);
                        // end margin


                        // trainer view
                        p.setTag(response);
                        // The listener reads the trainer back from the tag of the clicked view, so
                        // each card reselects its own trainer.
                        p.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                TrainerBioWithPhoto response = (TrainerBioWithPhoto) v.getTag();
                                new GetTrainerProposedSchedule().execute(response);
                                showTrainerTitle(response, "918");

                                Log.d("krg", "Selected trainer: " + response.EmployeeID);
                            }
                        });

                        mTrainerListLinearLayout.addView(p);
                        // end trainer view
                    }

                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Uses the cropped trainer photo when one is present, otherwise a cropped placeholder image.
     */
    private void loadBitmap(TrainerBioWithPhoto response, ImageView imageView) {
        if (response.Photo != null) {
            imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(), response.Photo));
        } else {
            imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
        }
    }

    private class GetTrainerProposedSchedule extends G2AsyncTask<TrainerBioWithPhoto, ArrayList<PTFullSchedule>> {

        @Override
        protected ArrayList<PTFullSchedule> doInBackground(TrainerBioWithPhoto... param) {
            com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();
            ArrayList<PTSchedule> aPTSchedule;
            ArrayList<PTFullSchedule> ptFullSchedule = new ArrayList<>();

            // Fetches the proposed slots for the trainer's EmployeeID at the same fixed club.
            aPTSchedule = apiLib.getProposedPTSchedule(getActivity(), param[0].EmployeeID, "918");

            if (aPTSchedule != null) {

                // distinct formatted dates
                ArrayList<String> tempSchedule = new ArrayList<>();
                // Collects the distinct formatted dates in first-seen order, e.g. slots on dates
                // d1, d1, d2 give [d1, d2], one group per date.
                for (PTSchedule eachSchedule : aPTSchedule) {
                    String aFormattedDate = Lib.FormatDateString(eachSchedule.dateTime);

                    if (!tempSchedule.contains(aFormattedDate)) {
                        tempSchedule.add(aFormattedDate);
                    }
                }

                for (String eachFormattedDate : tempSchedule) {
                    PTFullSchedule ptSchedule = new PTFullSchedule();
                    ptSchedule.date = eachFormattedDate;
                    ptSchedule.trainerName = param[0].Name;
                    ptSchedule.trainerPicture = param[0].Photo;

                    ArrayList<PTAvailableSchedule> aPTAvailableSchedule = new ArrayList<>();
                    // Each date rescans all slots, so a slot lands under the group whose formatted
                    // date equals it, and order within a group follows the API order.
                    for (PTSchedule temp : aPTSchedule) {
                        if (Lib.FormatDateString(temp.dateTime).equalsIgnoreCase(eachFormattedDate)) {
                            PTAvailableSchedule availSchedule = new PTAvailableSchedule();

                            availSchedule.proposedScheduleID = temp.proposedScheduleID;
                            availSchedule.time = Lib.FormatTimeString(temp.dateTime);
                            availSchedule.datetime = temp.dateTime;
                            availSchedule.clubID = temp.clubID;

                            // A duration of 60 or more offers both 60- and 30-minute sessions, and
                            // exactly 30 offers only 30 (e.g. 90 gives both, 30 gives 30 only),
                            // while other values such as 45 leave both flags unset here.
                            if (temp.duration >= 60) {
                                availSchedule.session60 = true;
                                availSchedule.session30 = true;
                            } else if (temp.duration == 30) {
                                availSchedule.session30 = true;
                                availSchedule.session60 = false;
                            }

                            aPTAvailableSchedule.add(availSchedule);
                        }
                    }

                    ptSchedule.schedule = aPTAvailableSchedule;
                    ptFullSchedule.add(ptSchedule);
                }

                return ptFullSchedule;
            } else {
                // A null API result passes through as null, and onPostExecute handles it the same
                // way as an empty list.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the fetch begins, and onPostExecute hides it whatever
            // the result.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<PTFullSchedule> ptSchedule) {
            try {

                pBar.setVisibility(View.GONE);

                if (ptSchedule == null || ptSchedule.isEmpty()) {
                    // The no-result view is registered as the list's empty view, and it is also
                    // made visible directly because the list itself is hidden.
                    scheduleEListView.setEmptyView(getView().findViewById(R.id.textView_noResult));
                    scheduleEListView.setVisibility(View.GONE);
                    noResultTextView.setVisibility(View.VISIBLE);


                } else {
                    scheduleEListView.setVisibility(View.VISIBLE);
                    noResultTextView.setVisibility(View.GONE);

                    // A new adapter is built for each result, with the fragment passed in
                    // alongside the grouped schedule.
                    ptAdapter = new PTReserveByTrainerAdapter(getActivity(), ptSchedule, TrainingBookByFavoriteTrainerFragment.this);
                    scheduleEListView.setAdapter(ptAdapter);

                }

            } catch (Exception ex) {
            }

        }

    }

}
