/*
 * Shows the video files downloaded to the PTVIDEOS folder, with their stored records and total
 * disk use. On each resume it lists the folder and turns the file names into a quoted,
 * comma-separated string for PTVideoDBOpenHelper. The matching records are bound to a
 * PTVideoSettingAdapter, which shares the summary TextView so deletes can update it.
 */
package com.garrorex.garrorex.ptvideos;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.garrorex.R;

import java.io.File;
import java.util.ArrayList;

public class PTVideoSettingFragment extends Fragment {

    ListView listview_videos;
    TextView textview_summary;
    PTVideoSettingAdapter adapter;
    int CategoryID;
    /**
     * Total size of the listed files in whole MB. getVideoFiles resets and fills it as a side
     * effect, and GetDownloadedVideos then displays it, so the scan must run first.
     */
    int size;
    PTVideo vid;

    ArrayList<PTVideo> VideoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);



    }//onCreate

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the list is rebuilt after returning from the player or info
        // screens.
        GetDownloadedVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.v_pt_video_setting, parent, false);

        //get subviews of the Layout


        listview_videos = (ListView) view.findViewById(R.id.listview_videos);
        textview_summary = (TextView)view.findViewById(R.id.textview_summary);


        return view;
    }//onCreateView

    /**
     * Skips any name containing "tmp" and wraps the rest in single quotes, so a.mp4 becomes
     * 'a.mp4'. Each file's size is truncated to MB before being added to size.
     */
    private ArrayList<String> getVideoFiles()
    {

        size = 0;
        ArrayList<String> vids = new ArrayList<>();

        String filePath = getActivity().getFilesDir().getPath();
        String directoryPath = filePath + "/PTVIDEOS";

        File ptVideos = new File(directoryPath);
        if (ptVideos.exists()) {
            File[] files = ptVideos.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String filename = file.getName();


                // Exclude temporary downloads
                if (!filename.contains("tmp")) {
                    long length = file.length();
                    size += (int) (length / 1000000);
                    vids.add("'" + filename + "'");
                }
            }
        }
        return vids;
    }//getVideoFiles

    private void GetDownloadedVideos()
    {
        //search db for downloaded video.
        try {
            ArrayList<String> videoIDs = getVideoFiles();
            StringBuffer buf = new StringBuffer("");
            // Joins the quoted names with commas and no trailing comma: two files give
            // 'a.mp4','b.mp4', and no files give an empty string.
            for (int n = 0; videoIDs != null && n < videoIDs.size(); n++) {
                String vidID = String.valueOf(videoIDs.get(n));
                buf.append(vidID);
                if (n < videoIDs.size() - 1)
                    buf.append(',');

            }
            String vids = buf.toString();
            PTVideoDBOpenHelper db = new PTVideoDBOpenHelper(getActivity());
            VideoList = db.getPTVideoByVideoID(vids);


            // With no matching records the list's adapter is cleared.
            if (VideoList.size() > 0) {
                adapter = new PTVideoSettingAdapter(getActivity(), VideoList, textview_summary);
                listview_videos.setAdapter(adapter);
            } else {
                adapter = null;
                listview_videos.setAdapter(null);
            }

            // The summary uses the size from the folder scan, not from the records found, so files
            // without a matching record still count.
            String spaceInfo = "Total space used by videos:\n<b>" + String.valueOf(size) + " MB</b>";
            textview_summary.setText(Html.fromHtml(spaceInfo, Html.FROM_HTML_MODE_COMPACT));

        }catch(Exception ex)
        {

        }
    }//GetDownloadedVideos





}//Class PTVideoSettingFragment
