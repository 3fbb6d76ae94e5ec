/*
 * Wraps the app's calls to the member web service. Each method builds a request object, serializes
 * it with Gson and posts it through Json.LafPost to a Public.svc or Private.svc path. It then
 * reads the answer envelope's Success, Message and Value fields into app objects. Private calls
 * carry the username and password that SaveUser stores encrypted in default SharedPreferences and
 * GetUser decrypts, so until SaveUser has run they go out with empty credentials. Most methods
 * answer null, false, empty or a default object on failure and leave user-facing text in the
 * shared _message field, read through getMessage. The later methods share the PostPrivate,
 * GetResults and GetList helpers instead of parsing each envelope by hand.
 */
package com.garrorex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Banner;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.garrorex.achievement.Achievement;
import com.garrorex.garrorex.achievement.AchievementSummary;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.garrorex.reservation.PTSchedule;
import com.garrorex.garrorex.reserve.PickleBallSchedule;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only per-instance state is _message, so a new Lib starts with no earlier error text while a
 * reused one keeps the last call's text.
 */
public class Lib {
	/**
	 * Last status text for the user. Only some paths assign it, and several set "success" on
	 * success, so after a call it can still hold text from an earlier call on the same instance.
	 */
	private String _message;
	/**
	 * Used when Json.ToObject answers null for the envelope; those methods treat a null envelope
	 * as no network.
	 */
	private final String noNetworkMsg = "No Network Connectivity. Your device is not connected to a network. Please check your settings and try again.";	
	/**
	 * Key handed to EncryptionLib both when SaveUser encrypts and when GetUser decrypts; both must
	 * use the same value or saved logins can no longer be read back.
	 */
	private final String _userkey = "dr0w55aPy1gUgiBA";
	
	/**
	 * Missing preference entries come back as empty strings and skip decryption, so a device that
	 * never logged in yields a MemberAccount with empty Username and Password rather than null.
	 * Every private call here sends these two values.
	 */
	public MemberAccount GetUser(Context context){						
		MemberAccount m = new MemberAccount();		
		SharedPreferences
				settings = PreferenceManager.getDefaultSharedPreferences(context);
		m.Username = settings.getString("username", "");
		m.Password = settings.getString("password", "");	
		EncryptionLib e = new EncryptionLib();
		// The length check keeps an empty stored value from being passed to Decrypt.
		if (m.Username.length() > 0)
			m.Username = e.Decrypt(_userkey, m.Username);
		if (m.Password.length() > 0)
			m.Password = e.Decrypt(_userkey, m.Password);
		
		return m;
	}
	/**
	 * Writes under the same two keys GetUser reads. commit writes synchronously, so a private call
	 * made right after sees the new credentials.
	 */
	public void SaveUser(Context context, MemberAccount m){	
		SharedPreferences.Editor prefEditor = 
				PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		EncryptionLib e = new EncryptionLib();		
	
		String t = e.Encrypt(_userkey, m.Username);
		prefEditor.putString("username", t);
		
		t = e.Encrypt(_userkey, m.Password);	
		prefEditor.putString("password", t);
		prefEditor.commit();
	
	}
	/**
	 * Posts a null Guest, which Gson writes as the JSON text null. Answers Value as text on
	 * success; a refusal or exception answers "" with _message set to the server text or a generic
	 * error.
	 */
	public String GetGuestPassVerbiage(Context conext){
		Gson g = new Gson();	
		Json j = new Json();
		String result = "";
		String verbiage = "";
		Guest m = null;
		try {							
			result = j.LafPost(g.toJson(m), "Public.svc/GetGuestPassVerbiage");		
			JSONObject jResult = new JSONObject(result);

			if (jResult.getBoolean("Success")) {
		
				verbiage = jResult.getString("Value");
				
			}else{
				
				_message = jResult.getString("Message");
				verbiage = "";			
						
			}
		} catch (Exception e) {
			_message = "An error has occurred. Please try again later.";
			verbiage = "";
		}	
		return verbiage;
	}
	
	/**
	 * On success answers Value as the pass code and sets _message to "success". A refusal answers
	 * "" with the server's Message, and an exception answers "" with the generic text.
	 */
	public String CreateGuestPass(Context context, Guest guest){
		Gson g = new Gson();	
		Json j = new Json();
		String result = "";
		String passCode = "";
		try {							
			result = j.LafPost(g.toJson(guest), "Public.svc/CreateGuestPass");		
			JSONObject jResult = new JSONObject(result);

			if (jResult.getBoolean("Success")) {
		
				 passCode = jResult.getString("Value");
				 _message = "success";
				
			}else{
				 		
				_message = jResult.getString("Message");
				 	
			}
		} catch (Exception e) {
			_message = "An error has occurred. Please try again later.";
			passCode = "";
		}	
		return passCode;
	}
	
	/**
	 * Sends the guest wrapped in a one-element list and answers the envelope's Message whatever
	 * Success says, so callers get the server wording on both outcomes. Only an exception leaves
	 * the preset generic text, and _message is never touched here.
	 */
	public String CreateVIPGuest(Context context, Guest guest){
		Gson g = new Gson();	
		Json j = new Json();
		String result="";
		List<Guest> list = new ArrayList<Guest>();
		String message = "An error has occurred. Please try again later."; 
		try {							
		  	list.add(guest);
		  	MemberAccount m = GetUser(context);    	
	    	result = j.LafPost(g.toJson(list), "Private.svc/CreateVIPGuest",m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result); 
			message = jResult.getString("Message");			
		}catch(Exception e){	
			
		}	
		return message;
	}
	
	/**
	 * Saves the typed credentials through SaveUser only when the server accepts them, so a failed
	 * attempt keeps the previous login. The loggedIn flag is not set here; SetLoggedInFlag does
	 * that separately. A refusal or exception answers false with _message set.
	 */
	public boolean Login(Context context, String userName, String password){ 
		Gson g = new Gson();	
		Json j = new Json();
		boolean isLogin = false;
		MemberAccount m = new MemberAccount(); 
		m.Username = userName;
		m.Password = password;

		String result = ""; 
		try {
			result = j.LafPost(g.toJson(m), "public.svc/AuthenticateAccount");

			JSONObject jResult = new JSONObject(result);

			if (jResult.getBoolean("Success")) {

				SaveUser(context,m);
				isLogin = true;			
			}else{
				
				_message = jResult.getString("Message");	
				isLogin = false;			
			}
		} catch (Exception e) {
			_message = "An error has occurred. Please try again.";
			isLogin = false;
		}						
		return isLogin;
	}

	/**
	 * Clears only the loggedIn flag. The saved credentials stay, so HaveLoginInfo still answers
	 * true afterwards.
	 */
	public void Logout(Context context){
    	SetLoggedInFlag(context,false);
    }
	
	/**
	 * Forces the PIN reminder flag back to true, then deletes each cached file by name.
	 * Credentials and the loggedIn flag are left as they are. GetMemberStatus reads the
	 * CustomerBasic file, so it fails after this until that cache is written again.
	 */
	public void ClearData(Context context){
	    SharedPreferences.Editor prefEditor = 
				PreferenceManager.getDefaultSharedPreferences(context).edit();
	    prefEditor.putBoolean("digitpincreationreminderlater", true);
	    prefEditor.commit();
    	try{
    		//Delete all cached data
    		context.deleteFile("MembershipProfile");
			context.deleteFile("AccountProfile");
			context.deleteFile("CustomerBasic");
			context.deleteFile("ReceiptSummary");
			context.deleteFile("MembershipEdit");
			context.deleteFile("MembershipCheckins");
			context.deleteFile("ReserveProfile");
			context.deleteFile("MemberPhoto.jpg");
			context.deleteFile("upcomingReservations");
			context.deleteFile("Reservation_PTSchedule");
			context.deleteFile("MembershipTraining");
			context.deleteFile("4-digitpin");
		} catch(Exception ex){
		
		}
    	
    }
	
	/**
	 * False when the flag has never been written.
	 */
	public boolean IsUserLoggedIn(Context context){
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean("loggedIn", false);
	}
	public void SetLoggedInFlag(Context context, boolean loggedIn){
		SharedPreferences.Editor prefEditor = 
				PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("loggedIn", loggedIn);
		prefEditor.commit();
	}
	
	/**
	 * Defaults to true when nothing is stored, so a fresh install reads as changed until
	 * SetPwdChangedFlag stores false.
	 */
	public boolean IsUserPwdChanged(Context context){
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean("PwdChanged", true);
	}
	
	public void SetPwdChangedFlag(Context context, boolean PwdChanged){
		SharedPreferences.Editor prefEditor = 
				PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("PwdChanged", PwdChanged);
		prefEditor.commit();
	}
	
	/**
	 * Writes the same flag that ClearData forces to true.
	 */
	public void SetPINReminder(Context context, boolean pinReminder){
		SharedPreferences.Editor prefEditor = 
				PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefEditor.putBoolean("digitpincreationreminderlater", pinReminder);
		prefEditor.commit();
	}
	
	/**
	 * Builds one Testimonal per Value entry from Name and Text, with an empty third argument. A
	 * refusal, a missing field or any exception answers null, not an empty list, and _message is
	 * not set.
	 */
	public ArrayList<Testimonal> GetTextTestimonials(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		String result = "";
		Client m = new Client();
		
		ArrayList<Testimonal> list;
		try {
			result = j.LafPost(g.toJson(m), "Public.svc/GetTestimonialsWritten");				
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray testimonals = jResult.getJSONArray("Value");
				list = new ArrayList<Testimonal>();
				for (int idx = 0; idx < testimonals.length(); idx++)
				{
				    JSONObject obj = testimonals.getJSONObject(idx);
				    list.add(new Testimonal(obj.getString("Name"), obj.getString("Text"), ""));
				}
				return list;
			}
		}
		catch(Exception e)
		{
			
		}
		return null;
    }
	
	/**
	 * Same flow as GetTextTestimonials, but the third argument is each entry's YouTubeID. One
	 * entry lacking that field makes the whole call answer null.
	 */
	public ArrayList<Testimonal> GetVideoTestimonials(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		String result = "";
		Client m = new Client();
		
		ArrayList<Testimonal> list;
		try {
			result = j.LafPost(g.toJson(m), "Public.svc/GetTestimonialsVideo");				
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray testimonals = jResult.getJSONArray("Value");
				list = new ArrayList<Testimonal>();
				for (int idx = 0; idx < testimonals.length(); idx++)
				{
				    JSONObject obj = testimonals.getJSONObject(idx);
				    list.add(new Testimonal(obj.getString("Name"), obj.getString("Text"), obj.getString("YouTubeID")));
				}
				return list;
			}
		}
		catch(Exception e)
		{
			
		}
		return null;
    }
	
	public String getMessage() {
		return _message;
	}

	/**
	 * Only the barcode is sent: the zipcode argument is not read and Zipcode always goes out as
	 * "0". Value is re-serialized with Gson and parsed again as AccountSummary. A refusal with an
	 * empty Message falls back to the generic text.
	 */
	public AccountSummary GetAccountSummary(Context context, String barcode,
			String zipcode) {
		Gson g = new Gson();
		Json j = new Json();
		AccountSummary summary = null;
		MemberAccount m = new MemberAccount();
		m.BarcodeID = barcode;
		m.Zipcode = "0";

		String result = j.LafPost(g.toJson(m), "public.svc/GetAccountSummary");
		WSResponse resp = ((WSResponse) j.ToObject(result, WSResponse.class));
		if (resp == null)
			_message = noNetworkMsg;
		else {
			if (resp.Success) {
				String t = g.toJson(resp.Value);
				summary = (AccountSummary) j.ToObject(t, AccountSummary.class);
			} else {
				_message = resp.Message;
				if ("".equals(_message))
					_message = "An error has occurred. Please try again.";
			}
		}
		return summary;
	}
	
	/**
	 * The answer is parsed twice. The first pass, as WSResponse, only detects a null envelope; the
	 * second, with JSONObject, reads each Value entry as a Notification. A parse error keeps the
	 * notifications gathered before it, so the result is never null.
	 */
	public ArrayList<Notification> GetPrivateNotifications(Context context){
		Gson g = new Gson();
		Json j = new Json();
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		MemberAccount m = GetUser(context);
		Client client = new Client();
	
		String result = j.LafPost(g.toJson(client), "Private.svc/GetCustomerNotifications", m.Username, m.Password);
		WSResponse resp = ((WSResponse) j.ToObject(result, WSResponse.class));
		if (resp == null)
			_message = noNetworkMsg;
		else {			
			try {
				JSONObject jResult = new JSONObject(result);					
			
				if (jResult.getBoolean("Success")) {
					JSONArray jValues = (JSONArray) jResult.get("Value");
					for (int i = 0; i < jValues.length(); i++) {
						Notification obj = (Notification) j.ToObject(jValues.get(i).toString(), Notification.class);
						//Local time zone will be used in order to show the time in local time.						
						obj.EndDate.setTime(obj.EndDate.getTime()+ Calendar.getInstance(TimeZone.getDefault()).getTimeZone().getRawOffset() - Calendar.getInstance(TimeZone.getTimeZone("US/Pacific")).getTimeZone().getRawOffset());										
						notifications.add(obj);
						
					}
				}
			} catch (Exception e) {
			}
		}		
		return notifications;	
	}

	/**
	 * Answers a new empty list without sending any request.
	 */
	public ArrayList<com.garrorex.app.Notification> GetPublicNotifications(){
		ArrayList<com.garrorex.app.Notification> notifications = new ArrayList<com.garrorex.app.Notification>();
		return notifications;
	}

	/**
	 * Only Success is read. A refusal sets the generic error, not the server's Message, and a null
	 * envelope sets the no-network text.
	 */
	public boolean VerifyAccount(Context context, MemberAccount m){
		Gson g = new Gson();
		Json j = new Json();
		boolean verified = false;
		
		String result = j.LafPost(g.toJson(m), "public.svc/VerifyAccount");
		WSResponse resp = ((WSResponse) j.ToObject(result, WSResponse.class));
		if (resp == null)
			_message = noNetworkMsg;
		else {
			if (resp.Success) {
				verified = true;
			} else {
				_message = "An error has occurred. Please try again.";
			}
		}
		return verified;	
	}
	
	/**
	 * True only when Success is true. A refusal keeps the server Message, and an exception sets
	 * the generic text.
	 */
	public boolean CreateAccount(Context context, MemberAccount m){
		Gson g = new Gson();
		Json j = new Json();
		boolean created = false;
		String result = "";
		try {
			result = j.LafPost(g.toJson(m), "public.svc/CreateAccount");
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success"))
				created= true;
			else
				_message = jResult.getString("Message");
		} catch (Exception e) {
			_message = "An error has occurred. Please try again.";
		}

		return created;
	}
	
	/**
	 * Same envelope handling as CreateAccount, against the ResetAccount path.
	 */
	public boolean ResetAccount(Context context, MemberAccount m){
		Gson g = new Gson();
		Json j = new Json();
		boolean created = false;
		String result = "";
		try {
			result = j.LafPost(g.toJson(m), "public.svc/ResetAccount");
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success"))
				created= true;
			else
				_message = jResult.getString("Message");
		} catch (Exception e) {
			_message = "An error has occurred. Please try again.";
		}

		return created;
	}
	
	/**
	 * On success answers Value re-serialized as JSON text, on refusal null. With no try block, a
	 * failed request or a null envelope reaches the caller as an exception.
	 */
	public String TestEncryptID(Context context, int customerID){
		Gson g = new Gson();
    	Json j = new Json();    	    	
    	String t;
    	
    	String result = j.LafPost( g.toJson(customerID),"Public.svc/TestEncryptID");
		WSResponse resp = ((WSResponse) j.ToObject(result,
				WSResponse.class));
		if (resp.Success) {
			t = g.toJson(resp.Value);
		}
		else {
			t = null;
		}
		
		return t;
	}
	
	/**
	 * The device id is sent as a JSON string. On success, _message becomes the server's Message or
	 * "", and the result is null when BarcodeID is empty. A refusal keeps the server text unless
	 * that text is null or empty, in which case the generic text is used.
	 */
	public AutoLoginInfo GetCustomerAutoLoginInfo(Context context, String mobileId){
		Gson g = new Gson();
    	Json j = new Json();     	    	
    	AutoLoginInfo autoLoginInfo = null;	
    	
		try {
			String result = j.LafPost( g.toJson(mobileId),"Public.svc/GetCustomerAutoLoginInfo");
			WSResponse resp = ((WSResponse) j.ToObject(result,
					WSResponse.class));
			if (resp.Success) {
				String t = g.toJson(resp.Value);
				autoLoginInfo = (AutoLoginInfo) j.ToObject(t, AutoLoginInfo.class);
				if (autoLoginInfo.Message != null)
					_message = autoLoginInfo.Message;
				else
					_message = "";
				
					if (autoLoginInfo.BarcodeID.length() <= 0) autoLoginInfo = null;
			}				
			else {
				_message = resp.Message;
				if (_message == null || _message.length() == 0)
					_message = "An error has occurred. Please try again.";
				autoLoginInfo = null;
			}
		}
		catch (Exception e) {
			_message = "An error has occurred. Please try again.";
			autoLoginInfo = null;
		}
		return autoLoginInfo;		
	}
	
	/**
	 * Answers null when the server refuses or BarcodeID comes back empty. With no try block, a
	 * null envelope or a null BarcodeID throws to the caller.
	 */
	public CustomerBasic GetCustomerInfo(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		MemberAccount m = GetUser(context);      	
    	String result = j.LafPost(g.toJson(new Client()), "Private.svc/GetCustomer", m.Username, m.Password);
    			    	
    	WSResponse resp = ((WSResponse) j.ToObject(result,
				WSResponse.class));
		CustomerBasic basic;
    	if (resp.Success) {	
    		String t = g.toJson(resp.Value);
    		basic = (CustomerBasic) j.ToObject(t, CustomerBasic.class);
    		if (basic.BarcodeID.length() <= 0) basic = null;
		}
    	else{    		
    		_message = resp.Message;
    		basic = null;
    	}		
    	return basic;
    }

	/**
	 * Groups the flat Key/Value list into AccountProfile sections. A "*" key opens a section
	 * titled by its Value; other keys become "Key Value" lines of the open section; "-" keys and
	 * keys containing "HasPremium:" are skipped. For [*:Gym, Plan:Gold, *:Spa, Visits:3] it builds
	 * Gym with ["Plan Gold"] and Spa with ["Visits 3"].
	 */
	public ArrayList<AccountProfile> GetAccountProfile(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		MemberAccount m = GetUser(context);  
		
    	ArrayList<AccountProfile> cust = new ArrayList<AccountProfile>();    	
    	
    	AccountProfile profile = null;
		ArrayList<String> value = null;
    	
    	String jsonString = g.toJson(new Client());
    	
		try {
			String result = j.LafPost(jsonString, "Private.svc/GetAccountProfile", m.Username, m.Password);
	    	JSONObject jResponse = new JSONObject(result);
			if (jResponse.getBoolean("Success")) {
				
				JSONObject jObject;				
				JSONArray jValues = (JSONArray) jResponse.get("Value");
				
				for (int i = 0; i < jValues.length(); i++) {					
					jObject = (JSONObject) jValues.get(i);
					//Catching sub profile data	
					if (jObject.getString("Key").contains("HasPremium:") == false)	{
										
						if (jObject.getString("Key").equals("*")) {
							
							// A section is added only when it holds at least one line, so a "*"
							// directly followed by another "*" is dropped.
							if (value !=null && value.size() > 0)  {  //Need to add go ahead and add the sub profile item                                           
								profile.setProfileValues(value);                                           
								cust.add(profile);

							}
							
							profile = new AccountProfile(jObject.getString("Value"));                                           
                            value = new ArrayList<String>();                                               

						}
                        else if(jObject.getString("Key").equals("-")){} //exclude items with "-" in key                                           
                        else 
                        	value.add(jObject.getString("Key") + " " + jObject.getString("Value"));
                         
                        // The last entry adds the open section even when it has no lines. This
                        // check sits inside the HasPremium filter, so a list whose final key
                        // contains HasPremium: never adds its last section.
                        if (i == jValues.length() -1 ) {                                               
                        	profile.setProfileValues(value);
                            cust.add(profile);} //we want to verify if we are at the end of the list

					}
				}
				
				// A success with no sections and any refusal both answer null. An exception, such
				// as a plain key arriving before the first "*" while no line list exists yet,
				// answers the sections built so far.
				if (cust.size() >  0 )	return cust;				
				
			}
			return null;
		} catch (Exception e) {
			return cust;
		}

	}

	/**
	 * Reads one Value object into a CustomerProfile. CustomerBasic, AccountProfileList (grouped by
	 * the same "*" rules as GetAccountProfile), MemberStatus and the two QR flags are required; a
	 * missing one sends control to the catch, which answers null with the generic text. MyZone,
	 * SecretKey, CustomerServicesByClub and QRPageMessage are read only when present and non-null.
	 * MobileBarcodeID defaults to 0.
	 */
	public CustomerProfile GetCustomerProfile(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		String jsonString = null;
		
		
		try {
			MemberAccount m = GetUser(context);      	
	    	String result = j.LafPost(g.toJson(new Client()), "Private.svc/GetCustomerProfile", m.Username, m.Password);
	    	JSONObject jResponse = new JSONObject(result);
	    	
			if (jResponse.getBoolean("Success")) {
				
				CustomerProfile cp = new CustomerProfile();
				
				JSONObject jObject = jResponse.getJSONObject("Value");
				
				jsonString = jObject.get("CustomerBasic").toString();
				CustomerBasic cust = (CustomerBasic) j.ToObject(jsonString, CustomerBasic.class);
				cp.customerBasic = cust;
				
				ArrayList<AccountProfile> profileObject = new ArrayList<AccountProfile>();	
					    	
		    	AccountProfile profile = null;
				ArrayList<String> value = null;	
									
				JSONArray jValues = (JSONArray) jObject.get("AccountProfileList");					
				for (int i = 0; i < jValues.length(); i++) {					
					JSONObject obj = (JSONObject) jValues.get(i);
					
					if (obj.getString("Key").contains("HasPremium:") == false)	{					
						if (obj.getString("Key").equals("*")) {							
							if (value !=null && value.size() > 0)  {  //Need to add go ahead and add the sub profile item                                           
								profile.setProfileValues(value);                                           
								profileObject.add(profile);
								
							}							
							profile = new AccountProfile(obj.getString("Value"));                                           
	                        value = new ArrayList<String>();                                               
						}
	                    else if(obj.getString("Key").equals("-")){} //exclude items with "-" in key                                           
	                    else 
	                    	value.add(obj.getString("Key") + " " + obj.getString("Value"));
	                    if (i == jValues.length() -1 ) {                                               
	                    	profile.setProfileValues(value);
	                    	profileObject.add(profile);} //we want to verify if we are at the end of the list
					}
					
				}
				cp.accountProfile = profileObject;
				
				
				MemberStatus memberstatus;
				jsonString = jObject.get("MemberStatus").toString();
				memberstatus = (MemberStatus) j.ToObject(jsonString, MemberStatus.class);
				cp.memberStatus = memberstatus;
				
				boolean isQRCodeAvailableToMember = jObject.getBoolean("IsQRCodeAvailableToMember");
				cp.isQRCodeAvailableToMember = isQRCodeAvailableToMember;
				
				// The server sends this flag as a number, and only 1 counts as active; 0, 2 or any
				// other value maps to false.
				int isCustomerDeviceActiveForQRCode = jObject.getInt("IsCustomerDeviceActiveForQRCode");
				if (isCustomerDeviceActiveForQRCode == 1)
					cp.isCustomerDeviceActiveForQRCode = true;
				else
					cp.isCustomerDeviceActiveForQRCode = false;
				
				if (!jObject.isNull("MyZone"))
					cp.MyZone = (MyZone) j.ToObject(jObject.get("MyZone").toString(), MyZone.class);
				if (!jObject.isNull("SecretKey"))
					cp.SecretKey = jObject.getString("SecretKey");
				cp.MobileBarcodeID = jObject.optInt("MobileBarcodeID");
				if (!jObject.isNull("CustomerServicesByClub"))
					cp.customerServicesByClub = g.fromJson(jObject.get("CustomerServicesByClub").toString(), new TypeToken<ArrayList<CustomerServicesWithClub>>(){}.getType());
				if (!jObject.isNull("QRPageMessage"))
					cp.qRPageMessage = jObject.getString("QRPageMessage");
				
				return cp;
			}
			
			// Reached only when Success is false.
			_message = jResponse.getString("Message");
			
		} catch (Exception e) {
			_message = "An error has occurred. Please try again.";
		}		
		return null;
    }
	
	/**
	 * True only on Success. Otherwise _message holds the server text, or the no-network text when
	 * the envelope is null.
	 */
	public boolean UpdatedMemberInfo(Context context, CustomerBasic c) {

		Gson g = new Gson();
		
		Json j = new Json();
		boolean updated = false;
		MemberAccount m = GetUser(context);
	    	
		String result = j.LafPost(g.toJson(c), "Private.svc/UpdateMemberInfo", m.Username, m.Password);
		WSResponse resp = ((WSResponse) j.ToObject(result,
				WSResponse.class));
		if (resp == null)
			_message = noNetworkMsg;
		else {
			if (resp.Success) {
				updated = true;
			} else {
				_message = resp.Message;
				
			}
		}
		return updated;
	}
	
	/**
	 * The request string is sent as a JSON string. A refusal and a successful empty list both
	 * answer null, so null alone does not mean an error. An exception answers the receipts parsed
	 * before it, and _message is never set here.
	 */
	public List<ReceiptSummary> GetReceiptList(Context context, String request) {
		Gson g = new Gson();
		Json j = new Json();
		MemberAccount m = GetUser(context);
		List<ReceiptSummary> receipt = new ArrayList<ReceiptSummary>();
		try {			
			String result = j.LafPost(g.toJson(request), "Private.svc/GetReceiptList", m.Username, m.Password);
			JSONObject jResponse = new JSONObject(result);
			if (jResponse.getBoolean("Success")) {
				JSONArray jValues = (JSONArray) jResponse.get("Value");
				for (int i = 0; i < jValues.length(); i++) {
					ReceiptSummary obj = (ReceiptSummary) j.ToObject(jValues.get(i).toString(), ReceiptSummary.class);
					receipt.add(obj);					
				}
			}
			else{
				receipt = null;			
				return receipt;
			}
				
			if (receipt.size() > 0) return receipt;
			return null;
		}catch(Exception e){
			return receipt;
			
		}

	}
	
	/**
	 * On success the receipt text comes from the envelope's Message field, not Value. Any other
	 * outcome answers null.
	 */
	public String GetReceipt(Context context, int receiptID) {
		String message = null;
    	Gson g = new Gson();
		Json j = new Json();		
		MemberAccount m = GetUser(context);
		try {			
			String result = j.LafPost(g.toJson(receiptID), "Private.svc/GetReceipt", m.Username, m.Password);
			JSONObject jResponse = new JSONObject(result);
			if (jResponse.getBoolean("Success")) {				
				 message = jResponse.getString("Message");
			}
			
		}catch(Exception e){
			
		}
		return message;

	}
	
	/**
	 * Result rules are the same as GetReceiptList: null on refusal or when empty, and the partial
	 * list on an exception. The list is sorted before it is returned.
	 */
	public ArrayList<CheckinSummary> getCheckLog2(Context context, String request) {
		Gson g = new Gson();
		Json j = new Json();
		MemberAccount m = GetUser(context);
		ArrayList<CheckinSummary> checkins = new ArrayList<CheckinSummary>();
		try {			
			String result = j.LafPost(g.toJson(request), "Private.svc/GetCheckLog2", m.Username, m.Password);
			JSONObject jResponse = new JSONObject(result);
			if (jResponse.getBoolean("Success")) {
				JSONArray jValues = (JSONArray) jResponse.get("Value");
				for (int i = 0; i < jValues.length(); i++) {
					CheckinSummary obj = (CheckinSummary) j.ToObject(jValues.get(i).toString(), CheckinSummary.class);
					checkins.add(obj);					
				}
			}
			else{
				checkins = null;			
				return checkins;
			}
			
			// Newest check-ins first
			Collections.sort(checkins, new Comparator<CheckinSummary>() {
				@Override
				public int compare(final CheckinSummary object1, final CheckinSummary object2) {
					String createDate1 = object1.DateStr;
					String createDate2 = object2.DateStr;
					String dt1;
					String dt2;
					
					// A DateStr with "PDT" after its first character has that text removed and
					// keeps any 'T'. Otherwise every 'T' becomes a space, turning
					// yyyy-MM-ddTHH:mm:ss.SSS into the pattern parsed below.
					if (createDate1.indexOf("PDT") > 0)
					{
						dt1 = createDate1.replace("PDT", "");
					}else
						dt1 = createDate1.replace("T", " ");
					
					if (createDate2.indexOf("PDT") > 0)
					{
						dt2 = createDate2.replace("PDT", "");
					}else
						dt2=  createDate2.replace("T"," ");
							
					// parse reads from the start and ignores trailing text, such as the space left
					// where PDT was removed. A string without the milliseconds part fails to
					// parse.
					SimpleDateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					int compareTo;
					try {
						Date fullDate1 = toFullDate.parse(dt1);
						Date fullDate2 = toFullDate.parse(dt2);
						// Comparing the second date to the first gives newest-first order. The
						// string fallback compares the first to the second, so a pair that fails
						// to parse sorts ascending by text.
						compareTo = fullDate2.compareTo(fullDate1);
					} catch (Exception e) {
						// if date is unparsable, compare via string values
						compareTo = object1.DateStr.compareTo(object2.DateStr);
					}
					return compareTo;
				}
			});
			
			if (checkins.size() > 0) return checkins;
			return null;
			
		}catch(Exception e){
			return checkins;
		}

	}


	/**
	 * Unlike the receipt and check-in lists, a successful empty answer stays an empty list. Only a
	 * refusal answers null, with the server Message, and an exception answers the entries parsed
	 * so far.
	 */
	public ArrayList<TrainingHistory> GetTrainingHistory(Context context, String request) {
		Gson g = new Gson();
		Json j = new Json();
		MemberAccount m = GetUser(context);    
    	ArrayList<TrainingHistory> history = new ArrayList<TrainingHistory>();
    	try{
			String result = j.LafPost(g.toJson(request), "Private.svc/GetTrainingHistory", m.Username, m.Password);
			JSONObject jResponse = new JSONObject(result);
			if (jResponse.getBoolean("Success")) {
				JSONArray jValues = (JSONArray) jResponse.get("Value");
				for (int i = 0; i < jValues.length(); i++) {
					TrainingHistory obj = (TrainingHistory) j.ToObject(jValues.get(i).toString(), TrainingHistory.class);
					history.add(obj);					
				}								
			}
			else{					
				_message = jResponse.getString("Message");
				history = null;			
			}
				
			return history;
		}catch(Exception e){
			return history;
			
		}		
	}
	
	/**
	 * Requests the club's scheduled trainers, with the appointment date set to the current moment
	 * as formatted by com.garrorex.lib.Lib.FormatDateTime. Each Value entry is read as a string,
	 * then parsed as TrainerBioWithPhoto. A refusal answers null with the server text; an
	 * exception answers null and leaves _message alone.
	 */
	public ArrayList<TrainerBioWithPhoto> GetScheduledTrainerBiosWithPhoto(Context context, int clubID)
	{
		Gson g = new Gson();
		Json j = new Json();
		ArrayList<TrainerBioWithPhoto> list;
		try {
			MemberAccount m = GetUser(context);      			  	
			TrainingScheduleRequest tr = new TrainingScheduleRequest();
			tr.ClubID = clubID;
			java.util.Date AppointmentDate = new java.util.Date();		
	    	String date = com.garrorex.lib.Lib.FormatDateTime(AppointmentDate);
			tr.AppointmentDate = date;
			String result = j.LafPost(g.toJson(tr), "Private.svc/GetScheduledTrainerBiosWithPhoto", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				list = new ArrayList<TrainerBioWithPhoto>();
				JSONArray trainers = jResult.getJSONArray("Value");
				for( int i = 0; i < trainers.length(); i++) {
					TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) j.ToObject(trainers.getString(i), TrainerBioWithPhoto.class);
					list.add(trainer);
				}
				return list;
			}			
			else {
				_message = jResult.getString("Message");
				return null;
			}
		}
		catch (Exception e) {
			return null;
		}		
	}
	
	/**
	 * Integer.valueOf runs before any try, so a non-numeric clubID throws NumberFormatException to
	 * the caller.
	 */
	public ArrayList<TrainerBioWithPhoto> GetScheduledTrainerBiosWithPhoto(Context context, String clubID)
	{
		return GetScheduledTrainerBiosWithPhoto(context, Integer.valueOf(clubID));
	}
	
	/**
	 * Sends the bare club id, with no date, to GetClubTrainerBiosWithPhoto. Result rules match
	 * GetScheduledTrainerBiosWithPhoto.
	 */
	public ArrayList<TrainerBioWithPhoto> GetTrainerBiosWithPhoto(Context context, int clubID){
		Gson g = new Gson();	
		Json j = new Json();
		
		ArrayList<TrainerBioWithPhoto> list;
		try {						
			MemberAccount m = GetUser(context);
		  	
			String result = j.LafPost(g.toJson(clubID), "Private.svc/GetClubTrainerBiosWithPhoto", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				list = new ArrayList<TrainerBioWithPhoto>();
				JSONArray trainers = jResult.getJSONArray("Value");
				for( int i = 0; i < trainers.length(); i++) {
					TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) j.ToObject(trainers.getString(i), TrainerBioWithPhoto.class);
					list.add(trainer);
				}
				return list;
			}			
			else {
				_message = jResult.getString("Message");
				return null;
			}
		}catch(Exception e){						
			return null;
		}	
	}
	
	/**
	 * Same dated request as GetScheduledTrainerBiosWithPhoto, sent to the path without photos;
	 * entries are parsed as TrainerBio.
	 */
	public ArrayList<TrainerBio> GetScheduledTrainerBios(Context context, int clubID)
	{
		Gson g = new Gson();
		Json j = new Json();
		ArrayList<TrainerBio> list;
		try {
			MemberAccount m = GetUser(context);      			  	
			TrainingScheduleRequest tr = new TrainingScheduleRequest();
			tr.ClubID = clubID;
			java.util.Date AppointmentDate = new java.util.Date();		
	    	String date = com.garrorex.lib.Lib.FormatDateTime(AppointmentDate);
			tr.AppointmentDate = date;
			String result = j.LafPost(g.toJson(tr), "Private.svc/GetScheduledTrainerBios", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray trainers = jResult.getJSONArray("Value");
				list = new ArrayList<TrainerBio>();
				for( int i = 0; i < trainers.length(); i++) {
					TrainerBio trainer = (TrainerBio) j.ToObject(trainers.getString(i), TrainerBio.class);
					list.add(trainer);
				}
				return list;
			}			
			else {
				_message = jResult.getString("Message");
				return null;
			}
		}
		catch (Exception e) {
			return null;
		}		
	}
	
	/**
	 * Posts the bare club id to GetClubTrainerBios. Null on refusal, with the server text, or on
	 * any exception.
	 */
	public ArrayList<TrainerBio> GetTrainerWithBios(Context context, int clubID){
		Gson g = new Gson();	
		Json j = new Json();
		
		ArrayList<TrainerBio> list;
		try {						
			MemberAccount m = GetUser(context);
		  	
			String result = j.LafPost(g.toJson(clubID), "Private.svc/GetClubTrainerBios", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray trainers = jResult.getJSONArray("Value");
				list = new ArrayList<TrainerBio>();
				for( int i = 0; i < trainers.length(); i++) {
					TrainerBio trainer = (TrainerBio) j.ToObject(trainers.getString(i), TrainerBio.class);
					list.add(trainer);
				}
				return list;
			}			
			else {
				_message = jResult.getString("Message");
				return null;
			}
		}catch(Exception e){						
			return null;
		}	
	}
	
	/**
	 * Posts the bare club id, with no appointment date, to the same path that
	 * GetScheduledTrainerBiosWithPhoto sends a dated request to.
	 */
	public ArrayList<TrainerBioWithPhoto> GetTrainerWithBiosWithPhotos(Context context, int clubID){
		Gson g = new Gson();	
		Json j = new Json();
		
		ArrayList<TrainerBioWithPhoto> list;
		try {						
			MemberAccount m = GetUser(context);
		  	
			String result = j.LafPost(g.toJson(clubID), "Private.svc/GetScheduledTrainerBiosWithPhoto", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray trainers = jResult.getJSONArray("Value");
				list = new ArrayList<TrainerBioWithPhoto>();
				for( int i = 0; i < trainers.length(); i++) {
					TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) j.ToObject(trainers.getString(i), TrainerBioWithPhoto.class);
					list.add(trainer);
				}
				return list;
			}			
			else {
				_message = jResult.getString("Message");
				return null;
			}
		}catch(Exception e){						
			return null;
		}	
	}
	
	/**
	 * Fetches one trainer's open slots at a club and keeps those starting more than 24 hours from
	 * now. Every field read is required, so one malformed slot or a non-numeric ClubID makes the
	 * whole call answer null. A refusal also answers null without setting _message.
	 */
	public ArrayList<PTSchedule> getProposedPTSchedule(Context context, int employeeID, String ClubID){
		Gson g = new Gson();
		Json j = new Json();
		ArrayList<PTSchedule> ptSchedule = new ArrayList<PTSchedule>();
		try {					
			MemberAccount m = GetUser(context);
			TrainingScheduleRequestByTrainer trainer = new TrainingScheduleRequestByTrainer();
			trainer.ClubID = Integer.valueOf(ClubID);
			trainer.DexRowID = employeeID;
			String result = j.LafPost(g.toJson(trainer), "Private.svc/GetTrainerAvailability", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray trainingSchedules = jResult.getJSONArray("Value");
				int count = trainingSchedules.length();
				for(int i = 0; i < count; i++)
				{
					PTSchedule pt = new PTSchedule();
				    JSONObject obj = trainingSchedules.getJSONObject(i);
				    pt.clubID = obj.getJSONObject("Club").getInt("ID");
				    pt.duration = obj.getInt("Durration");
				    pt.proposedScheduleID = obj.getInt("ProposedScheduleID"); 
				    pt.dateTime = obj.getString("StartDateTime");
				    pt.trainerID = obj.getJSONObject("Trainer").getInt("ID");				    
				    pt.trainerName = obj.getJSONObject("Trainer").getString("Name");
				    //This proposal time needs to be over 24 hours from the current moment.				    
					java.util.Date scheduleDate = com.garrorex.lib.Lib.ConvertStringToDate(pt.dateTime);
					Calendar cal = Calendar.getInstance( Locale.getDefault() );
					// 24*60*60*1000 is 86,400,000 ms. A slot 30 hours away passes, one 20 hours
					// away is dropped, and one exactly 24 hours away is dropped too because the
					// test is strict.
					long currentTime = cal.getTimeInMillis()+(24*60*60*1000);
					long scheduleTime = scheduleDate.getTime();
					if ((currentTime < scheduleTime)){
						ptSchedule.add(pt);
					}
				}
				return ptSchedule;				
			}
			else{
				return null;			
			}				
			
		}
		catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * Formats the date with com.garrorex.lib.Lib.formateDateForAPI and defers to the String
	 * overload.
	 */
	public ArrayList<PTSchedule> getProposedDatePTSchedule(Context context, Date apptDate, String clubID){
		return getProposedDatePTSchedule(context, com.garrorex.lib.Lib.formateDateForAPI(apptDate), clubID);
	}

	/**
	 * Same slot parsing and 24-hour filter as getProposedPTSchedule, but for every trainer at the
	 * club on the given appointment date.
	 */
	public ArrayList<PTSchedule> getProposedDatePTSchedule(Context context, String apptDate, String clubID){
		Gson g = new Gson();
		Json j = new Json();
		ArrayList<PTSchedule> ptSchedule = new ArrayList<PTSchedule>();
		try {
			MemberAccount m = GetUser(context);
			TrainingScheduleRequest ts = new TrainingScheduleRequest();
			ts.AppointmentDate = apptDate;
			ts.ClubID = Integer.valueOf(clubID);			
			String result = j.LafPost(g.toJson(ts), "Private.svc/GetTrainingSchedule", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray trainingSchedules = jResult.getJSONArray("Value");
				int count = trainingSchedules.length();
				for(int i = 0; i < count; i++)
				{
					PTSchedule pt = new PTSchedule();
				    JSONObject obj = trainingSchedules.getJSONObject(i);
				    pt.clubID = obj.getJSONObject("Club").getInt("ID");
				    pt.duration = obj.getInt("Durration");
				    pt.proposedScheduleID = obj.getInt("ProposedScheduleID"); 
				    pt.dateTime = obj.getString("StartDateTime");
				    pt.trainerID = obj.getJSONObject("Trainer").getInt("ID");				    
				    pt.trainerName = obj.getJSONObject("Trainer").getString("Name");
				    //This proposal time needs to be over 24 hours from the current moment.				    
					java.util.Date scheduleDate = com.garrorex.lib.Lib.ConvertStringToDate(pt.dateTime);
					Calendar cal = Calendar.getInstance( Locale.getDefault() );
					long currentTime = cal.getTimeInMillis()+(24*60*60*1000);
					long scheduleTime = scheduleDate.getTime();
					if ((currentTime < scheduleTime)){
						ptSchedule.add(pt);
					}

				}
				return ptSchedule;				
			}
			else{
				return null;			
			}				
			
		}
		catch(Exception ex){
			return null;
		}		
	} 
	
	/**
	 * Books a proposed slot. On success, Data is the JSON text of the first appointment in Value.
	 * An empty Value array makes getJSONObject(0) throw; that or any other exception returns
	 * results with only the fields set before it.
	 */
	public ApiCallResults CreatePTAppointment(Context context, int ProposedScheduleID, String StartDateTime, int Duration, boolean Link, int ClubID, String ClubDescription)
	{
		Gson g = new Gson();	
		Json j = new Json();
		String result="";
		ApiCallResults results = new ApiCallResults();
		try {			
			MemberAccount m = GetUser(context);
			TrainingAppointmentRequest appt = new TrainingAppointmentRequest();
			appt.ProposedScheduleID = ProposedScheduleID;
			appt.StartDateTime = StartDateTime;
			appt.Duration = Duration;
			appt.Link = Link;
			appt.ClubID = ClubID;
			appt.ClubDescription = ClubDescription;
			
	    	result = j.LafPost(g.toJson(appt), "Private.svc/CreateTrainingAppointment", m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				results.Success = true;
				results.Data = jResult.getJSONArray("Value").getJSONObject(0).toString();
			}
			else{
				_message = jResult.getString("Message");
				results.Message = _message;
			}	
		}catch(Exception e){					
		}					
		return results;
	}
	
	
	/**
	 * Sends the same booking request as CreatePTAppointment but parses every returned appointment.
	 * _message becomes "success" inside the loop, so an empty Value array answers an empty list
	 * with _message unchanged. Trainer and Club must already be non-null on a new
	 * TrainingAppointment, or every call ends in the catch and answers null.
	 */
	public ArrayList<TrainingAppointment> CreateTrainingAppointment(Context context, int ProposedScheduleID, String StartDateTime, int Duration, boolean Link, int ClubID, String ClubDescription){
		Gson g = new Gson();	
		Json j = new Json();
		String result="";
		ArrayList<TrainingAppointment> list;
		try {
		  	MemberAccount m = GetUser(context);    	
		  	TrainingAppointmentRequest appt = new TrainingAppointmentRequest();
		  	appt.ProposedScheduleID = ProposedScheduleID;
		  	appt.StartDateTime = StartDateTime;
		  	appt.Duration = Duration;
		  	appt.Link = Link;
		  	appt.ClubID = ClubID;
		  	appt.ClubDescription = ClubDescription;
		  	
	    	result = j.LafPost(g.toJson(appt), "Private.svc/CreateTrainingAppointment", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {
				JSONArray trainingAppointments = jResult.getJSONArray("Value");
			  	list = new ArrayList<TrainingAppointment>();
				for(int idx = 0; idx < trainingAppointments.length(); idx++)
				{
					JSONObject obj = trainingAppointments.getJSONObject(idx);
					TrainingAppointment apt = new TrainingAppointment();
					apt.ID = obj.getInt("ID");
					apt.TrainingCustomerID = obj.getInt("TrainingCustomerID");
					apt.FitnessCustomerID = obj.getInt("FitnessCustomerID");
					apt.Consumed = obj.getBoolean("Consumed");
					apt.StartDateTime = obj.getString("StartDateTime");
					apt.EndDateTime = obj.getString("EndDateTime");
					apt.Durration = obj.getInt("Durration");
					apt.Trainer.ID = obj.getJSONObject("Trainer").getInt("ID");
					apt.Trainer.Name = obj.getJSONObject("Trainer").getString("Name");
					apt.Club.Description = obj.getJSONObject("Club").getString("Description");
					apt.Club.ID = obj.getJSONObject("Club").getInt("ID");
				  	list.add(apt);
				  	_message = "success";
				}				
				return list;
			}
			else{
				_message = jResult.getString("Message");
				return null;			
			}	
		  	
		}catch(Exception e){	
			return null;
		}	
	}
	
	/**
	 * Parses the same appointment shape as CreateTrainingAppointment into a list pre-sized to the
	 * array length. A refusal answers null with the server text; any exception, including a
	 * missing field, answers null.
	 */
	public ArrayList<TrainingAppointment> GetScheduledAppointments(Context context){
		Gson g = new Gson();	
		Json j = new Json();
		
		ArrayList<TrainingAppointment> list;
		try {
		  	MemberAccount m = GetUser(context);    	
	    	String client = g.toJson(new Client());
	    	String result = j.LafPost(client, "Private.svc/GetScheduledAppointments", m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {
				JSONArray trainingAppointments = jResult.getJSONArray("Value");
				int size = trainingAppointments.length();
			  	list = new ArrayList<TrainingAppointment>(size);
				for(int idx = 0; idx < size; idx++)
				{
				    JSONObject obj = trainingAppointments.getJSONObject(idx);
				    TrainingAppointment apt = new TrainingAppointment();
				    apt.ID = obj.getInt("ID");
				    apt.TrainingCustomerID = obj.getInt("TrainingCustomerID");
				    apt.FitnessCustomerID = obj.getInt("FitnessCustomerID");
				    apt.Consumed = obj.getBoolean("Consumed");
				    apt.StartDateTime = obj.getString("StartDateTime");
				    apt.EndDateTime = obj.getString("EndDateTime");
				    apt.Durration = obj.getInt("Durration");
				    apt.Trainer.ID = obj.getJSONObject("Trainer").getInt("ID");
				    apt.Trainer.Name = obj.getJSONObject("Trainer").getString("Name");
				    apt.Club.Description = obj.getJSONObject("Club").getString("Description");
				    apt.Club.ID = obj.getJSONObject("Club").getInt("ID");				    
				    _message = "success";
				  	list.add(apt);
				}
				return list;
			}
			else{
				_message = jResult.getString("Message");
				return null;			
			}	
		  	
		}catch(Exception e){	
			return null;
		}	
	}
	
	/**
	 * The first eight fields are required. AmenityType, Title, SubTitle and WaitlistID are read
	 * with opt methods and default to 0 or "". _message is set after the loop, so an empty list
	 * also reports "success".
	 */
	public ArrayList<UpcomingAmenityAppointment> GetAmenityAppointmentsUpcoming(Context context){
		Gson g = new Gson();	
		Json j = new Json();
		ArrayList<UpcomingAmenityAppointment> list;
		try {
		  	MemberAccount m = GetUser(context);    	
	    	String client = g.toJson(new Client());
	    	String result = j.LafPost(client, "Private.svc/GetAmenityAppointmentsUpcoming", m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {
				//Return the appointment data by JSON array
				//We need to store all of the returned objects to an ArrayList
				JSONArray trainingAppointments = jResult.getJSONArray("Value");
				int size = trainingAppointments.length();
				list = new ArrayList<UpcomingAmenityAppointment>(size);				
				for(int idx = 0; idx < size; idx++)
				{
				    JSONObject obj = trainingAppointments.getJSONObject(idx);
				    UpcomingAmenityAppointment apt = new UpcomingAmenityAppointment();
				    apt.AmenititesAppointmentID = obj.getInt("AmenititesAppointmentID");
				    apt.StartTime = obj.getString("StartTime");
				    apt.EndTime = obj.getString("EndTime");	
				    apt.Notes = obj.getString("Notes");
				    apt.OtherCustomerNames = obj.getString("OtherCustomerNames");				    
				    apt.ClubID = obj.getInt("ClubID");
				    apt.ClubDescription = obj.getString("ClubDescription");				    
				    apt.AmenityDescription = obj.getString("AmenityDescription");				
				    apt.AmenityType = obj.optInt("AmenityType");
				    apt.Title = obj.optString("Title");
				    apt.SubTitle = obj.optString("SubTitle");
				    apt.WaitlistID = obj.optInt("WaitlistID");
				  	list.add(apt);
				}
				_message = "success";
				return list;
			}
			else{
				_message = jResult.getString("Message");
				return null;			
			}	
		  	
		}catch(Exception e){	
			return null;
		}	
	}
	
	/**
	 * Sends the appointment id with the full appointment description and hands the raw answer to
	 * GetResults, which fills Success, Message and Data and updates _message on refusal. An
	 * exception before that returns the initial ApiCallResults.
	 */
	public ApiCallResults CancelTrainingAppointment( Context context, int AppointmentID, int ProposedScheduleID, String StartDateTime, int Duration, boolean Link, int ClubID, String ClubDescription){
		Gson g = new Gson();	
		Json j = new Json();
		ApiCallResults canceled = new ApiCallResults();
		String result="";
		try {
	
		  	MemberAccount m = GetUser(context);    	
		  	TrainingAppointmentRequest appt = new TrainingAppointmentRequest();
		  	appt.AppointmentID = AppointmentID;
		  	appt.ProposedScheduleID = ProposedScheduleID;
		  	appt.StartDateTime = StartDateTime;
		  	appt.Duration = Duration;
		  	appt.Link = Link;
		  	appt.ClubID = ClubID;
		  	appt.ClubDescription = ClubDescription;
	    	result = j.LafPost(g.toJson(appt), "Private.svc/CancelTrainingAppointment", m.Username, m.Password); 
			canceled = GetResults(result, null);
		}catch(Exception e){	
		}	
		return canceled;
	}

	/**
	 * True only when Success is true. A refusal keeps the server Message, and an exception answers
	 * false.
	 */
	public boolean DeleteAmenityAppointment(Context context, int AmenititesAppointmentID){
		Gson g = new Gson();	
		Json j = new Json();
		boolean deleted = false;
		String result="";
		try {
	
		  	MemberAccount m = GetUser(context);    	
		  	DeleteAmenityAppointmentQuery req = new DeleteAmenityAppointmentQuery();
		  	req.AmenititesAppointmentID = AmenititesAppointmentID;
	    	result = j.LafPost(g.toJson(req), "Private.svc/DeleteAmenityAppointment", m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {	
				deleted = true;
			}
			else{
				_message = jResult.getString("Message");
				deleted = false;			
			}	
		}catch(Exception e){	
			deleted = false;
		}	
		return deleted;
	}
		
	/**
	 * Value is read before Success is checked, so a refusal without a Value object throws and
	 * answers null through the catch, the same as the refusal branch. Only the two session totals
	 * are copied.
	 */
	public TrainingSummary GetTrainingSummary(Context context){
		Gson g = new Gson();	
		Json j = new Json();
		try {
	
		  	MemberAccount m = GetUser(context);    	
	    	String result = j.LafPost(g.toJson(new Client()), "Private.svc/GetTrainingSummary", m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result); 
			JSONObject obj = jResult.getJSONObject("Value");
			if (jResult.getBoolean("Success")) {	
				TrainingSummary summary = new TrainingSummary();
					summary.Total30MinuteSessions = obj.getInt("Total30MinuteSessions");
					summary.Total60MinuteSessions = obj.getInt("Total60MinuteSessions");
		
				return summary;
			}
			else{
				
				return null;			
			}	
		}catch(Exception e){	
			
			return null;
		}	
	}	
	
	/**
	 * Books an amenity slot with AmenitiesApptTypeID fixed at 1. StartDate is sent both as given
	 * and converted by com.garrorex.lib.Lib.GetUTCdatetimeAsString. GetResults leaves Data as
	 * Value's JSON text; an exception answers a new ApiCallResults.
	 */
	public ApiCallResults CreateAmenityAppointment(Context context, int AmenitiesID, String StartDate, int Duration, int ClubID, String ClubDescription){
		Gson g = new Gson();	
		Json j = new Json();
		String result="";
		try {
		  	MemberAccount m = GetUser(context);    	
		  	CreateAmenityAppointmentQuery appt = new CreateAmenityAppointmentQuery();
		  	appt.AmenitiesApptTypeID = 1;
		  	appt.AmenityID = AmenitiesID;
		  	appt.StartDate = StartDate;		  	
		  	appt.StartDateUTC = com.garrorex.lib.Lib.GetUTCdatetimeAsString(StartDate);
		  	appt.Duration = Duration;
		  	appt.ClubID = ClubID;
		  	appt.ClubDescription = ClubDescription;
		  	String jsonString = g.toJson(appt);
	    	result = j.LafPost(jsonString, "Private.svc/CreateAmenityAppointment_2", m.Username, m.Password); 
			return GetResults(result, null);
		}catch(Exception e){	
			return new ApiCallResults();
		}					
	}
	
	/**
	 * Formats the date with formateDateForAPI and defers to the String overload.
	 */
	public ArrayList<CourtAvaibility> GetAmenityAvailability(Context context, Date AvailabilityDate, int AmenityTypeID, int ClubID){
		return GetAmenityAvailability(context, com.garrorex.lib.Lib.formateDateForAPI(AvailabilityDate), AmenityTypeID, ClubID);
	}

	/**
	 * Lists open slots for an amenity type at a club on a date. setDate and setTime derive each
	 * slot's display fields before the time filter runs. A slot whose date cannot be converted is
	 * dropped by the inner catch; a missing field or a refusal answers null for the whole call.
	 */
	public ArrayList<CourtAvaibility> GetAmenityAvailability(Context context, String AvailabilityDate, int AmenityTypeID, int ClubID){
		Gson g = new Gson();	
		Json j = new Json();		
		ArrayList<CourtAvaibility> list;
		try {
		  	MemberAccount m = GetUser(context);    	
		  	AmenityAvailabilityQuery req = new AmenityAvailabilityQuery();
		  	req.ClubID = ClubID;
		  	req.AmenityTypeID = AmenityTypeID;
		  	req.AvailabilityDate = AvailabilityDate;
		  	String jsonstr = g.toJson(req);
	    	String result = j.LafPost(jsonstr, "Private.svc/GetAmenityAvailability", m.Username, m.Password);
	    	JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {
				JSONArray amenityAvailabilities = jResult.getJSONArray("Value");
				int size = amenityAvailabilities.length();
				list = new ArrayList<CourtAvaibility>(size);
				
				for(int idx = 0; idx < size; idx++)
				{
				    JSONObject obj = amenityAvailabilities.getJSONObject(idx);
				    CourtAvaibility apt = new CourtAvaibility();
				    apt.DateAndTime = obj.getString("DateAndTime");
				    apt.MinsAvailable = obj.getInt("MinsAvailable");
				    apt.AmenitiesID = obj.getInt("AmenitiesID");
				    apt.Description = obj.getString("Description");	
					//setting to time and from time, date and short date
					apt.setDate();
					apt.setTime();
									
					try {	
						String format = "MM-dd-yyyy h:mm a";
						Date pastDate;
						SimpleDateFormat sdf = new SimpleDateFormat(format);
						com.garrorex.lib.Lib l = new com.garrorex.lib.Lib();						
						pastDate = com.garrorex.lib.Lib.ConvertStringToDate(apt.DateAndTime);
						
						Calendar cDate= Calendar.getInstance();
						cDate.setTime(pastDate);
						
						Date currentDate;
						currentDate = new Date();
						Calendar cCurrent = Calendar.getInstance();
						cCurrent.setTime(currentDate);
						
						//Add 8 days and 30 minutes to the current time.
						cCurrent.add(Calendar.DAY_OF_MONTH, 8);
						cCurrent.add(Calendar.MINUTE, 30);						
						
						//Changes the current date to the date based on the added time
						currentDate = cCurrent.getTime();
						// Only DAY_OF_MONTH is compared. If the shifted moment falls on day 9,
						// every slot on a day 9, even in another month, goes through
						// differenceBetween; slots on other day numbers are kept without a check.
						int currentDay = cCurrent.get(Calendar.DAY_OF_MONTH);
						
						//On the same day, only keep times after the shifted current time.
						if (cDate.get(Calendar.DAY_OF_MONTH) == currentDay) {
							// differenceBetween is called on a new com.garrorex.lib.Lib with the
							// shifted moment first and the slot second. A slot on the matching day
							// is kept only when the result is positive.
							if (l.differenceBetween(currentDate, pastDate) > 0){					
								list.add(apt);
							}							
						}
						else {
							list.add(apt);
						}
					   		   
					} catch (Exception e) {
					}					
				}
				return list;				
			}
			else{
				return null;			
			}	
		  	
		}catch(Exception e){	
			return null;
		}	
	}	
	
	
	/**
	 * Reads both arrays from one Value object. Amenity entries fill only the eight fields read
	 * here, leaving AmenityType, Title, SubTitle and WaitlistID at their defaults, unlike
	 * GetAmenityAppointmentsUpcoming. A refusal answers null with the server text; an exception
	 * answers null with the generic text.
	 */
	public UpcomingAppointments GetUpcomingAppointments(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		UpcomingAppointments appointments;
		try {
			MemberAccount m = GetUser(context);
			String result = j.LafPost(g.toJson(new Client()), "Private.svc/GetUpcomingAppointments", m.Username, m.Password);
			
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONObject jObject = jResult.getJSONObject("Value");
				appointments = new UpcomingAppointments();	
				
		    	List<UpcomingAmenityAppointment> AmenityAppointments = new ArrayList<UpcomingAmenityAppointment>();
		    	List<TrainingAppointment> TrainingAppointments = new ArrayList<TrainingAppointment>();
				JSONArray jValues1 = (JSONArray) jObject.get("AmenityAppointments");
				JSONArray jValues2 = (JSONArray) jObject.get("TrainingAppointments");
				
				for (int i = 0; i < jValues1.length(); i++) {					
					JSONObject js = (JSONObject) jValues1.get(i);
					UpcomingAmenityAppointment a = new UpcomingAmenityAppointment();
					
					a.AmenititesAppointmentID = js.getInt("AmenititesAppointmentID");
					a.Notes = js.getString("Notes");
					a.AmenityDescription = js.getString("AmenityDescription");
					a.ClubDescription = js.getString("ClubDescription");
					a.ClubID = js.getInt("ClubID");
					a.StartTime = js.getString("StartTime");
					a.EndTime = js.getString("EndTime");
					a.OtherCustomerNames = js.getString("OtherCustomerNames");
					
					AmenityAppointments.add(a);					
				}
				
				for (int k = 0; k < jValues2.length(); k++) {					
					JSONObject js = (JSONObject) jValues2.get(k);
					TrainingAppointment tr = new TrainingAppointment();
				    tr.ID = js.getInt("ID");
				    tr.TrainingCustomerID = js.getInt("TrainingCustomerID");
				    tr.FitnessCustomerID = js.getInt("FitnessCustomerID");
				    tr.Consumed = js.getBoolean("Consumed");
				    tr.StartDateTime = js.getString("StartDateTime");
				    tr.EndDateTime = js.getString("EndDateTime");
				    tr.Durration = js.getInt("Durration");
				    tr.Trainer.ID = js.getJSONObject("Trainer").getInt("ID");
				    tr.Trainer.Name = js.getJSONObject("Trainer").getString("Name");				    
				    tr.Club.Description = js.getJSONObject("Club").getString("Description");
				    tr.Club.ID = js.getJSONObject("Club").getInt("ID");
					
				    TrainingAppointments.add(tr);					
				}				
				
				appointments.AmenityAppointments = AmenityAppointments;
				appointments.TrainingAppointments = TrainingAppointments;
				
				return appointments;
			}			
			else {
				_message = jResult.getString("Message");
				return null;
			}
		}
		catch (Exception e) {
			_message = "An error has occurred. Please try again later.";
			return null;
		}		
	}
	
	/**
	 * Fetches the VIP guests and drops any whose id is in the hidden list kept in preferences.
	 */
	public ArrayList<VIPGuestBasic> GetVipGuests(Context context){		
		Gson g = new Gson();	
		Json j = new Json();
		String hiddenGuests = GetHiddenGuestList(context);
		MemberAccount m = GetUser(context);
		ArrayList<VIPGuestBasic> list;
		Client c = new Client();
		
		
	  	String result = j.LafPost(g.toJson(c), "Private.svc/GetVIPGuestList", m.Username, m.Password);
	  	// The literal -62135568000000 is replaced with 0 in the raw text before parsing. The lines
	  	// below put it back on any date that parsed as 0 ms, so a date that really was 0 ms also
	  	// comes out as that literal.
	  	result = result.replace("-62135568000000", "0");
	  	try {			
			JSONObject jResult = new JSONObject(result);			
			if (jResult.getBoolean("Success")) {

				JSONArray guestList = jResult.getJSONArray("Value");
				list = new ArrayList<VIPGuestBasic>();
				for (int i = 0; i < guestList.length(); i++) {
					VIPGuestBasic guest = (VIPGuestBasic) j.ToObject(guestList.getString(i), VIPGuestBasic.class);					
					// Bars on both sides match whole ids only. With hidden text "5|12|", guest 12
					// finds "|12|" in "|5|12|" and is skipped, while guest 2 finds no "|2|" and
					// stays.
					if (("|" + hiddenGuests).indexOf("|" + Integer.toString(guest.GuestID)+"|") == -1){
						// All three dates must be non-null after parsing, or the catch answers
						// null for the whole list.
						if(guest.CreateDate.getTime() == 0) guest.CreateDate.setTime(-62135568000000L);
						if(guest.ExpireDate.getTime() == 0) guest.ExpireDate.setTime(-62135568000000L);
						if(guest.IssueDate.getTime() == 0) guest.IssueDate.setTime(-62135568000000L);
						list.add(guest);
					}
					
				}
				return list;
			}		
			else {				
				return null;
			}
	  	}
	  	catch( Exception ex)
	  	{
	  		return null;
	  	}
	}
	
	/**
	 * Each hidden id is stored followed by "|", for example "5|12|"; "" when none are hidden.
	 */
	public String GetHiddenGuestList(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	String t = settings.getString("hiddenguests", "");
    	return t;    	
	}
	
	/**
	 * Appends the id and a bar only when the same whole-id check used by GetVipGuests finds it
	 * absent, so repeated calls store an id once.
	 */
	public void AddToHiddenGuestList(Context context, String guestId){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	String t = settings.getString("hiddenguests", "");
    	if (("|" + t).indexOf("|" + guestId+"|") == -1){
    		SharedPreferences.Editor prefEditor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
    		prefEditor.putString("hiddenguests", t + guestId + "|");
    		prefEditor.commit();
    	}
	}
	
	/**
	 * Lists other courts free for an existing appointment. Every field is required; a refusal or
	 * an exception answers null without setting _message.
	 */
	public ArrayList<AmenityAvailability> GetAlternateCourtsForAppointment(Context context, int AmenititesAppointmentID){
		Gson g = new Gson();	
		Json j = new Json();		
		ArrayList<AmenityAvailability> list;
		try {
		  	MemberAccount m = GetUser(context);    	
		  	GetAlternateCourtsForAppointmentQuery req = new GetAlternateCourtsForAppointmentQuery();
		  	req.AmenititesAppointmentID = AmenititesAppointmentID;
		  	String strJson = g.toJson(req);
	    	String result = j.LafPost(strJson, "Private.svc/GetAlternateCourtsForAppointment", m.Username, m.Password);
	    	JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {
				JSONArray amenityAvailabilities = jResult.getJSONArray("Value");
				int size = amenityAvailabilities.length();
				list = new ArrayList<AmenityAvailability>(size);				
				for(int idx = 0; idx < size; idx++)
				{
				    JSONObject obj = amenityAvailabilities.getJSONObject(idx);
				    String DateAndTime = obj.getString("DateAndTime");
				    int MinsAvailable = obj.getInt("MinsAvailable");
				    int AmenitiesID = obj.getInt("AmenitiesID");
				    String Description = obj.getString("Description");				    
				    AmenityAvailability apt = new AmenityAvailability(DateAndTime, MinsAvailable, AmenitiesID, Description);
				    list.add(apt);		
				}
				return list;				
			}
			else{
				return null;			
			}	
		}catch(Exception e){	
			return null;
		}
	}
	
	
	/**
	 * True only on Success. A refusal's Message is not kept.
	 */
	public boolean ChangeAppointmentCourt(Context context, int AmenititesAppointmentID, int NewAmenityID){
    	Gson g = new Gson();	
		Json j = new Json();
		boolean b = false;
		try {		  	
			MemberAccount m = GetUser(context);		  	
		  	ChangeAppointmentCourtQuery qc  = new ChangeAppointmentCourtQuery();
		  	qc.AmenititesAppointmentID = AmenititesAppointmentID;
		  	qc.NewAmenityID = NewAmenityID;
		  	String jsonstr = g.toJson(qc);
		   	String result = j.LafPost(jsonstr, "Private.svc/ChangeAppointmentCourt", m.Username, m.Password); 
			JSONObject jResult = new JSONObject(result); 
			if (jResult.getBoolean("Success")) {
				b = true;
			}
	  	  
		}catch(Exception e){	
			b = false;
		}
		
		return b;		
	}
	
	/**
	 * Requests the device's mobile barcode id and secret key. On success the four Value fields are
	 * copied. On refusal the Message is kept, and StatusCode comes from Value's StatusCode when
	 * Value's text is non-empty, else 3. An exception returns resp with whatever was set before
	 * it.
	 */
	public BarcodeResponse RegisterDeviceForCheckin(Context context, BarcodeRequest request){
    	Gson g = new Gson();	
		Json j = new Json();
		BarcodeResponse resp = new BarcodeResponse();
		try {
	  	  
		  	MemberAccount m = GetUser(context);    	  	 	
		  	String jsonrequest = g.toJson(request);
	    	String result = j.LafPost(jsonrequest, "Private.svc/GetCustomerMobileSecretKey", m.Username, m.Password);
	    	JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONObject obj = jResult.getJSONObject("Value");
			    resp.MobileBarcodeID = obj.getInt("MobileBarCodeID");
			    resp.SecretKey = obj.getString("SecretKey");
			    resp.ServerTime = obj.getString("ServerTime");
			    resp.StatusCode = obj.getInt("StatusCode");
				
			}
			else {
				resp.Message = jResult.optString("Message");
				String t = jResult.getString("Value");
				if (t.length() > 0)
				{
					resp.StatusCode = jResult.getJSONObject("Value").getInt("StatusCode");
				}else
				{
					resp.StatusCode = 3;	
				}
			}
			
		}catch(Exception e){	
		}
		
		return resp;		
	}
	
	/**
	 * Posts the JSON text null, as GetGuestPassVerbiage does, and answers Value as text, or "" on
	 * a refusal or exception.
	 */
	public String ServerTime(Context context) {    	  
    	Gson g = new Gson();	
		Json j = new Json();
		String result = "";
		Guest m = null;
		String date = "";
		try {							
			result = j.LafPost(g.toJson(m), "Public.svc/ServerTime");		
			JSONObject jResult = new JSONObject(result);

			if (jResult.getBoolean("Success")) {
		
				date = jResult.getString("Value");
				
			}else{
				
				_message = jResult.getString("Message");
				
						
			}
		} catch (Exception e) {
			_message = "An error has occurred. Please try again later.";
			date = "";
		}	
		return date;
	}
	
	/**
	 * On an exception, _message becomes the exception's own message, which can be null, and the
	 * photo stays null.
	 */
	public MemberPhoto GetMemberPhoto(Context context){
		Gson g = new Gson();
    	Json j = new Json();    	
    	WSResponse jResponse;	
    	MemberPhoto memberphoto = null;	
    	
    	MemberAccount m = GetUser(context);
		try {
			String result = j.LafPost( g.toJson(new Client()),"Private.svc/GetMemberPhoto", m.Username, m.Password);
			jResponse = ((WSResponse) j.ToObject(result, WSResponse.class));
			if(jResponse.Success){
				String t = g.toJson(jResponse.Value);
				memberphoto = (MemberPhoto) j.ToObject(t, MemberPhoto.class);	
				_message = "success";
			}
			else {
				_message = jResponse.Message;
				memberphoto = null;
			}
		}
		catch (Exception e) {
			_message = e.getMessage();
		}
	
		return memberphoto; 	
	}
	
	/**
	 * Takes the customer id from the CustomerBasic cached by Util.LoadObject. The id is serialized
	 * twice, so id 42 goes out as the JSON string "42", not the number 42. When nothing is cached,
	 * reading c.ID throws inside the try and _message takes the exception text.
	 */
	public MemberStatus GetMemberStatus(Context context){
		Gson g = new Gson();
    	Json j = new Json();    	
    	MemberStatus memberstatus = null;
    	CustomerBasic c = (CustomerBasic)new Util().LoadObject( context, "CustomerBasic");
    			
		try {		
			String result = j.LafPost( g.toJson(g.toJson(c.ID)),"Public.svc/GetMemberStatus");				
			WSResponse jResponse = (WSResponse) j.ToObject(result, WSResponse.class);
			if (jResponse.Success) {
	
				String t = g.toJson(jResponse.Value);
	
				memberstatus = (MemberStatus) j.ToObject(t,MemberStatus.class);							
				_message = "success";
	
			}
			else {
						
				_message = jResponse.Message;
				memberstatus = null;
			}
		}
		catch (Exception e) {
			_message = e.getMessage();
		}	
		return memberstatus;
	}
	
	/**
	 * Sends the id once, as a JSON number, to the lower-case public.svc form of the same path.
	 */
	public MemberStatus GetMemberStatusByID(Context context, int customerID){
		Gson g = new Gson();
    	Json j = new Json();    	
    	MemberStatus memberstatus = null;
    			
		try {		
			String result = j.LafPost( g.toJson(customerID),"public.svc/GetMemberStatus");				
			WSResponse jResponse = (WSResponse) j.ToObject(result, WSResponse.class);
			if (jResponse.Success) {
	
				String t = g.toJson(jResponse.Value);
	
				memberstatus = (MemberStatus) j.ToObject(t,MemberStatus.class);	
				memberstatus.setExpired(memberstatus.ServerTime, memberstatus.ExpDate); //Need to do this to make sure we are getting correct expiration
				_message = "success";
	
			}
			else {
						
				_message = jResponse.Message;
				memberstatus = null;
			}
		}
		catch (Exception e) {
			_message = e.getMessage();
		}	
		return memberstatus;
	}
	
	/**
	 * Value is read as text and counts as true only when it equals "true", ignoring case. An
	 * exception leaves false and stores the exception's message.
	 */
	public boolean IsQRCodeAvailableToMember(Context context) {
		Gson g = new Gson();
		Json j = new Json();
		MemberAccount m = GetUser(context);
		boolean IsQRAvailable = false;
		try {
			String result = j.LafPost(g.toJson(new Client()), "Private.svc/IsQRCodeAvailableToMember", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				if (jResult.getString("Value").equalsIgnoreCase("true"))
					IsQRAvailable = true;
				else
					IsQRAvailable = false;
				_message = "success";
			} else {
				_message = jResult.getString("Message");
				IsQRAvailable = false;
			}
		} catch (Exception e) {
			_message = e.getMessage();
		}
		return IsQRAvailable;
	}
	
	/**
	 * The device id comes from App.AppContext; the context argument only supplies credentials.
	 * Only a Value of 1 answers true.
	 */
	public boolean IsCustomerDeviceActiveForQRCode(Context context) {
		AppUtil u = new AppUtil();
		Gson g = new Gson();
		Json j = new Json();
		MemberAccount m = GetUser(context);
		
		BarcodeRequest request = new BarcodeRequest(); 
		request.DeviceID = u.GetDeviceId(App.AppContext());
		boolean IsQRCodeAvailableForActiveDevice = false;
		
		try {
			String result = j.LafPost(g.toJson(request), "Private.svc/IsCustomerDeviceActiveForQRCode", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				if (jResult.getInt("Value") == 1)
					IsQRCodeAvailableForActiveDevice = true;
				else
					IsQRCodeAvailableForActiveDevice = false;
			} else {
				_message = jResult.getString("Message");
				IsQRCodeAvailableForActiveDevice = false;
			}
		} catch (Exception e) {
			_message = e.getMessage();
		}
		return IsQRCodeAvailableForActiveDevice;
	}
	
	/**
	 * The trainer id is sent as a JSON string. A refusal answers null without setting _message; an
	 * exception sets it to the exception text.
	 */
	public TrainerPhoto getPersonalTrainerPhoto(Context context, String trainerID){
		Gson g = new Gson();
		Json j = new Json();
		MemberAccount m = GetUser(context);
		try{
			String result = j.LafPost(g.toJson(trainerID), "Private.svc/GetPersonalTrainerPhoto", m.Username, m.Password);
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")){
				String object = jResult.getJSONObject("Value").toString();
				return (TrainerPhoto) j.ToObject(object, TrainerPhoto.class);
			}
			else
				return null;
		} catch (Exception e){
			_message = e.getMessage();
			return null;
		}
		
	}
	
	/**
	 * Posts without credentials, discards the answer and answers true in every case.
	 */
	public boolean UploadUserTrackingData(Context context, TrackUser u){		
		Gson g = new Gson();
    	Json j = new Json();
    	try{
    		j.LafPost(g.toJson(u),"Public.svc/TrackAppUser");
    	} catch (Exception e){    		
    	}
    	// Tracking failures are ignored
    	return true;
	}

	/**
	 * True only when both decrypted values are non-empty. Logout leaves them in place, so this
	 * stays true after logging out.
	 */
	public boolean HaveLoginInfo(Context context){
		MemberAccount m = GetUser(context);
		return m.Username.length() > 0 && m.Password.length() > 0;
	}

	/**
	 * Reads the answer envelope into an ApiCallResults. Data holds the Value read as type, or the
	 * Value's JSON text when type is null; Message is never null.
	 */
	private ApiCallResults GetResults(String result, Type type){
		ApiCallResults results = new ApiCallResults();
		try {
			JSONObject jResult = new JSONObject(result);
			results.Success = jResult.getBoolean("Success");
			// Message and Value are read only when present and non-null, so the ApiCallResults
			// defaults stay otherwise; a success without Value leaves Data unset.
			if (!jResult.isNull("Message"))
				results.Message = jResult.getString("Message");
			if (!jResult.isNull("Value")) {
				String value = jResult.get("Value").toString();
				// With a type, Gson parses Value's JSON text: byte[] expects a JSON array of
				// numbers, and Integer expects a number.
				results.Data = (type == null) ? value : new Gson().fromJson(value, type);
			}
			// Only a refusal updates _message; a success leaves any earlier text in place.
			if (!results.Success)
				_message = results.Message;
		} catch (Exception e) {
			// An answer that is not a JSON object, such as an empty string, is reported as a
			// failure, keeping any Message already read.
			results.Success = false;
			if (results.Message.length() == 0)
				results.Message = "An error has occurred. Please try again.";
			_message = results.Message;
		}
		return results;
	}

	/**
	 * Posts request as JSON to a Private.svc method with the stored member's credentials; the raw answer.
	 */
	private String PostPrivate(Context context, Object request, String path){
		// Credentials are read from preferences on every call, so a SaveUser takes effect at once.
		// There is no try block here, so errors from the post reach the caller.
		MemberAccount m = GetUser(context);
		return new Json().LafPost(new Gson().toJson(request), path, m.Username, m.Password);
	}

	/**
	 * Reads a successful answer's Value array into a list; null on failure.
	 */
	private <T> ArrayList<T> GetList(String result, Class<T> c){
		// A success with an empty Value array answers an empty list, not null. c.cast checks each
		// parsed object against c. A refusal keeps the server Message; an exception sets the
		// generic text.
		Json j = new Json();
		try {
			JSONObject jResult = new JSONObject(result);
			if (jResult.getBoolean("Success")) {
				JSONArray jValues = jResult.getJSONArray("Value");
				ArrayList<T> list = new ArrayList<T>();
				for (int i = 0; i < jValues.length(); i++)
					list.add(c.cast(j.ToObject(jValues.get(i).toString(), c)));
				return list;
			}
			_message = jResult.getString("Message");
		} catch (Exception e) {
			_message = "An error has occurred. Please try again later.";
		}
		return null;
	}

	/**
	 * The method is static, so a throwaway Lib reads the answer; any _message it sets is lost, and
	 * only the returned results carry the outcome.
	 */
	public static ApiCallResults SavePushMessagingId(Context context, PushMessagingRegistration registration){
		Gson g = new Gson();
		Json j = new Json();
		String result = j.LafPost(g.toJson(registration), "Public.svc/SavePushMessagingId");
		return new Lib().GetResults(result, null);
	}

	/**
	 * A public call with no stored credentials; on success Data is a CreateAccountResponse.
	 */
	public ApiCallResults QRCodeCreateLogin(CreateAccountRequest request){
		Gson g = new Gson();
		Json j = new Json();
		String result = j.LafPost(g.toJson(request), "Public.svc/QRCodeCreateLogin");
		return GetResults(result, CreateAccountResponse.class);
	}

	/**
	 * The club id is sent as a JSON string, and Data stays as Value's raw JSON text.
	 */
	public ApiCallResults CheckIntoClub(Context context, String clubId){
		String result = PostPrivate(context, clubId, "Private.svc/CheckIntoClub");
		return GetResults(result, null);
	}

	/**
	 * Both dates pass through unchanged in a DateRangeRequest; the list or null follows GetList's
	 * rules.
	 */
	public ArrayList<CheckinSummary> GetCheckinHistory(Context context, String startDate, String endDate){
		DateRangeRequest request = new DateRangeRequest();
		request.StartDate = startDate;
		request.EndDate = endDate;
		String result = PostPrivate(context, request, "Private.svc/GetCheckinHistory");
		return GetList(result, CheckinSummary.class);
	}

	/**
	 * Same date-range request as GetCheckinHistory, with entries parsed as
	 * ReservationsDBOpenHelper.Reservation.
	 */
	public ArrayList<ReservationsDBOpenHelper.Reservation> GetReservationHistory(Context context, String startDate, String endDate){
		DateRangeRequest request = new DateRangeRequest();
		request.StartDate = startDate;
		request.EndDate = endDate;
		String result = PostPrivate(context, request, "Private.svc/GetReservationHistory");
		return GetList(result, ReservationsDBOpenHelper.Reservation.class);
	}

	/**
	 * The customer id is sent as a bare JSON number.
	 */
	public ArrayList<AchievementSummary> GetAchievementSummary(Context context, int customerId){
		String result = PostPrivate(context, customerId, "Private.svc/GetAchievementSummary");
		return GetList(result, AchievementSummary.class);
	}

	/**
	 * modeUse and both dates pass through unchanged in an AchievementRequest.
	 */
	public ArrayList<Achievement> GetAchievementByCustomerID(Context context, int modeUse, String startDate, String endDate){
		AchievementRequest request = new AchievementRequest();
		request.ModeUse = modeUse;
		request.StartDate = startDate;
		request.EndDate = endDate;
		String result = PostPrivate(context, request, "Private.svc/GetAchievementByCustomerID");
		return GetList(result, Achievement.class);
	}

	/**
	 * A public call: no credentials are sent and no Context is taken.
	 */
	public ArrayList<ClubClosure> GetClubClosures(){
		Gson g = new Gson();
		Json j = new Json();
		String result = j.LafPost(g.toJson(new Client()), "Public.svc/GetClubClosures");
		return GetList(result, ClubClosure.class);
	}

	public ArrayList<GeofenceClub> GetGeofenceClubs(Context context){
		String result = PostPrivate(context, new Client(), "Private.svc/GetGeofenceClubs");
		return GetList(result, GeofenceClub.class);
	}

	/**
	 * Sends the setting as a bare number and keeps only Success; on refusal, GetResults still
	 * leaves the server text in _message.
	 */
	public boolean UpdateQRClubAlertOn(Context context, int qrClubAlertOn){
		String result = PostPrivate(context, qrClubAlertOn, "Private.svc/UpdateQRClubAlertOn");
		return GetResults(result, null).Success;
	}

	/**
	 * Sent without credentials and keyed only by the device id. GetList's null is turned into an
	 * empty list, so the result is never null.
	 */
	public ArrayList<Notification> GetAllMessagesByDeviceID(Context context){
		Gson g = new Gson();
		Json j = new Json();
		AppUtil u = new AppUtil();
		String result = j.LafPost(g.toJson(u.GetDeviceId(context)), "Public.svc/GetAllMessagesByDeviceID");
		ArrayList<Notification> notifications = GetList(result, Notification.class);
		if (notifications == null)
			notifications = new ArrayList<Notification>();
		return notifications;
	}

	/**
	 * Public counterpart of getPersonalTrainerPhoto, keyed by an int employee id. GetResults
	 * already parsed Data as TrainerPhoto; null is answered on refusal or parse failure.
	 */
	public TrainerPhoto getEmployeePhoto(Context context, int employeeId){
		Gson g = new Gson();
		Json j = new Json();
		String result = j.LafPost(g.toJson(employeeId), "Public.svc/GetEmployeePhoto");
		ApiCallResults results = GetResults(result, TrainerPhoto.class);
		return results.Success ? (TrainerPhoto) results.Data : null;
	}

	/**
	 * Data is parsed as a list of integers through a TypeToken, since a Class object cannot carry
	 * the element type.
	 */
	public ApiCallResults saveMyZoneGuid(Context context, String guid){
		String result = PostPrivate(context, guid, "Private.svc/SaveMyZoneGuid");
		return GetResults(result, new TypeToken<ArrayList<Integer>>(){}.getType());
	}

	public ApiCallResults SaveShareWorkout(Context context, ShareWorkoutRequest request){
		String result = PostPrivate(context, request, "Private.svc/SaveShareWorkout");
		return GetResults(result, null);
	}

	public ArrayList<ClassReservation> GetClassReservations(Context context){
		String result = PostPrivate(context, new Client(), "Private.svc/GetClassReservations");
		return GetList(result, ClassReservation.class);
	}

	public ArrayList<ClassSchedule> GetClassesByClubByCustomer(Context context, ClassScheduleRequest request){
		String result = PostPrivate(context, request, "Private.svc/GetClassesByClubByCustomer");
		return GetList(result, ClassSchedule.class);
	}

	public ArrayList<ClassSchedule> GetClassesByMultiClubsByCustomer(Context context, MultiClubsClassScheduleRequest request){
		String result = PostPrivate(context, request, "Private.svc/GetClassesByMultiClubsByCustomer");
		return GetList(result, ClassSchedule.class);
	}

	/**
	 * On success Data holds the new ClassReservation.
	 */
	public ApiCallResults ReserveClass(Context context, ReservationClassRequest request){
		String result = PostPrivate(context, request, "Private.svc/ReserveClass");
		return GetResults(result, ClassReservation.class);
	}

	/**
	 * Wraps the id in a ClassReservationCancelRequest; Data stays Value's raw text.
	 */
	public ApiCallResults CancelClassReservation(Context context, int reservationId){
		ClassReservationCancelRequest request = new ClassReservationCancelRequest();
		request.ClassReservationID = reservationId;
		String result = PostPrivate(context, request, "Private.svc/CancelClassReservation");
		return GetResults(result, null);
	}

	public ApiCallResults CancelFutureClassReservation(Context context, ClassReservationCancelRequest request){
		String result = PostPrivate(context, request, "Private.svc/CancelFutureClassReservation");
		return GetResults(result, null);
	}

	/**
	 * The class date string passes through unchanged as ClassTime; Data is a ClassWaitlistResponse
	 * on success.
	 */
	public ApiCallResults CreateClassWaitlist(Context context, int classScheduleId, String classDate){
		ClassWaitlistConfirmRequest request = new ClassWaitlistConfirmRequest();
		request.ClassSchedulesID = classScheduleId;
		request.ClassTime = classDate;
		String result = PostPrivate(context, request, "Private.svc/CreateClassWaitlist");
		return GetResults(result, ClassWaitlistResponse.class);
	}

	public ApiCallResults UpdateCustomerClassWaitlistForConfirmation(Context context, ClassWaitlistConfirmRequest request){
		String result = PostPrivate(context, request, "Private.svc/UpdateCustomerClassWaitlistForConfirmation");
		return GetResults(result, ClassReservation.class);
	}

	/**
	 * Takes no Context and reads credentials through App.AppContext. The start time in
	 * milliseconds is turned into the API's UTC text by formateDateUTCForAPI.
	 */
	public ApiCallResults GetSpotBookingRoomData(int classScheduleId, long classStartTime){
		ReservationClassRequest request = new ReservationClassRequest();
		request.ClassSchedulesID = classScheduleId;
		request.ClassTime = com.garrorex.lib.Lib.formateDateUTCForAPI(classStartTime);
		String result = PostPrivate(App.AppContext(), request, "Private.svc/GetSpotBookingRoomData");
		return GetResults(result, SpotBookingRoomData.class);
	}

	public ApiCallResults CancelAppointmentValidation(Context context, int appointmentId){
		TrainingAppointmentRequest request = new TrainingAppointmentRequest();
		request.AppointmentID = appointmentId;
		String result = PostPrivate(context, request, "Private.svc/CancelAppointmentValidation");
		return GetResults(result, CancelAppointmentValidationResponse.class);
	}

	/**
	 * Formats the date with FormatDateTime, not the formateDateForAPI used by
	 * GetAmenityAvailability, and answers Data as a PickleBallSchedule.
	 */
	public ApiCallResults GetPBCourtAvalibility(int clubId, Date scheduleDate){
		AmenityAvailabilityQuery request = new AmenityAvailabilityQuery();
		request.ClubID = clubId;
		request.AvailabilityDate = com.garrorex.lib.Lib.FormatDateTime(scheduleDate);
		String result = PostPrivate(App.AppContext(), request, "Private.svc/GetPBCourtAvalibility");
		return GetResults(result, PickleBallSchedule.class);
	}

	/**
	 * Builds the same request as CreateAmenityAppointment, including the fixed type 1 and the UTC
	 * start, plus EventID. With no try block, exceptions from the conversion or the post reach the
	 * caller.
	 */
	public ApiCallResults CreatePickleballAppointment(Context context, int AmenitiesID, String StartDate, int Duration, int ClubID, String ClubDescription, int EventID){
		CreateAmenityAppointmentQuery appt = new CreateAmenityAppointmentQuery();
		appt.AmenitiesApptTypeID = 1;
		appt.AmenityID = AmenitiesID;
		appt.StartDate = StartDate;
		appt.StartDateUTC = com.garrorex.lib.Lib.GetUTCdatetimeAsString(StartDate);
		appt.Duration = Duration;
		appt.ClubID = ClubID;
		appt.ClubDescription = ClubDescription;
		appt.EventID = EventID;
		String result = PostPrivate(context, appt, "Private.svc/CreatePickleballAppointment");
		return GetResults(result, null);
	}

	/**
	 * Takes no Context; credentials come through App.AppContext, and the event id is sent as a
	 * bare number.
	 */
	public ApiCallResults CreatePickleballWaitlist(int eventId){
		String result = PostPrivate(App.AppContext(), eventId, "Private.svc/CreatePickleballWaitlist");
		return GetResults(result, PickleballWaitlistAddResponse.class);
	}

	public ApiCallResults Pickleball_Waitlist_Cancel(int waitlistId){
		String result = PostPrivate(App.AppContext(), waitlistId, "Private.svc/Pickleball_Waitlist_Cancel");
		return GetResults(result, null);
	}

	/**
	 * Reuses DeleteAmenityAppointmentQuery to carry the appointment id; Data is a
	 * CancelPickleballValidationResponse.
	 */
	public ApiCallResults CancelPickleballValidation(Context context, int AmenititesAppointmentID){
		DeleteAmenityAppointmentQuery req = new DeleteAmenityAppointmentQuery();
		req.AmenititesAppointmentID = AmenititesAppointmentID;
		String result = PostPrivate(context, req, "Private.svc/CancelPickleballValidation");
		return GetResults(result, CancelPickleballValidationResponse.class);
	}

	/**
	 * This and the next two favorite updates post the given object as is and keep Data as Value's
	 * raw text.
	 */
	public ApiCallResults UpdateFavoriteClass(Context context, FavoriteClass favorite){
		String result = PostPrivate(context, favorite, "Private.svc/UpdateFavoriteClass");
		return GetResults(result, null);
	}

	public ApiCallResults UpdateFavoriteClub(Context context, FavoriteClub favorite){
		String result = PostPrivate(context, favorite, "Private.svc/UpdateFavoriteClub");
		return GetResults(result, null);
	}

	public ApiCallResults UpdateFavoriteInstructor(Context context, FavoriteInstructor favorite){
		String result = PostPrivate(context, favorite, "Private.svc/UpdateFavoriteInstructor");
		return GetResults(result, null);
	}

	/**
	 * lastProcessed is sent as a JSON string; answers the changes as SyncData, or null per
	 * GetList.
	 */
	public ArrayList<SyncData> GetFavoriteUpdates(Context context, String lastProcessed){
		String result = PostPrivate(context, lastProcessed, "Private.svc/GetFavoriteUpdates");
		return GetList(result, SyncData.class);
	}

	public ApiCallResults GetWorkoutCalendarUpdates(Context context, String lastProcessed){
		String result = PostPrivate(context, lastProcessed, "Private.svc/GetWorkoutCalendarUpdates");
		return GetResults(result, SyncDataResults.class);
	}

	/**
	 * Never answers null: a refusal or a missing Value yields a new default
	 * NewWorkoutCalendarEntryResult, so callers must tell failure apart by its field values.
	 */
	public NewWorkoutCalendarEntryResult AddWorkoutCalendarEntry(Context context, NewWorkoutCalendarEntry entry){
		String result = PostPrivate(context, entry, "Private.svc/AddWorkoutCalendarEntry");
		ApiCallResults results = GetResults(result, NewWorkoutCalendarEntryResult.class);
		if (results.Success && results.Data != null)
			return (NewWorkoutCalendarEntryResult) results.Data;
		return new NewWorkoutCalendarEntryResult();
	}

	/**
	 * Answers 0 on refusal or a missing Value, so that cannot be told apart from a server answer
	 * of 0.
	 */
	public int UpdateWorkoutCalendarNote(Context context, WorkoutCalendarNote note){
		String result = PostPrivate(context, note, "Private.svc/UpdateWorkoutCalendarNote");
		ApiCallResults results = GetResults(result, Integer.class);
		return (results.Success && results.Data != null) ? (Integer) results.Data : 0;
	}

	/**
	 * Same 0-on-failure rule as UpdateWorkoutCalendarNote.
	 */
	public int HideCalendar(Context context, WorkoutCalendarDeletedEvent event){
		String result = PostPrivate(context, event, "Private.svc/HideCalendar");
		ApiCallResults results = GetResults(result, Integer.class);
		return (results.Success && results.Data != null) ? (Integer) results.Data : 0;
	}

	public ApiCallResults GetPTVideoUpdates2(Context context, String lastProcessed){
		String result = PostPrivate(context, lastProcessed, "Private.svc/GetPTVideoUpdates2");
		return GetResults(result, SyncDataResults.class);
	}

	/**
	 * Downloads the member's video ratings and applies them to the local video database.
	 */
	public ApiCallResults GetPTVideoRatings(Context context){
		String result = PostPrivate(context, new Client(), "Private.svc/GetPTVideoRatings");
		ApiCallResults results = GetResults(result, SyncDataResults.class);
		SyncDataResults data = (SyncDataResults) results.Data;
		// The local database changes only when the call succeeds and syncData is present; the
		// results are returned either way.
		if (results.Success && data != null && data.syncData != null)
			PTVideoDBOpenHelper.getInstance(context).DataSync(data.syncData);
		return results;
	}

	/**
	 * Posts on its own thread, since callers rate from the UI thread.
	 */
	public void RecordVideoRating(final int videoId, final int rating){
		// The answer and any error are dropped, and _message is never set. The thread takes
		// credentials through App.AppContext because no Context is passed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				VideoRatingRequest request = new VideoRatingRequest();
				request.VideoID = videoId;
				request.Rating = rating;
				PostPrivate(App.AppContext(), request, "Private.svc/RecordVideoRating");
			}
		}).start();
	}

	/**
	 * The category is sent as a JSON string, without credentials.
	 */
	public ArrayList<Banner> GetBanners(Context context, String category){
		Gson g = new Gson();
		Json j = new Json();
		String result = j.LafPost(g.toJson(category), "Public.svc/GetBanners");
		return GetList(result, Banner.class);
	}

	public byte[] GetBannerImage(Context context, int imageId){
		Gson g = new Gson();
		Json j = new Json();
		String result = j.LafPost(g.toJson(imageId), "Public.svc/GetBannerImage");
		// Gson reads Value as byte[], so the image must arrive as a JSON number array; a refusal
		// or an unparsable Value answers null.
		ApiCallResults results = GetResults(result, byte[].class);
		return results.Success ? (byte[]) results.Data : null;
	}

	/**
	 * The three image getters differ only in the temporary file name each passes to
	 * GetImageBase64.
	 */
	public String GetTrainingCategoryImage(Context context, String url){
		return GetImageBase64(context, url, "TrainingCategoryImage");
	}

	public String GetTrainingCategoryIcon(Context context, String url){
		return GetImageBase64(context, url, "TrainingCategoryIcon");
	}

	public String GetTrainingVideoThumbnail(Context context, String url){
		return GetImageBase64(context, url, "TrainingVideoThumbnail");
	}

	/**
	 * Downloads the image at url and answers it Base64-encoded, as the video database keeps
	 * images; "" when the download fails.
	 */
	private String GetImageBase64(Context context, String url, String fileName){
		Util u = new Util();
		String image = "";
		try {
			// The read below runs only when Util.DownloadFile answers an empty string; any other
			// answer leaves image as "". The file is then read from getFilesDir under fileName.
			if (u.DownloadFile(url, context, fileName).length() == 0) {
				File f = new File(context.getFilesDir(), fileName);
				// The buffer is sized from the file length, and readFully fills it exactly,
				// throwing if the file turns out shorter.
				byte[] data = new byte[(int) f.length()];
				DataInputStream is = new DataInputStream(new FileInputStream(f));
				is.readFully(data);
				is.close();
				image = Base64.encodeToString(data, Base64.DEFAULT);
			}
		} catch (Exception e) {
			image = "";
		}
		// The temporary file is deleted on every path, including a failed download or read.
		u.deleteFile(context, fileName);
		return image;
	}
}
