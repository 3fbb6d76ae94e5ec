/*
 * Plays one video testimonial in a VideoView. The entry is picked by the index extra from the list
 * screen and read from the "TestimonialVideo" cache file. Its YouTubeID goes to a background task
 * that downloads a feed for that video and cuts a stream address out of it. Back on the UI thread,
 * that address is handed to the VideoView and playback starts.
 */
package com.garrorex.garrorex.testimonial;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.BaseActivity;
import com.garrorex.api.Testimonal;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class TestimonialViewVideoFragment extends Fragment {
    BaseActivity base;
    int testimonialId = 0;
    VideoView videoView;
    boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.base = (BaseActivity) getActivity();
        // The instance is retained across activity recreation, which is why onCreateView sets base
        // again to the current activity.
        setRetainInstance(true);
        testimonialId = base.getIntent().getIntExtra("com.garrorex.garrorex.testimonialId", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.testimonial_view_video_fragment, container, false);
        this.base = (BaseActivity) getActivity();
        this.base.getSupportActionBar().setSubtitle(getString(R.string.pageTitle_Testimonial));
        Util u = new Util();
        ArrayList<Testimonal> testimonals = (ArrayList<Testimonal>) u.LoadObject(getActivity().getApplicationContext(), "TestimonialVideo");
        // As on the text screen, the index must fall within the list reloaded from the cache file,
        // or this line throws.
        Testimonal t = testimonals.get(testimonialId);
        videoView = (VideoView) v.findViewById(R.id.videoTestimonialVideo);
        videoView.setMediaController(new MediaController(v.getContext()));
        GetYoutubeVideo g = new GetYoutubeVideo();
        g.execute(t.YouTubeID);
        return v;
    }

    private class GetYoutubeVideo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String ret = "";
            try {
                Json j = new Json();
                ret = j.Get("http://gdata.youtube.com/feeds/mobile/videos/" + args[0]);
                if (ret != "") {
                    // cut out the rtsp stream address from the feed
                    int idx = ret.indexOf("rtsp:");
                    String url = ret.substring(idx);
                    idx = url.indexOf("'");
                    ret = url.substring(0, idx);

                }
            } catch (Exception ex) {
                ret = "";
            }
            return ret;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // This runs on the UI thread, and any failure to parse or start the stream is
                // caught, leaving the video view idle.
                videoView.setVideoURI(Uri.parse(result));
                videoView.start();
                started = true;
            } catch (Exception ex) {

            }
        }
    }
}
