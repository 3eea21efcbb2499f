package com.google.android.exoplayer2;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public interface Player {
    interface Listener {
        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
