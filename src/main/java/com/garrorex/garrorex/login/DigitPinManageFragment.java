/*
 * Lets a user change or delete the four-digit PIN saved in the "4-digitpin" file after re-entering
 * the current one, or drop it through the forgot path. The first panel takes the current PIN.
 * Reset checks it with Authenticate and swaps to the second panel, which holds the new and confirm
 * fields, and Save there runs CreateDigitPin. Delete also authenticates first but then only opens
 * a confirmation dialog, while Forget removes the file and opens LoginActivity. Two Lib classes
 * are in play: the imported com.garrorex.lib.Lib hides the keyboard, and ForgetPin uses
 * com.garrorex.api.Lib.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

public class DigitPinManageFragment extends Fragment {
	
	private EditText editText_digitpin;
	private EditText editText_digitpinNew;
	private EditText editText_digitpinConfirm;
	private Button textViewForget;
	private Button button_digitpinsave;
	private Button button_digitpinReset;
	private Button button_digitpincancel;
	private Button button_digitpinDelete;
	private Context context;
	/**
	 * Panel with the current-PIN field; it is hidden once Reset authenticates.
	 */
	private LinearLayout LinearLayoutPinchange1 ;
	/**
	 * Panel with the new and confirm fields; a successful Reset makes it visible.
	 */
	private LinearLayout LinearLayoutPinchange2 ;
	
	private Util util;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		util = new Util();
		// Keeps this instance across activity recreation, though onCreateView still rebuilds all
		// the views.
		setRetainInstance(true);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    // First take the parent layout from XML-File.
		View v = inflater.inflate(R.layout.digitpin_change, container, false);
		context = this.getActivity();
		
		LinearLayoutPinchange1 = (LinearLayout) v.findViewById(R.id.LinearLayoutPinchange1);
		LinearLayoutPinchange2 = (LinearLayout) v.findViewById(R.id.LinearLayoutPinchange2);
		
		editText_digitpin = (EditText) v.findViewById(R.id.editText_digitpin);
		editText_digitpinNew = (EditText) v.findViewById(R.id.editText_digitpinNew);
		editText_digitpinConfirm = (EditText) v.findViewById(R.id.editText_digitpinConfirm);
		textViewForget = (Button) v.findViewById(R.id.textViewForget);
		
		button_digitpinsave = (Button) v.findViewById(R.id.button_digitpinsave);
		button_digitpinsave.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
					// The keyboard is hidden before CreateDigitPin, which either opens a dialog or
					// leaves the screen.
					Lib.HideKeyboard(v);
					CreateDigitPin();		    	  
			  }
		});	
		
		button_digitpinReset = (Button) v.findViewById(R.id.button_digitpinReset);
		button_digitpinReset.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // Only a correct current PIN reveals the change panel; a wrong one shows an
				  // error dialog and empties the field.
				  if(Authenticate()){
					  LinearLayoutPinchange1.setVisibility(View.GONE);
					  LinearLayoutPinchange2.setVisibility(View.VISIBLE);
				  }	    				  	    	  
			  }
		});	
		
		button_digitpincancel = (Button)v.findViewById(R.id.button_digitpincancel);
		button_digitpincancel.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  returnToHome();    				  	    	  
			  }
		});	
		
		button_digitpinDelete = (Button)v.findViewById(R.id.button_digitpinDelete);
		button_digitpinDelete.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // The PIN is not deleted here; deletepin only asks for confirmation through a
				  // dialog with the action "delete".
				  if(Authenticate()){
					  deletepin();
				  }				  	    	  
			  }
		});	
		
		textViewForget.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  ForgetPin();	    				  	    	  
			  }
		});	
		
	 	 // Show soft keyboard
	 	  InputMethodManager imm = (InputMethodManager)context.getSystemService(
	 	      Context.INPUT_METHOD_SERVICE);
	 	  // Requests the soft keyboard for each of the three fields in turn.
	 	  imm.showSoftInput(editText_digitpin, InputMethodManager.SHOW_IMPLICIT);
	 	  imm.showSoftInput(editText_digitpinNew, InputMethodManager.SHOW_IMPLICIT);
	 	  imm.showSoftInput(editText_digitpinConfirm, InputMethodManager.SHOW_IMPLICIT);
		return v;
	  }
	
	/**
	 * Deletes the PIN file if it loads, sets the logged-in flag to true and turns the PIN reminder
	 * on, then opens LoginActivity.
	 */
	private void ForgetPin(){
		DigitPin digitpin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
		if(digitpin!=null){
			getActivity().deleteFile("4-digitpin");
		}
		
		com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
		lib.SetLoggedInFlag(getActivity(), true);
		lib.SetPINReminder(getActivity(), true);
		
		Intent i = new Intent(getActivity(), LoginActivity.class);
		startActivity(i);
	}
	
	private void deletepin(){
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
    	String message = getResources().getString(R.string.deletepinprompt);
        DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance(message, "Yes", "No", "", "delete","Delete Pin");
        dialog.show(fm, message.toString());
	}
	
	/**
	 * Compares the typed text with the saved DigitPin field using equals, so typing "1234" against
	 * a saved "1234" succeeds. With no saved PIN it returns false without any dialog, so Reset and
	 * Delete then do nothing. Only a NumberFormatException is caught here; other exceptions
	 * propagate to the click handler.
	 */
	private boolean Authenticate() {		
		boolean success = false;
        String digitpin;

		try
		 {
			 digitpin = editText_digitpin.getText().toString();
			 DigitPin SavedDigitPin = (DigitPin)util.LoadObject(getActivity(), "4-digitpin");
			
			 if(SavedDigitPin!=null){
				 if(digitpin.equals(SavedDigitPin.DigitPin)){
					 success = true;
				 }else{
					
					 FragmentManager fm = getActivity().getSupportFragmentManager();
			         String message = "Invalid Pin";
			         DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance(message, "Ok", "", "", "error","Manage Pin");
			         dialog.show(fm, message.toString());
			         
			         editText_digitpin.setText("");
				 }
			 }
		  
		 }
		catch (NumberFormatException ex) {
		       System.out.println("Could not parse " + ex);
		 }
		
		return success;
	}
	
	private void CreateDigitPin() {		
		String pinstr = editText_digitpinNew.getText().toString();
		String pinstr2 = editText_digitpinConfirm.getText().toString();
		String message ="";
		String title = "";
		
		// Both entries must be exactly four characters, and the length checks decide this; for
		// example, "123" twice gives "Invalid pin.", while "1234" and "1235" give the mismatch
		// message.
		if(pinstr != "" && editText_digitpinNew.getText().length()>0 && pinstr2 != "" && editText_digitpinConfirm.getText().length()>0 && pinstr.length()==4 && pinstr2.length() ==4){	
			if(pinstr.equals(pinstr2)){
				DigitPin digitpin = new DigitPin();
				digitpin.DigitPin = pinstr;
				// Saved along with the PIN; it stays 0 when no CustomerBasic object is stored.
				int customerID = 0;
				CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(),  "CustomerBasic");
				
				if(customerBasic != null)
				{
					customerID = customerBasic.ID;
				}
				
				digitpin.CustomerID = customerID;

				// Replaces any existing file of the same name, then leaves for MainActivity with
				// no dialog, because message is still the empty literal.
				util.SaveObject(getActivity(), "4-digitpin", digitpin);
				
				returnToHome();
			}else{
				message = getResources().getString(R.string.pinnotmatchprompt);
			}
		}else{
			message ="Invalid pin.";
		}
		// Only the two error branches set a message, so this dialog appears only on failure, after
		// which both new-PIN fields are emptied.
		if(message != ""){
			 title = "Change Four Digit Pin";
			 FragmentManager fm = getActivity().getSupportFragmentManager();         
	         DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance(message,"Ok", "Cancel", "", "error",title);
	         dialog.show(fm, message.toString());
	         editText_digitpinNew.setText("");
	         editText_digitpinConfirm.setText("");
        }
	}
	
	private void returnToHome() {
		Intent i = new Intent(getActivity(), MainActivity.class);
		
		startActivity(i);
	}

}
