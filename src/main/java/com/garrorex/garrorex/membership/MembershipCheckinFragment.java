/*
 * Shows a member's check-in history as a list, with a 30-day attendance summary and a share
 * action. On first creation it shows the list cached under "MembershipCheckins" at once and starts
 * a background service, passing the date of the first cached entry. While the fragment is resumed,
 * a receiver waits for the service's broadcast, rereads the same cached key and rebuilds the list
 * and summary. The static flags updateContent, showUpdating and registered are shared by every
 * instance, so a recreated fragment neither restarts the service nor loses the "Updating..."
 * state.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrorex.api.CheckinSummary;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MembershipCheckinFragment  extends Fragment {

	/**
	 * Static, so the registration state is shared across instances; onResume registers only when
	 * it is false and onPause unregisters only when it is true.
	 */
	private static boolean registered;

	//Service Control
	public static boolean updateContent;
	private Intent serviceIntent;
	private IntentFilter filter;
	private BroadcastReceiver receiver;

    private TextView textView_Fitnesscheckin;
	private TextView counterTextView;

	private MembershipCheckinAdapter2 adapter;
	private ArrayList<CheckinSummary> checkins;
	
	private ProgressBar pBar;
	private TextView textView_Percentage;
	private TextView textView_Indicator;
	private static boolean showUpdating=false;
	private ListView list;

	private Util util;
	
    @SuppressWarnings("unchecked")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);	 
	
		//filter settings for check-in receiver 
		filter = new IntentFilter(MembershipCheckinReceiver.ACTION_RESP);
		filter .addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MembershipCheckinReceiver();
		
		util = new Util();
		// Null when nothing has been stored yet; onCreateView and the receiver both check for
		// that.
		checkins = (ArrayList<CheckinSummary>) util.LoadObject(getActivity(),"MembershipCheckins");

		// updateContent is static and this class only ever sets it to true, so the service request
		// is made once per process and later instances just show the cache.
		if(!updateContent){
			showUpdating=true;
			updateContent = true;

			serviceIntent = new Intent(getActivity(), CustomerInfoIntentService.class);
			serviceIntent.putExtra("StartIntent", "MembershipCheckins");
			
			// The first element is treated as the latest check-in; an empty string is sent when
			// there is no cache or it is empty.
			if(checkins!=null){
				if(checkins.size()!=0){
					String date = checkins.get(0).DateStr;
					serviceIntent.putExtra("CheckinLastDate", date);
				}
				else{
					serviceIntent.putExtra("CheckinLastDate","");
				}
			}
			else{
				serviceIntent.putExtra("CheckinLastDate","");
			}
			
			getActivity().startService(serviceIntent);
		}
		// Keeps this instance across activity recreation, so onCreate and its service request are
		// not repeated on rotation.
		setRetainInstance(true);

	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.membership_fragment_checkin,container, false);
		list = (ListView)v.findViewById(R.id.listView_MembershipProfile);
		pBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		counterTextView = (TextView)v.findViewById(R.id.textView_checkin);
		textView_Fitnesscheckin= (TextView)v.findViewById(R.id.textView_Fitnesscheckin);
		textView_Indicator = (TextView) v.findViewById(R.id.textView_Indicator);
		textView_Percentage = (TextView) v.findViewById(R.id.textView_percentage);
		
		TextView txtTrainingHistoryNote1 =  (TextView)v.findViewById(R.id.txtCheckinHistoryNote1);
		txtTrainingHistoryNote1.setText(Html.fromHtml(getString(R.string.membership_checkinhistory_timenote)));
		txtTrainingHistoryNote1.setVisibility(View.VISIBLE);
		
		// showUpdating stays true until the receiver's broadcast clears it.
		if(showUpdating)
			textView_Indicator.setText("Updating...");
		
		// The options menu is enabled only here and in the receiver, after an adapter exists,
		// because getDefaultIntent reads from the adapter.
		if(checkins!=null){
			adapter = new MembershipCheckinAdapter2(
					getActivity(),R.layout.membership_fragment_checkin_detail,checkins);
			list.setAdapter(adapter);
    		updateProgressBar();
			setHasOptionsMenu(true);
		}
		else{
			counterTextView.setText("No check-in history.");
		}
		
		return v;
	}

	@Override
	public void onResume(){
		// Listens only when an update was requested.
		if (updateContent && !registered) {
			getActivity().registerReceiver(receiver, filter);
			registered=true;
		}
        super.onResume();
    }
	
	@Override
	public void onPause(){
		if (registered){
	        getActivity().unregisterReceiver(receiver);
			registered=false;
		}
		  super.onPause();
	}

	//*****************************************************************
	//Receiver
	//*****************************************************************
	public class MembershipCheckinReceiver extends BroadcastReceiver{
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_CHECKINS";

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			showUpdating=false;
			// list is null until onCreateView has run; the broadcast intent itself is not read,
			// the data comes from the stored cache.
			if (null != list) {
				checkins = (ArrayList<CheckinSummary>)util.LoadObject(getActivity(),"MembershipCheckins");

				if (null != checkins) {
					adapter = new MembershipCheckinAdapter2(
							getActivity(),R.layout.membership_fragment_checkin_detail,checkins);
					list.setAdapter(adapter);
		    		updateProgressBar();
					setHasOptionsMenu(true);
					textView_Indicator.setText("");
					Toast.makeText(getActivity(), "Account Check-in Updated",Toast.LENGTH_SHORT).show();
				 }
			}
		}
	}
    
    /**
     * Fills the summary views from checkins: fitnessCheckins counts every entry from the last 30
     * days, and counter counts distinct days among them.
     */
    private void updateProgressBar(){
    	int counter=0;
		int fitnessCheckins=0;
		SimpleDateFormat toFullDate2 = new SimpleDateFormat("yyyy-MM-dd");
    	Date preDate= new Date();
    	try {
    		preDate = toFullDate2.parse(String.valueOf(new Date()));
    	} catch ( Exception e ) { e.printStackTrace(); }
    	
    	for (int j = 0; j <= checkins.size() - 1; j++) {
    		try {
	    		// 30L forces long arithmetic: 30 days is 2,592,000,000 ms, which is more than the
	    		// int maximum of 2,147,483,647.
	    		long date2 = (new java.util.Date().getTime() - 30L * 1000 * 60 * 60 * 24);
	    		
	    		String createDate =  checkins.get(j).DateStr;
				String dt2;
				// SimpleDateFormat.parse(String) reads from the start of the text and may ignore
				// what follows, so a trailing zone or offset left in dt2 does not stop the parse.
				if (createDate.indexOf("PDT")>0)
				{
					dt2 = createDate.replace("PDT", "");
				}
				else{
					dt2 = createDate.replace("T", " ");
				}
	        	
	    		SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    		Date fullDate = toFullDate.parse(dt2);
	    		// Same text parsed to the day only, giving midnight of that day, so entries on one
	    		// day compare equal.
	    		Date fullDate2 = toFullDate2.parse(dt2);
	    		
	    		if (date2 < fullDate.getTime()) //the last 30 days
	    		{
	    			fitnessCheckins++;
	    			// A day is counted when it differs from the previous counted entry's day, so
	    			// same-day entries must be adjacent; entries on day 5, day 5, day 4 give
	    			// fitnessCheckins 3 and counter 2.
	    			if (!preDate.equals(fullDate2)) 
	    				counter++;
	    			
	    			preDate=fullDate2;
	    		}
    		} catch ( Exception e ) {	    		 
	    		 e.printStackTrace();
    		}
    	}
    	
		// The percentage is truncated to an int; for example, 12 days gives 12/30*100 = 40.
		int progress = (int) ((Double.valueOf(counter)/Double.valueOf(30))*100);

		pBar.setProgress(progress);
        
    	NumberFormat f = NumberFormat.getPercentInstance();
    	f.setMinimumFractionDigits(0);
    	f.setMaximumFractionDigits(0);
    	// With no fraction digits the formatter rounds, so 7 days gives 0.2333 and shows "23%".
    	String pct =f.format(Double.valueOf(counter).doubleValue()/Double.valueOf(30).doubleValue());
		textView_Percentage.setText(pct);
	
		counterTextView.setText("Days checked-in during the last 30 days: "+String.valueOf(counter) + "/30");		
		textView_Fitnesscheckin.setText("Total check-ins during the last 30 days: "+String.valueOf(fitnessCheckins));
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    	super.onCreateOptionsMenu(menu,inflater);
    	
    	inflater.inflate(R.menu.membership_menu_checkin, menu);
    	
    	// Fetch and store ShareActionProvider
        MenuItem shareItem = menu.findItem(R.id.menu_SearchShare);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

		// The share intent is built once, when the menu is created, so its text reflects the views
		// at that moment.
		mShareActionProvider.setShareIntent(getDefaultIntent());
    }

    private ShareActionProvider mShareActionProvider;
    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        
        StringBuilder builder= new StringBuilder();
    	builder.append(counterTextView.getText()+"\n");
	    
    	builder.append("All times are in PST (Add 1 hr for Mountain time; Add 2 hrs for Central time; Add 3 hrs for Eastern time.)\n");

    	// adapter is set, because this menu is enabled only after an adapter has been created.
    	int length = adapter.getCount();
    	for(int i=0;i<length;i++){
    		builder.append(FormatDateTimeString(adapter.get(i).DateStr)+"\n");
    		builder.append(adapter.get(i).ClubName + "\n");
    	}
    	String message = builder.toString();
    	String subject = "Check-in History";
        
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        return intent;
    }
    
    /**
     * Turns a stored timestamp into display text such as "6:05PM", or returns null if it cannot be
     * parsed.
     */
    private String FormatDateTimeString(String dt){
		
    	SimpleDateFormat toFullDate;
		String dt2 = dt.replace("T", " ");

		String dateStr=null;
    	// Drops the last six characters, an offset such as "-07:00"; parsing and formatting both
    	// use GMT, so "T18:05:00.000-07:00" still shows as 6:05PM on the same day.
    	dt2 = dt2.substring(0, dt2.length()-6);
		toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		toFullDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    	Date fullDate;
    	
		try {
			fullDate = toFullDate.parse(dt2);
		} catch ( Exception e ) {
			// On a parse failure null is returned, and the share text then shows the word "null"
			// for that entry.
			return dateStr;
		}
		SimpleDateFormat df = new SimpleDateFormat("M-dd-yyyy h:mma");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateStr = df.format(fullDate);
		
		return dateStr;
    }
}
