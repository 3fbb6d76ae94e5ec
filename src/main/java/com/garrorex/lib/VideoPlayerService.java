/*
 * Bound service that owns a MediaPlayer, plays a video from a path or URL onto a caller's
 * SurfaceView, and tracks how long it has been watched. A client binds, gets the instance through
 * LocalBinder, and calls init, which creates a fresh player and prepares it asynchronously.
 * Playback starts through start, either called directly or called from onPrepared when autoPlay is
 * set. A wall-clock timer adds each completed run to a running total. On completion the registered
 * callback is notified; if no callback is set, the video rewinds instead. disconnect and reconnect
 * detach and reattach the display surface while the view changes.
 */
package com.garrorex.lib;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Calendar;

public class VideoPlayerService extends Service implements MediaPlayer.OnPreparedListener {
    private static final String TAG = "VideoPlayerService";

    /**
     * Replaced by a new player on every init call and released in onDestroy and stop.
     */
    public MediaPlayer mPlayer;
    private VideoPlayerServiceInterface onVideoDoneCallback;
    private String url;
    private final IBinder mBinder = new LocalBinder();
    private SurfaceView vidSurface;
    private SurfaceHolder vidHolder;
    private boolean _autoStart = false;

    /**
     * Timer state is in milliseconds. A non-zero _startTime with _endTime at 0 means a run is in
     * progress, and _elapsedTime holds the total from completed runs.
     */
    public long _startTime = 0;
    public long _endTime = 0;
    public long _elapsedTime = 0;

    public int videoHeight=0;
    public int videoWidth=0;
    private boolean prepared = false;
    int previousPosition = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setVideoDoneCallback(VideoPlayerServiceInterface callback) {
        onVideoDoneCallback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPlayer = new MediaPlayer();
        mPlayer.setLooping(false); // Set looping
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) mPlayer.release();
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, so bound clients
     * must be ready to reconnect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
    public void init(SurfaceView vid, String path) {
        init(vid, path, false);
    }
    /**
     * Releases any previous player so each init starts from a fresh, unprepared state. The error
     * listener returns true, which marks errors as handled, so an error does not trigger the
     * completion listener.
     */
    public void init(SurfaceView vid, String path, boolean autoPlay) {
        vidSurface = vid;
        url = path;
        _autoStart = autoPlay;

        if (mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                return  true;
            }
        });

        // When the video dimensions become known or change, the surface is refitted to the current
        // view size while keeping the video's aspect ratio.
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                videoHeight=height;
                videoWidth=width;
                ResetSize(vidSurface.getHeight(), vidSurface.getWidth());
            }
        });


        try {
            vidHolder = vid.getHolder();
            mPlayer.setDisplay(vidHolder);
            if(!mPlayer.isPlaying()) {
                mPlayer.setOnPreparedListener(this); // Set up to call onPrepared method below when ready
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
            }
        } catch (Exception e) {
            Log.d(TAG, "Init error: " + e.getMessage());

        }

    }
    public int GetCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }
    public int GetDuration() {
        return mPlayer.getDuration();
    }
    /**
     * Returns whole seconds. During a run, the live span is added to the total; for example, a
     * total of 30000 ms with a run started 12500 ms ago gives (30000 + 12500) / 1000 = 42.
     */
    public int GetElapsedTime() {

        if ( (_startTime > 0)  && (_endTime ==0)) {
            return (int)((_elapsedTime + (Calendar.getInstance().getTimeInMillis() - _startTime)) / 1000);
        } else {
            return (int)(_elapsedTime /1000);
        }

    }
    public void ResetTimer()
    {
        _startTime = 0;
        _endTime = 0;
    }

    /**
     * Begins a new span without clearing the accumulated _elapsedTime.
     */
    public void RestartTimer() {
        _startTime = Calendar.getInstance().getTimeInMillis();
        _endTime = 0;
    }

    /**
     * Detaches the surface while keeping the player's state. reconnect attaches a new holder and
     * also swaps the view that ResetSize resizes.
     */
    public void disconnect() {
        mPlayer.setDisplay(null);
    }
    public void reconnect(SurfaceHolder holder, SurfaceView vid) {

        try {
            mPlayer.setDisplay(holder);
            vidSurface=vid;
        } catch (Exception ex) {

        }
    }

    public void start() {


        // A previousPosition of 0 means a fresh start, so the timer begins now. Otherwise playback
        // resumes 3600 ms past the stored position.
        if (previousPosition==0) {
            _startTime = Calendar.getInstance().getTimeInMillis();

            // Seek away and back to the beginning before the first start
            mPlayer.seekTo(50);
            mPlayer.seekTo(0);

        } else

        {
            //unpause it
           mPlayer.seekTo(previousPosition + 3600);
        }



        mPlayer.start();

        // The listener is set on every start, so the most recent registration is the one that
        // handles the end of playback.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                if (onVideoDoneCallback != null)
                {
                    //capture timer one last time
                    _endTime = Calendar.getInstance().getTimeInMillis();
                    // Adds this run's span to the total, then resets the start and end marks so
                    // GetElapsedTime returns only the total. For example, a stored 30000 ms plus a
                    // 90000 ms run gives 120000 ms, which is 120 seconds.
                    _elapsedTime = (_elapsedTime + (_endTime - _startTime));
                    ResetTimer();

                    onVideoDoneCallback.OnVideoDone();
                }
                else
                {
                    mPlayer.seekTo(0);
                }

            }
        });
    }

    /**
     * The player is released here, so init must run again before any other playback call. stopSelf
     * ends the started state of the service.
     */
    public void stop() {
        mPlayer.stop();
        mPlayer.release();
        stopSelf();
    }

    public IBinder onUnBind(Intent intent) {
        return null;
    }
    /**
     * Fits the video inside the target box. When the target is taller than wide, the full width is
     * used and the height is scaled by the video's ratio; otherwise the full height is used. For
     * example, a 1080 by 1920 portrait target with a 1280 by 720 video gives width 1080 and height
     * (720 / 1280) * 1080 = 607.
     */
    public void ResetSize(int Targetheight, int Targetwidth){
        videoHeight = mPlayer.getVideoHeight();
        videoWidth = mPlayer.getVideoWidth();

        //This method is called every time you enter a new orientation.
        ViewGroup.LayoutParams aspectRatio = vidSurface.getLayoutParams();

        if (Targetheight > Targetwidth) {
            aspectRatio.width = Targetwidth;
            aspectRatio.height = (int)(((float)videoHeight / (float)videoWidth) * (float)Targetwidth);
        }
        else {
            aspectRatio.height = Targetheight;
            aspectRatio.width = (int)(((float)videoWidth / (float)videoHeight) * (float)Targetheight);
        }
        //Now, set your aspect ratio to be in accordance with the new resolution.

        vidSurface.setLayoutParams(aspectRatio);


    }

    //REQUIRED METHOD ==========================
    public void onPrepared(MediaPlayer player) {

        // Marks the player as prepared, and with autoPlay set, playback begins as soon as
        // preparation finishes.
        prepared = true;
        if(_autoStart) start();
    }

    /**
     * Lets clients in the same process get the service instance directly and call its public
     * methods.
     */
    public class LocalBinder extends Binder {
        public VideoPlayerService getService() {
            return VideoPlayerService.this;
        }
    }
}
