/*
 * Wraps one IPlayer chosen by PlayerCore and forwards each playback call to it, while keeping the
 * current source, a pause flag and the listener. Call setCore first if needed, then init, then the
 * other methods, since player stays null until init creates it. Each WlSurfaceView passed in also
 * gets a single SurfaceHolder callback that reports surface creation to the stored listener.
 */
package com.brivetor.mediaplayer;

import android.content.Context;
import android.view.SurfaceHolder;

import com.brivetor.mediaplayer.listener.OnPlayerInfoListener;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 播放器封装：按内核创建 WlMedia 或 ExoMedia，记录当前播放地址和暂停状态
 */
public class PlayerManager {

    private PlayerCore playerCore = PlayerCore.PLAYER_CORE_WLMEDIA;
    private IPlayer player;
    private OnPlayerInfoListener playerInfoListener;
    private String source;
    private boolean pause = false;
    // 已注册 SurfaceHolder 回调的 view，每个只注册一次
    private List<WlSurfaceView> surfaceViews = new ArrayList<>();

    /**
     * Takes effect only on the next init.
     */
    public void setCore(PlayerCore playerCore) {
        this.playerCore = playerCore;
    }

    public void init(Context context) {
        if (playerCore == PlayerCore.PLAYER_CORE_EXO) {
            player = new ExoMedia();
        } else {
            player = new WlMedia();
        }
        player.init(context);
    }

    public void setPlayerInfoListener(OnPlayerInfoListener playerInfoListener) {
        this.playerInfoListener = playerInfoListener;
        player.setPlayerInfoListener(playerInfoListener);
    }

    /**
     * The listener must be set before the surface is created, because the callback calls it
     * directly.
     */
    public void setSurfaceView(WlSurfaceView surfaceView) {
        player.setSurface(surfaceView);
        // Without this check, passing the same view again would add a second callback, and
        // onSurfaceCreate would fire once per registration.
        if (!surfaceViews.contains(surfaceView)) {
            surfaceViews.add(surfaceView);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    playerInfoListener.onSurfaceCreate();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
        }
    }

    public void setSource(String source) {
        setSource(source, null);
    }

    public void setSource(String source, Map<String, String> headers) {
        this.source = source;
        player.setSource(source, headers);
    }

    public String getSource() {
        return source;
    }

    public void prepare() {
        pause = false;
        player.prepare();
    }

    public void start() {
        pause = false;
        player.start();
    }

    public void pause() {
        pause = true;
        player.pause();
    }

    public void resume() {
        pause = false;
        player.resume();
    }

    /**
     * Reflects only calls made through this class: pause sets it, prepare, start, resume and stop
     * clear it, and seek and release leave it unchanged.
     */
    public boolean isPause() {
        return pause;
    }

    public void stop() {
        pause = false;
        player.stop();
    }

    public void release() {
        player.release();
    }

    public void seekStart() {
        player.seekStart();
    }

    public void seek(double secds) {
        player.seek(secds);
    }

    public double getDuration() {
        return player.getDuration();
    }
}
