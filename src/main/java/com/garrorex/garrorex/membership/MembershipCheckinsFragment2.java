/*
 * Shows a member's check-in history as a list, a 30-day progress bar with counts, and a four-month
 * line chart, and offers the list as shared text. Check-ins are kept in a cache read and written
 * through util.LoadObject and util.SaveObject under the key "MembershipCheckins". onResume either
 * starts GetLatestCheckins, which fetches entries, fills in club names, merges them with the cache
 * and saves, or goes straight to loadData. loadData re-reads the cache, so the list, counts and
 * chart show what was last saved rather than the task's result. The chart is built by renderChart
 * only after a fetch, and the share menu is enabled once the data or the empty state is shown.
 */
package com.garrorex.garrorex.membership;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrorex.api.CheckinSummary;
import com.garrorex.api.Lib;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MembershipCheckinsFragment2 extends Fragment{

	
	/**
	 * Check-ins as last read from the cache; read by updateProgressBar and addSampleData, and also
	 * assigned from the task's background thread.
	 */
	private ArrayList<CheckinSummary> checkins;
	private Util util;
	private Lib lib;
	private ListView list;
	private MembershipCheckinAdapter adapter;
	private ShareActionProvider mShareActionProvider;
	private ProgressBar pBar;
	private RelativeLayout hostLayout;
	private RelativeLayout loadingLayout;
	private LinearLayout loadedLayout;
	private LinearLayout frontLayout;
	private LinearLayout backLayout;
	private TextView counterTextView;
	private TextView textView_Fitnesscheckin;
	private TextView textView_Indicator;
	private TextView textView_Percentage;
	// The graphical view
    private GraphicalView mChart;
 
    //The XY multiple category dataset
    private XYMultipleSeriesDataset mDataset;
 
    // The main series that will include all the data
    private XYSeries mCurrentSeries;

    /**
     * Second chart series with total check-ins per month; mCurrentSeries holds the count of
     * distinct days per month.
     */
    private XYSeries mSeries;
 
    // The main renderer for the main dataset
    private XYSeriesRenderer mCurrentRenderer;
 
    //The main renderer that will contain all the renderers
    private XYMultipleSeriesRenderer mRenderer;
    
    /**
     * Holds the fetch started in onResume; a new task is started on every resume that takes the
     * fetch branch.
     */
    private AsyncTask<Void, Void, ArrayList<CheckinSummary>> task;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		util = new Util();
 		lib = new Lib();
		// This renderer only receives mCurrentRenderer in initChart; the chart drawn in
		// renderChart is configured through its own local multiRenderer.
		mRenderer = new XYMultipleSeriesRenderer();

		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.membership_fragment_checkinhistory, container, false);
		hostLayout=(RelativeLayout)view.findViewById(R.id.relativeLayout_cardHolder);
		loadingLayout=(RelativeLayout)view.findViewById(R.id.relativeLayout_loading);
		loadedLayout=(LinearLayout)view.findViewById(R.id.linearLayout_loaded);
		frontLayout =(LinearLayout)view.findViewById(R.id.linearLayout_cardFront);
		backLayout=(LinearLayout)view.findViewById(R.id.linearLayout_cardBack);
		list=(ListView)view.findViewById(R.id.listView_MembershipProfile);
        counterTextView =(TextView)view.findViewById(R.id.textView_checkin); 
        textView_Fitnesscheckin=(TextView)view.findViewById(R.id.textView_Fitnesscheckin);
        textView_Indicator=(TextView)view.findViewById(R.id.textView_Indicator);
        textView_Percentage=(TextView)view.findViewById(R.id.textView_percentage);
        TextView txtTrainingHistoryNote1=(TextView)view.findViewById(R.id.txtCheckinHistoryNote1);
        // The note resource holds HTML markup, so it is rendered through Html.fromHtml rather than
        // set as plain text.
        txtTrainingHistoryNote1.setText(Html.fromHtml(getString(R.string.membership_checkinhistory_timenote)));
        
        pBar=(ProgressBar)view.findViewById(R.id.progressBar_month);
		
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
	
		// Seeds the field before either branch runs; loadData and the task each read the cache
		// again themselves.
		checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(),"MembershipCheckins");
 
		loadListeners();
		
		

		
		// When this returns true, a background fetch runs and updates the views in onPostExecute;
		// otherwise the cached list is shown directly, and no chart is drawn on that path because
		// renderChart is only called after a fetch.
		if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
		 
			//get the latest checkins
			task = new GetLatestCheckins().execute();
 
		 }
		else{
			loadData();
			
		}
 	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	private void loadData(){
		
		   // Reads the cache again instead of trusting the field, so after a fetch this picks up
		   // the merged list that doInBackground saved.
		   checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(),"MembershipCheckins");
			
		
			// setting the adapter
			if (checkins != null) 
			{	
				
				
				// A non-null list, even an empty one, gets an adapter and the counters;
				// updateProgressBar relies on this check because it calls checkins.size().
				adapter = new MembershipCheckinAdapter(getActivity(), checkins);
				list.setAdapter(adapter);	
				
				//Update the check-in progress bar;
				updateProgressBar();
				
				// Enabling the menu leads to onCreateOptionsMenu, which builds the share text from
				// the counter text and adapter just set.
				setHasOptionsMenu(true);
				
			}
			else{
				// With no cache, the list shows the no-check-ins view and the counters read zero;
				// the progress bar is left as it was.
				list.setEmptyView(getView().findViewById(R.id.textView_nocheckins));
				textView_Percentage.setText(String.valueOf(0));
				counterTextView.setText("Days checked-in during the last 30 days: 0/30");
				textView_Fitnesscheckin.setText("Total check-ins during the last 30 days: 0");
				
				setHasOptionsMenu(true);
			}
	}
	
	
	//render event listeners
	private void loadListeners()
	{
		
		
		
	}
	
	//Count how many days are checked in in the last 30 days
	@SuppressLint("NewApi")
	private void updateProgressBar(){
		
		// counter counts calendar days with a check-in and fitnessCheckins counts every check-in,
		// both limited to entries newer than 30 days before now.
		int counter=0;
		
		int fitnessCheckins=0;
		
		SimpleDateFormat dateOnlyFormat= new SimpleDateFormat("yyyy-MM-dd");
		
		// preDate holds the day of the previously counted entry; a day adds to counter only when
		// it differs from that, so several entries on one day count once only when they sit next
		// to each other in the list.
		Date preDate = new Date();
		
		
		try{
			
			preDate = dateOnlyFormat.parse(String.valueOf(new Date()));

		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		for(int j=0;j<=checkins.size()-1;j++)
		{
			
			try {
				
				Date today = new Date();
				
				// 30 days in milliseconds: 30 × 24 × 3,600 × 1,000 = 2,592,000,000. The window
				// runs back from the current instant, not from midnight.
				long CurrentData_Month=today.getTime()- (Long)2592000000L;
				
				String createDate = checkins.get(j).DateStr;
				// A string with PDT after its first character loses that marker; any other string
				// has each T replaced by a space so the date and time match the full pattern
				// below.
				if(createDate.indexOf("PDT")>0)
				{
					createDate = createDate.replace("PDT", "");
				}
				else {
					createDate = createDate.replace("T", " ");
				}
				
			 	SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			 	// parse(String) reads only the leading text that fits the pattern and ignores
			 	// whatever follows the milliseconds.
			 	Date fullDate = toFullDate.parse(createDate);
			 	// The same string parsed with the date-only pattern gives midnight of that day in
			 	// the default zone, which is what consecutive entries are compared on.
			 	Date fullDateOnly = dateOnlyFormat.parse(createDate);
				
			 	// An entry exactly 30 days old is excluded because the comparison is strict.
			 	if(CurrentData_Month<fullDate.getTime())
				{
					fitnessCheckins++;
					if(!preDate.equals(fullDateOnly))
					{
						counter++;	
					} 
					
					preDate=fullDateOnly;
			 	}
			 	
			
					      
				
			} catch (Exception e) {
				// An entry whose date fails to parse is skipped, so it counts toward neither
				// total.
				e.printStackTrace();
			}

		}
		

		  //progress bar by percent
		double percentage=(Double.valueOf(counter)/Double.valueOf(30))*100;
		
		
		  //progress bar animation
		
		  int percentint=(int)percentage;
	      
		  // ObjectAnimator needs API 11; there the bar eases from its current value to the target
		  // over 0.5 s after a 1 s delay, while older devices jump straight to it.
		  if(Build.VERSION.SDK_INT>=11){
			  
			  ObjectAnimator animation = ObjectAnimator.ofInt(pBar, "progress", percentint);
			  animation.setDuration(500);
			  animation.setInterpolator(new DecelerateInterpolator());
			  animation.setStartDelay(1000);
			  animation.start(); 
				      
			  
		  }
		  else{
			  
			  pBar.setProgress(percentint);
			  
		  }

		  // The bar's value is truncated but this text is rounded, so 20 days gives progress 66
		  // (20/30 × 100 = 66.67) and text 67%, while 7 days gives 23 and 23%.
		  NumberFormat percentFormat = NumberFormat.getPercentInstance(); percentFormat.setMinimumFractionDigits(0);
		  percentFormat.setMaximumFractionDigits( 0); String pct = percentFormat.
		  format( (Double.valueOf(counter)
		  )/Double.valueOf(30));
		  

		  
		  
		  textView_Percentage.setText(pct);
		  
		  // The share intent copies this text as its first line, so its wording also ends up in
		  // the shared message.
		  counterTextView.setText("Days checked-in during the last 30 days: "+counter+"/30");
		  
		  textView_Fitnesscheckin.setText("Total check-ins during the last 30 days: "+fitnessCheckins);
		
		
	}
	
	/**************** Share menu*************************************************************/
	//Override the onCreateOptionsMenu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.membership_menu_checkin, menu); 
		 
		// Locate MenuItem with ShareActionProvider  
        MenuItem shareItem = menu.findItem(R.id.menu_SearchShare);  
 
        // Fetch and store ShareActionProvider  
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);  
        // The intent is built once each time the menu is created, reading the views and adapter as
        // they are at that moment.
        mShareActionProvider.setShareIntent(getDefaultIntent()); 
  
	}
	
	// Builds the share intent  
    private Intent getDefaultIntent() {  
       
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	
    	
    	// Prepare data from ListViews
    	StringBuilder builder = new StringBuilder();	
    	builder.append(counterTextView.getText()+"\n");
    	builder.append("All times are in PST (Add 1 hr for Mountain time; Add 2 hrs for Central time; Add 3 hrs for Eastern time.)\n");
    	
    	
    	
    	// Without an adapter (no cache was found), the body holds only the counter line and the
    	// time-zone note.
    	if(adapter != null)
    	{
    		int length = adapter.getCount();
    		for(int i=0; i<length; i++)
    		{
    			// Each entry adds two lines in adapter order: the formatted date and time, then
    			// the club name filled in by the task.
    			builder.append(FormatDateTimeString(adapter.getItem(i).DateStr) + "\n");
    			builder.append(adapter.getItem(i).ClubName + "\n");
    		}
    	}
 
		String subject = "Check-in History";
		String message = builder.toString();
		
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		return intent;
        
    }
	
	/**
	 * Turns a stored DateStr into a display string such as 2:05PM with the date in front, or null
	 * when it does not parse.
	 */
	private String FormatDateTimeString(String dt){
		 dt=dt.replace("T", " ");
		 // Drops the last six characters, so a string ending in an offset such as +00:00 loses it;
		 // dt must be at least six characters long or substring throws.
		 dt=dt.substring(0,dt.length()-6);
		 
		 String retval = null;
		 
		 SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
		 // Parsing and formatting both in GMT keep the clock time as written, so 14:05:00.000
		 // shows as 2:05PM with no zone shift.
		 toFullDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		 Date fullDate = null;
		 
		 try{
			 fullDate = toFullDate.parse(dt);
		
		 }
		 catch(Exception e){
			return retval;
		 }
		 
		 
		 
		 // This pattern has no locale, so the AM/PM marker follows the device locale.
		 SimpleDateFormat df= new SimpleDateFormat("M-dd-yyyy h:mma");
		 df.setTimeZone(TimeZone.getTimeZone("GMT"));
		 
		 retval = df.format(fullDate);
		 
		 return retval;
	}
	
	//private async task
	private class GetLatestCheckins extends AsyncTask<Void, Void, ArrayList<CheckinSummary>>{
		
		/**
		 * DateStr of the first cached entry, or empty when the cache is null or empty; passed to
		 * getCheckLog2 as the point to check for updates from.
		 */
		String date;
		
		@Override
		protected void onPreExecute(){
			// Runs on the UI thread before the fetch, hiding the loaded content behind the loading
			// layout.
			loadedLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<CheckinSummary> doInBackground(Void... params) {
			ArrayList<CheckinSummary> libcheckins;
			

			try {
				
				//date string
				checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(),"MembershipCheckins");
				
				if(checkins!=null){
					if(checkins.size()!=0)
					{
						date = checkins.get(0).DateStr;
					}
					else
					{
						date = "";
					}
					
				}
				else{
					date ="";
				}
				
				
				// Check for any updates using the first check-log date in the list we have.

				libcheckins = lib.getCheckLog2(getActivity(), date);
				
				
				// Club names come from the local club database by Club_ID; a club that isn't found
				// gets "Unknown".
				if(libcheckins != null)
				{
					ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(getActivity());					
					// The database is initialized from the app's files directory before it is
					// opened, and closed once every entry has a name.
					clubDb.initializeDatabase(getActivity().getFilesDir().getPath());
					clubDb.open();
					
					for(int idx=0; idx<libcheckins.size(); idx++)
					{
						Club club = clubDb.getClubByClubID(String.valueOf(libcheckins.get(idx).Club_ID));
						CheckinSummary cs = libcheckins.get(idx);
						
						if(club != null) cs.ClubName = club.getDescription();
						else cs.ClubName = "Unknown";
						
						libcheckins.set(idx, cs);
					}
					
					clubDb.close();
				}
				
				//Add back old check-ins 
				ArrayList<CheckinSummary> oldCheckins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(),"MembershipCheckins");
				
				//If there is already data in oldCheckins, and the libcheckins list is not null
				if(libcheckins != null && 
					oldCheckins != null && 
					oldCheckins.size() != 0)
				{
					// Old entries are appended only when their CheckLogID is absent from the
					// fetch, after the fetched ones; fetched IDs 5, 6 and cached IDs 4, 5 save as
					// 5, 6, 4, so the saved list starts with fetched entries.
					ArrayList<Integer> comIDs = new ArrayList<Integer>();
					// Get the new check-in log ids;
					for(int i=0; i<libcheckins.size(); i++)
					{
						comIDs.add(libcheckins.get(i).CheckLogID);
					}
					//Check if old data exists in new data
					for(int j=0; j<oldCheckins.size(); j++)
					{
						boolean contain = comIDs.contains(oldCheckins.get(j).CheckLogID);
						//If it does not contain  add it to the list
						if(!contain)
						{
							libcheckins.add(oldCheckins.get(j));
						}
					}
				}
				
				
				// A null fetch leaves the cache untouched and returns the cached list instead, so
				// onPostExecute still has something to show.
				if(libcheckins != null)         
					util.SaveObject(getActivity(), "MembershipCheckins", libcheckins);
				else
					libcheckins = checkins;
				
			} catch (Exception e) {
				// Any exception yields null, which onPostExecute shows as the zero state.
				libcheckins = null;
			}
 
			return libcheckins;
		}

		@Override
		protected void onPostExecute(ArrayList<CheckinSummary> result) {
			// Any exception here, such as from getView() returning null once the view is gone, is
			// dropped and the remaining updates are skipped.
			try{
				loadedLayout.setVisibility(View.VISIBLE);
 			loadingLayout.setVisibility(View.GONE);
 		        
 		        
 			        
 			if (result != null) {
 				if (result.size() > 0) {
 					// loadData reads the cache rather than result, and renderChart then plots the
 					// checkins field that loadData set.
 					loadData();
 					renderChart();
 					Toast.makeText(getActivity(), "Account Check-in Updated", Toast.LENGTH_LONG).show();	 
 				}
 				else{
 					// An empty result shows the no-check-ins view and zero counters, as loadData
 					// does when there is no cache.
 					list.setEmptyView(getView().findViewById(R.id.textView_nocheckins));
 					setHasOptionsMenu(true);
 					textView_Percentage.setText(String.valueOf(0));
 	 				counterTextView.setText("Days checked-in during the last 30 days: 0/30");
 	 				textView_Fitnesscheckin.setText("Total check-ins during the last 30 days: 0");
 					
 				}
 			}
 
 			else{
 				list.setEmptyView(getView().findViewById(R.id.textView_nocheckins));
				setHasOptionsMenu(true);
				textView_Percentage.setText(String.valueOf(0));
 				counterTextView.setText("Days checked-in during the last 30 days: 0/30");
 				textView_Fitnesscheckin.setText("Total check-ins during the last 30 days: 0");
 		
 			}
			}
			catch(Exception e){}
		}
		
		
	}
	
    
    /**
     * Creates the two series the chart plots; it must run before addSampleData, which adds points
     * to them.
     */
    private void initChart() {
    	mCurrentSeries = new XYSeries("Unique Check-in");
    	mSeries = new XYSeries("Total Check-in");
        mDataset = new XYMultipleSeriesDataset();
        // Series order matters: index 0, distinct days, pairs with the black renderer and index 1,
        // totals, with the red one in renderChart.
        mDataset.addSeries(mCurrentSeries);
        mDataset.addSeries(mSeries);
        mCurrentRenderer = new XYSeriesRenderer();
        mRenderer.addSeriesRenderer(mCurrentRenderer);
        
        
        
    }
    
    private void addSampleData() {
    	// With no check-ins the series stay empty and the chart draws no points.
    	if(checkins != null)
    	{
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			final int currentMonth = cal.get(Calendar.MONTH) + 1;
			// Months are counted as year × 12 + month so the window can cross a year boundary: in
			// January, the current value minus 3 equals the previous year's October.
			final int currentYearMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
			// These are 1-based month numbers with no year, used as the chart's X values. Check-ins
			// are matched by year and month. In February the array is {-1, 0, 1, 2}.
			final int[] lastFour = new int[]{currentMonth-3,currentMonth-2,currentMonth-1,currentMonth};
			final int[] uniqueCheckins = new int[4];
			final int[] totalCheckins = new int[4];
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Today's date seeds the previous-day comparison; as in updateProgressBar, a day
			// counts as new only when it differs from the entry scanned just before it.
			String dateOnlyString = dateFormat.format(new Date());
			

			int lenght = lastFour.length;
			int checkinLenght = checkins.size()-1;
			
			// Each of the four months rescans the whole list, so every check-in is parsed four
			// times.
			for (int i=0; i < lenght; i++) {
	    		
	    		for(int j=0; j<= checkinLenght; j++)
	    		{
	    			try{
	    			String checkin = checkins.get(j).DateStr;
		    		if(checkin.indexOf("PDT")>0)
	    			{
	    				checkin = checkin.replace("PDT", "");
	    			}
	    			else {
	    				checkin = checkin.replace("T", " ");
	    			}
	    			
	    			SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				 	Date checkinDate = toFullDate.parse(checkin);
	    			
	    			
				 	String checkinString = dateFormat.format(checkinDate);
	    			
	    			Calendar cal2 = Calendar.getInstance(Locale.getDefault());
	    			cal2.setTime(checkinDate);
	    			int checkinYearMonth = cal2.get(Calendar.YEAR) * 12 + cal2.get(Calendar.MONTH);
	    			

		    		
		    		// Month i covers currentYearMonth − 3 + i, so i = 3 is the current month and i
		    		// = 0 is three months back.
		    		if(checkinYearMonth == currentYearMonth - 3 + i)
		    		{
		    			totalCheckins[i] += 1;
		    			
		    			if(!dateOnlyString.equalsIgnoreCase(checkinString))
		    			{
		    				uniqueCheckins[i] += 1;
		    			}
		    			
		    			// The previous day carries over between entries of other months and across
		    			// the four passes.
		    			dateOnlyString = checkinString;
		    			
		    		}
	    			}
	    			catch(Exception e){
	    				e.printStackTrace();
	    			}
	    			
	    		}
	    		
	    	}
			

	    	
	    	
	    	
	    		//Add to the plot
	    		mCurrentSeries.add(lastFour[0],uniqueCheckins[0]);
	    		// The X values are the month numbers from lastFour and the Y values are the counts
	    		// for the same index.
	    		mCurrentSeries.add(lastFour[1],uniqueCheckins[1]);
	    		mCurrentSeries.add(lastFour[2],uniqueCheckins[2]);
	    		mCurrentSeries.add(lastFour[3],uniqueCheckins[3]);
	    		
	    		// uniqueCheckins rises only inside the same branch as totalCheckins, so each
	    		// month's unique value never exceeds its total.
	    		mSeries.add(lastFour[0],totalCheckins[0]);
	    		mSeries.add(lastFour[1],totalCheckins[1]);
	    		mSeries.add(lastFour[2],totalCheckins[2]);
	    		mSeries.add(lastFour[3],totalCheckins[3]);

    		
    	}
	    	
	    	
    	
    }
    
    private void renderChart() {
    	// The chart is built only once; later calls just repaint, and initChart and addSampleData
    	// don't run again, so the plotted counts stay as first computed.
    	if (mChart == null) {
    		
    		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
    		
    		//Set pixel size and userscalable pixel size
    		final float smallfont = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
    		// Text sizes of 14 sp and 10 sp are converted to pixels because the chart library
    		// takes raw pixel sizes.
    		final float microfont = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics);
    		
    		final float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, metrics);
    		
    		int allMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.all_margin), metrics);
    
    		
    		int pagePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.page_padding), metrics);
    		
    		int padding = (int)getResources().getDimension(R.dimen.all_padding);
    		
    		
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		
    		params.setMargins(padding,padding,padding,padding);
    		
        	// initChart must precede addSampleData, and both must run before
        	// getCombinedXYChartView reads mDataset.
        	initChart();
            addSampleData();

	        XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
	        incomeRenderer.setColor(getResources().getColor(R.color.Black));
	        incomeRenderer.setPointStyle(PointStyle.CIRCLE);
	        incomeRenderer.setFillPoints(true);
	        incomeRenderer.setLineWidth(2);
	        incomeRenderer.setDisplayChartValues(true);
	        incomeRenderer.setChartValuesTextSize(microfont);
	        incomeRenderer.setChartValuesSpacing(10);  
	        
	        
	        XYSeriesRenderer expenseRenderer = new XYSeriesRenderer();
	        expenseRenderer.setColor(getResources().getColor(R.color.Red));
	        expenseRenderer.setPointStyle(PointStyle.CIRCLE);
	        expenseRenderer.setFillPoints(true);
	        expenseRenderer.setLineWidth(2);
	        expenseRenderer.setDisplayChartValues(true);
		    expenseRenderer.setChartValuesTextSize(microfont);
	        expenseRenderer.setChartValuesSpacing(10);
	        

	        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
	        multiRenderer.addSeriesRenderer(incomeRenderer);
	        multiRenderer.addSeriesRenderer(expenseRenderer);
	         
	        int length = multiRenderer.getSeriesRendererCount();
	        
	        int seriesIndex = 0;
	        // This loop replaces the setLineWidth(2) calls above with 2 sp converted to pixels.
	        for (seriesIndex = 0; seriesIndex < length; seriesIndex++) {
	                XYSeriesRenderer seriesRenderer = multiRenderer.getSeriesRendererAt(seriesIndex);
	                seriesRenderer.setLineWidth(lineWidth);
	        }
	        
		    String[] types = new String[] { "Line", "Line"};
	        // Each entry in types is the chart type for the series at the same index, so both
	        // series are drawn as lines.
	        mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, multiRenderer, types); 
	        mChart.setLayoutParams(params);

		     //Customize chart
             int topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)30, metrics);
             // COMPLEX_UNIT_PX returns the value unchanged, so these margins are raw pixels (30,
             // 110, 50, 100 and 70) whatever the screen density.
             int leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)110, metrics);
             int rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)50, metrics);
             int bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)100, metrics);              
             int lengendHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)70, metrics); 

             multiRenderer.setApplyBackgroundColor(true);
	         multiRenderer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	         multiRenderer.setMarginsColor(getResources().getColor(android.R.color.transparent));
	        
	         multiRenderer.setLabelsTextSize(smallfont);
	         multiRenderer.setLegendHeight(lengendHeight);
	         multiRenderer.setLegendTextSize(smallfont);
	         // The margin array order is top, left, bottom, right.
	         multiRenderer.setMargins(new int[]{topMargin, leftMargin, bottomMargin, rightMargin});
	         multiRenderer.setYAxisAlign(Paint.Align.LEFT, 0); 
	         multiRenderer.setYLabelsPadding(topMargin);
	         multiRenderer.setYLabelsColor(0,getResources().getColor(R.color.Black));
	         multiRenderer.setXLabelsColor(getResources().getColor(R.color.Black));
	         multiRenderer.setYAxisMin(0);
	        
	         multiRenderer.setXTitle("Month");
	         multiRenderer.setAxisTitleTextSize(smallfont);
	         multiRenderer.setLabelsColor(getResources().getColor(R.color.Black));
	         multiRenderer.setYTitle("Times Check-in");
	         multiRenderer.setExternalZoomEnabled(false);
	         multiRenderer.setZoomEnabled(false);
	         multiRenderer.setPanEnabled(false, false);
	        
	         int dataSize = mDataset.getSeries().length;
	         double maxY = 0;
	         
	         // Takes the highest Y value in either series; given the unique ≤ total rule, this is
	         // the highest monthly total.
	         for(seriesIndex = 0; seriesIndex < dataSize; seriesIndex++)
	         {
	        	 XYSeries dataset = mDataset.getSeriesAt(seriesIndex);
	        	 if(maxY < dataset.getMaxY())
	        	 {
	        		 maxY = dataset.getMaxY();
	        	 }
	        	 
	         }
	         
	         // Adds headroom above the highest point so its value label fits: a peak of 18 sets
	         // the axis maximum to 28.
	         maxY = maxY + 10;
	         multiRenderer.setYAxisMax(maxY);
	        
        	// The chart goes on the back of the card layout, next to the list shown on the front.
        	backLayout.addView(mChart);
    	}
        else {
            mChart.repaint();
        }
    }
	

}
