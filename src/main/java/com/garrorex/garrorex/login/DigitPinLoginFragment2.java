/*
 * Runs a four-box PIN keypad that checks the typed PIN against the one saved in the "4-digitpin"
 * file and, on a match, signs in again in the background with the stored account. Each digit press
 * appends to userEntered and masks one box, and the fourth digit triggers DigitPinLogin. A match
 * starts the login task, whose result goes either to returnToHome or to LoginActivity. A miss
 * locks the keypad and counts the try, and LockKeyPadOperation unlocks and clears the entry two
 * seconds later. keyPadLockedFlag, userEntered and numOfTry are shared by the click handlers and
 * by the tasks' onPostExecute, all of which run on the UI thread.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

public class DigitPinLoginFragment2 extends Fragment {
	
	TextView titleView;
	TextView statusView;
	Context appContext;
	/**
	 * Number of boxes and digits, and the size of pinBoxArray; the handlers below also use the
	 * literal 4 and the fixed indexes 0 to 3, so changing this means changing those too.
	 */
	final int PIN_LENGTH = 4;
	/**
	 * True from a wrong full entry until LockKeyPadOperation finishes; while it is set, digit,
	 * clear and delete presses are ignored.
	 */
	boolean keyPadLockedFlag = false;
	/**
	 * Wrong full entries since the fragment was created; setRetainInstance keeps it across
	 * activity recreation, so rotating the screen does not reset the count.
	 */
	private int numOfTry;
	/**
	 * On the tenth wrong entry the saved PIN is deleted and the user is sent to LoginActivity.
	 */
	private final int TOTAL_TRYS = 10;
	private ProgressBar pBar;
	/**
	 * Holds either the default "login" or the "pinlogin" argument; only the value "managepin"
	 * changes where returnToHome goes.
	 */
	private String mode = "login";
	
	TextView btnForgotPin;
	TextView[] pinBoxArray;
	TextView pinBox0;
	TextView pinBox1;
	TextView pinBox2;
	TextView pinBox3;
	
	Button button0;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	Button button9;
	Button button10;
	TextView btnClearPin;
	Button buttonDelete;
	Button buttonClear;
	
	
	
	String userPin;
	/**
	 * Digits typed so far, from 0 to 4 characters; its length is also the index of the next box to
	 * mask.
	 */
	String userEntered;

	
	//--Class Overrides--//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance always stores "pinlogin", so a fragment made that way has arguments; a null
		// value keeps the "login" default.
		if(getArguments().getString("pinlogin")!=null){
			mode = getArguments().getString("pinlogin");
		}
		 // Keeps this instance, and with it numOfTry and userEntered, across activity recreation.
		 setRetainInstance(true);
		 
		numOfTry = 0;
		userEntered = "";
	}

	/**
	 * Stores the mode under "pinlogin" so that onCreate can read it back after the fragment is
	 * created.
	 */
	public static DigitPinLoginFragment2 newInstance(String mode)  {
		 
		 Bundle args = new Bundle();
		 args.putString("pinlogin", mode);   		
	     
	     DigitPinLoginFragment2 fragment = new DigitPinLoginFragment2();
	     
		 fragment.setArguments(args);
	    	
	     return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
	    // First take the parent layout from XML-File.
	    View v = inflater.inflate(R.layout.activity_pin_entry_view, parent, false);
		btnForgotPin = (Button)v.findViewById(R.id.btnForgotPin);

		//Progress bar
		pBar = (ProgressBar)v.findViewById(R.id.progressBar_pin);
        
        pinBox0 = (TextView)v.findViewById(R.id.pinBox0);
        pinBox1 = (TextView)v.findViewById(R.id.pinBox1);
        pinBox2 = (TextView)v.findViewById(R.id.pinBox2);
        pinBox3 = (TextView)v.findViewById(R.id.pinBox3);
        
        // Lets handlers address boxes by position; for example, after "25" is typed,
        // userEntered.length() is 2 and box index 1 gets the mask.
        pinBoxArray = new TextView[PIN_LENGTH];
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;
        
        statusView = (TextView) v.findViewById(R.id.statusMessage);
		
		 // One listener serves all ten digit buttons, and the pressed button's own label supplies
		 // the digit.
		 OnClickListener handler = new OnClickListener(){
			 @Override
		     public void onClick(View v){
		          		  
		              // Presses made during the two-second lockout are dropped entirely.
		              if (keyPadLockedFlag==false){
		            	  
		            	  Button pressedButton = (Button) v;
		            	  
		            	  // There is room for another digit here; when the entry is already full,
		            	  // the else branch starts over instead.
		            	  if(userEntered.length() < 4) {
		            		  userEntered += pressedButton.getText();
		            		  // The box shows a fixed mask text, never the digit; the index is the
		            		  // length minus one, so the third digit marks box 2.
		            		  pinBoxArray[userEntered.length() - 1].setText("8");
		            		  
		            		  if(userEntered.length() == PIN_LENGTH) {
		            			  // A missing saved PIN or any load failure makes DigitPinLogin
		            			  // return false, so that case counts as a wrong try.
		            			  if(DigitPinLogin()){
		            				  //Call login flow again
		            				  login login = new login();
		            				  // userEntered is not cleared here, so a later press starts a
		            				  // fresh entry through the else branch below.
		            				  login.execute();
		            			  }else{
		            				  // Set before the lockout task starts; that task's
		            				  // onPostExecute is the only place that turns it back to
		            				  // false.
		            				  keyPadLockedFlag = true;
		            				  //display mismatch message
		                	          numOfTry++;
		                	          
		                	          statusView.setTextColor(Color.RED);
		                	          
		                	          // Tries 1 to 9 only show the message; on the tenth, with
		                	          // numOfTry at 10, the reset path below runs.
		                	          if(numOfTry < TOTAL_TRYS){
		                	        	  statusView.setText("Wrong PIN.");
		                	          }else{
		                	        	  // Marks the user logged out, turns on the PIN reminder
		                	        	  // and deletes the saved PIN, then opens LoginActivity;
		                	        	  // numOfTry is not reset, and the lockout task below
		                	        	  // still starts.
		                	        	  Lib lib = new Lib();
				                	          lib.SetLoggedInFlag(getActivity(), false);
				                	          lib.SetPINReminder(getActivity(), true);
				                	        	deletepin();
				                	        	Intent i = new Intent(getActivity(), LoginActivity.class);
				           						startActivity(i);		                	        	  
		                	          }
		                	          
		                	          //Disable keypad for 2 seconds
		                	          LockKeyPadOperation lockKeyPadOperation = new LockKeyPadOperation();
		                	          // Performs two one-second sleeps off the UI thread, then its
		                	          // onPostExecute clears the boxes, the message and the entry,
		                	          // and unlocks the keypad.
		                	          lockKeyPadOperation.execute("");
		            			  }
		            		  }
		            	  }else{
		            		  //Clear and retype
		            		  pinBoxArray[0].setText("");
		            		  pinBoxArray[1].setText("");
		            		  pinBoxArray[2].setText("");
		            		  pinBoxArray[3].setText("");
		            		  userEntered = "";
		            		  statusView.setText("");
		            		  
		            		  // Reached when four digits are already typed and the keypad is
		            		  // unlocked, as after a match; this press becomes the first digit of
		            		  // a new entry and marks box 0.
		            		  userEntered += pressedButton.getText().toString();
		            		  pinBoxArray[userEntered.length() - 1].setText("8");
		            	  }		            	  
		              }         
		     }            
		 };   
		 
		  // Each label is appended as it stands, so every digit button's text has to be exactly
		  // one character for the length and box index to stay in step.
		  button0 = (Button)v.findViewById(R.id.button0);
		  button0.setOnClickListener(handler);
		  button1 = (Button)v.findViewById(R.id.button1);
		  button1.setOnClickListener(handler);
		  button2 = (Button)v.findViewById(R.id.button2);
		  button2.setOnClickListener(handler);
		  button3 = (Button)v.findViewById(R.id.button3);
		  button3.setOnClickListener(handler);
		  button4 = (Button)v.findViewById(R.id.button4);
		  button4.setOnClickListener(handler);
		  button5 = (Button)v.findViewById(R.id.button5);
		  button5.setOnClickListener(handler);
		  button6 = (Button)v.findViewById(R.id.button6);
		  button6.setOnClickListener(handler);
		  button7 = (Button)v.findViewById(R.id.button7);
		  button7.setOnClickListener(handler);	
		  button8 = (Button)v.findViewById(R.id.button8);
		  button8.setOnClickListener(handler);	
		  button9 = (Button)v.findViewById(R.id.button9);
		  button9.setOnClickListener(handler);	
		  
		  buttonDelete = (Button)v.findViewById(R.id.buttonDeleteBack);
		  buttonDelete = (Button)v.findViewById(R.id.buttonDeleteBack);
		  buttonDelete.setOnClickListener(new OnClickListener(){
			 @Override
		     public void onClick(View v){
				 if(userEntered.length()>0){
					 // Removing the last character leaves the length equal to the index of the box
					 // that held it; for example, "123" becomes "12" and box 2 is blanked.
					 userEntered = userEntered.substring(0, userEntered.length() - 1);
					 pinBoxArray[userEntered.length()].setText("");
				 }
			 }
			});
		  
		  buttonClear = (Button)v.findViewById(R.id.buttonClear);
		  buttonClear.setOnClickListener(new OnClickListener(){
			 @Override
		     public void onClick(View v){
				// Clear does nothing during the lockout, because the lockout's own reset empties
				// everything two seconds later.
				if(keyPadLockedFlag){
					return;
				}
            	statusView.setText("");
		  		pinBoxArray[0].setText("");
		  		pinBoxArray[1].setText("");
		  		pinBoxArray[2].setText("");
		  		pinBoxArray[3].setText("");
		  		userEntered = "";
		  		keyPadLockedFlag = false;
			 }
			});
		  
		  buttonDelete = (Button)v.findViewById(R.id.buttonDeleteBack);
		  buttonDelete.setOnClickListener(new OnClickListener(){
			 @Override
		     public void onClick(View v){
				 if(keyPadLockedFlag==false){
					 // Deletion is a no-op while the keypad is locked or when nothing has been
					 // typed.
					 if(userEntered.length()>0){
						 userEntered = userEntered.substring(0, userEntered.length() - 1);
						 pinBoxArray[userEntered.length()].setText("");
					 }	
				 }

			 }
			});
		  
		  btnForgotPin.setOnClickListener(new OnClickListener(){
			  public void onClick(View v){
		          	String forgotpinprompt="";
					Lib lib = new Lib();
					// The prompt's wording depends on whether Lib reports a signed-in user; the
					// dialog is created with the action "forgot" and is tagged with the message
					// text.
					if(lib.IsUserLoggedIn(getActivity())){
		          		forgotpinprompt = "Your PIN will be deleted. You will be logged out of your account. You can re-create PIN in settings when logging in again."+
		          				" Do you want to continue?";
		          	}else{
		          		forgotpinprompt ="Your PIN will be deleted. You can re-create PIN in settings when logging in again."+
		          				" Do you want to continue?";
		          	}
		          	FragmentManager fm = getActivity().getSupportFragmentManager();
		          	String message = forgotpinprompt;
		            DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance(message,"Ok", "Cancel", "", "forgot","Forgot your PIN");
		            dialog.show(fm, message.toString());
			  }
		  });
		  
	    return v;
	  }
	
	/**
	 * Deletes the PIN file only when LoadObject returns a non-null DigitPin from it.
	 */
	private void deletepin(){
		Util util = new Util();
			
		DigitPin digitpin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
		if(digitpin!=null){
			getActivity().deleteFile("4-digitpin");
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}
	
	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public void onBackPressed() {
		 return;
	}
	
	/**
	 * Compares userEntered with String.valueOf of the saved DigitPin field, so a saved "0427"
	 * matches only when "0427" is typed; any exception is printed and treated as a mismatch.
	 */
	private boolean DigitPinLogin() {		
		boolean success = false;
		try
		{
			Util util = new Util();
			DigitPin SavedDigitPin = (DigitPin) util.LoadObject(getActivity(), "4-digitpin");
		
			if (SavedDigitPin != null) {
				String digitpin = String.valueOf(SavedDigitPin.DigitPin);
				if (userEntered.equals(digitpin)){
					success = true;
				}
			}
		}
		catch (Exception ex)
	    {
	         System.out.println(ex.getMessage());
	    }
		
		return success;
	}
	
	/**
	 * The mode "managepin" leads back to the PIN management screen; any other mode, including the
	 * default "login", goes to MainActivity.
	 */
	private void returnToHome() {
		Intent i = null;
		
		if(mode.equals("managepin")){
			i = new Intent(getActivity(), DigitPinManageActivity2.class);
		}else{
			i = new Intent(getActivity(), MainActivity.class);
		}
		
		startActivity(i);
	}
	
	/**
	 * Its parameter and result values go unused; the task only waits two seconds off the UI thread
	 * and then resets the keypad on it.
	 */
	private class LockKeyPadOperation extends AsyncTask<String, Void, String> {
	    
	    public LockKeyPadOperation(){
	    }

	    @Override
	    protected String doInBackground(String... params){
	    	
	    	// Two one-second sleeps make up the lockout; an interrupt only cuts that second short
	    	// and is logged.
	    	for (int i = 0; i < 2; i++) {
	    		try {
	    			Thread.sleep(1000);
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	
	        return "Executed";
	    }

	      @Override
	      protected void onPostExecute(String result) {
	    	  // Runs on the UI thread, so it can touch the views and the fields the click handlers
	    	  // use.
	    	  try{
	    		  
	    		//Clear status message
        		  statusView.setText("");
        		  
            	    //Reset Keypad
            	  pinBoxArray[0].setText("");
            	  pinBoxArray[1].setText("");
            	  pinBoxArray[2].setText("");
            	  pinBoxArray[3].setText("");
            	  userEntered = "";
            	  
        		  // Unlocks only after the entry has been emptied, so the next press starts at box
        		  // 0.
        		  keyPadLockedFlag = false;
            	  
	    	  }catch(Exception ex){
	    	  }    
	      }    
	}
	
	/**
	 * Re-runs Lib.Login in the background with the account that Lib.GetUser returns.
	 */
	private class login extends AsyncTask<Void, Void, Boolean> {
	    private boolean success;
		  Lib lib = new Lib();

	    
	    public login(){
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	// The progress bar stays visible while the request runs, and onPostExecute hides it.
	    	pBar.setVisibility(View.VISIBLE);
	    }

	    @Override
	    protected Boolean doInBackground(Void... params){
	    	Boolean b = null;
	    	
	    	try {
	    		AppUtil appUtil = new AppUtil();
	    		// A null account makes the field reads throw, and the catch below turns that into
	    		// false.
	    		MemberAccount login =  lib.GetUser(getActivity());
	    		success = lib.Login(getActivity(), login.Username, login.Password);
	    		
				if(success){
					// The logged-in state is recorded only on success; a failed attempt leaves the
					// flag as it was.
					lib.SetLoggedInFlag(getActivity(), success);
					b = true;
				}else{
					b = false;
				}
				
			} catch (Exception e) {
				b = false;
			}
	        
	        return b;
	    }

	      @Override
	      protected void onPostExecute(Boolean result) {
	    	  try{
	    		  if(pBar.isShown() == true){
	    			  pBar.setVisibility(View.GONE);
	    		  }
	    		  
	    		  // Success goes to returnToHome, which picks the screen by mode; a failure or an
	    		  // exception in doInBackground opens the full LoginActivity.
	    		  if(result==true){
	    			  returnToHome();
	    		  }else{
						//Show login screen
	    				  Intent i = new Intent(getActivity(), LoginActivity.class);
	    				  startActivity(i);	    			  
	    		 }	    		  	          	    
	    	  }catch(Exception ex){
	    	  }
	      }    
	}

}
