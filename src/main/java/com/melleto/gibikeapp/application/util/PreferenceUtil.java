/*
 * Provides the key names for the last bike state values and one accessor for the "gibike"
 * preferences file, so every caller reads and writes the same file.
 */
package com.melleto.gibikeapp.application.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static final String KEY_LAST_BIKE_STATE_AUTOLOCK = "KEY_LAST_BIKE_STATE_AUTOLOCK";
    public static final String KEY_LAST_BIKE_STATE_LOCK = "KEY_LAST_BIKE_STATE_LOCK";
    public static final String KEY_LAST_BIKE_STATE_LIGHTS = "KEY_LAST_BIKE_STATE_LIGHTS";
    public static final String KEY_LAST_BIKE_STATE_ASSISTANCE_LEVEL =
            "KEY_LAST_BIKE_STATE_ASSISTANCE_LEVEL";

    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("gibike", Context.MODE_PRIVATE);
    }
}
