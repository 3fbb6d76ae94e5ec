/*
 * Shows device, account and backend details on one screen and offers test controls. onCreateView
 * fills the text views from build info, preferences, saved customer data and static fields on App,
 * then wires a URL spinner, a switch, several buttons and three seek bars. The spinner and the
 * switch write straight into static fields on App. Each seek bar saves its minutes to default
 * shared preferences under a debug_ key, and only the short and long values are read back when the
 * view is built again. Buttons run two background tasks, post or remove notification 10000,
 * compute a TOTP code or open other activities. Private helpers copy the app data directory to
 * public storage and check notification permission by reflection.
 */
package com.garrorex.garrorex.about;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2DateLib;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.NotificationsLib;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Util;
import com.garrorex.services.MigrateActivity;
import com.lib.totp.Base32String;
import com.lib.totp.TotpGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Implements PermissionsPromptInterface so it can receive OnPermessionPromptResult. In onCreate,
 * thisObj is set to this same instance.
 */
public class DeviceInfoFragment extends Fragment implements PermissionsPromptInterface {
	private BaseActivity base;
	/**
	 * Holds the application context after onCreate, then the hosting activity once onCreateView
	 * runs. Click handlers that read it later therefore get the activity.
	 */
	Context context;
    private LinearLayout PermissionsPrompt;
	CustomerBasic cust;
	PermissionsPromptInterface thisObj;
	private boolean loggedIn;

	/**
	 * Minutes chosen on the seek bars: shortTime stays within 1..30 and longTime within 5..30,
	 * because of the progress offsets applied below.
	 */
	private int shortTime;
	private int longTime;
	private int ptVideoTime;

	private Button btnSpotBooking;
	private Button btnTest1;
	private Button btnShowNotification;
	private Button btnRemoveNotification;
	private Button btnAPITest;


	private Button btnPrototype1;
	private Button btnPrototype2;

	private Button btnWebViewTest;



	private TextView tvShortTime, tvLongTime;
	private TextView tvPTVideo;
	private SwitchCompat swDownloadClubDB;



	/**
	 * aboutNav and icons are parallel arrays. LoadAdapterList pairs entry i of one with entry i of
	 * the other, so both must keep the same length.
	 */
	private String[] aboutNav = {"Contact Us", "Share this App", "Review this App", "Privacy Policy", "Terms & Conditions", "Download latest class schedules" };
	private int[] icons = {
		2002,
		2003,
		2004,
		2005,
		2006,
		2007};




	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		base = (BaseActivity)getActivity();
		// The retained instance survives configuration changes. onCreate therefore runs once per
		// instance, while onCreateView runs again and rebinds every view and listener.
		setRetainInstance(true);
        context = App.AppContext();
        loggedIn = (new Lib()).IsUserLoggedIn(getActivity());
		thisObj = this;

	}

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deviceinfo_fragment, container, false);
		context = getActivity();

		AppUtil au = new AppUtil();
		Util ul = new Util();
		Lib l = new Lib();
		// The registration id comes from the private_preferences file and is an empty string if it
		// was never stored; either way it is displayed unchanged.
		SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		String gcmRegId = prefs.getString("gcm_registration_id", "");
		// LoadObject can return null when nothing was saved. A blank CustomerBasic keeps the
		// cust.ID read below from failing.
		cust = (CustomerBasic) ul.LoadObject(context, "CustomerBasic");
		if (cust==null) {
			cust = new CustomerBasic();
		}

		MemberAccount customer = l.GetUser(context);

		((TextView)view.findViewById(R.id.txtAPI)).setText(Integer.toString(Build.VERSION.SDK_INT));
		((TextView)view.findViewById(R.id.txtOS)).setText(Build.VERSION.RELEASE);

		// Loading boottime
		TextView tvBootTime = (TextView)view.findViewById(R.id.txtBootTime);
		// The boot time is stored as epoch milliseconds under lastBootTime. The default of 0 means
		// it was never recorded, so the screen shows "Unknown" instead of a date.
		long storedBootTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("lastBootTime", 0);
		if (storedBootTime > 0){
			java.util.Date bootTime = new Date();
			bootTime.setTime(storedBootTime);
			tvBootTime.setText(bootTime.toString());
		}else{
			tvBootTime.setText("Unknown");
		}


		((TextView)view.findViewById(R.id.txtDeviceId)).setText(au.GetDeviceId(App.AppContext()));
		((TextView)view.findViewById(R.id.txtDeviceToken)).setText(gcmRegId);
		((TextView)view.findViewById(R.id.txtCustomerId)).setText(Integer.toString(cust.ID));
		((TextView)view.findViewById(R.id.txtUserId)).setText(customer.Username);
		((TextView)view.findViewById(R.id.txtBarcode)).setText(customer.BarcodeID);
		((TextView)view.findViewById(R.id.txtBackend)).setText(App.URL_API);
		((TextView)view.findViewById(R.id.txtVariantId)).setText(App.VariantId +"");

		// ** Changing the default test url
		ArrayList<String> spinnerArrayName = new ArrayList<String>(Arrays.asList(new String[]{"Default","Test1","Test2","Test3","Test4","Test5","Staging","Prod"}));
		Spinner spinnerUrlOverride = (Spinner) view.findViewById(R.id.selURL);
		spinnerUrlOverride.setAdapter(new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_item, spinnerArrayName));
		// The earlier choice is restored only while an override is active, otherwise the spinner
		// stays at 0. A Spinner reports its first selection to the listener once laid out, so
		// position 0 just sets UrlOverride to false again.
		if (App.UrlOverride){
			spinnerUrlOverride.setSelection(App.UrlOverideId);
		}
		spinnerUrlOverride.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0 ){
					App.UrlOverride = false;
				}else {
					App.UrlOverride = true;
					App.UrlOverideId = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		swDownloadClubDB = (SwitchCompat) view.findViewById(R.id.swDownloadClubDB);
		// The switch starts from the static flag. onClick reads isChecked after the toggle, so the
		// flag follows the new state. Nothing is written to preferences, so the value lasts only
		// as long as the process.
		swDownloadClubDB.setChecked(App.ClubDBUpdatingEnabled);
		swDownloadClubDB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.ClubDBUpdatingEnabled = swDownloadClubDB.isChecked() ;
			}
		});

		btnTest1 = (Button)view.findViewById(R.id.btnTest1);
		btnTest1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TestTask().execute();
			}
		});

		btnSpotBooking = (Button)view.findViewById(R.id.btnSendMsg);
		btnSpotBooking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Parses a fixed timestamp with a US locale and a 12-hour clock plus an AM/PM
					// marker. It logs the timestamp formatted back and as epoch milliseconds in
					// the default time zone, and any parse error is dropped silently.
					java.text.DateFormat df = new java.text.SimpleDateFormat("MM-dd-yyyy hh:mm:ss a", Locale.US);
					Log.d("krg", "Date: " + df.format(df.parse("08-03-2023 06:45:00 PM")) + ", " + df.parse("08-03-2023 06:45:00 PM").getTime());
				}catch (Exception ex){

				}



			}
		});

		btnAPITest = (Button)view.findViewById(R.id.btnAPITest);
		btnAPITest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ApiCall().execute();
			}
		});


		btnPrototype2 = (Button)view.findViewById(R.id.btnPrototype2);
		btnPrototype2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Show token
					AppUtil apu = new AppUtil();
					CheckinValues2 cv2= apu.GetCheckinValues();
					Context context = App.AppContext();
					SharedPreferences prefs = context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
					// The server clock offset defaults to 0 when it was never stored, so codes
					// then follow the device clock.
					long serverTimeDiff = prefs.getLong("ServerTimeDiff", 0);
					cv2.SecretKey = "YOUR_TOTP_SECRET_KEY";
					// The generator uses a 30-second step, the secret key and the server offset.
					String guardtoken = (new TotpGenerator(30, cv2.SecretKey, serverTimeDiff)).getCode2();
					int iguardtoken = 0;
					try {
						// If getCode2 returns something that is not an int, iguardtoken stays 0,
						// and 0 is encoded below.
						iguardtoken = Integer.parseInt(guardtoken);
					} catch (Exception e) {

					}

					// Left-pads the Base32 form with "0000" and keeps the last four characters. An
					// encoding "AB" becomes "0000AB" and then "00AB"; a six-character encoding
					// keeps only its final four.
					String footer = "0000" + Base32String.encode(iguardtoken);
					guardtoken = footer.substring(footer.length() - 4, footer.length());
					Log.d("totp", iguardtoken + " : " + guardtoken);


				}catch (Exception ex){
					Log.d("krg","Token Error: " + ex.getMessage());
				}
			}
		});


		btnPrototype1 = (Button)view.findViewById(R.id.btnPrototype1);
		btnPrototype1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Passes a class id of 14 and a city string as extras. Any exception while
					// starting the activity is swallowed, so a failure does nothing visible.
					Intent intent = new Intent(getActivity(), MigrateActivity.class);
					intent.putExtra("selectedClass",14);
					intent.putExtra("citySelection","IRVINE, CA");
					startActivity(intent);
				}catch (Exception e){

				}
			}
		});

		btnWebViewTest = (Button)view.findViewById(R.id.btnWebViewTest);
		btnWebViewTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The Intent is built from the context field, which by click time is the hosting
				// activity set in onCreateView.
				Intent intent = new Intent(context, WebPageActivity.class);
				intent.putExtra("url","https://www.youtube.com/watch?v=0Hkmf_X2pRw");
				startActivity(intent);

			}
		});

		btnShowNotification= (Button)view.findViewById(R.id.btnShowNotification);
		btnShowNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationsLib notificationsLib = new NotificationsLib();

				java.util.Date date = new java.util.Date();
				// The body is the current time with milliseconds and zone offset, so every post
				// shows a different text.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
				String formattedDate = simpleDateFormat.format(date);

				// Id 10000 is the same one RemoveNotification uses below, which lets the remove
				// button cancel what this button posted.
				notificationsLib.PostNotification(
						NotificationsLib.Action.QR,
						"Open Membership Card",
						formattedDate,
						10000L);
			}
		});

		btnRemoveNotification = (Button)view.findViewById(R.id.btnRemoveNotification);
		btnRemoveNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationsLib notificationsLib = new NotificationsLib();
				notificationsLib.RemoveNotification(10000L);
			}
		});

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// If nothing is stored yet, the defaults are 1 and 5 minutes.
		this.shortTime = defaultPrefs.getInt("debug_shortTime", 1);
		this.longTime = defaultPrefs.getInt("debug_longTime", 5);
		tvShortTime = (TextView)view.findViewById(R.id.tvShortTime);
		SeekBar sbShortTime = (SeekBar)view.findViewById(R.id.sbShortTime);
		// A SeekBar runs from 0 to max. Storing minutes minus 1 maps progress 0..29 to 1..30
		// minutes, so a stored 7 sets progress 6.
		sbShortTime.setMax(30 - 1);
		sbShortTime.setProgress(this.shortTime - 1 );
		tvShortTime.setText(Integer.toString(this.shortTime) + " min.");

		tvLongTime = (TextView)view.findViewById(R.id.tvLongTime);
		SeekBar sbLongTime = (SeekBar)view.findViewById(R.id.sbLongTime);
		// The offset here is 5: progress 0..25 covers 5..30 minutes, so a stored 12 sets progress
		// 7.
		sbLongTime.setMax(30 - 5);
		sbLongTime.setProgress(this.longTime - 5 );
		tvLongTime.setText(Integer.toString(this.longTime) + " min.");

		tvPTVideo = (TextView)view.findViewById(R.id.tvPTVideoTime);
		SeekBar sbPTVideoTime = (SeekBar)view.findViewById(R.id.sbPTVideoTime);
		// With the +5 applied in its listener, this bar covers 5..65 minutes. It always starts at
		// progress 15 and does not read a stored value.
		sbPTVideoTime.setMax(60);
		sbPTVideoTime.setProgress(15);
		tvPTVideo.setText(Integer.toString(this.longTime) + " min.");

		// The listeners are attached after setProgress, so restoring the saved positions above
		// does not write them back to preferences.
		sbShortTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reverses the offset used at setup: progress 6 gives 7 minutes. It saves on every
				// change whether fromUser is true or not, and apply() writes asynchronously.
				int time = progress + 1;
				tvShortTime.setText(Integer.toString(time) + " min.");

				shortTime = time;

				// Save to shared preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("debug_shortTime", shortTime);
				editor.apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Long time
		sbLongTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 7 gives 12 minutes, the reverse of the -5 applied when the bar was
				// restored.
				int time = progress + 5;
				tvLongTime.setText(Integer.toString(time) + " min.");

				longTime = time;

				// Save to shared preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("debug_longTime", longTime);
				editor.apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		sbPTVideoTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 15 gives 20 minutes. The value goes under debug_ptVideoTime, which this
				// class never reads back.
				int time = progress + 5;
				tvPTVideo.setText(Integer.toString(time) + " min.");

				ptVideoTime = time;

				// Save to shared preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("debug_ptVideoTime", ptVideoTime);
				editor.apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});



        return view;
    }

	/**
	 * Builds one AboutItem per aboutNav entry, taking its icon id from the same index of icons.
	 */
	private AboutAdapter.AboutItem[] LoadAdapterList(){
		AboutAdapter.AboutItem[] aboutlist = new AboutAdapter.AboutItem[aboutNav.length];
		for( int i=0; i < aboutNav.length; i++ ) {
			aboutlist[i] = new AboutAdapter.AboutItem();
			aboutlist[i].name = aboutNav[i];
			aboutlist[i].iconId = icons[i];
		}
		return aboutlist;
	}

	/**
	 * Removes every "/files" from the files-directory path to reach the app's data root. It clears
	 * the public target first so no stale files stay, then copies the whole tree.
	 */
	private void DumpDataToSdCard(){
		String filesDirPath = App.AppContext().getFilesDir().getPath();
		filesDirPath = filesDirPath.replace("/files","");
		File f = new File(filesDirPath);
		// The target is a Data/<package name> directory under public external storage.
		File out = Environment.getExternalStoragePublicDirectory("/Data/"+ App.AppContext().getPackageName());
		DeleteDir(out);
		CopyDir(f, out);

	}

	/**
	 * Copies recursively and creates missing directories with mkdirs. Because each recursive call
	 * has its own try/catch, one failing file or subtree does not stop its siblings.
	 */
	private void CopyDir(File src, File dst) {
		try {
			if (src.isDirectory()) {

				// if directory not exists, create it
				if (!dst.exists()) {
					dst.mkdirs();
				}

				// list all the directory contents
				String files[] = src.list();

				for (int i=0; i < src.listFiles().length; i++) {
					// Names are wrapped in pipes so only whole names match: "lib" is skipped, but
					// "library" is copied. The check applies at every depth, not only at the top
					// level.
					String exclude = "|app_textures|app_webview|cache|code_cache|lib|";
					if (!exclude.contains("|" + files[i] + "|")){
						File srcF = new File(src, files[i]);
						File dstF = new File(dst, files[i]);
						CopyDir(srcF, dstF);

					}
				}
			} else {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst);

				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, so the loop stops there and each chunk writes
				// only the len bytes actually read.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
		}catch (Exception ex){

		}
	}

	/**
	 * Deletes depth-first, removing children before the directory itself, because File.delete does
	 * not remove a non-empty directory. Errors are swallowed, so a missing path does nothing.
	 */
	private void DeleteDir(File file){
		try{
			if (file.isDirectory()) {
				String files[] = file.list();
				for (int i=0; i < file.listFiles().length; i++) {
					DeleteDir(new File(file, files[i]));
				}
				file.delete();
			}else{
				file.delete();
			}

		}catch (Exception ex){

		}
	}



	/**
	 * In the background it saves a fixed GUID string through saveMyZoneGuid, and any exception
	 * turns into a null result.
	 */
	private class ApiCall extends G2AsyncTask<String, ApiCallResults> {

		@Override
		protected ApiCallResults doInBackground(String... params) {

			try {
				ApiCallResults results = (new Lib()).saveMyZoneGuid(context, "TestGuid123456789123");
				return results;
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiCallResults results) {

			// "Saved " appears only for a non-null result whose Success is true. Null and
			// unsuccessful results both show "Call failed".
			if (results != null && results.Success == true) {
				ArrayList<Integer> mList = (ArrayList<Integer>) results.Data;
				Toast.makeText(getActivity(), "Saved ", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Call failed", Toast.LENGTH_SHORT).show();
			}

		}
	}

    private class TestTask extends G2AsyncTask<String, Void> {
	    private boolean success;
	    private CustomerProfile cp;


		@Override
		protected Void doInBackground(String... params) {

			try {
				Date cutoffDate = G2DateLib.stringToDate("01/30/2024");
				// Requests court availability for id 1385 up to the parsed cutoff date and logs
				// the returned Message. A parse error, a call error or a null result is all
				// swallowed by the catch.
				ApiCallResults results = (new Lib()).GetPBCourtAvalibility(1385, cutoffDate);
				Log.d("krg", results.Message);
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
    }

	@Override
	public void OnPermessionPromptResult(boolean allow, int requestType) {
		// Only a grant shows a toast. A denial is ignored, and requestType is not read.
		if (allow) {
			Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_LONG).show();
		}
	}

	// Checks via reflection whether the app may post notifications
	private boolean getNotificationsState() {
		// Calls checkOpNoThrow through reflection with the OP_POST_NOTIFICATION op, the app uid
		// and the package name.
		Context activityCntxt = App.AppContext();
		AppOpsManager manager = (AppOpsManager) activityCntxt.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = activityCntxt.getApplicationInfo();
		int uid = appInfo.uid;
		String pkg = activityCntxt.getApplicationContext().getPackageName();

		Class appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");


			// OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
			int value = (int) opPostNotificationValue.get(Integer.class);
			int check = (int) checkOpNoThrowMethod.invoke(manager, value, uid, pkg);

			// A result of 0 is AppOpsManager.MODE_ALLOWED and returns true. Any other mode, or any
			// listed reflection failure, falls through to false.
			if (check == 0)
				return true;

		} catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException
				| IllegalAccessException e) {
		}
		return false;
	}







}
