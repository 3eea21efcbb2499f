/*
 * prepare and play only set flags and never notify listeners, unlike ExoPlayer, which loads the
 * media source and reports timeline changes and playback errors to its listeners.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public class SimpleExoPlayer implements Player {
    private final List<MediaSource> mediaSources = new ArrayList<>();
    private final List<Player.Listener> listeners = new ArrayList<>();
    private DefaultTrackSelector trackSelector;
    private Surface surface;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean playing;

    public static class Builder {
        private final SimpleExoPlayer player = new SimpleExoPlayer();

        public Builder(Context context) {
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            player.trackSelector = trackSelector;
            return this;
        }

        public SimpleExoPlayer build() {
            return player;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void clearVideoSurface() {
        surface = null;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setMediaSource(MediaSource mediaSource) {
        mediaSources.clear();
        mediaSources.add(mediaSource);
    }

    public void prepare() {
        prepared = true;
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
        prepared = false;
    }

    public void release() {
        stop();
        mediaSources.clear();
        listeners.clear();
    }
}
