/*
 * Reads and writes single string and boolean values in the app's private SharedPreferences files.
 * KEY_IPTV_INFO is passed as the file name and the VALUE_ constants as keys within it. Writes use
 * apply, which updates the in-memory values at once and saves them to disk in the background.
 */
package com.brivetor.media.util;

import android.content.Context;

public class SharedpreferencesUtil {
    public static final String KEY_IPTV_INFO = "iptv_info";
    public static final String VALUE_LIVE_AUTO_START = "live_auto_start";
    public static final String VALUE_CUSAPPS = "cusapps";
    public static final String VALUE_LAUNCH_HOME = "launch_home";
    public static final String VALUE_ACCOUNT = "account";
    public static final String VALUE_PASSWORD = "password";
    public static final String VALUE_EXPIRES = "expires";
    public static final String VALUE_BASE_URL = "base_url";
    public static final String VALUE_WATCHED = "watched";

    /**
     * Returns def when the key is absent.
     */
    public static boolean readBoolean(Context context, String file, String key, boolean def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static String readString(Context context, String file, String key) {
        // Returns null when the key has never been written.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void write(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void write(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
