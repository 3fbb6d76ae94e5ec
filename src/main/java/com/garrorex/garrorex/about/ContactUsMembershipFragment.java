/*
 * Shows the membership services contact screen with a call button and sets the action bar
 * subtitle. Tapping the button passes it to MakeCall, which opens the dialer with the button's own
 * label as the number.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.App;
import com.BaseActivity;
import com.garrorex.lafitnesslib.R;

public class ContactUsMembershipFragment extends Fragment {
	/***********************************
	 * Fields
	 ***********************************/
	private BaseActivity base;

	/***********************************
	 * Overridden Methods
	 ***********************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		// Retained across configuration changes, so base is refreshed in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.about_fragment_contact_us_membership, container, false);
		base = (BaseActivity) getActivity();
		base.getSupportActionBar().setSubtitle(
				getResources().getString(R.string.pageTitle_ContactUs_Membership));
		Button callBtn = (Button) v
				.findViewById(R.id.btnContactUsCall);
		
		callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view passed here is the button itself, which MakeCall searches for
				// its own id.
				MakeCall(v);				
			}
		});
		
		return v;
	}
	
	/**
	 * The view must be, or contain, the call button, since its text is the dialed number; on a
	 * device with no phone radio neither the event nor the dial happens.
	 */
	public void MakeCall(View v){
        TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			App.TrackEvent(getString(R.string.event_cat_about),"A_Member Service", "A_MemSer_Hit Call");
			// findViewById on a view returns that view when its id matches, so passing the button
			// itself finds the button.
			Button callBtn = (Button) v.findViewById(R.id.btnContactUsCall);
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + callBtn.getText()));
			startActivity(callIntent);
		}
	}
}
