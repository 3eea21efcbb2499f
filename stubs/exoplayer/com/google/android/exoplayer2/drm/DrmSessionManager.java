package com.google.android.exoplayer2.drm;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public class DrmSessionManager {
    private static final DrmSessionManager DUMMY = new DrmSessionManager();

    public static DrmSessionManager getDummyDrmSessionManager() {
        return DUMMY;
    }
}
