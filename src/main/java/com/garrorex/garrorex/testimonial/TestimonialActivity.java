/*
 * Shows testimonials on two swipeable pages, written and video, kept in step with two action bar
 * tabs. Each page fragment starts a background task when its view is created. The task fills a
 * static list either from a file cache or from the network, and then, back on the UI thread,
 * attaches a TestimonalListAdapter to the page's ListView. Freshness is judged by a shared
 * "timestamp" preference plus each cache file's modification time, both against a two-hour window.
 * Tapping a row opens a detail activity with the row index as an extra, and the detail screens
 * reread the same cache file, so the index only matches while that file holds the list that was
 * shown.
 */
package com.garrorex.garrorex.testimonial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.BaseNonFragmentActivity;
import com.garrorex.api.Lib;
import com.garrorex.api.Testimonal;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class TestimonialActivity extends BaseNonFragmentActivity {
    private BaseNonFragmentActivity base;
    /**
     * These lists are static so that a fragment's task can fill them on a worker thread and read
     * them in onPostExecute on the UI thread; each holds the last list loaded by any fragment
     * instance.
     */
    private static ArrayList<Testimonal> textTestimonials;
    private static ArrayList<Testimonal> videoTestimonials;
    private SectionsPagerAdapter sectionsAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testimonial_activity);

        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        viewPager = (ViewPager) findViewById(R.id.pagerTestimonial);
        // Swiping to a page selects the matching tab, and the tab listener below moves the pager
        // when a tab is picked, so the two stay in step either way.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });

        viewPager.setAdapter(sectionsAdapter);

            ActionBar.TabListener tabListener =
                    new ActionBar.TabListener() {
                        @Override
                        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                        }

                        @Override
                        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                            viewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                        }
                    };

            // Tabs are added in pager order, so tab 0 maps to the written page and tab 1 to the
            // video page, matching SectionsPagerAdapter.getItem.
            for (int i = 0; i < 2; i++) {
                switch (i) {
                    case 0:
                        actionBar.addTab(actionBar.newTab().setText(getString(R.string.written)).setTabListener(tabListener));
                        break;
                    case 1:
                        actionBar.addTab(actionBar.newTab().setText(getString(R.string.video)).setTabListener(tabListener));
                        break;
                }
            }
        }

    /**
     * Removes the tabs that onCreate added, resets the action bar navigation mode and drops the
     * pager references.
     */
    public void onDestroyView() {
        super.onDestroy();
        getSupportActionBar().removeAllTabs();
        getSupportActionBar().setNavigationMode(8);
        sectionsAdapter = null;
        viewPager = null;
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 fall through to a blank Fragment, and getCount limits
            // the pager to those two positions.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = new TextTestimonialFragment();
                    break;
                case 1:
                    fragment = new VideoTestimonialFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public static class TextTestimonialFragment extends Fragment {
        private LoadWrittenTestimonials loadTask;
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate) {
            View rootView = inflater.inflate(R.layout.testimonial_list, container, false);
            // The fragment instance survives activity recreation, but onCreateView still runs for
            // each new view, so a fresh load task starts every time the view is rebuilt.
            setRetainInstance(true);
            loadTask = new LoadWrittenTestimonials();
            loadTask.execute();
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Dismissing here keeps the progress dialog from staying on screen after the list view
            // it belongs to is gone.
            if (loadTask != null && loadTask.dialog.isShowing()) {
                loadTask.dialog.dismiss();
            }
        }

        class LoadWrittenTestimonials extends AsyncTask<String, Void, String> {
            /**
             * The dialog is built when the task is created in onCreateView, while the fragment is
             * attached, so getActivity() supplies a window for it.
             */
            private ProgressDialog dialog = new ProgressDialog(getActivity());

            @Override
            protected String doInBackground(String... args) {
                String ret = "";

                // One clock reading serves both the freshness checks and the timestamp that is
                // saved after a network load.
                long time = new Date().getTime();
                try {
                    boolean loadData = false;

                    Context context = getActivity().getApplicationContext();
                    SharedPreferences settings = context.getSharedPreferences("TESTIMONIALS", Context.MODE_PRIVATE);
                    long dt = settings.getLong("timestamp", 0);
                    // cached testimonials are reloaded after two hours
                    if (dt + 7200000 < time) {
                        loadData = true;
                    } else {
                        File file = context.getFileStreamPath("TestimonialText");
                        // With the timestamp at T and the time now at T + 1 hour, T + 7,200,000 is
                        // not before now, so this branch runs; the file is then used only if it
                        // exists and its own modification time is also within two hours of now.
                        if (file.exists() && file.lastModified() + 7200000 >= time) {
                            textTestimonials = (ArrayList<Testimonal>) new Util().LoadObject(context, "TestimonialText");
                        } else {
                            loadData = true;
                        }
                    }
                    if (loadData) {
                        Lib l = new Lib();
                        textTestimonials = l.GetTextTestimonials(getActivity().getApplicationContext());
                        // A null result leaves the cache file and timestamp as they were, so the
                        // conditions that caused this fetch still hold and the next run goes to
                        // the network again.
                        if (textTestimonials != null) {
                            Util u = new Util();
                            u.SaveObject(getActivity().getApplicationContext(), "TestimonialText", textTestimonials);

                            // The "timestamp" key is shared with the video list, so saving either
                            // list resets it for both; each cache file's own age is checked too.
                            SharedPreferences.Editor prefEditor = context.getSharedPreferences("TESTIMONIALS", Context.MODE_PRIVATE).edit();
                            prefEditor.putLong("timestamp", time);
                            prefEditor.commit();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from loading, reading or saving reaches onPostExecute as the
                    // result "error".
                    ret = "error";
                }

                return ret;
            }

            @Override
            protected void onPreExecute() {
                // The dialog is shown only when the shared timestamp is stale, which is the first
                // test doInBackground makes; a fetch caused only by a stale or missing cache file
                // runs without the dialog.
                long dt = getActivity().getApplicationContext().getSharedPreferences("TESTIMONIALS", Context.MODE_PRIVATE).getLong("timestamp", 0);
                long time = new Date().getTime();
                if (dt + 7200000 < time) {
                    dialog.setMessage(getString(R.string.loading));
                    dialog.show();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Errors while dismissing are swallowed so the list is still bound.
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    // getView() is the root view built in onCreateView; if the fragment no longer
                    // has a view at this point, the exception is caught and the list stays
                    // unbound.
                    ListView textListView = (ListView) getView().findViewById(R.id.listViewTestimonial);
                    // The adapter reads the static list as doInBackground left it, and its rows
                    // are inflated with the application context.
                    TestimonalListAdapter txtAdapter = new TestimonalListAdapter(getActivity().getApplicationContext(), R.layout.testimonial_row_text, textTestimonials);
                    textListView.setAdapter(txtAdapter);
                    textListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
                            // The index is the row position, which the detail screen applies to
                            // the list it reloads from the "TestimonialText" cache file.
                            showTestimonal_Click(idx);
                        }
                    });


                } catch (Exception ex) {

                }
            }

            public void showTestimonal_Click(int idx) {
                Intent intent = new Intent(getActivity(), TestimonialViewTextActivity.class);
                intent.putExtra("com.garrorex.garrorex.testimonialId", idx);
                startActivity(intent);
            }


        }

    }

    public static class VideoTestimonialFragment extends Fragment {
        private LoadVideoTestimonials loadTask;
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate) {
            View rootView = inflater.inflate(R.layout.testimonial_list2, container, false);
            // The instance is retained as on the written page, so each rebuilt view starts its own
            // load.
            setRetainInstance(true);
            loadTask = new LoadVideoTestimonials();
            loadTask.execute();
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (loadTask != null && loadTask.dialog.isShowing()) {
                loadTask.dialog.dismiss();
            }
        }

        class LoadVideoTestimonials extends AsyncTask<String, Void, String> {
            private ProgressDialog dialog = new ProgressDialog(getActivity());

            @Override
            protected String doInBackground(String... args) {
                String ret = "";
                long time = new Date().getTime();

                try {
                    boolean loadData = false;
                    Context context = getActivity().getApplicationContext();
                    SharedPreferences settings = context.getSharedPreferences("TESTIMONIALS", Context.MODE_PRIVATE);
                    long dt = settings.getLong("timestamp", 0);
                    // Same freshness rule as the written list, but checked against the
                    // "TestimonialVideo" file.
                    if (dt + 7200000 < time) {
                        loadData = true;
                    } else {
                        File file = context.getFileStreamPath("TestimonialVideo");
                        if (file.exists() && file.lastModified() + 7200000 >= time) {

                            videoTestimonials = (ArrayList<Testimonal>) new Util().LoadObject(context, "TestimonialVideo");
                        } else {
                            loadData = true;
                        }
                    }
                    if (loadData) {
                        Lib l = new Lib();
                        videoTestimonials = l.GetVideoTestimonials(context);
                        if (videoTestimonials != null) {
                            Util u = new Util();
                            u.SaveObject(context, "TestimonialVideo", videoTestimonials);

                            SharedPreferences.Editor prefEditor = context.getSharedPreferences("TESTIMONIALS", Context.MODE_PRIVATE).edit();
                            prefEditor.putLong("timestamp", time);
                            prefEditor.commit();
                        }
                    }
                } catch (Exception ex) {
                    ret = "error";
                }
                return ret;
            }

            @Override
            protected void onPreExecute() {
                Context context = getActivity().getApplicationContext();
                SharedPreferences prefs = context.getSharedPreferences("TESTIMONIALS", Context.MODE_PRIVATE);
                long dt = prefs.getLong("timestamp", 0);
                long time = new Date().getTime();

                if (dt + 7200000 < time) {
                    // As on the written page, the dialog appears only when the shared timestamp is
                    // stale.
                    dialog.setMessage("Loading Video ...");
                    dialog.show();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    // The toast reports the failure, but binding still goes ahead with whatever
                    // the list holds, which may be null or a list left by an earlier load.
                    if ("error".equals(result) || videoTestimonials == null) {
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to load videos", Toast.LENGTH_SHORT).show();
                    }
                    ListView videoListView = (ListView) getView().findViewById(R.id.listViewTestimonial2);
                    TestimonalListAdapter txtAdapter = new TestimonalListAdapter(getActivity().getApplicationContext(), R.layout.testimonial_row_video, videoTestimonials);
                    videoListView.setAdapter(txtAdapter);
                    videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
                            // The index is the row position, which TestimonialViewVideoFragment
                            // applies to the list it reloads from the "TestimonialVideo" cache
                            // file.
                            showTestimonalVideo_Click(idx);
                        }
                    });


                } catch (Exception ex) {

                }
            }

            public void showTestimonalVideo_Click(int idx) {
                Intent intent = new Intent(getActivity(), TestimonialViewVideoActivity.class);
                intent.putExtra("com.garrorex.garrorex.testimonialId", idx);
                startActivity(intent);
            }


        }

    }
}
