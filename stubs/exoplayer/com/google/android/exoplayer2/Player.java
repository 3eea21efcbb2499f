package com.google.android.exoplayer2;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public interface Player {
    class Listener {
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        public void onPlayerError(ExoPlaybackException error) {
        }
    }
}
