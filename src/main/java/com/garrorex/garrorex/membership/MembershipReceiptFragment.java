/*
 * Shows the customer's saved receipt summaries in a list and refreshes them in the background. On
 * first creation it reads the cached list and starts CustomerInfoIntentService with the date of
 * the first cached entry. onResume registers a receiver that reloads the cache and rebuilds the
 * list when the service broadcasts ACCOUNT_RECEIPTS. Tapping a row fetches the full receipt off
 * the main thread and opens it in a dialog. The static flags registered and updateContent are
 * shared by every instance of the fragment.
 */
package com.garrorex.garrorex.membership;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrorex.api.Lib;
import com.garrorex.api.ReceiptSummary;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.List;

public class MembershipReceiptFragment extends Fragment {
	private List<ReceiptSummary> receiptList;
	private ListView listView;
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	private MembershipReceiptAdapter adapter;
	private Util util;
	private Intent serviceIntent;
	/**
	 * Static so the register/unregister pairing in onResume, onPause and the receiver holds across
	 * instances; unregistering a receiver that is not registered throws, so every unregister path
	 * checks or clears this flag.
	 */
	private static boolean registered = false;
	private ProgressBar pBar;
	/**
	 * The first onCreate sets this and this file never clears it, so the refresh service starts at
	 * most once while the class stays loaded; it also gates receiver registration in onResume.
	 */
	public static boolean updateContent = false;
	private Lib lib;
	private boolean isTaskRunning;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		util = new Util();
		lib = new Lib();
		// Treated as possibly null: the checks below and in onCreateView skip the list when
		// nothing was cached.
		receiptList = (List<ReceiptSummary>) util.LoadObject(getActivity(), "ReceiptSummary");
		
		filter = new IntentFilter(MembershipReceiptReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MembershipReceiptReceiver();
		
		// Example: with a cached list whose first entry has CreateDate D, the service gets
		// LastDate=D; with no cache or an empty list it gets an empty LastDate.
		if (!updateContent){
			updateContent = true;
			serviceIntent = new Intent(getActivity(), CustomerInfoIntentService.class);
			serviceIntent.putExtra("StartIntent", "ReceiptSummary");
			if (receiptList != null){
				if (receiptList.size() != 0){
					String date = receiptList.get(0).CreateDate;
					serviceIntent.putExtra("LastDate",date);
				}else{
					serviceIntent.putExtra("LastDate", "");
				}
			}else{
				serviceIntent.putExtra("LastDate", "");
			}
			
			getActivity().startService(serviceIntent);
		}
		
		setHasOptionsMenu(true);
		// Retaining the instance keeps receiptList, adapter and receiver across configuration
		// changes, so onCreate and the service start are not repeated on rotation.
		setRetainInstance(true);
		
	}
	
	public void onResume(){
		// Registers only while a refresh is pending and only once, since the static flag blocks a
		// second registration from another instance.
		if (updateContent && !registered){
			getActivity().registerReceiver(receiver, filter);
			registered = true;
		}
		
		super.onResume();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.membership_fragment_list, parent, false);
		
		listView = (ListView) v.findViewById(R.id.listView_MembershipList);
		// Without a cached list no adapter is set here; the receiver installs one when the refresh
		// arrives.
		if (receiptList != null){
			adapter = new MembershipReceiptAdapter(getActivity(),receiptList);
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReceiptSummary item = adapter.getItem(position);
				// Each tap starts a new task, and the tapped summary supplies both the receipt id
				// and the dialog title.
				new RetrieveReceipt().execute(item);
			}
		});
		
		pBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		return v;
	}
	
	public void onPause(){
		// Pairs with onResume, so broadcasts sent while the fragment is paused are not delivered
		// to it.
		if (registered){
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
		
		super.onPause();
	}
	
	private class RetrieveReceipt extends AsyncTask<ReceiptSummary, Void, String>{
		String title;
		@Override
		protected void onPreExecute(){
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(ReceiptSummary... params) {
			int id;
			String receipt = null;
			try{
				 // Any failure here is swallowed. The method returns null, and onPostExecute
				 // reports that null to the user instead of opening the dialog.
				 id = params[0].CustomerCommunicationID;
				 // Subject and formatted date on two lines, kept in a field so onPostExecute can
				 // hand it to the dialog.
				 title = params[0].Subject + "\n" + 
					  com.garrorex.lib.Lib.FormatDateString(params[0].CreateDate);
				 receipt = lib.GetReceipt(getActivity(), id);
			}catch(Exception ex1){}
						
			return receipt;
		}
		
		@Override
		protected void onPostExecute(String result){
			try {
				// The dialog opens only while the progress bar is on screen, and the bar is hidden
				// inside this branch or when showing the dialog fails.
				if (pBar.isShown()){
					isTaskRunning = false;
					if (result == null){
						pBar.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "Unable to retrieve receipt", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The receipt text also serves as the dialog's fragment tag.
					FragmentManager fm = getActivity().getSupportFragmentManager();
					MembershipReceiptDialogFragment dialog = 
							MembershipReceiptDialogFragment.newInstance(result, title);
					dialog.show(fm, result);
					pBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				isTaskRunning = false;
				pBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Inner class so it can reach the fragment's list, adapter and util; it handles one broadcast
	 * and then unregisters itself.
	 */
	public class MembershipReceiptReceiver extends BroadcastReceiver{
		public static final String ACTION_RESP = "com.garrorex.garrorex.intent.ACCOUNT_RECEIPTS";
				
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Reloads from the cache rather than reading the intent, so the service has to save
			// the updated list before it broadcasts.
			receiptList = (List<ReceiptSummary>) util.LoadObject(getActivity(), "ReceiptSummary");
			adapter = new MembershipReceiptAdapter(getActivity(),receiptList);
			listView.setAdapter(adapter);
			
			// Clearing registered here keeps onPause from unregistering a second time.
			getActivity().unregisterReceiver(receiver);
			registered = false;
					
			Toast.makeText(getActivity(), "Account Receipts Updated", 
					Toast.LENGTH_SHORT).show();
		}
		
	}

	
}
