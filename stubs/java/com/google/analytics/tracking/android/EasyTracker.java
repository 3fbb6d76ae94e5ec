// Plain stand-in for the Google Analytics v3 SDK, which is not served here; called members only.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide tracker. Nothing is sent to Google: send() only merges the fields set so far with
 * the hit's parameters and keeps the result as the last hit.
 */
public class EasyTracker implements Tracker {

    private static EasyTracker sInstance;

    private final Context mContext;
    private final Map<String, String> mFields = new HashMap<String, String>();
    private Map<String, String> mLastHit;

    private EasyTracker(Context context) {
        mContext = context;
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            Context appContext = context != null ? context.getApplicationContext() : null;
            sInstance = new EasyTracker(appContext != null ? appContext : context);
        }
        return sInstance;
    }

    @Override
    public synchronized void set(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    @Override
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        if (params != null) {
            hit.putAll(params);
        }
        mLastHit = hit;
    }
}
