/*
 * Wraps an ExoPlayer instance behind the IPlayer interface so that callers can play DASH streams
 * over HTTP. init must run first. It builds the player with adaptive track selection and sets it
 * to play as soon as it is ready. It also registers a listener that logs timeline changes and
 * forwards playback errors to the OnPlayerInfoListener given through setPlayerInfoListener.
 * setSurface binds the output surface, and setSource turns the header map into HTTP request
 * properties, builds a DASH source and prepares the player.
 */
package com.brivetor.mediaplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.brivetor.mediaplayer.listener.OnPlayerInfoListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.util.Map;

public class ExoMedia implements IPlayer {
    private Context context;
    private SimpleExoPlayer simpleExoPlayer;
    private OnPlayerInfoListener playerInfoListener;

    /**
     * Holds the most recent DASH source built by setSource; each call replaces it.
     */
    private MediaSource videoSource = null;


    @Override
    public void init(Context context) {
        this.context = context;

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        simpleExoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        // With play-when-ready set, playback begins once a prepared source has buffered, without a
        // separate start call.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
                WlLog.d("onTimelineChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                WlLog.d("onPlayerError");
                // The listener field is read when the error arrives, so setPlayerInfoListener must
                // have been called before any playback error is raised.
                playerInfoListener.onError();
            }
        });
    }

    @Override
    public void setSurface(WlSurfaceView surfaceView) {
        // Detaching first makes the player let go of any earlier surface before the one from the
        // view's holder is attached.
        simpleExoPlayer.clearVideoSurface();
        simpleExoPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
    }


    /**
     * When headers is null or has no "user_agent" entry, the data source factory falls back to the
     * fixed agent string Lavf1.0.
     */
    @Override
    public void setSource(String source, Map<String, String> headers) {
        // the same options as WlMedia's: the UA under "user_agent", header lines under "headers"
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                headers != null && headers.get("user_agent") != null ? headers.get("user_agent") : "Lavf1.0");
        // Each line of the "headers" value, split on LF or CRLF, is cut at its first colon into a
        // trimmed name and value. For example, "Origin: a:b" gives name Origin and value "a:b". A
        // line with no colon, or with the colon at index 0, is dropped.
        if(headers != null && headers.get("headers") != null) {
            for (String line : headers.get("headers").split("\r?\n")) {
                int i = line.indexOf(':');
                if (i > 0) {
                    dataSourceFactory.getDefaultRequestProperties().set(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
        }
        // The URI is always built as a DASH source, whatever its form, and the dummy DRM manager
        // means no DRM session is opened for it.
        videoSource = new DashMediaSource.Factory(dataSourceFactory)
                .setDrmSessionManager(DrmSessionManager.getDummyDrmSessionManager())
                .createMediaSource(Uri.parse(source));
        simpleExoPlayer.setMediaSource(videoSource);
        // Preparing here starts loading at once, so with play-when-ready set, playback needs no
        // further call.
        simpleExoPlayer.prepare();
    }

    @Override
    public void prepare() {
        // Prepares again and then plays, for callers that follow the setSource, prepare, start
        // order.
        simpleExoPlayer.prepare();
        simpleExoPlayer.play();
    }

    @Override
    public void start() {
        simpleExoPlayer.play();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {
        simpleExoPlayer.stop();
    }

    @Override
    public void release() {
        // After release the ExoPlayer instance cannot be reused; init must run again to build a
        // new one.
        simpleExoPlayer.release();
    }

    @Override
    public void seek(double secds) {

    }

    @Override
    public void seekStart() {

    }

    @Override
    public void setPlayerInfoListener(OnPlayerInfoListener playerInfoListener) {
        this.playerInfoListener = playerInfoListener;
    }

    @Override
    public double getDuration() {
        return 0;
    }
}
