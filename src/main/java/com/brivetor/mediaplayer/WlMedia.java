/*
 * Adapts WlPlayer to the IPlayer interface and relays its callbacks to an OnPlayerInfoListener.
 * init must run first: it applies fixed render, buffer, time-base and resample settings and
 * installs the callback bridge. setPlayerInfoListener must also be called before playback, because
 * every callback that has a body calls the listener. setSource replaces all player options with
 * the header map, prepare loads the media, and start caches the duration before playing, which is
 * the value the time callbacks and getDuration report.
 */
package com.brivetor.mediaplayer;

import android.content.Context;

import com.brivetor.mediaplayer.listener.OnPlayerInfoListener;
import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlSampleRate;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.util.Map;

public class WlMedia implements IPlayer {

    private WlPlayer wlMedia;
    /**
     * Stays 0.0 until start reads it from the player; after that it is not refreshed until start
     * runs again.
     */
    private double duration = 0.00;
    private OnPlayerInfoListener playerInfoListener;

    @Override
    public void init(Context context) {
        wlMedia = new WlPlayer();
        wlMedia.setRenderFrameRate(60);//渲染帧率
        wlMedia.setBufferSize(0, 10);//缓冲区最小最大
        wlMedia.setRenderDefaultSize(100, 100);//设置渲染默认大小
        wlMedia.setCodecTimeBase(800000L);
        wlMedia.setSampleRate(WlSampleRate.WL_SAMPLE_RATE_44100);//重采样率
        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {

            @Override
            public void onPrepared() {
                playerInfoListener.onPrepared();
            }

            @Override
            public void onTimeInfo(final double currsecds, final double totalsecds) {
                // The cached duration replaces the player's totalsecds here, so listeners get the
                // value captured in start, which is 0.0 if start has not run.
                playerInfoListener.onTimeInfo(currsecds, duration);
            }

            @Override
            public void onLoad(WlLoadStatus status, int progress, long size) {

            }

            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onSeekFinish() {

            }

            @Override
            public void onComplete(WlCompleteType type, String msg) {
                WlLog.d("wlmedia complete: " + type.getKey() + "  " + msg);
                // Error, timeout and end-of-file types all go to onError; only the remaining types
                // reach onComplete.
                if (type == WlCompleteType.WL_COMPLETE_ERROR
                        || type == WlCompleteType.WL_COMPLETE_TIMEOUT
                        || type == WlCompleteType.WL_COMPLETE_EOF) {
                    playerInfoListener.onError();
                } else {
                    playerInfoListener.onComplete();
                }
            }
        });
    }


    @Override
    public void setSurface(WlSurfaceView surfaceView) {
        surfaceView.setWlPlayer(wlMedia, "#000000");
    }

    @Override
    public void setSource(String source, Map<String, String> headers) {
        // Clearing first keeps options from an earlier source from carrying over. Each map entry
        // is then set as an option under its own key, such as "user_agent" and "Referer" from
        // JScriptResultBean.getHeaders.
        wlMedia.clearOptions();
        if(headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                wlMedia.setOptions(entry.getKey(), entry.getValue());
                WlLog.d("setSource " + source + ", have header:" + entry.getKey() + "-" + entry.getValue());
            }
            WlLog.d("setSource " + source + ", have header:" + headers.size());
        } else {
            WlLog.d("setSource " + source + ", no have header");
        }

        wlMedia.setSource(source);
    }



    @Override
    public void prepare() {
        wlMedia.prepare();
    }

    @Override
    public void start() {
        // Read just before starting, after prepare, so the cached value is whatever the player
        // reports at that moment.
        duration = wlMedia.getDuration();
        wlMedia.start();
    }

    @Override
    public void stop() {
        wlMedia.stop();
    }

    @Override
    public void release() {
        wlMedia.release();
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public void seekStart() {
        wlMedia.seekStart();
    }

    @Override
    public void seek(double secds) {
        wlMedia.seek(secds);
    }

    @Override
    public void pause() {
        wlMedia.pause();
    }

    @Override
    public void resume() {
        wlMedia.resume();
    }

    @Override
    public void setPlayerInfoListener(OnPlayerInfoListener playerInfoListener) {
        this.playerInfoListener = playerInfoListener;
    }
}
