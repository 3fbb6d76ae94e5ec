/*
 * Shows one aerobic class's description and what-to-bring text. When the class has a YouTube id,
 * it also shows a video thumbnail that opens the video. The class arrives as a serializable
 * argument set by newInstance and read in onCreate. onCreateView fills the views and starts
 * GetThumbnail, whose onPostExecute shows the thumbnail, reveals the play button and makes the
 * video area clickable. The host must be a BaseActivity, because its action bar subtitle is set to
 * the class name.
 */
package com.garrorex.garrorex.search.classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.app.AerobicClass;
import com.garrorex.lafitnesslib.R;

import java.io.InputStream;
import java.net.URL;

public class ClassDescriptionFragment extends Fragment
{
	private AerobicClass classSelected;
		
	private BaseActivity base;
	
	private ImageView playBtn;
	private ImageView thumbnail;
	private RelativeLayout rlayout;
	private TextView classDetail;
	private TextView whatToBring;
	private TextView whatToBringHeader;
	
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Kept so that onCreateView can set the action bar subtitle; a host that is not a
		// BaseActivity fails this cast.
		base = (BaseActivity)activity;
	}
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);      
        // Reads the argument that newInstance stored under the same key. setRetainInstance keeps
        // this fragment and its fields across configuration changes.
        classSelected = (AerobicClass)getArguments().getSerializable("selectedClass");
        setRetainInstance(true);
    }
	
	
	public static ClassDescriptionFragment newInstance(AerobicClass c) 
	{
		Bundle args = new Bundle();
		args.putSerializable("selectedClass", c);
	
		ClassDescriptionFragment fragment = new ClassDescriptionFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
	{				
		base.getSupportActionBar().setSubtitle(classSelected.getClassName());
		
        View rootView = inflater.inflate(R.layout.search_fragment_classdetail, parent, false);
        
        rlayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_PlayVideo);
        playBtn = (ImageView)rootView.findViewById(R.id.imageView_PlayVideo);
        thumbnail = (ImageView)rootView.findViewById(R.id.imageView_SearchClassVideo);
        classDetail = (TextView)rootView.findViewById(R.id.textView_SearchClassDetail);
        whatToBring = (TextView)rootView.findViewById(R.id.textView_SearchClassWhatToBring);
        
        // Assumes the YouTube id is not null. An empty id hides the thumbnail and play button and
        // starts no download, so the video area never gets a click listener.
        if (classSelected.getYouTubeID().length() > 0)
        {
        	//load video thumbnail
        	String url = "http://img.youtube.com/vi/" + classSelected.getYouTubeID() + "/0.jpg";
        		
        	// The download runs off the main thread, and the views are only touched later in
        	// onPostExecute.
        	new GetThumbnail().execute(url);
        }
        else
        {
        	//hide thumbnail
        	thumbnail.setVisibility(View.GONE);
        	playBtn.setVisibility(View.GONE);
        }
                
        String whatToBringText = classSelected.getWhatToBring();
        // An empty what-to-bring string hides its header. Otherwise each "<br/>" becomes a space,
        // so "Towel<br/>Water" shows as "Towel Water".
        if (whatToBringText.length() <= 0)
        {
        	whatToBringHeader = (TextView)rootView.findViewById(R.id.textView_class_whattobring);
        	whatToBringHeader.setVisibility(View.GONE);
        }
        else
        {
        	whatToBringText = whatToBringText.replace("<br/>", " ");
        }
        
        classDetail.setText(classSelected.getClassDescription());
        whatToBring.setText(whatToBringText);
        
        return rootView;
    }
	
	
	
	
	/**
	 * Fetches the thumbnail in the background, then sets up playback on the main thread.
	 */
	private class GetThumbnail extends AsyncTask<String, Void, Bitmap>
	{
		@Override
        protected Bitmap doInBackground(String... params)
        {	
        	Bitmap bitmap = null;
        	
        	try
            {
                URL newurl = new URL(params[0]);
            
                InputStream in = newurl.openConnection().getInputStream();
                // The stream is closed in finally even if decoding throws. Any failure, from
                // building the URL to decoding, is swallowed and gives a null bitmap.
                try
                {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch(Exception ex)
            {}
            
        	return bitmap;
        }
		
		@Override
        protected void onPostExecute(Bitmap thumb)
        {		
			// Runs even when the bitmap is null, so the play button and click listener are set up
			// either way; any exception here is ignored.
			try
			{
	        	thumbnail.setImageBitmap(thumb);
	    		playBtn.setVisibility(View.VISIBLE);
	        	
	        	rlayout.setOnClickListener(new View.OnClickListener() 
	    		{			
	    			@Override
	    			public void onClick(View v) 
	    			{					
	    				// Launches the YouTube standalone player with the API key from string
	    				// resources and this class's video id.
	    				Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), 
	    						getString(R.string.youtubeKey), classSelected.getYouTubeID());
	    	            startActivity(intent); 
	    			}
	    		});
			}
			catch (Exception ex)
			{}
        }
	}
}
