package com.google.android.exoplayer2.trackselection;

import android.content.Context;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public class DefaultTrackSelector {
    private final AdaptiveTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
