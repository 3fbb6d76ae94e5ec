/*
 * Loads the trainers of one club in the background and lists them, letting a tap open or close a
 * trainer's full bio. The club ID argument from newInstance is read in onCreate. Each onResume
 * starts a new GetSetOfTrainers task, and onPause cancels it if it is still running. The task
 * fetches bios with photos through Lib, then hides the progress bar and shows either a
 * ClubTrainersAdapter list or the empty view.
 */
package com.garrorex.garrorex.search.clubs;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ClubTrainersFragment extends Fragment{
    private ListView listView;
    private ProgressBar progressBar;
    private String clubID;
    private AsyncTask task;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        clubID = getArguments().getString("selectedClub");
    }

    public static ClubTrainersFragment newInstance(String clubID){
        Bundle args = new Bundle();
        args.putString("selectedClub",clubID);
        ClubTrainersFragment fragment = new ClubTrainersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (clubID !=null){
            // The load runs on every resume, so returning to this screen fetches the trainers
            // again; a null club ID starts nothing.
            task = new GetSetOfTrainers().execute(clubID);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cancelling a running task means onPostExecute is not called for it, so its results never
        // reach views that may already be gone.
        if (task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.search_fragment_trainers,parent,false);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        listView = (ListView)view.findViewById(R.id.listView_trainers);
        return view;
    }

    private class GetSetOfTrainers extends AsyncTask<String,Void,ArrayList<TrainerBioWithPhoto>>{

        @Override
        protected ArrayList<TrainerBioWithPhoto> doInBackground(String...params){
            Lib lib = new Lib();
            // The club ID text is parsed as an int here, so it must be decimal digits, for example
            // "123".
            ArrayList<TrainerBioWithPhoto> trainers = lib.GetTrainerBiosWithPhoto(getActivity(),Integer.valueOf(params[0]));
            return trainers;
        }

        @Override
        protected void onPostExecute(ArrayList<TrainerBioWithPhoto> trainers){
            try{
                // Retaining the instance from this point keeps the fragment across activity
                // recreation once a load has completed.
                setRetainInstance(true);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A null result and an empty list both end with the empty-view text; only a
                // non-empty list gets an adapter and click handling.
                if (trainers!=null){
                    if (trainers.size()>0){
                        final ClubTrainersAdapter adapter = new ClubTrainersAdapter(getActivity(),trainers);
                        listView.setAdapter(adapter);
                        // tapping a row with a full bio toggles its extended section
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int position, long id){
                                // Only rows with both certificates and hobbies toggle. getView
                                // forces the extended section back to GONE when it rebinds a row,
                                // so an opened bio closes once it scrolls away and is recycled.
                                if (adapter.isExpandable(position)){
                                    LinearLayout layout = (LinearLayout)view.findViewById(R.id.linearLayout_extendBio);
                                    TextView more = (TextView)view.findViewById(R.id.textView_trainerBioPresent);
                                    if (layout.getVisibility()== View.GONE){
                                        layout.setVisibility(View.VISIBLE);
                                        more.setVisibility(View.GONE);
                                    }
                                    else{
                                        layout.setVisibility(View.GONE);
                                        more.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                    else{
                        listView.setEmptyView(getView().findViewById(R.id.textView_emptyView));
                    }
                }
                else{
                    listView.setEmptyView(getView().findViewById(R.id.textView_emptyView));
                }
            }
            catch(Exception ex){
            }
        }
    }
}
