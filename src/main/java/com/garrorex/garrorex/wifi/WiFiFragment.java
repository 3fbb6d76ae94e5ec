/*
 * Joins the device to the Wi-Fi network named in ssid when the screen resumes, then calls Login or
 * returns to MainActivity. onResume looks for a saved configuration and proceeds straight away if
 * it is current; otherwise it starts a scan with WiFiScanComplete registered. That receiver keeps
 * the strongest result per SSID, unregisters itself and calls ConnectToAccessPoint, which adds a
 * configuration if needed, registers WiFiConnectReceiver and enables the network.
 * WiFiConnectReceiver calls Login once a connection is reported while wifiConnecting is set, and
 * onPause unregisters both receivers.
 */
package com.garrorex.garrorex.wifi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;

public class WiFiFragment extends Fragment {

	WifiManager wifi;
	

	WiFiScanComplete scanCompleteHandler;
	WiFiConnectReceiver connectReceiver;
	
	
	List<WifiConfiguration> wifiConfigurations;

	/**
	 * Compared case-insensitively against saved configurations and scan results after double
	 * quotes are stripped.
	 */
	String ssid = "lafmobile";
	
	/**
	 * Read from the wifistatus preference in onCreateView; onResume acts only when it equals 2,
	 * which is also the default when the preference is unset.
	 */
	int wifiStatus;

	
	boolean isWiFiEnabled = false;
	boolean conectionExists = false;
	boolean wifiConnected = false;
	boolean wifiConnecting = false;
	TextView txtMessage;
	/**
	 * Holds the strongest scan result per non-blank SSID and is cleared and rebuilt on each scan.
	 */
	Hashtable<String, ScanResult> accessPoints = new Hashtable<String, ScanResult>();
	
    ProgressBar pBar;
    WebView wvWebPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Keeps the fragment instance and these fields across configuration changes, while the
		// views are inflated again in onCreateView.
		setRetainInstance(true);				
		 
		wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.wifi_fragment, container, false);

        wifiStatus =  PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("wifistatus", 2);

		txtMessage  = (TextView) v.findViewById(R.id.textview1);
        pBar = (ProgressBar) v.findViewById(R.id.progressBar_login);
        wvWebPage = (WebView) v.findViewById(R.id.webView1);

        return v;

	}

	
	@Override 
	public void onResume() {	
		super.onResume();
		// Queried on every resume because Wi-Fi may have been switched on or off while the screen
		// was paused.
		isWiFiEnabled = wifi.isWifiEnabled();
		
		if (wifiStatus == 2) {
			if (isWiFiEnabled) {	
				
	    		WifiConfiguration config = null;
				wifiConfigurations = wifi.getConfiguredNetworks();
		    	for (WifiConfiguration c : wifiConfigurations) {
		    		// Saved SSIDs may be stored wrapped in double quotes, so the quotes are
		    		// removed before the name is compared.
		    		if(c.SSID.replace("\"", "").equalsIgnoreCase(ssid) ) {
		    			conectionExists = true;
		    			config = c;
		    			break;
		    		}
		    	}
		    	
		    	if (config != null) {
		    		// A CURRENT configuration is the network the device is already on, so no scan
		    		// is needed.
		    		if (config.status == WifiConfiguration.Status.CURRENT) {
						wifiConnected = true;
		    			if (ShowTermsAndConditions()) {
		    				Login();
		    			} else {
		    				ReturnToMainActivity();
		    			}
		    		} else {
		    			// The network is saved but not current, so a scan runs first and
		    			// ConnectToAccessPoint can confirm it is in range.
		    			GetWiFiAccessPointsAndConnect();
		    		}
		    	} else {
		    		GetWiFiAccessPointsAndConnect();
		    	}
			} else {
				ReturnToMainActivity();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both receivers must be removed here; the next resume may register them again through
		// GetWiFiAccessPointsAndConnect.
		unregisterScanReceiver();
		if (connectReceiver != null) {
			getActivity().unregisterReceiver(connectReceiver);
			connectReceiver = null;
		}
	}

	/**
	 * Nulling the field prevents a second unregisterReceiver call on the same receiver, which
	 * would throw. This lets it run from onPause, before a new scan and from the scan callback.
	 */
	private void unregisterScanReceiver() {
		if (scanCompleteHandler != null) {
			getActivity().unregisterReceiver(scanCompleteHandler);
			scanCompleteHandler = null;
		}
	}
	


	private boolean ShowTermsAndConditions() { 
		
		
		return true;
	}
	
	/**
	 * Handles the results of a scan started by GetWiFiAccessPointsAndConnect and then moves on to
	 * ConnectToAccessPoint.
	 */
	public class WiFiScanComplete extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			
			List<ScanResult> points = wifi.getScanResults();
			accessPoints.clear();

			// Keep the strongest access point for each SSID
			for (ScanResult c2 : points) {
				
				// Blank SSIDs are skipped. For example, two results for one SSID at -70 and -55
				// leave only the -55 result stored.
				if (c2.SSID.trim().length() > 0) {
					if (accessPoints.containsKey(c2.SSID)) {
						ScanResult p = accessPoints.get(c2.SSID);
						if (c2.level > p.level) {
							accessPoints.put(c2.SSID, c2);
						}
					}
					else {
						accessPoints.put(c2.SSID, c2);
					}
				}
			}

			try {
				// Any exception while hiding the progress bar is ignored, so the connect step
				// below still runs.
				if (pBar.isShown()) pBar.setVisibility(View.GONE);
			} catch (Exception ex) {
				
			}

			// Unregistering before connecting stops a later scan broadcast from starting a second
			// connect attempt.
			unregisterScanReceiver();
			ConnectToAccessPoint();
		
		}
	}

	/**
	 * The receiver is registered before startScan so that the results broadcast cannot arrive
	 * unheard.
	 */
	private void GetWiFiAccessPointsAndConnect() {
		txtMessage.setText("Connecting ...");
		wifiConnecting = true;
		unregisterScanReceiver();
		scanCompleteHandler = new WiFiScanComplete();
		getActivity().registerReceiver(scanCompleteHandler, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		pBar.setVisibility(View.VISIBLE);
		wifi.startScan();
	}
	
	/**
	 * Proceeds only if the latest scan saw the target network. If it did not, or if a
	 * configuration cannot be created, it shows a toast and returns to MainActivity.
	 */
	private void ConnectToAccessPoint() {
		
		boolean accessPointFound = false;
		
		for (String k : accessPoints.keySet()) {
			ScanResult c = accessPoints.get(k);
			if (c.SSID.replace("\"", "").equalsIgnoreCase(ssid)) {
				accessPointFound = true;
				break;
			}
		}
		
		if (accessPointFound) {
		
    		WifiConfiguration config = null;
			wifiConfigurations = wifi.getConfiguredNetworks();
	    	for (WifiConfiguration c : wifiConfigurations) {
	    		if(c.SSID.replace("\"", "").equalsIgnoreCase(ssid) ) {
	    			conectionExists = true;
	    			config = c;
	    			break;
	    		}
	    	}
			
	    	if (config == null) {
	    		WifiConfiguration wConfig = new WifiConfiguration();
	    		// Configuration SSIDs take a quoted name; only bit 0 of the key-management mask is
	    		// set.
	    		wConfig.SSID = "\"" + ssid + "\"";
	    		wConfig.hiddenSSID = false;
	    		BitSet keymgmt = new BitSet();
	    		keymgmt.set(0);
	    		wConfig.allowedKeyManagement= keymgmt;
	    		wifi.addNetwork(wConfig);
	    		wifi.saveConfiguration();
	    		
	    		// The list is reloaded so the added entry and its networkId, which enableNetwork
	    		// below needs, can be found.
	    		wifiConfigurations = wifi.getConfiguredNetworks();
		    	for (WifiConfiguration c : wifiConfigurations) {
		    		if(c.SSID.replace("\"", "").equalsIgnoreCase(ssid) ) {
		    			conectionExists = true;
		    			config = c;
		    			break;
		    		}
		    	}			
			
		    	if (config == null) {		
		    		Toast.makeText(getActivity(), "Unable to create connection.", Toast.LENGTH_SHORT).show();
		    		ReturnToMainActivity();
		    		return;
		    	}
	    	}
	    
	    	Toast.makeText(getActivity(), "Connecting ...", Toast.LENGTH_SHORT).show();
	    
	    	wifi.disconnect();		// Break any existing
		
	    	wifiConnecting = true;
	        // Registered at most once until onPause removes it; CONNECTIVITY_ACTION fires on every
	        // connectivity change.
	        if (connectReceiver == null) {
	        	connectReceiver = new WiFiConnectReceiver();
	        	getActivity().registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	        }
	    	

	    	// With true, the other saved networks are disabled so the device attaches to this one;
	    	// reconnect then starts the association.
	    	wifi.enableNetwork(config.networkId, true);
	    	wifi.reconnect();
		} else {
    		Toast.makeText(getActivity(), "Club Access Point not found.", Toast.LENGTH_SHORT).show();
    		ReturnToMainActivity(); 
		}
	}
	
	public class WiFiConnectReceiver extends BroadcastReceiver {

        public static final String ACTION_RESP =  "com.garrorex.clubvisit.intent.RECEIVER";
        public static final String ACTION_DENYQR =  "com.garrorex.clubvisit.intent.RECEIVER.QRInactive";

        @Override
        public void onReceive(Context context, Intent intent) {
           
        	// The broadcast also fires for disconnects, such as the one just forced, so Login is
        	// called only when a network is reported connected.
        	if (wifiConnecting) {     		
        		if (ConnectionState(context) > 0) {
            		Login();
        		}
        	}
        }
     }	
	
	
	private void Login() {
	}

	private void ReturnToMainActivity() {
		Intent i = new Intent(getActivity(), MainActivity.class);
		startActivity(i);	
	}
	
    /**
     * Returns TYPE_WIFI for a connected Wi-Fi network; it returns -1 when nothing is connected,
     * for most other types, or on any exception. The receiver only checks for a value above zero.
     */
    private int ConnectionState(Context context) {    
    	
    	int state = -1;
    	
    	try {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

	        boolean isConnected = activeNetwork != null && activeNetwork.isConnected(); 

	        if (isConnected) {
	        	switch (activeNetwork.getType()) {
		        	case ConnectivityManager.TYPE_WIFI:
		        		state =  ConnectivityManager.TYPE_WIFI;
		        		break;
		            case ConnectivityManager.TYPE_MOBILE_MMS:
		            	state =  ConnectivityManager.TYPE_WIMAX;
		            	break;
		            default:
		                break;            	
	        	}    
	        }
    	} catch (Exception ex) {
    		;
    	}

    	return state;
    }	
	

}
