/*
 * Common contract for the playback engines that PlayerManager creates: set up with a context,
 * attach a surface, set a source with headers that may be null, prepare and control playback,
 * seek, and report progress through OnPlayerInfoListener.
 */
package com.brivetor.mediaplayer;

import android.content.Context;

import com.brivetor.mediaplayer.listener.OnPlayerInfoListener;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.util.Map;

public interface IPlayer {

    void init(Context context);

    void setSurface(WlSurfaceView surfaceView);

    void setSource(String source, Map<String, String> headers);

    void prepare();

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void seekStart();

    void seek(double secds);

    double getDuration();

    void setPlayerInfoListener(OnPlayerInfoListener playerInfoListener);
}
