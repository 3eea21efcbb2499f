package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public class AdaptiveTrackSelection {
    public static class Factory {
    }
}
