/*
 * Shows a fragment listing training videos and video categories for one category level, read from
 * the local video database and filtered by audience IDs saved in preferences. onCreate reads
 * CategoryID and STUDIOZONEFLAG from the host activity's intent and prepares two broadcast
 * filters. onCreateView binds the header, the booking button, optional video-training links and
 * the options menu. onResume registers two local receivers, starts DownloadPTVideosService, clears
 * saved download progress when no file download is running, and loads the list. Progress
 * broadcasts update a single visible row, while service data broadcasts reload the whole list;
 * onPause unregisters both receivers.
 */
package com.garrorex.garrorex.ptvideos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoAndCategory;
import com.garrorex.app.PTVideoCategory;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadPTVideoFileService;
import com.garrorex.services.DownloadPTVideosService;

import java.util.ArrayList;
import java.util.HashMap;

public class PTVideoListFragment extends Fragment {

	ListView listview_videos;
	PTVideolistAdapter adapter;
	DownloadReceiver downloadReceiver; 
	DownloadPTVideosReceiver downloadPTVideoReceiver;
	/**
	 * True while both receivers are registered, so onResume registers them only once and onPause
	 * unregisters only what was registered.
	 */
	boolean registered;
	/**
	 * 0 means the top-level list and a positive value a single category; it drives the DB queries,
	 * the header, the adapter choice and the home button.
	 */
	int CategoryID;
	private IntentFilter intentFilters2;
	private IntentFilter intentFilters;
	LinearLayout linealayout_reservept;
	ArrayList<PTVideoCategory>CategoryList;
	ArrayList<PTVideo>VideoList;
	ImageView imageview_CatImage;
	TextView textview_CatDescription;
	LinearLayout linearlayout_category;
	/**
	 * Category info for CategoryID, set by GetSelectedCategory and read by UpdateCategoryImage; it
	 * keeps its previous value if the lookup throws.
	 */
	PTVideoCategory cat;
	TextView textview_title2, textview_note;
	View v;
	Context context;
	Util util;
	LinearLayout linearlayout_TrainingVideo;
	/**
	 * Merged rows shown by the list; Merge clears and refills this same list object instead of
	 * replacing it when it already exists.
	 */
	ArrayList<PTVideoAndCategory> vcList;
	boolean isStudioZone;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Keeps this fragment instance, and so its fields, across configuration changes of the
		// host activity.
		setRetainInstance(true);

		//Prep filters for broadcasts
		intentFilters = new IntentFilter();
		// Per-file progress broadcasts, handled by DownloadReceiver.
		intentFilters.addAction("com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE");
		intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
		
		
		// List-level notifications from DownloadPTVideosService, handled by
		// DownloadPTVideosReceiver, which reloads the list.
		intentFilters2 = new IntentFilter();
		intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.DATAREADY");
		intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.ACTION_ICONREADY");
		intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.ACTION_IMAGEREADY");
		intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.ACTION_THUMBNAILREADY");
		intentFilters2.addCategory(Intent.CATEGORY_DEFAULT);

		// Without extras, b is null and the exception is swallowed, so CategoryID stays 0 and
		// isStudioZone stays false, giving the top-level list.
		try{
			Bundle b = getActivity().getIntent().getExtras();
			CategoryID = b.getInt("CategoryID");
	
			isStudioZone = b.getBoolean("STUDIOZONEFLAG");
		}
		catch (Exception e) {
		

		}
		
		vcList = new ArrayList<PTVideoAndCategory>();
		
		context = this.getActivity();
		util = new Util(); 
		
		
	}

	@Override
	public void onResume(){
		super.onResume();

		try{

			// Receivers are created once and reused on every resume; onPause unregisters them but
			// keeps the objects.
			if(downloadReceiver == null) {
				downloadReceiver = new DownloadReceiver();
			}

			if(downloadPTVideoReceiver == null) {
				downloadPTVideoReceiver = new DownloadPTVideosReceiver();
			}

			if (!registered){
				//Register the local broadcast listener
				LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(downloadReceiver, intentFilters);
				LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(downloadPTVideoReceiver, intentFilters2);
				registered = true;
			}

			
			//refresh the video data with the DownloadPTVideosService
			try{
				// Started after the receivers are registered, so the service's data and image
				// broadcasts arrive and trigger LoadVideos; a broadcast sent before registration
				// would be lost.
				Intent streamIntent = new Intent(getActivity(), DownloadPTVideosService.class);
		        this.getActivity().startService(streamIntent);
			}
			catch (Exception e) {
			
			}
	        

	        //dim the note if a single category is being displayed
        	if(CategoryID != 0){
				textview_note.setTextColor(Color.GRAY);}
			
			//Cleanup up left over data and files
			if(DownloadPTVideoFileService.isRunning() == false) {
				//if download service is not running. then clean up leftover files and tables
				Cleanup();
			}
			
			// Loads whatever the database holds now; the service broadcasts cause later reloads
			// with fresh data.
			LoadVideos();
			
		}
		catch(Exception e){
		}

	}
	
	/**
	 * Updates one row's download progress. position is the adapter position, while getChildAt
	 * takes an index among visible children, so the first visible position is subtracted: position
	 * 12 with first visible 10 gives child 2. A row scrolled off screen gives null and is skipped.
	 */
	private void updateView(int position, String downloadProgress, int ptVideoId)
	{
		
		//The received video ID and the view video ID must match to update UI
		
		//find the visible row of the updated video
		ListView lv =listview_videos;
		View v = lv.getChildAt(position -
			    lv.getFirstVisiblePosition());

		if(v == null) {
			return;
		}

		// Row views are recycled, so the hidden video ID text must match ptVideoId before the row
		// is changed.
		TextView tv_vid = (TextView)v.findViewById(R.id.textview_vid);
		if(!((String)tv_vid.getText()).equals(String.valueOf(ptVideoId))) {
			return;
		}
		
		TextView textview_progress = (TextView)v.findViewById(R.id.textview_progress);
		textview_progress.setText(downloadProgress);
		textview_progress.invalidate();

		// Completion is signalled only by the exact string "100%": the progress views are hidden,
		// the delete icon shown, and the adapter notified so every row redraws from its data.
		if(downloadProgress.equals("100%")){
			((ProgressBar)v.findViewById(R.id.progressBar_download)).setVisibility(View.GONE);
			((FrameLayout)v.findViewById(R.id.framelayout_progress)).setVisibility(View.GONE);

			ImageView iv = (ImageView)v.findViewById(R.id.imageview_download);
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete_icon));
			
			//notify that the adapter about the data change
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {

		// Resetting the flag lets the next onResume register again.
		if(registered){
			try{
				//Unregister local brodcast listener
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadPTVideoReceiver);
			}
			catch(Exception e){}
			registered = false;
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		// Kept in a field because AddTextView copies this root view's horizontal padding.
		v  = inflater.inflate(R.layout.v_pt_videolist, container, false);
		context = getActivity();
		listview_videos = (ListView)v.findViewById(R.id.listview_videos);
		
		
		  
		  linealayout_reservept = (LinearLayout)v.findViewById(R.id.linealayout_reservept);
		  
		  // A stored customer with an unlimited training plan opens the unlimited training web
		  // page, but only if Lib.WarnIfNoConnection returns true; a missing customer or any other
		  // plan opens ReservationActivity.
		  linealayout_reservept.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {
		    	Util u = new Util();
		    	CustomerBasic customerBasic = (CustomerBasic)u.LoadObject(getActivity(), "CustomerBasic");
		    	
		    	//If they have a unlimited plan, the redirect to a web page, instead
		    	if (customerBasic != null && (customerBasic.HasUnlimitedTraining || customerBasic.HasUnlimitedPrivateTraining)){
		    		if(Lib.WarnIfNoConnection()) {
						Intent i = new Intent(getActivity(), WebPageActivity.class);
						i.putExtra("url", customerBasic.UnlimitedTrainingURL);
						startActivity(i);
					}
		    	}
		    	else{
		    		Intent i = new Intent(getActivity(), ReservationActivity.class);
		    		startActivity(i);
		    	}
		    }
		  }); 
		
		  
		  
		  textview_title2 = (TextView)v.findViewById(R.id.textview_title2);
		  textview_CatDescription = (TextView)v.findViewById(R.id.textview_CatDescription);
		  imageview_CatImage = (ImageView)v.findViewById(R.id.imageview_CatImage);
		  linearlayout_category = (LinearLayout)v.findViewById(R.id.linearlayout_category);
		  
		  
		  //If video category is selected or video is coming from studiozone
		  //hide the booking button and header
		  if(CategoryID > 0 ||  isStudioZone == true) {
			  textview_title2.setVisibility(View.GONE);
			  linealayout_reservept.setVisibility(View.GONE);
		  }
		  
		  textview_note = (TextView)v.findViewById(R.id.textview_note);

		MyZone myZone = (MyZone)util.LoadObject(getActivity(), "myzone");

		linearlayout_TrainingVideo = (LinearLayout)v.findViewById(R.id.linearlayout_TrainingVideo);

		// A value of 0 hides the training section; any other value fills it with links from the
		// database.
		if(myZone.IsVideoSessionAvailable == 0){
		linearlayout_TrainingVideo.setVisibility(View.GONE);
		  
		  }
		else{
		  
		  AddVideoTrainingSection();
		  }

		// The menu provider is tied to the view lifecycle, so it is removed when this view is
		// destroyed.
		setupMenu();
		return v;

		}

	private void AddVideoTrainingSection() {

		// Links are added in the order the database returns them; an empty list adds nothing and
		// leaves the section empty.
		ArrayList<MobileAppLink> appLinks = getMobileAppLinks("VIDEOTRAINING", "VideoTraining_StudioZone");

		for (final MobileAppLink link : appLinks) {

			AddTextView(link);

		}
	}

	/**
	 * Adds one link as a text row: the text is parsed as HTML, the link with Sequence 1 gets a
	 * highlight, and padding is the root's horizontal padding with 16 pixels above and below.
	 */
	private void AddTextView(MobileAppLink link)
	{
		final MobileAppLink appLink = link;
		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(Html.fromHtml(appLink.Text,0));
		
		if(link.Sequence == 1){
			tv.setBackgroundColor(ContextCompat.getColor(context, R.color.AliceBlue));}

		tv.setPadding(v.getPaddingLeft(), 16, v.getPaddingRight(), 16);

		linearlayout_TrainingVideo.addView(tv);

		//only links with a URL are clickable
		if(!link.URL.isEmpty()) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The customer is reloaded on each click. For a logged-in user with a stored
					// customer, CustId is appended with "&" when the URL already has a "?" after
					// its first character, else with "?": "page?a=1" becomes
					// "page?a=1&CustId=<id>", and "page" becomes "page?CustId=<id>".
					String url = "";
					url = appLink.URL;
					CustomerBasic cb = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

					com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

					Intent i = new Intent(context, WebPageActivity.class);

					//If this is a member then pass in his member Id to the web page
					if (lib.IsUserLoggedIn(context) && cb != null) {
						if (url.indexOf("?") > 0) {
							url = url + "&CustId=" + cb.EncryptedID;
						} else {
							url = url + "?CustId=" + cb.EncryptedID;
						}
					}

					i.putExtra("url", url);
					context.startActivity(i);
				}
			});
		}
	}

	/**
	 * The database is opened and closed around a single query. If open() returns false or anything
	 * throws, the empty list created here is returned.
	 */
	private ArrayList<MobileAppLink> getMobileAppLinks(String category, String type){
		//Get From DB
		ArrayList<MobileAppLink> appLinks = new ArrayList<MobileAppLink>();
		try{
			ClubDBOpenHelper cdb = ClubDBOpenHelper.getInstance(getActivity());
			if(cdb.open()){
				appLinks = cdb.GetMobileLinks(category, type);
				cdb.close();
			}
		}
		catch (Exception e){}

		return appLinks;
	}

	/**
	 * GetSelectedCategory must run before UpdateCategoryImage, which reads the cat field it sets.
	 */
	private void LoadVideos(){
		//Get Selected Category Name
		GetSelectedCategory();
		//Get the list of categories and videos
		GetVideos(false);
		//Update Header
		UpdateCategoryImage();
		
	}

	private void GetSelectedCategory(){
		try{
			ArrayList<PTVideoCategory> cList = new ArrayList<PTVideoCategory>();
			PTVideoDBOpenHelper ptvideoDB = PTVideoDBOpenHelper.getInstance(getActivity());
			cat = ptvideoDB.GetCategoryInfo(CategoryID);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Shows the category header. Through operator precedence, the header is hidden when the
	 * category has neither image nor description, or on the top-level list outside the studio
	 * zone; with CategoryID 0 and no studio zone it is always hidden. A null cat leaves the header
	 * as it was.
	 */
	private void UpdateCategoryImage(){
		try{
			if(cat != null){
				if (cat.Image == null && cat.Description == null || (CategoryID == 0 && isStudioZone == false))
				{
					linearlayout_category.setVisibility(View.GONE);

				}
				else
				{
					linearlayout_category.setVisibility(View.VISIBLE);
					
					if(cat.Description == null){
						textview_CatDescription.setVisibility(View.GONE);}
					else{
						 textview_CatDescription.setVisibility(View.VISIBLE);
						 textview_CatDescription.setText(cat.Description);}
					
					if(cat.Image == null){
						imageview_CatImage.setVisibility(View.GONE);
					}
					else{
						imageview_CatImage.setVisibility(View.VISIBLE);

						//Convert string to byte array
						byte[] data = Base64.decode(cat.Image, Base64.DEFAULT);
						Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);

						 imageview_CatImage.setImageBitmap(bitMap); 
					}
				
					
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	

	/**
	 * Interleaves categories and videos by their Seq values, as a merge step on lists expected in
	 * ascending Seq order. On a tie the video comes first, and output Seq is renumbered from 0.
	 * Categories with Seq 1 and 3 and videos with Seq 2, 3 and 5 give C1, V2, V3, C3, V5 with Seq
	 * 0 to 4.
	 */
	private void Merge(ArrayList<PTVideoCategory>categoryList, ArrayList<PTVideo>videoList)
	{
		
		if (vcList != null)
		{
			vcList.clear();
		}
		else
		{
			vcList = new ArrayList<PTVideoAndCategory>();
		}
		
		int categoryIndex = 0;
		int videoIndex = 0;
		int seq = 0;
		
		// When one list is null or empty, the other is copied in order; when both are empty,
		// vcList stays empty.
		if (videoList == null || categoryList == null || videoList.size() == 0 || categoryList.size() == 0)
		{
			if (videoList == null || videoList.size() == 0)
			{
				for (int i = categoryIndex; i < categoryList.size(); i++)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = null;
					vcItem.Category = categoryList.get(i);
					vcItem.Seq = seq;
					// seq always equals the current list size here, so add(seq, item) appends.
					vcList.add(seq, vcItem);
					seq += 1;
				}
			}
			if (categoryList == null || categoryList.size() == 0)
			{
				for (int i = videoIndex; i < videoList.size(); i++)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = videoList.get(i);
					vcItem.Category = null;
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					seq += 1;
				}
			}
			
		}
		else
		{
			while (categoryIndex < categoryList.size() && videoIndex < videoList.size())
			{
				if (categoryList.get(categoryIndex).Seq > videoList.get(videoIndex).Seq)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = videoList.get(videoIndex);
					vcItem.Category = null;
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					videoIndex += 1;
					seq += 1;
					
				}
				else if (categoryList.get(categoryIndex).Seq < videoList.get(videoIndex).Seq)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = null;
					vcItem.Category = categoryList.get(categoryIndex);
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					categoryIndex += 1;
					seq += 1;
					
				}
				else if (categoryList.get(categoryIndex).Seq == videoList.get(videoIndex).Seq)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = videoList.get(videoIndex);
					vcItem.Category = null;
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					videoIndex += 1;
					seq += 1;
					
					vcItem = new PTVideoAndCategory();
					vcItem.Video = null;
					vcItem.Category = categoryList.get(categoryIndex);
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					categoryIndex += 1;
					seq += 1;
					
				}
			}
			
			// After the loop one list is exhausted, and the rest of the other is appended in
			// order.
			if (categoryIndex == categoryList.size() && videoIndex < videoList.size())
			{
				for (int i = videoIndex; i < videoList.size(); i++)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = videoList.get(i);
					vcItem.Category = null;
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					seq += 1;
				}
			}
			
			if (categoryIndex < categoryList.size() && videoIndex == videoList.size())
			{
				for (int i = categoryIndex; i < categoryList.size(); i++)
				{
					PTVideoAndCategory vcItem = new PTVideoAndCategory();
					vcItem.Video = null;
					vcItem.Category = categoryList.get(i);
					vcItem.Seq = seq;
					vcList.add(seq, vcItem);
					seq += 1;
				}
			}
		}

	}

	/**
	 * The home item is handled only inside a category: it reopens PTVideoListActivity at the top
	 * level with CLEAR_TOP, carrying the studio flag. At the top level it returns false, so the
	 * host handles home. The settings item opens PTVideoSettingActivity.
	 */
	private void setupMenu()
	{
		MenuProvider menuProvider = new MenuProvider()
		{
			@Override
			public void onCreateMenu(Menu menu, MenuInflater menuInflater)
			{
				menuInflater.inflate(R.menu.ptvideo_setting_menu, menu);
			}
			
			@Override
			public boolean onMenuItemSelected(MenuItem menuItem)
			{
				int menuId = menuItem.getItemId();
				
				if (menuId == android.R.id.home)
				{
					if (CategoryID > 0)
					{
						Intent intent = new Intent(getActivity(), PTVideoListActivity.class);
						intent.putExtra("CategoryID", 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("STUDIOZONEFLAG", isStudioZone);
						getActivity().startActivity(intent);
						return true;
					}
				}
				else if (menuId == R.id.menu_ptvideo_view)
				{
					Intent intent = new Intent(getActivity(), PTVideoSettingActivity.class);
					startActivity(intent);
					return true;
				}
				return false;
			}
		};
		getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
	}
	
	private void GetVideos(boolean smartTV) {
		try{
			Lib lib =new Lib();
		
			// Audience IDs come from preferences and are an empty string when never saved; both
			// queries filter by them and by CategoryID.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		
			String AudienceIDs = "";
		
			if(sp.contains("PTVideo video audience ids")){
				AudienceIDs = sp.getString("PTVideo video audience ids", "");
			}
			
			PTVideoDBOpenHelper PTVideosdb = PTVideoDBOpenHelper.getInstance(getActivity()); 
			
			CategoryList = PTVideosdb.GetCategories2(AudienceIDs, CategoryID);
			
			VideoList = PTVideosdb.getPTVideos2(CategoryID, AudienceIDs);
			
			Merge(CategoryList, VideoList);
			
			adapter = new PTVideolistAdapter(getActivity(),vcList, CategoryID);
			
			adapter.isStudioZone = isStudioZone;
			
			// An attached adapter for the same CategoryID keeps its place and only gets new data,
			// and the adapter field is pointed at it so updateView notifies the adapter the list
			// actually shows. A different category installs the new adapter.
			if(listview_videos.getAdapter() == null) {
				listview_videos.setAdapter(adapter);
			}
			else {
				if(((PTVideolistAdapter)listview_videos.getAdapter()).getCategoryID() == CategoryID) {
					//if adapter is same just update the data of the adapter
					((PTVideolistAdapter)listview_videos.getAdapter()).setData(vcList);
					adapter = (PTVideolistAdapter)listview_videos.getAdapter();
				}
				else {
					listview_videos.setAdapter(adapter);
				}
			}
		}
		catch(Exception e){}
	}
	
	
	
	
	/**
	 * Reads the row position, video ID and progress text from the broadcast, with 0 as the default
	 * position and ID, and passes them to updateView; exceptions are swallowed.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			try{
				Bundle bundle = intent.getExtras();

				int video_position = bundle.getInt("PTVIDEO_POSITION", 0);
				int videoid =  bundle.getInt("VideoID", 0);
				
				String downloadProgress = bundle.getString("PTVIDEO_DOWNLOADPROGRESS");
				
				updateView(video_position, downloadProgress, videoid);
				
			}catch(Exception e){}
		}

	}
	
	public class DownloadPTVideosReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			try{
				
				//Notified when DownloadPTVideosService has new data, icons, images or thumbnails,
				//in which case the videos are loaded again.
				LoadVideos();
				
			}catch(Exception e){}
		}

	}
	
	/**
	 * Clears the stored map of downloading video IDs and saves it back empty, so progress from
	 * interrupted downloads is no longer recorded; nothing happens when no map was saved.
	 */
	private void Cleanup() {
		//Cleanup leftover paused downloads
		Util u = new Util();
		HashMap progressDictionaryLoad = (HashMap)u.LoadObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID");
		if(progressDictionaryLoad != null) {
			progressDictionaryLoad.clear();
			u.SaveObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID", progressDictionaryLoad);
		}
	}
	
}
