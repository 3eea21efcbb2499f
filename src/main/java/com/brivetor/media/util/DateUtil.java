/*
 * Formats a millisecond timestamp with a pattern, using the device's default locale and time zone.
 */
package com.brivetor.media.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String timestampToString(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}
