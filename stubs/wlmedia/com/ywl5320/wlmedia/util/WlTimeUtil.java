package com.ywl5320.wlmedia.util;

import java.util.Locale;

// Stand-in for the wlmedia player library (not served by the reachable registries).
public class WlTimeUtil {
    public static String secondToTimeFormat(double secds) {
        int s = (int) secds;
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
