// Plain stand-in for the Google Analytics v3 SDK, which is not served here; called members only.
package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * A hit tracker: fields set here are added to every hit that is sent afterwards.
 */
public interface Tracker {

    void set(String key, String value);

    void send(Map<String, String> params);
}
