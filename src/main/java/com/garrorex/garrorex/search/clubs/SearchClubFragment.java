/*
 * Searches the club database around a location or inside a city and lists the results twenty per
 * page, handing a tapped club back to the calling activity when one exists. Callers set the search
 * with lookupNearestClubs and then call refreshTable, whose background task queries
 * ClubDBOpenHelper and numbers each club into originalList. FilterList cuts the page named by
 * pageNumber out of originalList and adds or removes the previous and next rows. onResume, the
 * paging buttons and a finished search all rebuild the adapter from that page. The map menu passes
 * the whole list and page to FindClubMapActivity, and dataFromMap takes them back.
 */
package com.garrorex.garrorex.search.clubs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.garrorex.search.findclub.FindClubAdapter;
import com.garrorex.garrorex.search.findclub.FindClubMapActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class SearchClubFragment extends Fragment {
    /**
     * Argument key written by newInstance(String) and read back in onCreate.
     */
    private static String EXTRA_SOURCE = "clubsearch_source";
    private String zipcode;
    private String city;
    private String mode;
    private ArrayList<Club> clubs;
    private ArrayList<ClubExtended> filteredClubs;
    private ArrayList<ClubExtended> originalList;
    private double latitude;
    private double longitude;
    /**
     * FilterList sets minRecord and maxRecord as the zero-based, inclusive bounds of the current
     * page in originalList; pageNumber counts pages from 1.
     */
    private int maxRecord;
    private int minRecord;
    private int pageNumber;
    private FindClubAdapter adapter;
    private ListView listView;
    private View headerView;
    private View footerView;
    private String source;
    private boolean startedForResult;
	private boolean fromMap;
	
    OnSearchByClubRequestListener mListener;
	
	@Override
	public void onAttach(Activity activity) { 
	    super.onAttach(activity); 
	    try { 
	        mListener = (OnSearchByClubRequestListener) activity; 
	    } catch (ClassCastException e) { 
	        throw new ClassCastException(activity.toString() + " must implement OnSearchByClubRequestListener"); 
	    } 
	} 

    public static SearchClubFragment newInstance(String source) {
    	Bundle args = new Bundle();
        args.putString(EXTRA_SOURCE, source);
    	SearchClubFragment fragment = new SearchClubFragment();
    	fragment.setArguments(args);
        return fragment;
    }
    
	/**
	 * Stores the list and page under the same keys that onOptionsItemSelected puts on the map
	 * intent.
	 */
	public static Fragment newInstance(ArrayList<ClubExtended> originalList,
			int pageSelection) {
    	Bundle args = new Bundle();
        args.putSerializable("selectedClub", originalList);
        args.putInt("pageSelection", pageSelection);
    	SearchClubFragment fragment = new SearchClubFragment();
    	fragment.setArguments(args);
        return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retaining the instance keeps originalList and pageNumber across configuration changes,
	    // so onResume can rebuild the page without another query.
	    setRetainInstance(true);
	    
		Intent intent = getActivity().getIntent();
		// Any non-null "startforresult" extra counts, whatever its text.
		if (intent.getStringExtra("startforresult") != null) {
			startedForResult = true;
		}
		
	    if(getArguments() != null){
			source = getArguments().getString(EXTRA_SOURCE);
		}
	    else{
	    	// With no arguments source is the empty string, not null.
	    	source = "";
	    }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {    	
    	View v = inflater.inflate(R.layout.search_fragment_list, container, false);
    	listView = (ListView)v.findViewById(R.id.listView_SearchList);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {

            	// The "previous" and "next" rows hold no club.
            	Object item = adapterView.getItemAtPosition(i);
            	if (!(item instanceof ClubExtended)) return;
            	
            	ComponentName callingActivity = getActivity().getCallingActivity();
            	// Only an activity started for a result gets the club back: request code 1000
            	// makes onActivityResult set RESULT_OK and finish. Otherwise a tap does nothing.
            	if(callingActivity!=null){ 
            		Intent intent = new Intent();
            		intent.putExtra("selectedClub", ((ClubExtended) item).club);
                	onActivityResult(1000, Activity.RESULT_OK, intent);
            	}
            }
        });
    	
    	View empty = v.findViewById(R.id.View_EmptyView);
    	// The empty view shows whenever the adapter is null or empty, for example after a search
    	// that finds no clubs.
    	listView.setEmptyView(empty);
    	return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// originalList stays null until a search finishes or dataFromMap runs, and FilterList
		// would fail without it.
		if(originalList!=null){
    		filteredClubs = FilterList();
    		adapter = new FindClubAdapter(getActivity(), filteredClubs);
    		adapter.getFilter().filter(String.valueOf(pageNumber));
    		listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1000 comes from a list tap and finishes with RESULT_OK. 2000 passes the club to the
		// listener and logs an event. Any other code finishes with RESULT_CANCELED and puts the
		// club under "club" instead of "selectedClub".
		if(requestCode == 1000){
			Intent intent = new Intent();
			Club c = (Club) data.getSerializableExtra("selectedClub");
			intent.putExtra("selectedClub", c);			
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		else if (requestCode == 2000) {
			Club c = (Club) data.getSerializableExtra("selectedClub");		
			mListener.OnSearchByClubRequest(c);
			App.TrackEvent(getResources().getString(R.string.event_cat_findclub), "F_Clubs", "F_Club_SpecificClub");
		}
		else{
			Intent intent = new Intent();
			Club c = (Club) data.getSerializableExtra("selectedClub");
			intent.putExtra("club", c);
			getActivity().setResult(Activity.RESULT_CANCELED,intent);
			getActivity().finish();
		}
	}

	private void saveUserInput(String zipcode) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // The same key holds a zipcode or a city, depending on which search ran; commit writes
        // before returning.
        mEditor.putString("userInputString", zipcode).commit();
    }
	
    public void dataFromMap(ArrayList<ClubExtended> originalList, int pageSelection) {
	       this.originalList = originalList;
	       pageNumber = pageSelection;
	       // A page of 0 or below also becomes 1. The list is not redrawn here; onResume rebuilds
	       // it from these fields.
	       if(pageNumber < 2){
	    	   pageNumber = 1;
	       }
	}

    public void lookupNearestClubs(double latitude, double longitude, String zipcode, String mode){
         this.latitude = latitude;
         this.longitude = longitude;
         this.zipcode = zipcode;
         this.mode = mode;
         // Clearing city makes the next refreshTable run the coordinate queries.
         this.city = null;
    }
    
    public void lookupNearestClubs(String city){
        // Only city changes; latitude, longitude, zipcode and mode keep their earlier values, and
        // mode still picks the city query.
        this.city = city;       
    }
    
	public void refreshTable(){
		// A new task is needed on each call because an AsyncTask can run only once.
		new ShowNearestClubs().execute();
	}
    
	private class ShowNearestClubs extends AsyncTask<Void, Void, Void>{
 
		@Override
		protected Void doInBackground(Void... params) {
			ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
			String savePath = App.AppContext().getFilesDir().getPath();
			clubDb.initializeDatabase(savePath);
			clubDb.open();
			AppUtil util = new AppUtil();
			// Radius used by the distance queries.
			int distance = util.GetSearchRadious(App.AppContext());
			// With no city the search goes by coordinates, otherwise by city. Mode "rq" asks for
			// clubs with "Racquetball Courts". Mode "pt" or a null mode asks for every club within
			// the radius, or every club in the city. Any other mode leaves clubs as the previous
			// run set it.
			if(city == null){
					if(mode != null){
						if(mode.equalsIgnoreCase("rq")){
							clubs = (ArrayList<Club>) clubDb.getNearestClubs(latitude, longitude, "Racquetball Courts");
						}
						else if (mode.equalsIgnoreCase("pt")){
							clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(latitude, longitude, distance);
						}
					}
					else{
						clubs = (ArrayList<Club>) clubDb.getNearestClubsByDistance(latitude, longitude, distance);
					}
			}
			else{
					if(mode != null){
						if(mode.equalsIgnoreCase("rq")){
							clubs = (ArrayList<Club>) clubDb.getNearestClubs(city, "Racquetball Courts");
						}
						else if (mode.equalsIgnoreCase("pt")){
							clubs = (ArrayList<Club>) clubDb.getNearestClubs(city);
						}
					}
					else{
						clubs = (ArrayList<Club>) clubDb.getNearestClubs(city);
					}
			}
			clubDb.close();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// If clubs is still null, the exception is swallowed below and the list keeps its
				// old adapter.
				if(clubs.size()>0){
					ClubExtended clubex;
					originalList = new ArrayList<ClubExtended>();
					for (int i=0, size = clubs.size(); i<size; i++){
						// Clubs are numbered from 1 in query order, so the third club gets 3.
						clubex = new ClubExtended(i+1, clubs.get(i));
						originalList.add(clubex);
					}
	    			// Each new search starts again on page 1.
	    			pageNumber = 1;
	    			filteredClubs = FilterList();
	    			adapter = new FindClubAdapter(getActivity(), filteredClubs);
	    			
	    			listView.setAdapter(adapter);
	    			
	    			// Saves whichever input drove this search.
	    			if(city == null){
	    				saveUserInput(zipcode);
	    			}
	    			else{
	    				saveUserInput(city);
	    			}
	    			
	    			if(adapter!=null){
	    				listView.setAdapter(adapter);
	    			}
	    		}
    		else{
    			// A null adapter shows the empty view.
    			listView.setAdapter(null);
    		}
			}
			catch(Exception e){
				
			}
    	}	   
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
	    menuInflater.inflate(R.menu.search_result_maps, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    if (menuItem.getItemId() == R.id.menu_SearchResultsMap) {
	    		App.TrackEvent(getResources().getString(R.string.event_cat_map), "Map", "");
		    	Intent intent = new Intent(getActivity(), FindClubMapActivity.class);
		    	// Sends the full list, not just this page, together with the page number.
		    	intent.putExtra("selectedClub", originalList);
		        intent.putExtra("pageSelection", pageNumber);
		        startActivity(intent);
			   	return true;
	    }
	    
	    // Returning false leaves the item to other handlers.
	    return false;
	}
	
	private void PutFooterAndHeader(){
    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	// Header and footer are inflated once and reused. Their buttons move pageNumber by one and
    	// rebuild the page the way onResume does.
    	if(footerView==null){
    		footerView = inflater.inflate(R.layout.findclub_fragment_footerbutton, null, false);
    		Button buttonShowNext = (Button)footerView.findViewById(R.id.button_showNext);
    		buttonShowNext.setText("Show Next Results");
    		
    		buttonShowNext.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View view){
	            	pageNumber++;
	            	filteredClubs = FilterList();
	            	adapter = new FindClubAdapter(getActivity(), filteredClubs);	            	
	            	adapter.getFilter().filter(String.valueOf(pageNumber));
	            	listView.setAdapter(adapter);
	            }
	        });
    	}

    	if(headerView == null){
    		headerView = inflater.inflate(R.layout.findclub_fragment_headerbutton, null, false);
    		Button buttonShowNext = (Button)headerView.findViewById(R.id.button_showNext);
    		buttonShowNext.setText("Show Previous Results");
    		
    		buttonShowNext.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View view){
	            	pageNumber--; 
	            	filteredClubs = FilterList();
	            	adapter = new FindClubAdapter(getActivity(), filteredClubs);
	            	adapter.getFilter().filter(String.valueOf(pageNumber));
	            	listView.setAdapter(adapter);
	            }
	        });

    	}
    	
    	// Example: with 45 clubs, page 2 ends at index 39, below 44, so the footer shows; page 3
    	// ends at 59, so it is removed.
    	if(maxRecord >= originalList.size() - 1){
    		listView.removeFooterView(footerView);
    	}
    	else{
    		// Checking the count keeps the footer from being added twice.
    		if(listView.getFooterViewsCount() == 0){
        		listView.addFooterView(footerView);
    		}
    	}
	    	
    	// minRecord is 0 only on page 1, which has nothing before it.
    	if(minRecord == 0){
    		listView.removeHeaderView(headerView);
    	}
    	else{
    		if(listView.getHeaderViewsCount() == 0){
    			listView.addHeaderView(headerView);
    		}
    	}
	}

    private ArrayList<ClubExtended> FilterList(){
    	filteredClubs = new ArrayList<ClubExtended>();
    	// Page 1 covers indexes 0 to 19 and page 3 covers 40 to 59. Bounds past the end of
    	// originalList just give a shorter page.
    	minRecord = (pageNumber * 20) - 20;
    	maxRecord = (pageNumber * 20) - 1;  
    	for (int i = 0; i < originalList.size(); i++) {
			if (i >= minRecord && i <= maxRecord) {
				filteredClubs.add(originalList.get(i));
			}
    	}
    	// Header and footer are managed once the list holds at least 20 clubs, or while they
    	// exist from an earlier list.
    	if ((originalList.size() / 20) > 0) {
			// With exactly 20 clubs this still runs, but page 1 ends at index 19, which is size
			// minus 1, so neither row is added.
			PutFooterAndHeader();
    	} else if (footerView != null) {
			PutFooterAndHeader();
    	}

    	return filteredClubs;
    }
    
    /**
     * Implemented by the host activity, which receives the club chosen through request code 2000.
     */
    public interface OnSearchByClubRequestListener {
		public void OnSearchByClubRequest(Club mClub);
	}
}
