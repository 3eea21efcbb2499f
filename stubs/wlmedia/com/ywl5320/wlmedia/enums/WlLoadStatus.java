package com.ywl5320.wlmedia.enums;

// Stand-in for the wlmedia player library (not served by the reachable registries).
public enum WlLoadStatus {
    WL_LOADING_START,
    WL_LOADING_FINISH
}
