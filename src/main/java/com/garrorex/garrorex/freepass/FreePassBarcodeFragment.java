/*
 * Displays a guest-pass code as a QR image and as plain text, with the window at full brightness.
 * The code arrives through newInstance's arguments and is read in onCreate. DisplayBarcode renders
 * it once onCreateView has found the views.
 */
package com.garrorex.garrorex.freepass;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.BarcodeLib;

public class FreePassBarcodeFragment  extends Fragment{

	ImageView imageViewFreePassQRCode;
	TextView textviewFreePassBarcode;
	String GuestPassBarcode;
	BaseActivity base;
	
	public static FreePassBarcodeFragment newInstance(String guestPassbarcode) {
		Bundle args = new Bundle();
		args.putString("GuestPassbarcode", guestPassbarcode);
		FreePassBarcodeFragment fragment = new FreePassBarcodeFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		// Retained, so the fields survive rotation. Note that base is refreshed to the current
		// activity in onCreateView.
		setRetainInstance(true);
		// newInstance always sets the arguments, so the bundle exists on that path, but the string
		// is null if the launching intent lacked the extra.
		GuestPassBarcode = getArguments().getString("GuestPassbarcode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.freepass_barcode, container, false);
		base = (BaseActivity) getActivity();
		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_FreePass));
		imageViewFreePassQRCode = (ImageView) v.findViewById(R.id.imageViewFreePassQRCode);
		textviewFreePassBarcode = (TextView) v.findViewById(R.id.textviewFreePassBarcode);
		
		DisplayBarcode();
		
		//sets the page to full brightness
		WindowManager.LayoutParams lp = base.getWindow().getAttributes();
	    // Window brightness runs from 0 to 1, so 1 forces the maximum for this window whatever the
	    // system setting is.
	    lp.screenBrightness = 1;
	    base.getWindow().setAttributes(lp);
	   
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private void DisplayBarcode() 
	{
		// Must run after the views are bound in onCreateView, because it writes to both of them.
		String barcode = GuestPassBarcode;
		BarcodeLib bc = new BarcodeLib();
		
		//This creates the QRCode 
		Bitmap bitmap = bc.GenerateQR(barcode, 200, 200);
		imageViewFreePassQRCode.setImageBitmap(bitmap);
		textviewFreePassBarcode.setText(barcode);
	}
}
