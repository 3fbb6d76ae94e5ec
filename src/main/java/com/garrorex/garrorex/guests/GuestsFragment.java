/*
 * Shows the VIP guests in a list loaded by a background task, with a long-press menu to call,
 * email or hide a guest and an options item that opens the add-guest screen. GetGuests fills the
 * guests field and builds GuestsAdapter over it. The retained fragment keeps that adapter, so a
 * recreated view can bind it again without reloading. onCreateContextMenu stores the long-pressed
 * guest in selectedGuest, and onContextItemSelected then acts on it. Hiding a guest records its ID
 * through the API Lib and removes it from the adapter's list.
 */
package com.garrorex.garrorex.guests;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.api.VIPGuestBasic;
import com.garrorex.garrorex.freepass.FreePassDialogFragment;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class GuestsFragment extends Fragment {

	ArrayList<com.garrorex.api.VIPGuestBasic> guests;
	BaseActivity base;
	GuestsAdapter guestsAdapter;
	ProgressBar pBar;
	boolean isTaskRunning;
	Button tvTerms;

	/**
	 * Set when the context menu opens and read when one of its items is chosen, so those two
	 * callbacks must run in that order.
	 */
	VIPGuestBasic selectedGuest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) this.getActivity();
        setRetainInstance(true);
        setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

	    // get returns an empty guest for an out-of-range position, so the menu still builds
	    // instead of throwing.
	    selectedGuest = guestsAdapter.get(info.position);
	    
	    MenuInflater menuInflater = getActivity().getMenuInflater();
	    menuInflater.inflate(R.menu.guests_action_menu, menu);
	    
	    menu.setHeaderTitle(selectedGuest.FirstName.trim() + " " + selectedGuest.LastName.trim());
	    
	    // Numbers are compared as digits only. For example, (555) 123-4567 and 555.123.4567 both
	    // become 5551234567, so a cell number equal to the phone is hidden as a duplicate.
	    String phone = selectedGuest.Phone.replaceAll("\\D", "");
	    String cell = selectedGuest.CellPhone.replaceAll("\\D", "");

	    if(phone.length() == 0)
	    	menu.findItem(R.id.menu_GuestCall).setVisible(false);
	    if(cell.length() == 0 || phone.equals(cell))
	    	menu.findItem(R.id.menu_GuestCallCell).setVisible(false);
	    if(selectedGuest.Email.trim().length() == 0)
	    	menu.findItem(R.id.menu_GuestEmail).setVisible(false);
	    
	    // The add-to-contacts item is always hidden.
	    menu.findItem(R.id.menu_GuestAddToContacts).setVisible(false);
	    
	    
	    menu.setHeaderIcon(R.drawable.ic_launcher);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
      boolean handled=false;

      AdapterView.AdapterContextMenuInfo menuInfo;
      menuInfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      int itemId = item.getItemId();

      if (itemId == R.id.menu_GuestCall){
    		// Dials the same digits-only form used to decide visibility. ACTION_DIAL opens the
    		// dialer without placing the call.
    		String numberToDial ="tel:" + selectedGuest.Phone.replaceAll("\\D", "");
    		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(numberToDial)));
			handled = true;
	  }
      else if (itemId == R.id.menu_GuestCallCell){
    		String numberToDial ="tel:" + selectedGuest.CellPhone.replaceAll("\\D", "");
    		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(numberToDial)));
			handled = true;
      }
      else if (itemId == R.id.menu_GuestEmail){
    		Intent email = new Intent(Intent.ACTION_SEND);
    		// EXTRA_EMAIL takes an array of addresses. The HTML resource is turned into styled
    		// text for the body.
    		email.putExtra(Intent.EXTRA_EMAIL, new String[]{selectedGuest.Email});
    		email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guests_EmailSubject));
    		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.guests_EmailMessage)));
    		email.setType("text/html");
    		startActivity(Intent.createChooser(email, "Choose a Email client:"));       
			handled = true;
        }
      else if (itemId == R.id.menu_GuestHide){
	  		// The hidden guest is recorded by its GuestID as a string, then removed from the
	  		// adapter's list in place.
	  		Lib l = new Lib();
			l.AddToHiddenGuestList(App.AppContext(), Integer.toString(selectedGuest.GuestID));
		guestsAdapter.removeGuest(selectedGuest.GuestID);
			handled = true;
		  }
	  else{
          // Items not handled here are passed to the superclass, and its answer is returned.
          handled = super.onContextItemSelected(item);
      }

      return handled;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.guests_fragment, container,false);
		base = (BaseActivity) this.getActivity();
		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_Guests));
		App.TrackScreen(getClass().getName());

		ListView lv = (ListView)v.findViewById(R.id.listViewGuests);
	    registerForContextMenu(lv);
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// The spinner is shown again for a load that was still running when the view was rebuilt.
		if(isTaskRunning)
			pBar.setVisibility(View.VISIBLE);
		
		// A fresh start loads the guests. A restored state reuses the retained adapter. If that
		// adapter is still null, a running GetGuests binds the list when it finishes, because it
		// looks up the current view.
		if(savedInstanceState == null)
			new GetGuests().execute(null, null, null);
		else if(guestsAdapter != null)
			lv.setAdapter(guestsAdapter);
			
		tvTerms = (Button) v.findViewById(R.id.tvFreepass_terms);
		tvTerms.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
        		App.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_T&C", "");
        		App.TrackScreen(getClass().getName() + ".terms");
                Terms_Click(v);                
            }                   
        });    
		
		return v;
	}

	
	private void Terms_Click(View view) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FreePassDialogFragment dialog = FreePassDialogFragment.newInstance("", getString(R.string.freePass_TermsAndConditions_caption), "terms", "");
		dialog.show(fm, "");
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	  super.onCreateOptionsMenu(menu, inflater);
	  inflater.inflate(R.menu.guests_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean handled=false;
        int itemId = item.getItemId();
	    if(itemId == R.id.menu_AddGuest){
    		App.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_Add VIP Guest", "");
			// The add screen is started with request code 0 and the startforresult extra.
			Intent i = new Intent(getActivity(), GuestsAddActivity.class);
	    	i.putExtra("startforresult", "x");
	    	startActivityForResult(i, 0);
			handled = true;
	    }
	    return handled;
	}
	
	public void guestClicked(int pos)
	{
	}

    /**
     * Loads guests on a background thread. doInBackground writes the guests field directly and
     * returns error only when the call throws.
     */
    private class GetGuests extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            String ret = "";
            try
            {
                Lib l=new Lib();
				guests = l.GetVipGuests(App.AppContext());
            }
            catch(Exception ex)
            {
            	ret = "error";
            }
            return ret;
        }
        
        @Override
        protected void onPreExecute() {
        	isTaskRunning = true;
        	pBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected void onPostExecute(String result) {
        	try
        	{
	        	// The list is bound only while the view exists. A null result becomes
	        	// an empty list, so the adapter never gets null.
	        	pBar.setVisibility(View.GONE);
	        	isTaskRunning = false;
	        	if(guests == null)
	        		guests = new ArrayList<VIPGuestBasic>();
	    		// The adapter is rebuilt on each load and kept in the field, so onCreateView can
	    		// bind it again after the view is recreated.
	    		guestsAdapter = new GuestsAdapter(App.AppContext(), R.layout.guests_list_row, guests);
	        	if(getView() != null)
	        	{
		        	ListView lv = (ListView)getView().findViewById(R.id.listViewGuests);
		    		lv.setAdapter(guestsAdapter);
	        	}
        	}
        	catch(Exception ex){}
        }
    }

}
