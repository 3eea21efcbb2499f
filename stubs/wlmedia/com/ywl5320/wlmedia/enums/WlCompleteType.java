package com.ywl5320.wlmedia.enums;

// Stand-in for the wlmedia player library (not served by the reachable registries).
public enum WlCompleteType {
    WL_COMPLETE_EOF("eof"),
    WL_COMPLETE_ERROR("error"),
    WL_COMPLETE_TIMEOUT("timeout"),
    WL_COMPLETE_HANDLE("handle");

    private final String key;

    WlCompleteType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
