package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.garrorex.app.ClubDBOpenHelper;

/**
 * One-time hints. The text of a coach mark is the club database's dynamic value
 * "CoachMark_<name>"; a mark with no text is not shown. Each mark is shown once, remembered in
 * private_preferences under the same key.
 */
public class CoachMarkLib {

    public static void ShowCoachMark(Activity activity, String name) {
        if (activity == null) return;
        String key = "CoachMark_" + name;
        SharedPreferences pref = activity.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        if (pref.getBoolean(key, false)) return;

        String text = "";
        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            if (db.open())
                text = db.GetDynamic(key);
        } catch (Exception e) {
        }
        if (text == null || text.trim().length() == 0) return;

        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }
}
