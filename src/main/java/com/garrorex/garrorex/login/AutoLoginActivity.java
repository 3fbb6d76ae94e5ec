/*
 * Builds the login fragment for an incoming deep link by reading the "customerid" query parameter
 * from the launching intent's data URI. createFragment passes the encoded scheme-specific part to
 * extractParamsFromURL, which turns it into a name-to-value map. Any failure along the way,
 * including a missing URI, leaves the ID as the empty string.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;

import com.BaseActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import com.lib.apachex.NameValuePair;
import com.lib.apachex.URLEncodedUtils;

public class AutoLoginActivity extends BaseActivity {
	
	protected Fragment createFragment(){
		String CustomerID = "";
		try{
			//Get id from the uri
			Intent intent = getIntent();
			Uri uri = intent.getData(); 
			String param = uri.getEncodedSchemeSpecificPart(); 
			if (param != null){
				CustomerID = extractParamsFromURL(param).get("customerid");
			}
			
		}catch(Throwable e){
			//Nothing is coming over...
		}
		
		return AutoLoginFragment.newInstance(CustomerID);
		
	}
	
	/**
	 * Parses the string as a URI, then puts each decoded UTF-8 name/value pair into a new map. If
	 * a name appears twice, the later pair replaces the earlier one, and a malformed string throws
	 * URISyntaxException to the caller.
	 */
	private Map<String, String> extractParamsFromURL(String url) throws URISyntaxException {
	    return new HashMap<String, String>() {{
	        for (NameValuePair p : URLEncodedUtils.parse(new URI(url), "UTF-8")) {
	            put(p.getName(), p.getValue());
	        }
	    }};
	}

}
