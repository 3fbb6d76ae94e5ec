package com.garrorex.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;

/**
 * Logs the stored user in again. When the stored credentials are refused the user is marked
 * logged out and the password-changed flag is set, so the next login keeps the saved PIN.
 */
public class ReAuthenticateService implements Runnable {

	boolean highPriority = false;
	Context context = App.AppContext();

	public ReAuthenticateService() {
	}

	public ReAuthenticateService(boolean highPriority) {
		this.highPriority = highPriority;
	}

	@Override
	public void run() {
		if (highPriority) android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		else android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (com.garrorex.lib.Lib.ConnectionState() < 0) return;
		try {
			Lib api = new Lib();
			if (!api.IsUserLoggedIn(context)) return;
			// Without a stored password there is nothing to authenticate with.
			String password = PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
			if (password.length() == 0) return;

			MemberAccount account = api.GetUser(context);
			boolean success = api.Login(context, account.Username, account.Password);
			if (!success) {
				api.SetLoggedInFlag(context, false);
				api.SetPwdChangedFlag(context, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Please log back into the App with your new username and password.", Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception error) { }
	}
}
