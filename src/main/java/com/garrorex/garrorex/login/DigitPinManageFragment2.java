/*
 * Offers two actions for an existing PIN: Reset opens the first step of PIN creation, and Delete
 * removes the "4-digitpin" file. Delete also sets the "digitpincreationreminderlater" preference
 * to false and returns to MainActivity. Delete runs at once, with no confirmation and no re-entry
 * of the current PIN.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class DigitPinManageFragment2 extends Fragment {
	
	Button btnResetPin;
	Button btnDeletePin;

	
	private Context context;
	
	private Util util;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		util = new Util();
		setRetainInstance(true);
		
	}

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
	    // First take the parent layout from XML-File.
		View v = inflater.inflate(R.layout.activity_pin_manage_view, parent, false);
		
		btnResetPin = (Button)v.findViewById(R.id.btnResetPin);
		btnResetPin.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  Intent i = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
					startActivity(i);    				  	    	  
			  }
		});
		btnDeletePin = (Button)v.findViewById(R.id.btnDeletePin);
		btnDeletePin.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  deletepin();   				  	    	  
			  }
		});

		return v;
	  }
	
	/**
	 * This local util hides the field of the same name; the file is deleted only when LoadObject
	 * yields a non-null DigitPin.
	 */
	private void deletepin(){
		Util util = new Util();
		DigitPin digitpin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
		if(digitpin!=null){
			getActivity().deleteFile("4-digitpin");
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor prefEditor;
		prefEditor = prefs.edit();
		// Set to false once the PIN is gone; commit writes it synchronously before the activity
		// switch.
		prefEditor.putBoolean("digitpincreationreminderlater", false);
		prefEditor.commit();
		
		returnToHome();
	}
	
	/**
	 * Always goes to MainActivity, whichever action led here.
	 */
	private void returnToHome() {
		Intent i = new Intent(getActivity(), MainActivity.class);
		
		startActivity(i);
	}

}
