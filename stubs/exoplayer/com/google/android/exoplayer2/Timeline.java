package com.google.android.exoplayer2;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public class Timeline {
}
