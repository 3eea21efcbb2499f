package com.brivetor.media.util;

import android.content.Context;

public class AvInfoUtil {
    // multicast (udp/rtp) streams need a larger probe size
    public static int getProbeSize(Context context, String url) {
        // Case-sensitive prefix test; null and other schemes get 500000.
        if (url != null && (url.startsWith("udp") || url.startsWith("rtp"))) {
            return 8000000;
        }
        return 500000;
    }
}
