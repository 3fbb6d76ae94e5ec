/*
 * Presents an intro screen for an external app: a video thumbnail that plays the clip in the
 * standalone YouTube player, a button that opens the app or its store listing, and a checkbox that
 * saves a preference and returns home. onCreateView picks a thumbnail size from screen size and
 * density and starts GetThumbnail. That task's result reveals the playable frame, and onPause
 * cancels the task if it is still running.
 */
package com.garrorex.garrorex.myzone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

import java.io.InputStream;
import java.net.URL;

public class MyZoneFragment extends Fragment {
	private ImageView thumbnail, playBtn;
	/**
	 * Used both for the thumbnail URL and for the player intents, so the image matches the clip
	 * that plays.
	 */
	private final String VideoID = "eTs99nuq5yY";
	private FrameLayout playVideo;
	private Button btnYes, btnMyZoneApp, btnPlay;
	private CheckBox chkNo;
	/**
	 * Kept so onPause can cancel the download.
	 */
	private AsyncTask task;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Retained across rotation, but onCreateView still runs for each new view and starts a
		// fresh download each time.
		setRetainInstance(true);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		String url;
		int density;
		
		View v = inflater.inflate(R.layout.myzone, container, false);
		  playVideo = (FrameLayout) v.findViewById(R.id.frame_PlayVideo);
		   thumbnail = (ImageView) v.findViewById(R.id.imageView_SearchClassVideo);
		   btnYes = (Button) v.findViewById(R.id.btnYes);
		   btnMyZoneApp = (Button) v.findViewById(R.id.btnMyZoneApp);
		   btnPlay = (Button) v.findViewById(R.id.btnWatchVideo);
		   chkNo = (CheckBox) v.findViewById(R.id.chkNo);
		   playBtn = (ImageView) v.findViewById(R.id.imageView_PlayVideo);
		   
		   url = "http://img.youtube.com/vi/" + VideoID + "/0.jpg";
		   DisplayMetrics dm = new DisplayMetrics();
		   WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		   wm.getDefaultDisplay().getMetrics(dm);
		   density = dm.densityDpi; 
		   // smaller thumbnail for small/normal screens below xhdpi
		   if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < 3 &&
				   density < DisplayMetrics.DENSITY_XHIGH){
			   // Example: a normal-size screen (layout size 2) at 240 dpi passes both tests (2 <
			   // 3, 240 < 320) and gets this URL; a large screen (3) or any 320 dpi screen keeps
			   // the default.
			   url = "http://img.youtube.com/vi/" + VideoID + "/1.jpg";
		   }
		   // The download runs off the main thread, and the views are updated in onPostExecute.
		   task = new GetThumbnail().execute(url);
		   
		   // Hidden while loading; a successful load removes it from the layout and shows the
		   // tappable frame instead.
		   btnPlay.setVisibility(View.INVISIBLE);
		   playVideo.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					// Builds the player intent from the youtubeKey string resource and the fixed
					// video id.
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.youtubeKey),VideoID);
					startActivity(intent);
					}
		    	});
		    
		   btnYes.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					}
		    	});
		    
		   chkNo.setOnClickListener(new CheckBox.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					boolean checked = cb.isChecked();
					// commit writes synchronously, so the preference is stored before returnToHome
					// starts the next activity.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor prefEditor = prefs.edit();
					// Stores true when the box ends up checked and false when it ends up
					// unchecked.
					prefEditor.putBoolean("ShowMyZoneOptions", checked);
					prefEditor.commit();
					returnToHome();
					}
		    	});
		   
		   btnMyZoneApp.setOnClickListener(new CheckBox.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					LaunchMyZone();
					}
		    	});
		   
		   btnPlay.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.youtubeKey),VideoID);
					startActivity(intent);
					}
		    	});
		    
		
		return v;
	}
	
	/**
	 * getLaunchIntentForPackage gives null when the package is not installed or has no launcher
	 * entry, which selects the store branch.
	 */
	private void LaunchMyZone(){
		String packageName = "com.myzonemoves.MYZONE";
		// Launch the app if installed, otherwise open its store page
		
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
		if(intent != null)
		 {
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		 }
		 else
		 {
		    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    goToMarket.setData(Uri.parse("market://details?id=" + packageName));
		    try {
		        startActivity(goToMarket);
		    } catch (ActivityNotFoundException e) {
		        // No app can open the store page; nothing to launch.
		    }
		 }
	}
	
	public void onPause(){
		super.onPause();
		
		if (task != null){
			// Only a RUNNING task is cancelled; cancel(true) interrupts the download thread, and a
			// cancelled AsyncTask skips onPostExecute, so no view is touched after pause.
			if (task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
		}
	}
	
	private void returnToHome(){
		Intent i = new Intent(getActivity(), MainActivity.class);
		// CLEAR_TOP removes this screen and anything else above MainActivity from the back stack
		// instead of stacking a new copy on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	private class GetThumbnail extends AsyncTask<String, Void, Bitmap>{
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes these writes
         * visible on the main thread.
         */
        boolean success = false;
        @Override
		protected Bitmap doInBackground(String... params) {
        	Bitmap thumb = null;

        	
			 try {
		            URL thumb_u = new URL(params[0]);
		            InputStream in = thumb_u.openConnection().getInputStream();
		            try {
		                thumb = BitmapFactory.decodeStream(in);
		            } finally {
		                // finally closes the stream even when decoding throws; the outer catch
		                // then marks the load failed.
		                in.close();
		            }
		            // Set after decoding, so a stream that decodes to a null bitmap still counts
		            // as success.
		            success = true;
		        } catch (Exception e) {
		        	success = false;
		        	thumb = null;
		        }
				
			return thumb;
		}
		
		@Override
		protected void onPostExecute(Bitmap thumb){

			// Runs on failure too, so a null result clears the image view.
			thumbnail.setImageBitmap(thumb);            
            
            if (success == true){
            	btnPlay.setVisibility(View.GONE);
            	playVideo.setVisibility(View.VISIBLE);
            }
		}
	}
	

}
