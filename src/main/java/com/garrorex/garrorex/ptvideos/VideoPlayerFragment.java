/*
 * Plays one video, described by the PTVideo in the activity's VIDEOINFO extra, on a SurfaceView
 * through a bound VideoPlayerService. onStart binds the service, and the connection callback
 * starts playback on the surface. Surface create and destroy callbacks reconnect and disconnect
 * the service, and onDestroy records watched time, stops playback and unbinds. The fragment also
 * serves as the media controller's player, passing each control call to the service's mPlayer, and
 * as the service's completion callback.
 */
package com.garrorex.garrorex.ptvideos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.g2.lib.G2MediaController;
import com.garrorex.app.MyZoneLib;
import com.garrorex.app.PTVideo;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.R;
import com.garrorex.lib.VideoPlayerService;
import com.garrorex.lib.VideoPlayerServiceInterface;
import com.garrorex.services.ServiceUtil;

import java.text.DecimalFormat;

public class VideoPlayerFragment extends Fragment
        implements SurfaceHolder.Callback,
        MediaController.MediaPlayerControl,
        VideoPlayerServiceInterface
{
    private SurfaceView   vidSurface;
    private SurfaceHolder vidHolder;
    private VideoPlayerService mVideoPlayerService;
    LinearLayout videoLayout;
    public G2MediaController mMediaController;
    View view;
    PTVideo video;
    String url;
    boolean created = false;
    TextView title;
    int VideoID;
    /**
     * Set when playback reaches the end; the next start() restarts the service timer before
     * playing.
     */
    private boolean videoFinished = false;
    private boolean showHeader = true;
    private boolean showMyZone = true;


    private ImageView btnMyZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);

        // args and its VIDEOINFO entry are expected to be present, since onCreateView reads
        // video.StreamLink without a check. Both show flags default to true.
        final Bundle args = getActivity().getIntent().getExtras();

        video = (PTVideo) args.getSerializable("VIDEOINFO");
        showHeader = args.getBoolean("showHeader", true);
        showMyZone = args.getBoolean("showMyZone", true);
        if(!showHeader)
        {
            // Hiding the header assumes the host is a VideoPlayerActivity.
            VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
            activity.getSupportActionBar().hide();
        }


    }//onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.v_pt_video_player, parent, false);


        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);


        btnMyZone = (ImageView) view.findViewById(R.id.btnMyZone) ;
        // With showMyZone on, the button is made invisible but keeps its space when the app is not
        // installed; with it off, the button is removed from the layout.
        if(showMyZone) {
            MyZoneLib lib = new MyZoneLib();
            boolean myZoneInstalled = lib.isMyZoneInstalled(getActivity());
            if (!myZoneInstalled) {
                btnMyZone.setVisibility(View.INVISIBLE);
            } else {
                btnMyZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyZoneLib lib = new MyZoneLib();
                        lib.launchMyZoneApp(getActivity());
                    }
                });
            }
        }
        else
        {
            btnMyZone.setVisibility(View.GONE);
        }

        vidSurface = (SurfaceView)view.findViewById(R.id.videoSurface);
        vidHolder = vidSurface.getHolder();
        vidHolder.addCallback(this);



        // The controller calls back into this fragment through the MediaPlayerControl methods
        // below and is anchored to the video surface.
        mMediaController = new G2MediaController(getActivity());
        mMediaController.setMediaPlayer(this);
        mMediaController.setAnchorView(vidSurface);


        url = video.StreamLink;

        created = true;

        return view;
    }//onCreateView


    @Override
    public void onStart()
    {
        super.onStart();
        // Binding only when no service is held avoids a second bind when this retained fragment is
        // started again.
        if(mVideoPlayerService == null)
        {
            Intent mIntent = new Intent(getActivity(), VideoPlayerService.class);
            getActivity().bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }//onStart

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            VideoPlayerService.LocalBinder binder = (VideoPlayerService.LocalBinder) service;
            mVideoPlayerService = binder.getService();

            // Playback starts only after the service is connected, because playIt calls into
            // mVideoPlayerService.
            playIt();
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    public void surfaceCreated(SurfaceHolder holder) {
        vidSurface.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches show the controller for 2000 ms once the service is bound; returning
                // false leaves the touch unconsumed.
                if(mVideoPlayerService != null)
                    mMediaController.show(2000);
                return false;
            }
        });

        // When the service is already bound, as when the surface is recreated for this retained
        // fragment, the service is reattached to the new surface and given its size. A paused
        // player also gets its controller shown with NeverHide set.
        if (mVideoPlayerService != null) {

            mVideoPlayerService.reconnect(holder, vidSurface);

            int width = holder.getSurfaceFrame().width();
            int height = holder.getSurfaceFrame().height();
            mVideoPlayerService.ResetSize(height, width);

            // Draw media controls?
            if (mVideoPlayerService.mPlayer.isPlaying() == false) {
                mMediaController.NeverHide = true;
                mMediaController.show();
            }//if
        }

    }//surfaceCreated

    private void playIt()
    {
        try
        {
            // An empty url skips init, and exceptions from init are swallowed.
            if(url.length()>0 )
            {
                mVideoPlayerService.init(vidSurface, url, true);
                mVideoPlayerService.setVideoDoneCallback(this);
            }
        }catch(Exception ex)
        {

        }

    }//playIt
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only disconnect is called here; stopping the service happens in onDestroy.
        if (mVideoPlayerService != null)
            mVideoPlayerService.disconnect();

    }

    @Override
    public void onDestroy() {
        try
        {
            // RecordTime runs before stop() and unbinding, while mVideoPlayerService is still set.
            // Any failure is swallowed, so super.onDestroy still runs.
            if (mVideoPlayerService != null) {
                RecordTime();
                mVideoPlayerService.stop();
                getActivity().unbindService(mServiceConnection);
                mVideoPlayerService = null;
            }
        }catch (Exception ex)
        {

        }
        super.onDestroy();
    }

    //Record elapsed play time.
    private void RecordTime()
    {
        // The elapsed value is split as seconds: 125 gives mins 2 and secs 5, formatted "02m:05s",
        // so the event is play_<ID>_02m:05s.
        int iTime = mVideoPlayerService.GetElapsedTime();
        TrackingLib tracking = new TrackingLib();
        int mins = iTime / 60;
        int secs = iTime - (mins * 60);
        DecimalFormat df = new DecimalFormat("00");
        String minSecs = df.format(mins) + "m" + ":" + df.format(secs) + "s";
        tracking.UserTrack(getActivity(), "play_" + String.valueOf(video.ID) + "_" + minSecs);
        ServiceUtil.TrackingUploadService( false);
    }//RecordTime

    /**
     * On completion the player is rewound to 0 and paused with the controller kept up.
     * videoFinished marks that the next start() must restart the timer.
     */
    @Override
    public void OnVideoDone() {
        try {
            mMediaController.NeverHide = true;
            mMediaController.show();
            mVideoPlayerService.mPlayer.seekTo(0);
            mVideoPlayerService.mPlayer.pause();
            videoFinished = true;
        }catch(Exception ex){}
    }

    //MediaPlayerControl interface

    @Override
    public void start() {
        // Every control method goes through mVideoPlayerService.mPlayer and swallows exceptions,
        // so calls made before the service binds do nothing or return 0 or false.
        try
        {
            if(videoFinished)
            {
                mVideoPlayerService.RestartTimer();
                videoFinished = false;

            }
            mVideoPlayerService.mPlayer.start();
            mMediaController.NeverHide = false;
        }catch(Exception ex)
        {

        }
    }

    @Override
    public void pause() {
        try
        {
            mVideoPlayerService.mPlayer.pause();
            mMediaController.NeverHide = true;
        }catch(Exception ex)
        {

        }
    }

    @Override
    public int getDuration() {
        int length = 0;
        try
        {
            length = mVideoPlayerService.mPlayer.getDuration();
        }catch(Exception ex){

        }
        return length;
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        try
        {
            currentPosition = mVideoPlayerService.mPlayer.getCurrentPosition();
        }catch(Exception ex){

        }
        return currentPosition;
    }

    @Override
    public void seekTo(int i) {
        try
        {
            mVideoPlayerService.mPlayer.seekTo(i);
        }catch(Exception ex)
        {

        }


    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try
        {
            isPlaying = mVideoPlayerService.mPlayer.isPlaying();
        }catch(Exception ex){}
        return isPlaying;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}//class VideoPlayerFragment
