// Plain stand-in for the Google Analytics v3 SDK, which is not served here; called members only.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of one hit, keyed by measurement protocol names ("&t", "&ec", ...).
 */
public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "appview");
        return builder;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value != null ? Long.toString(value) : null);
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
