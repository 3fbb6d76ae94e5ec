// Plain stand-in for Firebase Analytics, which is not served here; called members only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Process-wide analytics entry point. Events are not sent anywhere.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
    }
}
