package com.ywl5320.wlmedia.enums;

// Stand-in for the wlmedia player library (not served by the reachable registries).
public enum WlSampleRate {
    WL_SAMPLE_RATE_44100
}
