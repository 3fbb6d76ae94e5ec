/*
 * Shows the signed-in customer's achievements as one card per category, plus a summary grid and a
 * congrats dialog. onCreate loads the saved customer and prepares a receiver for the
 * achievements-download-done broadcast. onResume registers that receiver, builds the category
 * cards from the local databases and starts a download. It then shows any pending congrats and
 * marks them as displayed, and loads the summary on a background task. When the done broadcast
 * arrives, the cards are rebuilt from local data, and onPause unregisters the receiver so register
 * and unregister stay paired.
 */
package com.garrorex.garrorex.achievement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2CardView;
import com.g2.lib.G2GridViewNoScroll;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;
import com.garrorex.services.ServiceUtil;

import java.util.ArrayList;

public class MyAchievementFragment extends Fragment {

    Util util;
    CustomerBasic cust;
    /**
     * Set by GetCustomerAchievements and passed to every category widget; if the database read
     * throws, it keeps its previous value, which is null on the first call.
     */
    ArrayList<Achievement> MyAchievementList;
    /**
     * Only the widget built last in the category loop is left in this field.
     */
    AchievementCategoryWidget AchievementCategoryWidget;
    ArrayList<AchievementCategory> CatList;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute.
     */
    ArrayList<AchievementSummary> AchievementSummaryList;
    TextView tvTitle;
    G2GridViewNoScroll gvSummary;
    LinearLayout llSummary;

    LinearLayout llCategoryList;

    private ProgressBar pBar;

    /**
     * Keeps onResume from registering the receiver twice and onPause from unregistering one that
     * is not registered.
     */
    boolean registered;


    private BroadcastReceiver receiver;
    private IntentFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        cust = (CustomerBasic) util.LoadObject(this.getActivity(), "CustomerBasic");
        // An empty CustomerBasic stands in when nothing is saved, so later reads of cust.ID do not
        // throw.
        if (cust == null) {
            cust = new CustomerBasic();
        }

    // This action must match the string checked in AchievementsDownloadedReceiver.onReceive, or
    // the rebuild never runs.
    filter = new IntentFilter("com.garrorex.DownloadAchievements.intent.RECEIVER_DONE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new AchievementsDownloadedReceiver();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views found here are used by GetMyAchievement and GetAchievementSummary, so they
        // must exist before onResume runs.
        View v = inflater.inflate(R.layout.activity_myachievement, container,
                false);
        llCategoryList = (LinearLayout) v.findViewById(R.id.llCategoryList);
        pBar = (ProgressBar) v.findViewById(R.id.progressBar);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);

        gvSummary = (G2GridViewNoScroll) v.findViewById(R.id.gvSummary);
        llSummary = (LinearLayout) v.findViewById(R.id.llSummary);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!registered){
            // Registered before the download below is started, so a done broadcast for this action
            // can reach the receiver.
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(receiver, filter);
            registered = true;
        }

        // Cards are built from local data right away, so the page has content before any download
        // finishes.
        GetMyAchievement();

        ServiceUtil.DownloadAchievements(false);

        //we will display the congrats Dialog Fragment if applicable.

        ArrayList<Congrat> myCongrats = GetmyCongrats();
        if (myCongrats.size() > 0) {
            // The flag is written before the dialog is shown, so these congrats are not offered
            // again on the next resume even if the dialog is dismissed.
            UpdateFlag(myCongrats);
            CongratsDialogFragment cngpDialog = CongratsDialogFragment.newInstance(myCongrats);
            cngpDialog.show(this.getActivity().getSupportFragmentManager(), null);
        }

        // A new task runs on every resume, which refreshes the summary grid each time the page is
        // shown.
        new GetAchievementSummary().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            // With no receiver while paused, a done broadcast does not rebuild this fragment's
            // views in the background.
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
    }

    //We will change the IsDisplayed to true to avoid displaying a congrats notification every time the user visits the achievement page.
    private void UpdateFlag(ArrayList<Congrat> pMyCongrats) {
        // Sets the displayed flag to 1 for each (TypeID, CategoryID, cust.ID) triple in the list.
        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getActivity());
        for (Congrat c : pMyCongrats) {
            db.UpdateCongratsFlag(c.TypeID, c.CategoryID, cust.ID, 1);
        }
    }

    //Builds the congrats list, keeping only those whose achievement type is known
    private ArrayList<Congrat> GetmyCongrats() {

        // Entries whose type lookup returns null are dropped and so are never flagged; with 3
        // pending and 1 unknown type, 2 are shown and flagged, and the third is read again next
        // time.
        ArrayList<Congrat> mynewCongrats = ReservationsDBOpenHelper.getInstance(getActivity()).GetCongrats(cust.ID);
        ArrayList<Congrat> Congrats = new ArrayList<Congrat>();
        ClubDBOpenHelper cldb = ClubDBOpenHelper.getInstance(getActivity());
        if (mynewCongrats.size() > 0) {
            for (Congrat c : mynewCongrats) {
                Congrat cg = new Congrat();
                cg.TypeID = c.TypeID;
                cg.CategoryID = c.CategoryID;
                AchievementType at = cldb.GetAchievementType(c.CategoryID, c.TypeID);
                if (at != null) {
                    cg.AchievementBadgeID = at.AchievementBadgeID;
                    cg.TrophyDescription = at.TrophyDescription;
                    Congrats.add(cg);
                }
            }
        }
        return Congrats;
    }

    //Inflate custom Categories 
    private void GetMyAchievement() {
        // Refreshes MyAchievementList before the widgets below read it.
        GetCustomerAchievements();
        CatList = new ArrayList<AchievementCategory>();
        CatList = ClubDBOpenHelper.getInstance(getActivity()).GetAchievementCategory();
        if (!CatList.isEmpty()) {

            // Existing cards are found by their CategoryID id and removed first, so repeated calls
            // from onResume and the receiver do not add duplicate cards.
            for (AchievementCategory category : CatList) {
                if (llCategoryList.findViewById(category.CategoryID) != null) {
                    llCategoryList.removeView(llCategoryList.findViewById(category.CategoryID));
                }
            }

            for (final AchievementCategory category : CatList) {
                G2CardView cv = new G2CardView(this.getActivity());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cv.setLayoutParams(lp);
                // This id is what the removal loop above looks up on the next rebuild.
                cv.setId(category.CategoryID);
                // If building a widget throws, the exception is logged, and that category's card
                // is not added while the rest still are.
                try {
                    AchievementCategoryWidget = new AchievementCategoryWidget(this.getActivity(), category, MyAchievementList);
                    AchievementCategoryWidget.setId(category.CategoryID);
                    cv.addView(AchievementCategoryWidget);
                    llCategoryList.addView(cv);
                } catch (Exception ex) {
                    Log.d("lai", ex.getMessage());
                }

            }
        }
    }

    //Get the customer achievements from the local db.
    private ArrayList<Achievement> GetCustomerAchievements() {
        try {
            // On an exception the field is left unchanged and returned as is.
            MyAchievementList = ReservationsDBOpenHelper.getInstance(getActivity()).GetCustomerAchievements(cust.ID);
            return MyAchievementList;
        } catch (Exception e) {

        }
        return MyAchievementList;
    }

    //Loads the achievement summary in the background and shows it in the summary grid
    private class GetAchievementSummary extends
            G2AsyncTask<Void, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            //show a progress bar
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            // Success is always set to true, and onPostExecute does not read the result.
            ApiCallResults results = new ApiCallResults();
            ServiceLib serviceLib = new ServiceLib();
            // The list is stored in the outer field rather than in the result object.
            AchievementSummaryList = serviceLib.GetAchievementSummary(App.AppContext(), cust.ID);
            results.Success = true;
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults pResults) {

            //stop the progress bar
            if (pBar.isShown()) {
                pBar.setVisibility(View.GONE);
            }

            AchievementSummaryAdapter achievementSummaryAdapter = new AchievementSummaryAdapter(MyAchievementFragment.this.getActivity(), AchievementSummaryList);
            gvSummary.setAdapter(achievementSummaryAdapter);

        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the rebuild may touch views; any
     * exception is logged instead of propagating.
     */
    public class AchievementsDownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("com.garrorex.DownloadAchievements.intent.RECEIVER_DONE")) {
                    GetMyAchievement();
                }
            } catch (Exception ex) {
                Log.d("lai", ex.getMessage());
            }
        }
    }
}
