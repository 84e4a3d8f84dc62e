// Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android.MapBuilder):
// builds hit parameter maps with the v3 measurement-protocol keys.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of one hit.
 */
public class MapBuilder
{
    private final Map<String, String> mMap = new HashMap<String, String>();

    /**
     * A screen view hit.
     */
    public static MapBuilder createAppView()
    {
        MapBuilder builder = new MapBuilder();
        builder.mMap.put("&t", "appview");
        return builder;
    }

    /**
     * An event hit; a null value is left out.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value)
    {
        MapBuilder builder = new MapBuilder();
        builder.mMap.put("&t", "event");
        builder.mMap.put("&ec", category);
        builder.mMap.put("&ea", action);
        builder.mMap.put("&el", label);
        if (value != null)
        {
            builder.mMap.put("&ev", value.toString());
        }
        return builder;
    }

    public Map<String, String> build()
    {
        return new HashMap<String, String>(mMap);
    }
}
