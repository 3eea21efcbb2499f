package com.ywl5320.wlmedia.log;

import android.util.Log;

// Stand-in for the wlmedia player library (not served by the reachable registries).
public class WlLog {
    public static void d(String msg) {
        Log.d("wlmedia", msg);
    }
}
